// Stand-in for MPAndroidChart's Legend: keeps the legend settings (the stand-in charts draw no legend).
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	private LegendPosition position;
	private float xEntrySpace;
	private float yEntrySpace;
	private boolean enabled = true;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setXEntrySpace(float xEntrySpace) {
		this.xEntrySpace = xEntrySpace;
	}

	public void setYEntrySpace(float yEntrySpace) {
		this.yEntrySpace = yEntrySpace;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
