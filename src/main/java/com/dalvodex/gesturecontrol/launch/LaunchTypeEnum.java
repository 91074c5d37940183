/*
 * Kinds of launch target, each with a fixed display title string that getTitle returns.
 */
package com.dalvodex.gesturecontrol.launch;

public enum LaunchTypeEnum {
    LAUNCHPAD("启动面板"),
    ACTION("系统操作"),
    SHORTCUT("快捷方式"),
    APPLICATION("应用程序"),
    EMPTY("<无>");

	private String title;

    private LaunchTypeEnum(String title) {
    	this.title = title;
    }

	public String getTitle() {
		return title;
	}
}
