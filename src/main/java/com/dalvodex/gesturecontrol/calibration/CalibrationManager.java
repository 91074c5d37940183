/*
 * Starts manual calibration through a confirmation dialog and refreshes the calibrated size on
 * screen. Confirming pauses gestures, marks calibration as started, resets the stored values to
 * zero and opens the activity's managed calibrate dialog. updateCalibration writes the size into a
 * registered calibrate dialog, or asks AdvancedFragment to update when none is registered.
 */
package com.dalvodex.gesturecontrol.calibration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.view.AdvancedFragment;

public class CalibrationManager {

    /**
     * Set from outside; while it is null, updateCalibration defers to AdvancedFragment.
     */
    private static AlertDialog calibrateDialog;


    public static void setCalibrateDialog(final AlertDialog dialog) {
        calibrateDialog = dialog;
    }

    public static void showCalibrationDialog(final Activity activity, final boolean firstTime) {
        // With a null activity nothing happens, and the forced calibration flag stays as it is.
        if (activity != null) {
            final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
            // The forced manual calibration flag is cleared as soon as the dialog is built, even
            // if the user then cancels.
            PropertiesRepository.getInstance(activity).setForceManualCalibration(activity, false);

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("校准");

            builder.setMessage(activity.getString(R.string.calibration_help_first_time));

            builder.setNegativeButton("取消", null);

            builder.setPositiveButton("开始", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Gestures stay paused here; nothing in this class resumes them.
                    prop.setPauseGestures(activity, true);
                    prop.setManualCalibrationStarted(activity, true);
                    prop.resetManualCalibrationToZero(activity);
                    // Opens the managed dialog whose id is the CALIBRATE_DIALOG ordinal.
                    activity.showDialog(DialogEnum.CALIBRATE_DIALOG.ordinal());

                    GestureControlSettingsActivity.updateCalibration();
                }
            });

            builder.show();
        }
    }

    public static void updateCalibration(Context context) {
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        if (calibrateDialog != null) {
            // The title shows width x height; for example, width 1080 and height 1920 produce a
            // title ending in "1080x1920".
            calibrateDialog.setTitle("校准: "
                    + prop.getManualCalibratedWidth()
                    + "x"
                    + prop.getManualCalibratedHeight());
        } else {
            AdvancedFragment.updateCalibration();
        }
    }
}
