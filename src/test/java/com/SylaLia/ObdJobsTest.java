/*
 * Robolectric tests that drive the OBD trip screens against a local API server started before each
 * test and stopped after it. The helpers work out, from the server's fixed schedule, which trips a
 * day should list. They turn the day-picker popup's wheels, fake a pull-to-refresh drag, and wait
 * for the loading dialog to close. The tests go from login to home, then to StrokeActivity's day
 * list and on to OBDActivity's detail pages. They compare the shown text, chart points and map
 * overlays with the models those activities hold. The static Constant.DeviceType is the one piece
 * of state shared across tests, and tearDown restores it.
 */
package com.SylaLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QuavaTia.ObdTravelListModel;
import com.QuavaTia.SingleTravelBadActionModel;
import com.QuavaTia.SingleTravelModel;
import com.QuavaTia.SingleTravelTravelInfoModel;
import com.QuavaTia.TravelTrackModel;
import com.RalveTra.Constant;
import com.SolriVel.WheelView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs: the OBD trips of a day and a trip's details (map, fuel, speed bands, bad driving). */
@RunWith(RobolectricTestRunner.class)
public class ObdJobsTest {
	/**
	 * Each test gets a fresh server; some tests stop it early to fake a lost network, and tearDown
	 * calls stop again regardless.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		// The first test switches the device type to "OBD" so that home shows the trips entry;
		// resetting it here keeps that value from reaching the next test.
		Constant.DeviceType = "CheJi";
	}

	/** Ids of the server's trips of device 201 (sessions 01, 07, 13, 19 h UTC + 1 min, last 4 UTC days) starting in [from, to]. */
	private static List<Integer> tripIds(long from, long to) {
		List<Integer> ids = new ArrayList<>();
		// Ids 201001 to 201016 are the server's 16 trips: four sessions a day over four UTC days.
		for (int id = 201001; id <= 201016; id++) {
			// Both bounds are inclusive, so a trip starting exactly at from or to is kept.
			if (tripStart(id) >= from && tripStart(id) <= to) ids.add(id);
		}
		return ids;
	}

	private static long tripStart(int id) {
		// k runs 0 to 15: k / 4 picks the day and k % 4 picks the session hour.
		int k = id - 201001;
		// Today's midnight in UTC, not local time, because the server's schedule is laid out in
		// UTC.
		long day0 = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
		// k / 4 - 3 gives day offsets -3 to 0, ending with today; e.g. id 201006 has k = 5, so it
		// starts at day0 - 2 * 86400 + 7 * 3600 + 60, which is 07:01 UTC two days ago.
		return day0 + (k / 4 - 3) * 86400L + new int[] {1, 7, 13, 19}[k % 4] * 3600L + 60;
	}

	private static List<Integer> listed(StrokeActivity s) {
		List<Integer> ids = new ArrayList<>();
		// Keeps the activity's list order, so comparing with tripIds also checks that trips are
		// sorted by start.
		for (ObdTravelListModel m : s.list) ids.add(m.TravelId);
		return ids;
	}

	private static long startOf(LocalDate day) {
		// The day bounds use the JVM's local zone, as the screen does, so a local day cuts across
		// the UTC sessions.
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the day picker from the title bar, turns its wheels to day and presses OK. */
	private static void pick(StrokeActivity s, LocalDate day) {
		AppHarness.click(s, R.id.main_title_button_right);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		WheelView year = v.findViewById(R.id.Year_Wheel);
		// The year wheel is moved by an offset from its current item, taken to be this year;
		// picking yesterday on 1 January moves it back one item.
		year.setCurrentItem(year.getCurrentItem() + day.getYear() - LocalDate.now().getYear());
		((WheelView) v.findViewById(R.id.Month_Wheel)).setCurrentItem(day.getMonthValue() - 1);
		((WheelView) v.findViewById(R.id.Day_Wheel)).setCurrentItem(day.getDayOfMonth() - 1);
		// OK both closes the popup and starts loading the picked day; callers then wait with
		// loaded().
		v.findViewById(R.id.Ok_Btn).performClick();
	}

	/** Drags the list down by a finger's touch and lets go. */
	private static void pullDown(View v) {
		// One timestamp serves every event, so the gesture takes no virtual time until the looper
		// is idled below.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Twenty 40-pixel moves carry the touch from y = 20 to y = 800.
		for (int y = 40; y <= 800; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		// Idling the main looper for a virtual second runs the posted and delayed work the release
		// set off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void loaded() {
		// Relies on the most recent dialog being the loading dialog; a load that showed none
		// leaves an earlier dialog as the latest one.
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The trips screen as the home opens it for the device that logged in, showing yesterday. */
	private static StrokeActivity yesterdaysTrips() throws Exception {
		AppHarness.logIn("860000000000201", "123456");
		// Opens the trips screen straight from an intent rather than through home; it first loads
		// today, hence the wait before picking.
		StrokeActivity s = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), StrokeActivity.class));
		loaded();
		pick(s, LocalDate.now().minusDays(1));
		loaded();
		return s;
	}

	private static String hhmm(long epochSecond) {
		// %tR prints a 24-hour HH:mm in the local zone, with seconds cut off.
		return String.format("%tR", Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()));
	}

	@Test
	public void tripsOfADayThroughTheScreens() throws Exception {
		Constant.DeviceType = "OBD";
		// Logging in as this device makes device 201's trips the ones the server returns.
		LoginActivity login = AppHarness.logIn("860000000000201", "123456");
		Activity home = AppHarness.open(shadowOf(login).getNextStartedActivity());
		// With the OBD device type, home shows the trips entry.
		assertEquals(View.VISIBLE, home.findViewById(R.id.Stroke_LinearLayout).getVisibility());
		AppHarness.click(home, R.id.Stroke_LinearLayout);
		StrokeActivity s = AppHarness.open(AppHarness.nextStarted(home));
		loaded();
		LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
		// Today's list runs from local midnight to now, so later sessions today are not expected
		// yet.
		assertEquals(tripIds(startOf(today), System.currentTimeMillis() / 1000), listed(s));
		// The title shows the day as an ISO date such as yyyy-MM-dd.
		assertEquals(today.toString(), text(s, R.id.main_title_textview_center));

		pick(s, yesterday);
		loaded();
		List<Integer> yesterdays = tripIds(startOf(yesterday), startOf(today) - 1);
		// Sessions six hours apart put exactly four into any full local day inside the server's
		// four days.
		assertEquals(4, yesterdays.size());
		assertEquals(yesterdays, listed(s));
		assertEquals(yesterday.toString(), text(s, R.id.main_title_textview_center));
		PullToRefreshListView pull = s.findViewById(R.id.pull_refresh_list);
		// Adapter position 2 is list index 1, because the pull header takes position 0.
		View row = pull.getRefreshableView().getAdapter().getView(2, null, pull);
		ObdTravelListModel second = s.list.get(1);
		// Distance comes in metres and the row shows kilometres.
		assertEquals(Double.parseDouble(second.Distance) / 1000, Double.parseDouble(text(row, R.id.TotalStroke)), 1e-9);
		assertEquals(hhmm(tripStart(yesterdays.get(1))), text(row, R.id.StartTime));
		// End = start + 79 * 30 = start + 2370 s; a 07:01:00 start ends at 07:40:30, shown as
		// 07:40.
		assertEquals(hhmm(tripStart(yesterdays.get(1)) + 79 * 30), text(row, R.id.EndTime));
		assertFalse(second.EndAddress.isEmpty());
		assertEquals(second.EndAddress, text(row, R.id.EndAddress));

		// On the year's last day, tomorrow's year is not on the wheel, so that check is skipped.
		if (today.plusDays(1).getYear() == today.getYear()) { // the year wheel ends at this year
			pick(s, today.plusDays(1));
			// A future day is refused with a toast, and both the title and the list keep
			// yesterday.
			assertEquals(s.getString(R.string.app_ExceedDay), ShadowToast.getTextOfLatestToast());
			assertEquals(yesterday.toString(), text(s, R.id.main_title_textview_center));
			assertEquals(yesterdays, listed(s));
		}

		// pull down reloads the day shown; with the server gone the trips stay and a toast tells
		s.list.clear();
		pullDown(pull);
		AppHarness.waitFor(() -> !s.list.isEmpty() && !pull.isRefreshing());
		assertEquals(yesterdays, listed(s));
		// With the server stopped, the next pull fails: it shows the network error toast and
		// leaves the list as it was.
		server.stop();
		pullDown(pull);
		AppHarness.waitFor(() -> !pull.isRefreshing());
		assertEquals(s.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertEquals(yesterdays, listed(s));
	}

	@Test
	public void aCancelledPickKeepsTheDayAndADayWithoutTripsEmptiesTheList() throws Exception {
		StrokeActivity s = yesterdaysTrips();
		AppHarness.click(s, R.id.main_title_button_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.Cancel_Btn).performClick();
		// Cancelling starts no load, so the latest dialog is still the hidden one from the earlier
		// load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LocalDate.now().minusDays(1).toString(), text(s, R.id.main_title_textview_center));
		assertEquals(4, s.list.size());
		// Ten days back lies outside the server's four days, so it has no trips.
		pick(s, LocalDate.now().minusDays(10));
		loaded();
		assertEquals(0, s.list.size());
		assertEquals(2, ((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list)).getRefreshableView().getCount()); // no rows but the pull header and footer
	}

	@Test
	public void tripDetailsThroughTheScreens() throws Exception {
		StrokeActivity s = yesterdaysTrips();
		// The third trip of yesterday, which matches adapter position 3 clicked below.
		ObdTravelListModel trip = s.list.get(2);
		ListView lv = ((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		// The detail screen is built from the intent the list click started, then run through
		// create, start, resume and visible.
		ActivityController<OBDActivity> c = Robolectric.buildActivity(OBDActivity.class, AppHarness.nextStarted(s)).setup();
		OBDActivity obd = c.get();
		// The data arrives from a background request, so the wait lasts until both the model and
		// the start time on screen are filled.
		AppHarness.waitFor(() -> obd.singleTravelModel != null && !text(obd, R.id.StartTime_TextView).isEmpty());
		SingleTravelModel m = obd.singleTravelModel;
		// map: the route with start and end markers, times and addresses
		assertEquals(hhmm(tripStart(trip.TravelId)), text(obd, R.id.StartTime_TextView));
		assertEquals(hhmm(tripStart(trip.TravelId) + 79 * 30), text(obd, R.id.EndTime_TextView));
		assertEquals(trip.StartAddress, text(obd, R.id.StartAddress_TextView));
		assertEquals(trip.EndAddress, text(obd, R.id.EndAddress_TextView));
		BaiduMap map = ((MapView) obd.findViewById(R.id.bmapView)).getMap();
		List<?> overlays = map.getOverlays();
		List<TravelTrackModel> track = m.TravelTrack.Items;
		assertEquals(3, overlays.size()); // start, end, line
		// The start marker sits on the first track point and the end marker on track point 49;
		// overlay order is start, end, line.
		assertEquals(Double.parseDouble(track.get(0).Lat), ((Marker) overlays.get(0)).getPosition().latitude, 1e-9);
		assertEquals(Double.parseDouble(track.get(49).Lng), ((Marker) overlays.get(1)).getPosition().longitude, 1e-9);
		// leaving and coming back draws the route once more, not twice
		((TextView) obd.findViewById(R.id.StartTime_TextView)).setText("");
		c.pause().resume();
		AppHarness.waitFor(() -> !text(obd, R.id.StartTime_TextView).isEmpty());
		// Still three overlays, so the redraw cleared the old route before drawing it again.
		assertEquals(3, map.getOverlays().size());
		// fuel, by its header: speed and fuel lines, total and average fuel, average speed
		AppHarness.click(obd, R.id.FuelConsumption_RelativeLayout);
		assertEquals(View.VISIBLE, obd.findViewById(R.id.FuelConsumption_View).getVisibility());
		// The hidden page is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, obd.findViewById(R.id.Map_View).getVisibility());
		List<Entry> speeds = ((LineChart) obd.findViewById(R.id.LineChart)).getData().getDataSets().get(0).getYVals();
		List<Entry> oils = ((LineChart) obd.findViewById(R.id.LineChart2)).getData().getDataSets().get(0).getYVals();
		// One chart point per fuel detail item, in the same order as the items.
		assertEquals(50, speeds.size());
		assertEquals(m.TravelOilData.DetailItems.get(7).Speed, speeds.get(7).getVal(), 0);
		assertEquals(m.TravelOilData.DetailItems.get(7).Oil, oils.get(7).getVal(), 0);
		assertEquals(m.TravelOilData.TotalOil, text(obd, R.id.TotalFuelConsumption_TextView));
		assertEquals(m.TravelOilData.AvgOil, text(obd, R.id.AverageFuelConsumption_TextView));
		assertEquals(m.TravelOilData.AvgSpeed, text(obd, R.id.AverageSpeed_TextView));
		// speed bands, by a swipe: distance and time per band, and a pie of the distances
		((ViewPager) obd.findViewById(R.id.OBD_ViewPager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, obd.findViewById(R.id.Stroke_View).getVisibility());
		assertEquals(View.INVISIBLE, obd.findViewById(R.id.FuelConsumption_View).getVisibility());
		SingleTravelTravelInfoModel info = m.TravelInfo;
		// Metres over 1000 go through Double's own toString; e.g. "1234" shows as "1.234 km".
		assertEquals(Double.parseDouble(info.MiddleDistance) / 1000 + " km", text(obd, R.id.Speed_Km));
		assertEquals(Double.parseDouble(info.TotalDistance) / 1000 + " km", text(obd, R.id.Total_Km));
		long total = Long.parseLong(info.TotalTime), high = Long.parseLong(info.HighTime);
		// Seconds shown as HH:MM:SS; e.g. 3725 gives 01:02:05.
		assertEquals(String.format("%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60), text(obd, R.id.Total_Time));
		assertEquals(String.format("%02d:%02d:%02d", high / 3600, high / 60 % 60, high % 60), text(obd, R.id.HighSpeed_Time));
		// Pie slices run low, middle, high, speeding, idling.
		assertEquals(Arrays.asList(Float.valueOf(info.LowDistance), Float.valueOf(info.MiddleDistance), Float.valueOf(info.HighDistance),
				Float.valueOf(info.SpeedingDistance), Float.valueOf(info.IdlingDistance)),
				vals(((PieChart) obd.findViewById(R.id.PieChart)).getData().getDataSet().getYVals()));
		// bad driving, by its header: the counts and their pie
		AppHarness.click(obd, R.id.Bad_RelativeLayout);
		SingleTravelBadActionModel bad = m.DabAction;
		assertEquals(View.VISIBLE, obd.findViewById(R.id.Bad_View).getVisibility());
		// Counts are cast to int, so the screen shows them without decimals.
		assertEquals((int) bad.TotalBadAction + "", text(obd, R.id.Bad_Total));
		assertEquals((int) bad.FastAccelerate + "", text(obd, R.id.Bad_FastAccelerate));
		assertEquals((int) bad.UrgentRefueling + "", text(obd, R.id.Bad_UrgentRefueling));
		assertEquals((int) bad.FastLaneChanging + "", text(obd, R.id.Bad_FastLaneChanging));
		// The pie has only the three kinds; the total is not a slice.
		assertEquals(Arrays.asList(bad.FastAccelerate, bad.UrgentRefueling, bad.FastLaneChanging),
				vals(((PieChart) obd.findViewById(R.id.Bad_PieChart)).getData().getDataSet().getYVals()));
	}

	@Test
	public void tripDetailsWhoseReplyComesBeforeTheFirstFrame() throws Exception {
		// The activity reads the device and trip from preferences, so no intent is needed.
		AppHarness.prefs().edit().putInt("DeviceID", 201).putInt("TravelId", 201005).commit();
		// Clearing the listener fakes the state before any tab fragment has registered one, when
		// the reply has no one to notify.
		OBDActivity.setonGetHearthDateListener(null); // no tab fragment has resumed yet
		// Only create runs, so the reply can arrive before start, resume and the first frame.
		ActivityController<OBDActivity> c = Robolectric.buildActivity(OBDActivity.class).create();
		OBDActivity obd = c.get();
		AppHarness.waitFor(() -> obd.singleTravelModel != null);
		c.start().resume().visible();
		BaiduMap map = ((MapView) obd.findViewById(R.id.bmapView)).getMap();
		// The route must still be drawn once the activity becomes visible.
		AppHarness.waitFor(() -> map.getOverlays().size() == 3); // the route: start, end, line
	}

	@Test
	public void tripDetailsOfAnUnknownTripOrWithoutTheServerShowNothing() throws Exception {
		// Trip 201099 is outside 201001 to 201016, so the server knows nothing of it.
		AppHarness.prefs().edit().putInt("DeviceID", 201).putInt("TravelId", 201099).commit();
		OBDActivity unknown = Robolectric.buildActivity(OBDActivity.class).setup().get();
		// Nothing on screen changes for an unknown trip, so the private task is read by reflection
		// just to wait for it to end.
		Field f = OBDActivity.class.getDeclaredField("asyncSingleTravel");
		f.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) f.get(unknown);
		AppHarness.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(unknown.singleTravelModel);
		// An unknown trip shows nothing and raises no toast, unlike a failed request.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) unknown.findViewById(R.id.bmapView)).getMap().getOverlays().size());
		assertNull(((LineChart) unknown.findViewById(R.id.LineChart)).getData());
		server.stop();
		OBDActivity off = Robolectric.buildActivity(OBDActivity.class).setup().get();
		// Without the server, the request fails and a toast is the only sign of it.
		AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(off.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertNull(off.singleTravelModel);
		assertEquals("", text(off, R.id.StartTime_TextView));
	}

	private static List<Float> vals(List<Entry> entries) {
		List<Float> v = new ArrayList<>();
		// getVal gives each entry's y value, so the chart data can be compared with the model's
		// list.
		for (Entry e : entries) v.add(e.getVal());
		return v;
	}
}
