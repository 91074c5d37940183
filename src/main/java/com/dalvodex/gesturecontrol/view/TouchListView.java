/*
 * Adds drag-to-reorder and drag-to-remove to a ListView without moving any row view during the
 * drag. onInterceptTouchEvent claims a press that lands in the grab strip on a data row and
 * remembers that row. onTouchEvent then swallows the gesture until the lift, when it reports
 * either a removal or a drop; a cancel just forgets the row.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. A drag starts on a row's grab strip (its
 * left edge); dropping it on another row reports both data positions (headers not counted) to the
 * DropListener, dropping it past the right half of the list reports it to the RemoveListener.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;

	/**
	 * Adapter position of the dragged row, headers included; INVALID_POSITION means no drag is in
	 * progress.
	 */
	private int dragPosition = INVALID_POSITION;
	private final int grabWidth;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48 dp in pixels; at density 2 the strip is 96 px wide.
		grabWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag can start only on a press, with a listener set and inside the strip; everything
		// else gets normal ListView handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (dropListener != null || removeListener != null)
				&& ev.getX() < grabWidth) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Header rows, footer rows and INVALID_POSITION (-1, a press below the last row) are
			// rejected, so a drag always starts on a data row.
			if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
				dragPosition = position;
				// Returning true takes the gesture away from the rows, so the rest of it arrives
				// in onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			final int from = dragPosition - getHeaderViewsCount();
			dragPosition = INVALID_POSITION;
			// Removal wins over a drop when both listeners are set; with width 480, a lift at x
			// 300 removes and one at x 200 drops.
			if (ev.getX() > getWidth() / 2 && removeListener != null) {
				removeListener.remove(from);
			} else if (dropListener != null) {
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (to == INVALID_POSITION) {
					// A lift outside every row goes to the first data row when it is above the
					// list, otherwise to the last data row.
					to = ev.getY() < 0 ? getHeaderViewsCount() : getCount() - getFooterViewsCount() - 1;
				}
				// Converts to data indexes; with one header, adapter position 3 becomes 2, and max
				// clamps a lift on a header to 0.
				dropListener.drop(from, Math.max(0, to - getHeaderViewsCount()));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		// Every event of a drag is consumed, moves included, and none of them draws anything.
		return true;
	}
}
