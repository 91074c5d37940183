/*
 * Draws a gesture as a stroked shape over the image, taken either from a recognizer template (a
 * list of points in which null separates strokes) or from a list of Direction values plus a point
 * count. Each setter stores one source, clears the other and requests a redraw. onDraw first sizes
 * the paints from the canvas, then draws the template if one is set, and otherwise the direction
 * path. A direction path is built in relative coordinates into two reused Path objects: the
 * stroke, and the circles that mark where strokes start. These are then centred on the canvas and
 * shrunk if they fill more than 70% of it. A list with a single direction uses pointCount to
 * repeat its stroke; longer lists chain one segment per direction.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvodex.gesturecontrol.Motion.Direction;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;

import java.util.List;

public class GestureImageView extends ImageView {
	/**
	 * startPaint is copied from paint in init, so the two differ only in colour; onDraw overwrites
	 * both stroke widths on every draw.
	 */
	private Paint paint, startPaint;
	private List<Direction> gesturePath;
	/**
	 * Read only when the list holds exactly one direction, where it sets how many parallel strokes
	 * or markers are drawn; it is ignored in template mode.
	 */
	private int pointCount;
	private boolean hide;
	private boolean gestureEnabled = true;

	/**
	 * Reused on every draw and reset at the start of each drawing routine; startPointPath is
	 * filled only in direction mode, while template mode draws its start circles straight onto the
	 * canvas.
	 */
	private Path path = new Path();
	private Path startPointPath = new Path();

	private RectF bounds = new RectF();
	private RectF canvasBounds = new RectF();

	private ContinuousGestureRecognizer.Template gestureTemplate;

	public GestureImageView(Context context) {
		super(context);
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * The corner radius and stroke width set here are placeholders, because onDraw replaces them
	 * from the canvas size before anything is drawn.
	 */
	private void init() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.gesture_path));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setStrokeWidth(5);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		startPaint = new Paint(paint);
		startPaint.setColor(getResources().getColor(R.color.gesture_start));
		startPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}


	/**
	 * The path is built around the origin, moved so that its bounding box is centred, and scaled
	 * down if it is too large, before the markers and then the stroke are drawn.
	 */
	private void onDrawPath(Canvas canvas) {
		if (gesturePath == null || hide) {
			return;
		}
		path.reset();
		startPointPath.reset();
		canvasBounds.left = 0;
		canvasBounds.top = 0;
		canvasBounds.right = canvas.getWidth();
		canvasBounds.bottom = canvas.getHeight();

		// Integer division applies before clamping: a 400x300 canvas gives min(10, 300/20=15) =
		// 10, while a 40x40 canvas gives 40/20 = 2, which is raised to the floor of 3.
		final float spaceBetweenCircleAndLine = Math.max(Math.min(10, Math.min(canvas.getWidth(), canvas.getHeight()) / 20), 3);
		if (gestureEnabled) {
			paint.setColor(getResources().getColor(R.color.gesture_path));
		} else {
			paint.setColor(getResources().getColor(R.color.gesture_path_disabled));
		}

		// An empty list goes to the multi-segment branch, which then adds nothing to either path.
		if (gesturePath.size() == 1) {
			prepareSingleSegmentPath(canvas, spaceBetweenCircleAndLine);
		} else {
			prepareMultiSegmentPath(canvas, spaceBetweenCircleAndLine);
		}
		// At this point we know the whole path bounds coordinates
		path.computeBounds(bounds, true);
		// Center the path inside canvas
		float offsetX = (canvas.getWidth() - bounds.width()) / 2 - bounds.left;
		// Only the stroke path's bounds are used, so the markers move by the same offset and keep
		// their place relative to the stroke rather than being centred on their own.
		float offsetY = (canvas.getHeight() - bounds.height()) / 2 - bounds.top;
		path.offset(offsetX, offsetY);
		// Move the start point markers the same way
		startPointPath.offset(offsetX, offsetY);

		// Example: a stroke 350 wide on a 400x300 canvas exceeds 280, giving scale =
		// min(400/350*0.7, ...) = 0.8 at most, which shrinks it about the canvas centre.
		if (bounds.width() > canvas.getWidth() * .7 || bounds.height() > canvas.getHeight() * .7) {
			final float scale = Math.min(canvas.getWidth() / bounds.width() * .7f, canvas.getHeight() / bounds.height() * .7f);
			// Obtain the scaling matrix from the canvas and apply it to the paths
			canvas.save();

			// The scale is applied between save and restore only so the resulting matrix can be
			// read; the canvas itself is left unscaled, and the matrix is instead baked into both
			// paths.
			canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
			Matrix matrix = canvas.getMatrix();

			canvas.restore();

			path.transform(matrix);

			startPointPath.transform(matrix);
		}

		// The markers are drawn first so that the stroke is painted over them.
		canvas.drawPath(startPointPath, startPaint);
		canvas.drawPath(path, paint);
	}

	/**
	 * Template points are already fitted to the canvas by normalize, so no centring or scaling
	 * follows.
	 */
	private void onDrawTemplate(Canvas canvas) {
		if (gestureTemplate == null || hide) {
			return;
		}
		path.reset();
		final int paddingPixels = canvas.getWidth() / 10;
		final int paddingPixelsVertical = canvas.getHeight() / 10;
		// Example: 400x300 gives padding of 40 and 30, and min(40, 30)/2 = 15 is capped at 10.
		final float spaceBetweenCircleAndLine = Math.max(Math.min(10, Math.min(paddingPixels, paddingPixelsVertical) / 2), 3);

		// The inner rectangle left after padding each side is passed to normalize, and the points
		// it returns are drawn as-is in canvas coordinates.
		final List<ContinuousGestureRecognizer.Pt> pts = ContinuousGestureRecognizer.normalize(gestureTemplate.pts, paddingPixels, paddingPixelsVertical,
				canvas.getWidth() - 2 * paddingPixels, canvas.getHeight() - 2 * paddingPixelsVertical);

		if (gestureEnabled) {
			paint.setColor(getResources().getColor(R.color.gesture_path));
		} else {
			paint.setColor(getResources().getColor(R.color.gesture_path_disabled));
		}

		boolean isStart = true;
		if (gestureTemplate != null) {
			for (ContinuousGestureRecognizer.Pt templatePt : pts) {
				// A null entry ends the current stroke, so the next point opens a new subpath and
				// gets its own start circle.
				if (templatePt == null) {
					isStart = true;
					continue;
				}
				if (isStart) {
					isStart = false;
					path.moveTo(templatePt.x,templatePt.y);
					canvas.drawCircle(templatePt.x, templatePt.y, spaceBetweenCircleAndLine, startPaint);
				} else {
					path.lineTo(templatePt.x, templatePt.y);
				}
			}
		}

		canvas.drawPath(path, paint);
	}

	/**
	 * Every segment is a relative line from the current point, so the shape starts at the origin,
	 * where a single start marker is placed.
	 */
	private void prepareMultiSegmentPath(Canvas canvas, float spaceBetweenCircleAndLine) {
		if (!gesturePath.isEmpty()) {
			startPointPath.addCircle(0, 0, spaceBetweenCircleAndLine, Path.Direction.CW);
		}

		final float lineWidth = canvas.getWidth() * .65f;
		final float lineHeight = canvas.getHeight() * .65f;

		final float stepDistance = spaceBetweenCircleAndLine * 2;

		// Shift applied when a segment reverses the previous one, so the two don't overlap
		float additionalStep = 0;

		Direction last = null;

		// Build the shape path
		for (final Direction direction : gesturePath) {
			// Vertical offsets follow screen coordinates, so a positive y moves down.
			switch (direction) {
				case 下:
					if (last == Direction.上 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(additionalStep, lineHeight);
					break;
				case 左:
					if (last == Direction.右 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(-lineWidth, additionalStep);
					break;
				case 右:
					if (last == Direction.左 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(lineWidth, additionalStep);
					break;
				case 上:
					if (last == Direction.下 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(additionalStep, -lineHeight);
					break;
				case 上_右:
					if (last == Direction.下_左 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					// For diagonals the shift goes on both axes, which moves the reversed stroke
					// off the line of the previous one.
					path.rLineTo(lineWidth + additionalStep, -lineHeight + additionalStep);
					break;
				case 下_左:
					if (last == Direction.上_右 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(-lineWidth + additionalStep, lineHeight + additionalStep);
					break;
				case 下_右:
					if (last == Direction.上_左 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(lineWidth + additionalStep, lineHeight + additionalStep);
					break;
				case 上_左:
					if (last == Direction.下_右 && additionalStep == 0) {
						additionalStep = stepDistance;
					} else {
						additionalStep = 0;
					}
					path.rLineTo(-lineWidth + additionalStep, -lineHeight + additionalStep);
					break;
				case 展开:
				case 缩进:
					// Four spokes of a third of the line length are drawn from the current point,
					// each followed by a move back to it, so the pen ends where it started; both
					// cases draw the same X.
					final float segmentWidth = lineWidth / 3;
					final float segmentHeight = lineHeight / 3;

					path.rLineTo(segmentWidth, segmentHeight);
					path.rMoveTo(-segmentWidth, -segmentHeight);
					path.rLineTo(-segmentWidth, segmentHeight);
					path.rMoveTo(segmentWidth, -segmentHeight);
					path.rLineTo(segmentWidth, -segmentHeight);
					path.rMoveTo(-segmentWidth, segmentHeight);
					path.rLineTo(-segmentWidth, -segmentHeight);
					path.rMoveTo(segmentWidth, segmentHeight);
					break;
				case 点击:
					// The arcs are centred on the absolute origin, not on the current point, and
					// their radius grows with the accumulated additionalStep. Example: space 10
					// gives radius 30 from a zero step. The non-zero step left behind also blocks
					// the shift on the next reversal.
					final float rectWidth = spaceBetweenCircleAndLine * 3;
					additionalStep += rectWidth;

					final RectF firstShapeRect = new RectF(-additionalStep, -additionalStep, additionalStep, additionalStep);
					final RectF secondShapeRect = new RectF(-additionalStep, -additionalStep, additionalStep, additionalStep);
					path.addArc(firstShapeRect, -50, 50);
					path.addArc(secondShapeRect, 130, 50);
					break;
				default:
					break;
			}
			last = direction;
		}
	}

	/**
	 * Strokes are repeated pointCount times, each offset by shift; a pointCount of 0 draws nothing
	 * for the looped cases.
	 */
	private void prepareSingleSegmentPath(Canvas canvas, float spaceBetweenCircleAndLine) {
		final float lineWidth = canvas.getWidth() * .65f;
		final float lineHeight = canvas.getHeight() * .65f;
		final float strokeWidth = paint.getStrokeWidth();
		// Four marker radii, e.g. 40 for a space of 10, separating the repeated strokes.
		final float shift = spaceBetweenCircleAndLine * 4;

		switch (gesturePath.get(0)) {
			case 下:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						// The move undoes the previous stroke's length and steps sideways, so each
						// new stroke starts level with the first one. Example with pointCount 2:
						// the strokes run down from x=0 and x=shift.
						path.rMoveTo(shift, -lineHeight);
					}
					path.rLineTo(0, lineHeight);
					startPointPath.addCircle(shift * i, 0, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 上:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(shift, lineHeight);
					}
					path.rLineTo(0, -lineHeight);
					startPointPath.addCircle(shift * i, 0, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 左:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(lineWidth, shift);
					}
					path.rLineTo(-lineWidth, 0);
					startPointPath.addCircle(0, shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 右:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(-lineWidth, shift);
					}
					path.rLineTo(lineWidth, 0);
					startPointPath.addCircle(0, shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 上_右:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(shift - lineWidth, shift + lineHeight);
					}
					path.rLineTo(lineWidth, -lineHeight);
					startPointPath.addCircle(shift * i, shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 下_左:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(shift + lineWidth, shift - lineHeight);
					}
					path.rLineTo(-lineWidth, lineHeight);
					startPointPath.addCircle(shift * i, shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 下_右:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(-shift - lineWidth, shift - lineHeight);
					}
					path.rLineTo(lineWidth, lineHeight);
					startPointPath.addCircle(-shift * i, shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 上_左:
				for (int i = 0; i < pointCount; i++) {
					if (i > 0) {
						path.rMoveTo(shift + lineWidth, -shift + lineHeight);
					}
					path.rLineTo(-lineWidth, -lineHeight);
					startPointPath.addCircle(shift * i, -shift * i, spaceBetweenCircleAndLine, Path.Direction.CW);
				}
				break;
			case 长按:
				for (int i = 0; i < pointCount; i++) {
					// Markers fill a 2x2 grid of pitch 2*shift, where i/2 is integer division:
					// i=0..3 give (0,0), (2s,0), (0,2s), (2s,2s).
					float dx = i % 2 == 0 ? 0 : shift * 2;
					float dy = i / 2 * shift * 2;
					// The last point (unless it is the fourth) is placed in the middle
					if (i != 3 && i == pointCount - 1) {
						dx = dy = shift;
					}

					startPointPath.addCircle(dx, dy, spaceBetweenCircleAndLine, Path.Direction.CW);
					path.addCircle(dx, dy, spaceBetweenCircleAndLine / 2, Path.Direction.CW);
					path.addCircle(dx, dy, spaceBetweenCircleAndLine + strokeWidth, Path.Direction.CW);
				}
				break;
			case 顺时针旋转:
				// Markers are spread evenly around an ellipse starting at -45 degrees, with x
				// taken from sine and y from cosine. Each draws a chord out to a point 36 degrees
				// earlier on a slightly larger ellipse; the opposite case uses 36 degrees later.
				double angleCW = Math.PI * 2 / pointCount;
				double currentCWAngle = -Math.PI / 4.0;
				for (int i = 0; i < pointCount; i++) {
					float dx = (float) Math.sin(currentCWAngle) * lineWidth * 0.8f;
					float dy = (float) Math.cos(currentCWAngle) * lineHeight * 0.8f;

					float dxLine = (float) Math.sin(currentCWAngle - Math.PI * 0.2) * lineWidth * 0.9f;
					float dyLine = (float) Math.cos(currentCWAngle - Math.PI * 0.2) * lineHeight * 0.9f;

					path.moveTo(dx, dy);
					startPointPath.addCircle(dx, dy, spaceBetweenCircleAndLine, Path.Direction.CW);
					path.lineTo(dxLine, dyLine);

					currentCWAngle += angleCW;
				}
				break;
			case 逆时针旋转:
				double angleCCW = Math.PI * 2 / pointCount;
				double currentCCWAngle = -Math.PI / 4.0;
				for (int i = 0; i < pointCount; i++) {
					float dx = (float) Math.sin(currentCCWAngle) * lineWidth * 0.8f;
					float dy = (float) Math.cos(currentCCWAngle) * lineHeight * 0.8f;
					float dxLine = (float) Math.sin(currentCCWAngle + Math.PI * 0.2) * lineWidth * 0.9f;
					float dyLine = (float) Math.cos(currentCCWAngle + Math.PI * 0.2) * lineHeight * 0.9f;

					path.moveTo(dx, dy);
					startPointPath.addCircle(dx, dy, spaceBetweenCircleAndLine, Path.Direction.CW);
					path.lineTo(dxLine, dyLine);

					currentCCWAngle += angleCCW;
				}
				break;
			case 点击:
				startPointPath.addCircle(0, 0, spaceBetweenCircleAndLine, Path.Direction.CW);
				// Only one mark is drawn here, whatever pointCount is, with arcs of radius shift
				// around the origin.
				float dimen = shift;
				final RectF firstRect = new RectF(-dimen, -dimen, dimen, dimen);
				final RectF secondRect = new RectF(-dimen, -dimen, dimen, dimen);
				path.addArc(firstRect, -50, 50);
				path.addArc(secondRect, 130, 50);
				break;

			case 缩进:
				// Strokes run from the full ellipse inward to 20% of its radius, with the marker
				// on the outer end; the next case reverses this, running outward from 30%.
				double delta = Math.PI * 2 / pointCount;
				double startAngle = -Math.PI / 4.0;
				for (int i = 0; i < pointCount; i++) {
					float sin = (float) Math.sin(startAngle);
					float cos = (float) Math.cos(startAngle);

					float dx = sin * lineWidth;
					float dy = cos * lineHeight;

					startPointPath.addCircle(dx, dy, spaceBetweenCircleAndLine, Path.Direction.CW);

					path.moveTo(dx, dy);
					path.lineTo(dx * 0.2f, dy * 0.2f);

					startAngle += delta;
				}
				break;

			case 展开:
				delta = (Math.PI * 2) / pointCount;
				startAngle = -Math.PI / 4.0;
				for (int i = 0; i < pointCount; i++) {
					float sin = (float) Math.sin(startAngle);
					float cos = (float) Math.cos(startAngle);

					float dx = sin * lineWidth;
					float dy = cos * lineHeight;

					startPointPath.addCircle(dx * .3f, dy * .3f, spaceBetweenCircleAndLine, Path.Direction.CW);

					path.moveTo(dx * .3f, dy * .3f);
					path.lineTo(dx, dy);

					startAngle += delta;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Normalize shape according to canvas size
		float pathRatio = Math.min(canvas.getWidth(), canvas.getHeight());
		// Example: on a 200x100 view, pathRatio 100 gives a corner radius of 10 and a stroke width
		// of 5 for both paints.
		paint.setPathEffect(new CornerPathEffect(pathRatio / 10f));
		paint.setStrokeWidth(pathRatio / 20f);
		startPaint.setStrokeWidth(pathRatio / 20f);

		if (gestureTemplate != null) {
			onDrawTemplate(canvas);
		} else {
			onDrawPath(canvas);
		}

		// The image drawable is drawn after the gesture, so it appears on top of it.
		super.onDraw(canvas);
	}

	public void resetGesture() {
		gestureTemplate = null;
		gesturePath = null;
		postInvalidate();
	}

	public void setGesture(ContinuousGestureRecognizer.Template template) {
		gestureTemplate = template;
		gesturePath = null;
		postInvalidate();
	}

	/**
	 * The list is kept by reference, so changes the caller makes to it show up on the next draw.
	 */
	public void setGesture(List<Direction> gesturePath, int pointCount) {
		this.gestureTemplate = null;
		this.gesturePath = gesturePath;
		this.pointCount = pointCount;
		postInvalidate();
	}

	/**
	 * No redraw is requested, so the new colour appears only on the next draw; setHide behaves the
	 * same way.
	 */
	public void setGestureEnabled(boolean gestureEnabled) {
		this.gestureEnabled = gestureEnabled;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
}
