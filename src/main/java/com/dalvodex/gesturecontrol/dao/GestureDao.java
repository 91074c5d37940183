/*
 * Reads and deletes custom gestures stored in the gesture table, turning each row into a
 * CustomGesture. Each method opens the database through the shared DatabaseHelper and closes the
 * helper in a finally block, so no connection stays open between calls. Rows are read by column
 * position, matching the order in DatabaseHelper.onCreate. The action column is decoded either as
 * a launch URI or as an enum name.
 */
package com.dalvodex.gesturecontrol.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureActionEnum;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the CustomGesture storage.
 */
public class GestureDao {

    /**
     * DatabaseHelper uses these names to build its CREATE and ALTER statements, so renaming one
     * changes the schema.
     */
    public static String TABLE_NAME = "gesture";
    public static String ID = "id";
    public static String ENABLED = "enabled";
    public static String DIRECTION8 = "direction8";
    public static String NAME = "name";
    public static String BORDERS = "borders";
    public static String POINTS = "points";
    public static String ACTION = "action";
    public static String APPLICATION = "application";
    public static String PATH = "path";
    public static String IGNORE_PAUSE = "ignorePause";
    public static String DATA = "data";

    private DatabaseHelper databaseHelper;

    public GestureDao(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Deletes a CustomGesture.
     *
     * @param customGesture Custom gesture to delete.
     */
    public void delete(CustomGesture customGesture) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // Deletes by primary key; getId() must be non-null because its toString supplies the
            // bound argument.
            db.delete(TABLE_NAME, ID + "=?", new String[]{customGesture.getId().toString()});
        } finally {
            databaseHelper.close();
        }
    }

    /**
     * Returns list of all stored custom gestures.
     *
     * @param m Context.
     * @return List of CustomGesture.
     */
    public List<CustomGesture> getGestures(Context context) {
        List<CustomGesture> result = new ArrayList<CustomGesture>();

        // With no database file yet, an empty list is returned without opening the helper, since
        // opening would create the file and run onCreate.
        if (!databaseHelper.exists()) {
            return result;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            // All columns are selected and sorted by id ascending, so the positional reads below
            // line up with the table layout.
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row is decoded in its own try, so a row whose action or path fails to parse
                // is logged and skipped while later rows still load.
                try {
                    CustomGesture customGesture = new CustomGesture();
                    customGesture.setId(cursor.getLong(0));
                    customGesture.setEnabled(cursor.getInt(1) != 0);
                    customGesture.setName(cursor.getString(3));
                    customGesture.setPointCount(cursor.getInt(5));
                    String action = cursor.getString(6);
                    if (action != null) {
                        // A '|' marks a full launch URI; otherwise the text is a GestureActionEnum
                        // name. For example, "APPLICATION" takes the package from column 7, and
                        // "LAUNCH_PAD" gives a LAUNCHPAD launch without calling setLaunchpad.
                        // TASKER and NONE leave the gesture with no launch, and any other name is
                        // read as an ActionEnum.
                        if (action.indexOf('|') >= 0) {
                            Launch launch = new Launch(null);
                            launch.fromURI(action);
                            customGesture.setLaunch(launch);
                        } else {
                            GestureActionEnum gestureActionEnum = GestureActionEnum.valueOf(action);
                            if (gestureActionEnum == GestureActionEnum.APPLICATION) {
                                Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
                                launch.setApplication(null, cursor.getString(7));
                                customGesture.setLaunch(launch);
                            } else if (gestureActionEnum == GestureActionEnum.TASKER || gestureActionEnum == GestureActionEnum.NONE) {
                                // ignore
                            } else if (gestureActionEnum == GestureActionEnum.LAUNCH_PAD) {
                                customGesture.setLaunch(new Launch(LaunchTypeEnum.LAUNCHPAD));
                            } else {
                                Launch launch = new Launch(LaunchTypeEnum.ACTION);
                                launch.setAction(ActionEnum.valueOf(action));
                                customGesture.setLaunch(launch);
                            }
                        }
                    }
                    // Column 8 holds the path text, and VersionUtil's S Pen mode flag is passed to
                    // the parser.
                    customGesture.parse(cursor.getString(8), VersionUtil.isSpenMode(context));
                    customGesture.setIgnorePause(cursor.getInt(9) != 0);

                    // Column 10 is null on rows that never had data stored, and then parseData is
                    // skipped.
                    String gestureData = cursor.getString(10);
                    if (gestureData != null) {
                        customGesture.parseData(context, gestureData);
                    }

                    result.add(customGesture);
                } catch (Exception ex) {
                    SLF.e("GestureDao.getGestures", ex);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            databaseHelper.close();
        }
        return result;
    }
}
