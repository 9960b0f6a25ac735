/*
 * Robolectric tests that drive the account screens against an ApiServer. They cover splash
 * auto-login, login by user name or device IMEI, demo login, registration, password recovery,
 * logout, personal center edits and password changes. They assert on started intents, toasts, the
 * preferences from prefs(), and the push alias and stop state. Before every test, push is stopped
 * and the alias cleared, so an assertion that push is running or has a given alias shows that the
 * login set it.
 */
package com.SylaLia;

import static com.SylaLia.AppHarness.click;
import static com.SylaLia.AppHarness.logIn;
import static com.SylaLia.AppHarness.nextStarted;
import static com.SylaLia.AppHarness.open;
import static com.SylaLia.AppHarness.prefs;
import static com.SylaLia.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Start, log in, register, find password, log out, personal center and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Started anew in setUp for every test and stopped in tearDown.
	 */
	private ApiServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		JPushInterface.stopPush(app);
		JPushInterface.setAlias(app, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Accepts either an Activity, whose fields are looked up from its window's decor view, or any
	 * View, such as a popup's content view.
	 */
	private static void type(Object screen, int id, String text) {
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/** Clicks, waits for a toast the click gives and returns its text. */
	private static String toastAfter(Runnable click) {
		// Reset first, so that only a toast shown after this point ends the wait and a toast left
		// from an earlier step cannot be returned.
		ShadowToast.reset();
		click.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Logs in on the login screen and opens the main screen it starts. */
	private static MainSlidingMenuActivity mainAs(String account, String password) throws Exception {
		// The login screen from logIn is asked for the intent it started, and that intent is
		// opened as the main screen.
		return open(nextStarted(logIn(account, password)));
	}

	@Test
	public void splashLogsInAgainWithTheSavedLogin() {
		// Stores a login the server accepts, so the splash logs in by itself without showing the
		// login screen.
		prefs().edit().putBoolean("LoginSuccess", true).putString("LoginAccount", "fleet")
				.putString("LoginPassword", "123456").commit();
		Activity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		assertEquals(MainSlidingMenuActivity.class.getName(), started(nextStarted(splash)));
		assertTrue(splash.isFinishing());
		// Expects the fleet account's user ID 102, the same ID as the push alias, and push running
		// again after setUp stopped it.
		assertEquals(102, prefs().getInt("UserID", -1));
		assertEquals("102", JPushInterface.getAlias(app));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void splashOpensLoginWithoutAWorkingSavedLogin() {
		long start = System.nanoTime();
		Activity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(nextStarted(splash)));
		// Without a usable saved login, the splash waits at least one second before opening login.
		assertTrue(System.nanoTime() - start >= 1_000_000_000L);
		assertTrue(splash.isFinishing());
		// back during the pause opens login once, not again when the pause ends
		splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
		// Waits 1.5 s, past the end of the one-second pause, to check that no second start of
		// login appears.
		long pauseEnd = System.nanoTime() + 1_500_000_000L;
		waitFor(() -> System.nanoTime() > pauseEnd);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// a saved login whose password no longer works
		prefs().edit().putBoolean("LoginSuccess", true).putString("LoginAccount", "fleet")
				.putString("LoginPassword", "wrong").commit();
		splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(nextStarted(splash)));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void userLogsInAndTheLoginIsKept() throws Exception {
		LoginActivity login = logIn("demo", "666666");
		assertEquals(MainSlidingMenuActivity.class.getName(), started(shadowOf(login).getNextStartedActivity()));
		assertTrue(login.isFinishing());
		// LoginType 0 marks a login by user account, against 1 for a device in
		// deviceLogsInByItsImei.
		assertEquals(0, prefs().getInt("LoginType", -1));
		assertEquals(101, prefs().getInt("UserID", -1));
		assertEquals("demo", prefs().getString("LoginName", ""));
		assertTrue(prefs().getBoolean("LoginSuccess", false));
		assertFalse(prefs().getString("Access_Token", "").isEmpty());
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("101", JPushInterface.getAlias(app));
		// A fresh login screen comes pre-filled with the saved account and password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", text(again, R.id.Login_EMail));
		assertEquals("666666", text(again, R.id.Login_Password));
	}

	@Test
	public void deviceLogsInByItsImei() {
		// Using an IMEI as the account logs in as a device: DeviceID and Serialnumber are stored,
		// and the push alias is the device ID.
		logIn("860000000000201", "123456");
		assertEquals(1, prefs().getInt("LoginType", -1));
		assertEquals(201, prefs().getInt("DeviceID", -1));
		assertEquals("860000000000201", prefs().getString("Serialnumber", ""));
		assertEquals("201", JPushInterface.getAlias(app));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongAccounts() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Runnable go = () -> click(login, R.id.Login_LoginBtn);
		type(login, R.id.Login_EMail, " ");
		type(login, R.id.Login_Password, "x");
		// A space-only account counts as empty.
		assertEquals(str(R.string.Login_Account_Empty), toastAfter(go));
		type(login, R.id.Login_EMail, "demo");
		type(login, R.id.Login_Password, "");
		assertEquals(str(R.string.Login_Password_Empty), toastAfter(go));
		type(login, R.id.Login_EMail, "nobody");
		type(login, R.id.Login_Password, "666666");
		// The server's replies for an unknown account and for a wrong password lead to different
		// toasts.
		assertEquals(str(R.string.Login_AccountDoesNotExist), toastAfter(go));
		type(login, R.id.Login_EMail, "demo");
		type(login, R.id.Login_Password, "123456");
		assertEquals(str(R.string.Login_PasswordError), toastAfter(go));
		// No failed attempt stores a login or starts another screen.
		assertFalse(prefs().getBoolean("LoginSuccess", false));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void demoAccountTriesTheApp() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The experience button logs in as the demo account, user 101, without typing anything.
		click(login, R.id.Login_Experience);
		assertEquals(MainSlidingMenuActivity.class.getName(), started(nextStarted(login)));
		assertEquals(101, prefs().getInt("UserID", -1));
		assertEquals("demo", prefs().getString("LoginName", ""));
	}

	private static void fillRegister(Activity reg, String name, String pass, String again, String imei, String email) {
		type(reg, R.id.Register_UserName, name);
		type(reg, R.id.Register_Password, pass);
		type(reg, R.id.Register_ConfirmPassword, again);
		type(reg, R.id.Register_IMEI, imei);
		type(reg, R.id.Register_EMail, email);
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.Login_Register);
		RegisterActivity reg = open(nextStarted(login));
		fillRegister(reg, "newbie", "pw1234", "pw1234", "860000000000207", "newbie@example.com");
		// A successful registration goes back to a login screen pre-filled with the new account,
		// and logging in with it stores a DeviceCount of 1.
		assertEquals(str(R.string.Register_Success), toastAfter(() -> click(reg, R.id.Register_RegisterBtn)));
		LoginActivity back = open(nextStarted(reg));
		assertEquals("newbie", text(back, R.id.Login_EMail));
		assertEquals("pw1234", text(back, R.id.Login_Password));
		click(back, R.id.Login_LoginBtn);
		assertEquals(MainSlidingMenuActivity.class.getName(), started(nextStarted(back)));
		assertEquals(1, prefs().getInt("DeviceCount", -1));
	}

	@Test
	public void registerChecksItsFields() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Runnable go = () -> click(reg, R.id.Register_RegisterBtn);
		// Each row holds the user name, password, confirmation, IMEI, e-mail and the expected
		// toast. Every row breaks exactly one rule; in the last row, "a@b" fails the e-mail
		// pattern because it has no dotted label.
		String[][] cases = {
				{"", "a", "a", "1", "a@b.cc", str(R.string.Register_UserName_Empty)},
				{"n", "", "a", "1", "a@b.cc", str(R.string.Register_Password_Empty)},
				{"n", "a", "", "1", "a@b.cc", str(R.string.Register_PasswordAgain_Empty)},
				{"n", "a", "a", "", "a@b.cc", str(R.string.Register_IMEI_Empty)},
				{"n", "a", "a", "1", "", str(R.string.Register_Email_Empty)},
				{"n", "a", "b", "1", "a@b.cc", str(R.string.Register_PasswordError_Tips)},
				{"n", "a", "a", "1", "a@b", str(R.string.app_EmailError_Tips)}};
		// Every field is overwritten for each case on the same screen, so no entry from an earlier
		// case carries over.
		for (String[] c : cases) {
			fillRegister(reg, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], toastAfter(go));
		}
	}

	@Test
	public void registerReportsTheServerRefusals() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Runnable go = () -> click(reg, R.id.Register_RegisterBtn);
		// A taken user name, an e-mail that demo already uses, and the IMEI of device 201 each
		// give their own server-state toast.
		fillRegister(reg, "demo", "a", "a", "860000000000207", "x@example.com");
		assertEquals(str(R.string.Register_UserNameExist), toastAfter(go));
		fillRegister(reg, "newbie", "a", "a", "860000000000207", "demo@example.com");
		assertEquals(str(R.string.app_State_3800), toastAfter(go));
		fillRegister(reg, "newbie", "a", "a", "860000000000201", "x@example.com");
		assertEquals(str(R.string.app_State_1102), toastAfter(go));
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsTheRequest() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ForgetPassword);
		FindPasswordActivity find = open(nextStarted(login));
		type(find, R.id.FindPassword_UserName, "demo");
		type(find, R.id.FindPassword_EMail, "demo@example.com");
		// Success shows its toast and closes the screen.
		assertEquals(str(R.string.FindPassword_Success), toastAfter(() -> click(find, R.id.FindPassword_Button)));
		assertTrue(find.isFinishing());
	}

	@Test
	public void findPasswordChecksItsFieldsAndTheReply() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		Runnable go = () -> click(find, R.id.FindPassword_Button);
		// The user name is left blank while the e-mail is valid, so the empty-name check is the
		// one that fails.
		type(find, R.id.FindPassword_EMail, "demo@example.com");
		assertEquals(str(R.string.Register_UserName_Empty), toastAfter(go));
		type(find, R.id.FindPassword_UserName, "demo");
		type(find, R.id.FindPassword_EMail, " ");
		assertEquals(str(R.string.Register_Email_Empty), toastAfter(go));
		type(find, R.id.FindPassword_EMail, "demo@example");
		assertEquals(str(R.string.app_EmailError_Tips), toastAfter(go));
		// A well-formed e-mail that is not the one on file for demo passes the local checks and is
		// refused by the server, leaving the screen open.
		type(find, R.id.FindPassword_EMail, "bob@example.com");
		assertEquals(str(R.string.FindPassword_Failure), toastAfter(go));
		assertFalse(find.isFinishing());
	}

	@Test
	public void logOutFromTheMenu() throws Exception {
		MainSlidingMenuActivity main = mainAs("demo", "666666");
		// Logout stops push and clears the saved password and the login flag, but keeps the
		// account name for the next login.
		click(main, R.id.DropOut_RelativeLayout);
		assertEquals(LoginActivity.class.getName(), started(nextStarted(main)));
		assertTrue(main.isFinishing());
		assertTrue(JPushInterface.isPushStopped(app));
		// The default "x" shows the key holds an empty string rather than being absent.
		assertEquals("", prefs().getString("LoginPassword", "x"));
		assertFalse(prefs().getBoolean("LoginSuccess", true));
		assertEquals("demo", prefs().getString("LoginAccount", ""));
	}

	private static PersonalCenterActivity loaded(PersonalCenterActivity pc) {
		// the fields show the stored values at once: wait for the server's, when the loading dialog goes
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog is captured before waiting, so a dialog opened later cannot be mistaken for
		// it.
		waitFor(() -> !loading.isShowing());
		return pc;
	}

	@Test
	public void personalCenterLoadsAndSavesTheUser() throws Exception {
		MainSlidingMenuActivity main = mainAs("fleet", "123456");
		click(main, R.id.ZhenjiangPersonalCenter_RelativeLayout);
		// The same intent is opened again after saving, to check that the new values come back
		// from the server.
		Intent intent = nextStarted(main);
		PersonalCenterActivity pc = loaded(open(intent));
		assertEquals("Fleet North", text(pc, R.id.UserName_Edit));
		assertEquals("13800000102", text(pc, R.id.PhoneNumder_Edit));
		assertEquals("fleet@example.com", text(pc, R.id.Email_Edit));
		type(pc, R.id.UserName_Edit, "Fleet South");
		type(pc, R.id.PhoneNumder_Edit, "555");
		type(pc, R.id.Email_Edit, "south@example.com");
		assertEquals(str(R.string.PersonalCenter_SaveSucces), toastAfter(() -> click(pc, R.id.Confirm_Button)));
		PersonalCenterActivity again = loaded(open(intent));
		assertEquals("Fleet South", text(again, R.id.UserName_Edit));
		assertEquals("555", text(again, R.id.PhoneNumder_Edit));
		assertEquals("south@example.com", text(again, R.id.Email_Edit));
	}

	@Test
	public void personalCenterEmailPopupAndRefusedEmail() throws Exception {
		mainAs("fleet", "123456");
		// Opened directly rather than through the menu; the login above has already stored the
		// session.
		Intent intent = new Intent(app, PersonalCenterActivity.class);
		PersonalCenterActivity pc = loaded(open(intent));
		click(pc, R.id.Email_RelativeLayout);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(popup, R.id.Dialog_Email_EditText, "not-an-email");
		// The popup rejects a malformed e-mail locally. On success it stores the e-mail under
		// UserEmail.
		assertEquals(str(R.string.app_EmailError_Tips), toastAfter(() -> popup.findViewById(R.id.Confirm_TextView).performClick()));
		type(popup, R.id.Dialog_Email_EditText, "north@example.com");
		assertEquals(str(R.string.PersonalCenter_SaveSucces), toastAfter(() -> popup.findViewById(R.id.Confirm_TextView).performClick()));
		assertEquals("north@example.com", prefs().getString("UserEmail", ""));
		assertEquals("north@example.com", text(loaded(open(intent)), R.id.Email_Edit));
		// an e-mail another account uses
		type(pc, R.id.Email_Edit, "demo@example.com");
		// Saving an e-mail that demo already uses is refused with the app_State_3800 toast, and a
		// reload still shows the previous e-mail.
		assertEquals(str(R.string.app_State_3800), toastAfter(() -> click(pc, R.id.Confirm_Button)));
		assertEquals("north@example.com", text(loaded(open(intent)), R.id.Email_Edit));
	}

	@Test
	public void personalCenterEmailPopupRefusedPutsTheSavedEmailBack() throws Exception {
		mainAs("fleet", "123456");
		PersonalCenterActivity pc = loaded(open(new Intent(app, PersonalCenterActivity.class)));
		click(pc, R.id.Email_RelativeLayout);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(popup, R.id.Dialog_Email_EditText, "demo@example.com");
		assertEquals(str(R.string.app_State_3800), toastAfter(() -> popup.findViewById(R.id.Confirm_TextView).performClick()));
		// After the popup's refusal, the main field goes back to the stored e-mail.
		assertEquals("fleet@example.com", text(pc, R.id.Email_Edit));
	}

	@Test
	public void personalCenterNamePopupSendsItsName() throws Exception {
		mainAs("fleet", "123456");
		PersonalCenterActivity pc = loaded(open(new Intent(app, PersonalCenterActivity.class)));
		// Opens the name popup by calling the method directly, with an empty current value.
		pc.showDialogPopupWindow("UserName", "");
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(popup, R.id.Dialog_UserName_EditText, "Fleet East");
		assertEquals(str(R.string.PersonalCenter_SaveSucces), toastAfter(() -> popup.findViewById(R.id.Confirm_TextView).performClick()));
		assertEquals("Fleet East", prefs().getString("UserName", ""));
	}

	private static void fillPasswords(Activity cp, String old, String pass, String again) {
		type(cp, R.id.OldPassword_EditText, old);
		type(cp, R.id.NewPassword_EditText, pass);
		type(cp, R.id.ConfirmPassword_EditText, again);
	}

	@Test
	public void userChangesPasswordFromPersonalCenter() throws Exception {
		mainAs("fleet", "123456");
		PersonalCenterActivity pc = loaded(open(new Intent(app, PersonalCenterActivity.class)));
		click(pc, R.id.ChangePassword_RelativeLayout);
		ChangePasswordActivity cp = open(nextStarted(pc));
		fillPasswords(cp, "123456", "abc999", "abc999");
		click(cp, R.id.ChangePassword_Button);
		// The personal center finishes after the change, and the saved password and login flag are
		// cleared. The next login then has to use the new password.
		waitFor(pc::isFinishing);
		assertFalse(prefs().getBoolean("LoginSuccess", true));
		assertEquals("", prefs().getString("LoginPassword", "x"));
		LoginActivity login = logIn("fleet", "abc999");
		assertEquals(MainSlidingMenuActivity.class.getName(), started(nextStarted(login)));
	}

	@Test
	public void deviceChangesPasswordFromTheMenuWithChecks() throws Exception {
		// For a device login, the same menu entry that opens the personal center for users opens
		// ChangePasswordActivity directly.
		MainSlidingMenuActivity main = mainAs("860000000000202", "123456");
		click(main, R.id.ZhenjiangPersonalCenter_RelativeLayout);
		ChangePasswordActivity cp = open(nextStarted(main));
		Runnable go = () -> click(cp, R.id.ChangePassword_Button);
		// Several cases would also fail a later check. For example, "a", "", "b" is both empty and
		// mismatched, so each expected toast also fixes the order: empty old, empty new, empty
		// confirmation, mismatch, then the server's wrong-old-password reply.
		fillPasswords(cp, " ", "b", "b");
		assertEquals(str(R.string.ChangePassword_Tips_OldPasswordEmpty), toastAfter(go));
		fillPasswords(cp, "a", "", "b");
		assertEquals(str(R.string.ChangePassword_Tips_NewPasswordEmpty), toastAfter(go));
		fillPasswords(cp, "a", "b", "");
		assertEquals(str(R.string.ChangePassword_Tips_ConfirmPasswordEmpty), toastAfter(go));
		fillPasswords(cp, "a", "b", "c");
		assertEquals(str(R.string.ChangePassword_Tips_ConfirmPasswordError), toastAfter(go));
		fillPasswords(cp, "wrong", "b", "b");
		assertEquals(str(R.string.ChangePassword_OldPasswordError), toastAfter(go));
		fillPasswords(cp, "123456", "dev777", "dev777");
		assertEquals(str(R.string.ChangePassword_Tips_ChangePasswordSuccess), toastAfter(go));
		assertTrue(cp.isFinishing());
		// After a successful change, the change screen opens login, where only the new password is
		// then used.
		LoginActivity login = open(nextStarted(cp));
		type(login, R.id.Login_EMail, "860000000000202");
		type(login, R.id.Login_Password, "dev777");
		click(login, R.id.Login_LoginBtn);
		assertEquals(MainSlidingMenuActivity.class.getName(), started(nextStarted(login)));
	}

	@Test
	public void passwordChangeKeepsThePasswordsOutOfTheLog() throws Exception {
		MainSlidingMenuActivity main = mainAs("860000000000202", "123456");
		click(main, R.id.ZhenjiangPersonalCenter_RelativeLayout);
		ChangePasswordActivity cp = open(nextStarted(main));
		fillPasswords(cp, "123456", "dev777", "dev777");
		// Cleared just before the request, so only the logs written during the change itself are
		// searched for the new password.
		ShadowLog.clear();
		assertEquals(str(R.string.ChangePassword_Tips_ChangePasswordSuccess), toastAfter(() -> click(cp, R.id.ChangePassword_Button)));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("dev777")));
	}

	@Test
	public void subUserWithoutSubUsersShowsNoArrowOnARecycledRow() throws Exception {
		logIn("demo", "666666");
		// Sets the packet to 101, the demo login's user ID.
		prefs().edit().putInt("PacketID", 101).commit();
		PacketActivity packet = open(new Intent(app, PacketActivity.class).putExtra("PacketFrom", "PacketActivity"));
		ListView rows = packet.findViewById(R.id.Packet_ListView);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Row 0 is built fresh and shows the arrow. Passing it back as the recycled view for row
		// 1, Bob, checks that the arrow is hidden again rather than left visible from row 0.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.Packet_ImageView).getVisibility());
		row = rows.getAdapter().getView(1, row, rows);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.Packet_Name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.Packet_ImageView).getVisibility());
	}
}
