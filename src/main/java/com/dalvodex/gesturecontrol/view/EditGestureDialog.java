/*
 * A dialog that creates a custom gesture or edits a stored one. prepare fills the form from the
 * repository's gesture at a list position, or with defaults when the position is negative. The
 * user enters a path, a point count, a starting zone, keyboard and S Pen options, and an action
 * chosen through the separate add-launch dialog. saveGesture checks the input on a scratch
 * gesture, then copies the form into the edited or new gesture and stores it through
 * GestureRepository. prepare and saveGesture look up the views that onCreate inflates, so the
 * layout must exist before either runs.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;

public class EditGestureDialog extends Dialog {
	private Activity activity;
	/**
	 * Null while creating a new gesture; otherwise it is the repository's own object, and
	 * saveGesture changes it in place.
	 */
	private CustomGesture editGesture;
	/**
	 * Holds the action picked during the current session only; prepare resets it to null, so a
	 * saved gesture keeps its stored action unless a new one is picked.
	 */
	protected Launch launch;
	private IconResizer resizer;


	public EditGestureDialog(Activity activity) {
		super(activity);

		this.activity = activity;

		resizer = new IconResizer(activity);
	}

	/**
	 * Returns true only after the gesture is stored. Each rejection shows a toast and returns
	 * false, which keeps the dialog open for the save button.
	 */
	private boolean saveGesture() {
		try {
			String path = ((EditText) findViewById(R.id.editTextGesturePath)).getText().toString();

			// Validation runs on a scratch gesture, so the early returns below leave editGesture's
			// fields unchanged.
			CustomGesture parsed = new CustomGesture();
			if (!parsed.parse(path, VersionUtil.isSpenMode(activity))) {
				UIHandler.showLongToast(activity, "Invalid gesture path");
				return false;
			}

			// Spinner positions are zero-based, so position 2 gives 3 points; prepare applies the
			// inverse, getPointCount() - 1.
			parsed.setPointCount(((Spinner) findViewById(R.id.spinnerPoints)).getSelectedItemPosition() + 1);

			Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
			// The position indexes TriggerEnum.values(), which is the same order onCreate uses to
			// build this spinner's adapter.
			parsed.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);

			// Rejects a single one-point tap of size 1 that needs no border start; adding points,
			// adding taps or choosing a starting zone passes the check.
			if (parsed.isTapGesture() && parsed.getPointCount() == 1 && parsed.getGestureSize() == 1
					&& !parsed.getRequiresBorder()) {
				UIHandler
						.showLongToast(
								activity,
								"1 tap 1 point gestures 'Anywhere' are prohibited.\n"
										+ "Select starting zone or set more points or more taps.");
				return false;
			}

			if (parsed.isRotateGesture() && parsed.getPointCount() == 1) {
				UIHandler
						.showLongToast(
								activity,
								"2 or more points are required for rotate gesture. Use graphical gesture for single point.");
				return false;
			}

			// When editing, the repository's own instance is updated and saved back, rather than a
			// copy.
			CustomGesture gesture = editGesture;
			if (editGesture == null) {
				gesture = new CustomGesture();
			}

			gesture.setEnabled(((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).isChecked());
			gesture.setIgnorePause(((CheckBox) findViewById(R.id.checkBoxIgnorePause)).isChecked());

			Spinner spinnerDisableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
			gesture.setDisableOnKeyboard(TriStateEnum.values()[spinnerDisableOnKeyboard.getSelectedItemPosition()]);
			if (VersionUtil.isSpenMode(activity)) {
				// The S Pen checkbox maps to metastate 1 or 0; prepare reads it back by comparing
				// with 1. Outside S Pen mode the metastate is always 0.
				gesture.setMetastate(((CheckBox) findViewById(R.id.checkBoxSpenButton)).isChecked() ? 1 : 0);
			}
			else {
				gesture.setMetastate(0);
			}
			// The path is parsed again into the real gesture; the result is not checked because
			// the same path and mode already parsed above. Starting zones and point count are then
			// copied from the scratch gesture.
			gesture.parse(path, VersionUtil.isSpenMode(activity));
			gesture.setStartingZones(parsed.getStartingZones());
			gesture.setPointCount(parsed.getPointCount());
			// A null launch keeps whatever action the edited gesture already had.
			if (launch != null) {
				gesture.setLaunch(launch);
			}

			GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);

		}
		catch (Throwable t) {
			UIHandler.showLongToast(activity, "Invalid gesture.");
			SLF.e("EditGestureDialog.saveGesture", t);
			return false;
		}

		return true;
	}

	/**
	 * Returns every activity that answers a MAIN intent in the LAUNCHER category, which are the
	 * apps shown in a home-screen launcher.
	 */
	public List<ResolveInfo> getApplicationList(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager manager = ctx.getPackageManager();
		return manager.queryIntentActivities(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_gesture);
		setTitle("自定义");

		Spinner pointsSpinner = (Spinner) findViewById(R.id.spinnerPoints);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.gesture_points,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointsSpinner.setAdapter(adapter);
		// Position 0 means one touch point.
		pointsSpinner.setSelection(0);

		final Button addAction = (Button) findViewById(R.id.buttonAction);
		addAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result listener is registered just before the launch dialog opens. The
				// chosen action is stored in the field and shown on this button with a resized
				// icon.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override
					public void onResult(Launch launch) {
						EditGestureDialog.this.launch = launch;
						addAction.setText(launch.getTitle(activity));
						addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch
								.getIcon(activity)), null, null, null);
					}
				});
				// The activity-managed dialog is identified by the enum constant's ordinal.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		Button cancelButton = (Button) findViewById(R.id.buttonCancelCustomGesture);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button saveButton = (Button) findViewById(R.id.buttonSaveCustomGesture);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gesture list is refreshed and the dialog closed only on a successful save;
				// otherwise the dialog stays open with the toast.
				if (saveGesture()) {
					CustomGesturesFragment.notifyDataSetChanged();
					dismiss();
				}
			}
		});

		ImageButton helpButton = (ImageButton) findViewById(R.id.buttonEditGestureHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("自定义说明");
				if (VersionUtil.isSpenMode(activity)) {
					builder.setMessage(activity.getString(R.string.custom_gesture_spen_help));
				}
				else {
					builder.setMessage(activity.getString(R.string.custom_gesture_help));
				}

				builder.setPositiveButton("确定", null);
				builder.show();
			}
		});

		ImageButton touchPointsHelpButton = (ImageButton) findViewById(R.id.buttonTouchPointsHelp);
		touchPointsHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("自定义说明");
				builder.setMessage(activity.getString(R.string.custom_gesture_points_help)).setPositiveButton("确定",
						null);
				builder.show();
			}
		});

		Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);

		// The drop-down rows reuse getView, so both the closed spinner and its list show each
		// trigger's icon left of its label, with 10 pixels of padding.
		triggerSpinner.setAdapter(new ArrayAdapter<MessageContainer<TriggerEnum>>(activity,
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerEnum.values())) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getView(position, convertView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setCompoundDrawablePadding(10);
				text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getValue().getIcon(), 0, 0, 0);
				return view;
			}
		});

		Spinner spinnerDisableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
		ArrayAdapter<MessageContainer<TriStateEnum>> disableKeyboardAdapter = new ArrayAdapter<MessageContainer<TriStateEnum>>(activity,
				android.R.layout.simple_spinner_item, MessageContainer.asArray(activity, TriStateEnum.values()));
		disableKeyboardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDisableOnKeyboard.setAdapter(disableKeyboardAdapter);
		// S Pen mode hides the keyboard and touch-point controls, while other modes hide the S Pen
		// button checkbox. Hidden spinners keep their selection, so saveGesture still reads them.
		if (VersionUtil.isSpenMode(activity)) {
			findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutTouchPoints).setVisibility(View.GONE);
			findViewById(R.id.spinnerPoints).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.checkBoxSpenButton).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * A non-negative position must index the repository's custom gesture list; a negative position
	 * starts a new gesture.
	 */
	public void prepare(int position) {
		this.editGesture = position >= 0 ? (CustomGesture) GestureRepository.getInstance(activity)
				.getCustomGestures(getContext()).get(position) : null;

		// Every field below takes either a new-gesture default or the stored value, depending on
		// this flag.
		boolean newGesture = (editGesture == null);

		((ScrollView) findViewById(R.id.root)).scrollTo(0, 0);
		((CheckBox) findViewById(R.id.checkBoxGestureEnabled)).setChecked(newGesture || editGesture.isEnabled());
		// New gestures start with pause not ignored.
		CheckBox ignorePauseCheckBox = ((CheckBox) findViewById(R.id.checkBoxIgnorePause));
		if (newGesture) {
			ignorePauseCheckBox.setChecked(false);
		}
		else {
			ignorePauseCheckBox.setChecked(editGesture.isIgnorePause());
		}
		Spinner spinnerDisableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
		// New gestures use TriStateEnum.DEFAULT; a stored value is mapped back to its spinner
		// position through its ordinal.
		spinnerDisableOnKeyboard.setSelection(newGesture ? TriStateEnum.DEFAULT.ordinal() : editGesture.getDisableOnKeyboard().ordinal());
		CheckBox checkBoxSpenButton = ((CheckBox) findViewById(R.id.checkBoxSpenButton));
		// New gestures start with the S Pen button required; stored ones are checked only when the
		// metastate equals 1.
		if (newGesture) {
			checkBoxSpenButton.setChecked(true);
		}
		else {
			checkBoxSpenButton.setChecked(editGesture.getMetastate() == 1);
		}
		((EditText) findViewById(R.id.editTextGesturePath)).setText(newGesture ? "" : editGesture.getPathString());
		((Spinner) findViewById(R.id.triggerSpinner)).setSelection(newGesture ? 0 : editGesture.getStartingZones()[0]
				.ordinal());
		((Spinner) findViewById(R.id.spinnerPoints)).setSelection(newGesture ? 0 : editGesture.getPointCount() - 1);

		// The button shows the stored action's title and icon, or the select-action text with no
		// icon.
		final Button addAction = (Button) findViewById(R.id.buttonAction);
		// Clears any action left from an earlier session so it is not saved onto this gesture; the
		// local variable below shadows the field.
		launch = null;
		Launch launch = newGesture ? null : editGesture.getLaunch();
		if (launch != null) {
			addAction.setText(launch.getTitle(activity));
			addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)),
					null, null, null);
		}
		else {
			addAction.setText(R.string.select_action);
			addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
