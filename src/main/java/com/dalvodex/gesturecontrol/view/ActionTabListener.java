/*
 * Swaps the given fragment into root_layout when its action-bar tab is selected. Reselect and
 * unselect do nothing, and a listener built without a fragment ignores selection too.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.dalvodex.gesturecontrol.R;

public class ActionTabListener implements ActionBar.TabListener {
    private Fragment fragment;

    public ActionTabListener() {
        super();
    }

    public ActionTabListener(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // replace removes whatever fragment the previously selected tab put in root_layout.
            // The action bar commits the transaction itself.
            ft.replace(R.id.root_layout, fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
