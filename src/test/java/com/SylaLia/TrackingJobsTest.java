/*
 * Runs the tracking screen under Robolectric against a local ApiServer and checks what it shows
 * and starts. Tests either log in through AppHarness and open the screen from home, or build
 * TrackingActivity directly and feed it JSON replies by broadcast. Robolectric does not run
 * started services, so startService builds TrackingService by hand and the test keeps it in a
 * field that tearDown destroys. The phone's own position comes from the system properties set in
 * setUp, which the location client reads at each fix. Map state is read through the BaiduMap
 * overlay list, its map status and private fields reached by reflection.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import com.RalveTra.TrackingService;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/** Live tracking of one car, its map options, distance, navigation, street view and details. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

	/**
	 * A new server is started for each test; the refresh test stops it mid-test to cause a network
	 * error.
	 */
	private ApiServer server;
	/**
	 * Null until startService runs; a test that destroys the service itself sets this back to null
	 * so tearDown does not destroy it a second time.
	 */
	private ServiceController<TrackingService> service;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		// The location client reads these properties at every fix, so "my position" is 22.5331,
		// 114.0579 in the navigation and distance tests.
		System.setProperty("location.latitude", "22.5331");
		System.setProperty("location.longitude", "114.0579");
	}

	@After
	public void tearDown() {
		// Null in tests that build the activity directly and never start the service.
		if (service != null) {
			service.destroy();
		}
		server.stop();
		// Cleared so the next test class gets the location client's default position rather than
		// this one.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	/** Logs in as demo, taps the map home's tracking item and serves the tracking service. */
	private TrackingActivity openFromHome() throws Exception {
		Activity main = AppHarness.open(AppHarness.nextStarted(AppHarness.logIn("demo", "666666")));
		// The tracking item is tapped only after the home screen has stored device 201 in
		// preferences.
		AppHarness.waitFor(() -> AppHarness.prefs().getInt("DeviceID", -1) == 201);
		AppHarness.click(main, R.id.Tracking_LinearLayout);
		TrackingActivity tracking = AppHarness.open(AppHarness.nextStarted(main));
		// The screen has only asked for the service to start; it must be run here before any reply
		// can reach the map.
		startService();
		// Returns only once a first reply has put the car marker on the map.
		AppHarness.waitFor(() -> !map(tracking).getOverlays().isEmpty());
		return tracking;
	}

	/** Runs the TrackingService the screen asked for (Robolectric does not run started services). */
	private void startService() {
		Intent intent;
		// Skips other requested services until TrackingService is found; if none is left, the null
		// intent throws and the test fails.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(TrackingService.class.getName()));
		// Flags 0 and start id 1, after create(), as the system would deliver a first start.
		service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
	}

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads private fields of the map and panorama views, such as mapType, trafficEnabled,
	 * latitude and longitude.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * The car is taken to be the first overlay on the map.
	 */
	private static LatLng car(Activity activity) {
		return ((Marker) map(activity).getOverlays().get(0)).getPosition();
	}

	/**
	 * Advances the paused main looper by that many seconds and runs every posted or delayed task
	 * that falls due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Sends the screen a tracking reply as the service would. */
	private static void reply(Activity tracking, String json) {
		// The action is the package name with "TrackingService_Action" appended directly, with no
		// separator.
		tracking.sendBroadcast(new Intent(tracking.getPackageName() + "TrackingService_Action")
				.putExtra("TrackingString", json));
		// Lets the main looper deliver the broadcast before the caller checks the screen.
		idle(0);
	}

	/**
	 * Builds a State 0 reply around the given status codes and coordinates; speed and the O
	 * coordinates are fixed.
	 */
	private static String item(int status, int dataType, int acc, String lat, String lng) {
		return "{\"State\":0,\"Item\":{\"Status\":" + status + ",\"DataType\":" + dataType + ",\"Acc\":" + acc
				+ ",\"Speed\":\"0\",\"Latitude\":\"" + lat + "\",\"Longitude\":\"" + lng
				+ "\",\"OLat\":\"22.53\",\"OLng\":\"114.04\"}}";
	}

	@Test
	public void liveTrackingFromHomeShowsCarInfoAndAddress() throws Exception {
		TrackingActivity tracking = openFromHome();
		LatLng car = car(tracking);
		// Loose tolerances, because the marker position is compared only roughly with the server's
		// coordinates.
		assertEquals(22.54, car.latitude, 0.01);
		assertEquals(114.06, car.longitude, 0.02);
		assertEquals("Sedan A", text(tracking, R.id.Tracking_DeviceName));
		assertEquals("ACC: On", text(tracking, R.id.Tracking_Acc));
		assertEquals("Status: Moving", text(tracking, R.id.Tracking_Status));
		assertEquals("Speed: 46.0 km/h", text(tracking, R.id.Tracking_Speed));
		assertEquals("Positioning: GPS", text(tracking, R.id.Tracking_LocationType));
		// Only the "20" prefix of the year is checked, so the exact timestamp does not matter.
		assertTrue(text(tracking, R.id.Tracking_CommunicationTime).startsWith("Last contact: 20"));
		assertTrue(text(tracking, R.id.Tracking_LocaiontTime).startsWith("Position time: 20"));
		// The address text fills in later than the other fields, so the test waits for it.
		AppHarness.waitFor(() -> text(tracking, R.id.Tracking_Address).length() > 0);
	}

	@Test
	public void refreshEveryTrackingRefreshTimeNetworkErrorAndStopOnLeaving() throws Exception {
		// A refresh every 3 s: after idle(2) no request has failed yet, and the extra second
		// reaches the first refresh against the stopped server.
		AppHarness.prefs().edit().putInt("TrackingRefreshTime", 3).commit();
		TrackingActivity tracking = openFromHome();
		server.stop();
		idle(2);
		assertNull(ShadowToast.getTextOfLatestToast());
		idle(1);
		AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		// The failed refresh leaves the earlier car marker in place.
		assertEquals(1, map(tracking).getOverlays().size());
		// Pausing the screen must stop TrackingService.
		tracking.onPause();
		assertEquals(TrackingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		// After the service is destroyed, 10 s of idling must add no broadcasts, which shows that
		// the refreshes stopped with it.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		idle(10);
		assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void infoWindowFollowsEachReplyAndOtherStatesKeepTheCar() throws Exception {
		AppHarness.prefs().edit().putString("DeviceName", "Truck 1").commit();
		// Built directly, with no service, so data arrives only through reply().
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		// Status 3 is Offline, DataType 2 is Cell (LBS) and Acc 1 is Off; the unparseable
		// longitude "bad" puts the marker at longitude 0.
		reply(tracking, item(3, 2, 1, "22.53", "bad"));
		assertEquals("Truck 1", text(tracking, R.id.Tracking_DeviceName));
		assertEquals("ACC: Off", text(tracking, R.id.Tracking_Acc));
		assertEquals("Status: Offline", text(tracking, R.id.Tracking_Status));
		assertEquals("Positioning: Cell (LBS)", text(tracking, R.id.Tracking_LocationType));
		assertEquals(0, car(tracking).longitude, 0);
		// Traces the other codes: status 0 is Not activated, 4 is Expired and 2 is Stationary;
		// DataType 3 is Wi-Fi and 0 is Unknown.
		reply(tracking, item(0, 3, 2, "22.5", "114.1"));
		assertEquals("Status: Not activated", text(tracking, R.id.Tracking_Status));
		assertEquals("Positioning: Wi-Fi", text(tracking, R.id.Tracking_LocationType));
		reply(tracking, item(4, 0, 2, "22.5", "114.1"));
		assertEquals("Status: Expired", text(tracking, R.id.Tracking_Status));
		assertEquals("Positioning: Unknown", text(tracking, R.id.Tracking_LocationType));
		reply(tracking, item(2, 1, 2, "22.6", "114.2"));
		assertEquals("Status: Stationary", text(tracking, R.id.Tracking_Status));
		// A reply with a non-zero State and no Item must keep the single car marker, its position
		// and the last status text.
		reply(tracking, "{\"State\":1102}");
		assertEquals(1, map(tracking).getOverlays().size());
		assertEquals(114.2, car(tracking).longitude, 0);
		assertEquals("Status: Stationary", text(tracking, R.id.Tracking_Status));
	}

	@Test
	public void positionTimeAndLastContactAreBothShownInTheLocalZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// With GMT+8 as the default zone, the UTC time 00:14:35 must show as 08:14:35.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
			// Inserts the two UTC time keys before "Status" in the generated reply.
			reply(tracking, item(1, 1, 1, "22.5", "114.1").replace("\"Status\"",
					"\"DeviceUtcDate\":\"2026-12-13 00:14:35\",\"LastCommunication\":\"2026-12-13 00:14:35\",\"Status\""));
			assertEquals("Position time: 2026-12-13 08:14:35", text(tracking, R.id.Tracking_LocaiontTime));
			assertEquals("Last contact: 2026-12-13 08:14:35", text(tracking, R.id.Tracking_CommunicationTime));
		} finally {
			// Restores the zone so that later tests format times as before.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void mapTypeAndTraffic() throws Exception {
		TrackingActivity tracking = openFromHome();
		BaiduMap map = map(tracking);
		// Each checkbox toggles; the second pair of clicks must return the map to normal type with
		// traffic off.
		AppHarness.click(tracking, R.id.Tracking_MapType_CheckBox);
		AppHarness.click(tracking, R.id.Tracking_Traffic_CheckBox);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, field(map, "mapType"));
		assertEquals(true, field(map, "trafficEnabled"));
		AppHarness.click(tracking, R.id.Tracking_MapType_CheckBox);
		AppHarness.click(tracking, R.id.Tracking_Traffic_CheckBox);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, field(map, "mapType"));
		assertEquals(false, field(map, "trafficEnabled"));
	}

	@Test
	public void distanceLineAndFollowingMyPosition() throws Exception {
		TrackingActivity tracking = openFromHome();
		BaiduMap map = map(tracking);
		LatLng car = car(tracking), me = new LatLng(22.5331, 114.0579);
		// The location checkbox centres the map on my position; idle(0) runs the posted fix and
		// the status change.
		AppHarness.click(tracking, R.id.Tracking_LocationType_CheckBox);
		idle(0);
		assertEquals(me.latitude, map.getMapStatus().target.latitude, 1e-9);
		AppHarness.click(tracking, R.id.Tracking_LocationType_CheckBox);
		idle(0);
		assertEquals(car.latitude, map.getMapStatus().target.latitude, 1e-9);
		// Ranging adds a line as a second overlay, sets zoom 15 and shows metres from DistanceUtil
		// divided by 1000, to 2 decimals.
		AppHarness.click(tracking, R.id.Tracking_Ranging_CheckBox);
		idle(0);
		assertEquals(2, map.getOverlays().size());
		assertEquals(15, map.getMapStatus().zoom, 0);
		assertEquals(String.format("Distance: %.2f km", DistanceUtil.getDistance(car, me) / 1000),
				text(tracking, R.id.Tracking_CarRanging));
		// Turning ranging off removes the line and centres the map on the car again.
		AppHarness.click(tracking, R.id.Tracking_Ranging_CheckBox);
		idle(0);
		assertEquals(1, map.getOverlays().size());
		assertEquals(car.latitude, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void rangingBeforeTheFirstReplyDrawsTheLineOnceTheCarIsKnown() throws Exception {
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		// Three clicks leave ranging on; with no car known yet, the line must appear only when the
		// first reply arrives.
		AppHarness.click(tracking, R.id.Tracking_Ranging_CheckBox);
		AppHarness.click(tracking, R.id.Tracking_Ranging_CheckBox);
		AppHarness.click(tracking, R.id.Tracking_Ranging_CheckBox);
		idle(0);
		reply(tracking, item(1, 1, 1, "22.5", "114.1"));
		assertEquals(2, map(tracking).getOverlays().size());
	}

	@Test
	public void myLocationStopsWhileAwayAndRestartsOnReturn() throws Exception {
		ActivityController<TrackingActivity> screen = Robolectric.buildActivity(TrackingActivity.class).setup();
		idle(0);
		// Pausing must stop location fixes, so the move to 22.6 is not seen during 10 s; resuming
		// takes a fix at once.
		screen.pause();
		System.setProperty("location.latitude", "22.6");
		idle(10);
		assertEquals(22.5331, ((LatLng) field(screen.get(), "myLocationLatLng")).latitude, 1e-9);
		screen.resume();
		idle(0);
		assertEquals(22.6, ((LatLng) field(screen.get(), "myLocationLatLng")).latitude, 1e-9);
	}

	@Test
	public void closingTheScreenReleasesItsMap() throws Exception {
		ActivityController<TrackingActivity> screen = Robolectric.buildActivity(TrackingActivity.class).setup();
		reply(screen.get(), item(1, 1, 1, "22.5", "114.1"));
		// Destroying the screen must leave no overlays on its map.
		screen.pause().stop().destroy();
		assertTrue(map(screen.get()).getOverlays().isEmpty());
	}

	@Test
	public void navigationOpensWebNavigationFromMeToTheCar() throws Exception {
		TrackingActivity tracking = openFromHome();
		LatLng car = car(tracking);
		AppHarness.click(tracking, R.id.Tracking_Navigation_Bnt);
		Intent web = AppHarness.nextStarted(tracking);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		String url = web.getDataString();
		// The coordinates are matched as Java prints the doubles, so formatting in the URL
		// matters.
		assertTrue(url, url.contains("origin=latlng:22.5331,114.0579"));
		assertTrue(url, url.contains("destination=latlng:" + car.latitude + "," + car.longitude));
	}

	@Test
	public void streetViewOpensAtTheCar() throws Exception {
		TrackingActivity tracking = openFromHome();
		LatLng car = car(tracking);
		AppHarness.click(tracking, R.id.Tracking_StreetView_Bnt);
		StreetViewActivity street = AppHarness.open(AppHarness.nextStarted(tracking));
		Object panorama = street.findViewById(R.id.panorama);
		// The panorama view keeps the arguments of setPanorama in these fields.
		assertEquals(car.latitude, (double) field(panorama, "latitude"), 1e-9);
		assertEquals(car.longitude, (double) field(panorama, "longitude"), 1e-9);
		assertEquals("Street view", text(street, R.id.main_title_textview_left));
	}

	@Test
	public void streetViewWaitsForTheFirstReply() throws Exception {
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		AppHarness.click(tracking, R.id.Tracking_StreetView_Bnt);
		// Before the first reply there is no car position, so tapping street view must start
		// nothing.
		assertNull(shadowOf(tracking).getNextStartedActivity());
	}

	@Test
	public void detailsIconOpensDeviceDetails() throws Exception {
		TrackingActivity tracking = openFromHome();
		AppHarness.click(tracking, R.id.Tracking_DeviceDetails);
		assertEquals(DeviceDetailsActivity.class.getName(),
				AppHarness.nextStarted(tracking).getComponent().getClassName());
	}
}
