/*
 * Builds the settings screen for the built-in pen gestures and for what happens when the pen is
 * attached or detached. onActivityCreated finds each control in the hosting activity and loads its
 * state from GestureRepository or PropertiesRepository. It then installs a listener that writes
 * every change straight back, so there is no save step. Choosing a sound goes through
 * showSoundDialog. It registers a SpenTriggerSoundResultHandler on the
 * GestureControlSettingsActivity and then starts a picker whose request code is an OnResultEnum
 * ordinal, so the activity has to pass the later result on to that handler. Choosing a launch
 * target works the same way: a listener is registered on AddLaunchDialog, and then the activity is
 * asked to show that dialog.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SpenTriggerSoundResultHandler;
import com.dalvodex.gesturecontrol.gesture.BackSpenGesture;
import com.dalvodex.gesturecontrol.gesture.DisableTouchSpenGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.HomeSpenGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadSpenGesture;
import com.dalvodex.gesturecontrol.gesture.MenuSpenGesture;
import com.dalvodex.gesturecontrol.gesture.NextAppSpenGesture;
import com.dalvodex.gesturecontrol.gesture.PauseSpenGesture;
import com.dalvodex.gesturecontrol.gesture.PrevAppSpenGesture;
import com.dalvodex.gesturecontrol.gesture.RecentSpenGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenshotSpenGesture;
import com.dalvodex.gesturecontrol.gesture.SnoteSpenGesture;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SpenTriggerEventEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.io.File;

/**
 * Every view lookup goes through activity.findViewById rather than the fragment's own root view,
 * so lookups only succeed once this fragment's layout is attached to the activity.
 */
public class DefaultSpenGesturesFragment extends Fragment {
    private String getPath(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // Calling loadInBackground directly, with no loader manager, runs the query synchronously
        // on the calling thread, so that thread waits for the resolver.
        Cursor cursor = loader.loadInBackground();
        String result = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A negative index means the provider has no DATA column, and moveToFirst is false for
            // an empty cursor; in both cases result stays null and the fallback below applies.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                result = cursor.getString(columnIndex);
            }
            // Closed whenever a cursor was returned, whether or not a row matched.
            cursor.close();
        }
        if (result == null) {
            // With no path from the resolver, the URI's own path is used, so a file name can
            // still be taken from its last segment.
            result = contentUri.getPath();
        }
        return result;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_default_spen_gestures, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Clears all three stored values for one trigger (title, ringtone URI and media file) and puts
	 * back the default button label. Any event other than DETACH is treated as ATTACH. The result
	 * handler calls this before storing a new pick, so a ringtone pick wipes an earlier custom
	 * file for the same trigger, and a file pick wipes an earlier ringtone.
	 */
	private void resetSound(Activity activity, SpenTriggerEventEnum event) {
        PropertiesRepository properties = PropertiesRepository.getInstance(activity);

        if (event == SpenTriggerEventEnum.DETACH) {
            properties.setSpenDetachSoundTitle(activity, null);
            properties.setSpenDetachRingtoneUri(activity, null);
            properties.setSpenDetachMediaFile(activity, null);

            // The button is looked up from the activity at call time, so the layout must still be
            // attached when this runs.
            Button soundSelectButton = (Button) activity.findViewById(R.id.buttonOnDetachSound);
            soundSelectButton.setText(R.string.spen_select_sound);
        }
        else {
            properties.setSpenAttachSoundTitle(activity, null);
            properties.setSpenAttachRingtoneUri(activity, null);
            properties.setSpenAttachMediaFile(activity, null);

            Button soundSelectButton = (Button) activity.findViewById(R.id.buttonOnAttachSound);
            soundSelectButton.setText(R.string.spen_select_sound);
        }
    }

    /**
     * Opens the system ringtone picker restricted to notification sounds. The request code is the
     * ordinal of the given OnResultEnum, which lets the result handler tell which trigger and
     * which picker the answer belongs to.
     */
    private void showNotifications(Activity activity, OnResultEnum result) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.spen_select_sound));
        // A null existing URI means no entry is preselected when the picker opens.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);

        activity.startActivityForResult(intent, result.ordinal());
    }

    /**
     * Shows a single-choice list: entry 0 is a notification sound and entry 1 is a custom audio
     * file. The initial selection of -1 leaves both unchecked. Tapping an entry installs the
     * result handler, starts the matching picker with the request code for this event, and closes
     * the list. ATTACH selects the attach request codes, and any other event selects the detach
     * codes.
     */
    private void showSoundDialog(final Activity activity, final SpenTriggerEventEnum event) {
        // Prepare dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.spen_select_sound);
        builder.setSingleChoiceItems(
                new CharSequence[]{getText(R.string.label_notification), getText(R.string.label_custom_sound)}, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Now that user has selected an action - set the callback that
                        // stores the picked sound once onActivityResult is received.

                        ((GestureControlSettingsActivity) activity).setSpenTriggerSoundResultHandler(
                                new SpenTriggerSoundResultHandler() {
                                    // Branches on requestCode, not on the event captured by this
                                    // closure, so it stores whichever of the four sound results
                                    // arrives. Any other request code, or any result code other
                                    // than RESULT_OK, leaves both the settings and the buttons
                                    // unchanged.
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode,
                                                                 Intent data) {
                                        PropertiesRepository properties = PropertiesRepository.getInstance(activity);
                                        Uri uri;
                                        // Both buttons are fetched up front so that each branch
                                        // below can relabel its own trigger's button.
                                        final Button detachSoundButton = (Button) activity.findViewById(R.id.buttonOnDetachSound);
                                        final Button attachSoundButton = (Button) activity.findViewById(R.id.buttonOnAttachSound);

                                        if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_RINGTONE.ordinal()) {
                                            // resetSound runs before the picked URI is read. If
                                            // the picker returns RESULT_OK with a null URI, as it
                                            // does for the silent choice, the trigger ends up with
                                            // no sound and the default label.
                                            if (resultCode == Activity.RESULT_OK) {
                                                // Reset saved properties.
                                                resetSound(activity, SpenTriggerEventEnum.DETACH);

                                                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                                if (uri != null) {
                                                    // The title comes from the Ringtone object and is
                                                    // used both as the stored title and as the button
                                                    // text.
                                                    Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                                                    String title = ringtone.getTitle(activity);

                                                    properties.setSpenDetachSoundTitle(activity, title);
                                                    // The choice is saved in the ringtone-URI field
                                                    // rather than the media-file field; which field is
                                                    // set records which picker the sound came from.
                                                    properties.setSpenDetachRingtoneUri(activity, uri.toString());

                                                    detachSoundButton.setText(title);
                                                }
                                            }
                                        } else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE.ordinal()) {
                                            // Same steps as the detach ringtone branch, but the
                                            // attach fields and the attach button are written.
                                            if (resultCode == Activity.RESULT_OK) {
                                                // Reset saved properties.
                                                resetSound(activity, SpenTriggerEventEnum.ATTACH);

                                                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                                if (uri != null) {
                                                    Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                                                    String title = ringtone.getTitle(activity);

                                                    properties.setSpenAttachSoundTitle(activity, title);
                                                    properties.setSpenAttachRingtoneUri(activity, uri.toString());

                                                    attachSoundButton.setText(title);
                                                }
                                            }
                                        } else if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal()) {
                                            // Custom file for detach: ACTION_GET_CONTENT returns
                                            // the chosen item in getData() rather than in an
                                            // extra.
                                            if (resultCode == Activity.RESULT_OK) {
                                                // Reset saved properties.
                                                resetSound(activity, SpenTriggerEventEnum.DETACH);

                                                // Obtain callback information.
                                                uri = data.getData();

                                                // A null URI leaves the trigger cleared by
                                                // resetSound above.
                                                if (uri != null) {
                                                    // Show the file name as the sound title.
                                                    String title = new File(getPath(activity, uri)).getName();

                                                    // The title is the last path segment, for example
                                                    // "bell.mp3" for /sdcard/Music/bell.mp3, or "42"
                                                    // when getPath fell back to
                                                    // /external/audio/media/42.
                                                    properties.setSpenDetachSoundTitle(activity, title);
                                                    // The content URI string is stored, not the resolved
                                                    // file path.
                                                    properties.setSpenDetachMediaFile(activity, uri.toString());

                                                    detachSoundButton.setText(title);
                                                }
                                            }
                                        } else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()) {
                                            // Same steps as the detach file branch, but the attach
                                            // fields and the attach button are written.
                                            if (resultCode == Activity.RESULT_OK) {
                                                // Reset saved properties.
                                                resetSound(activity, SpenTriggerEventEnum.ATTACH);

                                                // Obtain callback information.
                                                uri = data.getData();

                                                if (uri != null) {
                                                    // Show the file name as the sound title.
                                                    String title = new File(getPath(activity, uri)).getName();

                                                    properties.setSpenAttachSoundTitle(activity, title);
                                                    properties.setSpenAttachMediaFile(activity, uri.toString());

                                                    attachSoundButton.setText(title);
                                                }
                                            }
                                        }
                                    }
                                }
                        );

                        // which is the index of the tapped entry, in the order of the items array
                        // above.
                        if (which == 0) {
                            // Notification sound.
                            showNotifications(activity, event == SpenTriggerEventEnum.ATTACH
                                    ? OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE
                                    : OnResultEnum.SELECT_SPEN_DETACH_RINGTONE);
                        } else if (which == 1) {
                            // Custom sound.

                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            // Restricts the content chooser to audio MIME types.
                            intent.setType("audio/*");

                            // Passing the ordinal as the request code makes it match the
                            // requestCode comparisons in the handler installed just above.
                            activity.startActivityForResult(intent, event == SpenTriggerEventEnum.ATTACH
                                    ? OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()
                                    : OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal());
                        }

                        // The list closes as soon as a picker is launched; the outcome arrives
                        // later through the handler, not through this dialog.
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Runs after the activity's onCreate has finished, which is when activity.findViewById can see
	 * this fragment's views. Each control's stored state is applied with setChecked or setText
	 * before its listener is attached, so loading the state does not trigger a write-back.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Held in a final local so that every listener below can capture it.
		final Activity activity = getActivity();
		
		final PropertiesRepository properties = PropertiesRepository.getInstance(activity);
		final GestureRepository gestureRepository = GestureRepository.getInstance(activity);
		 		 		 
		 // Each ToggleButton shows isEnabled of the default gesture of one class, and its listener
		 // calls setDefaultGestureEnabled with that same class. The read and the write therefore
		 // always refer to the same gesture. All eleven toggles below follow this pattern.
		 ToggleButton launchPad = (ToggleButton) activity.findViewById(R.id.toggleLaunchPad);
		 launchPad.setChecked(gestureRepository
				 .getDefaultGesture(LaunchPadSpenGesture.class)
				 .isEnabled());
		 launchPad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gestureRepository.setDefaultGestureEnabled(activity, LaunchPadSpenGesture.class, isChecked);
			}
		});
		 
		 // toggleBottomPad reads and writes the RecentSpenGesture entry.
		 ToggleButton bottomPad = (ToggleButton) activity.findViewById(R.id.toggleBottomPad);
		 bottomPad.setChecked(gestureRepository
				 .getDefaultGesture(RecentSpenGesture.class)
				 .isEnabled());
		 bottomPad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gestureRepository.setDefaultGestureEnabled(activity, RecentSpenGesture.class, isChecked);
			}
		});

        ToggleButton homeGesture = (ToggleButton) activity.findViewById(R.id.toggleHomeGesture);
        homeGesture.setChecked(gestureRepository
                .getDefaultGesture(HomeSpenGesture.class)
                .isEnabled());
        homeGesture.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, HomeSpenGesture.class, isChecked);
            }
        });

        ToggleButton backGesture = (ToggleButton) activity.findViewById(R.id.toggleBackGesture);
        backGesture.setChecked(gestureRepository
                .getDefaultGesture(BackSpenGesture.class)
                .isEnabled());
        backGesture.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, BackSpenGesture.class, isChecked);
            }
        });

        ToggleButton prevAppGesture = (ToggleButton) activity.findViewById(R.id.togglePrevAppGesture);
        prevAppGesture.setChecked(gestureRepository
                .getDefaultGesture(PrevAppSpenGesture.class)
                .isEnabled());
        prevAppGesture.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, PrevAppSpenGesture.class, isChecked);
            }
        });

        ToggleButton nextAppGesture = (ToggleButton) activity.findViewById(R.id.toggleNextAppGesture);
        nextAppGesture.setChecked(gestureRepository
                .getDefaultGesture(NextAppSpenGesture.class)
                .isEnabled());
        nextAppGesture.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, NextAppSpenGesture.class, isChecked);
            }
        });

        ToggleButton menuGesture = (ToggleButton) activity.findViewById(R.id.toggleMenuGesture);
        menuGesture.setChecked(gestureRepository
                .getDefaultGesture(MenuSpenGesture.class)
                .isEnabled());
        menuGesture.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, MenuSpenGesture.class, isChecked);
            }
        });

        // culprit is bound to the SnoteSpenGesture entry.
        ToggleButton culprit = (ToggleButton) activity.findViewById(R.id.toggleSamsungSnote);
        culprit.setChecked(gestureRepository
                .getDefaultGesture(SnoteSpenGesture.class)
                .isEnabled());
        culprit.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, SnoteSpenGesture.class, isChecked);
            }
        });

        // culprit2 is bound to the ScreenshotSpenGesture entry.
        ToggleButton culprit2 = (ToggleButton) activity.findViewById(R.id.toggleSamsungScreenshot);
        culprit2.setChecked(gestureRepository
                .getDefaultGesture(ScreenshotSpenGesture.class)
                .isEnabled());
        culprit2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, ScreenshotSpenGesture.class, isChecked);
            }
        });

        ToggleButton touch = (ToggleButton) activity.findViewById(R.id.toggleDisableTouch);
        touch.setChecked(gestureRepository
                .getDefaultGesture(DisableTouchSpenGesture.class)
                .isEnabled());
        touch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, DisableTouchSpenGesture.class, isChecked);
            }
        });

        ToggleButton pause = (ToggleButton) activity.findViewById(R.id.togglePauseGestures);
        pause.setChecked(gestureRepository
                .getDefaultGesture(PauseSpenGesture.class)
                .isEnabled());
        pause.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, PauseSpenGesture.class, isChecked);
            }
        });

		 // The checkboxes read their state from PropertiesRepository getters that take no context,
		 // and each change is written through a setter that takes the activity.
		 CheckBox check = (CheckBox) activity.findViewById(R.id.checkBoxConsumeSpenEvents);
		 check.setChecked(properties.getConsumeSpenEvents());
		 check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                properties.setConsumeSpenEvents(activity, isChecked);
			}
		});
		 
		 CheckBox check1 = (CheckBox) activity.findViewById(R.id.checkBoxDrawSpenPath);
		 check1.setChecked(properties.getDrawSpenPath());
		 check1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                properties.setDrawSpenPath(activity, isChecked);
			}
		});

        // The getter getUnlockScreenOnDetach is paired with the setter setUnlockOnDetach; both
        // refer to the same option.
        CheckBox check3 = (CheckBox) activity.findViewById(R.id.checkUnlockOnDetach);
        check3.setChecked(properties.getUnlockScreenOnDetach());
        check3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                properties.setUnlockOnDetach(activity, isChecked);
            }
        });

        CheckBox check2 = (CheckBox) activity.findViewById(R.id.checkBoxLowProfile);
        check2.setChecked(properties.getRunInLowProfileEnabled());
        check2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                properties.setRunInLowProfileEnabled(activity, isChecked);
            }
        });
		 
		 // Declared final so the dialog callbacks can check the box again.
		 final CheckBox check4 = (CheckBox) activity.findViewById(R.id.checkBoxRestoreTouchInput);
		 check4.setChecked(properties.getRestoreTouchInputOnScreenOff());
		 check4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		           // Checking the box saves true at once. Unchecking it saves nothing yet and asks
		           // for confirmation first; the box already shows as unchecked while the dialog
		           // is open.
		           if (!isChecked) {
		        	  // Ask for confirmation before turning the option off.
		        	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        	  
		        	  builder.setTitle(R.string.title_restore_touch_input_off);
		        	  builder.setMessage(R.string.message_restore_touch_input_off);
		        	  builder.setIcon(R.drawable.ic_spen_launcher2);
		        	  builder.setPositiveButton(R.string.label_yes,
		        			  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The only path that stores false for this option.
									properties.setRestoreTouchInputOnScreenOff(activity, false);
								}
		        	  });
		        	  
		        	  builder.setNegativeButton(R.string.label_no, 
		        			  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Default.
									properties.setRestoreTouchInputOnScreenOff(activity, true);
									// setChecked(true) calls this listener again with isChecked
									// true, which saves true once more and opens no dialog.
									check4.setChecked(true);
								}
		        	  });
		        	  // Back or a tap outside answers like "No".
		        	  builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Only the box is checked here. That re-check runs the
									// listener's true branch, which saves true, so the stored
									// value matches the box.
									check4.setChecked(true);
								}
		        	  });
		        	  
		        	  builder.show();
		           }
		           else {
		        	   properties.setRestoreTouchInputOnScreenOff(activity, true);
		           }
			}
		});
		 
		 // One resizer is shared by both launch buttons and their callbacks; it turns each launch
		 // icon into the thumbnail drawn to the left of the text.
		 final IconResizer resizer = new IconResizer(activity);
		 final Button launchOnDetach = (Button) activity.findViewById(R.id.buttonOnDetach);
		 // The stored launch is read once to set the initial title and icon; later changes come
		 // through the dialog callback.
		 final Launch launchOnDetachValue = properties.getSpenDetachLaunch();
		 
		 launchOnDetach.setText(launchOnDetachValue.getTitle(activity));
		 // The icon goes in the left slot at its intrinsic size, and the other three slots are
		 // left empty.
		 launchOnDetach.setCompoundDrawablesWithIntrinsicBounds(
				 resizer.createIconThumbnail(launchOnDetachValue.getIcon(activity)),
				 null, null, null);
		 // The result listener is set on every click, just before the dialog is shown, so the next
		 // result updates the setting and the button that was just tapped.
		 launchOnDetach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set new listener.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override
					public void onResult(Launch newLaunch) {
                        properties.setSpenDetachLaunch(activity, newLaunch);
						launchOnDetach.setText(newLaunch.getTitle(activity));
						launchOnDetach.setCompoundDrawablesWithIntrinsicBounds(
			                resizer.createIconThumbnail(newLaunch.getIcon(activity)),
			                null, null, null);
					}
				});
				
				// The dialog id is the DialogEnum ordinal; the activity builds the dialog for that
				// id.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
		 
		 // Mirrors the detach launch button, but uses the attach setting.
		 final Button launchOnAttach = (Button) activity.findViewById(R.id.buttonOnAttach);
		 final Launch launchOnAttachValue = properties.getSpenAttachLaunch();
		 
		 launchOnAttach.setText(launchOnAttachValue.getTitle(activity));
		 launchOnAttach.setCompoundDrawablesWithIntrinsicBounds(
				 resizer.createIconThumbnail(launchOnAttachValue.getIcon(activity)),
				 null, null, null);
		 launchOnAttach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set new listener.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override
					public void onResult(Launch newLaunch) {
						properties.setSpenAttachLaunch(activity, newLaunch);
						
						launchOnAttach.setText(newLaunch.getTitle(activity));
						launchOnAttach.setCompoundDrawablesWithIntrinsicBounds(
				                resizer.createIconThumbnail(newLaunch.getIcon(activity)),
				                null, null, null);
					}
				});
				
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		// The label is replaced only when a title is stored; otherwise the layout's default text
		// stays, which also covers a trigger cleared by resetSound.
		final Button soundSelectOnDetach = (Button) activity.findViewById(R.id.buttonOnDetachSound);
		 String onDetachSoundTitle = PropertiesRepository.getInstance(activity).getSpenDetachSoundTitle();
		 if (onDetachSoundTitle != null) {
		 	soundSelectOnDetach.setText(onDetachSoundTitle);
		 }

		 soundSelectOnDetach.setOnClickListener(new OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		// The DETACH event makes the dialog use the detach request codes, so the pick is
		 		// stored for detach.
		 		showSoundDialog(activity, SpenTriggerEventEnum.DETACH);
		 	}
		 });

		final Button soundSelectOnAttach = (Button) activity.findViewById(R.id.buttonOnAttachSound);
		 String onAttachSoundTitle = PropertiesRepository.getInstance(activity).getSpenAttachSoundTitle();
		 if (onAttachSoundTitle != null) {
		 	soundSelectOnAttach.setText(onAttachSoundTitle);
		 }

		 soundSelectOnAttach.setOnClickListener(new OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
				showSoundDialog(activity, SpenTriggerEventEnum.ATTACH);
		 	}
		 });

		 // Both note views stay visible only when VersionUtil's device check returns true;
		 // otherwise they are removed from the layout.
		 if (!VersionUtil.isGalaxyNote1(activity)) {
		 	activity.findViewById(R.id.textViewNote1a).setVisibility(View.GONE);
		 	activity.findViewById(R.id.textViewNote1b).setVisibility(View.GONE);
		 }
	}
}
