/*
 * Interface for setting a launch type, with an overload that also takes an ActionGroupEnum group.
 */
package com.dalvodex.gesturecontrol.launch;

public interface AdapterManager {

    public void setLaunchType(LaunchTypeEnum type);
    public void setLaunchType(LaunchTypeEnum type, ActionGroupEnum group);

}
