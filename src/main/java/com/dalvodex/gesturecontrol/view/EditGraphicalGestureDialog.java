/*
 * Dialog for recording a drawn gesture, testing it against itself and editing its settings
 * (trigger zone, enabled, ignore pause, keyboard option and launch action) before it is saved to
 * GestureRepository. Touch points arrive through the GraphicalGesturePathListener callbacks
 * (moveTo, drawTo, finishRecording) once setMode has registered the dialog with the parser held by
 * TouchParserContext, and they build up in a GraphicalGesturePathStack. onCreate must run before
 * prepare(position), because prepare uses views and adapters that onCreate sets up; prepare then
 * loads an existing gesture or starts a new one in RECORD mode. gestureTemplate holds the latest
 * recording under test, and savedGestureTemplate holds the accepted one that saveGesture writes.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Result;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathStack;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class EditGraphicalGestureDialog extends Dialog implements
        GraphicalGesturePathListener {
    /**
     * RECORD and TEST both show the record layout and differ only in how finishRecording treats a
     * finished stroke; DETAILS shows the settings form.
     */
    private enum Mode {RECORD, TEST, DETAILS}

    private Activity activity;
    private Context context;

    private CustomGesture editGesture;
    /**
     * Latest recorded stroke, which TEST mode compares new strokes against; it becomes
     * savedGestureTemplate only through the Save recording button while not in RECORD mode.
     */
    private Template gestureTemplate;
    /**
     * Template that saveGesture writes; while it is null or has no points, saving is refused with
     * a toast.
     */
    private Template savedGestureTemplate;
    private GestureImageView imageViewGestureRecord;
    private Mode mode;
    private IconResizer resizer;
    /**
     * Collects pointer coordinates between recording callbacks; it is built with the graphical
     * gesture delta read from PropertiesRepository.
     */
    private GraphicalGesturePathStack path;
    /**
     * Action picked through AddLaunchDialog in this session; prepare resets it to null, so an
     * edited gesture keeps its stored launch unless a new one is chosen.
     */
    protected Launch launch;

    public EditGraphicalGestureDialog(Activity activity) {
        super(activity);
        this.path = new GraphicalGesturePathStack(PropertiesRepository
                .getInstance(activity).getGraphicalGestureDelta(activity));
        this.activity = activity;
        this.context = activity;
        resizer = new IconResizer(activity);
    }


    /**
     * Returns true only after the gesture has been written; on an invalid path or any Throwable it
     * shows a toast and returns false, so the Save button leaves the dialog open.
     */
    private boolean saveGesture() {
        boolean saved = false;
        try {
            // Scratch gesture used only to pass the selected trigger through setStartingZones and
            // getStartingZones, so the real gesture gets the zones in the form that getter
            // returns.
            CustomGesture container = new CustomGesture();

            boolean validGesture = savedGestureTemplate != null
                    && savedGestureTemplate.pts.size() > 0;
            if (!validGesture) {
                UIHandler.showLongToast(activity, "Invalid gesture path");
            } else {
                Spinner trigger = (Spinner) findViewById(R.id.triggerSpinner);

                // The spinner position is used as a TriggerEnum ordinal, which holds because
                // onCreate builds the adapter from TriggerEnum.values() in the same order.
                container.setStartingZones(TriggerEnum.values()[trigger
                        .getSelectedItemPosition()]);

                // When editing, the stored object is reused, so its launch stays unchanged when no
                // new action was chosen.
                CustomGesture gesture = editGesture == null ? new CustomGesture()
                        : editGesture;
                gesture.setEnabled(((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).isChecked());
                gesture.setIgnorePause(((CheckBox) findViewById(R.id.checkBoxIgnorePause)).isChecked());
                // The metastate is always set to META_SHIFT_ON; the dialog has no control for it.
                gesture.setMetastate(KeyEvent.META_SHIFT_ON);
                gesture.setGraphicalGestureTemplate(savedGestureTemplate);
                gesture.setStartingZones(container.getStartingZones());

                if (launch != null) {
                    gesture.setLaunch(launch);
                }

                Spinner disableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
                // Same ordinal mapping as the trigger spinner, relying on the adapter built from
                // TriStateEnum.values().
                gesture.setDisableOnKeyboard(TriStateEnum.values()[disableOnKeyboard.getSelectedItemPosition()]);
                GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
                saved = true;
            }
        } catch (Throwable t) {
            UIHandler.showLongToast(activity, "Invalid gesture.");
            SLF.e("EditGestureDialog.saveGesture", t);
        }
        return saved;
    }

    /**
     * Entering RECORD or TEST registers this dialog with the parser each time. DETAILS only swaps
     * the layouts back; the listener is detached by the Save and Cancel recording handlers and by
     * onStop.
     */
    private void setMode(final Mode mode) {
        if (mode == Mode.RECORD || mode == Mode.TEST) {
            // The layouts are swapped only when coming from DETAILS or from no mode yet, so the
            // RECORD to TEST step does not toggle them.
            if (this.mode != Mode.RECORD && this.mode != Mode.TEST) {
                findViewById(R.id.detailLayout).setVisibility(View.GONE);
                findViewById(R.id.recordLayout).setVisibility(View.VISIBLE);
            }

            // Clearing both the drawn image and the point stack stops a new stroke from merging
            // with an earlier one.
            if (mode == Mode.RECORD) {
                imageViewGestureRecord.resetGesture();
                path.reset();
            }
            if (TouchParserContext.getParser() != null) {
                TouchParserContext.getParser().recordGesture(this);

            }
            updateInfoText(mode);

        } else {
            findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.recordLayout).setVisibility(View.GONE);
        }

        this.mode = mode;
    }

    private void updateInfoText(final Mode mode) {
        // Posted with runOnUiThread so the TextView is updated on the UI thread even when setMode
        // is reached from the finishRecording callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView t = (TextView) findViewById(R.id.textViewInfo);
                if (mode == Mode.RECORD) {
                    t.setText(R.string.info_gesture_recording);
                    t.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.info_recording, 0, 0, 0);
                } else {
                    t.setText(R.string.info_gesture_testing);
                    t.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.info_testing, 0, 0, 0);
                }
            }
        });
    }


    @Override
    public void drawTo(int pointerId, int x, int y) {
        // Drawn points go straight to the path stack; finishRecording later reads them as one
        // stroke.
        path.drawTo(pointerId, x, y);
    }

    @Override
    public void finishRecording() {
        path.finishRecording();
        final List<ContinuousGestureRecognizer.Pt> resultPath = path.getLastGesturePath();
        path.reset();

        if (mode == Mode.RECORD) {
            if (resultPath != null && resultPath.size() >= 2) {
                // The template is given an empty name.
                gestureTemplate = new Template("",
                        resultPath);
                imageViewGestureRecord.setGesture(gestureTemplate);
                setMode(Mode.TEST);
            }
        } else if (mode == Mode.TEST) {
            if (gestureTemplate != null
                    && gestureTemplate.pts.size() >= 2) {
                if (resultPath != null && resultPath.size() >= 2) {


                    // Recognition runs on its own thread so the callback returns at once; results
                    // are reported only through toasts.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The inner try drops IllegalArgumentException with no toast; any
                                // other Exception reaches the outer catch, which logs it and shows
                                // NO MATCH.
                                try {
                                    // gestureTemplate is checked again here because the field can
                                    // be replaced between the outer check and the thread running.
                                    if (gestureTemplate == null
                                            || gestureTemplate.pts.size() < 2) {
                                        UIHandler.showLongToast(
                                                context, "NO MATCH"
                                        );
                                    } else {
                                        // The recognizer holds only this template, so get(0) is
                                        // the score of the stroke against it.
                                        ArrayList<Template> templates = new ArrayList<Template>();
                                        templates.add(gestureTemplate);
                                        ContinuousGestureRecognizer recognizer = new ContinuousGestureRecognizer(
                                                templates
                                        );
                                        Result potentialUserInputResult = recognizer.recognize(resultPath)
                                                .get(0);
                                        // Developer mode compares the raw prob against THRESHOLD.
                                        // Otherwise percent decides the text: 100 or more picks
                                        // the match message, and anything lower, for example 87,
                                        // picks the deviation message showing "87%".
                                        if (PropertiesRepository.getInstance(context).isDeveloperMode()) {
                                            if (potentialUserInputResult.prob >= ContinuousGestureRecognizer.THRESHOLD) {
                                                UIHandler.showLongToast(
                                                        context, "MATCH: "
                                                                + potentialUserInputResult.prob
                                                );
                                            } else {
                                                UIHandler.showLongToast(
                                                        context, "NO MATCH: "
                                                                + potentialUserInputResult.prob
                                                );
                                            }
                                        }else{
                                            if (potentialUserInputResult.percent >= 100) {
                                                UIHandler.showLongToast(
                                                        context, "手势匹配: "
                                                                + potentialUserInputResult.percent
                                                                + "%"
                                                );
                                            } else {
                                                UIHandler.showLongToast(
                                                        context, "手势偏差: "
                                                                + potentialUserInputResult.percent
                                                                + "%"
                                                );
                                            }
                                        }


                                    }

                                } catch (IllegalArgumentException e) {
                                    // ignore
                                }
                            } catch (Exception e) {
                                SLF.e("test gesture", e);
                                UIHandler.showLongToast(context, "NO MATCH");
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Lists the activities that answer a MAIN intent in the LAUNCHER category, which are the apps
     * shown in a launcher.
     */
    public List<ResolveInfo> getApplicationList(final Context ctx) {

        //just need to know the intent.ACTION_MAIN application
        Intent localIntent = new Intent("android.intent.action.MAIN", null);
        localIntent.addCategory("android.intent.category.LAUNCHER");
        //querying for activities that matches the intent above
        return ctx.getPackageManager().queryIntentActivities(localIntent, 0);

    }

    @Override
    public void moveTo(int pointerId, int x, int y) {
        // Move events are forwarded the same way as drawTo, into the same path stack.
        path.moveTo(pointerId, x, y);
    }

    /**
     * imageViewGestureRecord is first assigned here, so prepare and setMode must not run before
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_graphical_gesture_dialog);
        setTitle("自定义");

        ((Button) findViewById(R.id.buttonGesturePath)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reopens the recorder on the saved template and restores it as
                        // gestureTemplate, so TEST compares new strokes against it; with nothing
                        // saved, recording starts fresh.
                        gestureTemplate = savedGestureTemplate;
                        imageViewGestureRecord
                                .setGesture(savedGestureTemplate);
                        imageViewGestureRecord.postInvalidate();
                        setMode(savedGestureTemplate != null ? Mode.TEST
                                : Mode.RECORD);
                    }
                }
        );
        final Button addAction = (Button) findViewById(R.id.buttonAction);
        addAction.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is set statically on AddLaunchDialog before the activity
                        // shows it; its result stores the launch and updates the button label and
                        // icon.
                        AddLaunchDialog
                                .setResultListener(
                                        new OnAddLaunchResultListener() {

                                            @Override
                                            public void onResult(Launch launch) {
                                                EditGraphicalGestureDialog.this.launch = launch;
                                                addAction.setText(launch
                                                        .getTitle(activity));
                                                addAction
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                        resizer
                                        .createIconThumbnail(launch.getIcon(activity)), null,
                                        null, null
                                        );
                                            }

                                        }
                                );
                        // The activity shows the launch dialog under the DialogEnum ordinal id.
                        activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG
                                .ordinal());
                    }
                }
        );

        ((Button) findViewById(R.id.buttonCancelCustomGesture))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((Button) findViewById(R.id.buttonSaveCustomGesture))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The list is refreshed and the dialog closed only when saveGesture
                        // reports success.
                        if (saveGesture()) {
                            CustomGesturesFragment.notifyDataSetChanged();
                            dismiss();
                        }
                    }
                });

        // The adapter follows TriggerEnum.values() order, which saveGesture and prepare rely on
        // when mapping between ordinals and positions.
        Spinner spinner = (Spinner) findViewById(R.id.triggerSpinner);
        ArrayAdapter<MessageContainer<TriggerEnum>> adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(
                activity, android.R.layout.simple_spinner_dropdown_item,
                MessageContainer.asArray(activity, TriggerEnum.values())) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Drop-down rows reuse getView so they also show the trigger icon.
                return getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view
                        .findViewById(android.R.id.text1);
                // Leaves 10 pixels between the trigger icon and its label.
                textView.setCompoundDrawablePadding(10);

                textView.setCompoundDrawablesWithIntrinsicBounds(
                        getItem(position).getValue().getIcon(), 0, 0, 0
                );

                return view;
            }
        };
        spinner.setAdapter(adapter);

        imageViewGestureRecord = (GestureImageView) findViewById(R.id.imageViewGestureRecord);

        ((Button) findViewById(R.id.buttonStartRecording))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setMode(Mode.RECORD);
                    }
                });
        ((Button) findViewById(R.id.buttonSaveRecording))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Pressed while still in RECORD, meaning no valid stroke since the last
                        // reset, this clears the saved template so a later save fails; in TEST it
                        // keeps the recorded template.
                        savedGestureTemplate = mode != Mode.RECORD ? gestureTemplate
                                : null;

                        // The form is shown first, then the parser listener is detached so further
                        // touches are not recorded.
                        setMode(Mode.DETAILS);

                        if (TouchParserContext.getParser() != null) {
                            TouchParserContext.getParser().recordGesture(null);
                        }
                        ((GestureImageView) findViewById(R.id.imageViewGesturePreview))
                                .setGesture(savedGestureTemplate);
                    }
                });

        ((Button) findViewById(R.id.buttonCancelRecording))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel recording closes the whole dialog, not just the recorder.
                        setMode(Mode.DETAILS);
                        if (TouchParserContext.getParser() != null) {
                            TouchParserContext.getParser().recordGesture(null);
                        }
                        dismiss();
                    }
                });

        Spinner spinnerDisableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
        // Built from TriStateEnum.values() in order, matching the ordinal mapping in saveGesture
        // and prepare.
        ArrayAdapter<MessageContainer<TriStateEnum>> adapterDisableOnKeyboard = new ArrayAdapter<MessageContainer<TriStateEnum>>(
                activity, android.R.layout.simple_spinner_dropdown_item,
                MessageContainer.asArray(activity, TriStateEnum.values())
        );
        spinnerDisableOnKeyboard.setAdapter(adapterDisableOnKeyboard);

        // In S Pen mode the keyboard option row is hidden, but saveGesture still reads the
        // spinner's current selection.
        if (VersionUtil.isSpenMode(activity)) {
            findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the dialog from the parser so no more points are sent to it once it stops.
        if (TouchParserContext.getParser() != null) {
            TouchParserContext.getParser().recordGesture(null);
        }
    }

    /**
     * A position of zero or more edits the gesture at that index of the repository list; a
     * negative one starts a new gesture. For example, prepare(-1) opens RECORD with enabled
     * checked, ignore pause unchecked, trigger position 0 and the select action label.
     */
    public void prepare(int position) {
        Display display = PropertiesRepository.getInstance(context)
                .getDisplay();
        imageViewGestureRecord.setMinimumWidth(DisplayUtil.getWidth(display));
        imageViewGestureRecord.setMinimumHeight(DisplayUtil.getHeight(display));

        // The entry at this index is cast to CustomGesture, so the list must hold one there.
        editGesture = position >= 0 ? (CustomGesture) GestureRepository
                .getInstance(activity).getCustomGestures(getContext())
                .get(position) : null;
        boolean insert = editGesture == null;

        if (insert) {
            setMode(Mode.RECORD);
        } else {
            setMode(Mode.DETAILS);
        }

        ((ScrollView) findViewById(R.id.detailLayout)).scrollTo(0, 0);

        ((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).setChecked(insert
                || editGesture.isEnabled());

        CheckBox cbIgnorePause = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
        if (insert) {
            cbIgnorePause.setChecked(false);
        } else {
            cbIgnorePause.setChecked(editGesture.isIgnorePause());
        }

        Spinner spinnerDisableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);

        // For a new gesture the keyboard spinner is not reset and keeps its last selection.
        if (!insert) {
            spinnerDisableOnKeyboard.setSelection(editGesture.getDisableOnKeyboard().ordinal());
        }

        savedGestureTemplate = !insert ? editGesture
                .getGraphicalGestureTemplate() : null;
        // Cleared so TEST mode never compares against a stroke recorded during an earlier use of
        // the dialog.
        gestureTemplate = null;

        imageViewGestureRecord.setGesture(savedGestureTemplate);

        ((GestureImageView) findViewById(R.id.imageViewGesturePreview))
                .setGesture(savedGestureTemplate);
        ((Spinner) findViewById(R.id.triggerSpinner))
                .setSelection(insert ? 0 : editGesture
                        .getStartingZones()[0].ordinal());

        Button addAction = (Button) findViewById(R.id.buttonAction);

        // Drops any launch picked during an earlier use, so saveGesture keeps the stored launch
        // unless a new one is chosen now.
        this.launch = null;


        Launch launch = insert ? null : editGesture.getLaunch();

        if (launch != null) {

            addAction.setText(launch.getTitle(activity));
            addAction.setCompoundDrawablesWithIntrinsicBounds(
                    resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null
            );

        } else {
            addAction.setText(R.string.select_action);
            addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }


}
