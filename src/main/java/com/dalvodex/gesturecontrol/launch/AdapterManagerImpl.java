/*
 * Swaps the adapters shown in one list view as the user moves through the add-launch dialog. Each
 * adapter is built lazily on first request and cached, so moving back and forth between levels
 * reuses the same instances. Setting a launch type puts the matching adapter into the list and
 * copies its title into the dialog header. A null launch type, or any type without its own case,
 * selects the top-level list of launch types.
 */
package com.dalvodex.gesturecontrol.launch;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class AdapterManagerImpl implements AdapterManager {

	private AdapterView<ListAdapter> list;
	private AddActionArrayAdapter actionAdapter;
	private AddActionGroupArrayAdapter actionGroupAdapter;
	private AddApplicationArrayAdapter applicationAdapter;
	private AddLaunchArrayAdapter launchAdapter;
	private AddLaunchPadArrayAdapter launchpadAdapter;
	private AddShortcutArrayAdapter shortcutAdapter;
	/**
	 * Only read when the top-level adapter is first built, so it must be set before the first
	 * setLaunchType call to take effect.
	 */
	private boolean hideApplications;
	private AddLaunchDialog dialog;
	private boolean includeHomeApp;
	
	public AdapterManagerImpl(
			AddLaunchDialog dialog, AdapterView<ListAdapter> list, boolean includeHomeApp) {
		this.list = list;
		this.dialog = dialog;
		this.includeHomeApp = includeHomeApp;
	}
	
	public ListAdapter getAdapter(LaunchTypeEnum launchType) {
		ListAdapter result;
		// Null means the root level; the default case below does the same for types with no
		// dedicated list, such as EMPTY.
		if (launchType == null) {
			if (launchAdapter == null) {
				launchAdapter = new AddLaunchArrayAdapter(dialog.getOwnerActivity(), dialog, this, hideApplications);
			}
			result = launchAdapter;
		} else {
			switch (launchType) {
			case LAUNCHPAD:
				if (launchpadAdapter == null) {
					launchpadAdapter = new AddLaunchPadArrayAdapter(dialog.getOwnerActivity(), dialog);
				}
				result = launchpadAdapter;
				break;
			case ACTION:
				// ACTION first shows the list of action groups; the actions of one group are
				// reached through the two-argument setLaunchType.
				if (actionGroupAdapter == null) {
					actionGroupAdapter = new AddActionGroupArrayAdapter(dialog.getOwnerActivity(), this);
				}
				result = actionGroupAdapter;
				break;
			case SHORTCUT:
				if (shortcutAdapter == null) {
					shortcutAdapter = new AddShortcutArrayAdapter(dialog.getOwnerActivity(), dialog);
				}
				result = shortcutAdapter;
				break;
			case APPLICATION:
				if (applicationAdapter == null) {
					applicationAdapter = new AddApplicationArrayAdapter(dialog.getOwnerActivity(), dialog, includeHomeApp);
				}
				result = applicationAdapter;
				break;
			default:
				if (launchAdapter == null) {
					launchAdapter = new AddLaunchArrayAdapter(dialog.getOwnerActivity(), dialog, this, hideApplications);
				}
				result = launchAdapter;
				break;
			}
		}
		
		return result;
	}
	
	public void setHideApplications(boolean hideApplications) {
		this.hideApplications = hideApplications;
	}
	
	@Override
	public void setLaunchType(LaunchTypeEnum launchType) {
		setListAdapter(getAdapter(launchType));
	}

	@Override
	public void setLaunchType(LaunchTypeEnum launchType, ActionGroupEnum actionGroup) {
		if (actionAdapter == null) {
			actionAdapter = new AddActionArrayAdapter(
					dialog.getOwnerActivity(), dialog, actionGroup, new ArrayList<ActionEnum>());
		} else {
			actionAdapter.setActionGroup(actionGroup);
		}
		setListAdapter(actionAdapter);
	}

	/**
	 * Every adapter passed here must implement ClickableAdapter, because the cast that fetches the
	 * title throws for any other adapter.
	 */
	public void setListAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
		dialog.setTitle(((ClickableAdapter) adapter).getTitle(dialog
				.getContext()));
	}

}
