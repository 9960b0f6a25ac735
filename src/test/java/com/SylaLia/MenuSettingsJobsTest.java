/*
 * Exercises the side menu, the history playback popup, the service provider screen, the help
 * pages, the settings screen's pickers and save rules, and the notification center, each test
 * against an ApiServer started for it. Some tests log in and open the main screen. Others put
 * login values straight into preferences and build an Activity with Robolectric, which lets them
 * use ids such as 999 that lead to failures. Popups are reached through the application's latest
 * popup window and dialogs through ShadowDialog. Results are read from views, toasts and the
 * preferences that AppHarness exposes.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import com.QualeRo.DeviceListHostFragment;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/** Side menu, service provider, instructions and FAQ, settings and the notification center. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsJobsTest {

	/**
	 * Stopped in tearDown. Two tests also stop it mid-test so that later requests fail with a
	 * network error.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MainSlidingMenuActivity openMain(String account, String password) throws Exception {
		return AppHarness.open(AppHarness.nextStarted(AppHarness.logIn(account, password)));
	}

	/** Opens the side menu with the title's menu button if it is closed, taps a row, returns the Intent started. */
	private static Intent fromMenu(MainSlidingMenuActivity main, int row) {
		// The check keeps the helper usable whether or not the previous row left the menu open.
		if (main.findViewById(R.id.Menu_FrameLayout).getVisibility() != View.VISIBLE) {
			AppHarness.click(main, R.id.main_title_button_left);
		}
		AppHarness.click(main, row);
		// The next queued started-Activity Intent, or null when the row only changes the current
		// screen.
		return shadowOf(main).getNextStartedActivity();
	}

	private static View popup() {
		// Re-read on each call, so after a tap opens a new popup this returns that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/** A finger drag on a view, from y0 to y1, once the view is laid out. */
	private static void drag(View view, float y0, float y1) {
		// Idles first so the view is laid out before it receives touches.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves split the drag evenly, 10 ms apart. drag(view, 80, 30) passes 75, 70 and
			// so on down to 30, then lifts at t+120.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, y1, 0));
	}

	private static void waitToast(String text) {
		AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void sideMenuOpensEachScreenAndStoresItsSwitches() throws Exception {
		MainSlidingMenuActivity main = openMain("demo", "666666");
		AppHarness.click(main, R.id.main_title_button_left);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Menu_FrameLayout).getVisibility());
		assertEquals("Demo", text(main, R.id.UserName_TextView));
		// rows and screens are parallel arrays: the i-th row must start the i-th Activity class.
		int[] rows = {R.id.ZhenjiangPersonalCenter_RelativeLayout, R.id.ServiceProvider_RelativeLayout,
				R.id.GeofenceCenter_RelativeLayout, R.id.MessageCenter_RelativeLayout,
				R.id.Explanation_RelativeLayout, R.id.CommonProblem_RelativeLayout};
		Class<?>[] screens = {PersonalCenterActivity.class, ServiceProviderActivity.class,
				GeoFenceListActivity.class, ExcdeptionListActivity.class, ExplanationActivity.class,
				CommonProblemHtmlActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), fromMenu(main, rows[i]).getComponent().getClassName());
		}
		// The full-screen box writes IsFullScreen at once, with no separate save.
		AppHarness.click(main, R.id.FullScreen_CheckBox);
		assertTrue(AppHarness.prefs().getBoolean("IsFullScreen", false));
		AppHarness.click(main, R.id.HistorySetting_RelativeLayout);
		// The Dot choice and the LBS switch are changed; Confirm then stores PlayModeInt 1 and
		// ShowLBSCheck false.
		popup().findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
		popup().findViewById(R.id.ShowLBSCheckSwitchButton).performClick();
		popup().findViewById(R.id.Confirm_Text).performClick();
		assertEquals(1, AppHarness.prefs().getInt("PlayModeInt", -1));
		assertFalse(AppHarness.prefs().getBoolean("ShowLBSCheck", true));
		// The device-list row swaps the content fragment instead of starting a screen, and the
		// menu ends up hidden.
		fromMenu(main, R.id.DevicesList_RelativeLayout);
		AppHarness.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.Content_FrameLayout) instanceof DeviceListHostFragment);
		assertEquals(View.GONE, main.findViewById(R.id.Menu_FrameLayout).getVisibility());
	}

	@Test
	public void sideMenuForDeviceLoginAndPlaybackCancel() throws Exception {
		// With a device-number login the menu shows that number as the user name and hides the
		// provider and device-list rows. The personal center row opens ChangePasswordActivity.
		MainSlidingMenuActivity main = openMain("860000000000201", "123456");
		AppHarness.click(main, R.id.main_title_button_left);
		assertEquals("860000000000201", text(main, R.id.UserName_TextView));
		assertEquals(View.GONE, main.findViewById(R.id.ServiceProvider_RelativeLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.DevicesList_RelativeLayout).getVisibility());
		assertEquals(ChangePasswordActivity.class.getName(),
				fromMenu(main, R.id.ZhenjiangPersonalCenter_RelativeLayout).getComponent().getClassName());
		fromMenu(main, R.id.HistorySetting_RelativeLayout);
		popup().findViewById(R.id.PlayMode_DotAndLine_RadioButton).performClick();
		// Cancel writes nothing, so PlayModeInt stays absent.
		popup().findViewById(R.id.Cancel_Text).performClick();
		assertFalse(AppHarness.prefs().contains("PlayModeInt"));
		// the cancelled choice is not what a later Confirm saves
		fromMenu(main, R.id.HistorySetting_RelativeLayout);
		popup().findViewById(R.id.Confirm_Text).performClick();
		assertEquals(0, AppHarness.prefs().getInt("PlayModeInt", -1));
	}

	@Test
	public void serviceProviderShowsVersionAndProvider() throws Exception {
		MainSlidingMenuActivity main = openMain("demo", "666666");
		ServiceProviderActivity provider = AppHarness.open(fromMenu(main, R.id.ServiceProvider_RelativeLayout));
		// The fields fill only when the server's reply arrives, so the test waits for the name
		// before reading the other fields.
		AppHarness.waitFor(() -> !text(provider, R.id.ServiceProvider_Name).isEmpty());
		assertEquals("1.0", text(provider, R.id.ServiceProvider_Version));
		assertEquals("City Tracking Service", text(provider, R.id.ServiceProvider_Name));
		assertEquals("provider", text(provider, R.id.ServiceProvider_Contacts));
		assertEquals("4000000100", text(provider, R.id.ServiceProvider_Phone));
		assertEquals("8 Station Road, Central District", text(provider, R.id.ServiceProvider_Address));
	}

	@Test
	public void serviceProviderErrorsLeaveItBlank() throws Exception {
		// LoginType 0 with FirstID 999 builds the screen for an id that gives no provider. Once
		// the progress dialog closes, the name is still blank.
		AppHarness.prefs().edit().putInt("LoginType", 0).putInt("FirstID", 999).commit();
		ServiceProviderActivity unknown = Robolectric.buildActivity(ServiceProviderActivity.class).setup().get();
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(unknown, R.id.ServiceProvider_Name));
		// With the server stopped the request itself fails, which gives the network-error toast
		// and a blank phone.
		server.stop();
		ServiceProviderActivity offline = Robolectric.buildActivity(ServiceProviderActivity.class).setup().get();
		waitToast(string(R.string.app_NetworkError));
		assertEquals("", text(offline, R.id.ServiceProvider_Phone));
	}

	@Test
	public void instructionsAndFaqLoadTheirPages() throws Exception {
		MainSlidingMenuActivity main = openMain("demo", "666666");
		Activity help = AppHarness.open(fromMenu(main, R.id.Explanation_RelativeLayout));
		// The help page URL carries userid=101 from the demo login. The FAQ URL has no user
		// parameter.
		assertEquals("http://203.0.113.10:10500/AppH5/UserFeedBack.html?userid=101",
				shadowOf((WebView) help.findViewById(R.id.WebView)).getLastLoadedUrl());
		Activity faq = AppHarness.open(fromMenu(main, R.id.CommonProblem_RelativeLayout));
		assertEquals("http://www.vendor.example/APPH5/answer.html",
				shadowOf((WebView) faq.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	public void settingsStoreTheChoices() throws Exception {
		AppHarness.logIn("demo", "666666");
		// Built directly after login, the screen shows the stored choices, Map before any change.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Map", text(setting, R.id.HomeDisplays_TextView));
		// Picking List updates the label and at once stores HomeDisplays and IsHomeDisplays true.
		AppHarness.click(setting, R.id.HomeDisplays_RelativeLayout);
		popup().findViewById(R.id.List_TextView).performClick();
		assertEquals("List", text(setting, R.id.HomeDisplays_TextView));
		assertEquals("List", AppHarness.prefs().getString("HomeDisplays", ""));
		assertTrue(AppHarness.prefs().getBoolean("IsHomeDisplays", false));
		AppHarness.click(setting, R.id.FullScreen_CheckBox);
		AppHarness.click(setting, R.id.MonitorRefreshTime_EditText);
		View picker = popup().findViewById(R.id.MonitorRefreshTime_Pv);
		// An upward drag of 50 pixels moves the monitor picker's value, and Ok puts 30 into the
		// field.
		drag(picker, 80, 30);
		popup().findViewById(R.id.Ok_Btn).performClick();
		assertEquals("30", text(setting, R.id.MonitorRefreshTime_EditText));
		AppHarness.click(setting, R.id.FenceRadius_EditText);
		// Ok without a drag keeps the fence picker's first value, 1500.
		popup().findViewById(R.id.Ok_Btn).performClick();
		assertEquals("1500", text(setting, R.id.FenceRadius_EditText));
		AppHarness.click(setting, R.id.TrackingRefreshTime_EditText);
		drag(popup().findViewById(R.id.TrackingRefreshTime_Pv), 80, 30);
		// Cancel after a drag leaves the tracking field at 10.
		popup().findViewById(R.id.Cancel_Btn).performClick();
		assertEquals("10", text(setting, R.id.TrackingRefreshTime_EditText));
		AppHarness.click(setting, R.id.HistorySetting_RelativeLayout);
		popup().findViewById(R.id.PlayMode_DotAndLine_RadioButton).performClick();
		popup().findViewById(R.id.Confirm_Text).performClick();
		// Preferences are cleared just before Save, so the values asserted next can only come from
		// what Save writes out of the fields and the full-screen box.
		AppHarness.prefs().edit().clear().commit();
		AppHarness.click(setting, R.id.Setting_SaveBtn);
		assertEquals(string(R.string.app_SaveSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(30, AppHarness.prefs().getInt("MonitorRefreshTime", 0));
		assertEquals(10, AppHarness.prefs().getInt("TrackingRefreshTime", 0));
		assertEquals(1500, AppHarness.prefs().getInt("FenceRadius", 0));
		assertTrue(AppHarness.prefs().getBoolean("IsFullScreen", false));
		AppHarness.click(setting, R.id.Notification_RelativeLayout);
		assertEquals(NotificationCenterActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPickerChoiceCancelledIsNotSavedByAnotherPickersOk() throws Exception {
		// Both times start at 30. After a cancelled tracking drag, the fence picker's Ok must
		// write neither that choice nor the monitor value: the fence field shows 2000 and both
		// stored times stay 30.
		AppHarness.prefs().edit().putInt("MonitorRefreshTime", 30).putInt("TrackingRefreshTime", 30).commit();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AppHarness.click(setting, R.id.TrackingRefreshTime_EditText);
		drag(popup().findViewById(R.id.TrackingRefreshTime_Pv), 30, 80);
		popup().findViewById(R.id.Cancel_Btn).performClick();
		AppHarness.click(setting, R.id.FenceRadius_EditText);
		drag(popup().findViewById(R.id.FenceRadius_Pv), 80, 30);
		popup().findViewById(R.id.Ok_Btn).performClick();
		assertEquals("2000", text(setting, R.id.FenceRadius_EditText));
		assertEquals(30, AppHarness.prefs().getInt("TrackingRefreshTime", 0));
		assertEquals(30, AppHarness.prefs().getInt("MonitorRefreshTime", 0));
	}

	@Test
	public void settingsRules() throws Exception {
		// LoginType 1 hides the home-display row. A stored ShowLBSCheck of false shows the switch
		// unchecked, and Confirm keeps it false.
		AppHarness.prefs().edit().putInt("LoginType", 1).putBoolean("ShowLBSCheck", false).commit();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, setting.findViewById(R.id.HomeDisplays_RelativeLayout).getVisibility());
		AppHarness.click(setting, R.id.HistorySetting_RelativeLayout);
		assertFalse(((CheckBox) popup().findViewById(R.id.ShowLBSCheckSwitchButton)).isChecked());
		popup().findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
		popup().findViewById(R.id.Confirm_Text).performClick();
		assertFalse(AppHarness.prefs().getBoolean("ShowLBSCheck", true));
		int[] fields = {R.id.MonitorRefreshTime_EditText, R.id.TrackingRefreshTime_EditText, R.id.FenceRadius_EditText};
		int[] toasts = {R.string.Setting_MonitorRefreshTime_Toast, R.string.Setting_TrackingRefreshTime_Toast,
				R.string.Setting_FenceRadius_Toast};
		// Fields are emptied from last to first. Fence alone gives the fence toast, Tracking plus
		// Fence give the tracking toast, and all three give the monitor toast. This shows Save
		// checks monitor, then tracking, then fence, and stops at the first empty one.
		for (int i = fields.length - 1; i >= 0; i--) {
			((TextView) setting.findViewById(fields[i])).setText("");
			AppHarness.click(setting, R.id.Setting_SaveBtn);
			assertEquals(string(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// No Save got past the checks, so MonitorRefreshTime was never written.
		assertFalse(AppHarness.prefs().contains("MonitorRefreshTime"));
	}

	/** Picks a time in the dialog that the row opens. */
	private static void pickTime(Activity activity, int row, int hour, int minute) {
		AppHarness.click(activity, row);
		// Waits until the latest dialog is a TimePickerDialog, then sets the hour and minute and
		// presses the positive button.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void waitSaved() {
		waitToast(string(R.string.Notificationcenter_Success));
		// Reset after each success, so the next wait cannot match an earlier save's toast.
		ShadowToast.reset();
	}

	@Test
	public void notificationCenterLoadsAndSavesEachChange() throws Exception {
		AppHarness.logIn("demo", "666666");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AppHarness.click(setting, R.id.Notification_RelativeLayout);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		NotificationCenterActivity center = AppHarness.open(intent);
		// Loading is complete once News shows checked. The starting state is Sound on and
		// no-disturb off, with its start-time row hidden.
		AppHarness.waitFor(() -> checked(center, R.id.NewsCheckSwitchButton));
		assertTrue(checked(center, R.id.SoundCheckSwitchButton));
		assertFalse(checked(center, R.id.NoDisturbCheckSwitchButton));
		assertEquals(View.GONE, center.findViewById(R.id.StarTime_RelativeLayout).getVisibility());
		AppHarness.click(center, R.id.SoundCheckSwitchButton);
		waitSaved();
		// Turning no-disturb on shows the start-time row. Each change, including each picked time,
		// brings its own success toast.
		AppHarness.click(center, R.id.NoDisturbCheckSwitchButton);
		waitSaved();
		assertEquals(View.VISIBLE, center.findViewById(R.id.StarTime_RelativeLayout).getVisibility());
		pickTime(center, R.id.StarTime_RelativeLayout, 21, 5);
		waitSaved();
		// The minute shows with two digits; the end time 6:30 later reads back as 06:30.
		assertEquals("21:05", text(center, R.id.StarTime_TextView));
		pickTime(center, R.id.EndTime_RelativeLayout, 6, 30);
		waitSaved();
		AppHarness.click(center, R.id.main_title_button_right);
		waitSaved();
		AppHarness.click(center, R.id.Notificationcenter_Confirm);
		waitSaved();
		// A second screen built from the same Intent reloads from the server and must show every
		// saved change.
		NotificationCenterActivity other = AppHarness.open(intent);
		AppHarness.waitFor(() -> checked(other, R.id.NoDisturbCheckSwitchButton));
		assertFalse(checked(other, R.id.SoundCheckSwitchButton));
		assertEquals("21:05", text(other, R.id.StarTime_TextView));
		assertEquals("06:30", text(other, R.id.EndTime_TextView));
		// News is turned off through the second screen. Pulling down on the first screen reloads
		// it and picks up that change.
		AppHarness.click(other, R.id.NewsCheckSwitchButton);
		waitSaved();
		drag(center.findViewById(R.id.pull_refresh_scrollview), 20, 500);
		AppHarness.waitFor(() -> !checked(center, R.id.NewsCheckSwitchButton));
	}

	@Test
	public void notificationCenterErrors() throws Exception {
		// With UserID 999, loading ends with the dialog closed and a save gets the failure toast.
		// Once the server is stopped, the title's right button gets the network-error toast
		// instead.
		AppHarness.prefs().edit().putInt("LoginType", 0).putInt("UserID", 999).commit();
		NotificationCenterActivity unknown = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppHarness.click(unknown, R.id.SoundCheckSwitchButton);
		waitToast(string(R.string.Notificationcenter_Failure));
		server.stop();
		AppHarness.click(unknown, R.id.main_title_button_right);
		waitToast(string(R.string.app_NetworkError));
	}

	@Test
	public void playbackChoicesCancelledAreNotSavedByALaterConfirm() throws Exception {
		// Built without a login. The cancelled Dot and LBS changes are not what the later Confirm
		// stores; it writes 0 and true.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AppHarness.click(setting, R.id.HistorySetting_RelativeLayout);
		popup().findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
		popup().findViewById(R.id.ShowLBSCheckSwitchButton).performClick();
		popup().findViewById(R.id.Cancel_Text).performClick();
		AppHarness.click(setting, R.id.HistorySetting_RelativeLayout);
		popup().findViewById(R.id.Confirm_Text).performClick();
		assertEquals(0, AppHarness.prefs().getInt("PlayModeInt", -1));
		assertTrue(AppHarness.prefs().getBoolean("ShowLBSCheck", false));
	}

	@Test
	public void notificationCenterPullEndsWhenTheLoadFails() throws Exception {
		AppHarness.prefs().edit().putInt("LoginType", 0).putInt("UserID", 999).commit();
		NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		PullToRefreshScrollView pull = center.findViewById(R.id.pull_refresh_scrollview);
		// A 480-pixel downward drag starts a refresh. With UserID 999 the reload fails, and the
		// test waits for refreshing to end.
		drag(pull, 20, 500);
		assertTrue(pull.isRefreshing());
		AppHarness.waitFor(() -> !pull.isRefreshing());
	}
}
