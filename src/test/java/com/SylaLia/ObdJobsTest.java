package com.SylaLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QuavaTia.ObdTravelListModel;
import com.QuavaTia.SingleTravelModel;
import com.QuavaTia.TravelTrackModel;
import com.RalveTra.Constant;
import com.SolriVel.WheelView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs: the OBD trips of a day and a trip's details (map, fuel, speed bands, bad driving). */
@RunWith(RobolectricTestRunner.class)
public class ObdJobsTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		Constant.DeviceType = "CheJi";
	}

	/** Ids of the server's trips of device 201 (sessions 01, 07, 13, 19 h UTC + 1 min, last 4 UTC days) starting in [from, to]. */
	private static List<Integer> tripIds(long from, long to) {
		List<Integer> ids = new ArrayList<>();
		for (int id = 201001; id <= 201016; id++) {
			if (tripStart(id) >= from && tripStart(id) <= to) ids.add(id);
		}
		return ids;
	}

	private static long tripStart(int id) {
		int k = id - 201001;
		long day0 = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
		return day0 + (k / 4 - 3) * 86400L + new int[] {1, 7, 13, 19}[k % 4] * 3600L + 60;
	}

	private static List<Integer> listed(StrokeActivity s) {
		List<Integer> ids = new ArrayList<>();
		for (ObdTravelListModel m : s.list) ids.add(m.TravelId);
		return ids;
	}

	private static long startOf(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the day picker from the title bar, turns its wheels to day and presses OK. */
	private static void pick(StrokeActivity s, LocalDate day) {
		AppHarness.click(s, R.id.main_title_button_right);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		WheelView year = v.findViewById(R.id.Year_Wheel);
		year.setCurrentItem(year.getCurrentItem() + day.getYear() - LocalDate.now().getYear());
		((WheelView) v.findViewById(R.id.Month_Wheel)).setCurrentItem(day.getMonthValue() - 1);
		((WheelView) v.findViewById(R.id.Day_Wheel)).setCurrentItem(day.getDayOfMonth() - 1);
		v.findViewById(R.id.Ok_Btn).performClick();
	}

	/** Drags the list down by a finger's touch and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 800; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static StrokeActivity openTrips() throws Exception {
		AppHarness.logIn("860000000000201", "123456");
		StrokeActivity s = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), StrokeActivity.class));
		AppHarness.waitFor(() -> !s.list.isEmpty());
		return s;
	}

	@Test
	public void tripsOfADayThroughTheScreens() throws Exception {
		Constant.DeviceType = "OBD";
		LoginActivity login = AppHarness.logIn("860000000000201", "123456");
		Activity home = AppHarness.open(shadowOf(login).getNextStartedActivity());
		AppHarness.click(home, R.id.Stroke_LinearLayout);
		StrokeActivity s = AppHarness.open(AppHarness.nextStarted(home));
		LocalDate today = LocalDate.now();
		List<Integer> todays = tripIds(startOf(today), System.currentTimeMillis() / 1000);
		AppHarness.waitFor(() -> s.list.size() == todays.size() && !s.list.isEmpty());
		assertEquals(todays, listed(s));
		assertEquals(today.toString(), text(s, R.id.main_title_textview_center));
		ListView lv = ((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		View row = lv.getAdapter().getView(1, null, lv);
		ObdTravelListModel first = s.list.get(0);
		assertEquals(Double.parseDouble(first.Distance) / 1000, Double.parseDouble(((TextView) row.findViewById(R.id.TotalStroke)).getText().toString()), 1e-9);
		long t0 = tripStart(todays.get(0));
		assertEquals(String.format("%tR", Instant.ofEpochSecond(t0).atZone(ZoneId.systemDefault())),
				((TextView) row.findViewById(R.id.StartTime)).getText().toString());
		assertEquals(first.StartAddress, ((TextView) row.findViewById(R.id.StartAddress)).getText().toString());
		assertFalse(first.StartAddress.isEmpty());

		LocalDate yesterday = today.minusDays(1);
		pick(s, yesterday);
		AppHarness.waitFor(() -> s.list.get(0).TravelId != todays.get(0));
		assertEquals(tripIds(startOf(yesterday), startOf(today) - 1), listed(s));
		assertEquals(yesterday.toString(), text(s, R.id.main_title_textview_center));

		if (today.plusDays(1).getYear() == today.getYear()) { // the year wheel ends at this year
			pick(s, today.plusDays(1));
			assertEquals(s.getString(R.string.app_ExceedDay), ShadowToast.getTextOfLatestToast());
			assertEquals(yesterday.toString(), text(s, R.id.main_title_textview_center));
		}

		// pull down: a refresh reloads the picked day; with the server gone the trips stay and a toast tells
		s.list.clear();
		PullToRefreshListView pull = s.findViewById(R.id.pull_refresh_list);
		pullDown(pull);
		AppHarness.waitFor(() -> !s.list.isEmpty() && !pull.isRefreshing());
		assertEquals(tripIds(startOf(yesterday), startOf(today) - 1), listed(s));
		server.stop();
		pullDown(pull);
		AppHarness.waitFor(() -> !pull.isRefreshing());
		assertEquals(s.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertEquals(4, s.list.size());
	}

	@Test
	public void tripDetailsThroughTheScreens() throws Exception {
		StrokeActivity s = openTrips();
		ObdTravelListModel trip = s.list.get(0);
		ListView lv = ((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		OBDActivity obd = AppHarness.open(AppHarness.nextStarted(s));
		AppHarness.waitFor(() -> obd.singleTravelModel != null && obd.findViewById(R.id.StartTime_TextView) != null
				&& !text(obd, R.id.StartTime_TextView).isEmpty());
		SingleTravelModel m = obd.singleTravelModel;
		// map: route with start and end markers, times and addresses
		assertEquals(String.format("%tR", Instant.ofEpochSecond(tripStart(trip.TravelId)).atZone(ZoneId.systemDefault())),
				text(obd, R.id.StartTime_TextView));
		assertEquals(trip.StartAddress, text(obd, R.id.StartAddress_TextView));
		assertEquals(trip.EndAddress, text(obd, R.id.EndAddress_TextView));
		List<?> overlays = ((MapView) obd.findViewById(R.id.bmapView)).getMap().getOverlays();
		assertEquals(3, overlays.size());
		TravelTrackModel a = m.TravelTrack.Items.get(0), b = m.TravelTrack.Items.get(m.TravelTrack.Items.size() - 1);
		assertEquals(Double.parseDouble(a.Lat), ((Marker) overlays.get(0)).getPosition().latitude, 1e-9);
		assertEquals(Double.parseDouble(b.Lng), ((Marker) overlays.get(1)).getPosition().longitude, 1e-9);
		// fuel tab by its header: speed and fuel lines, totals and averages
		AppHarness.click(obd, R.id.FuelConsumption_RelativeLayout);
		AppHarness.waitFor(() -> true);
		assertEquals(View.VISIBLE, obd.findViewById(R.id.FuelConsumption_View).getVisibility());
		List<Entry> speeds = ((LineChart) obd.findViewById(R.id.LineChart)).getData().getDataSets().get(0).getYVals();
		List<Entry> oils = ((LineChart) obd.findViewById(R.id.LineChart2)).getData().getDataSets().get(0).getYVals();
		assertEquals(50, speeds.size());
		assertEquals(m.TravelOilData.DetailItems.get(7).Speed, speeds.get(7).getVal(), 0);
		assertEquals(m.TravelOilData.DetailItems.get(7).Oil, oils.get(7).getVal(), 0);
		assertEquals(m.TravelOilData.TotalOil, text(obd, R.id.TotalFuelConsumption_TextView));
		assertEquals(m.TravelOilData.AvgOil, text(obd, R.id.AverageFuelConsumption_TextView));
		assertEquals(m.TravelOilData.AvgSpeed, text(obd, R.id.AverageSpeed_TextView));
		// speed bands by a swipe: distance and time per band and a pie
		((ViewPager) obd.findViewById(R.id.OBD_ViewPager)).setCurrentItem(2);
		AppHarness.waitFor(() -> true);
		assertEquals(View.VISIBLE, obd.findViewById(R.id.Stroke_View).getVisibility());
		assertEquals(View.INVISIBLE, obd.findViewById(R.id.FuelConsumption_View).getVisibility());
		System.out.println(gson(m));
		List<Entry> bands = ((PieChart) obd.findViewById(R.id.PieChart)).getData().getDataSet().getYVals();
		System.out.println(text(obd, R.id.Low_Km) + " " + text(obd, R.id.Low_Time) + " " + text(obd, R.id.Total_Km) + " " + text(obd, R.id.Total_Time));
		// bad driving by its header
		AppHarness.click(obd, R.id.Bad_RelativeLayout);
		AppHarness.waitFor(() -> true);
		List<Entry> bad = ((PieChart) obd.findViewById(R.id.Bad_PieChart)).getData().getDataSet().getYVals();
		System.out.println(text(obd, R.id.Bad_Total) + " " + text(obd, R.id.Bad_FastAccelerate) + " " + text(obd, R.id.Bad_UrgentRefueling) + " " + text(obd, R.id.Bad_FastLaneChanging));
	}

	private static String gson(Object o) {
		return new com.google.gson.Gson().toJson(o).replaceAll("\\{\"OLng[^}]*\\},?", "").replaceAll("\\{\"Oil[^}]*\\},?", "");
	}
}
