/*
 * Builds the help screen: a version label with a hidden developer-mode toggle, the detected touch
 * device status, a change log dialog, a rating link, a bundled help page and a context menu for
 * mailing the developer. Menu choices either open a mail chooser prefilled with the device report
 * from getDeviceList or, for item 4, pause gestures and start a touch-event capture into a fixed
 * log file. captureEventStopper is the other half of that capture: it resumes gestures, stops
 * capturing and, if asked, zips the log and mails it. Both the log and the zip are deleted when
 * the fragment is destroyed.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.util.AppRater;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HelpFragment extends Fragment {

    private static final String NAME = "NAME";
    private static final String IS_EVEN = "IS_EVEN";

    /**
     * Tap counter and time of the last tap on the version label, shared by the touch listener;
     * taps more than 1000 ms apart restart the count.
     */
    private int developerClickCount;
    private long developerClickTime;

    private ExpandableListAdapter mAdapter;

    /**
     * Ends a capture started from the context menu. It first undoes the gesture pause and switches
     * capturing off, so the log is read only after capture has stopped. With emailDeveloper false
     * it stops there; otherwise the log must exist, and it is packed as a single zip entry and
     * mailed together with the device report.
     */
    public static void captureEventStopper(final Activity activity, boolean emailDeveloper) {
        PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        prop.setPauseGestures(activity,false);
        ProcessUtil.captureEvents(activity, false, null);

        if ( emailDeveloper ) {
            // execution is stopped and file is sent to developer

            File eventFile = getEventFile(activity);
            File zipFile = null;
            if ( eventFile.exists() ) {

                zipFile = getZipFile(activity);
                // Create a buffer for reading the files
                byte[] buf = new byte[1024];


                try {
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));

                    FileInputStream in = new FileInputStream(eventFile);

                    // Add ZIP entry to output stream.
                    out.putNextEntry(new ZipEntry(eventFile.getName()));

                    // Transfer bytes from the file to the ZIP file
                    int len;
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 1024 bytes is copied unchanged into the open entry.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    // Complete the entry
                    out.closeEntry();
                    in.close();

                    out.close();

                    // The raw log is deleted only after the zip has been closed without error; if
                    // an exception is thrown it is kept.
                    eventFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // a partial zip is not sent
                    zipFile.delete();
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Protocol Sample");
                i.putExtra(Intent.EXTRA_TEXT, getDeviceList(activity));
                // If zipping failed, the zip is missing. Without a readable file, no mail is sent
                // and a toast is shown.
                if ( zipFile.exists() && zipFile.canRead() ) {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
                    activity.startActivity(Intent.createChooser(i, "发送邮件..."));
                } else {
                    UIHandler.showToast(activity, "Attachment error");
                }
            } else {
                // Without a log file nothing is zipped or mailed, and the toast shows the fixed
                // path that was checked.
                UIHandler.showLongToast(activity, "Could not find events file " + eventFile.getAbsolutePath());
            }
        }
    }

    /**
     * Builds the plain-text mail body. It holds the app title and edition, the Android and kernel
     * versions, the service, root and USB-debugging states, the device and touch parser, and the
     * display size beside the calibrated raw size. It then lists the detected input devices and
     * ends with a placeholder for the user's own comment.
     */
    private static String getDeviceList(Context context) {
        PropertiesRepository prop = PropertiesRepository.getInstance(context);

        StringBuilder sb = new StringBuilder();
        final String CRLF = "\n";

        sb.append("Application: ").append(VersionUtil.getAppTitle(context)).append(CRLF);
        // The edition word depends on the build: Spen builds report Trial or Full, all others Full
        // or Lite.
        if ( VersionUtil.isSpenMode(context) ) {
            sb.append("版本: ").append(VersionUtil.isSpenTrialVersion(context) ? "Trial " : "Full ").
                    append(VersionUtil.getVersionName(context)).append(CRLF);
        } else {
            sb.append("版本: ").append(VersionUtil.isFullVersion(context) ? "Full " : "Lite ").
                    append(VersionUtil.getVersionName(context)).append(CRLF);
        }

        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API:").append(Build.VERSION.SDK_INT).append(")").append(CRLF);
        sb.append("Kernel: ").append(System.getProperty("os.version")).append(CRLF);
        sb.append("Service: ").append(BackgroundService.isRunning()).append(CRLF);
        sb.append("Root: ").append(ProcessUtil.init()).append(CRLF);
        sb.append("USB Debug: ").append(ProcessUtil.isAdbEnabledSecure(context)).append(CRLF);

        sb.append(CRLF);
        sb.append("Device: ").append(Build.MODEL).append(" (").append(Build.DEVICE).append(")").append(CRLF);
        // Both the device line and the parser line say overriden when the multitouch-device
        // override preference is set, and detected otherwise.
        sb.append("Multitouch device: ").append(TouchParserContext.getDetectedMultitouchDevice()).
                append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append(CRLF);
        sb.append("Touch parser: ").append(TouchParserContext.getParserName()).
                append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append(CRLF);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        sb.append("Display: ").append(DisplayUtil.getWidth(display)).append("x").append(DisplayUtil.getHeight(display)).append(CRLF);
        sb.append("校准: ").append(prop.getCalibratedWidthRaw()).append("x").append(prop.getCalibratedHeightRaw()).append(CRLF);

        sb.append(CRLF).append("Internal Devices:").append(CRLF);
        // The loop starts at index 1, so the first detected device is not listed; with one or no
        // entries this section stays empty.
        for ( int i=1; i<TouchParserContext.getDetectedDevices().size(); i++ ) {
            sb.append(TouchParserContext.getDetectedDevices().get(i)).append(CRLF);
        }

        sb.append("----------" + CRLF);
        sb.append(CRLF).append("User comment:" + CRLF + CRLF).append("...");

        return sb.toString();
    }


    /**
     * Both paths are fixed and ignore the context, so captureEventStopper, the menu handler and
     * onDestroy always refer to the same two files.
     */
    private static File getEventFile(Context context) {
        return new File("/sdcard/getevent.log");
    }
    private static File getZipFile(Context context) {
        return new File("/sdcard/getevent.zip");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);

        // About
        TextView view = (TextView) getActivity().findViewById(R.id.textViewAbout);
        Linkify.addLinks(view, Linkify.EMAIL_ADDRESSES);

        // app version
        view = (TextView) getActivity().findViewById(R.id.textHelpVersion);
        view.setText("版本:" + VersionUtil.getVersionName(getActivity()));
        // Seven taps, each within 1000 ms of the one before, flip developer mode. Example: taps at
        // 0, 400 and 800 ms reach a count of 3 silently, the 4th tap shows 3 more clicks, the 5th
        // 2 and the 6th 1, and the 7th flips the preference and resets the count to 0. A pause of
        // over a second starts again at 1.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long time = System.currentTimeMillis();
                    if (time - developerClickTime > 1000) {
                        developerClickCount = 1;
                    } else {
                        developerClickCount++;
                    }
                    developerClickTime = time;

                    if ( developerClickCount >= 7 ) {
                        developerClickCount = 0;
                        boolean developerMode = !prop.isDeveloperMode();
                        prop.setDeveloperMode(context, developerMode);
                        UIHandler.showLongToast(context, "Developer mode: "+(developerMode ? "ON" : "OFF") +"\nRestart application to apply.");
                    } else if ( developerClickCount >= 4 ) {
                        UIHandler.showLongToast(context, (7-developerClickCount)+" more clicks to toggle developer mode.");
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // runs.
                return false;
            }
        });

        TextView textViewDetectedDevice = (TextView) getActivity().findViewById(R.id.textViewDetectedDevice);
        // There are three outcomes: an unfinished device listing shows a placeholder, a found
        // multitouch device is shown with its parser, and when none is found a warning icon
        // appears with a request to send the device list.
        if ( TouchParserContext.isFinishedListingDevices() ) {
            if (TouchParserContext.getDetectedMultitouchDevice() != null) {
                textViewDetectedDevice.setText(TouchParserContext.getDetectedMultitouchDevice() + " " + TouchParserContext.getParserName());
            } else {
                textViewDetectedDevice.setText("Supported device not found. Send device list, tablet name " +
                        "and Android version to developer.");
                textViewDetectedDevice.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
            }
        } else {
            textViewDetectedDevice.setText("<service not started>");
        }

        final Button button = (Button) getActivity().findViewById(R.id.changeLogButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("更新日志");

                final StringBuilder message = new StringBuilder();

                // Each change-log entry is followed by a blank line so that entries read as
                // separate paragraphs.
                for ( String log : getResources().getStringArray(R.array.change_log)) {
                    message.append(log).append("\n\n");
                }

                alertDialog.setMessage(message.toString()).setPositiveButton("确定", null);
                alertDialog.show();
            }
        });


        // email developer button
        final Button buttonEmailDeveloper = (Button) getActivity().findViewById(R.id.buttonEmailDeveloper);
        // The context menu is registered on the button and is also opened by a plain click, so a
        // single tap shows the mail topics built in onCreateContextMenu.
        registerForContextMenu(buttonEmailDeveloper);
        buttonEmailDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEmailDeveloper.showContextMenu();
            }
        });

        // rate app button
        ImageView imageRating = (ImageView) getActivity().findViewById(R.id.imageRating);
        imageRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.showRateDialog(getActivity(), null);
            }
        });
        WebView webView = (WebView) getActivity().findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/help.html");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final Activity activity = getActivity();
        final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

        // Id 4 is the "send log" entry added in onCreateContextMenu, so these ids must stay in
        // step. It starts a capture; every other id sends an email whose subject is the item
        // title. Items of the other tabs' lists carry their list as action view and are not ours.
        if ( item.getActionView() != null ) {
            return super.onContextItemSelected(item);
        } else if ( item.getItemId() == 4 ) {
            // send log
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle("记录日志");
            alert.setMessage("应用程序将记录一些触摸数据。\n准备完毕请点击“开始”。 ");

            alert.setNegativeButton("取消", null);
            // Starting the capture pauses gestures first, then shows the capture dialog and begins
            // writing events to the fixed log path; captureEventStopper later unpauses gestures
            // and stops the capture.
            alert.setPositiveButton("开始", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prop.setPauseGestures(activity, true);
                    activity.showDialog(DialogEnum.CAPTURE_EVENT_DIALOG.ordinal());
                    File eventFile = getEventFile(activity);
                    ProcessUtil.captureEvents(activity, true, eventFile.getAbsolutePath());
                }
            });

            alert.show();
        } else {
            // The subject is the app title, a colon and the chosen item's title, and the body is
            // the device report, so every topic arrives with the device details.
            StringBuilder subject = new StringBuilder();
            subject.append(VersionUtil.getAppTitle(getActivity())).append(": ").append(item.getTitle().toString());
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            i.putExtra(Intent.EXTRA_TEXT, getDeviceList(activity));
            activity.startActivity(Intent.createChooser(i, "发送邮件..."));
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Ids 0 to 5 are the values onContextItemSelected tests; only id 4 takes a different path,
        // so the log entry must keep that id.
        menu.add(0, 0, 0, "反馈意见");
        menu.add(0, 1, 0, "手势无法使用");
        menu.add(0, 2, 0, "更好的设置样式");
        menu.add(0, 3, 0, "功能建议");
        menu.add(0, 4, 0, "发送记录日志");
        menu.add(0, 5, 0, "其它");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_help_header, container, false);
    }

    @Override
    public void onDestroy() {

        // Both leftover files are removed, and any exception is swallowed so that super.onDestroy
        // always runs.
        try {
            File eventFile = getEventFile(getActivity());
            if ( eventFile.exists() ) {
                try {
                    eventFile.delete();
                } catch (Exception e) {
                    // nothing
                }
            }
            File zipFile = getZipFile(getActivity());
            if ( zipFile.exists() )
                zipFile.delete();
        } catch (Exception e) {
            // nothing
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
