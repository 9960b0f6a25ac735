// Stand-in for MPAndroidChart's XAxis: keeps the x axis settings.
package com.github.mikephil.charting.components;

public class XAxis {
	public enum XAxisPosition {
		BOTTOM
	}

	private boolean drawGridLines = true;
	private XAxisPosition position;

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}
}
