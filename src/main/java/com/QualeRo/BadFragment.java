/*
 * Shows one trip's counts of three driving actions (fast accelerate, urgent refueling and fast
 * lane changing) as a donut chart, with each count and a total as whole-number text. The data is
 * read from the hosting OBDActivity's singleTravelModel.DabAction. onCreateView inflates the
 * layout and binds the view fields. onResume then registers a listener through OBDActivity's
 * static setter and renders at once, and the listener renders again whenever the host reports
 * position 3. Each render goes from setBadData to getPieData, which builds the slices, then to
 * showChart, which styles and fills the chart, and finally to the text fields.
 */
package com.QualeRo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SylaLia.OBDActivity;
import com.QuavaTia.SingleTravelBadActionModel;
import com.NorroRen.MyTextViw;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;

public class BadFragment extends Fragment
{
	private MyTextViw Bad_Total;
	private PieChart Bad_PieChart;
	private MyTextViw Bad_FastAccelerate;
	private MyTextViw Bad_UrgentRefueling;
	private MyTextViw Bad_FastLaneChanging;
	/**
	 * Rebuilt on each render with three values in a fixed order: fast accelerate, urgent
	 * refueling, fast lane changing. getPieData turns index i into slice i, so this order also
	 * fixes each slice's colour.
	 */
	private List<Float> percentList;
	
	private SingleTravelBadActionModel singleTravelBadActionModel;
	
	/**
	 * Handed to OBDActivity's static setter in onResume. When the host reports position 3, it
	 * rereads DabAction from the activity and redraws. This path has no try, so the host must be
	 * an OBDActivity with a non-null singleTravelModel when it fires.
	 */
	private OBDActivity.GetHearthDateListener getHearthDateListener = new OBDActivity.GetHearthDateListener()
	{
		
		@Override
		public void onGetHearthDateListener(int selectPosition)
		{
			Log.i("GetHearthDateListener", "selectPosition="+selectPosition);
			if (selectPosition == 3)
			{
				singleTravelBadActionModel	= ((OBDActivity)getActivity()).singleTravelModel.DabAction;
				setBadData(singleTravelBadActionModel);
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 View view  = inflater.inflate(R.layout.bad_view, container, false);
		 // Binds the view fields that setBadData writes to, so this must run before any render,
		 // including the one in onResume.
		 getView(view);
		 
		 return view;
	}
	public void getView(View view)
	{
		Bad_Total =   (MyTextViw)view.findViewById(R.id.Bad_Total);
		Bad_PieChart=  (PieChart) view.findViewById(R.id.Bad_PieChart);
		Bad_FastAccelerate =    (MyTextViw)view.findViewById(R.id.Bad_FastAccelerate);
		Bad_UrgentRefueling =   (MyTextViw)view.findViewById(R.id.Bad_UrgentRefueling);
		Bad_FastLaneChanging =    (MyTextViw)view.findViewById(R.id.Bad_FastLaneChanging);
		
	}

	private void  setBadData(SingleTravelBadActionModel sb)
	{
		Log.i("AsyncSingleTravel", "BadFragment");
		// Every value starts at 0. If sb is null, the NullPointerException is caught below and the
		// render still runs, giving three zero slices and "0" labels.
		float fastAccelerate = 0, urgentRefueling = 0, fastLaneChanging = 0, totalBadAction = 0;
		try
		{
			fastAccelerate = sb.FastAccelerate;
			urgentRefueling = sb.UrgentRefueling;
			fastLaneChanging = sb.FastLaneChanging;
			totalBadAction = sb.TotalBadAction;
          Log.i("setBadData", "fastAccelerate="+fastAccelerate+",urgentRefueling="+urgentRefueling+",fastLaneChanging="+fastLaneChanging+",totalBadAction="+totalBadAction);
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		percentList = new ArrayList<Float>();
		percentList.add(fastAccelerate);
		percentList.add(urgentRefueling);
		percentList.add(fastLaneChanging);
		
		// Slice sizes are the raw counts. showChart turns on percent values, so the chart works
		// out each share itself: counts of 2, 1 and 1 show as 50%, 25% and 25%.
		PieData mPieData = getPieData(3, totalBadAction, percentList);
		Float TotalBadAction = new Float(totalBadAction);
		Float FastAccelerate = new Float(fastAccelerate);
		Float UrgentRefueling = new Float(urgentRefueling);
		Float FastLaneChanging = new Float(fastLaneChanging);
		// The chart is filled before the texts. Both steps run outside the try, so the views must
		// already be bound.
		showChart(Bad_PieChart, mPieData);
		
		// intValue truncates toward zero, so a total of 7.9 shows as "7".
		Bad_Total.setText(String.valueOf(TotalBadAction.intValue()));
		Bad_FastAccelerate.setText(String.valueOf(FastAccelerate.intValue()));
		Bad_UrgentRefueling.setText(String.valueOf(UrgentRefueling.intValue()));
		Bad_FastLaneChanging.setText(String.valueOf(FastLaneChanging.intValue()));
	}
	
	/**
	 * Styles the donut and hands it the data. A hole radius of 60 and a translucent ring out to 64
	 * (percent of the chart radius) leave the slices as a band in the outer part. A rotation of
	 * 270 starts the first slice at the top, and turning the chart by touch is off.
	 */
	private void showChart(PieChart pieChart, PieData pieData)
	{
		pieChart.setHoleColorTransparent(false);

		pieChart.setHoleRadius(60f);
		pieChart.setTransparentCircleRadius(64f);

		pieChart.setDescription("");
		
		pieChart.setDrawCenterText(true);

		pieChart.setHighlightEnabled(false);
		
		pieChart.setDrawHoleEnabled(true);

		pieChart.setRotationAngle(270);
		// disable rotation of the chart by touch
		pieChart.setRotationEnabled(false);
		
		pieChart.setUsePercentValues(true);
		 pieChart.setCenterText("");
		
		 pieChart.setData(pieData);
		 
			Legend mLegend = pieChart.getLegend(); // 设置比例图
			mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
			mLegend.setXEntrySpace(7f);
			mLegend.setYEntrySpace(5f);
			mLegend.setEnabled(false);
			 
			 // Both axes animate over 1000 ms, so the slices sweep in again on every render,
			 // including each resume.
			 pieChart.animateXY(1000, 1000);
	}
	/**
	 * Builds count blank x labels and one Entry per list item, with x index i. count should equal
	 * list.size() so that each entry has a label. Colours are applied in list order, so the first
	 * slice is blue, the second green and the third red.
	 */
	private PieData getPieData(int count, float range, List<Float> list)
	{
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++)
		{
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> colors = new ArrayList<Integer>(); 
		for (int i = 0; i < list.size(); i++)
		{
			yValues.add(new Entry(list.get(i), i));
		}
		PieDataSet pieDataSet = new PieDataSet(yValues, "Quarterly Revenue 2014");
		pieDataSet.setSliceSpace(0f);
		pieDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.Color_TouMing));
		colors.add(Color.rgb(65, 164, 244));
		colors.add(Color.rgb(130, 188, 130));
		colors.add(Color.rgb(232, 107, 107));
		pieDataSet.setColors(colors);
		// Converts 5 dp to pixels. At a densityDpi of 480, 480 / 160 = 3, so a selected slice
		// shifts out 15 px.
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px);
		PieData pieData = new PieData(xValues, pieDataSet);
		return pieData;
	}


	@Override
	public void onResume()
	{
		// Registration comes first so that later position changes reach this fragment; the render
		// that follows shows data already loaded. The try catches a host that is not an
		// OBDActivity or a missing singleTravelModel, and in that case the previous display stays.
		OBDActivity.setonGetHearthDateListener(getHearthDateListener);
		try
		{
			singleTravelBadActionModel	= ((OBDActivity)getActivity()).singleTravelModel.DabAction;
			setBadData(singleTravelBadActionModel);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// These two overrides only log the visibility hint and then keep the default behaviour.
		Log.i("YJZFragment", "BadFragment....onActivityCreated=" + this.getUserVisibleHint());
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Log.i("YJZFragment", "BadFragment....setUserVisibleHint,isVisibleToUser="+isVisibleToUser+",isVisible="+isVisible());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
