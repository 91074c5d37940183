/*
 * Models one user-defined gesture: how it matches incoming touch input, what it launches, and how
 * it is stored. parse turns a stored path string into one of two forms, a list of Direction steps
 * or a graphical point template, and sets the tap, hold, rotate and expand flags. hit uses those
 * flags to pick a matcher for a MotionMap of per-pointer MotionStacks: the tap check, hitRotate,
 * or testPath8, which hands off to testPinch or testExpand when it reaches a 缩进 or 展开 step.
 * fromJson and toJson round-trip through getPathString and parse. displayName is a lazy cache that
 * the name, launch and load setters clear.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;
import android.graphics.PointF;

import com.dalvodex.gesturecontrol.Motion;
import com.dalvodex.gesturecontrol.Motion.Direction;
import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.MotionStack;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.JsonUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Path gestures keep their steps in gesturePath; graphical ones keep a ContinuousGestureRecognizer
 * template that points back to this instance.
 */
public class CustomGesture extends AbstractGesture {
	
	/**
	 * JSON field names shared by fromJson and toJson; renaming one breaks reading of data already
	 * saved.
	 */
	private static final String KEY_PATH = "path";
	private static final String KEY_POINTS = "points";
	private static final String KEY_NAME = "name";
	private static final String KEY_STARTING_ZONES = "startingZones";
	private static final String KEY_IGNORE_PAUSE = "ignorePause";
	private static final String KEY_DISABLE_ON_KEYBOARD = "disableOnKeyboard";
	private static final String KEY_ORDER = "order";
	private static final String KEY_METASTATE = "metastate";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_LAUNCH = "launch";
	
	@Override
	public boolean executeAction(Context context) {
		// Passes this gesture as the source, with the GESTURE launch context, and returns whatever
		// the executor reports.
		return LaunchExecutor.execute(context, this.launch, LaunchContextEnum.GESTURE, this);
	}

	private String name;
	
	/**
	 * Lazily built by getDisplayName; set back to null whenever name or launch may have changed,
	 * so the next read rebuilds it.
	 */
	private String displayName;
	
	private Launch launch;

	/**
	 * Must equal the MotionMap's metastate (or tap metastate) for a hit; parseData forces it to 0
	 * outside spen mode.
	 */
	private int metastate;
	
	/**
	 * Set by parse for non-graphical paths; hit and the testPath methods index it by step, with
	 * stack element j+1 matching step j.
	 */
	private List<Direction> gesturePath;

	/**
	 * A non-null template is what makes getType report GRAPHICAL, so it decides which branch
	 * getPathString and getDescription take.
	 */
	private ContinuousGestureRecognizer.Template gestureTemplate;
	
	/**
	 * Number of pointers the MotionMap must hold; compared exactly in hit, hitOnHold, hitRotate,
	 * testExpand and testPinch.
	 */
	private int pointCount = 1;
	
	/**
	 * Defaults to a single NONE zone so the loops in getRequiresBorder, isCollision and toJson
	 * always have an entry.
	 */
	private TriggerEnum[] startingZones = new TriggerEnum[] { TriggerEnum.NONE };

	/**
	 * When set, hit refuses unforced matches and runs testPath8 with maxHit forced on.
	 */
	private boolean collision;

	/**
	 * In testPath8 it rejects matches that relied on similar rather than exact directions, unless
	 * forced; in testExpand and testPinch it caps the rotation hit count.
	 */
	private boolean strictMode;
	
	/**
	 * These four flags are derived by parse from the first path step, except expandGesture, which
	 * scans the whole path before trimming.
	 */
	private boolean tapGesture = false;
	
	private boolean holdGesture = false;
	
	private boolean rotateGesture = false;
	
	private boolean expandGesture;

	private boolean ignorePause;
	
	private TriStateEnum disableOnKeyboard = TriStateEnum.DEFAULT;
	
	/**
	 * fromJson defaults it to -1 when the key is absent.
	 */
	private int order;
	
	private Long id;

	/**
	 * Tries, in order, the explicit name, the launch title, and a fixed placeholder, then caches
	 * the result until a setter clears it.
	 */
	@Override
	public String getDisplayName(Context context) {
		if (displayName == null) {
			if (name != null) {
				displayName = name;
			} else if (getLaunch() != null) {
				displayName = getLaunch().getTitle(context).toString();
			} else {
				displayName = "<无效>";
			}
		}
		return displayName;
	}
	
	public TriStateEnum getDisableOnKeyboard() {
		return disableOnKeyboard;
	}

	public void setDisableOnKeyboard(TriStateEnum disableOnKeyboard) {
		this.disableOnKeyboard = disableOnKeyboard;
	}

	public void setLaunch(Launch launch) {
		this.launch = launch;
		// Clearing the cache lets a gesture without a name pick up the new launch's title.
		this.displayName = null;
	}
	
	@Override
	public Launch getLaunch() {
		return launch;
	}
	
	/**
	 * Produces the form parse reads back. Graphical: "*" followed by "x,y;" per point and "null;"
	 * for gaps, e.g. points (3,4),(5,6) give "*3,4;5,6;". Path: step abbreviations joined by "-".
	 */
	@Override
	public String getPathString() {
		if (getType() == Gesture.GestureType.GRAPHICAL) {
			StringBuilder sb = new StringBuilder("*");
			for(ContinuousGestureRecognizer.Pt pt : gestureTemplate.pts) {
				if (pt != null) {
					sb.append(pt.x).append(",").append(pt.y).append(";");
				} else {
					sb.append("null;");
				}
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gesturePath.size(); i++) {
			if (i > 0) {
				sb.append("-");
			}
			sb.append(gesturePath.get(i).getAbreviation());
		}
		return sb.toString();
	}

	/**
	 * True when at least one starting zone needs a border; stops at the first match.
	 */
	public boolean getRequiresBorder() {
		boolean requiresBorder = false;
		for(TriggerEnum startingZone : startingZones) {
			if (startingZone.getRequiresBorder()) {
				requiresBorder = true;
				break;
			}
		}
		return requiresBorder;
	}

	/**
	 * path must not be null. A "*" prefix selects the graphical form, which always returns true.
	 * Otherwise the text is tokenised into Direction steps and trimmed by kind. Returns whether at
	 * least one step was recognised.
	 */
	public boolean parse(String path, boolean spenMode) {
		if (path.startsWith("*")) {
			String[] pts = path.substring(1).split(";");
			List<ContinuousGestureRecognizer.Pt> pointList = new ArrayList<ContinuousGestureRecognizer.Pt>();
			for (String string : pts) {
				// An entry that fails to parse, such as one without a comma or with non-integer
				// text, is dropped silently, so a bad entry shortens the template rather than
				// failing the parse.
				try {
					if (string.equals("null")) {
						pointList.add(null);
					} else {
						String[] coords = string.split(",");
						pointList.add(new ContinuousGestureRecognizer.Pt(
								Integer.parseInt(coords[0]),
								Integer.parseInt(coords[1])));
					}
				} catch (Exception e) {
				}
			}
			gestureTemplate = new ContinuousGestureRecognizer.Template(null, pointList);
			gestureTemplate.customGesture = this;
			return true;
		}
		
		// Upper-casing makes the match ignore case, and splitting on any non-word character
		// accepts "-" as well as other separators.
		String[] values = path.toUpperCase().split("\\W");

		gesturePath = new ArrayList<Direction>();
		for (String value : values) {
			if (value.equals(Direction.上.getAbreviation())) {
				gesturePath.add(Direction.上);
			} else if (value.equals(Direction.左.getAbreviation())) {
				gesturePath.add(Direction.左);
			} else if (value.equals(Direction.下.getAbreviation())) {
				gesturePath.add(Direction.下);
			} else if (value.equals(Direction.右.getAbreviation())) {
				gesturePath.add(Direction.右);
			} else if (value.equals(Direction.缩进.getAbreviation()) && !spenMode) {
				gesturePath.add(Direction.缩进);
			} else if (value.equals(Direction.展开.getAbreviation()) && !spenMode) {
				gesturePath.add(Direction.展开);
			} else if (value.equals(Direction.上_左.getAbreviation())) {
				gesturePath.add(Direction.上_左);
			} else if (value.equals(Direction.上_右.getAbreviation())) {
				gesturePath.add(Direction.上_右);
			} else if (value.equals(Direction.下_左.getAbreviation())) {
				gesturePath.add(Direction.下_左);
			} else if (value.equals(Direction.下_右.getAbreviation())) {
				gesturePath.add(Direction.下_右);
			} else if (value.equals(Direction.点击.getAbreviation())) {
				gesturePath.add(Direction.点击);
			} else if (value.equals(Direction.长按.getAbreviation())) {
				gesturePath.add(Direction.长按);
			} else if (value.equals(Direction.顺时针旋转.getAbreviation()) && !spenMode) {
				gesturePath.add(Direction.顺时针旋转);
			} else if (value.equals(Direction.逆时针旋转.getAbreviation()) && !spenMode) {
				gesturePath.add(Direction.逆时针旋转);
			}
		}

		// The else-if chain gives a leading tap priority over every other kind. For example, a
		// path starting with 点击, 点击, 左 becomes just the two 点击 steps.
		if (!gesturePath.isEmpty()) {
			tapGesture = gesturePath.get(0) == Direction.点击;
			holdGesture = gesturePath.get(0) == Direction.长按;
			rotateGesture = gesturePath.get(0) == Direction.顺时针旋转 || gesturePath.get(0) == Direction.逆时针旋转;
			expandGesture = calculateIsExpandGesture();
			
			// A tap gesture keeps only its 点击 steps, so the path length becomes the tap count that
			// hit compares with mm.getTapCount().
			if (tapGesture) {
				cleanupPath(Direction.点击);
			} else if (holdGesture) {
				// Hold and rotate gestures are reduced to their single first step.
				trimPathAfterFirst();
			} else if (rotateGesture) {
				trimPathAfterFirst();
			} else if (expandGesture) {
				// A path such as 上, 展开, 左 is cut just after the first 展开 or 缩进 step, giving 上, 展开.
				trimPathAfterExpand();
			}
		}
		return gesturePath.size() > 0;
	}
	
	@Override
	public int getOrder() {
		return order;
	}
	
	@Override
	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getMetastate() {
		return metastate;
	}
	
	public void setMetastate(int metastate) {
		this.metastate = metastate;
	}
	
	/**
	 * Builds "pointCount: " and then the steps. For example, 2 pointers with path 上, 左 give "2: 上
	 * - 左". A tap gesture shows 点击 with an "x" and its tap count instead. Graphical gestures give
	 * an empty description.
	 */
	@Override
	public CharSequence getDescription() {
		if (getType() == Gesture.GestureType.GRAPHICAL) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(pointCount).append(": ");

		if (tapGesture) {
			sb.append(Direction.点击).append("x").append(gesturePath.size());
		} else {
			for (int i = 0; i < gesturePath.size(); i++) {
				if (i > 0) {
					sb.append(" - ");
				}
				sb.append(gesturePath.get(i).name());
			}
		}

		return sb;
	}

	@Override
	public boolean fromJson(Context context, JSONObject jsonObject) {
		this.displayName = null;

		setEnabled(JsonUtil.parse(jsonObject, KEY_ENABLED, true));
		this.name = JsonUtil.parse(jsonObject, KEY_NAME, (String)null);
		this.pointCount = JsonUtil.parse(jsonObject, KEY_POINTS, 1);
		this.ignorePause = JsonUtil.parse(jsonObject, KEY_IGNORE_PAUSE, false);
		this.disableOnKeyboard = JsonUtil.parse(jsonObject, KEY_DISABLE_ON_KEYBOARD, TriStateEnum.DEFAULT);
		this.order = JsonUtil.parse(jsonObject, KEY_ORDER, -1);
		this.metastate = JsonUtil.parse(jsonObject, KEY_METASTATE, 0);

		TriggerEnum[] triggerEnums = new TriggerEnum[] { TriggerEnum.NONE };
		this.startingZones = JsonUtil.parseArray(jsonObject, KEY_STARTING_ZONES, triggerEnums);
		parse(JsonUtil.parse(jsonObject, KEY_PATH, (String)null), VersionUtil.isSpenMode(context));

		String launchUri = JsonUtil.parse(jsonObject, KEY_LAUNCH, (String)null);
		if (launchUri != null) {
			launch = new Launch(null);
			launch.fromURI(launchUri);
		}

		return true;
	}

	@Override
	public void toJson(Context context, JSONObject jsonObject) throws JSONException {
		jsonObject.put(KEY_ENABLED, isEnabled());
		jsonObject.put(KEY_NAME, name);
		jsonObject.put(KEY_POINTS, pointCount);
		jsonObject.put(KEY_IGNORE_PAUSE, ignorePause);
		jsonObject.put(KEY_DISABLE_ON_KEYBOARD, disableOnKeyboard.name());
		jsonObject.put(KEY_ORDER, order);
		jsonObject.put(KEY_METASTATE, metastate);

		JSONArray triggerZones = new JSONArray();
		for (TriggerEnum zone : startingZones) {
			triggerZones.put(zone.name());
		}
		jsonObject.put(KEY_STARTING_ZONES, triggerZones);

		jsonObject.put(KEY_PATH, getPathString());
		if (launch != null) {
			jsonObject.put(KEY_LAUNCH, launch.toURI(0));
		}
	}

	/**
	 * Reads "|"-separated fields by DataEnum position: trigger, disable-on-keyboard, order,
	 * metastate. Fields missing from the end keep their current values. For example, "NONE|true|3"
	 * sets zones to NONE, disableOnKeyboard to TRUE and order to 3. A non-integer order or
	 * metastate throws.
	 */
	public boolean parseData(Context context, String text) {
		String[] values = text.split("\\|");
		boolean result = true;
		if (values.length > DataEnum.TRIGGER.ordinal()) {
			try{
				this.startingZones = new TriggerEnum[] {
					TriggerEnum.valueOf(values[DataEnum.TRIGGER.ordinal()])
				};
			} catch(Exception e) {
				this.startingZones = new TriggerEnum[] { TriggerEnum.NONE };
				this.setEnabled(false);
				UIHandler.showAlert(context, "Gesture: " + name + "\nwas disabled because trigger zone " + text
						+ " was removed from application. Please update your gesture.");
				result = false;
			}
		}
		
		if (values.length > DataEnum.DISSABLE_ON_KEYBOARD.ordinal()) {
			disableOnKeyboard = Boolean.parseBoolean(values[DataEnum.DISSABLE_ON_KEYBOARD.ordinal()]) ? TriStateEnum.TRUE : TriStateEnum.FALSE;
		}

		if (values.length > DataEnum.ORDER.ordinal()) {
			this.order = Integer.parseInt(values[DataEnum.ORDER.ordinal()]);
		}
		
		if (VersionUtil.isSpenMode(context)) {
			if (values.length > DataEnum.METASTATE.ordinal()) {
				this.metastate = Integer.parseInt(values[DataEnum.METASTATE.ordinal()]);
			}
		} else {
			// Outside spen mode the metastate field is ignored and cleared, so such gestures match
			// only a metastate of 0.
			metastate = 0;//drop all spen modifiers
		}
		
		this.displayName = null;
		
		return result;
	}
	
    @Override
    public boolean hit(Context context, MotionMap mm, boolean maxHit, boolean force) {
		if (holdGesture || tapGesture) {
			if (tapGesture && force && mm.getTapPoints() == pointCount && mm.getTapCount() == gesturePath.size() && mm.getTapMetastate() == metastate) {
				return true;
			}
    		return false;
    	} else if (rotateGesture) {
    		return hitRotate(mm, maxHit, force);
    	}
    	if (metastate == mm.getMetastate()) {
    		if (isCollision()) {
				if (!force) return false;
    			maxHit = true;
    		}
			if (mm.size() == pointCount) {
				for (int i = 0; i < mm.size(); i++) {
					// Stack element 0 is the start motion, so a moving pointer needs at least one
					// entry per step plus one. For a 2-step path, a stack of size 2 is rejected,
					// while sizes 1 (a still pointer) and 3 or more pass on.
					if (mm.getStack(i).size() < gesturePath.size() + 1 && mm.getStack(i).size() > 1) {
						return false;
					}
				}
				if (testPath8(context, mm, maxHit, force)) {
					SLF.v("Hit Gesture:", name);
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * Matches on pointer count and metastate alone, with no movement check, and only while not
     * forced.
     */
    public boolean hitOnHold(Context context, MotionMap mm, boolean maxHit, boolean force) {
        return holdGesture && !force && mm.size() == pointCount && metastate == mm.getMetastate();
    }

	/**
	 * Needs at least two pointers and exactly pointCount of them. Each pointer's start-to-end turn
	 * about the centre of the start points must equal the path's rotation step, with one pointer
	 * allowed to fail. A pointer with a single motion has no direction, so it counts as invalid
	 * twice and rejects the match.
	 */
	private boolean hitRotate(MotionMap mm, boolean maxHit, boolean force) {
		if (maxHit && !force) {
			return false;
		}
		if (mm.size() != pointCount || pointCount < 2) {
			return false;
		}
		PointF center = getCenter(mm);
		Direction rotationDirection = gesturePath.get(0);
		int invalid = 0;
		for (int i = 0; i < mm.size(); i++) {
			MotionStack stack = mm.getStack(i);
			float startX = stack.get(0).getX();
			float startY = stack.get(0).getY();
			if (stack.size() < 2) {
				if (invalid > 0) return false;
				invalid++;
			}
			float endX = stack.getLastMotion().getX();
			float endY = stack.getLastMotion().getY();
			Direction direction = getRotationDirection(center.x, center.y, startX, startY, endX, endY);
			if (direction != rotationDirection) {
				if (invalid > 0) return false;
				invalid++;
			}
		}
		// Also needs at least one pair of pointers whose latest directions are not similar; pairs
		// with a null direction are skipped.
		int similar = 0;
		for (int i = 0; i < mm.size(); i++) {
			MotionStack stack1 = mm.getStack(i);
			for (int j = i + 1; j < mm.size(); j++) {
				MotionStack stack2 = mm.getStack(j);
				if (stack1.peek().getDirection() != null && stack2.peek().getDirection() != null) {
					if (!stack1.peek().getDirection().isSimilarDirection(stack2.peek().getDirection())) {
						similar++;
					}
				}
    		}
    	}
		return similar > 0;
	}
	
	/**
	 * Midpoint of the bounding box of each pointer's first motion. Starts at (100,200) and
	 * (300,400) give (200,300). Stack 0 must hold at least one motion.
	 */
	private PointF getCenter(MotionMap mm) {
		Motion first = mm.getStack(0).get(0);
		float minX = first.getX();
		float minY = first.getY();
		float maxX = first.getX();
		float maxY = first.getY();
		for (int i = 1; i < mm.size(); i++) {
			Motion point = mm.getStack(i).get(0);
			minX = Math.min(minX, point.getX());
			minY = Math.min(minY, point.getY());
			maxX = Math.max(maxX, point.getX());
			maxY = Math.max(maxY, point.getY());
		}
		
		return new PointF((minX + maxX) / 2, (minY + maxY) / 2);
	}

	/**
	 * Returns 顺时针旋转 for a positive angle change and 逆时针旋转 for a negative one. It returns null when
	 * the turn is 0.2 rad or less, when either distance to the centre is zero, or when the radius
	 * changed too much.
	 */
	private Direction getRotationDirection(float centerX, float centerY, float startX, float startY, float endX, float endY) {
		double startAngle = Math.atan2(startY - centerY, startX - centerX);
		double endAngle = Math.atan2(endY - centerY, endX - centerX);
		// Unwraps the end by a full turn when the angles lie more than π apart, so a turn across
		// the ±π seam, either way, reads as a small step.
		if (endAngle - startAngle > Math.PI) {
			endAngle -= 2 * Math.PI;
		} else if (endAngle - startAngle < -Math.PI) {
			endAngle += 2 * Math.PI;
		}
		double angleDifference = endAngle - startAngle;
		double distanceRatio = 0;
		Direction rotationDirection = null;
		
		if (Math.abs(angleDifference) > 0.2) {
			
			float d1 = PointF.length(startY - centerY, startX - centerX);
			float d2 = PointF.length(endY - centerY, endX - centerX);
			
			if (d1 > 0 && d2 > 0) {
				if (d1 > d2) {
					// Relative radius change: larger over smaller minus one. With radii 100 and
					// 120 the ratio is 0.2, so a 0.3 rad turn passes; with 160 the ratio is 0.6
					// and fails the 0.5 cap.
					distanceRatio = d1 / d2 - 1;
				} else {
					distanceRatio = d2 / d1 - 1;
				}
				
				if (Math.abs(angleDifference) > distanceRatio && distanceRatio < .5) {
					rotationDirection = angleDifference > 0 ? Direction.顺时针旋转 : Direction.逆时针旋转;
				}
			}
		}
		return rotationDirection;
	}

	/**
	 * Ordinals are the field positions in parseData's "|"-separated text, so reordering the
	 * constants changes how saved data is read.
	 */
	private enum DataEnum {
		TRIGGER, DISSABLE_ON_KEYBOARD, ORDER, METASTATE
	}

	// Four-direction match: a diagonal counts as its horizontal or vertical component
	private boolean compare4(Direction expected, Direction actual) {
		if (expected == actual) {
			return true;
		}
		// Diagonal, tap, hold, rotate and pinch steps fall to the default case and match only
		// themselves.
		switch (expected) {
		case 左:
			return actual == Direction.上_左 || actual == Direction.下_左;
		case 右:
			return actual == Direction.上_右 || actual == Direction.下_右;
		case 上:
			return actual == Direction.上_左 || actual == Direction.上_右;
		case 下:
			return actual == Direction.下_左 || actual == Direction.下_右;
		default:
			return false;
		}
	}

	/**
	 * Each pointer's stack must follow the path in four-direction terms. If the path contains a 缩进
	 * or 展开 step, the first one found decides the result through testPinch or testExpand.
	 */
	private boolean testPath4(Context context, MotionMap mm) {
		for (int i = 0; i < mm.size(); i++) {
			if (!testPath4(mm.getStack(i))) {
				return false;
			}
		}
		for (int j = 0; j < gesturePath.size(); j++) {
			if (gesturePath.get(j) == Direction.缩进) {
				return testPinch(context, mm, 0);
			}
			if (gesturePath.get(j) == Direction.展开) {
				return testExpand(context, mm, 0);
			}
		}
		return true;
	}

	// Walks the stack against the path, allowing a single step back after a mismatch
	private boolean testPath4(MotionStack stack) {
		int pathIndex = 0;
		boolean canStepBack = true;
		// Starts at 1 because stack element 0 is the start motion. For path 上, 右 and moves 上, 上,
		// 右: the second 上 fails against 右, steps back to 上, matches, and then 右 completes the
		// path.
		int i = 1;
		while (i < stack.size()) {
			// Reaching the end of the path, or a 缩进 or 展开 step, accepts the stack without checking
			// its remaining motions.
			if (pathIndex >= gesturePath.size() || gesturePath.get(pathIndex) == Direction.缩进
					|| gesturePath.get(pathIndex) == Direction.展开) {
				return true;
			}
			if (compare4(gesturePath.get(pathIndex), stack.get(i).getDirection())) {
				pathIndex++;
				i++;
				canStepBack = true;
			} else if (!canStepBack || pathIndex <= 0) {
				return false;
			} else {
				pathIndex--;
				canStepBack = false;
			}
		}
		return pathIndex >= gesturePath.size();
	}
	
	/**
	 * Checks step j against motion j+1 of every moving pointer; stacks of size 1 or less are
	 * skipped. A 缩进 or 展开 step ends the walk, and testPinch or testExpand gives the result. hits
	 * counts the moving pointers on the first step. Steps that are only similar are tallied.
	 */
	private boolean testPath8(Context context, MotionMap mm, boolean maxHit, boolean force) {
		boolean lastElement = false;
		int hits = 0;
		int similar = 0;
		for (int j = 0; j < gesturePath.size(); j++) {
			if (j == gesturePath.size() - 1) {
				lastElement = true;
			}
			Direction path = gesturePath.get(j);
			if (path == Direction.缩进) {
				return testPinch(context, mm, 0);
			}
			if (path == Direction.展开) {
				return testExpand(context, mm, 0);
			}
			for (int i = 0; i < mm.size(); i++) {
				MotionStack stack = mm.getStack(i);
				if (stack.size() <= 1) {
					continue;
				}
				if (j == 0) {
					hits++;
				}
				if (stack.size() < j + 1) {
					return false;
				} else if (stack.get(j + 1).getDirection() != path) {
					if (stack.get(j + 1).getDirection().isSimilarDirection(path)) {
						similar++;
					} else {
						return false;
					}
				}
				// On the last step, in exact mode (maxHit, or fewer moving pointers than
				// pointCount so far), a stack with motions beyond the path rejects the match.
				boolean exact = maxHit || hits < pointCount;
				if (lastElement && exact && stack.size() - 1 > gesturePath.size()) {
					return false;
    			}
			}
		}
		if (strictMode && similar > 0 && !force) {
			return false;
		}
		// Similar steps may be at most half of all pointer-steps, by integer division. One pointer
		// on a 3-step path allows 1; 2 similar steps reject.
		if (similar > (hits * gesturePath.size()) / 2) {
			return false;
		}
		// Unless forced, every required pointer must have moved; a forced test needs only one.
		return (force && hits > 0) || hits == pointCount;
	}
	
    public boolean isCollision() {
		return collision;
	}

	public void setCollision(boolean collision) {
		this.collision = collision;
	}
	
	/**
	 * True when any of this gesture's starting zones collides with any of the other's, by
	 * TriggerEnum.isCollision.
	 */
	public boolean isCollision(CustomGesture gesture) {
		for(TriggerEnum z1 : startingZones) {
			for(TriggerEnum z2 : gesture.startingZones) {
				if (z1.isCollision(z2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps only the entries equal to notRemove, removing through the iterator so the list can
	 * change during the walk.
	 */
	private void cleanupPath(Direction notRemove) {
		for (Iterator<Direction> i = gesturePath.iterator(); i.hasNext();) {
			if (i.next() != notRemove) {
				i.remove();
			}
		}
	}
    private void trimPathAfterFirst() {
		Direction first = gesturePath.get(0);
		gesturePath.clear();
		gesturePath.add(first);
	}
	private void trimPathAfterExpand() {
		for (int i = 0; i < gesturePath.size(); i++) {
			Direction direction = gesturePath.get(i);
			if (direction == Direction.展开 || direction == Direction.缩进) {
				// subList returns a view backed by the old list, so gesturePath stays tied to that
				// list from here on.
				gesturePath = gesturePath.subList(0, i + 1);
				break;
			}
		}
	}
	
	public boolean isTapGesture() {
		return tapGesture;
	}
	
	public boolean isHoldGesture() {
		return holdGesture;
	}
	
	public boolean isRotateGesture() {
		return rotateGesture;
	}

	/**
	 * Scans the current path, so after parse it reflects the trimmed list.
	 */
	public boolean calculateIsExpandGesture() {
		for (Direction direction : gesturePath) {
			if (direction == Direction.展开 || direction == Direction.缩进) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isExpandGesture() {
		return expandGesture;
	}

	public boolean isIgnorePause() {
		return ignorePause;
	}

	public void setIgnorePause(boolean ignorePause) {
		this.ignorePause = ignorePause;
	}
	
	/**
	 * The other path must be at least as long. Its prefix must match this path step by step, each
	 * step equal or similar, with similar steps at most half of this path's length. It also
	 * requires this gesture to use one pointer. A 3-step path allows 1 similar step.
	 */
	protected boolean isSimilarPath(CustomGesture otherGesture) {
		int similar = 0;
		if (otherGesture.gesturePath.size() < gesturePath.size()) {
			return false;
		}
		for (int j = 0; j < gesturePath.size(); j++) {
			Direction path1 = gesturePath.get(j);
			Direction path2 = otherGesture.gesturePath.get(j);
			if (path2 != path1) {
				if (path2.isSimilarDirection(path1)) {
					similar++;
				} else {
					return false;
				}
    		}
		}
		return similar <= gesturePath.size() / 2 && 1 == pointCount;
	}

	public void setName(String name) {
		this.name = name;
		this.displayName = null;
	}

	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	public TriggerEnum[] getStartingZones() {
		return startingZones;
	}

	public void setStartingZones(TriggerEnum ... startingZones) {
		this.startingZones = startingZones;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}
	
	/**
	 * For a tap gesture this is the tap count, because parse keeps only the 点击 steps.
	 */
	public int getGestureSize() {
		return gesturePath.size();
	}
	
	/**
	 * Returns the live list, so a caller's changes alter what hit matches.
	 */
	public List<Direction> getGesturePath() {
		return gesturePath;
	}

    /**
     * True for any subclass instance; only a plain CustomGesture reports false.
     */
    public boolean isDefaultGesture() {
		return !this.getClass().equals(CustomGesture.class);
	}

	/**
	 * Needs exactly pointCount pointers and no more than 12 motions across all stacks. Each
	 * pointer must have moved at least the configured delta farther from the start-point centre.
	 * For example, with delta 30, a pointer going from 50 to 90 pixels away counts.
	 */
	public boolean testExpand(Context context, MotionMap mm, int distance) {
		if (mm.size() != getPointCount()) {
			return false;
        }
        int match = 0;
        // Each pointer counts once, though later pointers are checked again in each earlier
        // pointer's inner loop.
        boolean[] moved = new boolean[mm.size()];
		int delta = PropertiesRepository.getInstance(context).getGestureDelta();
        int count = 0;
        // A pointer's rotation is counted once on its own pass and once more in the inner loop of
        // each earlier pointer, so this total can exceed the pointer count.
        int totalRotationHits = 0;
        // Counts pairs of pointers whose latest directions are not similar.
        int totalPathHits = 0;
        PointF center = getCenter(mm);
        for (int i = 0; i < mm.size(); i++) {
            MotionStack stack = mm.getStack(i);
            Motion first = stack.firstElement();
            Motion last = stack.getLastMotion();
			count += stack.size();
			if (count > 12) {
				return false;
            }
            if (last != null) {
				float d1 = PointF.length(last.getX() - center.x, last.getY() - center.y);
				float d2 = PointF.length(first.getX() - center.x, first.getY() - center.y);
				float d = d1 - d2;
                // Counts a pointer whose distance from the center grew by at least the configured
                // delta.
                if (d >= delta) {
                    moved[i] = true;
                }
				Direction direction = getRotationDirection(center.x, center.y, first.getX(), first.getY(), last.getX(), last.getY());
				if (direction != null) {
                    totalRotationHits++;
                }
                for (int j = i + 1; j < mm.size(); j++) {
                    MotionStack stack2 = mm.getStack(j);
                    Motion first2 = stack2.firstElement();
					Motion last2 = stack2.getLastMotion();
                    if (stack.peek().getDirection() != null && stack2.peek().getDirection() != null) {
						if (!stack.peek().getDirection().isSimilarDirection(stack2.peek().getDirection())) {
							totalPathHits++;
                    }
                }
					if (last2 != null) {
						d1 = PointF.length(last2.getX() - center.x, last2.getY() - center.y);
						d2 = PointF.length(first2.getX() - center.x, first2.getY() - center.y);
						d = d1 - d2;
						if (d >= delta) {
							moved[j] = true;
						}
					}
					if (last2 != null) {
						direction = getRotationDirection(center.x, center.y, first2.getX(), first2.getY(), last2.getX(), last2.getY());
						if (direction != null) {
							totalRotationHits++;
						}
					}
            }
            }
        }
        for (boolean m : moved) {
            match += m ? 1 : 0;
        }
        // Needs at least two pointers, and all of them must have moved outward. The pair count
        // must exceed size minus 3: always true for 2 pointers, at least one dissimilar pair for
        // 3. In strict mode the rotation total must be at most the pointer count.
        return match > 1
		&& match >= mm.size()
		&& totalPathHits > mm.size() - 3
        && (!strictMode || totalRotationHits <= mm.size());
    }


	/**
	 * Mirrors testExpand, but each pointer must end at least delta closer to the start-point
	 * centre, since the distance is taken as start minus end.
	 */
	public boolean testPinch(Context context, MotionMap mm, int distance) {
		if (mm.size() != getPointCount()) {
			return false;
        }
        int match = 0;
        // Each pointer counts once, though later pointers are checked again in each earlier
        // pointer's inner loop.
        boolean[] moved = new boolean[mm.size()];
		int delta = PropertiesRepository.getInstance(context).getGestureDelta();
        int count = 0;
        int totalRotationHits = 0;
        int totalPathHits = 0;
        PointF center = getCenter(mm);
        for (int i = 0; i < mm.size(); i++) {
            MotionStack stack = mm.getStack(i);
            Motion first = stack.firstElement();
			Motion last = stack.getLastMotion();
            count += stack.size();
			if (count > 12) {
				return false;
            }
            if (last != null) {
				float d1 = PointF.length(first.getX() - center.x, first.getY() - center.y);
				float d2 = PointF.length(last.getX() - center.x, last.getY() - center.y);
				float d = d1 - d2;
                if (d >= delta) {
                    moved[i] = true;
                }
				Direction direction = getRotationDirection(center.x, center.y, first.getX(), first.getY(), last.getX(), last.getY());
				if (direction != null) {
                    totalRotationHits++;
                }
                for (int j = i + 1; j < mm.size(); j++) {
                    MotionStack stack2 = mm.getStack(j);
                    Motion first2 = stack2.firstElement();
					Motion last2 = stack2.getLastMotion();
                    if (stack.peek().getDirection() != null && stack2.peek().getDirection() != null) {
						if (!stack.peek().getDirection().isSimilarDirection(stack2.peek().getDirection())) {
							totalPathHits++;
                    }
                }
					if (last2 != null) {
						d1 = PointF.length(first2.getX() - center.x, first2.getY() - center.y);
						d2 = PointF.length(last2.getX() - center.x, last2.getY() - center.y);
						d = d1 - d2;
						if (d >= delta) {
							moved[j] = true;
						}
					}
					if (last2 != null) {
						direction = getRotationDirection(center.x, center.y, first2.getX(), first2.getY(), last2.getX(), last2.getY());
						if (direction != null) {
							totalRotationHits++;
						}
					}
            }
            }
        }
        for (boolean m : moved) {
            match += m ? 1 : 0;
        }
        // Same checks as testExpand, except strict mode caps the rotation total at half the
        // pointer count by integer division: 1 for two pointers, 1 for three.
        return match > 1
		&& match >= mm.size()
		&& totalPathHits > mm.size() - 3
        && (!strictMode || totalRotationHits <= mm.size() / 2);
    }

	@Override
	public Gesture.GestureType getType() {
		return gestureTemplate != null ? Gesture.GestureType.GRAPHICAL : Gesture.GestureType.PATH;
	}

	public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate() {
		return gestureTemplate;
	}

	/**
	 * The template must be non-null, because its back-reference to this gesture is set right away.
	 * Setting a template makes getType report GRAPHICAL.
	 */
	public void setGraphicalGestureTemplate(ContinuousGestureRecognizer.Template gestureTemplate) {
		this.gestureTemplate = gestureTemplate;
		this.gestureTemplate.customGesture = this;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return displayName != null ? displayName : name;
	}

	/**
	 * A negative state gives the bare display name, 1 appends ON, and every other value, including
	 * 0, appends OFF.
	 */
	public String getNameWithState(Context context, int listenerState) {
		if (listenerState < 0) {
			return getDisplayName(context);
		} else if (listenerState == 1) {
			return getDisplayName(context) + ": " + "ON";
		} else {
			return getDisplayName(context) + ": " + "OFF";
		}
	}
}
