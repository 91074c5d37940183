/*
 * Counts app launches in private preferences and, once enough launches and days have passed, shows
 * a rating dialog with three buttons. app_launched is meant to run once per launch: it increments
 * the counter, records the first launch time, may show the dialog, then commits. The rate and
 * decline buttons set a flag that makes later app_launched calls return at once. The later button
 * stores nothing, so the dialog comes back on the next launch.
 */
package com.dalvodex.gesturecontrol.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The stored default is 0, so the first launch is counted as 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        Long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
        // Zero means no date has been stored yet, so the current time is written only once.
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunchDate);
        }

        // Both limits must hold. With 7 launches and 3 days, the dialog first appears on the
        // seventh or a later launch, at least 3*24*60*60*1000 = 259,200,000 ms after the first
        // one, a value that still fits in an int.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= firstLaunchDate + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Showing the dialog does not block, so this commit saves the counters at once; the button
        // handlers later commit the same editor again.
        editor.commit();
    }

    /**
     * When the editor is null the buttons still open the store or close the dialog, but no choice
     * is saved.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        String app_name = VersionUtil.getAppTitle(mContext);
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("评价" + app_name);

        LinearLayout myLinearLayout = new LinearLayout(mContext);
        myLinearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("如果你经常使用" + app_name + ", 请花费少许时间参与评分，感谢您的支持!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        myLinearLayout.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("评价" + app_name);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In S Pen mode the store link comes from VersionUtil; otherwise a market URI is
                // built from this package's name.
                Uri uri = VersionUtil.isSpenMode(mContext) ? VersionUtil.getBuyMarketUri(mContext)
                        : Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed to start an activity from a context that is not an activity.
                myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(myAppLinkToMarket);
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        myLinearLayout.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("稍后参与");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        myLinearLayout.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("不，感谢");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        myLinearLayout.addView(b3);

        dialog.setContentView(myLinearLayout);
        dialog.show();
    }

}
