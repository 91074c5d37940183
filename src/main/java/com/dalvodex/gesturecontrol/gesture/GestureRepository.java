/*
 * Keeps one shared instance that holds the built-in gestures and the user's custom gestures. The
 * built-in set is fixed when the instance is built: the pen set, or a multi-touch set plus a
 * single-touch set. Custom gestures are read from the "gestures" shared preferences as JSON
 * strings, or from GestureDao when that set is absent, and the whole set is written back on each
 * save. They live in one ordered list plus graphical and path sub-lists, and every add or remove
 * must keep all three in step. Collision flags and the graphical recognizer are lazy caches,
 * rebuilt after dirtyCollision is set or the recognizer is set to null; changes also call
 * TriggerManager.markDirty. Enabled and border flags of the built-in gestures persist through
 * PropertiesRepository.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.dao.GestureDao;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GestureRepository {
    /**
     * Created on the first getInstance call, under LOCK, with that call's Context.
     */
    private static GestureRepository instance = null;
    private static final ReentrantLock LOCK = new ReentrantLock();
    static final String TAG = "GestureControl";
    private GestureDao dao;
    /**
     * Set only when the preferences set is found, so until then every getInstance call runs
     * loadCustomGestures again.
     */
    private boolean loaded;

    /**
     * Maps each concrete class of the set chosen in the constructor to its single instance; a
     * class from the other set maps to null.
     */
    private Map<Class<? extends DefaultGesture>, DefaultGesture> defaultGestures = new HashMap<>();
    private List<DefaultGesture> singleTouchGestures = new ArrayList<>();
    /**
     * Stays empty in pen mode, so asking for the multi-touch set there yields an empty list.
     */
    private List<DefaultGesture> multiTouchGestures = new ArrayList<>();
    /**
     * All custom gestures in display order; the two lists below hold its GRAPHICAL and PATH
     * entries, and other types appear only here.
     */
    private List<Gesture> customGestures = new ArrayList<>();
    private List<CustomGesture> customSwipeGestures = new ArrayList<>();
    private List<CustomGesture> customGraphicalGestures = new ArrayList<>();
    /**
     * Null means build again on the next getGraphicalGesturesRecognizer call.
     */
    private ContinuousGestureRecognizer graphicalGesturesRecognizer;

    /**
     * Set by move and cleared by saveReorder, which renumbers and writes only when it is set.
     */
    private boolean dirtyOrder = false;
    /**
     * When true, the next getCustomSwipeGestures or getDefaultGestures call recomputes the
     * collision and strict flags.
     */
    private boolean dirtyCollision = false;

    private static final String SEPARATOR = "|";

    /**
     * VersionUtil.isSpenMode is read only here, so the built-in set cannot change for the life of
     * the instance.
     */
    private GestureRepository(Context context){
        //spen mode
        if (VersionUtil.isSpenMode(context)) {
            singleTouchGestures.add(new PauseSpenGesture());
            singleTouchGestures.add(new RecentSpenGesture());
            singleTouchGestures.add(new LaunchPadSpenGesture());
            singleTouchGestures.add(new PrevAppSpenGesture());
            singleTouchGestures.add(new NextAppSpenGesture());
            singleTouchGestures.add(new HomeSpenGesture());
            singleTouchGestures.add(new BackSpenGesture());
            singleTouchGestures.add(new MenuSpenGesture());
            singleTouchGestures.add(new SnoteSpenGesture());
            singleTouchGestures.add(new ScreenshotSpenGesture());
            singleTouchGestures.add(new DisableTouchSpenGesture());
        } else {
            multiTouchGestures.add(new PrevAppGesture());
            multiTouchGestures.add(new NextAppGesture());
            multiTouchGestures.add(new AltTabGesture());
            multiTouchGestures.add(new BarGesture());
            multiTouchGestures.add(new BackGesture());
            multiTouchGestures.add(new ScreenOffGesture());
            multiTouchGestures.add(new HomeGesture());
            multiTouchGestures.add(new LaunchPadGesture());
            multiTouchGestures.add(new BottomPadGesture());

            singleTouchGestures.add(new AltTabSingletouchGesture());
            singleTouchGestures.add(new ScreenOffSingletouchGesture());
            singleTouchGestures.add(new BarSingletouchGesture());
            singleTouchGestures.add(new BackSingletouchGesture());
            singleTouchGestures.add(new HomeSingletouchGesture());
            singleTouchGestures.add(new LaunchPadSingletouchGesture());
            singleTouchGestures.add(new BottomPadSingletouchGesture());
        }
        for(DefaultGesture dg:multiTouchGestures){
            defaultGestures.put(dg.getClass(), dg);
        }
        for(DefaultGesture dg:singleTouchGestures){
            defaultGestures.put(dg.getClass(), dg);
        }
        // Runs after the map is filled, because the saved settings are resolved through
        // defaultGestures.
        applyDefaultGestureParameters(context);


        // The flags are not computed here; the first getter call computes them.
        dirtyCollision = true;
    }

    /**
     * Each entry has the form "SimpleName|enabled|border", e.g. "HomeGesture|true|false", which
     * turns HomeGesture on with no border. An entry whose class is outside the active set finds no
     * map entry and is ignored. A malformed entry (too few parts, unknown class) throws inside the
     * try, is logged and skipped, and the remaining entries still apply.
     */
    private void applyDefaultGestureParameters(Context context) {
        Set<String> dgParams = PropertiesRepository.getInstance(context).getDefaultGesturesParameters(context);
        if (dgParams == null) {
            return;
        }
        for (String s : dgParams) {
            try {
                // String.split takes a regex, and a bare | would mean alternation, so it is
                // escaped to match the literal separator.
                String[] parts = s.split("\\"+SEPARATOR);
                String gestureName = parts[0];
                // parseBoolean gives false for anything but "true" in any case, so a garbled flag
                // reads as false.
                boolean enabled = Boolean.parseBoolean(parts[1]);
                boolean borderRequired = Boolean.parseBoolean(parts[2]);
                // Only classes in DefaultGesture's package can match, the same simple name
                // saveDefaultGestureParameters writes.
                Class<?> gestureClass = Class.forName(DefaultGesture.class.getPackage().getName()+"." + gestureName);
                DefaultGesture defaultGesture = defaultGestures.get(gestureClass);
                if(null != defaultGesture){
                    defaultGesture.setEnabled(enabled);
                    defaultGesture.setBorderRequired(borderRequired);
                }
            } catch (Exception e) {
                SLF.e("GestureRepository.applyDefaultGestureParameters",e);
            }

        }
    }
    /**
     * Compares every swipe gesture and active built-in gesture with every other one. Only pairs
     * that are both enabled, have the same point count and pass isCollision count. Gesture j gets
     * collision when i's path string strictly extends its own (j "D", i "D-L") and gets strict
     * mode when the paths are similar or i rotates while j expands.
     */
    private void detectCollision(Context context) {
        if(!dirtyCollision){
            return;
        }
        // Cleared before the getters run, because both call detectCollision; with the flag already
        // false, those nested calls return at once.
        dirtyCollision = false;
        List<Gesture> gestures = new ArrayList<Gesture>(getCustomSwipeGestures(context).size()+getDefaultGestures(context).size());
        gestures.addAll(getCustomSwipeGestures(context));
        gestures.addAll(getDefaultGestures(context));
        String[] pathString = new String[gestures.size()];
        for (int i = 0; i < gestures.size(); i++) {
            pathString[i] = gestures.get(i).getPathString();
        }
        for (int j = 0; j < pathString.length; j++) {
            // The cast requires every entry, built-in ones included, to be a CustomGesture. Both
            // flags are reset first, so a gesture with no conflict loses stale flags.
            CustomGesture cgJ = (CustomGesture) gestures.get(j);
            cgJ.setCollision(false);
            cgJ.setStrictMode(false);
            for (int i = 0; i < pathString.length; i++) {
                if (j == i) {
                    continue;
                }
                CustomGesture cgI = (CustomGesture) gestures.get(i);
                if (!cgJ.isEnabled() || !cgI.isEnabled()) {
                    continue;
                }
                if (cgJ.getPointCount() != cgI.getPointCount()) {
                    continue;
                }
                if(!cgJ.isCollision(cgI)){
                    continue;
                }
                // Equal path strings do not set collision; only a strict prefix does.
                if (pathString[i].startsWith(pathString[j]) && !pathString[i].equals(pathString[j])) {
                    cgJ.setCollision(true);
                }
                if (cgJ.isSimilarPath(cgI)) {
                    cgJ.setStrictMode(true);
                }
                if (cgI.isRotateGesture() && cgJ.isExpandGesture()) {
                    cgJ.setStrictMode(true);
                }
            }
        }
    }

    public static GestureRepository getInstance(Context context) {
        try {
            LOCK.lock();
            if (instance == null) {
                instance = new GestureRepository(context);
            }
            // Runs on every call but returns at once after a successful preferences load.
            instance.loadCustomGestures(context);
        } finally {
            LOCK.unlock();
        }
        return instance;
    }

    private void loadCustomGestures(Context context) {
        if (loaded) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("gestures", Context.MODE_PRIVATE);
        Set<String> gestures = sharedPreferences.getStringSet("gestures", null);
        if (gestures != null) {
            // Lists are cleared first because an earlier DAO-path call may already have filled
            // them.
            customGestures.clear();
            customGraphicalGestures.clear();
            customSwipeGestures.clear();
            // Marked loaded before parsing, so an entry that fails to parse is logged and dropped,
            // not retried.
            loaded = true;
            for (String jsonGesture : gestures) {
                try {
                    Gesture gesture = GestureParser.fromJson(context, jsonGesture);
                    customGestures.add(gesture);
                } catch (Exception e) {
                    SLF.e("Loading json gesture", e);
                }
            }
            // Ascending by order, which saveReorder and saveCustomGesture assign, because the
            // stored HashSet keeps no order.
            Collections.sort(customGestures, new Comparator<Gesture>() {
                @Override
                public int compare(Gesture lhs, Gesture rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            // Sub-lists are filled after sorting so they share customGestures' order.
            for (Gesture gesture : customGestures) {
                if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                    customGraphicalGestures.add((CustomGesture) gesture);
                } else  if (gesture.getType() == Gesture.GestureType.PATH) {
                    customSwipeGestures.add((CustomGesture) gesture);
                }
            }
            TriggerManager.markDirty();
            dirtyCollision = true;
            // Graphical templates may have changed, so the recognizer is built again on demand.
            graphicalGesturesRecognizer = null;
            return;
        }

        // A non-null dao means the DAO was already read successfully, so it is not read again.
        if (dao == null) {
            // Fall back to the DAO and store its gestures into the preferences
            try {
                dao = new GestureDao(context);
                customGestures.addAll(dao.getGestures(context));
            } catch (Exception e) {
                // Reset so the next load retries the DAO; the failed read added nothing.
                dao = null;
                SLF.e("dao.getGestures()" ,e);
            }
            Collections.sort(customGestures, new Comparator<Gesture>() {
                @Override
                public int compare(Gesture lhs, Gesture rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            for (Gesture gesture : customGestures) {
                if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                    customGraphicalGestures.add((CustomGesture) gesture);
                } else  if (gesture.getType() == Gesture.GestureType.PATH) {
                    customSwipeGestures.add((CustomGesture) gesture);
                }
            }
            TriggerManager.markDirty();
            dirtyCollision = true;
            graphicalGesturesRecognizer = null;
            // Persists the DAO gestures so later loads take the preferences path. After a failed
            // read nothing is written, so the next load tries the DAO again.
            if (dao != null) {
                saveCustomGesture(context, null);
            }
        }
    }


    /**
     * Writes every instance in the map in the same "SimpleName|enabled|border" form that
     * applyDefaultGestureParameters reads.
     */
    private void saveDefaultGestureParameters(Context context) {
        Set<String> dgParams = new HashSet<String>();
        for(DefaultGesture dg:defaultGestures.values()){
            dgParams.add(dg.getClass().getSimpleName()+SEPARATOR+dg.isEnabled()+SEPARATOR+dg.isBorderRequired());
        }
        PropertiesRepository.getInstance(context).setDefaultGesturesParameters(context, dgParams);
        TriggerManager.markDirty();
        dirtyCollision = true;
    }

    public List<Gesture> getCustomGestures(Context context) {
        // Returns the live list, so a caller's changes go straight into the repository's state.
        return customGestures;
    }

    public List<CustomGesture> getCustomGraphicalGestures(Context context) {
        return customGraphicalGestures;
    }

    public List<CustomGesture> getCustomSwipeGestures(Context context) {
        detectCollision(context);
        // Pending collision detection runs before the list is returned, so its flags are current.
        return customSwipeGestures;
    }

    public DefaultGesture getDefaultGesture(Class<? extends Gesture> clazz) {
        // Null for a class outside the active built-in set.
        return this.defaultGestures.get(clazz);
    }

    public Collection<DefaultGesture> getDefaultGestures(Context context) {
        detectCollision(context);
        // The multitouch property is read on every call, so the returned set follows the current
        // setting.
        boolean isMulti = PropertiesRepository.getInstance(context).getDefaultGesturesMultitouch(context);
        return isMulti ? multiTouchGestures: singleTouchGestures;
    }

    /**
     * Returns null when there are no graphical gestures. Otherwise it builds one template per
     * graphical gesture, in list order, and caches the recognizer until something sets it to null.
     */
    public ContinuousGestureRecognizer getGraphicalGesturesRecognizer(Context context) {
        if (graphicalGesturesRecognizer == null) {
            if (getCustomGraphicalGestures(context).isEmpty()) {
                return null;
            }
            List<ContinuousGestureRecognizer.Template> templates = new ArrayList<>();
            for (CustomGesture g : getCustomGraphicalGestures(context)) {
                templates.add(g.getGraphicalGestureTemplate());
            }
            graphicalGesturesRecognizer = new ContinuousGestureRecognizer(templates);
        }
        return graphicalGesturesRecognizer;
    }

    public int getIndex(Gesture gesture) {
        return customGestures.indexOf(gesture);
    }

    /**
     * The index counts after removal: [A,B,C] with move(A,2) gives [B,C,A]. Sub-lists are not
     * reordered, and nothing is written until saveReorder. A gesture not in the list is just
     * inserted.
     */
    public void move(Context context, Gesture gesture, int index) {
        customGestures.remove(gesture);
        customGestures.add(index, gesture);
        dirtyOrder = true;
    }

    public void remove(Context context, Gesture customGesture) {
        customGestures.remove(customGesture);
        // The write reads only customGestures, so it may run before the sub-list removal below.
        saveCustomGesture(context, null);

        if (customGesture.getType() == Gesture.GestureType.GRAPHICAL) {
            customGraphicalGestures.remove(customGesture);
            graphicalGesturesRecognizer = null;
        } else  if (customGesture.getType() == Gesture.GestureType.PATH) {
            customSwipeGestures.remove(customGesture);
            TriggerManager.markDirty();
            dirtyCollision = true;
        }
    }

    /**
     * Serializes every gesture in customGestures and replaces the stored set. A gesture not
     * already in the list (compared by identity) gets order (size+1)*1000, e.g. 4000 with three
     * existing, and is appended to the list and its sub-list. With null the method only rewrites.
     * A gesture that fails to serialize is logged and left out of the stored set.
     */
    public void saveCustomGesture(Context context, Gesture gesture) {
        Set<String> jsonGestures = new HashSet<String>();
        boolean newGesture = true;

        for (Gesture g: customGestures) {
            if (g == gesture) {
                newGesture = false;
            }
            try {
                jsonGestures.add(GestureParser.toJson(context, g));
            } catch (Exception e) {
                SLF.e("Save gestures",e);
            }
        }
        if (newGesture && gesture != null) {
            try {
                gesture.setOrder((customGestures.size() + 1) * 1000);
                jsonGestures.add(GestureParser.toJson(context, gesture));
            } catch (Exception e) {
                SLF.e("Save gestures",e);
            }

            customGestures.add(gesture);
            if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                customGraphicalGestures.add((CustomGesture) gesture);
            } else  if (gesture.getType() == Gesture.GestureType.PATH) {
                customSwipeGestures.add((CustomGesture) gesture);
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("gestures", Context.MODE_PRIVATE);

        sharedPreferences
                .edit()
                .putStringSet("gestures", jsonGestures).commit();
        TriggerManager.markDirty();
        // With a null gesture neither cache is cleared here; callers such as remove clear it
        // themselves.
        if (gesture != null) {
            if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                graphicalGesturesRecognizer = null;
            } else {
                dirtyCollision = true;
            }
        }
    }

    /**
     * Renumbers 0..n-1 by position so the sort on load rebuilds this order. It does nothing unless
     * move ran since the last save.
     */
    public void saveReorder(Context context) {
        if (!dirtyOrder) {
            return;
        }
        dirtyOrder = false;
        for (int i=0; i< customGestures.size(); i++) {
            customGestures.get(i).setOrder(i);
        }
        saveCustomGesture(context, null);
    }

    public void setDefaultGestureBorderRequired(Context context, Class<? extends Gesture> defaultGestureClass, boolean value) {
        // The class must be in the active built-in set; otherwise get returns null and the call
        // throws.
        this.defaultGestures.get(defaultGestureClass).setBorderRequired(value);
        saveDefaultGestureParameters(context);
    }

    public void setDefaultGestureEnabled(Context context, Class<? extends Gesture> defaultGestureClass, boolean value) {
        this.defaultGestures.get(defaultGestureClass).setEnabled(value);
        saveDefaultGestureParameters(context);
    }


    /**
     * Lets callers force or skip the next collision recompute.
     */
    public void setDirtyCollision(boolean dirtyCollision) {
        this.dirtyCollision = dirtyCollision;
    }
}
