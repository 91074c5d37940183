/*
 * Builds the advanced settings screen: once the host activity exists, it finds the widgets in the
 * inflated layout, fills them from the PropertiesRepository singleton, and attaches listeners that
 * write each change back. The size values are saved for the multitouch device detected by
 * TouchParserContext. Other code refreshes the screen through the static updateCalibration and
 * updateParser methods, which post messages to a handler kept in a static field. That handler is
 * created in onActivityCreated and cleared in onDestroy, so calls before creation or after
 * destruction do nothing. Device and parser choices can be edited only while the override toggle
 * is on.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.calibration.CalibrationManager;
import com.dalvodex.gesturecontrol.parser.EventParser;
import com.dalvodex.gesturecontrol.parser.EventParser.ParserEnum;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Advanced settings fragment. 
 * 
 */
public class AdvancedFragment extends Fragment {
	
	/** Logging tag. */
	static final String TAG = "GestureControl";

	/**
	 * Runs on the looper passed in, the main looper, so it may touch views; the message code picks
	 * which part of the screen to reload. As an inner class it reaches this fragment's adapters,
	 * spinners and getActivity().
	 */
	class StatusChangeHandler extends Handler {

		public static final int BORDER_CALIBRATION = 0;
		public static final int UPDATE_PARSER = 1;

		public StatusChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Reloads the calibration text and both size seek bars from stored properties, and is
			// skipped when the fragment has no activity. Each view is null-checked because
			// findViewById returns null when the view is not in the current hierarchy.
			if (msg.what == BORDER_CALIBRATION) {
				Activity activity = getActivity();
				if (activity != null) {
					PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

					prop.getRotation(getActivity());

					TextView textCalibration = (TextView) getActivity().findViewById(R.id.textCalibration);
					if (textCalibration != null) {
						// Shown as raw width, "x", raw height, for example 1080x1920.
						textCalibration.setText(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
					}

					SeekBar seekBarBorderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
					if (seekBarBorderWidth != null) {
						TextView textViewBorderWidth = (TextView) activity.findViewById(R.id.textViewBorderWidth);
						// The range is four times the default, so a default of 20 gives 0 to 80;
						// onActivityCreated uses the same formula, so both places agree.
						seekBarBorderWidth.setMax(prop.getDefaultDelta() * 4);
						// Only the X delta is shown, because the border listener always saves the
						// same value to X and Y.
						seekBarBorderWidth.setProgress(prop.getBorderDeltaX());
						textViewBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
					}

					SeekBar seekBarGestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
					if (seekBarGestureSize != null) {
						TextView textViewGestureSize = (TextView) activity.findViewById(R.id.textViewGestureSize);
						seekBarGestureSize.setMax(prop.getDefaultGestureDelta() * 4);
						seekBarGestureSize.setProgress(prop.getGestureDelta());
						textViewGestureSize.setText(String.valueOf(prop.getGestureDelta()));
					}
				}

			}

			// Refreshes both spinners after the device list or parser changes; the adapters wrap
			// their lists directly, so notifyDataSetChanged is enough to show new entries. The
			// adapters and spinners exist by then, because this message is handled on the main
			// thread after onActivityCreated has returned.
			if (msg.what == UPDATE_PARSER) {
				adapterMultitouchDevice.notifyDataSetChanged();
				adapterMultitouchParser.notifyDataSetChanged();

				if (TouchParserContext.getDetectedMultitouchDevice() != null) {
					// Selects the detected device by its index in the detected list; with no
					// detected device, the first entry is selected.
					spinnerMultitouchDevice.setSelection(TouchParserContext.getDetectedDevices().indexOf(
							TouchParserContext.getDetectedMultitouchDevice()));
				} else {
					spinnerMultitouchDevice.setSelection(0);
				}

				if (TouchParserContext.getParserName() != null) {
					// Matches the active parser against the mode-dependent list built in
					// onActivityCreated, and falls back to the first entry when there is none.
					spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));
				} else {
					spinnerMultitouchParser.setSelection(0);
				}
			}
		}
	}

	/**
	 * Static so the static update methods can reach the live fragment; as an inner-class instance
	 * it also holds that fragment, which is why onDestroy clears it.
	 */
	private static StatusChangeHandler sStatusChangeHandler;

	/**
	 * Queues a calibration refresh. Reading the field once into a local keeps the null check and
	 * the send on the same handler even if onDestroy clears the field in between.
	 */
	public static void updateCalibration() {
		StatusChangeHandler handler = sStatusChangeHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(StatusChangeHandler.BORDER_CALIBRATION);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same as updateCalibration, but queues a refresh of the device and parser spinners.
	 */
	public static void updateParser() {
		StatusChangeHandler handler = sStatusChangeHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(StatusChangeHandler.UPDATE_PARSER);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Hold device names.
	 */
	private ArrayAdapter<String> adapterMultitouchDevice;

	/**
	 * Hold multitouch parser names.
	 */
	private ArrayAdapter<ParserEnum> adapterMultitouchParser;

	/**
	 * Hold supported parsers depending on support mode (pen/touch).
	 */
	private List<ParserEnum> multitouchParserList;

	/**
	 * Kept as fields, unlike the other widgets, because the handler's parser branch reselects them
	 * later.
	 */
	private Spinner spinnerMultitouchDevice;
	private Spinner spinnerMultitouchParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_advanced, container, false);
	}	

	/**
	 * Looks views up through the activity, so it relies on the fragment layout being in the
	 * activity's hierarchy by this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = getActivity();
		final Context context = activity;

		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		// Created before the updateCalibration call so that call is not dropped; its message runs
		// only after this method returns, when the calibration text and seek bars are ready.
		sStatusChangeHandler = new StatusChangeHandler(activity.getMainLooper());

		// The queued refresh is what fills in the calibration text, which nothing else in this
		// method sets.
		updateCalibration();

		final SeekBar seekBarBorderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
		final TextView textViewBorderWidth = (TextView) activity.findViewById(R.id.textViewBorderWidth);
		seekBarBorderWidth.setMax(prop.getDefaultDelta() * 4);
		seekBarBorderWidth.setProgress(prop.getBorderDeltaX());
		textViewBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
		seekBarBorderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Sets a minimum of 5: dragging to 2 snaps the bar to 5, and that setProgress call
				// re-enters this method with 5, so the label shows 5 and the release saves 5.
				if (progress < 5) {
					progress = 5;
					seekBar.setProgress(progress);
				}
				textViewBorderWidth.setText(String.valueOf(progress));
				// The value is stored only in onStopTrackingTouch.
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// One border width is saved for both axes, for the currently detected device.
				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
			}
		});

		final SeekBar seekBarGestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
		final TextView textViewGestureSize = (TextView) activity.findViewById(R.id.textViewGestureSize);
		seekBarGestureSize.setMax(prop.getDefaultGestureDelta() * 4);
		seekBarGestureSize.setProgress(prop.getGestureDelta());
		textViewGestureSize.setText(String.valueOf(prop.getGestureDelta()));
		seekBarGestureSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Gesture size has a higher floor of 10, with the same snap-back as the border
				// bar.
				if (progress < 10) {
					progress = 10;
					seekBar.setProgress(progress);
				}
				textViewGestureSize.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				prop.setGestureDelta(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
			}
		});

		final Button resetBorderDefaultButton = (Button) activity.findViewById(R.id.buttonResetBorderDefault);
		resetBorderDefaultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultDelta = prop.getDefaultDelta();
				SeekBar seekBarBorderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
				// setProgress updates the label through onProgressChanged, but a change made in
				// code does not call onStopTrackingTouch, so the default is saved directly below.
				seekBarBorderWidth.setProgress(defaultDelta);
				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), defaultDelta);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), defaultDelta);
			}

		});

		final Button resetGestureDefaultButton = (Button) activity.findViewById(R.id.resetGestureDefaultButton);
		resetGestureDefaultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultGestureDelta = prop.getDefaultGestureDelta();
				SeekBar seekBarGestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
				// Same pattern as the border reset: move the bar, then save explicitly.
				seekBarGestureSize.setProgress(defaultGestureDelta);
				prop.setGestureDelta(context, TouchParserContext.getDetectedMultitouchDevice(), defaultGestureDelta);
			}

		});

		final Button defaultButton = (Button) activity.findViewById(R.id.buttonDefaultCalibration);
		defaultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				// Resets the stored calibration for the detected device.
				prop.resetCalibrationToDefault(context, TouchParserContext.getDetectedMultitouchDevice(), false);
			}
		});

		final Button calibrateButton = (Button) activity.findViewById(R.id.buttonCalibrate);
		calibrateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CalibrationManager.showCalibrationDialog(activity, false);
			}
		});

		// List of devices!
		spinnerMultitouchDevice = (Spinner) activity.findViewById(R.id.spinnerMultitouchDevice);
		// Backed by TouchParserContext's own list, so the parser refresh can show later detections
		// with notifyDataSetChanged.
		adapterMultitouchDevice = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, TouchParserContext.getDetectedDevices());
		adapterMultitouchDevice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMultitouchDevice.setAdapter(adapterMultitouchDevice);

		if (TouchParserContext.getDetectedMultitouchDevice() != null) {
			spinnerMultitouchDevice.setSelection(TouchParserContext.getDetectedDevices().indexOf(
					TouchParserContext.getDetectedMultitouchDevice()));
		}

		spinnerMultitouchDevice.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen name as the override device only when the position lies within
				// the adapter's current count.
				if (adapterMultitouchDevice.getCount() > position) {
					prop.setOverrideMultitouchDeviceName(context, adapterMultitouchDevice.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// List of parsers!
		spinnerMultitouchParser = (Spinner) activity.findViewById(R.id.spinnerEventParser);

		// In pen mode only the SPEN parser is offered; otherwise every ParserEnum value is offered
		// in declaration order. Arrays.asList gives a fixed-size list, and this code never adds to
		// either list.
		if (VersionUtil.isSpenMode(context)) {
			multitouchParserList = new ArrayList<EventParser.ParserEnum>();
			multitouchParserList.add(ParserEnum.SPEN);
		} else {
			multitouchParserList = Arrays.asList(ParserEnum.values());
		}

		adapterMultitouchParser = new ArrayAdapter<ParserEnum>(activity,
				android.R.layout.simple_spinner_item, multitouchParserList);
		adapterMultitouchParser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMultitouchParser.setAdapter(adapterMultitouchParser);

		if (TouchParserContext.getParserName() != null) {
			spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));
		}

		spinnerMultitouchParser.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen parser as the override, with the same bounds check as the
				// device spinner.
				if (adapterMultitouchParser.getCount() > position) {
					prop.setOverrideEventParserName(context, adapterMultitouchParser.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Both spinners follow this toggle: they are enabled only while the override is on, both
		// at start and after each click.
		final ToggleButton toggleOverrideMultitouchDevice = (ToggleButton) activity.findViewById(R.id.toggleOverrideMultitouchDevice);
		toggleOverrideMultitouchDevice.setChecked(prop.getOverrideMultitouchDevice());
		toggleOverrideMultitouchDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prop.setOverrideMultitouchDevice(context, toggleOverrideMultitouchDevice.isChecked());
				adapterMultitouchDevice.notifyDataSetChanged();
				spinnerMultitouchDevice.setEnabled(toggleOverrideMultitouchDevice.isChecked());
				spinnerMultitouchParser.setEnabled(toggleOverrideMultitouchDevice.isChecked());
				// Turning the override on hides the unsupported-device notice; turning it off
				// leaves the notice as it is.
				if (toggleOverrideMultitouchDevice.isChecked()) {
					((FrameLayout) getActivity().findViewById(R.id.frameLayoutUnsupportedDevice)).setVisibility(View.GONE);
				}
			}
		});

		spinnerMultitouchDevice.setEnabled(toggleOverrideMultitouchDevice.isChecked());
		spinnerMultitouchParser.setEnabled(toggleOverrideMultitouchDevice.isChecked());

		// The selected position, 0 to 3, is what gets stored as the rotation offset, each step
		// being a further 90 degrees counter-clockwise, so the label order must match those
		// values.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item,
				new String[] {
						"0 - default",
						"+90 degree ccw",
						"+180 degree ccw",
						"+270 degree ccw" });

		final Spinner spinnerRotationOffset = (Spinner) activity.findViewById(R.id.spinnerRotationOffset);
		spinnerRotationOffset.setAdapter(adapter);

		final ToggleButton toggleRotationOffset = (ToggleButton) activity.findViewById(R.id.toggleRotationOffset);
		// The toggle starts on whenever a non-zero offset is stored.
		toggleRotationOffset.setChecked(prop.getRotationOffset(context) != 0);
		toggleRotationOffset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On stores the spinner's current position; off stores 0 and moves the spinner
				// back to that stored 0.
				if (toggleRotationOffset.isChecked()) {
					prop.setRotationOffset(context, spinnerRotationOffset.getSelectedItemPosition());
				} else {
					prop.setRotationOffset(context, 0);
					spinnerRotationOffset.setSelection(prop.getRotationOffset(context));
				}
				spinnerRotationOffset.setEnabled(toggleRotationOffset.isChecked());
			}
		});
		// The spinner can be edited only while the toggle is on, and its selection starts at the
		// stored offset.
		spinnerRotationOffset.setEnabled(toggleRotationOffset.isChecked());
		spinnerRotationOffset.setSelection(prop.getRotationOffset(context));
		spinnerRotationOffset.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores every selection directly; while the toggle is off the spinner is
				// disabled, so only the reset in the toggle listener changes it.
				prop.setRotationOffset(context, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final Button restartServiceButton = (Button) activity.findViewById(R.id.buttonRestartService);
		restartServiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BackgroundService.restart(context);
			}
		});

		final ToggleButton toggleEvaluateGestureOnlyOnRelease = (ToggleButton) activity.findViewById(R.id.toggleEvaluateGestureOnlyOnRelease);
		toggleEvaluateGestureOnlyOnRelease.setChecked(prop.getEvaluateGestureOnlyOnRelease(context));
		toggleEvaluateGestureOnlyOnRelease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prop.setEvaluateGestureOnlyOnRelease(context, toggleEvaluateGestureOnlyOnRelease.isChecked());
			}
		});

		// Developer switches are bound only in developer mode; otherwise their whole layout is
		// hidden and those toggles get no listeners.
		if (!PropertiesRepository.getInstance(activity).isDeveloperMode()) {
			activity.findViewById(R.id.developerLayout).setVisibility(View.GONE);
		} else {

			final ToggleButton toggleDebugToast = (ToggleButton) activity.findViewById(R.id.toggleDebugToast);
			toggleDebugToast.setChecked(prop.getDebugDisplayToast());
			toggleDebugToast.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					prop.setDebugDisplayToast(context, toggleDebugToast.isChecked());
				}
			});

			final ToggleButton toggleLog = (ToggleButton) activity.findViewById(R.id.toggleLog);
			toggleLog.setChecked(prop.getDebugVerboseLog());
			toggleLog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					prop.setDebugVerboseLog(context, toggleLog.isChecked());
				}
			});
		}

		// In pen mode the release-only option is hidden, although its toggle was still bound
		// above.
		if (VersionUtil.isSpenMode(context)) {
			activity.findViewById(R.id.linearLayoutOnReleaseGroup).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static reference, so later update calls do nothing and the static field no
		// longer keeps this fragment reachable.
		sStatusChangeHandler = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
