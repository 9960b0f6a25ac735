/*
 * Drives the alarm screens under Robolectric against an API server started fresh for each test:
 * the message list reached from the main menu or from a device's alarm tile, the user-wide alarm
 * list, and the alarm-type filter that feeds it. Each test sets state through shared preferences
 * or a real login, opens a screen, then runs the main looper until the app's background loads show
 * up in the list adapter. Paging runs by calling the pull-to-refresh listener directly with a
 * chosen mode. The server's seeded alarms are reached by reflection to make a second page, and the
 * default time zone is fixed so shown dates can be checked.
 */
package com.SylaLia;

import static com.SylaLia.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/** Jobs of the alarm messages: the message list, the alarm list and its alarm-type filter. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	private ApiServer server;
	/**
	 * The JVM's default zone before the test, kept so tearDown can put it back; the zone is
	 * process-wide and would otherwise leak into later tests.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// With the local zone fixed at UTC+8, the date text a screen renders can be parsed back to
		// an exact instant in messagesFromTheMenuPageOnPulls.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** Logs in as demo and waits until the map picked its first device (201). */
	private static Activity mainScreen() throws Exception {
		Activity main = open(nextStarted(logIn("demo", "666666")));
		waitFor(() -> prefs().getInt("DeviceID", -1) == 201);
		return main;
	}

	private static ListView list(Activity screen) {
		// The list rows sit inside the pull-to-refresh wrapper; its inner ListView is what holds
		// the adapter.
		return ((PullToRefreshListView) screen.findViewById(R.id.newpull_refresh_list)).getRefreshableView();
	}

	private static ListAdapter rows(Activity screen) {
		// The ListView wraps the screen's adapter to add header and footer views, so the wrapped
		// adapter's count is the number of data rows alone.
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity screen, int row, int id) {
		// Asks the adapter for a new row view instead of a laid-out child, so any row can be read
		// without layout or scrolling.
		return ((TextView) rows(screen).getView(row, null, list(screen)).findViewById(id)).getText().toString();
	}

	/** A pull past the top (down) or the bottom (up) of the list, released: the screen's refresh listener runs. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity screen, Mode mode, int count) throws Exception {
		PullToRefreshListView view = screen.findViewById(R.id.newpull_refresh_list);
		// Puts the view into its refreshing state without the scroll animation, so the later wait
		// on isRefreshing has a refresh to end.
		view.setRefreshing(false);
		// The listener decides which end was pulled from the view's current mode, so that mode is
		// set by reflection before the listener is called.
		field(PullToRefreshBase.class, "mCurrentMode").set(view, mode);
		((PullToRefreshBase.OnRefreshListener<ListView>) field(PullToRefreshBase.class, "mOnRefreshListener").get(view))
				.onRefresh(view);
		// The wait ends once the screen marks the refresh complete after its load, and only then
		// is the row count checked.
		waitFor(() -> !view.isRefreshing());
		assertEquals(count, rows(screen).getCount());
	}

	/** Gives each seeded alarm a twin on the server, so demo has 16 alarms (two pages). */
	@SuppressWarnings("unchecked")
	private void doubleTheAlarms() throws Exception {
		Object st = field(ApiServer.class, "st").get(server);
		Object seed = field(st.getClass(), "seed").get(st);
		List<Object> alarms = (List<Object>) field(seed.getClass(), "Alarms").get(seed);
		// The copy is taken before addAll, so the list gains each seeded alarm once rather than
		// being read while it grows.
		alarms.addAll(new ArrayList<>(alarms));
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Opens a list screen for device 207, which has no alarms, and waits until its load ended. */
	private static Activity openForDeviceWithoutAlarms(Class<?> type) throws Exception {
		// DeviceMessage makes the screen load one device's alarms, and 207 is that device.
		prefs().edit().putInt("DeviceID", 207).putString("AlarmListFromMark", "DeviceMessage").commit();
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), type));
		// Relies on the screen showing a progress dialog during its load; it is dismissed when the
		// load ends, with or without rows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static CheckBox box(Activity filter, int i) {
		ListView types = filter.findViewById(R.id.Exceptiontype_ListView);
		// A new row view from the filter's adapter, so the checkbox of any alarm type can be
		// clicked or read without layout.
		return types.getAdapter().getView(i, null, types).findViewById(R.id.ExteptionType_CheckBox);
	}

	private static ExceptionTypeListActivity openFilter(Intent intent) throws Exception {
		ExceptionTypeListActivity filter = open(intent);
		// Eight rows means the alarm types have come back from the server.
		waitFor(() -> ((ListView) filter.findViewById(R.id.Exceptiontype_ListView)).getAdapter().getCount() == 8);
		return filter;
	}

	@Test
	public void messagesFromTheMenuPageOnPulls() throws Exception {
		doubleTheAlarms();
		Activity main = mainScreen();
		// one device's alarms were opened before: the menu still lists all the user's
		AppHarness.prefs().edit().putString("AlarmListFromMark", "DeviceMessage").commit();
		click(main, R.id.MessageCenter_RelativeLayout);
		ExcdeptionListActivity messages = open(nextStarted(main));
		// The first page holds 10 rows, though the user now has 16 alarms.
		waitFor(() -> rows(messages).getCount() == 10);
		assertEquals("Over speed", text(messages, 0, R.id.Excdeption_Type));
		assertEquals("Sedan A", text(messages, 0, R.id.Excdeption_DeviceName));
		assertEquals("Demo", text(messages, 0, R.id.Excdeption_UserName));
		// the server's UTC time shown in local time: 1.5 hours ago
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long shown = local.parse(text(messages, 0, R.id.Excdeption_Date)).getTime();
		// Expected time is now minus 90 minutes; off is how far the shown time misses it, and up
		// to two minutes is allowed for clock drift and run time.
		long off = System.currentTimeMillis() - 90 * 60000L - shown;
		assertTrue("off by " + off + " ms", Math.abs(off) <= 120000L);
		// Pulling from the end loads the next page: 10 + 6 = 16; a second pull finds nothing more
		// and the count stays 16; pulling from the start reloads page one alone, back to 10.
		pull(messages, Mode.PULL_FROM_END, 16);
		pull(messages, Mode.PULL_FROM_END, 16);
		pull(messages, Mode.PULL_FROM_START, 10);
	}

	@Test
	public void oneDevicesMessagesFromItsAlarmItem() throws Exception {
		Activity main = mainScreen();
		click(main, R.id.Alarm_LinearLayout);
		ExcdeptionListActivity messages = open(nextStarted(main));
		waitFor(() -> rows(messages).getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("Sedan A", text(messages, i, R.id.Excdeption_DeviceName));
		}
	}

	@Test
	public void noDataAndNoNetwork() throws Exception {
		prefs().edit().putInt("LoginType", 0).putInt("UserID", 101).commit();
		// The message list shows no rows and no toast when the device has no alarms.
		assertEquals(0, rows(openForDeviceWithoutAlarms(ExcdeptionListActivity.class)).getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The alarm list, unlike the message list, tells the user with a toast when it gets no
		// rows.
		assertEquals(0, rows(openForDeviceWithoutAlarms(AlarmListActivity.class)).getCount());
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		// Stopping the server makes the next load fail at the connection, which the screen reports
		// with a toast.
		server.stop();
		openForDeviceWithoutAlarms(ExcdeptionListActivity.class);
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmListPagesOnPulls() throws Exception {
		doubleTheAlarms();
		prefs().edit().putInt("LoginType", 0).putInt("UserID", 101).putString("AlarmListFromMark", "UserMessage").commit();
		AlarmListActivity alarms = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		// A direct open of the user-wide list, with no login, needs the login type and user id
		// already in preferences.
		waitFor(() -> rows(alarms).getCount() == 10);
		pull(alarms, Mode.PULL_FROM_END, 16);
		pull(alarms, Mode.PULL_FROM_END, 16);
		pull(alarms, Mode.PULL_FROM_START, 10);
	}

	@Test
	public void alarmListLeavesOutTheFilteredTypes() throws Exception {
		mainScreen();
		prefs().edit().putString("AlarmListFromMark", "UserMessage").commit();
		ActivityController<AlarmListActivity> screen = Robolectric.buildActivity(AlarmListActivity.class).setup();
		AlarmListActivity alarms = screen.get();
		// Demo's eight seeded alarms before any filter applies.
		waitFor(() -> rows(alarms).getCount() == 8);
		click(alarms, R.id.main_title_button_right);
		ExceptionTypeListActivity filter = openFilter(nextStarted(alarms));
		// Rows 1 and 4 are ticked; per the checks below, this excludes the Over speed and Low
		// battery types.
		box(filter, 1).performClick();
		box(filter, 4).performClick();
		click(filter, R.id.main_title_button_right);
		assertTrue(filter.isFinishing());
		// The list reloads on resume, picking up the exclusions the filter saved: 8 alarms minus 3
		// of the excluded types leaves 5.
		screen.pause().resume();
		waitFor(() -> rows(alarms).getCount() == 5);
		for (int i = 0; i < 5; i++) {
			String type = text(alarms, i, R.id.Excdeption_Type);
			assertFalse(type, type.equals("Over speed") || type.equals("Low battery"));
		}
	}

	@Test
	public void filterSavesItsTicksAndRestoresThem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionTypeListActivity.class);
		ExceptionTypeListActivity filter = openFilter(intent);
		assertEquals("SOS", ((TextView) ((View) box(filter, 0).getParent()).findViewById(R.id.ExteptionTypeName)).getText());
		assertFalse(box(filter, 0).isChecked());
		box(filter, 1).performClick();
		box(filter, 6).performClick();
		click(filter, R.id.main_title_button_right);
		// Saved ticks are 1-based: rows 1 and 6 are stored as "2,7".
		assertEquals("2,7", prefs().getString("Exclude", ""));
		ExceptionTypeListActivity again = openFilter(intent);
		assertTrue(box(again, 1).isChecked() && box(again, 6).isChecked());
		assertFalse(box(again, 0).isChecked());
		server.stop();
		// With the server down, the filter shows an error toast and no types, ticked or not.
		ExceptionTypeListActivity offline = open(intent);
		waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) offline.findViewById(R.id.Exceptiontype_ListView)).getAdapter().getCount());
	}

	@Test
	public void alarmListResumedWhileItLoadsShowsTheFirstPageOnce() throws Exception {
		doubleTheAlarms();
		prefs().edit().putInt("LoginType", 0).putInt("UserID", 101).putString("AlarmListFromMark", "UserMessage").commit();
		ActivityController<AlarmListActivity> screen = Robolectric.buildActivity(AlarmListActivity.class).setup();
		waitFor(() -> rows(screen.get()).getCount() == 10);
		// Reflection reads the screen's field holding its latest reload task, so each resume's
		// task can be caught.
		Field task = field(AlarmListActivity.class, "asyncExcdeptionListWhitoutCode");
		screen.pause().resume();
		AsyncTask<?, ?, ?> first = (AsyncTask<?, ?, ?>) task.get(screen.get());
		// left and back again a moment later, while the first reload still runs
		Thread.sleep(100);
		// The second resume starts a second reload while the first may still be running.
		screen.pause().resume();
		AsyncTask<?, ?, ?> second = (AsyncTask<?, ?, ?>) task.get(screen.get());
		waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED && second.getStatus() == AsyncTask.Status.FINISHED);
		// Both reloads have ended yet the list shows one first page of 10, not 20.
		assertEquals(10, rows(screen.get()).getCount());
	}
}
