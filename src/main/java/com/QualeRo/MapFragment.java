/*
 * Shows one trip from OBDActivity on a Baidu map, with start and end markers, a line through the
 * track points, and the start and end times and addresses. The trip comes from OBDActivity's
 * singleTravelModel, which is read on resume and again when OBDActivity calls the registered
 * listener with position 0. Each time, a new AsyncSingleTravel is started, and its onPostExecute
 * fills the labels from the globalvariable preferences and calls drawMap. drawMap rebuilds the
 * coordinate lists, and setMapPoint centres the map on the middle of their bounding box.
 */
package com.QualeRo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SylaLia.OBDActivity;
import com.QuavaTia.SingleTravelModel;
import com.QuavaTia.TravelTrackModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.ToolsClass;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class MapFragment extends Fragment {

	// 弹出游标起始地址时间
	private MyTextViw StartAddress_TextView, StartTime_TextView;
	// 弹出游标结束地址时间
	private MyTextViw EndAddress_TextView, EndTime_TextView;
	// 地图View
	private MapView mMapView;
	// 百度地图
	private BaiduMap mBaiduMap;
	// 单个行程实体类
	private SingleTravelModel singleTravelModel;
	// 距离行程走势表
	private List<TravelTrackModel> travelTrackList;
	// 获取百度坐标点
	private List<LatLng> latLngList;
	// 全局变量持久化类
	private SharedPreferences globalVariablesp;
	// 单个行程Item
	private AsyncSingleTravel asyncSingleTravel;
	// 绘制轨迹起点终点标记
	private BitmapDescriptor strBitmapDescriptor, endBitmapDescriptor;

	private Context context;

	/**
	 * These mirror the latitudes and longitudes in latLngList so setMapPoint can take the minimum
	 * and maximum of each; drawMap clears and refills all three together.
	 */
	private List<Double> latList, lonList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalVariablesp = getActivity().getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		context = getActivity();
		// 异步线程
		asyncSingleTravel = new AsyncSingleTravel();
		// 实例化集合
		latLngList = new ArrayList<LatLng>();
		latList = new ArrayList<Double>();
		lonList = new ArrayList<Double>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_view, container, false);
		getView(view);
		return view;
	}

	/**
	 * Takes a View, so it overloads Fragment.getView() rather than overriding it. The map starts
	 * at zoom level 16 before any track is drawn.
	 */
	private void getView(View view) {
		StartTime_TextView = (MyTextViw) view.findViewById(R.id.StartTime_TextView);
		StartAddress_TextView = (MyTextViw) view.findViewById(R.id.StartAddress_TextView);
		EndTime_TextView = (MyTextViw) view.findViewById(R.id.EndTime_TextView);
		EndAddress_TextView = (MyTextViw) view.findViewById(R.id.EndAddress_TextView);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		// 初始化地图
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
	}

	public void drawMap() {
		// Each call draws the track afresh, so a second resume does not draw it twice.
		latLngList.clear();
		latList.clear();
		lonList.clear();
		mBaiduMap.clear();
		// Coordinates arrive as strings, and parseDouble throws on a malformed Lat or Lng. An
		// empty list leaves the map cleared with no markers and skips setMapPoint, whose
		// Collections.min and max would throw on empty lists.
		if (travelTrackList.size() != 0) {
			for (int i = 0; i < travelTrackList.size(); i++) {
				// 百度地图坐标点
				double latitude = Double.parseDouble(travelTrackList.get(i).Lat);
				double longitude = Double.parseDouble(travelTrackList.get(i).Lng);
				LatLng latLng = new LatLng(latitude, longitude);
				latLngList.add(latLng);
				latList.add(latLng.latitude);
				lonList.add(latLng.longitude);
				strBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
				endBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
				// 绘制开始标记
				if (i == 0) {
					OverlayOptions markerOverlay = new MarkerOptions()
					.position(latLng).icon(strBitmapDescriptor)
					.zIndex(i);
					mBaiduMap.addOverlay(markerOverlay);
				}
				// 绘制结束标记
				if (i == travelTrackList.size() - 1) {
					OverlayOptions markerOverlay = new MarkerOptions()
					.position(latLng).icon(endBitmapDescriptor)
					.zIndex(i);
					mBaiduMap.addOverlay(markerOverlay);
				}
			}
			// A polyline needs at least two points, so a one-point track shows only its markers.
			if (latLngList.size() >= 2) {
				drawLine(latLngList);
			}
			setMapPoint();
		}
	}

	// 移动中心点
	private void moveToPoint(LatLng ll) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Centres on the midpoint of the bounding box, not on the average of the points. For example,
	 * latitudes 31.0 to 32.0 and longitudes 119.0 to 120.0 give the centre (31.5, 119.5). Both
	 * lists must be non-empty.
	 */
	public void setMapPoint() {
		double midlat = (getMax(latList) + getMin(latList)) / 2;
		double midlon = (getMax(lonList) + getMin(lonList)) / 2;
		LatLng ll = new LatLng(midlat,midlon);  
		moveToPoint(ll);
	}

	public double getMin(List<Double> list) {
		double min = Collections.min(list);
		return min;
	}

	public double getMax(List<Double> list) {
		double max = Collections.max(list);
		return max;
	}

	private void drawLine(List<LatLng> points) {
		OverlayOptions ooPolyline = new PolylineOptions().width(6)
				.color(0xAA00A800).points(points);
		mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * Registered on OBDActivity in onResume; only selectPosition 0 reloads, reading the activity's
	 * current singleTravelModel and starting a new task to redraw.
	 */
	private OBDActivity.GetHearthDateListener getHearthDateListener = new OBDActivity.GetHearthDateListener() {

		@Override
		public void onGetHearthDateListener(int selectPosition) {
			Log.i("GetHearthDateListener", "selectPosition=" + selectPosition);
			// 更新行程信息
			if (selectPosition == 0) {
				singleTravelModel = ((OBDActivity) getActivity()).singleTravelModel;
				// 更新距离行程走势表
				travelTrackList = singleTravelModel.TravelTrack.Items;
				asyncSingleTravel = new AsyncSingleTravel();
				asyncSingleTravel
				.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	};

	@Override
	public void onResume() {
		OBDActivity.setonGetHearthDateListener(getHearthDateListener);
		// Any exception here, for example from the cast or a null model or TravelTrack, is caught
		// and printed. Resume then continues without starting a task, so the map is not redrawn.
		try {
			// 初始化距离行程走势表
			singleTravelModel = ((OBDActivity) getActivity()).singleTravelModel;
			travelTrackList = singleTravelModel.TravelTrack.Items;
			asyncSingleTravel = new AsyncSingleTravel();
			asyncSingleTravel
			.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("YJZFragment",
				"MapFragment....onActivityCreated="
						+ getUserVisibleHint());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i("YJZFragment", "MapFragment....setUserVisibleHint,isVisibleToUser=" + isVisibleToUser+",isVisible="+isVisible());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * doInBackground does no work, so the task only schedules onPostExecute on the main thread.
	 * The labels come from the Travel keys in the preferences, not from singleTravelModel. Each
	 * time keeps the first five characters of SplitGetTime's result, so a shorter string makes
	 * substring throw before drawMap runs.
	 */
	class AsyncSingleTravel extends
	AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("AsyncSingleTravel", "MapFragment");
			StartTime_TextView.setText(new ToolsClass().SplitGetTime(new ToolsClass().getStringToCal(globalVariablesp.getString("TravelStartTime", ""))).substring(0, 5));
			StartAddress_TextView.setText(globalVariablesp.getString("TravelStartAddress", ""));
			EndTime_TextView.setText(new ToolsClass().SplitGetTime(new ToolsClass().getStringToCal(globalVariablesp.getString("TravelEndTime", ""))).substring(0, 5));
			EndAddress_TextView.setText(globalVariablesp.getString("TravelEndAddress", ""));
			drawMap();
		}
	}
}
