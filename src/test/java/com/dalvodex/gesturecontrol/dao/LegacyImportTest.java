/*
 * Writes gesture tables in the column layouts of schema versions 2 to 5 under the app's database
 * name, then checks that starting the settings activity imports their rows into the gesture list
 * and that an imported gesture opens in the edit dialog with its path. It also checks that after
 * the repository singleton is dropped the same names come back. Every round first resets the
 * device, clears the gestures preferences and deletes the database, because import works on
 * whatever state is left. A last test opens an old table through DatabaseHelper and checks that
 * the upgrade adds every missing column.
 */
package com.dalvodex.gesturecontrol.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.view.EditGestureDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LegacyImportTest extends AppTest {

    /**
     * The columns in the order the versions added them; legacyDatabase takes a prefix of this
     * array, so the order must hold and ignorePause and data must stay last.
     */
    private static final String[] COLUMNS = {"id INTEGER PRIMARY KEY", "enabled INTEGER", "direction8 INTEGER", "name TEXT",
            "borders INTEGER", "points INTEGER", "action TEXT", "application TEXT", "path TEXT", "ignorePause INTEGER", "data TEXT"};

    /** A database as an earlier version wrote it: version 2 and 3 lack ignorePause and data, 4 lacks data. */
    private void legacyDatabase(int version) {
        File file = app.getDatabasePath("gestureControl");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 2 or 3 takes the first 9 columns (through path), version 4 takes 10 (adds
        // ignorePause), and version 5 takes all 11.
        int columns = version <= 3 ? 9 : version == 4 ? 10 : 11;
        StringBuilder create = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            create.append(i > 0 ? "," : "").append(COLUMNS[i]);
        }
        db.execSQL("CREATE TABLE gesture(" + create + ")");
        // These inserts name only columns every layout has, so they work for each version; the
        // third row uses ignorePause and data and is therefore inserted only for version 5.
        db.execSQL("INSERT INTO gesture(id, enabled, name, points, action, path) VALUES (1, 1, 'Zurück', 2, 'BACK', 'L')");
        db.execSQL("INSERT INTO gesture(id, enabled, name, points, action, path) VALUES (2, 0, 'Heim', 3, 'HOME', 'D-R')");
        if (version == 5) {
            db.execSQL("INSERT INTO gesture(id, enabled, name, points, action, path, ignorePause, data) VALUES (3, 1, 'Oben', 1, 'MENU', 'U', 1, 'TOP|true|5|0')");
        }
        // setVersion stores SQLite's user_version, which is how these files record their schema
        // version.
        db.setVersion(version);
        db.close();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Gesture g : GestureRepository.getInstance(app).getCustomGestures(app)) {
            names.add(g.getDisplayName(app).toString());
        }
        return names;
    }

    @Test
    public void everyVersionIsImportedShownEditableAndKept() throws Exception {
        for (int version = 2; version <= 5; version++) {
            resetDevice();
            app.getSharedPreferences("gestures", 0).edit().clear().commit();
            app.deleteDatabase("gestureControl");
            legacyDatabase(version);

            GestureControlSettingsActivity activity = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.tlv);
            // Version 5 adds the row Oben, so three gestures; the list's header rows are
            // subtracted from the adapter count first.
            int expected = version == 5 ? 3 : 2;
            assertEquals("version " + version, expected, list.getAdapter().getCount() - list.getHeaderViewsCount());

            Bundle bundle = new Bundle();
            // The dialog finds the gesture by its index in the repository's custom list, so the
            // index is looked up by name rather than assumed.
            bundle.putInt("gestureIndex", names().indexOf("Heim"));
            activity.showDialog(DialogEnum.EDIT_GESTURE_DIALOG.ordinal(), bundle);
            EditText path = dialog(EditGestureDialog.class).findViewById(R.id.editTextGesturePath);
            assertEquals("D-R", path.getText().toString());

            // a restart reads them back from the preferences
            List<String> before = names();
            // With the singleton cleared, the next getInstance must rebuild the list, and the
            // names must equal those read before.
            setStatic("gesture.GestureRepository", "instance", null);
            assertEquals(before, names());
            assertTrue(before.contains("Zurück"));
        }
        // Only the last round, version 5, leaves Oben; its data text is expected to set the
        // disable-on-keyboard state to TRUE.
        CustomGesture oben = (CustomGesture) GestureRepository.getInstance(app).getCustomGestures(app).get(names().indexOf("Oben"));
        assertEquals(TriStateEnum.TRUE, oben.getDisableOnKeyboard());
    }

    @Test
    public void anOldStoreThatFailsToReadIsReadOnTheNextStart() throws Exception {
        // not readable at first: its table is missing
        File file = app.getDatabasePath("gestureControl");
        file.getParentFile().mkdirs();
        // The file is marked version 5 but holds no tables, so the first read yields no gestures.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(5);
        db.close();
        assertTrue(names().isEmpty());

        // A readable version-4 file takes its place and the singleton is dropped to act as the
        // next start; the gestures then appear, so the failed read must not have counted as a
        // finished import.
        app.deleteDatabase("gestureControl");
        legacyDatabase(4);
        setStatic("gesture.GestureRepository", "instance", null);
        assertTrue(names().contains("Zurück"));
    }

    @Test
    public void upgradeAddsEveryMissingColumn() {
        // A version-2 table has 9 columns; getWritableDatabase runs the helper's upgrade, after
        // which the table has all 11, with data last at index 10.
        legacyDatabase(2);
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertNotNull(db);
        android.database.Cursor cursor = db.query("gesture", null, null, null, null, null, null);
        assertEquals(11, cursor.getColumnCount());
        assertEquals("data", cursor.getColumnName(10));
        cursor.close();
        helper.close();
    }
}
