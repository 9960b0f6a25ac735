/*
 * Supplies a wheel's rows as text views for a fixed integer range, where index 0 maps to minValue
 * and both ends are counted. getTextView reuses a TextView the wheel hands back and otherwise
 * builds a centred, styled one. Numbered rows and blank rows both go through getTextView.
 */
package com.SolriVel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * Wheel items for the whole numbers minValue..maxValue, shown with at least two digits.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView item = getTextView(cachedView);
		// Pads to at least two digits, so with minValue 0, index 5 shows "05" while 123 stays
		// "123". Locale.US keeps the digits ASCII whatever the device locale is.
		item.setText(String.format(Locale.US, "%02d", minValue + index));
		return item;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items, and a maxValue one below minValue gives 0.
		return maxValue - minValue + 1;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView item = getTextView(cachedView);
		item.setText("");
		return item;
	}

	// The range never changes, so there is nothing to report to observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private TextView getTextView(View cachedView) {
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView item = new TextView(context);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(18);
		item.setTextColor(0xFF333333);
		return item;
	}
}
