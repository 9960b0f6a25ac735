/*
 * Drives the app under Robolectric against an ApiServer started fresh for each test. Every test
 * logs in through AppHarness and opens the main sliding-menu screen, then checks one area: the map
 * home and its device markers, the device list with its tabs and search, sub-account switching,
 * command pages or zoom limits. Helpers read back what a user would see: TextView text, marker
 * icons read by reflection, the list adapter's rendered rows and the next started Activity. A
 * failure is forced by pointing the Connection_URL system property at port 1 on the loopback
 * address and waiting for the network-error toast. The main looper is idled or advanced by hand,
 * so work posted to the UI runs on the test thread.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;

import com.QualeRo.DeviceListHostFragment;
import com.QualeRo.HomeMainFragment;
import com.RalveTra.TimeIntervalService;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/** Map home, device marker taps, the device list, accounts and device commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeJobsTest {

	/**
	 * Started before and stopped after each test, so each test talks to a server of its own. The
	 * device-list test puts this server's base URL back into Connection_URL after forcing a
	 * failure.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		// JUnit runs this even when the test fails, so the server never outlives its test.
		server.stop();
	}

	private static MainSlidingMenuActivity logInToMain(String account, String password) throws Exception {
		// Logs in, takes the Intent the login screen started next and builds that Activity.
		// Callers that need the map's data wrap the result in mapLoaded, which waits for it.
		return AppHarness.open(AppHarness.nextStarted(AppHarness.logIn(account, password)));
	}

	/** Waits until the map home has shown its selected device and that device's address. */
	private static MainSlidingMenuActivity mapLoaded(MainSlidingMenuActivity main) {
		// Requires both fields to be non-empty, so a following assertion on either one never reads
		// a blank that is still being filled in.
		AppHarness.waitFor(() -> !text(main, R.id.Home_DeviceName).isEmpty() && !text(main, R.id.Home_Address).isEmpty());
		return main;
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// id is not in the current layout.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static BaiduMap map(MainSlidingMenuActivity main) {
		return ((MapView) main.findViewById(R.id.bmapView)).getMap();
	}

	private static Object content(MainSlidingMenuActivity main) {
		// The fragment now in the content frame, or null. Tests check it with instanceof to see
		// which page a menu row or button switched to.
		return main.getSupportFragmentManager().findFragmentById(R.id.Content_FrameLayout);
	}

	private static String nextScreen(Activity activity) {
		// Consumes the next queued started-Activity Intent, so each call after a click reads the
		// screen that click opened and not an earlier one. It throws NullPointerException if
		// nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The name of the drawable a map marker's icon was drawn from (legacy graphics keep it). */
	private static String icon(Marker marker) throws Exception {
		// Reads the marker's private icon field by reflection. The descriptor found there holds
		// the Bitmap in its own private bitmap field.
		Field icon = Marker.class.getDeclaredField("icon");
		icon.setAccessible(true);
		Object descriptor = icon.get(marker);
		Field bitmap = descriptor.getClass().getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		// Under legacy graphics the shadow Bitmap's description records the resource it was
		// decoded from. The regex keeps only the drawable name, so a description containing
		// drawable/location_gps gives location_gps; (?s) lets the dot cross line breaks. Without a
		// match, replaceAll returns the whole description unchanged.
		return shadowOf((Bitmap) bitmap.get(descriptor)).getDescription().replaceAll("(?s).*drawable/(location_\\w+).*", "$1");
	}

	/** Taps the map's markers at the position of the n-th device marker. */
	private static void tapDevice(MainSlidingMenuActivity main, int n) {
		List<Overlay> overlays = map(main).getOverlays();
		// The n-th overlay is taken as the device's own marker. Its index follows device order, so
		// index 2 selects Truck 1 for the demo account.
		Marker device = (Marker) overlays.get(n);
		for (Overlay overlay : overlays) {
			// Positions are compared as strings, so the device marker and every other marker drawn
			// at exactly the same point, such as its cluster marker, all get clicked.
			if (((Marker) overlay).getPosition().toString().equals(device.getPosition().toString())) {
				map(main).performMarkerClick((Marker) overlay);
			}
		}
		// Runs the UI updates that the click handlers posted before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mapHomeShowsTheAccountsDevicesAndItsMenusOpenTheirScreens() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		List<Overlay> overlays = map(main).getOverlays();
		// One marker per device (Sedan A, Taxi 7, Truck 1, Pet tracker) plus one cluster marker each.
		assertEquals(8, overlays.size());
		// Icons follow device order: Sedan A at index 0 is gps, Truck 1 at index 2 is offline and
		// Pet tracker at index 3 is lbs. Taxi 7 at index 1 is not checked.
		assertEquals("location_gps", icon((Marker) overlays.get(0)));
		assertEquals("location_offline", icon((Marker) overlays.get(2)));
		assertEquals("location_lbs", icon((Marker) overlays.get(3)));
		// Right after login, the first device, Sedan A, is the selected one. Its Acc, status and
		// alarm icon are checked against resource strings and a drawable id, not literal text.
		assertEquals("Sedan A", text(main, R.id.Home_DeviceName));
		assertEquals(string(R.string.Home_Acc1), text(main, R.id.Acc_TextView));
		assertEquals(string(R.string.Home_Status1), text(main, R.id.Status_TextView));
		assertTrue(text(main, R.id.Home_Address).contains("Central"));
		assertEquals(R.drawable.home_alarm, shadowOf(((ImageView) main.findViewById(R.id.AlarmLogo_ImageView)).getDrawable()).getCreatedFromResId());
		assertEquals("Sedan A", text(main, R.id.CarNo_TextView));
		// The info window opens DeviceDetailsActivity. nextScreen consumes that Intent, so each
		// following click sees only the screen it opened.
		map(main).performInfoWindowClick();
		assertEquals(DeviceDetailsActivity.class.getName(), nextScreen(main));

		AppHarness.click(main, R.id.Tracking_LinearLayout);
		assertEquals(TrackingActivity.class.getName(), nextScreen(main));
		AppHarness.click(main, R.id.History_LinearLayout);
		assertEquals(HistoryActivity.class.getName(), nextScreen(main));
		AppHarness.click(main, R.id.Alarm_LinearLayout);
		assertEquals(ExcdeptionListActivity.class.getName(), nextScreen(main));
		// The alarm button also records where the alarm list was opened from, under
		// AlarmListFromMark.
		assertEquals("DeviceMessage", AppHarness.prefs().getString("AlarmListFromMark", ""));
		AppHarness.click(main, R.id.Setting_LinearLayout);
		assertEquals(HtmlCommandListActivity.class.getName(), nextScreen(main));
		AppHarness.click(main, R.id.main_title_textview_right);
		assertEquals(SimpleDevicesListActivity.class.getName(), nextScreen(main));
		// The left title button opens the side menu instead of starting a screen.
		AppHarness.click(main, R.id.main_title_button_left);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Menu_FrameLayout).getVisibility());
		// A long press hides and shows the bars, in full-screen mode only.
		map(main).performMapLongClick(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Title_layout).getVisibility());
		// With IsFullScreen false, the first long press leaves the title visible. commit writes
		// the flag synchronously, so the very next long press sees it.
		AppHarness.prefs().edit().putBoolean("IsFullScreen", true).commit();
		map(main).performMapLongClick(null);
		// In full-screen mode a long press hides both bars, and the next one shows them again.
		assertEquals(View.GONE, main.findViewById(R.id.Title_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.Home_LinearLayout).getVisibility());
		map(main).performMapLongClick(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Home_LinearLayout).getVisibility());
		// This button swaps the content frame to the device list host fragment instead of starting
		// an Activity, so the looper must run the fragment transaction.
		AppHarness.click(main, R.id.Fence_LinearLayout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(main) instanceof DeviceListHostFragment);
	}

	@Test
	public void deviceLoginShowsItsOneDeviceWithoutSwitchingAndTheAlarmIconDark() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("860000000000207", "123456"));
		// A device login has only its own device, so the map has two overlays (its marker and its
		// cluster marker) against eight for the four-device account.
		assertEquals(2, map(main).getOverlays().size());
		assertEquals("location_offline", icon((Marker) map(main).getOverlays().get(0)));
		assertEquals(string(R.string.Home_Status0), text(main, R.id.Status_TextView));
		assertEquals(R.drawable.home_alarm_0, shadowOf(((ImageView) main.findViewById(R.id.AlarmLogo_ImageView)).getDrawable()).getCreatedFromResId());
		// For a device login, the switch-device button is GONE and the right title text is
		// INVISIBLE.
		assertEquals(View.GONE, main.findViewById(R.id.OnCar).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_title_textview_right).getVisibility());
	}

	@Test
	public void theMapRefreshesOnEachTimerBroadcastAndShowsANetworkError() throws Exception {
		// A MonitorRefreshTime of 5 seconds must reach the refresh service as 5000 ms, which the
		// TimeInterval extra check proves.
		AppHarness.prefs().edit().putInt("MonitorRefreshTime", 5).commit();
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		Intent service;
		// Other services may be started before the refresh service, so queued service Intents are
		// skipped until a class name ends with TimeIntervalService. If none is queued,
		// getNextStartedService returns null and the loop throws.
		do {
			service = shadowOf(main).getNextStartedService();
		} while (!service.getComponent().getClassName().endsWith("TimeIntervalService"));
		assertEquals(5000, service.getIntExtra("TimeInterval", 0));
		// Robolectric only records startService calls and never runs the service. The test
		// therefore builds and starts it by hand from the captured Intent.
		Robolectric.buildService(TimeIntervalService.class, service).create().startCommand(0, 1);
		// MessageCount is cleared so that the value seen later can only come from a timer-driven
		// refresh, not from login.
		AppHarness.prefs().edit().remove("MessageCount").commit();
		// After 4 of the 5 seconds no tick has fired, so MessageCount is still empty. The fifth
		// second brings the first tick, and its fetch stores 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("", AppHarness.prefs().getString("MessageCount", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHarness.waitFor(() -> "5".equals(AppHarness.prefs().getString("MessageCount", "")));
		// With the URL unreachable, advancing another 5 seconds fires the next tick. Its request
		// must fail, show the network-error toast and hide the Acc view.
		System.setProperty("Connection_URL", "http://127.0.0.1:1/");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppHarness.waitFor(() -> string(R.string.app_NetworkError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.Acc).getVisibility());
	}

	private static ExpandableListView deviceList(MainSlidingMenuActivity main) {
		// The pull-to-refresh wrapper holds the real ExpandableListView. Tests read and click
		// through that inner view.
		return ((PullToRefreshExpandableListView) main.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
	}

	/** The group labels and, after "|", the devices' names and states, as the list shows them. */
	private static String shown(MainSlidingMenuActivity main) {
		ExpandableListView list = deviceList(main);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		// Each row is rendered fresh through the adapter (no convertView), so the text is what the
		// adapter produces now. A group gives label| and each child name:status|, for example
		// Cars(2)|Sedan A:Moving|Taxi 7:Stationary|. An empty group gives only its label.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			out.append(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.groupName)).getText()).append('|');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View child = adapter.getChildView(g, c, false, null, list);
				out.append(((TextView) child.findViewById(R.id.deviceName)).getText()).append(':')
						.append(((TextView) child.findViewById(R.id.deviceStatus)).getText()).append('|');
			}
		}
		return out.toString();
	}

	private static void pullDown(View view) {
		// Lets work posted before the gesture run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp. The finger goes down at y=10, moves in 20-pixel steps
		// from 30 to 690, then lifts at 700; the test relies on this long drag to trigger a
		// refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 700; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void deviceListShowsGroupsTabsAndSearchAndATapShowsTheDeviceOnTheMap() throws Exception {
		// Set before login, List makes the main screen open on the device list instead of the map,
		// which is why this test does not call mapLoaded.
		AppHarness.prefs().edit().putString("HomeDisplays", "List").commit();
		MainSlidingMenuActivity main = logInToMain("demo", "666666");
		// Group labels count the devices they show. The full list has 1, 2 and 1; the Online tab
		// drops Truck 1 so Trucks shows 0, and the Offline tab keeps only Truck 1.
		String all = "Default group(1)|Pet tracker:Moving|Cars(2)|Sedan A:Moving|Taxi 7:Stationary|Trucks(1)|Truck 1:Offline|";
		AppHarness.waitFor(() -> all.equals(shown(main)));
		assertEquals("Demo", text(main, R.id.Packet_Name));
		AppHarness.click(main, R.id.Online_LinearLayout);
		assertEquals("Default group(1)|Pet tracker:Moving|Cars(2)|Sedan A:Moving|Taxi 7:Stationary|Trucks(0)|", shown(main));
		AppHarness.click(main, R.id.Offline_LinearLayout);
		assertEquals("Default group(0)|Cars(0)|Trucks(1)|Truck 1:Offline|", shown(main));
		AppHarness.click(main, R.id.All_LinearLayout);
		assertEquals(all, shown(main));

		((TextView) main.findViewById(R.id.Devicelisthost_SearchEditText)).setText("Taxi");
		// Typing alone starts a search, which narrows the list to the one match in Cars.
		AppHarness.waitFor(() -> "Cars(1)|Taxi 7:Stationary|".equals(shown(main)));
		// Pulling down lists every device again; the search button searches the box's text again.
		pullDown(main.findViewById(R.id.pull_refresh_expandable_list));
		AppHarness.waitFor(() -> all.equals(shown(main)));
		AppHarness.click(main, R.id.Devicelisthost_Search);
		AppHarness.waitFor(() -> "Cars(1)|Taxi 7:Stationary|".equals(shown(main)));
		// With Connection_URL unreachable, a new search must fail with the network-error toast.
		// The server URL is then restored so the rest of the test fetches normally.
		System.setProperty("Connection_URL", "http://127.0.0.1:1/");
		AppHarness.click(main, R.id.Devicelisthost_Search);
		AppHarness.waitFor(() -> string(R.string.app_NetworkError).equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("Connection_URL", server.baseUrl());

		ExpandableListView list = deviceList(main);
		// Converts the packed position (group 0, child 0) to the flat position performItemClick
		// expects. After the Taxi search that child is Taxi 7, and tapping it returns to the map
		// with that device selected and stored as DeviceID 202.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		mapLoaded(main);
		assertEquals("Taxi 7", text(main, R.id.Home_DeviceName));
		assertEquals(202, AppHarness.prefs().getInt("DeviceID", 0));
	}

	@Test
	public void accountsSwitchTheAppToTheChosenSubAccount() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		// The menu's device list: its map button goes back to the map, its header opens the accounts.
		menusDeviceList(main);
		// From the list host, the right title button swaps the content back to HomeMainFragment.
		AppHarness.click(main, R.id.main_title_button_right);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(main) instanceof HomeMainFragment);
		menusDeviceList(main);
		// The list header opens the account tree in PacketActivity. Each level below is a new
		// PacketActivity started from a row's arrow, and the top level has a different title from
		// the levels below it.
		AppHarness.click(main, R.id.Packet_RelativeLayout);
		PacketActivity top = AppHarness.open(AppHarness.nextStarted(main));
		assertEquals(string(R.string.Packet_FirstTitle), text(top, R.id.main_title_textview_left));
		PacketActivity subs = AppHarness.open(openBelow(top, 0, "Demo"));
		assertEquals(string(R.string.Packet_Title), text(subs, R.id.main_title_textview_left));
		PacketActivity deeper = AppHarness.open(openBelow(subs, 0, "Fleet North"));
		ListView rows = rows(deeper);
		AppHarness.waitFor(() -> rows.getAdapter().getCount() == 1);
		// Tapping the row itself, not its arrow, switches to that sub-account. A new main screen
		// starts, UserID and UserName are replaced, and the push alias becomes the new UserID as a
		// string.
		rows.performItemClick(null, 0, 0);
		MainSlidingMenuActivity driver = AppHarness.open(AppHarness.nextStarted(deeper));
		assertEquals(103, AppHarness.prefs().getInt("UserID", 0));
		assertEquals("Driver Lee", AppHarness.prefs().getString("UserName", ""));
		assertEquals("103", JPushInterface.getAlias(driver));
		assertFalse(JPushInterface.isPushStopped(driver));
		mapLoaded(driver);
		assertEquals("Scooter", text(driver, R.id.Home_DeviceName));
		// The sub-account has one device, so its map holds two overlays.
		assertEquals(2, map(driver).getOverlays().size());
	}

	private static void menusDeviceList(MainSlidingMenuActivity main) {
		// Opens the side menu, then picks its device-list row. The looper idle runs the fragment
		// transaction before the check.
		AppHarness.click(main, R.id.main_title_button_left);
		AppHarness.click(main, R.id.DevicesList_RelativeLayout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(main) instanceof DeviceListHostFragment);
	}

	private static ListView rows(PacketActivity packet) {
		return (ListView) packet.findViewById(R.id.Packet_ListView);
	}

	/** Waits for the account row of that name and taps its arrow; returns the Intent started. */
	private static Intent openBelow(PacketActivity packet, int position, String name) {
		ListView rows = rows(packet);
		// Waits until the adapter has a row at position. The row view is built fresh, its name is
		// checked, and its arrow must be visible before it is clicked.
		AppHarness.waitFor(() -> rows.getAdapter().getCount() > position);
		View row = rows.getAdapter().getView(position, null, rows);
		assertEquals(name, ((TextView) row.findViewById(R.id.Packet_Name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.Packet_ImageView).getVisibility());
		row.findViewById(R.id.Packet_ImageView).performClick();
		return AppHarness.nextStarted(packet);
	}

	@Test
	public void deviceCommandsOpenTheSelectedDevicesCommandPage() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		// OnCar moves the selection from Sedan A to Taxi 7, whose id 202 the command page URL must
		// carry.
		AppHarness.click(main, R.id.OnCar);
		AppHarness.click(main, R.id.Setting_LinearLayout);
		HtmlCommandListActivity commands = AppHarness.open(AppHarness.nextStarted(main));
		String url = shadowOf((WebView) commands.findViewById(R.id.WebView)).getLastLoadedUrl();
		// The token from preferences goes through Uri.encode, so characters such as + or / in it
		// arrive percent-encoded.
		assertEquals("http://203.0.113.10:10500/AppH5/CommandList.html?deviceid=202&token="
				+ Uri.encode(AppHarness.prefs().getString("Access_Token", "")), url);
		// The page opened from the device details screen must load the identical URL for the same
		// selected device.
		map(main).performInfoWindowClick();
		DeviceDetailsActivity details = AppHarness.open(AppHarness.nextStarted(main));
		AppHarness.click(details, R.id.Setting_LinearLayout);
		HtmlCommandListActivity fromDetails = AppHarness.open(AppHarness.nextStarted(details));
		assertEquals(url, shadowOf((WebView) fromDetails.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	public void nextAndPreviousDeviceWrapAndZoomStopsAtItsLimits() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		// With devices in the order Sedan A, Taxi 7, Truck 1, Pet tracker, OnCar steps one forward
		// and wraps from the last to the first. Two NextCar taps from Taxi 7 land on Pet tracker.
		AppHarness.click(main, R.id.OnCar);
		assertEquals("Taxi 7", text(main, R.id.Home_DeviceName));
		assertEquals(string(R.string.Home_Acc0), text(main, R.id.Acc_TextView));
		assertEquals(string(R.string.Home_Status2), text(main, R.id.Status_TextView));
		AppHarness.click(main, R.id.NextCar);
		AppHarness.click(main, R.id.NextCar);
		assertEquals("Pet tracker", text(main, R.id.Home_DeviceName));
		AppHarness.click(main, R.id.OnCar);
		assertEquals("Sedan A", text(main, R.id.Home_DeviceName));

		// Next/previous zoom to 21; one more zoom-in only tells that it is the largest.
		AppHarness.click(main, R.id.fangda);
		assertEquals(string(R.string.Home_Biggest), ShadowToast.getTextOfLatestToast());
		assertEquals(21f, map(main).getMapStatus().zoom, 0f);
		// Each suoxiao tap lowers the zoom by one level, so 21 becomes 20. Seventeen more taps
		// from 20 come to 3, where the map stays and Home_Least is the latest toast.
		AppHarness.click(main, R.id.suoxiao);
		assertEquals(20f, map(main).getMapStatus().zoom, 0f);
		for (int i = 0; i < 17; i++) {
			AppHarness.click(main, R.id.suoxiao);
		}
		assertEquals(string(R.string.Home_Least), ShadowToast.getTextOfLatestToast());
		assertEquals(3f, map(main).getMapStatus().zoom, 0f);
	}

	@Test
	public void tappingACarMarkerSelectsThatDevice() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		tapDevice(main, 2);
		assertEquals("Truck 1", text(main, R.id.Home_DeviceName));
		assertEquals(string(R.string.Home_Status3), text(main, R.id.Status_TextView));
		assertEquals("Truck 1", text(main, R.id.CarNo_TextView));
		// A marker tap stores the device under SelectId, 203 for Truck 1. The later tap on Sedan A
		// is checked through DeviceID 201.
		assertEquals(203, AppHarness.prefs().getInt("SelectId", 0));
		// After a redraw (next device) the markers still select one device each.
		AppHarness.click(main, R.id.OnCar);
		assertEquals("Pet tracker", text(main, R.id.Home_DeviceName));
		tapDevice(main, 0);
		assertEquals("Sedan A", text(main, R.id.Home_DeviceName));
		assertEquals(201, AppHarness.prefs().getInt("DeviceID", 0));
	}

	@Test
	public void leavingTheMapDestroysItsMapViewAndLetsGoOfItsMap() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		// Kept in a local so it can still be checked after the home fragment has been replaced.
		BaiduMap map = map(main);
		AppHarness.click(main, R.id.Fence_LinearLayout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getOverlays().isEmpty());
		// get(null) reads mBaiduMap as a static field. Once the home fragment has left, it must be
		// null, so the shared reference no longer points at the old map.
		Field shared = HomeMainFragment.class.getDeclaredField("mBaiduMap");
		shared.setAccessible(true);
		assertEquals(null, shared.get(null));
	}

	/**
	 * Starts a fetch and, once its reply is in but not yet shown, a second one that fails; then
	 * runs the looper until the second one's network error shows.
	 */
	private static void thenAFailingFetch(Runnable first, Runnable second) throws Exception {
		first.run();
		// The main looper is paused under Robolectric, so a reply posted from a background thread
		// waits in the queue. Polling isIdle every 10 ms for up to 20 seconds detects that queued
		// message without running it.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// The URL changes only after the first reply is queued. The first request has already used
		// the working server, so only the second request fails.
		System.setProperty("Connection_URL", "http://127.0.0.1:1/");
		second.run();
		// Gives the second request time to fail before the test waits for its toast.
		Thread.sleep(500);
		AppHarness.waitFor(() -> string(R.string.app_NetworkError).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A timer tick of the refresh service, handed straight to the map's receiver. */
	private static void tick(MainSlidingMenuActivity main) {
		// The action is the refresh service's action with the package name appended. onReceive is
		// called directly on each receiver registered for it, so the tick runs at once without a
		// broadcast being sent.
		Intent tick = new Intent("TimeIntervalService_Action" + main.getPackageName());
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick)) {
			receiver.onReceive(main, tick);
		}
	}

	@Test
	public void aTimerRefreshShowsItsOwnReplyWhenTheNextOneFails() throws Exception {
		MainSlidingMenuActivity main = mapLoaded(logInToMain("demo", "666666"));
		AppHarness.prefs().edit().remove("MessageCount").commit();
		thenAFailingFetch(() -> tick(main), () -> tick(main));
		// MessageCount 5 can only have come from the first tick, so the later failure did not
		// throw away the reply that arrived before it.
		assertEquals("5", AppHarness.prefs().getString("MessageCount", ""));
	}

	@Test
	public void aSearchShowsItsOwnReplyWhenTheNextOneFails() throws Exception {
		AppHarness.prefs().edit().putString("HomeDisplays", "List").commit();
		MainSlidingMenuActivity main = logInToMain("demo", "666666");
		AppHarness.waitFor(() -> shown(main).contains("Truck 1"));
		thenAFailingFetch(() -> ((TextView) main.findViewById(R.id.Devicelisthost_SearchEditText)).setText("Taxi"),
				() -> AppHarness.click(main, R.id.Devicelisthost_Search));
		// The Taxi result of the first search is still listed after the failing search's error.
		assertEquals("Cars(1)|Taxi 7:Stationary|", shown(main));
	}
}
