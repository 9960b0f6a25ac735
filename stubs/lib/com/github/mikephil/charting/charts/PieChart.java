// Stand-in for MPAndroidChart's PieChart: keeps its settings and data and draws the slices plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private PieData data;
	private String description;
	private boolean holeColorTransparent;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private boolean highlightEnabled = true;
	private boolean drawHoleEnabled = true;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private boolean usePercentValues;
	private String centerText;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleColorTransparent(boolean holeColorTransparent) {
		this.holeColorTransparent = holeColorTransparent;
	}

	public void setHoleRadius(float holeRadius) {
		this.holeRadius = holeRadius;
	}

	public void setTransparentCircleRadius(float transparentCircleRadius) {
		this.transparentCircleRadius = transparentCircleRadius;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawCenterText(boolean drawCenterText) {
		this.drawCenterText = drawCenterText;
	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	public void setDrawHoleEnabled(boolean drawHoleEnabled) {
		this.drawHoleEnabled = drawHoleEnabled;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	public void setUsePercentValues(boolean usePercentValues) {
		this.usePercentValues = usePercentValues;
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * Only redraws at once, whereas MPAndroidChart animates the slices over the given times.
	 */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	/**
	 * Draws only the slices, a white hole and the centre text, and ignores the rotation-enabled
	 * and highlight settings; unlike MPAndroidChart, it draws no legend, description, value
	 * labels, transparent circle or slice gaps.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSet() == null) {
			return;
		}
		PieDataSet set = data.getDataSet();
		float total = 0;
		for (Entry e : set.getYVals()) {
			total += e.getVal();
		}
		if (total <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		List<Integer> colors = set.getColors();
		paint.setStyle(Paint.Style.FILL);
		float angle = rotationAngle;
		for (int i = 0; i < set.getYVals().size(); i++) {
			float sweep = set.getYVals().get(i).getVal() / total * 360f;
			paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
		if (drawHoleEnabled && holeRadius > 0 && !holeColorTransparent) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
		}
		if (drawCenterText && centerText != null && centerText.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(centerText, cx, cy, paint);
		}
	}
}
