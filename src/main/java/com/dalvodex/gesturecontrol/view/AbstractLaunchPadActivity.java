/*
 * Shows a launch pad: a grid of launch items taken from the launch list repository, or from recent
 * tasks when the pad is set to show them, laid out in rows of the configured width. Tapping an
 * item executes it and closes the pad, and a long press opens an Add/Edit/Remove context menu. The
 * four-argument onCreate builds the window, prepare fills the static launchList grid, redraw
 * inflates one view per grid row, and applyAction wires up each item. The long-pressed item is
 * kept in menuLaunch for the context-menu handlers, which change the repository and then rebuild
 * the grid.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.ApplicationCycleManager;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class AbstractLaunchPadActivity extends Activity {
    static final String TAG = "GestureControl";
    /**
     * Static, so every instance shares this grid. Each array is one row of exactly the pad width,
     * and only the last row can end in null slots.
     */
    private static List<Launch[]> launchList = new ArrayList<Launch[]>();
    /**
     * Repository timestamp and width seen by the last non-recent prepare. When both still match,
     * the existing grid is reused without rereading the repository.
     */
    private static long lastPrepare = 0;
    private static int lastWidth = 0;

    private DisplayMetrics metrics;

    /**
     * Row or column layout inflated once per grid row. onCreate chooses it from the activity
     * layout it was given.
     */
    private int rowLayoutId;
    private LaunchpadTypeEnum type;
    /**
     * Item that was last long-pressed. The Edit and Remove menu handlers act on it because the
     * menu callback only receives an item id.
     */
    private Launch menuLaunch;

    /**
     * Kept from onCreateDialog so that shortcut results arriving in onActivityResult can be
     * forwarded to the open dialog.
     */
    private AddLaunchDialog addLaunchDialog;

    /**
     * One resizer serves all items, so its multiplier is set again before each thumbnail is made.
     */
    private IconResizer resizer;

    public AbstractLaunchPadActivity(LaunchpadTypeEnum type) {
        super();
        this.type = type;
    }

    /**
     * Fills one inflated item view and attaches its handlers. disableForLite blocks execution but
     * still allows the context menu, while displayRecent suppresses the context menu entirely.
     */
    private void applyAction(final Launch launch, final View launchLayout, final boolean disableForLite,
            final boolean displayRecent) {
        final TextView textView = (TextView) launchLayout.findViewById(R.id.textView1);
        final ImageView imageView = (ImageView) launchLayout.findViewById(R.id.imageView1);

        // Both sizes are read again for every item, so changed settings take effect on the next
        // redraw.
        float itemSizeValue = PropertiesRepository.getInstance(this).getLaunchpadItemSize(this, type)
                .getMultiplier(metrics);
        float textSizeValue = PropertiesRepository.getInstance(this).getLaunchpadLabelSize(this, type)
                .getSize(metrics);
        if (launch != null) {
            resizer.setMultiplier(itemSizeValue);
            try {
                // A failing icon load is only logged, and the item stays usable with no image.
                imageView.setImageDrawable(resizer.createIconThumbnail(launch.getIcon(this)));
            } catch (Exception e) {
                SLF.e("LaunchPad.setIcon", e);
            }
            try {
                // A label size of zero or less hides the label. The size is applied in inches
                // (COMPLEX_UNIT_IN).
                if (textSizeValue > 0) {
                    textView.setText(launch.getTitle(this));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeValue);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                SLF.e("LaunchPad.setText", e);
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In lite mode, items after the eighth show the buy alert instead of
                    // executing. Recent-apps pads are never blocked.
                    if (disableForLite && !displayRecent) {
                        UIHandler
                                .showBuyAlert(
                                        AbstractLaunchPadActivity.this,
                                        "You can execute actions only from first 8 items in LITE version.\nPlease upgrade and support further development.");
                    } else {
                        boolean finishActivity = false;
                        // Uses the application context because the pad may already be finished by
                        // the time the launch executes.
                        Context context = AbstractLaunchPadActivity.this.getApplicationContext();
                        // a valid action finishes the pad before it is executed
                        if (launch.getType() == LaunchTypeEnum.ACTION) {
                            try {
                                // valueOf throws when the data is not an ActionEnum name. The
                                // catch then leaves finishActivity false, so the pad closes after
                                // execution instead of before it.
                                ActionEnum actionEnum = ActionEnum.valueOf(launch.getData());
                                if (actionEnum != ActionEnum.BACK && actionEnum != ActionEnum.FORWARD
                                        && actionEnum == ActionEnum.MENU) {
                                }
                                AbstractLaunchPadActivity.this.finish();
                                finishActivity = true;
                            } catch (Exception ignored) {
                            }
                        }

                        LaunchExecutor.execute(context, launch, LaunchContextEnum.LAUNCH_PAD, null);
                        // Together with the action branch, this makes sure finish runs exactly
                        // once per click.
                        if (!finishActivity) {
                            AbstractLaunchPadActivity.this.finish();
                        }
                    }
                }
            };
            textView.setOnClickListener(onClickListener);
            imageView.setOnClickListener(onClickListener);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Only configured pads get the context menu, since recent-apps items are rebuilt from
        // tasks and cannot be edited.
        if (!displayRecent) {
            registerForContextMenu(textView);
            registerForContextMenu(imageView);

            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item is stored before the menu opens because onContextItemSelected
                    // cannot tell which item was pressed. The menu is always shown from textView,
                    // even for an image long press.
                    AbstractLaunchPadActivity.this.setMenuLaunch(launch);
                    textView.showContextMenu();
                    return true;
                }
            };

            textView.setOnLongClickListener(onLongClickListener);
            imageView.setOnLongClickListener(onLongClickListener);
        }
    }

    private int getLaunchpadWidth() {
        return PropertiesRepository.getInstance(this).getLaunchpadWidth(this, type).getWidth();
    }

    /**
     * Rebuilds launchList as rows of the pad width. For example, width 4 and 10 items give rows
     * [1-4], [5-8] and [9, 10, null, null]. When the configured list's timestamp and width are
     * unchanged it returns early, and then it skips the redraw even if redraw is true.
     */
    private void prepare(boolean redraw) {
        boolean recentApps = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
        if (!recentApps) {
            long timestamp = LaunchListRepository.getInstance().getTimestamp(type);
            int width = getLaunchpadWidth();

            if (lastPrepare == timestamp && lastWidth == width) {
                // skip prepare if there was no modifications or properties changes
                return;
            } else {
                lastPrepare = timestamp;
                lastWidth = width;
            }
            launchList.clear();
            SLF.v("prepare LP");
            List<Launch> list = LaunchListRepository.getInstance().getLaunchList(this, type);

            // An empty list yields one row of placeholders, Launch(null). Their null type makes
            // Edit add a new item instead of copying over them.
            if (list.isEmpty()) {
                Launch[] row;

                row = new Launch[width];

                for (int x = 0; x < row.length; x++) {
                    row[x] = new Launch(null);
                }
                launchList.add(row);
            } else {
                int index = 0;
                Launch[] row = null;

                for (Launch launch : list) {
                    if (index == 0) {
                        row = new Launch[width];
                        launchList.add(row);
                    }
                    // index wraps to 0 after width items, which starts a new row on the next
                    // iteration.
                    row[index] = launch;

                    index++;
                    if (index == width) {
                        index = 0;
                    }
                }
            }
        } else {
            // Clears the cached timestamp, since launchList will no longer hold the configured
            // list.
            lastPrepare = 0;
            // if 'show recent apps instead' option set

            List<ActivityManager.RecentTaskInfo> dataList = ApplicationCycleManager.getRecentList(this);
            launchList.clear();
            int width = getLaunchpadWidth();
            if (dataList.isEmpty()) {
                Launch[] row;

                row = new Launch[width];

                for (int x = 0; x < row.length; x++) {
                    row[x] = new Launch(null);
                }
                launchList.add(row);
            } else {
                int index = 0;
                Launch[] row = null;

                for (ActivityManager.RecentTaskInfo task : dataList) {
                    if (index == 0) {
                        row = new Launch[width];
                        launchList.add(row);
                    }
                    // Every recent task becomes an APPLICATION launch filled from that task.
                    row[index] = new Launch(LaunchTypeEnum.APPLICATION);
                    row[index].setApplication(this, task);

                    index++;
                    if (index == width) {
                        index = 0;
                    }
                }
            }
        }
        if (redraw) {
            updateWidth();
            redraw();
        }
    }

    /**
     * Discards all row views and inflates new ones from launchList. Null slots at the end of the
     * last row are skipped, so that row can be shorter.
     */
    private void redraw() {
        SLF.v("redraw LP");
        LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.launchPadLayout);

        View innerLayout;
        LinearLayout innerContainerLayout;
        View launchLayout;

        actionsLayout.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();

        int count = 0;
        boolean isFullVersion = VersionUtil.isFullVersion(this);
        boolean recentApps = PropertiesRepository.getInstance(this).getRecentAppsPad(this, type);
        for (Launch[] row : launchList) {
            innerLayout = inflater.inflate(rowLayoutId, actionsLayout, false);

            innerContainerLayout = (LinearLayout) innerLayout.findViewById(R.id.row);

            for (Launch launch : row) {
                if (launch != null) {
                    launchLayout = inflater.inflate(R.layout.launch_pad_item, innerContainerLayout, false);

                    count++;
                    // count runs across rows in reading order, so with width 4 the 9th and 10th
                    // items get disableForLite when the app is not the full version.
                    applyAction(launch, launchLayout, !isFullVersion && (count > 8), recentApps);
                    innerContainerLayout.addView(launchLayout);
                }
            }
            actionsLayout.addView(innerLayout);
        }
    }

    private void updateWidth() {
    }

    public LaunchpadTypeEnum getType() {
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only shortcut-creation results that carry data are forwarded, and only while an add
        // dialog exists to receive them.
        if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && data != null) {
            if (addLaunchDialog != null) {
                addLaunchDialog.onActivityResult(requestCode, resultCode, data);
                LaunchPadFragment.updateLaunchList();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 0, 1 and 2 match the order the items are added in onCreateContextMenu.
        if (item.getItemId() == 0) {
            // add

            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                @Override
                public void onResult(Launch result) {
                    LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, result);
                    prepare(true);
                    LaunchPadFragment.updateLaunchList();
                }
            });
            // The dialog id is the enum ordinal, which onCreateDialog maps back to the enum.
            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
        } else if (item.getItemId() == 1) {
            // edit

            AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                @Override
                public void onResult(Launch result) {
                    // A placeholder from an empty pad has a null type, so editing it adds a new
                    // item instead of overwriting it.
                    if (menuLaunch.getType() == null) {
                        LaunchListRepository.getInstance().addLaunch(AbstractLaunchPadActivity.this, type, result);
                        prepare(true);
                    } else {
                        // Editing changes the existing item in place and then persists the whole
                        // list for this type.
                        menuLaunch.copy(result);
                        LaunchListRepository.getInstance().save(AbstractLaunchPadActivity.this, type);
                        prepare(true);
                    }
                    LaunchPadFragment.updateLaunchList();
                }
            });
            showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
        } else if (item.getItemId() == 2) {
            // remove
            LaunchListRepository.getInstance().remove(this, type, menuLaunch);
            // Rebuilds the grid and views, but prepare returns early unless the repository's
            // timestamp for this type has changed.
            prepare(true);
            LaunchPadFragment.updateLaunchList();
        }

        return super.onContextItemSelected(item);
    }

    /**
     * This is not the framework callback. It takes the activity layout, the pad gravity and a
     * border background, and it has to run before onStart, whose redraw needs the content view and
     * rowLayoutId set here.
     */
    public void onCreate(Bundle savedInstanceState, int layoutId, int gravity, int borderBackground) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        // The vertical activity layout gets row views, and any other layout gets column views.
        rowLayoutId = layoutId == R.layout.launch_pad_vertical_activity ? R.layout.launch_pad_row
                : R.layout.launch_pad_col;

        resizer = new IconResizer(this);
        resizer.setUpscale(true);

        metrics = getResources().getDisplayMetrics();

        // The theme must be set before setContentView for it to apply to the inflated views.
        if (!PropertiesRepository.getInstance(this).getLaunchpadAnimated()) {
            setTheme(R.style.LaunchPadTransparent);
        }

        setContentView(layoutId);

        View mainLayout = findViewById(R.id.root);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Makes the root at least as large as the longer screen side in both directions, so it
        // covers the display in either orientation.
        int maxDimension = Math.max(DisplayUtil.getWidth(display), DisplayUtil.getHeight(display));

        mainLayout.setMinimumWidth(maxDimension);
        mainLayout.setMinimumHeight(maxDimension);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gravity positions the scroll view holding the pad within the frame.
        frameLayoutParams.gravity = gravity;
        View scrollView = findViewById(R.id.scrollView);
        LinearLayout launchPad = (LinearLayout) findViewById(R.id.launchPadLayout);

        scrollView.setLayoutParams(frameLayoutParams);

        LaunchPadFragment.LaunchpadThemeEnum theme = PropertiesRepository.getInstance(this).getLaunchpadTheme(this,
                type);
        // Themes other than the three listed fall back to the caller's border background.
        switch (theme) {
            case TRANSPARENT:
                launchPad.setBackground(null);
                break;
            case HOLO_DARK:
                launchPad.setBackgroundResource(android.R.drawable.alert_dark_frame);
                break;
            case HOLO_LIGHT:
                launchPad.setBackgroundResource(android.R.drawable.alert_light_frame);
                break;
            default:
                launchPad.setBackgroundResource(borderBackground);
                break;
        }

        // Fills the grid only. onStart performs the redraw.
        prepare(false);
        updateWidth();
        // super.onCreate is called last, after the theme and content view are in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Group, id and order are passed in that sequence, and the ids are the ones
        // onContextItemSelected switches on.
        menu.add(0, 0, 0, "Add");
        menu.add(0, 1, 0, "Edit");
        menu.add(0, 2, 0, "Remove");

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // id is treated as a DialogEnum ordinal, so only ids produced from the enum are valid.
        DialogEnum dialogEnum = DialogEnum.values()[id];
        switch (dialogEnum) {
            case ADD_LAUNCH_DIALOG:
                // The dialog is also kept in a field so that onActivityResult can reach it.
                addLaunchDialog = new AddLaunchDialog(this);
                dialog = addLaunchDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the started flag whenever the pad leaves the foreground, and onResume sets it
        // again.
        ProcessUtil.setLaunchPadStarted(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ProcessUtil.setLaunchPadStarted(true);
    }

    @Override
    protected void onStart() {
        SLF.v("LaunchPadActivity " + type + " onStart");
        super.onStart();
        // A full redraw always follows, so the views are rebuilt even when prepare reuses the
        // cached grid.
        prepare(false);
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, not one consumed by an item view, closes the pad.
        finish();
        return super.onTouchEvent(event);
    }

    public void setMenuLaunch(Launch menuLaunch) {
        this.menuLaunch = menuLaunch;
    }
}
