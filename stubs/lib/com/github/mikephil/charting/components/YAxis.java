// Stand-in for MPAndroidChart's YAxis: keeps the y axis settings.
package com.github.mikephil.charting.components;

public class YAxis {
	private boolean enabled = true;
	private boolean drawGridLines = true;
	private int textColor;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
