/*
 * Drives the device screens under Robolectric against an API server started fresh for each test:
 * device details opened from the map popup, the simple devices list, and the add screen that adds,
 * re-serials or removes a device. Tests move between screens by waiting for each started Intent
 * and opening it, and they read results from views, toasts, dialogs, shared preferences and the
 * list screen's list field. Network failures come from pointing Connection_URL at an address where
 * requests fail; setUp's startServer sets the property again, so that change lasts for one test
 * only. A scan is run through the scan screen by handing it a camera picture built from a
 * generated barcode.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RalveTra.HttpURLConnectionJson;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs: device details, the devices list, adding, re-serialling and removing a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * A loopback address on port 1, set as Connection_URL so the app's requests fail and its
	 * network-error paths run.
	 */
	private static final String DEAD = "http://127.0.0.1:1/";
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a server in its seeded state, so adds, edits and removals made by one
		// test never reach another.
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void detailsFromMapPopupShowSaveContactAndOpenTiles() throws Exception {
		Activity main = AppHarness.open(AppHarness.nextStarted(AppHarness.logIn("demo", "666666")));
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		// The info window appears once the map has placed the first device, and clicking it opens
		// that device's details.
		AppHarness.waitFor(() -> map.getInfoWindow() != null);
		map.performInfoWindowClick();
		DeviceDetailsActivity details = AppHarness.open(AppHarness.nextStarted(main));
		AppHarness.waitFor(() -> text(details, R.id.Imei_MyTextViw).equals("860000000000201"));
		assertEquals("OBD-100", text(details, R.id.Model_MyTextViw));
		assertEquals("B-A201", text(details, R.id.Devicedetails_CarNo));
		assertEquals(details.getString(R.string.Home_Status1), text(details, R.id.Devicedetails_Status));
		assertEquals("Alan", text(details, R.id.Linkman_EditText));
		assertEquals("13700000201", text(details, R.id.Phone_EditText));

		((EditText) details.findViewById(R.id.Linkman_EditText)).setText("Bea");
		((EditText) details.findViewById(R.id.Phone_EditText)).setText("13711112222");
		// Saves the edited contact and phone through the server, and the toast confirms it.
		AppHarness.click(details, R.id.main_title_button_Right);
		AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Device information saved", ShadowToast.getTextOfLatestToast());
		// A second details screen loads from the server again, showing that the new contact and
		// phone were kept there.
		DeviceDetailsActivity again = AppHarness.open(new Intent(details, DeviceDetailsActivity.class));
		AppHarness.waitFor(() -> text(again, R.id.Linkman_EditText).equals("Bea"));
		assertEquals("13711112222", text(again, R.id.Phone_EditText));
		assertEquals("Sedan A", text(again, R.id.main_title_textview_left));

		// The tile and screen arrays are matched by index; both have five entries and must stay in
		// the same order.
		int[] tiles = {R.id.Tracking_LinearLayout, R.id.History_LinearLayout, R.id.Fence_LinearLayout,
				R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout};
		Class<?>[] screens = {TrackingActivity.class, HistoryActivity.class, GeoFenceListActivity.class,
				ExcdeptionListActivity.class, HtmlCommandListActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			AppHarness.click(again, tiles[i]);
			assertEquals(screens[i].getName(), AppHarness.nextStarted(again).getComponent().getClassName());
		}
		// Opening the alarm tile leaves the alarm screens set to one device's messages.
		assertEquals("DeviceMessage", AppHarness.prefs().getString("AlarmListFromMark", ""));
	}

	@Test
	public void detailsGalleryPictureWithoutAFilePathGoesToTheCrop() throws Exception {
		AppHarness.prefs().edit().putInt("DeviceID", 201).commit();
		DeviceDetailsActivity details = AppHarness.open(new Intent(app(), DeviceDetailsActivity.class));
		details.SettingPopupWindow();
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.SelectImage_Button).performClick();
		Intent pick = AppHarness.nextStarted(details);
		Uri picture = Uri.parse("content://gallery.example/pictures/7");
		// The cursor answers 0 for any column and null for its value, so the picture has no file
		// path and the app must crop the content Uri itself.
		shadowOf(details.getContentResolver()).setCursor(picture, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return null;
			}
		});
		// Robolectric does not carry the result back by itself; it is handed to the details screen
		// against the pick Intent.
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The crop request must carry the gallery Uri unchanged.
		Intent crop = AppHarness.nextStarted(details);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
	}

	@Test
	public void detailsUnknownDeviceAndNetworkErrors() throws Exception {
		AppHarness.prefs().edit().putInt("DeviceID", 999).commit();
		DeviceDetailsActivity unknown = AppHarness.open(new Intent(app(), DeviceDetailsActivity.class));
		// The unknown device's load ends quietly: empty fields, no toast.
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(unknown, R.id.Imei_MyTextViw));
		assertNull(ShadowToast.getTextOfLatestToast());

		AppHarness.prefs().edit().putInt("DeviceID", 201).commit();
		// Only this test's later requests fail; the details screen for device 201 is opened after
		// the switch.
		System.setProperty("Connection_URL", DEAD);
		DeviceDetailsActivity offline = AppHarness.open(new Intent(unknown, DeviceDetailsActivity.class));
		// The toast count tells the load's error apart from the save's error below: one toast
		// after loading, two after saving.
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(offline.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Saving while offline must also report the network error rather than fail silently.
		AppHarness.click(offline, R.id.main_title_button_Right);
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(offline.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void devicesListFromHomeLinkOpensAddAndRowsAndPullRefreshes() throws Exception {
		Activity main = AppHarness.open(AppHarness.nextStarted(AppHarness.logIn("demo", "666666")));
		AppHarness.click(main, R.id.main_title_textview_right);
		SimpleDevicesListActivity list = AppHarness.open(AppHarness.nextStarted(main));
		// Demo's four seeded devices, read from the list screen's own list.
		AppHarness.waitFor(() -> list.list.size() == 4);
		assertEquals("Sedan A", list.list.get(0).DeviceName);

		AppHarness.click(list, R.id.main_title_button_right);
		assertEquals(AddDeviceActivity.class.getName(), AppHarness.nextStarted(list).getComponent().getClassName());
		// The add button marks the add page as adding, with "0"; a tapped row marks it as editing,
		// as tappedRowTellsTheAddPageADeviceWasChosen checks.
		assertEquals("0", AppHarness.prefs().getString("AddDeviceMake", ""));
		tapRow(list, 2);
		assertEquals(AddDeviceActivity.class.getName(), AppHarness.nextStarted(list).getComponent().getClassName());
		// Row 2 is the second device, 202; its id and serial are handed to the add page through
		// preferences.
		assertEquals(202, AppHarness.prefs().getInt("SimpleDeviceID", 0));
		assertEquals("860000000000202", AppHarness.prefs().getString("SimpleDeviceSerialnumber", ""));

		// Adds a device on the server behind the screen's back, so only a refresh can show it.
		new HttpURLConnectionJson("Device/AddDevice", "{\"UserId\":101,\"SerialNumber\":\"860000000000208\"}").doPost();
		PullToRefreshListView view = list.findViewById(R.id.SimpleDevicesList);
		pull(view);
		// The touch gesture alone must start the refresh, checked before its load ends.
		assertTrue(view.isRefreshing());
		AppHarness.waitFor(() -> list.list.size() == 5 && !view.isRefreshing());
		assertEquals("860000000000208", list.list.get(4).SerialNumber);

		// After the switch the next refresh fails, keeping the five rows already shown and showing
		// the error toast.
		System.setProperty("Connection_URL", DEAD);
		pull(view);
		AppHarness.waitFor(() -> !view.isRefreshing());
		assertEquals(list.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.list.size());
	}

	@Test
	public void tappedRowTellsTheAddPageADeviceWasChosen() throws Exception {
		logIn();
		tapRow(openList(), 1);
		assertEquals("1", AppHarness.prefs().getString("AddDeviceMake", ""));
	}

	@Test
	public void addScannedSerialReturnsToList() throws Exception {
		logIn();
		SimpleDevicesListActivity list = openList();
		AppHarness.click(list, R.id.main_title_button_right);
		AddDeviceActivity add = AppHarness.open(AppHarness.nextStarted(list));
		// The delete control is hidden when adding, as there is no device yet.
		assertEquals(View.GONE, add.findViewById(R.id.Delete_RelativeLayout).getVisibility());
		// A scanned CODE_128 picture fills the serial field with the encoded text.
		assertEquals("860000000000207", scan(add, barcode("860000000000207")));
		AppHarness.click(add, R.id.Confirm_RelativeLayout);
		// A successful add returns to a new list screen, which now shows five devices with the new
		// one last.
		SimpleDevicesListActivity after = AppHarness.open(AppHarness.nextStarted(add));
		AppHarness.waitFor(() -> after.list.size() == 5);
		assertEquals("860000000000207", after.list.get(4).SerialNumber);
	}

	@Test
	public void addRejectsHeldSerialBlankPictureAndNetworkError() throws Exception {
		logIn();
		AppHarness.prefs().edit().putString("AddDeviceMake", "0").commit();
		AddDeviceActivity add = AppHarness.open(new Intent(app(), AddDeviceActivity.class));
		((EditText) add.findViewById(R.id.Serialnumber_EditText)).setText("860000000000201");
		// A blank picture holds no barcode, so the typed serial is kept.
		assertEquals("860000000000201", scan(add, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		AppHarness.click(add, R.id.Confirm_RelativeLayout);
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() == 1);
		// Serial 201 belongs to a device already, so the server refuses it, the screen shows the
		// matching toast and no screen opens.
		assertEquals(add.getString(R.string.app_State_1103), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		System.setProperty("Connection_URL", DEAD);
		((EditText) add.findViewById(R.id.Serialnumber_EditText)).setText("860000000000207");
		AppHarness.click(add, R.id.Confirm_RelativeLayout);
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(add.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void changeSerialThenRemoveDeviceFromRows() throws Exception {
		logIn();
		SimpleDevicesListActivity list = openList();
		// Row 4 is the fourth device, 204.
		tapRow(list, 4);
		AddDeviceActivity edit = AppHarness.open(AppHarness.nextStarted(list));
		EditText serial = edit.findViewById(R.id.Serialnumber_EditText);
		assertEquals("860000000000204", serial.getText().toString());
		serial.setText("860000000000299");
		AppHarness.click(edit, R.id.Confirm_RelativeLayout);
		// A successful change returns to a new list: still four devices, with the fourth showing
		// the new serial.
		SimpleDevicesListActivity changed = AppHarness.open(AppHarness.nextStarted(edit));
		AppHarness.waitFor(() -> changed.list.size() == 4);
		assertEquals("860000000000299", changed.list.get(3).SerialNumber);

		// Row 2 is device 202, which the removal below takes out.
		tapRow(changed, 2);
		AddDeviceActivity remove = AppHarness.open(AppHarness.nextStarted(changed));
		AppHarness.click(remove, R.id.Delete_RelativeLayout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SimpleDevicesListActivity removed = AppHarness.open(AppHarness.nextStarted(remove));
		AppHarness.waitFor(() -> removed.list.size() == 3);
		// Three devices remain, none with id 202.
		assertTrue(removed.list.stream().noneMatch(d -> d.DeviceId == 202));
	}

	@Test
	public void changeToHeldSerialCancelledDeleteAndRemoveNetworkError() throws Exception {
		logIn();
		SimpleDevicesListActivity list = openList();
		// Row 3 is device 203.
		tapRow(list, 3);
		AddDeviceActivity edit = AppHarness.open(AppHarness.nextStarted(list));
		((EditText) edit.findViewById(R.id.Serialnumber_EditText)).setText("860000000000201");
		AppHarness.click(edit, R.id.Confirm_RelativeLayout);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closes when the refused change ends, and no screen is started after
		// it.
		AppHarness.waitFor(() -> !progress.isShowing());
		assertNull(shadowOf(edit).getNextStartedActivity());

		AppHarness.click(edit, R.id.Delete_RelativeLayout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels; device 203 is still on the server afterwards.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.waitFor(() -> !confirm.isShowing());
		SimpleDevicesListActivity still = openList();
		assertTrue(still.list.stream().anyMatch(d -> d.DeviceId == 203));

		// The same edit screen is reused; its delete now fails at the network and stays on the
		// screen.
		System.setProperty("Connection_URL", DEAD);
		AppHarness.click(edit, R.id.Delete_RelativeLayout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(edit.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	/** Logs in as demo and drops the main screen's Intent, so later checks see only this screen's. */
	private static void logIn() {
		AppHarness.nextStarted(AppHarness.logIn("demo", "666666"));
	}

	private static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SimpleDevicesListActivity openList() throws Exception {
		SimpleDevicesListActivity list = AppHarness.open(new Intent(app(), SimpleDevicesListActivity.class));
		// The list screen loads on open; a non-empty list means the load has ended.
		AppHarness.waitFor(() -> !list.list.isEmpty());
		return list;
	}

	/** Taps the list row of the n-th device (1-based; row 0 is the pull header). */
	private static void tapRow(SimpleDevicesListActivity list, int n) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.SimpleDevicesList)).getRefreshableView();
		// Position n counts the header row, so the adapter's view at n is the n-th device's row,
		// with n given as both position and id.
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, n);
	}

	/** Pulls the list down by touch and lets go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// One finger goes down at y 10 and moves through 80 and 82 to 700, pulling 690 pixels down
		// from the top, with events 10 ms apart.
		float[] ys = {10, 80, 82, 700};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0);
			view.dispatchTouchEvent(e);
		}
		// Lifting the finger at y 700 ends the pull and lets the view start its refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 700, 0));
	}

	/** A camera picture of a CODE_128 barcode. */
	private static Bitmap barcode(String text) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 600, 200);
		int[] pixels = new int[600 * 200];
		for (int i = 0; i < pixels.length; i++) {
			// The matrix is laid out row by row: i % 600 is x and i / 600 is y, so pixel 601 is x
			// 1, y 1.
			pixels[i] = m.get(i % 600, i / 600) ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(pixels, 600, 200, Bitmap.Config.ARGB_8888);
	}

	/** Taps the scan icon, lets the camera return the picture and hands the scan's result back; returns the field. */
	private static String scan(AddDeviceActivity add, Bitmap picture) throws Exception {
		AppHarness.click(add, R.id.Serialnumber_ImageView);
		Intent scanIntent = AppHarness.nextStarted(add);
		ScanActivity scan = AppHarness.open(scanIntent);
		Intent camera = AppHarness.nextStarted(scan);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture comes back in the "data" extra, where a camera capture without an output Uri
		// puts its image.
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(scan.isFinishing());
		// The scan screen's result code and Intent are passed back by hand to the add screen,
		// against the Intent that started the scan.
		shadowOf(add).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return ((EditText) add.findViewById(R.id.Serialnumber_EditText)).getText().toString();
	}
}
