// Stand-in for MPAndroidChart's LineDataSet: the points of one line and its style.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;
	private int color;
	/**
	 * Circle drawing, highlight colour and value text colour are kept without getters, unlike
	 * MPAndroidChart, and are never drawn.
	 */
	private boolean drawCircles = true;
	private boolean drawFilled;
	private int fillColor;
	private int highLightColor;
	private int valueTextColor;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawCircles(boolean drawCircles) {
		this.drawCircles = drawCircles;
	}

	public void setDrawFilled(boolean drawFilled) {
		this.drawFilled = drawFilled;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setHighLightColor(int highLightColor) {
		this.highLightColor = highLightColor;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public int getFillColor() {
		return fillColor;
	}
}
