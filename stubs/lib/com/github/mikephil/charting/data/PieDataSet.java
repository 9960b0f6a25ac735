// Stand-in for MPAndroidChart's PieDataSet: the slice values and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * Slice space, selection shift and value text colour are kept but never read, unlike
	 * MPAndroidChart.
	 */
	private float sliceSpace;
	private float selectionShift;
	private int valueTextColor;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public void setSelectionShift(float selectionShift) {
		this.selectionShift = selectionShift;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public List<Integer> getColors() {
		return colors;
	}
}
