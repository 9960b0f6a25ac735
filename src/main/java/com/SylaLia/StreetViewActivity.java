/*
 * Opens a street-level panorama at coordinates passed in through the launching Intent's extras,
 * under a title bar with a back button. onCreate reads the coordinates, then getView wires the
 * title and hands them to the panorama view.
 */
package com.SylaLia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.NorroRen.MyTextViw;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/**
 * <p>
 * Description:车辆停放地街景视图
 * </p>
 */
public class StreetViewActivity extends Activity {

	// view
	private PanoramaView mPanoView;
	private MyTextViw main_title_textview_left;
	private ImageView main_title_button_left;

	private Context context;
	private double latitude = 0.0, longitude = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streetview_view);

		context = this;
		// If the Intent has no extras, getExtras returns null and the resulting exception is
		// caught, leaving both coordinates at 0.0; a missing key also yields 0.0 from getDouble.
		try {
			latitude = getIntent().getExtras().getDouble(
					"Latitude");
			longitude = getIntent().getExtras().getDouble(
					"Longitude");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getView();

	}

	private void getView() {
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left
				.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {// 返回

					@Override
					public void onClick(View v) {
						StreetViewActivity.this.finish();
					}
				});

		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.StreetView_Title));// 街景视图
		main_title_textview_left.setVisibility(View.VISIBLE);

		mPanoView = (PanoramaView) findViewById(R.id.panorama);
		// Longitude goes first and latitude second in this call.
		mPanoView.setPanorama(longitude, latitude);
	}

}
