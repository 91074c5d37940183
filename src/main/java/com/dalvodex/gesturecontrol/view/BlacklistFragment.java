/*
 * Shows one launch list per blacklist type, with a spinner to switch between them. The user can
 * add entries through the add-application dialog, remove entries from a context menu, and toggle
 * the blacklist notification setting. onActivityCreated builds one adapter per type up front, and
 * the spinner only swaps which adapter the list view shows. Adds and removes go to
 * LaunchListRepository under the type the spinner currently shows, then the displayed adapter is
 * told to redraw. Views are looked up through the activity, so they must already be in its layout
 * when onActivityCreated runs.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.blacklist.BlacklistTypeEnum;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.HashMap;
import java.util.Map;

public class BlacklistFragment extends Fragment
{
	/**
	 * One adapter per BlacklistTypeEnum constant, filled in onActivityCreated; the spinner
	 * listener looks adapters up here by the selected item's value.
	 */
	private Map<BlacklistTypeEnum, LaunchArrayAdapter> adapterMap;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		
		final ListView blacklistView = (ListView) activity.findViewById( R.id.blacklistView );
		registerForContextMenu( blacklistView );

		adapterMap = new HashMap<>();

		for (BlacklistTypeEnum blacklistType : BlacklistTypeEnum.values())
		{
			// Every constant gets an adapter, including any the spinner does not list, so a lookup
			// by any enum value finds one.
			adapterMap.put(blacklistType, new LaunchArrayAdapter(activity, R.layout.launch_list_row, LaunchListRepository.getInstance().getLaunchList(activity, blacklistType)));
		}

		final Spinner spinnerBlacklistType = (Spinner) activity.findViewById( R.id.spinnerBlacklistType );
		// The spinner lists only visible types, each wrapped in a MessageContainer whose getValue
		// is the key used into adapterMap.
		ArrayAdapter adapter = new ArrayAdapter(
				activity, 
				android.R.layout.simple_spinner_item, 
				MessageContainer.asArrayVisibleOnly(getActivity(), BlacklistTypeEnum.values()));
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinnerBlacklistType.setAdapter( adapter );
		spinnerBlacklistType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				MessageContainer type = (MessageContainer) spinnerBlacklistType.getSelectedItem();
				blacklistView.setAdapter(adapterMap.get(type.getValue()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// Start on the first constant's adapter so the list has content before the spinner reports
		// a selection.
		blacklistView.setAdapter(adapterMap.get(BlacklistTypeEnum.values()[0]));

		final Button buttonAddBlacklistItem = (Button) activity.findViewById( R.id.buttonAddBlacklistItem );
		buttonAddBlacklistItem.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The listener is held statically by AddLaunchDialog, so it must be set before the
				// dialog is shown; the picked launch then arrives in onResult.
				AddLaunchDialog.setResultListener( new OnAddLaunchResultListener() {
					
					@Override
					public void onResult(Launch launch)
					{
						try {
							final Spinner spinnerBlacklistType = (Spinner) getActivity().findViewById( R.id.spinnerBlacklistType );
							MessageContainer selectedType = (MessageContainer) spinnerBlacklistType.getSelectedItem();
							// The entry goes into the list of whichever type the spinner shows
							// when the result arrives, read afresh from the activity rather than
							// captured at click time.
							LaunchListRepository.getInstance().addLaunch(getActivity(), (LaunchListType) selectedType.getValue(), launch);
							((LaunchArrayAdapter) blacklistView.getAdapter()).notifyDataSetChanged();
						} catch (Exception e) {
							// A failure while adding is logged and dropped, so a bad dialog result
							// does not crash the fragment.
							SLF.e("onResult", e);
						}
					}
				} );
				getActivity().showDialog( DialogEnum.ADD_APPLICATION_DIALOG.ordinal() );
			}
		} );

		final ToggleButton toggleBlacklistNotification = (ToggleButton) activity.findViewById( R.id.toggleBlacklistNotification );
		// The toggle starts from the stored setting, and each click writes the new checked state
		// back.
		toggleBlacklistNotification.setChecked(prop.getShowBlacklistNotification());
		toggleBlacklistNotification.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				prop.setShowBlacklistNotification(activity, toggleBlacklistNotification.isChecked());
			}
		});
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		final ListView blacklistView = (ListView) getActivity().findViewById( R.id.blacklistView );
		// Menu items built in onCreateContextMenu carry this list as their action view; the check
		// keeps items from other menus, such as another fragment's, from being handled here.
		if ( item.getActionView() == blacklistView )
		{
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Launch launch = (Launch)blacklistView.getAdapter().getItem( menuInfo.position );
			// Item 0 reopens the add dialog; the pressed launch is not used for it, since the
			// listener's own parameter shadows it.
			if (item.getItemId() == 0) 
			{
				AddLaunchDialog.setResultListener( new OnAddLaunchResultListener() {
					
					@Override
					public void onResult(Launch launch)
					{
						final Spinner spinnerBlacklistType = (Spinner) getActivity().findViewById( R.id.spinnerBlacklistType );
						MessageContainer selectedType = (MessageContainer) spinnerBlacklistType.getSelectedItem();
						LaunchListRepository.getInstance().addLaunch(getActivity(), (LaunchListType) selectedType.getValue(), launch);
						((LaunchArrayAdapter) blacklistView.getAdapter()).notifyDataSetChanged();
					}
				} );
				getActivity().showDialog( DialogEnum.ADD_APPLICATION_DIALOG.ordinal() );
			}
			else if (item.getItemId() == 1)
			{
				final Spinner spinnerBlacklistType = (Spinner) getActivity().findViewById( R.id.spinnerBlacklistType );
				MessageContainer selectedType = (MessageContainer) spinnerBlacklistType.getSelectedItem();
				// Item 1 removes the pressed row's launch from the list of the currently selected
				// type.
				LaunchListRepository.getInstance().remove(getActivity(), (LaunchListType) selectedType.getValue(), launch);
				((LaunchArrayAdapter) blacklistView.getAdapter()).notifyDataSetChanged();
			}
		}
		return super.onContextItemSelected( item );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
	{
		try {
			ListView listView = (ListView) getActivity().findViewById( R.id.blacklistView );
	
			// Items are added only for this list with an adapter and position info, since
			// onContextItemSelected casts the menu info to AdapterContextMenuInfo.
			if ( view == listView && listView != null && listView.getAdapter() != null && menuInfo != null)
			{
				menu.add( 0, 0, 0, "添加" ).setActionView( listView );
				menu.add( 0, 1, 0, "删除" ).setActionView( listView );
				
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Launch launch = (Launch)listView.getAdapter().getItem( info.position );
				if (launch!=null) {
					// A null row falls back to the fixed header title below.
					menu.setHeaderTitle( launch.getTitle( getActivity() ) );
				} else {
					menu.setHeaderTitle( "Blacklist" );
				}
			}
		} catch (Exception e) {
			// Any failure while building the menu is logged, and the super call still runs.
			SLF.e("BlacklistFragment.onCreateContextMenu", e);
		}
		super.onCreateContextMenu( menu, view, menuInfo );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate( R.layout.fragment_blacklist, container, false );
	}
}
