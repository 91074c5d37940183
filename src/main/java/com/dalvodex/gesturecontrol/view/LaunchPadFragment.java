/*
 * Builds the settings screen for launchpads: a pad spinner picks which pad (the type field) every
 * other control reads and writes through PropertiesRepository, and a drag-sortable list below
 * shows that pad's launch items. The list's adapter comes from getAdapter, which caches one
 * adapter per pad, or one under null when the pad shows recent apps. Drag, remove and context-menu
 * actions change the adapter or LaunchListRepository, then save or refresh. A static handler, live
 * only between onStart and onStop, lets updateLaunchList refresh the list on the main thread from
 * any thread.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadHorizontalPositionEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadVerticalPositionEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.HashMap;
import java.util.Map;

public class LaunchPadFragment extends Fragment {
	/**
	 * Whether a pad lists the user's own launch items or recent apps; declaration order must match
	 * the spinner built from values(), since that spinner's selection is set by ordinal.
	 */
	public enum LaunchpadItemTypeEnum implements MessageContainer.MessageKey {
		USER_ITEMS(R.string.launchpad_user_items_type),
		RECENT_APPS(R.string.launchpad_recent_apps_type);
		
		private int messageKey;

		private LaunchpadItemTypeEnum(int messageKey) {
			this.messageKey = messageKey;
		}

		@Override
		public int getMessageKey() {
			return messageKey;
		}
	}
	
	/**
	 * Themes offered in the theme spinner; as with the item type, the spinner row is the enum
	 * ordinal, so reordering constants shifts which row is selected for a stored theme.
	 */
	public enum LaunchpadThemeEnum implements MessageContainer.MessageKey {
		DEFAULT(R.string.launchpad_theme_default),
		TRANSPARENT(R.string.launchpad_theme_transparent),
		HOLO_DARK(R.string.launchpad_theme_holo_dark),
		HOLO_LIGHT(R.string.launchpad_theme_holo_light);

		private int messageKey;

		private LaunchpadThemeEnum(int messageKey) {
			this.messageKey = messageKey;
		}
		
		@Override
		public int getMessageKey() {
			return messageKey;
		}

	}
	/**
	 * Bound to the main looper, so notifyDataSetChanged reaches the list on the UI thread whatever
	 * thread posted LAUNCH_LIST; any other message code is ignored.
	 */
	class StatusChangeHandler extends Handler {
		public static final int LAUNCH_LIST=0;
		public StatusChangeHandler(Looper mainLooper) {
			super(mainLooper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LAUNCH_LIST : {
					ArrayAdapter<Launch> adapter=getAdapter();
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}	
	}
	private TouchListView tlv;
	
	/**
	 * The pad being edited; it starts as CENTER, so the controls first show the center pad's
	 * settings, and it changes only through the pad spinner.
	 */
	private LaunchpadTypeEnum type=LaunchpadTypeEnum.CENTER;
	
	/**
	 * Null until onActivityCreated reads it from the properties; it decides both the adapter key
	 * and whether the add button shows.
	 */
	private LaunchpadItemTypeEnum itemType;
	/**
	 * Static so updateLaunchList can reach the live fragment without holding a reference; null
	 * outside onStart to onStop, and then updates are dropped.
	 */
	private static StatusChangeHandler statusChangeHandler;
	
	/**
	 * One adapter per pad for user items, plus one shared entry under the null key for recent
	 * apps; HashMap accepts that null key.
	 */
	private Map<LaunchpadTypeEnum, LaunchArrayAdapter> adapterMap=new HashMap<LaunchpadTypeEnum,LaunchArrayAdapter>();
	
	/**
	 * Picks the key (the current pad for user items, null otherwise) and builds the adapter on
	 * first use from the repository's list, reusing it afterwards. Example: with RECENT_APPS on
	 * both LEFT and RIGHT, both return the null-keyed adapter and show the same list. Because the
	 * adapter is never rebuilt, later changes show only after notifyDataSetChanged.
	 */
	private LaunchArrayAdapter getAdapter() {
		LaunchpadTypeEnum launchpadType=null;
		if (itemType==LaunchpadItemTypeEnum.USER_ITEMS) {
			launchpadType=type;
		}
		if (!adapterMap.containsKey(launchpadType)) {
			adapterMap.put(
					launchpadType,
					new LaunchArrayAdapter(
						getActivity(), 
						R.layout.launch_pad_settings_row,
						LaunchListRepository.getInstance().getLaunchList(getActivity(), launchpadType)
								));
		}
		return adapterMap.get(launchpadType);
	}
	
	/**
	 * Update the launch pad from another thread.
	 */
	public static void updateLaunchList() {
		// Copied to a local so onStop clearing the static field between the null check and the
		// send cannot cause a NullPointerException.
		StatusChangeHandler handler = statusChangeHandler;
		if (handler!=null) {
			Message msg=handler.obtainMessage(StatusChangeHandler.LAUNCH_LIST);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity=getActivity();
		final PropertiesRepository prop = 
				PropertiesRepository.getInstance(activity);
		

        // The settings controls sit in a list header so they scroll with the launch items;
        // inflated with no parent, so no root layout params are applied.
        View header = activity.getLayoutInflater().inflate(R.layout.fragment_launchpad_settings, null);
        tlv.addHeaderView(header);

        // Read before getAdapter so the first adapter matches the stored recent-apps flag of the
        // initial pad.
        itemType = prop.getRecentAppsPad(activity, type) ?
        		LaunchpadItemTypeEnum.RECENT_APPS
        		:LaunchpadItemTypeEnum.USER_ITEMS;

        // The header is added before the adapter is set; reordering and removal then go through
        // onDrop and onRemove.
        tlv.setAdapter(getAdapter()); 
		tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);

        // A long press on a row or on the header opens the menu built in onCreateContextMenu.
        registerForContextMenu(tlv);

        final Spinner padSpinner = (Spinner)activity.findViewById(R.id.spinnerLaunchPad);
		// Spinner rows are LaunchpadTypeEnum.values() in declaration order, labelled through
		// MessageContainer.
		final ArrayAdapter<MessageContainer<LaunchpadTypeEnum>> padAdapter=
				new ArrayAdapter<MessageContainer<LaunchpadTypeEnum>>(activity, 
						android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadTypeEnum.values()));
		padSpinner.setAdapter(padAdapter);
		padSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// type changes first, so every setSelection below, and any listener it fires,
				// works on the newly chosen pad.
				type=padAdapter.getItem(position).getValue();
				
				final Spinner launchpadTypeSpinner = (Spinner)activity.findViewById(R.id.spinnerLaunchpadType);
				itemType = prop.getRecentAppsPad(activity, type) ?
		        		LaunchpadItemTypeEnum.RECENT_APPS
		        		:LaunchpadItemTypeEnum.USER_ITEMS;
		        // Each control is synced to the new pad's stored setting by ordinal, which relies
		        // on every spinner list following its enum's values() order.
		        launchpadTypeSpinner.setSelection(itemType.ordinal());
				
				((Spinner)activity.findViewById(R.id.spinnerIconSize))
						.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
				
				((Spinner)activity.findViewById(R.id.spinnerLabelSize))
						.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
				
				((Spinner)activity.findViewById(R.id.spinnerWidth))
						.setSelection(prop.getLaunchpadWidth(activity, type).ordinal());
				
				((Spinner)activity.findViewById(R.id.spinnerLaunchpadTheme))
						.setSelection(prop.getLaunchpadTheme(activity, type).ordinal());
				
				// CENTER shows both position rows, TOP or BOTTOM only the horizontal-position row,
				// LEFT or RIGHT only the vertical-position row; for example TOP gives
				// vertical=true, horizontal=false.
				boolean vertical=		type==LaunchpadTypeEnum.CENTER
						||				type==LaunchpadTypeEnum.TOP
						||				type==LaunchpadTypeEnum.BOTTOM;
				
				boolean horizontal=		type==LaunchpadTypeEnum.CENTER
						||				type==LaunchpadTypeEnum.LEFT
						||				type==LaunchpadTypeEnum.RIGHT;
				
				activity.findViewById(R.id.layoutHorizontalPosition)
								.setVisibility(vertical? View.VISIBLE: View.GONE);
				activity.findViewById(R.id.layoutVerticalPosition)
								.setVisibility(horizontal? View.VISIBLE: View.GONE);

				((Spinner)activity.findViewById(R.id.spinnerHorizontalPosition)).
						setSelection(prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
				
				((Spinner)activity.findViewById(R.id.spinnerVerticalPosition)).
						setSelection(prop.getLaunchpadVerticalPosition(activity, type).ordinal());
				

				// Swapping the adapter switches the list to this pad's items, or to the shared
				// recent-apps list.
				LaunchArrayAdapter adapter=getAdapter();
				tlv.setAdapter(adapter);
				
				final Button button = (Button)activity.findViewById(R.id.buttonAddLaunch);
				// INVISIBLE rather than GONE keeps the button's space, so the header layout does
				// not shift between the two item types.
				button.setVisibility(itemType==LaunchpadItemTypeEnum.USER_ITEMS? View.VISIBLE: View.INVISIBLE);
	        }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		

        final Spinner launchpadTypeSpinner = (Spinner)activity.findViewById(R.id.spinnerLaunchpadType);
		final ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>> launchpadTypeAdapter=
				new ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>>(activity, 
						android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadItemTypeEnum.values()));
        launchpadTypeSpinner.setAdapter(launchpadTypeAdapter);

        // Recomputed for the current type so the item-type spinner opens on that pad's stored
        // mode.
        itemType = prop.getRecentAppsPad(activity, type) ?
        		LaunchpadItemTypeEnum.RECENT_APPS
        		:LaunchpadItemTypeEnum.USER_ITEMS;
        launchpadTypeSpinner.setSelection(itemType.ordinal());
        
        launchpadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Persists the flag for the current pad, then swaps the adapter so the list and
				// add button follow the new mode at once.
				itemType=launchpadTypeAdapter.getItem(position).getValue();
				
				prop.setRecentAppsPad(
						activity, type, 
						itemType==LaunchpadItemTypeEnum.RECENT_APPS);
				
				tlv.setAdapter(getAdapter());
				
				final Button button = (Button)activity.findViewById(R.id.buttonAddLaunch);
				button.setVisibility(itemType==LaunchpadItemTypeEnum.USER_ITEMS? View.VISIBLE: View.INVISIBLE);
	        }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        
        final Spinner iconSizeSpinner = (Spinner)activity.findViewById(R.id.spinnerIconSize);
        final ArrayAdapter<LaunchpadItemSizeEnum> iconSizeAdapter = 
        		new ArrayAdapter<LaunchpadItemSizeEnum>(
        				activity, 
        				android.R.layout.simple_spinner_dropdown_item, 
        				LaunchpadItemSizeEnum.values());
        // Drop-down rows use the same layout; row labels are each constant's toString.
        iconSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconSizeSpinner.setAdapter(iconSizeAdapter);

        iconSizeSpinner.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
        
        iconSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // Writes against type as it stands when selected, so once the pad spinner has
	            // changed type the setting lands on the new pad.
	            prop.setLaunchpadItemSize(activity, 
	            		(LaunchpadItemSizeEnum)parent.getItemAtPosition(position), 
	            		type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        
        final Spinner labelSizeSpinner = (Spinner)activity.findViewById(R.id.spinnerLabelSize);
        final ArrayAdapter<LaunchpadLabelSizeEnum> labelSizeAdapter = 
        		new ArrayAdapter<LaunchpadLabelSizeEnum>(
        				activity, 
        				android.R.layout.simple_spinner_dropdown_item, 
        				LaunchpadLabelSizeEnum.values());
        labelSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSizeSpinner.setAdapter(labelSizeAdapter);

        labelSizeSpinner.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
        
        labelSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            prop.setLaunchpadLabelSize(activity, 
	            		(LaunchpadLabelSizeEnum)parent.getItemAtPosition(position), 
	            		type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        
        final Spinner widthSpinner = (Spinner)activity.findViewById(R.id.spinnerWidth);
        final ArrayAdapter<LaunchpadWidthEnum> widthAdapter = 
        		new ArrayAdapter<LaunchpadWidthEnum>(
        				activity, 
        				android.R.layout.simple_spinner_dropdown_item, 
        				LaunchpadWidthEnum.values());
        widthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widthSpinner.setAdapter(widthAdapter);

        widthSpinner.setSelection(prop.getLaunchpadWidth(activity, type).ordinal());
        
        widthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            prop.setLaunchpadWidth(activity, 
	            		(LaunchpadWidthEnum)parent.getItemAtPosition(position), 
	            		type);
	            
	            // Unlike icon and label size, a width change also bumps the repository timestamp
	            // for this pad.
	            LaunchListRepository.getInstance().updateTimestamp(type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
                
        // The same visibility rule as in the pad spinner listener, applied once for the initial
        // pad.
        boolean vertical=		type==LaunchpadTypeEnum.CENTER
			||				type==LaunchpadTypeEnum.TOP
			||				type==LaunchpadTypeEnum.BOTTOM;
		
		boolean horizontal=		type==LaunchpadTypeEnum.CENTER
			||				type==LaunchpadTypeEnum.LEFT
			||				type==LaunchpadTypeEnum.RIGHT;
		
		activity.findViewById(R.id.layoutHorizontalPosition)
						.setVisibility(vertical? View.VISIBLE: View.GONE);
		activity.findViewById(R.id.layoutVerticalPosition)
						.setVisibility(horizontal? View.VISIBLE: View.GONE);
		
        final Spinner horizontalSpinner = (Spinner)activity.findViewById(R.id.spinnerHorizontalPosition);
		final ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>> horizontalAdapter=
				new ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>>(activity, 
						android.R.layout.simple_spinner_dropdown_item, 
						MessageContainer.asArray(activity, LaunchpadHorizontalPositionEnum.values()));
		horizontalSpinner.setAdapter(horizontalAdapter);
		horizontalSpinner.setSelection(prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
		horizontalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // Stores the enum wrapped by the selected MessageContainer and, like width, bumps
	            // the pad's timestamp.
	            prop.setLaunchpadHorizontalPosition(
						activity, 
						horizontalAdapter.getItem(position).getValue(), 
						type);
	            LaunchListRepository.getInstance().updateTimestamp(type);
	            
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        final Spinner verticalSpinner = (Spinner)activity.findViewById(R.id.spinnerVerticalPosition);
		final ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>> verticalAdapter=
				new ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>>(activity, 
						android.R.layout.simple_spinner_dropdown_item, 
						MessageContainer.asArray(activity, LaunchpadVerticalPositionEnum.values()));
		verticalSpinner.setAdapter(verticalAdapter);
		verticalSpinner.setSelection(prop.getLaunchpadVerticalPosition(activity, type).ordinal());
		verticalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            prop.setLaunchpadVerticalPosition(
						activity, 
						verticalAdapter.getItem(position).getValue(), 
						type);
	            LaunchListRepository.getInstance().updateTimestamp(type);
	            
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		
		
        final ToggleButton toggle = (ToggleButton)activity.findViewById(R.id.toggleLaunchpadAnimation);
        // Animation is one setting shared by all pads, not keyed by type, and is saved on click.
        toggle.setChecked(prop.getLaunchpadAnimated());
        toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setLaunchpadAnimated(activity, toggle.isChecked());
			}

        });
        

        final Spinner themeSpinner = (Spinner)activity.findViewById(R.id.spinnerLaunchpadTheme);
		final ArrayAdapter<MessageContainer<LaunchpadThemeEnum>> themeAdapter=
				new ArrayAdapter<MessageContainer<LaunchpadThemeEnum>>(activity, 
						android.R.layout.simple_spinner_dropdown_item, 
						MessageContainer.asArray(activity, LaunchpadThemeEnum.values()));
		themeSpinner.setAdapter(themeAdapter);
		// Theme is stored per pad but, unlike width and position, leaves the timestamp alone.
		themeSpinner.setSelection(prop.getLaunchpadTheme(activity, type).ordinal());
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LaunchpadThemeEnum launchpadThemeValue = 
						themeAdapter.getItem(position).getValue();
	            prop.setLaunchpadTheme(
						activity, 
						launchpadThemeValue, 
						type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		
        final Button button = (Button)activity.findViewById(R.id.buttonAddLaunch);
        button.setVisibility(itemType==LaunchpadItemTypeEnum.USER_ITEMS? View.VISIBLE: View.INVISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	// The result listener is set statically on AddLaunchDialog before the dialog opens;
        	// type is read when the result arrives, so the launch goes to whichever pad is
        	// selected then.
        	AddLaunchDialog.setResultListener(
        			new OnAddLaunchResultListener() { 
    					@Override
    					public void onResult(final Launch launch) {
    						LaunchListRepository.getInstance().addLaunch(
    								activity, 
    								type, 
    								launch);
    						// Refreshes the cached adapter, which is not rebuilt after the add.
    						getAdapter().notifyDataSetChanged();
    					}});
                activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }

      });
	}
	
	/**
	 * Moves a dragged row by removing it and inserting it again, clamping the target to the
	 * shrunken count. Example: five items dragged from 1 to 5; after removal the count is 4, so
	 * the item is inserted at 4, the end. Equal positions do nothing and skip the save.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from!=to) {
				LaunchArrayAdapter adapter = getAdapter();
				Launch item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, Math.min(to,adapter.getCount()));
				// Persists the new order for the current pad.
				LaunchListRepository.getInstance().save(getActivity(), type);
			}
		}
	};
	
	/**
	 * Removes the row at which from the cached adapter and saves the pad's list.
	 */
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
			LaunchArrayAdapter adapter = getAdapter();
			adapter.remove(adapter.getItem(which));
			LaunchListRepository.getInstance().save(getActivity(), type);
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//if this context is for the listview display the create/edit/delete
		if(item.getActionView() == tlv) {
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// tlv.getAdapter() is the list's own adapter, header row included, so the position
			// needs no offset; at the header position it yields null.
			final Launch menuLaunch = (Launch) tlv.getAdapter().getItem(menuInfo.position);
			
			//Create Launchpad item
			if(item.getItemId() == 0) {
	        	AddLaunchDialog.setResultListener(
	        			new OnAddLaunchResultListener() {
	    					@Override
	    					public void onResult(final Launch launch) {
	    						LaunchListRepository.getInstance().addLaunch(
	    								getActivity(), 
	    								type, 
	    								launch);
	    						getAdapter().notifyDataSetChanged();
	    					}
	        			});
	            getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
			//Edit Launchpad item; the header row has none to edit or delete
			else if(item.getItemId() == 1 && menuLaunch != null) {
	        	AddLaunchDialog.setResultListener(
	        			new OnAddLaunchResultListener() {
	    					@Override
	    					public void onResult(final Launch launch) {
	    						// A launch with no type is stored as a new entry instead of being
	    						// overwritten; otherwise its fields are copied in place and the
	    						// pad's list is saved.
	    						if (menuLaunch.getType()==null) {
		    						LaunchListRepository.getInstance().addLaunch(
		    								getActivity(), 
		    								type, 
		    								launch);
	    						} else {
	    							menuLaunch.copy(launch);
	    							LaunchListRepository.getInstance().save(
	    									getActivity(), 
	    									type
	    									);
	    							
	    						}
	    						getAdapter().notifyDataSetChanged();
	    					}
	        			});
	            getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
			//Delete Launchpad item
			else if(item.getItemId() == 2 && menuLaunch != null) {
				// Deletes through the repository, then refreshes the cached adapter.
				LaunchListRepository.getInstance().remove(getActivity(), type, menuLaunch );
				getAdapter().notifyDataSetChanged();
			}
        } // end if

        // Reached for every item, handled or not.
        return super.onContextItemSelected(item);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0, 1 and 2 are what onContextItemSelected matches on; setActionView marks each
		// as belonging to this list.
		if(v == tlv) {
	        menu.add(0, 0, 0, "添加").setActionView(tlv);
	        menu.add(0, 1, 0, "编辑").setActionView(tlv);       
	        menu.add(0, 2, 0, "删除").setActionView(tlv);
	        
	        //get the item that was long-pressed
	        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
	        Launch launch = (Launch)tlv.getAdapter().getItem(adapterContextMenuInfo.position);

	        // The header row yields no launch, so it gets a fixed title.
	        if (launch!=null) {
		        CharSequence title = launch.getTitle(getActivity());
		        menu.setHeaderTitle(title);
	        } else {
	        	menu.setHeaderTitle("Launch Pad");
	        }
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// tlv is captured here because onActivityCreated, which runs later, configures it.
		View v = inflater.inflate(R.layout.touch_list_view, container, false);

		tlv = (TouchListView)v.findViewById(R.id.tlv);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Activity activity=getActivity();

		// A handler on the main looper is created on each start, so updateLaunchList works only
		// while the fragment is started.
		statusChangeHandler=new StatusChangeHandler(activity.getMainLooper());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared so updates stop and the static field no longer holds the stopped fragment's
		// handler.
		statusChangeHandler=null;
	}
	
	/**
	 * Pad widths of one to eight items; each constant's toString is its spinner label.
	 */
	public static enum LaunchpadWidthEnum {
		ITEM_1(1),
		ITEM_2(2),
		ITEM_3(3),
		ITEM_4(4),
		ITEM_5(5),
		ITEM_6(6),
		ITEM_7(7),
		ITEM_8(8);
		
		private int width;
		
		/**
		 * Linear search over all constants; any width outside 1 to 8 returns null rather than a
		 * default.
		 */
		public static LaunchpadWidthEnum getByWidth(int width) {
			for (LaunchpadWidthEnum widthEnum : LaunchpadWidthEnum.values()) {
				if (widthEnum.getWidth()==width) {
					return widthEnum;
				}					
			}
			return null;
		}
		
		private LaunchpadWidthEnum(int width) {
			this.width=width;
		}
		
		@Override
		public String toString() {
			// Example: ITEM_3 shows as "3 项目".
			return width + " 项目";
		}

		public int getWidth() {
			return width;
		}
		
		
	}
}
