/*
 * Robolectric tests drive the geofence list and editor screens against a local ApiServer that is
 * started before each test and stopped after it. Most cases reach the list by logging in as demo
 * and using the map screen's menu; others open the editor directly with an intent carrying
 * "FromMark" and a GeoFenceModel. The list's ActivityController is kept so it can be paused and
 * resumed, which reloads the rows after the editor saves, adds or deletes. Because the screens
 * answer asynchronously, results are checked by waiting for toasts and views. Failure cases change
 * server data through DeleteGeofenceDAL or stop the server, then check that the screen keeps or
 * restores its state.
 */
package com.SylaLia;

import static com.SylaLia.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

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

import com.EvvoNix.DeleteGeofenceDAL;
import com.QuavaTia.GeoFenceModel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/** Jobs of the geofences: the list, the on/off switch, adding, editing and deleting a fence. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

	/**
	 * Replaced in editorFailuresKeepTheScreen after being stopped, so tearDown stops whichever
	 * instance is current.
	 */
	private ApiServer server;
	/**
	 * Set only by openListFromMenu, so backToList and loaded may be called only after that helper.
	 */
	private ActivityController<GeoFenceListActivity> listScreen;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in as demo, lets the map pick its first device (201) and opens the geofences from the menu. */
	private GeoFenceListActivity openListFromMenu() throws Exception {
		Activity main = open(nextStarted(logIn("demo", "666666")));
		// Waits until the map screen has stored device 201, so the list that follows loads that
		// device's fences.
		waitFor(() -> prefs().getInt("DeviceID", -1) == 201);
		click(main, R.id.GeofenceCenter_RelativeLayout);
		// setup drives create, start and resume on the intent the main screen started; the
		// controller is kept for later pause and resume.
		listScreen = Robolectric.buildActivity(GeoFenceListActivity.class, nextStarted(main)).setup();
		// Device 201 is expected to have two fences, the rows that listShowsTheDeviceFences
		// checks.
		return loaded(2);
	}

	/** The list shown again: it reloads on resume. */
	private GeoFenceListActivity backToList(int count) {
		// Pausing and then resuming makes the list ask the server again, so a change made in the
		// editor shows in the rows.
		listScreen.pause().resume();
		return loaded(count);
	}

	private GeoFenceListActivity loaded(int count) {
		GeoFenceListActivity list = listScreen.get();
		// The row count is checked only after the most recent dialog has stopped showing, which
		// these tests take as the load having finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(count, rows(list).getCount());
		return list;
	}

	/** Opens the editor the screen started; waits until the radius bar and the address are set. */
	private static GeoFenceEditActivity openEditor(Activity from) throws Exception {
		GeoFenceEditActivity edit = open(nextStarted(from));
		// A progress above zero and a non-empty address mean the editor has set its radius and
		// finished its address lookup; the tests read both straight away.
		waitFor(() -> bar(edit).getProgress() > 0 && text(edit, R.id.Address_TextView).length() > 0);
		return edit;
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.GeoFence_ListView);
	}

	private static View row(Activity list, int i) {
		// A Robolectric ListView has no child views until it is measured and laid out, so it is
		// laid out in a 480 by 800 box on every call; child i matches position i only while the
		// list is not scrolled.
		rows(list).measure(0, 0);
		rows(list).layout(0, 0, 480, 800);
		return rows(list).getChildAt(i);
	}

	private static CheckBox switchOf(Activity list, int i) {
		return row(list, i).findViewById(R.id.Switch_CheckBox);
	}

	private static String text(Object in, int id) {
		// Takes either a row View or an Activity, because both have findViewById but share no
		// common type for it.
		View v = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static SeekBar bar(Activity edit) {
		return edit.findViewById(R.id.Radius_SeekBar);
	}

	private static BaiduMap map(Activity edit) {
		return ((MapView) edit.findViewById(R.id.bmapView)).getMap();
	}

	/** Taps the tick (save) or the bin (delete) and returns the popup's content. */
	private static View popup(Activity edit, int button) {
		click(edit, button);
		// Reads whichever PopupWindow was shown most recently, so this must be called right after
		// the click that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static EditText name(View popup) {
		return popup.findViewById(R.id.GeofenceName_EditText);
	}

	private static void confirm(View popup) {
		popup.findViewById(R.id.Confirm_TextView).performClick();
	}

	private static void awaitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listShowsTheDeviceFences() throws Exception {
		GeoFenceListActivity list = openListFromMenu();
		View office = row(list, 0);
		assertEquals("Office", text(office, R.id.GeoFenceName));
		assertEquals("Radius: 500 m", text(office, R.id.GeoFenceRadius));
		assertEquals("Alarm on entry and exit", text(office, R.id.GeoFenceType));
		// The icon is identified by the drawable resource it was created from, because Robolectric
		// drawables have no pixels to compare.
		assertEquals(R.drawable.geofence_mark_in_out,
				shadowOf(((ImageView) office.findViewById(R.id.GeoFenceMark)).getDrawable()).getCreatedFromResId());
		assertTrue(switchOf(list, 0).isChecked());
		View home = row(list, 1);
		assertEquals("Alarm on entry", text(home, R.id.GeoFenceType));
		assertFalse(switchOf(list, 1).isChecked());
	}

	@Test
	public void switchAFenceOnFromItsRow() throws Exception {
		GeoFenceListActivity list = openListFromMenu();
		switchOf(list, 1).performClick();
		awaitToast("Home switched on");
		assertTrue(switchOf(list, 1).isChecked());
		// Reading the box again after a reload shows that the change reached the server and not
		// only the row.
		assertTrue(switchOf(backToList(2), 1).isChecked());
	}

	@Test
	public void switchFailuresPutTheSwitchBack() throws Exception {
		GeoFenceListActivity list = openListFromMenu();
		GeoFenceModel gone = new GeoFenceModel();
		gone.FenceId = 2;
		// Fence 2 is removed on the server while the list still shows it, so switching row 1 on is
		// refused and the box must return to unchecked.
		new DeleteGeofenceDAL().DeleteGeofence(gone);
		switchOf(list, 1).performClick();
		awaitToast("Operation failed");
		assertFalse(switchOf(list, 1).isChecked());
		// With the server stopped, switching row 0 off cannot be sent, so the box must return to
		// checked.
		server.stop();
		switchOf(list, 0).performClick();
		awaitToast("Network error, please try again");
		assertTrue(switchOf(list, 0).isChecked());
	}

	@Test
	public void addAFence() throws Exception {
		GeoFenceListActivity list = openListFromMenu();
		click(list, R.id.main_title_button_right);
		GeoFenceEditActivity edit = openEditor(list);
		assertEquals(50, bar(edit).getProgress());
		map(edit).performMapClick(new LatLng(22.55, 114.06));
		// A map click both centres the map and starts an address lookup; the wait covers the
		// lookup's answer.
		waitFor(() -> text(edit, R.id.Address_TextView).equals("Street 22.5500N 114.0600E"));
		assertEquals(22.55, map(edit).getMapStatus().target.latitude, 1e-9);
		bar(edit).setProgress(25);
		// The label follows the bar at once, with no server call.
		assertEquals("250 m", text(edit, R.id.CurrentRadiusText));
		View popup = popup(edit, R.id.main_title_button_right);
		confirm(popup);
		// An empty name is refused straight away and the popup stays open, so the same view can be
		// filled in and confirmed again.
		assertEquals("Please enter a geofence name", ShadowToast.getTextOfLatestToast());
		name(popup).setText("Gym");
		((RadioButton) popup.findViewById(R.id.AlarmTypeOut_RadioButton)).setChecked(true);
		confirm(popup);
		awaitToast("Geofence added");
		assertTrue(edit.isFinishing());
		// The new fence is expected as the third row, after the two existing ones.
		View gym = row(backToList(3), 2);
		assertEquals("Gym", text(gym, R.id.GeoFenceName));
		assertEquals("Radius: 250 m", text(gym, R.id.GeoFenceRadius));
		assertEquals("Alarm on exit", text(gym, R.id.GeoFenceType));
		assertEquals("Street 22.5500N 114.0600E", text(gym, R.id.GeoFenceAddress));
	}

	@Test
	public void editAFenceThenDeleteIt() throws Exception {
		GeoFenceListActivity list = openListFromMenu();
		// performItemClick needs the row view, which row produces only after laying the list out.
		rows(list).performItemClick(row(list, 0), 0, 0);
		GeoFenceEditActivity edit = openEditor(list);
		assertEquals("Office", text(edit, R.id.main_title_textview_left));
		assertEquals(22.5512, map(edit).getMapStatus().target.latitude, 1e-9);
		// a pan of the map moves the centre
		map(edit).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.56, 114.08)));
		// The saved centre is the panned one, so the test waits for its address before saving.
		waitFor(() -> text(edit, R.id.Address_TextView).equals("Street 22.5600N 114.0800E"));
		bar(edit).setProgress(4);
		assertEquals("100 m", text(edit, R.id.CurrentRadiusText));
		View popup = popup(edit, R.id.main_title_button_right);
		assertEquals("Office", name(popup).getText().toString());
		// The save popup opens prefilled from the fence being edited: its name and its
		// entry-and-exit alarm type.
		assertTrue(((RadioButton) popup.findViewById(R.id.AlarmTypeInOut_RadioButton)).isChecked());
		name(popup).setText("Office 2");
		confirm(popup);
		awaitToast("Geofence saved");
		assertTrue(edit.isFinishing());
		list = backToList(2);
		View office = row(list, 0);
		assertEquals("Office 2", text(office, R.id.GeoFenceName));
		assertEquals("Radius: 100 m", text(office, R.id.GeoFenceRadius));
		assertEquals("Street 22.5600N 114.0800E", text(office, R.id.GeoFenceAddress));

		rows(list).performItemClick(office, 0, 0);
		GeoFenceEditActivity again = openEditor(list);
		// The second title button opens a confirmation popup before anything is deleted.
		View ask = popup(again, R.id.main_title_button_right2);
		assertEquals("Delete this geofence?", text(ask, R.id.DialogTitle_TextView));
		confirm(ask);
		awaitToast("Geofence deleted");
		assertTrue(again.isFinishing());
		// With the first fence deleted, the other one becomes the only row.
		assertEquals("Home", text(row(backToList(1), 0), R.id.GeoFenceName));
	}

	@Test
	public void closingTheEditorReleasesItsMapAndAddressLookup() throws Exception {
		GeoFenceModel fence = new GeoFenceModel();
		fence.Latitude = "22.55";
		fence.Longitude = "114.06";
		// A controller is used instead of open so the test can drive pause, stop and destroy
		// itself; the fence carries only coordinates, which is enough to centre and mark the map.
		ActivityController<GeoFenceEditActivity> screen = Robolectric.buildActivity(GeoFenceEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GeoFenceEditActivity.class)
						.putExtra("FromMark", "Edit").putExtra("GeoFenceModel", fence)).setup();
		GeoFenceEditActivity edit = screen.get();
		waitFor(() -> !map(edit).getOverlays().isEmpty());
		// a pan's address is still on its way when the screen is closed
		map(edit).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.56, 114.08)));
		screen.pause().stop().destroy();
		// Idling the main looper after destroy lets a late lookup answer be handled; the address
		// must still be the first one and the map must have no overlays.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map(edit).getOverlays().isEmpty());
		assertEquals("Street 22.5500N 114.0600E", text(edit, R.id.Address_TextView));
	}

	@Test
	public void editorFailuresKeepTheScreen() throws Exception {
		GeoFenceModel office = new GeoFenceModel();
		// This fence is deleted on the server right after the editor opens, so the editor's delete
		// and its later save both target a fence that no longer exists.
		office.FenceId = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeoFenceEditActivity.class)
				.putExtra("FromMark", "Edit").putExtra("GeoFenceModel", office);
		GeoFenceEditActivity edit = open(intent);
		new DeleteGeofenceDAL().DeleteGeofence(office);
		confirm(popup(edit, R.id.main_title_button_right2));
		awaitToast("Could not delete the geofence");
		View popup = popup(edit, R.id.main_title_button_right);
		name(popup).setText("Office");
		confirm(popup);
		awaitToast("Could not save the geofence");
		server.stop();
		// The same popup is confirmed again with the server down, which gives the network error
		// instead of the save failure.
		confirm(popup);
		awaitToast("Network error, please try again");
		assertFalse(edit.isFinishing());

		server = startServer();
		// Storing device 999 as the current device makes the add below be refused.
		prefs().edit().putInt("DeviceID", 999).commit();
		// The same intent is reused; putExtra overwrites both extras so the editor opens in add
		// mode with an empty fence.
		GeoFenceEditActivity add = open(intent.putExtra("FromMark", "Add").putExtra("GeoFenceModel", new GeoFenceModel()));
		popup = popup(add, R.id.main_title_button_right);
		name(popup).setText("Nowhere");
		confirm(popup);
		awaitToast("Could not add the geofence");
		assertFalse(add.isFinishing());
	}
}
