/*
 * Shows every activity listed in the launcher, preceded by one empty slot. The entries come from a
 * package-manager query for MAIN intents in the LAUNCHER category and are displayed through
 * ApplicationArrayAdapter with spinner row layouts. Tapping any row closes the dialog.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LaunchPadAppListDialog extends Dialog {

    public static final int ID = 0;

    private Activity activity;

    public LaunchPadAppListDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public List<ResolveInfo> getApplicationList(Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flags 0 applies no extra match filtering; the list keeps the order the package manager
        // returns.
        return context.getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_pad_app_list_dialog);
        setTitle("Applications");

        ListView listApps = (ListView) findViewById(R.id.listApps);
        final List<ResolveInfo> applicationList = getApplicationList(getContext());
        final List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
        // A null first entry makes position 0 an empty choice, and the initial selection starts
        // there, so the adapter always receives one null item.
        appList.add(null);
        appList.addAll(applicationList);

        ArrayAdapter<ResolveInfo> listApplicationsAdapter =
                new ApplicationArrayAdapter(activity, android.R.layout.simple_spinner_item, appList);
        listApplicationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listApps.setAdapter(listApplicationsAdapter);
        listApps.setSelection(0);
        // The listener only dismisses the dialog; the tapped position and id are not read.
        listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
            }
        });

    }

    public void prepare(int id)
    {
    }

}
