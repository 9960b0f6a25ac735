/*
 * Robolectric tests cover both track-playback screens: choosing a day or a custom range, paging,
 * play speed and play modes, settings popups, marker taps, errors, and leaving a screen while it
 * plays. Each test runs in UTC so that the day() strings match the point times, starts a fresh
 * server, and logs in as a device serial or as demo before the screen is built. Helpers read the
 * latest popup window, count markers and count other overlays as track lines, read private fields
 * by reflection, and turn dates into wheel positions. Where exact counts matter, tests pause
 * playback and send ticks themselves through the screen's handler, and the screen field lets
 * tearDown cancel a timer the test left running.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.RalveTra.NewVerticalSeekBar;
import com.SolriVel.WheelView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * History playback (HistoryActivity) and the devices history screen (DevicesHistoryActivity)
 * against the API server stand-in, whose devices have points at 01, 07, 13 and 19 h UTC (plus
 * the device id's last digit in minutes) of the last days, 30 s apart, every tenth an LBS point.
 * Playback ticks come from a java.util.Timer thread; where counts matter, playback is paused and
 * ticks are sent to the screen's handler as the timer would.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

	private ApiServer server;
	private TimeZone zone;
	/**
	 * Set by openAs or by the test itself, so that tearDown can reach the screen's timer field.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// Expected times are UTC text and day() uses the default zone, so the two agree only while
		// UTC is the default; tearDown restores the saved zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		// most cases leave their screen running, so its playback timer is stopped here
		if (screen != null && field(screen, "timer") != null) {
			((Timer) field(screen, "timer")).cancel();
		}
		server.stop();
		// Puts back the zone saved in setUp, so later tests in the same JVM see their usual
		// default.
		TimeZone.setDefault(zone);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View pop(int id) {
		return popup().getContentView().findViewById(id);
	}

	private static BaiduMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	private static int lines(BaiduMap map) {
		// Any overlay that is not a Marker counts as a line here.
		return map.getOverlays().size() - markers(map).size();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets a tick already sent by the timer thread land. */
	private static void settle() throws InterruptedException {
		// 300 ms is taken as long enough for a tick the timer thread has already sent to be
		// posted; idle then runs it on Robolectric's paused main looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tick(Handler handler, int n) {
		for (int i = 0; i < n; i++) {
			// Sends the message the playback timer sends and idles after each one, so every tick
			// is fully handled before the next is sent.
			handler.sendEmptyMessage(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Object field(Activity screen, String name) {
		try {
			// getDeclaredField searches only the screen's own class, not its superclasses, so the
			// field must be declared on the activity class itself.
			java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field becomes a test failure rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static String lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet; otherwise its message, which tests compare
		// with string resources.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** yyyy-MM-dd of today plus the given days. */
	private static String day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, add);
		// %tF prints year-month-day in the default zone, which setUp has made UTC.
		return String.format("%tF", c);
	}

	/** Sets the shown DatePicker_PopView's wheels to the day (today plus add) and time, and taps OK. */
	private static void pick(int add, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, add);
		int[] ids = { R.id.Year_Wheel, R.id.Month_Wheel, R.id.Day_Wheel, R.id.Hour_Wheel, R.id.Minute_Wheel };
		// Wheels take item indexes, not values: the year wheel starts ten years before the current
		// year, so a day in this year is item 10; months are already 0-based; days start at 1,
		// hence the minus one; hour and minute indexes equal their values.
		int[] items = { c.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - 10), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH) - 1, hour, minute };
		for (int i = 0; i < ids.length; i++) {
			((WheelView) pop(ids[i])).setCurrentItem(items[i]);
		}
		pop(R.id.Ok_Btn).performClick();
		// Idling lets any alert raised by OK show before the caller checks lastAlert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the device and shows the screen as the app would after login. */
	private <T extends Activity> T openAs(Class<T> type, String serial) {
		// Login happens before the activity is built, so the screen starts with that account
		// already in place.
		AppHarness.logIn(serial, "123456");
		T activity = Robolectric.buildActivity(type).setup().get();
		screen = activity;
		return activity;
	}

	/** Opens the history of device 201, chooses yesterday, waits for the first markers and starts playback. */
	private HistoryActivity playingYesterday(int markersShown) throws Exception {
		HistoryActivity history = openAs(HistoryActivity.class, "860000000000201");
		chooseDay(R.id.Yesterday_RadioButton);
		BaiduMap map = map(history, R.id.bmapView);
		AppHarness.waitFor(() -> markers(map).size() >= markersShown);
		// Playback is already running once markers appear, so this click pauses it; callers then
		// tick by hand where counts matter.
		AppHarness.click(history, R.id.Play_CheckBox);
		settle();
		return history;
	}

	/** Waits for the date popup HistoryActivity opens on start, chooses the day and taps OK. */
	private static void chooseDay(int radio) {
		// The screen opens this popup by itself, so the wait also checks that the latest popup is
		// the date chooser.
		AppHarness.waitFor(() -> popup() != null && popup().isShowing() && pop(R.id.Date_RadioGroup) != null);
		((RadioButton) pop(radio)).setChecked(true);
		pop(R.id.Confirm_LinearLayout).performClick();
	}

	@Test
	public void historyFromMapHomePlaysYesterdaysTrack() throws Exception {
		Activity main = AppHarness.open(AppHarness.nextStarted(AppHarness.logIn("demo", "666666")));
		// Any device the map picks will do here, so only a stored id above zero is awaited.
		AppHarness.waitFor(() -> AppHarness.prefs().getInt("DeviceID", -1) > 0);
		AppHarness.click(main, R.id.History_LinearLayout);
		HistoryActivity history = AppHarness.open(AppHarness.nextStarted(main));
		screen = history;
		AppHarness.waitFor(() -> popup() != null && popup().isShowing());
		assertTrue(((RadioButton) pop(R.id.Today_RadioButton)).isChecked());
		chooseDay(R.id.Yesterday_RadioButton);
		BaiduMap map = map(history, R.id.bmapView);
		AppHarness.waitFor(() -> markers(map).size() >= 3);
		assertEquals(AppHarness.prefs().getString("DeviceName", "?"), text(history, R.id.History_DeviceName));
		// Yesterday's first points lie in the 01 h slot, so the time label starts with that hour.
		assertTrue(text(history, R.id.History_Time).startsWith(day(-1) + " 01:"));
		assertTrue(text(history, R.id.History_Soeed).startsWith(str(R.string.DevicesHistory_PopuView_Speed)));
		assertTrue(text(history, R.id.History_Direction).startsWith(str(R.string.DevicesHistory_PopuView_Direction)));

		// pause, then a tap on the first marker shows its point
		AppHarness.click(history, R.id.Play_CheckBox);
		settle();
		int shown = markers(map).size();
		settle();
		// Two settles with an unchanged marker count show that the pause holds.
		assertEquals(shown, markers(map).size());
		map.performMarkerClick(markers(map).get(0));
		// Device 201's points are offset by one minute, so its first point yesterday is at
		// 01:01:00; the label ends with a comma.
		assertEquals(day(-1) + " 01:01:00,", text(history, R.id.History_Time));
		assertNotNull(map.getInfoWindow());

		// play goes on from there
		AppHarness.click(history, R.id.Play_CheckBox);
		AppHarness.waitFor(() -> markers(map).size() > shown);
	}

	@Test
	public void cancelledPopupsKeepAPausedTrackPaused() throws Exception {
		HistoryActivity history = playingYesterday(1);
		BaiduMap map = map(history, R.id.bmapView);
		int shown = markers(map).size();
		AppHarness.click(history, R.id.main_title_button_right);
		// Cancelling the date popup must not resume a paused track; the settings popup below is
		// checked the same way.
		pop(R.id.Cancel_LinearLayout).performClick();
		settle();
		assertEquals(shown, markers(map).size());
		AppHarness.click(history, R.id.HistorySetting_Btn);
		pop(R.id.Cancel_Text).performClick();
		settle();
		assertEquals(shown, markers(map).size());
		assertFalse(((CheckBox) history.findViewById(R.id.Play_CheckBox)).isChecked());
	}

	@Test
	public void newRangeDropsThePageStillComingForTheOldOne() throws Exception {
		HistoryActivity history = playingYesterday(1);
		BaiduMap map = map(history, R.id.bmapView);
		// the middle of the page asks for the next one, whose answer is not taken in yet
		tick(history.handler, 101 - markers(map).size());
		// Gives that page request time to reach the server before the server is held.
		Thread.sleep(500);
		// the day before yesterday is chosen while the server is kept busy (its state held)
		java.lang.reflect.Field state = ApiServer.class.getDeclaredField("st");
		state.setAccessible(true);
		// While this thread holds the lock of the server's private st object, the old page is
		// answered only after the new range has been chosen.
		synchronized (state.get(server)) {
			AppHarness.click(history, R.id.main_title_button_right);
			((RadioButton) pop(R.id.BeforYesterday_RadioButton)).setChecked(true);
			pop(R.id.Confirm_LinearLayout).performClick();
			settle();
			// Two settles let both the range change and any late answer be handled inside the held
			// block.
			settle();
		}
		AppHarness.waitFor(() -> markers(map).size() >= 1);
		assertEquals(day(-2) + " 01:01:00,", text(history, R.id.History_Time));
		// The map shows the new day's first point and no alert appears, so the late page for the
		// old range was neither drawn nor reported.
		assertNull(lastAlert());
	}

	@Test
	public void leavingTheScreenStopsPlayback() throws Exception {
		AppHarness.logIn("860000000000201", "123456");
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		screen = controller.get();
		chooseDay(R.id.Yesterday_RadioButton);
		BaiduMap map = map(screen, R.id.bmapView);
		AppHarness.waitFor(() -> markers(map).size() >= 1);
		// Destroy must stop playback; screen stays set, so tearDown still cancels the timer if it
		// is left.
		controller.pause().stop().destroy();
		settle();
		int shown = markers(map).size();
		// 1.5 s leaves room for several ticks, and the marker count must not grow during it.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, markers(map).size());
	}

	@Test
	public void markerTapShowsItsPointInTheInfoWindow() throws Exception {
		HistoryActivity history = playingYesterday(2);
		BaiduMap map = map(history, R.id.bmapView);
		map.performMarkerClick(markers(map).get(1));
		// The info window's view is private, so it is read by reflection.
		View window = (View) field(history, "mPopupW");
		// Marker 1 is the second point, 30 s after 01:01:00.
		assertEquals(day(-1) + " 01:01:30", ((TextView) window.findViewById(R.id.history_time)).getText().toString());
		assertEquals(text(history, R.id.History_Soeed),
				((TextView) window.findViewById(R.id.history_speed)).getText().toString() + ",");
		assertTrue(text(history, R.id.History_Soeed).endsWith(" km/h,"));
	}

	@Test
	public void historyPagesOf200AndPlayModes() throws Exception {
		HistoryActivity history = playingYesterday(1);
		BaiduMap map = map(history, R.id.bmapView);

		// line mode: one track line, only the start marker and the newest one stay visible
		tick(history.handler, 101 - markers(map).size());
		List<Marker> all = markers(map);
		assertEquals(101, all.size());
		assertEquals(1, lines(map));
		// Of the 101 markers only the start marker, index 0, and the newest, index 100, are
		// visible in line mode.
		assertTrue(all.get(0).isVisible() && all.get(100).isVisible() && !all.get(50).isVisible());

		// the next page (asked for at the middle of a full page) follows the 200th point
		AppHarness.waitFor(() -> ((List<?>) field(history, "GetDeviceHistoryList")).size() > 0);
		tick(history.handler, 99);
		// 99 more ticks reach the 200th point, the last of the first page, at 13:31:30; one more
		// tick shows the first point of the next page 30 s later and adds a second line.
		assertEquals(day(-1) + " 13:31:30,", text(history, R.id.History_Time));
		tick(history.handler, 1);
		assertEquals(day(-1) + " 13:32:00,", text(history, R.id.History_Time));
		assertEquals(2, lines(map));

		// the speed popup keeps the chosen speed
		AppHarness.click(history, R.id.main_title_button_right2);
		((RadioButton) pop(R.id.VeryFast_RadioButton)).setChecked(true);
		// Choosing a speed closes the popup at once, with no confirm step.
		assertFalse(popup().isShowing());
		AppHarness.click(history, R.id.main_title_button_right2);
		assertTrue(((RadioButton) pop(R.id.VeryFast_RadioButton)).isChecked());
		popup().dismiss();

		// dots: the settings popup reloads from the start, every marker visible, no line
		AppHarness.click(history, R.id.HistorySetting_Btn);
		((RadioButton) pop(R.id.PlayMode_Dot_RadioButton)).setChecked(true);
		((CheckBox) pop(R.id.InfoWindowCheckSwitchButton)).setChecked(false);
		pop(R.id.Confirm_Text).performClick();
		// Confirm writes the info-window switch to the preferences straight away.
		assertFalse(AppHarness.prefs().getBoolean("InfoWindowCheck", true));
		AppHarness.waitFor(() -> markers(map).size() >= 3);
		AppHarness.click(history, R.id.Play_CheckBox);
		settle();
		assertEquals(0, lines(map));
		for (Marker m : markers(map)) {
			assertTrue(m.isVisible());
		}
		// Dot mode is stored as PlayModeInt 1.
		assertEquals(1, AppHarness.prefs().getInt("PlayModeInt", -1));

		// dots and line
		AppHarness.click(history, R.id.HistorySetting_Btn);
		((RadioButton) pop(R.id.PlayMode_DotAndLine_RadioButton)).setChecked(true);
		pop(R.id.Confirm_Text).performClick();
		AppHarness.waitFor(() -> markers(map).size() >= 3);
		// Dots and line draws one line and keeps the middle markers visible.
		assertEquals(1, lines(map));
		assertTrue(markers(map).get(1).isVisible());
	}

	@Test
	public void historyCustomRangeRulesAndEndOfTrack() throws Exception {
		HistoryActivity history = openAs(HistoryActivity.class, "860000000000201");
		AppHarness.waitFor(() -> popup() != null && popup().isShowing());
		PopupWindow date = popup();
		((RadioButton) pop(R.id.Customize_RadioButton)).setChecked(true);
		TextView from = (TextView) date.getContentView().findViewById(R.id.TimeFrom_TextView);
		TextView to = (TextView) date.getContentView().findViewById(R.id.TimeTo_TextView);
		// The custom range starts at midnight today.
		assertEquals(day(0) + " 00:00", from.getText().toString());

		from.performClick();
		// Cancel closes the picker without changing the start time.
		pop(R.id.Cancel_Btn).performClick();
		assertEquals(day(0) + " 00:00", from.getText().toString());
		from.performClick();
		pick(-1, 7, 0);
		to.performClick();
		pick(-1, 7, 5);
		assertEquals(day(-1) + " 07:00", from.getText().toString());
		assertEquals(day(-1) + " 07:05", to.getText().toString());
		from.performClick();
		pick(-1, 7, 6);
		// A start of 07:06 after the end of 07:05 is refused with an alert and the old start is
		// kept, as the checks at the end of this block show.
		assertEquals(str(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime), lastAlert());
		to.performClick();
		pick(-1, 6, 59);
		// An end of 06:59 before the 07:00 start is refused in the same way.
		assertEquals(str(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime), lastAlert());
		to.performClick();
		((WheelView) pop(R.id.Year_Wheel)).setCurrentItem(10);
		((WheelView) pop(R.id.Month_Wheel)).setCurrentItem(11);
		((WheelView) pop(R.id.Day_Wheel)).setCurrentItem(30);
		((WheelView) pop(R.id.Hour_Wheel)).setCurrentItem(23);
		((WheelView) pop(R.id.Minute_Wheel)).setCurrentItem(59);
		pop(R.id.Ok_Btn).performClick();
		assertEquals(str(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime), lastAlert());
		assertEquals(day(-1) + " 07:00", from.getText().toString());
		assertEquals(day(-1) + " 07:05", to.getText().toString());

		// OK loads 07:01:00 to 07:05:00: nine points, then the end
		date.getContentView().findViewById(R.id.Confirm_LinearLayout).performClick();
		BaiduMap map = map(history, R.id.bmapView);
		AppHarness.waitFor(() -> markers(map).size() >= 1);
		AppHarness.click(history, R.id.Play_CheckBox);
		settle();
		tick(history.handler, 10 - markers(map).size());
		// Points come every 30 s from 07:01:00 to 07:05:00: four minutes is eight steps, so nine
		// points; the one tick beyond the last point brings up the end alert.
		assertEquals(9, markers(map).size());
		assertEquals(day(-1) + " 07:05:00,", text(history, R.id.History_Time));
		assertEquals(str(R.string.DevicesHistory_PlayEnd), lastAlert());
		CheckBox play = (CheckBox) history.findViewById(R.id.Play_CheckBox);
		// Reaching the end unchecks Play.
		assertFalse(play.isChecked());

		// play after the end starts over
		play.performClick();
		// Playing again rebuilds the nine markers from the start and ends on the last point again.
		AppHarness.waitFor(() -> markers(map).size() == 9 && text(history, R.id.History_Time).endsWith("07:05:00,"));
	}

	@Test
	public void historyErrors() throws Exception {
		// an offline device (last seen 30 hours ago) has no points today
		HistoryActivity history = openAs(HistoryActivity.class, "860000000000203");
		chooseDay(R.id.Today_RadioButton);
		AppHarness.waitFor(() -> str(R.string.DevicesHistory_Tips_GetDataFailure).equals(lastAlert()));
		assertFalse(((CheckBox) history.findViewById(R.id.Play_CheckBox)).isChecked());
		BaiduMap map = map(history, R.id.bmapView);
		assertTrue(markers(map).isEmpty());

		// the day before yesterday
		AppHarness.click(history, R.id.main_title_button_right);
		chooseDay(R.id.BeforYesterday_RadioButton);
		AppHarness.waitFor(() -> markers(map).size() >= 1);
		map.performMarkerClick(markers(map).get(0));
		// Device 203's points are offset by three minutes, so its first point is at 01:03:00.
		assertEquals(day(-2) + " 01:03:00,", text(history, R.id.History_Time));

		// the server is away
		server.stop();
		AppHarness.click(history, R.id.main_title_button_right);
		chooseDay(R.id.Yesterday_RadioButton);
		// A network failure is shown as a toast, not as an alert, and playback stays stopped.
		AppHarness.waitFor(() -> str(R.string.app_NetworkError).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((CheckBox) history.findViewById(R.id.Play_CheckBox)).isChecked());
	}

	@Test
	public void devicesHistoryPlaysPickedWindow() throws Exception {
		// This screen opens no date popup; after both picks it loads and plays without another
		// tap, as the wait for an info window shows.
		DevicesHistoryActivity history = openAs(DevicesHistoryActivity.class, "860000000000201");
		history.findViewById(R.id.startTimeText).performClick();
		pick(-1, 7, 0);
		history.findViewById(R.id.endTimeText).performClick();
		pick(-1, 7, 20);
		assertEquals(day(-1) + " 07:00", text(history, R.id.startTimeText));
		BaiduMap map = map(history, R.id.deviceHistoryMapview_baidu);
		AppHarness.waitFor(() -> map.getInfoWindow() != null);
		assertTrue(((TextView) history.findViewById(R.id.history_time)).getText().toString().startsWith(day(-1) + " 07:"));

		// the speed bar while playing: the bottom is the slowest, the top the fastest, and play goes on
		NewVerticalSeekBar bar = (NewVerticalSeekBar) history.findViewById(R.id.PlaySpeedVerticalSeekBar);
		// y equal to the bar's height is its bottom, which must give progress 0; ACTION_UP at y 0,
		// the top, must give the maximum.
		bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, bar.getHeight(), 0));
		assertEquals(0, bar.getProgress());
		bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(bar.getMax(), bar.getProgress());
		String before = text(history, R.id.history_time);
		// A changing time label shows that play continues after the speed change.
		AppHarness.waitFor(() -> !text(history, R.id.history_time).equals(before));

		// pause holds the point
		AppHarness.click(history, R.id.main_title_CheckBox);
		settle();
		String paused = text(history, R.id.history_time);
		settle();
		// The time label stays the same across two settles while paused, then moves again after
		// play.
		assertEquals(paused, text(history, R.id.history_time));
		AppHarness.click(history, R.id.main_title_CheckBox);
		AppHarness.waitFor(() -> !text(history, R.id.history_time).equals(paused));
	}

	@Test
	public void devicesHistorySettings() throws Exception {
		DevicesHistoryActivity history = openAs(DevicesHistoryActivity.class, "860000000000204");
		history.findViewById(R.id.startTimeText).performClick();
		pick(-1, 7, 0);
		history.findViewById(R.id.endTimeText).performClick();
		pick(-1, 7, 20);
		// an LBS-only device has nothing while LBS points are hidden
		AppHarness.waitFor(() -> str(R.string.DevicesHistory_Tips_GetDataFailure).equals(lastAlert()));
		BaiduMap map = map(history, R.id.deviceHistoryMapview_baidu);

		// show LBS, dots, no info window
		AppHarness.click(history, R.id.deviceHistorySetting_Btn);
		((CheckBox) pop(R.id.ShowLBSCheckSwitchButton)).setChecked(true);
		((CheckBox) pop(R.id.InfoWindowCheckSwitchButton)).setChecked(false);
		((RadioButton) pop(R.id.PlayMode_Dot_RadioButton)).setChecked(true);
		pop(R.id.Confirm_Text).performClick();
		AppHarness.waitFor(() -> markers(map).size() >= 1);
		AppHarness.click(history, R.id.main_title_CheckBox);
		settle();
		tick(history.handler, 3);
		// Three ticks after the first markers give at least four markers, with no line and no info
		// window in dot mode.
		assertTrue(markers(map).size() >= 4);
		assertEquals(0, lines(map));
		assertNull(map.getInfoWindow());

		// line mode with the info window: the newest point only, on the track line
		AppHarness.click(history, R.id.deviceHistorySetting_Btn);
		((CheckBox) pop(R.id.InfoWindowCheckSwitchButton)).setChecked(true);
		((RadioButton) pop(R.id.PlayMode_Line_RadioButton)).setChecked(true);
		pop(R.id.Confirm_Text).performClick();
		AppHarness.waitFor(() -> lines(map) == 1);
		// Line mode leaves one line and one marker, the newest point, with its info window.
		assertEquals(1, markers(map).size());
		assertNotNull(map.getInfoWindow());
	}

	@Test
	public void historySettingsConfirmedUntouchedKeepTheSavedInfoWindowChoice() throws Exception {
		HistoryActivity history = openAs(HistoryActivity.class, "860000000000201");
		chooseDay(R.id.Yesterday_RadioButton);
		// Stored after the screen has opened, so confirming the settings untouched must write the
		// stored false back, not a default.
		AppHarness.prefs().edit().putBoolean("InfoWindowCheck", false).commit();
		AppHarness.click(history, R.id.HistorySetting_Btn);
		pop(R.id.Confirm_Text).performClick();
		assertFalse(AppHarness.prefs().getBoolean("InfoWindowCheck", true));
	}

	@Test
	public void devicesHistorySettingsConfirmedUntouchedKeepTheSavedChoices() throws Exception {
		DevicesHistoryActivity history = openAs(DevicesHistoryActivity.class, "860000000000201");
		// Both choices are stored before the popup opens, and confirming untouched must keep them.
		AppHarness.prefs().edit().putBoolean("ShowLBSCheck", true).putBoolean("InfoWindowCheck", false).commit();
		AppHarness.click(history, R.id.deviceHistorySetting_Btn);
		pop(R.id.Confirm_Text).performClick();
		assertTrue(AppHarness.prefs().getBoolean("ShowLBSCheck", false));
		assertFalse(AppHarness.prefs().getBoolean("InfoWindowCheck", true));
	}

	@Test
	public void devicesHistoryLeftWhilePlayingStopsThePlaybackAndTheMap() throws Exception {
		AppHarness.logIn("860000000000201", "123456");
		ActivityController<DevicesHistoryActivity> c = Robolectric.buildActivity(DevicesHistoryActivity.class).setup();
		DevicesHistoryActivity history = c.get();
		screen = history;
		history.findViewById(R.id.startTimeText).performClick();
		pick(-1, 7, 0);
		history.findViewById(R.id.endTimeText).performClick();
		pick(-1, 7, 20);
		BaiduMap map = map(history, R.id.deviceHistoryMapview_baidu);
		AppHarness.waitFor(() -> map.getInfoWindow() != null);
		c.pause().stop().destroy();
		Thread.sleep(1500); // longer than a tick
		shadowOf(Looper.getMainLooper()).idle();
		// After destroy the map has no overlays left, and no tick has redrawn any.
		assertTrue(map.getOverlays().isEmpty());
	}
}
