package com.SolriVel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel showing the current item of its WheelViewAdapter in the middle and its neighbours above
 * and below, dimmed. A vertical drag moves the current item one step per row height; tapping a
 * neighbour makes it current.
 */
public class WheelView extends LinearLayout {

	/** Rows shown; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private float lastY;
	private boolean isScrolling;
	private final int touchSlop;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and stop at the ends otherwise. The
	 * changing listeners hear of a real change only.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// On a cyclic wheel with 10 items, -1 becomes 9 and 12 becomes 2. Otherwise -1 becomes 0
		// and 12 becomes 9.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run before the rows are rebuilt, so while they are called the rows still
			// show the old item.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		buildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		buildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Item index shown in the given row, or -1 for a row past the ends of a non-cyclic wheel. */
	private int indexOfRow(int row) {
		int count = viewAdapter.getItemsCount();
		// Row 2 of 5 is the middle one. With currentItem 0, row 0 asks for index -2.
		int index = currentItem + row - VISIBLE_ITEMS / 2;
		if (count > 0 && isCyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/** Rebinds the rows, handing the adapter the old row views to reuse. */
	private void buildItems() {
		if (viewAdapter == null) {
			return;
		}
		View[] cached = new View[VISIBLE_ITEMS];
		// Row i gets back the view row i had before, so the adapter can recycle it for the same
		// row.
		for (int i = 0; i < getChildCount() && i < VISIBLE_ITEMS; i++) {
			cached[i] = getChildAt(i);
		}
		removeAllViews();
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = indexOfRow(row);
			View item = index >= 0 ? viewAdapter.getItem(index, cached[row], this)
					: viewAdapter.getEmptyItem(cached[row], this);
			item.setAlpha(row == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
			// A height of zero with weight 1 shares the wheel's height equally between the five
			// rows.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return false;
		}
		// A 250 px tall wheel gives 50 px rows.
		float rowHeight = getHeight() / (float) VISIBLE_ITEMS;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			isScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (Math.abs(dy) > touchSlop) {
				isScrolling = true;
			}
			// Dragging down brings the previous item to the middle, dragging up the next one.
			while (dy >= rowHeight) {
				setCurrentItem(currentItem - 1);
				// lastY moves one row per step, so the leftover is kept. With 50 px rows, a 120 px
				// drag down steps back twice and carries 20 px.
				lastY += rowHeight;
				dy -= rowHeight;
			}
			while (dy <= -rowHeight) {
				setCurrentItem(currentItem + 1);
				lastY -= rowHeight;
				dy += rowHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap without a drag makes the tapped row current.
			if (!isScrolling) {
				// The row is clamped because a touch can end outside the view. With 50 px rows, y
				// = 130 is row 2, the current item.
				int row = Math.max(0, Math.min(VISIBLE_ITEMS - 1, (int) (event.getY() / rowHeight)));
				int index = indexOfRow(row);
				if (index >= 0) {
					setCurrentItem(index);
				}
			}
			break;
		}
		// Returning true for every event, ACTION_DOWN included, is what keeps the move and up
		// events coming to this view.
		return true;
	}
}
