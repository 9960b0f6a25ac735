/*
 * Shows one trip's fuel data from the hosting OBDActivity's singleTravelModel.TravelOilData. It
 * draws two line charts, speed per detail item on one and oil per detail item on the other, and
 * shows the total oil, average oil and average speed as text. onCreateView binds the views first.
 * onResume then registers a listener through OBDActivity's static setter and renders at once, and
 * the listener renders again when the host reports position 1. Each render goes from
 * setTravelOilData to getLineData, which builds one series per chart, then to showChart, where a
 * type value of 1 or 2 keeps each chart's colours and axis side consistent.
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
import com.QuavaTia.TravelOilDataModel;
import com.NorroRen.MyTextViw;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;

public class FuelConsumptionFragment extends Fragment
{

	private LineChart LineChart;
	private LineChart LineChart2;

	private MyTextViw AverageFuelConsumption_TextView;
	private MyTextViw AverageSpeed_TextView;
	private MyTextViw TotalFuelConsumption_TextView;
	/**
	 * Speed values in DetailItems order, rebuilt on each render. lineCharList2 holds the oil
	 * values in the same order, so index i in both lists refers to the same detail item.
	 */
	private List<Float> lineCharList;
	private List<Float> lineCharList2;
	private TravelOilDataModel travelOilDataModel;
	/**
	 * When the host reports position 1, rereads TravelOilData from the activity and redraws. This
	 * path has no try, so the host must be an OBDActivity with a loaded singleTravelModel when it
	 * fires.
	 */
	private OBDActivity.GetHearthDateListener getHearthDateListener = new OBDActivity.GetHearthDateListener()
	{

		@Override
		public void onGetHearthDateListener(int selectPosition)
		{
			Log.i("GetHearthDateListener", "selectPosition="+selectPosition);
			if (selectPosition == 1)
			{
				travelOilDataModel = ((OBDActivity)getActivity()).singleTravelModel.TravelOilData;
				setTravelOilData(travelOilDataModel);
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

		View view = inflater.inflate(R.layout.fuelconsumption_view, container, false);

		// Binds the chart and text fields before onResume's first render writes to them.
		getView(view);
		
		return view;
	}

	private void getView(View view)
	{
		TotalFuelConsumption_TextView = (MyTextViw)view.findViewById(R.id.TotalFuelConsumption_TextView);
		AverageFuelConsumption_TextView = (MyTextViw)view.findViewById(R.id.AverageFuelConsumption_TextView);
		AverageSpeed_TextView = (MyTextViw)view.findViewById(R.id.AverageSpeed_TextView);
		LineChart = (LineChart)view.findViewById(R.id.LineChart);
		LineChart2 = (LineChart)view.findViewById(R.id.LineChart2);
	}

	/**
	 * Requires todm and todm.DetailItems to be non-null. An empty DetailItems list gives two
	 * charts with no points, while the text fields still show their strings. Each item's position
	 * becomes its x index: speeds of 40, 55 and 60 become the entries (40, 0), (55, 1) and (60,
	 * 2).
	 */
	private void setTravelOilData(TravelOilDataModel todm){    //setTravelOilData  设置页面数据   todm  是解析出来的返回数据
		Log.i("AsyncSingleTravel", "FuelConsumptionFragment");
		lineCharList = new ArrayList<Float>();
		lineCharList2 = new ArrayList<Float>();
		for(int i = 0 ; i < todm.DetailItems.size() ; i++){
			lineCharList.add(todm.DetailItems.get(i).Speed);
			lineCharList2.add(todm.DetailItems.get(i).Oil);
		}
		// Type 1 styles the speed series red and type 2 the oil series green. showChart receives
		// the same type, so the one visible Y axis on each chart matches its line colour.
		LineData mLineData = getLineData(todm.DetailItems.size(),lineCharList,1);
		LineData mLineData2 = getLineData(todm.DetailItems.size(),lineCharList2,2);
	    showChart( LineChart , mLineData ,1 );  //把得到的速度的数据   显示到  LineChart
	    showChart( LineChart2 ,mLineData2 ,2 );//把得到的油耗   数据 显示到   LineChart2
	    
	    
	  // The model's totals and averages are strings and are shown as the server sent them.
	  TotalFuelConsumption_TextView.setText(todm.TotalOil);    //  油耗
	  AverageFuelConsumption_TextView.setText(todm.AvgOil);		//平均油耗
	  AverageSpeed_TextView.setText(todm.AvgSpeed);	 //平均速度
	}
	/**
	 * type selects the axis side: 1 keeps only the left Y axis and 2 keeps only the right.
	 */
	private void showChart(LineChart lineChart, LineData lineData ,int type )
	{
		lineChart.setDescription("");// 数据描述

		// enable / disable grid background
		lineChart.setDrawGridBackground(false);
		// 0x00FFFFFF has alpha 0, so this colour is fully transparent.
		lineChart.setGridBackgroundColor(0x00FFFFFF);
		// disable touch gestures
		lineChart.setTouchEnabled(false);
		// disable scaling and dragging
		lineChart.setDragEnabled(false);
		lineChart.setScaleEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		lineChart.setPinchZoom(false);

		XAxis mXAxis = lineChart.getXAxis();

		// 不显示网格 即在图表中显示竖行
		mXAxis.setDrawGridLines(false);
		mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		// Only 1 selects the left axis; any other type takes the right-axis branch. Each branch
		// colours its axis text to match the series that getLineData built for the same type.
		if(type == 1){
			lineChart.getAxisRight().setEnabled(false);  // 禁用右侧Y轴
			lineChart.getAxisLeft().setDrawGridLines(false);
			lineChart.getAxisLeft().setTextColor(Color.rgb(232, 107, 107));// 设置Y轴属性值颜色
		}else{
			lineChart.getAxisLeft().setEnabled(false);  // 禁用左侧Y轴
			lineChart.getAxisRight().setDrawGridLines(false);
			lineChart.getAxisRight().setTextColor(Color.rgb(130, 188, 130));// 设置Y轴属性值颜色
		}
		
		
		lineChart.setData(lineData); //把数据更新到图标中
		
	     Legend mLegend = lineChart.getLegend(); 
	     mLegend.setEnabled(false); //设置不显示方框
	     
	     // The line draws from left to right over 2500 ms on each render, so every resume replays
	     // the animation.
	     lineChart.animateX(2500); //绘制动画
	}

	/**
	 * Num must not exceed list.size(), or list.get throws IndexOutOfBoundsException.
	 * setTravelOilData passes the detail item count, which equals the list size.
	 */
	private LineData getLineData(int Num ,List<Float> list ,int type )
	{
		ArrayList<String> xValues = new ArrayList<String>();  // x轴标签，共Num个空字符串
		for (int i = 0; i < Num; i++)
		{
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();  //这里就有点坐标了
		
		
		for (int i = 0; i < Num; i++)
		{
			yValues.add(new Entry(list.get(i), i));  // 值和对应的x轴下标
		}
		
		// create a dataset and give it a label
		LineDataSet set1 = new LineDataSet(yValues, "测试折线图");
		
		if(type == 1){
			set1.setColor(Color.rgb(232, 107, 107));// 折线图颜色
			set1.setDrawCircles(false);// 设置是否显示圆圈
			set1.setDrawFilled(true);// 填充折线下方区域
			set1.setFillColor(Color.rgb(232, 107, 107));// 分区填充颜色

			set1.setHighLightColor(Color.rgb(232, 107, 107));// 高亮显示的颜色
			
			// Alpha 0 makes the value labels transparent, so the points are drawn without visible
			// numbers.
			set1.setValueTextColor(0x00FFFFFF);
		}else{
			set1.setColor(Color.rgb(130, 188, 130));// 折线图颜色
			set1.setDrawCircles(false);// 设置是否显示圆圈
			set1.setDrawFilled(true);// 填充折线下方区域
			set1.setFillColor(Color.rgb(130, 188, 130));// 分区填充颜色
			set1.setHighLightColor(Color.rgb(130, 188, 130));// 高亮显示的颜色
			set1.setValueTextColor(0x00FFFFFF);// 设置所有DataSet内数据实体（值）的文本颜色
		}

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// Each chart holds a single dataset. Its label is not shown because showChart disables the
		// legend.
		dataSets.add(set1); // add the datasets
		// return the complete data object
		LineData data = new LineData(xValues, dataSets);
		return data;
	}

	@Override
	public void onResume()
	{
		// Registers first so that later position changes reach this fragment, then renders the
		// data already loaded. The try catches a host that is not an OBDActivity or a model that
		// is null, and in that case the previous display stays.
		OBDActivity.setonGetHearthDateListener(getHearthDateListener);
		try
		{
			travelOilDataModel = ((OBDActivity)getActivity()).singleTravelModel.TravelOilData;
			setTravelOilData(travelOilDataModel);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// These two overrides only log visibility and then keep the default behaviour.
		Log.i("YJZFragment", "FuelConsumptionFragment....onActivityCreated=" + this.getUserVisibleHint());
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Log.i("YJZFragment", "FuelConsumptionFragment....setUserVisibleHint,isVisibleToUser="+isVisibleToUser+",isVisible="+isVisible());
		super.setUserVisibleHint(isVisibleToUser);
	}

	
}
