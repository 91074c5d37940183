/*
 * Starts the app under Robolectric the way a launcher would, then reports what the screen shows.
 * start asks the package manager for the launcher activity, builds it through create, start and
 * resume, and lets AppTest.host drive services and the main looper every 100 ms for the configured
 * time. It then prints the title and subtitle, walks the view tree for visible texts, and draws
 * the decor view into a PNG next to the device log lines.
 */
package com.dalvodex.gesturecontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: starts the app as Android would and a user sees
 * it, with Robolectric as the host. It resolves the launcher activity from the manifest, shows
 * it, creates the services the app starts, runs for start.seconds, then prints the visible
 * texts and writes target/app-start-<package>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // The resolved component is set explicitly, so the activity receives the same explicit
        // intent a launcher sends.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() runs the lifecycle up to resume, so the views exist; the cast holds because the
        // class name comes from a resolved activity entry.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();

        // Run time comes from the system property start.seconds, 10 when it is unset;
        // -Dstart.seconds=3 gives 3000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
        while (System.currentTimeMillis() < end) {
            host();
            Thread.sleep(100);
        }

        System.out.println("== " + activity.getTitle() + " · " + activity.getActionBar().getSubtitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Uses the decor view's current size, so the root must already be laid out; a width or
        // height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start-" + app.getPackageName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screen: " + png.getAbsolutePath() + ", device log: " + deviceLog());
    }

    /**
     * Depth-first walk; returning on a view that is not shown skips its whole subtree, and only
     * non-empty texts are printed.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
