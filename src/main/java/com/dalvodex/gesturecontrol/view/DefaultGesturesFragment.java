/*
 * Builds the settings screen for the app's built-in ("default") gestures and keeps each control in
 * sync with stored preferences. onCreateView inflates the layout, and onActivityCreated then finds
 * each control through the host activity, seeds it from PropertiesRepository or GestureRepository,
 * and only then attaches a listener that writes every change straight back. A spinner switches
 * between a multitouch and a singletouch set of gestures: it persists the choice, shows one of two
 * layout groups and hides the other, and marks TriggerManager dirty. Per-gesture toggles store
 * each gesture's enabled flag, and three checkboxes store whether a multitouch gesture needs a
 * border. Nothing is kept in fields, so each listener writes to storage at once.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.AltTabGesture;
import com.dalvodex.gesturecontrol.gesture.AltTabSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BackGesture;
import com.dalvodex.gesturecontrol.gesture.BackSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BarGesture;
import com.dalvodex.gesturecontrol.gesture.BarSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BottomPadGesture;
import com.dalvodex.gesturecontrol.gesture.BottomPadSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.HomeGesture;
import com.dalvodex.gesturecontrol.gesture.HomeSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.NextAppGesture;
import com.dalvodex.gesturecontrol.gesture.PrevAppGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenOffGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenOffSingletouchGesture;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * A Fragment holding no per-instance state. All of its work happens in onActivityCreated, which
 * runs after onCreateView, so the inflated layout is already in place when the activity searches
 * its view hierarchy.
 */
public class DefaultGesturesFragment extends Fragment {
    static final String TAG = "GestureControl";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Held in a final local so the anonymous listeners below can capture it. The same Activity
        // is passed to every repository setter, and lookups go through it rather than through the
        // fragment's own view.
        final Activity activity = getActivity();

        // Both repositories are obtained through getInstance(activity). They are read once during
        // setup, and the listeners capture them to write changes later.
        final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
        final GestureRepository gestureRepository = GestureRepository.getInstance(activity);

        final CheckBox checkBoxDisableOnKeyboard = (CheckBox) activity
                .findViewById(R.id.checkBoxDisableDefaultGesturesOnKeyboard);

        // Read before the listener is attached, so loading the stored value does not fire
        // onCheckedChanged.
        checkBoxDisableOnKeyboard.setChecked(prop.getDisableDefaultGesturesOnKeyboard());

        checkBoxDisableOnKeyboard
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Stores the new state on every check change. The only place this value is
                        // read back in this class is the setChecked call above.
                        prop.setDisableDefaultGesturesOnKeyboard(activity,
                                isChecked);
                    }
                });

        final Spinner gestureTypeSpinner = (Spinner) activity
                .findViewById(R.id.spinnerGestureType);
        // The order of the entries in R.array.gesture_type matters: the code below assumes index 0
        // means multitouch and any other index means singletouch. Reordering that array would swap
        // the meaning of the stored flag.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                activity, R.array.gesture_type,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gestureTypeSpinner.setAdapter(adapter);

        boolean multitouch = prop
                .getDefaultGesturesMultitouch(getActivity());
        // Maps the stored boolean to a spinner position: true gives 0 (multitouch) and false gives
        // 1 (singletouch). The two layout groups are shown or hidden only inside the listener
        // below, so this call does not change their visibility.
        gestureTypeSpinner.setSelection(multitouch ? 0 : 1);
        gestureTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Both containers are looked up on each selection rather than once during setup.
                LinearLayout singleTouchView;
                LinearLayout multiTouchView;
                // position 0 is multitouch, anything else singletouch
                boolean multitouch = position == 0;

                // Persists the mode for each selection the spinner reports. For example, choosing
                // position 1 stores false, and the next setup then selects position 1 again.
                prop.setDefaultGesturesMultitouch(activity, multitouch);

                singleTouchView = (LinearLayout) activity
                        .findViewById(R.id.LinearLayoutDefaultSingletouchGestures);
                multiTouchView = (LinearLayout) activity
                        .findViewById(R.id.linearLayoutDefaultMultitouchGestures);

                // Exactly one of the two groups is visible. GONE, unlike INVISIBLE, also removes
                // the hidden group from the layout, so it takes up no space. For example,
                // multitouch = true hides the singletouch group and shows the multitouch group.
                singleTouchView.setVisibility(multitouch ? View.GONE
                        : View.VISIBLE);
                multiTouchView.setVisibility(multitouch ? View.VISIBLE
                        : View.GONE);

                // Of all the listeners in this class, only the mode switch calls markDirty. The
                // toggle and checkbox listeners below call only the repository setters.
                TriggerManager.markDirty();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Multitouch toggles start here: LaunchPad, BottomPad, Home, Back, Bar, PrevApp, NextApp,
        // AltTab and, further down, ScreenOff. Each is keyed by its gesture class in
        // GestureRepository.
        final ToggleButton tbLaunchPad = (ToggleButton) activity
                .findViewById(R.id.toggleLaunchPad);
        // getDefaultGesture must return an object for this class, because isEnabled() is called on
        // the result without a null check. The same holds for every toggle and border checkbox
        // below.
        tbLaunchPad.setChecked(gestureRepository.getDefaultGesture(LaunchPadGesture.class)
                .isEnabled());
        tbLaunchPad
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Stores the enabled flag for LaunchPadGesture. The class literal selects
                        // which default gesture the repository updates.
                        gestureRepository.setDefaultGestureEnabled(activity,
                                LaunchPadGesture.class, isChecked);

                    }
                });

        // Despite its variable name, this toggle is bound to R.id.toggleBottomPad and reads and
        // writes BottomPadGesture.
        final ToggleButton tbShortcutPad = (ToggleButton) activity
                .findViewById(R.id.toggleBottomPad);
        tbShortcutPad.setChecked(gestureRepository.getDefaultGesture(BottomPadGesture.class)
                .isEnabled());
        tbShortcutPad
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BottomPadGesture.class, isChecked);
                    }
                });

        final ToggleButton tbHome = (ToggleButton) activity
                .findViewById(R.id.toggleHomeGesture);
        // Same pattern as above, applied to HomeGesture.
        tbHome.setChecked(gestureRepository.getDefaultGesture(HomeGesture.class)
                .isEnabled());
        tbHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                gestureRepository.setDefaultGestureEnabled(activity, HomeGesture.class,
                        isChecked);
            }
        });

        // BackGesture's enabled flag is stored here. Its border requirement is stored separately
        // by cbBackBorder further down.
        final ToggleButton tbBackGesture = (ToggleButton) activity
                .findViewById(R.id.toggleBackGesture);
        tbBackGesture.setChecked(gestureRepository.getDefaultGesture(BackGesture.class)
                .isEnabled());
        tbBackGesture
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BackGesture.class, isChecked);
                    }
                });

        // BarGesture's enabled flag is stored here. Its border requirement is handled by
        // cbBarBorder below.
        final ToggleButton tbBarGesture = (ToggleButton) activity
                .findViewById(R.id.toggleBarGesture);
        tbBarGesture.setChecked(gestureRepository.getDefaultGesture(BarGesture.class)
                .isEnabled());
        tbBarGesture
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BarGesture.class, isChecked);
                    }
                });

        // PrevAppGesture and NextAppGesture have toggles only in the multitouch group. No
        // singletouch counterpart is wired in this method.
        final ToggleButton tbPrevAppGesture = (ToggleButton) activity
                .findViewById(R.id.togglePrevAppGesture);
        tbPrevAppGesture.setChecked(gestureRepository.getDefaultGesture(PrevAppGesture.class)
                .isEnabled());
        tbPrevAppGesture
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                PrevAppGesture.class, isChecked);
                    }
                });

        final ToggleButton tbNextAppGesture = (ToggleButton) activity
                .findViewById(R.id.toggleNextAppGesture);
        tbNextAppGesture.setChecked(gestureRepository.getDefaultGesture(NextAppGesture.class)
                .isEnabled());
        tbNextAppGesture
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                NextAppGesture.class, isChecked);
                    }
                });

        // AltTabGesture toggle. Its singletouch counterpart, AltTabSingletouchGesture, is a
        // separate class with its own stored flag.
        final ToggleButton tbAltTabGesture = (ToggleButton) activity
                .findViewById(R.id.toggleAltTabGesture);
        tbAltTabGesture.setChecked(gestureRepository.getDefaultGesture(AltTabGesture.class)
                .isEnabled());
        tbAltTabGesture
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                AltTabGesture.class, isChecked);
                    }
                });

        // Singletouch toggles start here. Each one writes to a separate *SingletouchGesture class,
        // so enabling a gesture in one mode does not change the other mode.
        final ToggleButton tbLaunchPadSingle = (ToggleButton) activity
                .findViewById(R.id.toggleLaunchPadSingle);
        tbLaunchPadSingle.setChecked(gestureRepository
                .getDefaultGesture(LaunchPadSingletouchGesture.class).isEnabled());
        tbLaunchPadSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                LaunchPadSingletouchGesture.class, isChecked);
                    }
                });

        final ToggleButton tbAltTabGestureSingle = (ToggleButton) activity
                .findViewById(R.id.toggleAltTabGestureSingle);
        tbAltTabGestureSingle.setChecked(gestureRepository
                .getDefaultGesture(AltTabSingletouchGesture.class).isEnabled());
        tbAltTabGestureSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                AltTabSingletouchGesture.class, isChecked);
                    }
                });

        // Bound to R.id.toggleBottomPadGestureSingle and writes BottomPadSingletouchGesture.
        final ToggleButton tbShortcutPadSingle = (ToggleButton) activity
                .findViewById(R.id.toggleBottomPadGestureSingle);
        tbShortcutPadSingle.setChecked(gestureRepository
                .getDefaultGesture(BottomPadSingletouchGesture.class).isEnabled());
        tbShortcutPadSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BottomPadSingletouchGesture.class, isChecked);
                    }
                });

        // This multitouch toggle comes after several singletouch blocks. The blocks do not depend
        // on one another, so their order does not affect behavior.
        final ToggleButton tbScreenOffGestureMultitouch = (ToggleButton) activity
                .findViewById(R.id.toggleScreenOffMultitouch);
        tbScreenOffGestureMultitouch.setChecked(gestureRepository
                .getDefaultGesture(ScreenOffGesture.class).isEnabled());
        tbScreenOffGestureMultitouch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                ScreenOffGesture.class, isChecked);
                    }
                });


        // HomeSingletouchGesture toggle. It follows the same read-then-listen order as the other
        // toggles.
        final ToggleButton tbHomeGestureSingle = (ToggleButton) activity
                .findViewById(R.id.toggleHomeSingle);
        tbHomeGestureSingle.setChecked(gestureRepository
                .getDefaultGesture(HomeSingletouchGesture.class).isEnabled());
        tbHomeGestureSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                HomeSingletouchGesture.class, isChecked);
                    }
                });

        // BackSingletouchGesture toggle. There is no border checkbox for the singletouch variant
        // in this method.
        final ToggleButton tbBackGestureSingle = (ToggleButton) activity
                .findViewById(R.id.toggleBackSingle);
        tbBackGestureSingle.setChecked(gestureRepository
                .getDefaultGesture(BackSingletouchGesture.class).isEnabled());
        tbBackGestureSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BackSingletouchGesture.class, isChecked);
                    }
                });

        // ScreenOffSingletouchGesture toggle. It is independent of the multitouch ScreenOffGesture
        // toggle above.
        final ToggleButton tbScreenoffGestureSingle= (ToggleButton) activity
                .findViewById(R.id.toggleScreenOffGestureSingle);
        tbScreenoffGestureSingle.setChecked(gestureRepository
                .getDefaultGesture(ScreenOffSingletouchGesture.class).isEnabled());
        tbScreenoffGestureSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                ScreenOffSingletouchGesture.class, isChecked);
                    }
                });

        // BarSingletouchGesture toggle, the last of the singletouch group.
        final ToggleButton tbBarGestureSingle= (ToggleButton) activity
                .findViewById(R.id.toggleBarSingle);
        tbBarGestureSingle.setChecked(gestureRepository
                .getDefaultGesture(BarSingletouchGesture.class).isEnabled());
        tbBarGestureSingle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        gestureRepository.setDefaultGestureEnabled(activity,
                                BarSingletouchGesture.class, isChecked);
                    }
                });

        // Border checkboxes exist only for the multitouch Back, BottomPad and Bar gestures. Each
        // one reads isBorderRequired from the same gesture object whose enabled flag the toggles
        // above manage.
        final CheckBox cbBackBorder = (CheckBox) activity
                .findViewById(R.id.checkBackBorder);
        cbBackBorder.setChecked(gestureRepository
                .getDefaultGesture(BackGesture.class).isBorderRequired());

        // A raw Class value held in a final local and passed to setDefaultGestureBorderRequired
        // from inside the click listener.
        final Class backGestureClass = BackGesture.class;
        // Uses an OnClickListener instead of a check-change listener. By the time onClick runs,
        // the CheckBox has already toggled itself, so isChecked() returns the new value. A
        // programmatic setChecked does not fire this listener, so only user clicks are written.
        cbBackBorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the checkbox's current state, not a flipped copy. For example, clicking
                // an unchecked box stores true.
                gestureRepository.setDefaultGestureBorderRequired(activity,
                        backGestureClass, cbBackBorder.isChecked());
            }
        });

        final CheckBox cbBottomPadBorder = (CheckBox) activity
                .findViewById(R.id.checkBottomPadBorder);
        cbBottomPadBorder.setChecked(gestureRepository
                .getDefaultGesture(BottomPadGesture.class).isBorderRequired());

        final Class bottomPadGestureClass = BottomPadGesture.class;
        // Same click-based pattern as the back border: it stores cbBottomPadBorder.isChecked() for
        // BottomPadGesture.
        cbBottomPadBorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gestureRepository.setDefaultGestureBorderRequired(activity,
                        bottomPadGestureClass, cbBottomPadBorder.isChecked());
            }
        });

        final CheckBox cbBarBorder = (CheckBox) activity
                .findViewById(R.id.checkBarBorder);
        cbBarBorder.setChecked(gestureRepository
                .getDefaultGesture(BarGesture.class).isBorderRequired());

        final Class barGestureClass = BarGesture.class;
        // Same click-based pattern, storing the border requirement for BarGesture.
        cbBarBorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gestureRepository.setDefaultGestureBorderRequired(activity,
                        barGestureClass, cbBarBorder.isChecked());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_default_gestures,
                container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
