package com.RalveTra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/***
 * 滚动选择器: shows the strings given to setData, the selected one in the middle, larger and
 * darker. A vertical drag moves the selection one item per item height; the listener hears of the
 * new selection when the finger is lifted.
 */
public class PickerView extends View {

	/** Rows shown above and below the selected one. */
	private static final int SIDE_ROWS = 2;

	/**
	 * Starts empty, so onDraw draws nothing until setData.
	 */
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private int mDownSelected = 0;
	private Paint mPaint;
	private float mItemHeight;
	private float mMaxTextSize;
	private float mLastY;
	/** How far the rows are dragged away from their resting place, in pixels. */
	private float mMoveLen = 0;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xFF333333);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** The middle item is selected at first. */
	public void setData(List<String> datas) {
		mDataList = datas;
		// 5 items select index 2, and 4 items also select index 2.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Five rows share the height. 500 px gives 100 px rows and text up to 70 px.
		mItemHeight = h / (2f * SIDE_ROWS + 1);
		mMaxTextSize = mItemHeight * 0.7f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDataList.isEmpty()) {
			return;
		}
		for (int i = -SIDE_ROWS; i <= SIDE_ROWS; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float offset = i * mItemHeight + mMoveLen;
			// 1 on the middle row, falling to 0 at the edge of the view.
			float scale = Math.max(0f, 1f - Math.abs(offset) / (getHeight() / 2f));
			// At scale 1 the text is full size with alpha 255. At scale 0 it is half size with
			// alpha 80.
			mPaint.setTextSize(mMaxTextSize * (0.5f + 0.5f * scale));
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs on the row's middle.
			float baseline = getHeight() / 2f + offset - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Kept so that lifting the finger reports only a changed selection.
			mDownSelected = mCurrentSelected;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Dragging down brings the previous item to the middle, dragging up the next one.
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2
					&& mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			// Past the first or last item the rows stop moving.
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rows snap back to their resting place.
			mMoveLen = 0;
			invalidate();
			// A cancel also reports the new selection.
			if (mCurrentSelected != mDownSelected && mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}
}
