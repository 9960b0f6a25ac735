/*
 * Shows one trip's breakdown by speed band (low, middle, high, speeding, idling) as a pie chart of
 * distances plus text fields of time and kilometres. The data is the TravelInfo of the hosting
 * OBDActivity's singleTravelModel. It is read in onResume and again whenever the activity's
 * listener reports selectPosition 2. onCreateView binds the views through getView, which must
 * happen before setTravelInfoData writes to them. setTravelInfoData fills percentList, turns it
 * into chart data with getPieData and displays it with showChart.
 */
package com.QualeRo;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SylaLia.OBDActivity;
import com.QuavaTia.SingleTravelTravelInfoModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.ToolsClass;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;

public class StrokeFragment extends Fragment {
	
	private AsyncSingleTravel asyncSingleTravel;
	private MyTextViw Low_Time;
	private MyTextViw Low_Km;
	private MyTextViw Speed_Time;
	private MyTextViw Speed_Km;
	private MyTextViw HighSpeed_Time;
	private MyTextViw HighSpeed_Km;
	private MyTextViw OverSpeed_Time;
	private MyTextViw OverSpeed_Km;
	private MyTextViw Idling_Time;
	private MyTextViw Idling_Km;
	private MyTextViw Total_Km;
	private MyTextViw Total_Time;
	
	private PieChart pieChart;
    
	/**百分比集合*/
	private List<Float> percentList;
	
	/**
	 * Both callers assign this field and pass the same object to setTravelInfoData, which reads
	 * its text values from this field.
	 */
	private SingleTravelTravelInfoModel singleTravelTravelInfoModel;
	
	/**
	 * Only position 2 triggers a reload from the activity's current singleTravelModel; other
	 * positions are just logged. Unlike onResume, this path has no try, so a failure such as a
	 * null singleTravelModel propagates to the caller.
	 */
	private OBDActivity.GetHearthDateListener getHearthDateListener=new OBDActivity.GetHearthDateListener() {
		
		@Override
		public void onGetHearthDateListener(int selectPosition) {
			Log.i("GetHearthDateListener", "selectPosition="+selectPosition);
			if(selectPosition==2){
				singleTravelTravelInfoModel = ((OBDActivity)getActivity()).singleTravelModel.TravelInfo;
				setTravelInfoData(singleTravelTravelInfoModel);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This task is created here, but nothing in this class executes it.
		asyncSingleTravel=new AsyncSingleTravel();		
		percentList=new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stroke_view, container, false);
		getView(view);
		return view;
	}
	
	/** 初始化组件 **/
	public void getView(View view){
		Low_Time=(MyTextViw) view.findViewById(R.id.Low_Time);
		Low_Km=(MyTextViw) view.findViewById(R.id.Low_Km);
		Speed_Time=(MyTextViw) view.findViewById(R.id.Speed_Time);
		Speed_Km=(MyTextViw) view.findViewById(R.id.Speed_Km);
		HighSpeed_Time=(MyTextViw) view.findViewById(R.id.HighSpeed_Time);
		HighSpeed_Km=(MyTextViw) view.findViewById(R.id.HighSpeed_Km);
		OverSpeed_Time=(MyTextViw) view.findViewById(R.id.OverSpeed_Time);
		OverSpeed_Km=(MyTextViw) view.findViewById(R.id.OverSpeed_Km);
		Idling_Time=(MyTextViw) view.findViewById(R.id.Idling_Time);
		Idling_Km=(MyTextViw) view.findViewById(R.id.Idling_Km);
		Total_Km=(MyTextViw) view.findViewById(R.id.Total_Km);
		Total_Time=(MyTextViw) view.findViewById(R.id.Total_Time);
		pieChart=(PieChart) view.findViewById(R.id.PieChart);
	}

	class AsyncSingleTravel extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	private void setTravelInfoData(SingleTravelTravelInfoModel st) {
		Log.i("AsyncSingleTravel", "StrokeFragment");
		
		float low=0;
		float speed=0;
		float highSpeed=0;
		float overSpeed=0;
		float idling=0;
		float total=0;
			// One try covers all the parses. If one field is null or not numeric, that field and
			// every field after it stay 0, while the earlier ones keep their values. For example,
			// a null MiddleDistance leaves low parsed but speed, highSpeed, overSpeed, idling and
			// total at 0.
			try {
				 low=Float.parseFloat(st.LowDistance);
				 speed=Float.parseFloat(st.MiddleDistance);
				 highSpeed=Float.parseFloat(st.HighDistance);
				 overSpeed=Float.parseFloat(st.SpeedingDistance);
				 idling=Float.parseFloat(st.IdlingDistance);
				 total=Float.parseFloat(st.IdlingDistance);
			} catch (Exception e) {
				e.printStackTrace();
			}
				// Clearing first makes repeated refreshes replace the five slices instead of
				// appending to them. The order here also fixes which colour in getPieData each
				// band gets.
				percentList.clear();
				percentList.add(low);//低速里程
				percentList.add(speed);//中速里程
				percentList.add(highSpeed);//高速里程
				percentList.add(overSpeed);//超速里程
				percentList.add(idling);//怠速里程
				PieData mPieData = getPieData(5,total ,percentList);
				showChart(pieChart, mPieData);
		 
		// Distances are divided by 1000 for the km text, e.g. a LowDistance of "2500" shows as
		// "2.5" followed by the app_KM string. Times go through ToolsClass.SecondToTime. A failure
		// stops at that line and leaves the later views with their old text.
		try {
			Low_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.LowTime));
			Low_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.LowDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			Speed_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.MiddleTime));
			Speed_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.MiddleDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			HighSpeed_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.HighTime));
			HighSpeed_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.HighDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			OverSpeed_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.SpeedingTime));
			OverSpeed_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.SpeedingDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			Idling_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.IdlingTime));
			Idling_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.IdlingDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			Total_Km.setText(String.valueOf(Double.parseDouble(singleTravelTravelInfoModel.TotalDistance)/1000)+getActivity().getResources().getString(R.string.app_KM));
			Total_Time.setText(new ToolsClass().SecondToTime(singleTravelTravelInfoModel.TotalTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	  /**
	   * 显示饼状图
	 * @param pieChart
	 * @param pieData
	 */
	private void showChart(PieChart pieChart, PieData pieData) {
		// The hole and transparent circle radii are 0, so slices reach the centre and the centre
		// text is empty.
		pieChart.setHoleColorTransparent(false);
		pieChart.setTransparentCircleRadius(0);
		pieChart.setHoleRadius(0);
		pieChart.setDescription("");
		pieChart.setDrawCenterText(true);
		pieChart.setHighlightEnabled(false);
		pieChart.setDrawHoleEnabled(true);
		// A rotation of 270 puts the start of the first (low) slice at the top. Rotation and
		// highlighting are off, so the chart is static apart from its entry animation.
		pieChart.setRotationAngle(270);
		pieChart.setRotationEnabled(false);
		// Percent values make each slice show its share of the sum, e.g. 3000, 1000, 0, 0 and 1000
		// give 60%, 20%, 0%, 0% and 20%.
		pieChart.setUsePercentValues(true);
		pieChart.setCenterText("");
		pieChart.setData(pieData);

		// The legend is configured and then disabled, so its position and spacing only take effect
		// if it is enabled again.
		Legend mLegend = pieChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		mLegend.setXEntrySpace(7f);
		mLegend.setYEntrySpace(5f);
		mLegend.setEnabled(false);
		pieChart.animateXY(1000, 1000);
	}

	  /**
	   * Entry i gets value list.get(i) and x index i, and is paired with the i-th of count blank x
	   * labels.
	   */
	  private PieData getPieData(int count, float range,List<Float> list) {
	        ArrayList<String> xValues = new ArrayList<String>();
	        for (int i = 0; i < count; i++) {
	            xValues.add("");
	        }

	        ArrayList<Entry> yValues = new ArrayList<Entry>();

	        ArrayList<Integer> colors = new ArrayList<Integer>();
	        for (int i = 0; i < list.size(); i++) {
	            yValues.add(new Entry(list.get(i), i));
	        }

	        PieDataSet pieDataSet = new PieDataSet(yValues, "Quarterly Revenue 2014");
	        pieDataSet.setSliceSpace(0f);
	        pieDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.Color_TouMing));
	        // add a lot of colors	      

	        colors.add(Color.rgb(65,164,244));
	        colors.add(Color.rgb(143,201,249));
	        colors.add(Color.rgb(186,221,251));
	        colors.add(Color.rgb(130,188,130));
	        colors.add(Color.rgb(232,107,107));
	        // The five colours apply to slices in list order: low, middle, high, speeding and
	        // idling.
	        pieDataSet.setColors(colors);
	        // Converts 5 dp to pixels for the selection shift, e.g. 5 × 480 / 160 = 15 px on a 480
	        // dpi screen.
	        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
	        pieDataSet.setSelectionShift(px);
	        PieData pieData = new PieData(xValues, pieDataSet);
	        return pieData;
	    }
	
	@Override
	public void onResume() {
		// 注册接口
		OBDActivity.setonGetHearthDateListener(getHearthDateListener);	
		// The listener is registered before this first read. The read is wrapped because
		// getActivity may not be an OBDActivity, or its singleTravelModel may be null.
		try {
			singleTravelTravelInfoModel = ((OBDActivity)getActivity()).singleTravelModel.TravelInfo;
			setTravelInfoData(singleTravelTravelInfoModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("YJZFragment", "StrokeFragment....onActivityCreated="+getUserVisibleHint());
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i("YJZFragment", "StrokeFragment....setUserVisibleHint,isVisibleToUser="+isVisibleToUser+",isVisible="+isVisible());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
