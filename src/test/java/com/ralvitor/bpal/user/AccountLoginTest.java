/*
 * Covers login, registration, password reset and logout by driving the real screens under
 * Robolectric against a fresh StubServer, then checking both the toasts shown and the accounts the
 * server stored. open, type, waitToast and logIn are package-level so AccountSettingsTest can
 * import them; open asserts which screen a click starts before building it. register and logIn
 * both begin at the home screen's user-center button, which reaches the login screen while logged
 * out and UserCenterAct once logged in, so the screen it opens doubles as a check of the session.
 */
package com.ralvitor.bpal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	private StubServer server;
	private LaunchActivity home;

	@Before
	public void setUp() {
		server = Backend.start();
		home = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("isFirst", false)).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Clicks the view and builds the screen it starts. */
	static Activity open(Activity from, int id, Class<? extends Activity> expected) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names reports both names when a click leads to an unexpected screen.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Built with the captured intent so its extras reach the new screen.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitToast(final String text) {
		// Polls because replies and their toasts arrive asynchronously; calling equals on the
		// expected text also copes with no toast yet.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Activity register(String name, String password, String confirm, String mail) {
		Activity login = open(home, R.id.user_center_btn, UserLoginAct.class);
		// Opening registration from the login screen also finishes the login screen, checked
		// below.
		Activity reg = open(login, R.id.toquery, UserRegisterAct.class);
		assertTrue(login.isFinishing());
		type(reg, R.id.username_edit, name);
		type(reg, R.id.password_edit, password);
		type(reg, R.id.confirm_edit, confirm);
		type(reg, R.id.mail_edit, mail);
		// Returns without waiting for the reply; callers wait for the toast.
		reg.findViewById(R.id.createuser).performClick();
		return reg;
	}

	static Activity logIn(Activity home, String name, String password) {
		Activity login = open(home, R.id.user_center_btn, UserLoginAct.class);
		type(login, R.id.loginusername_edit, name);
		type(login, R.id.loginpassword_edit, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void registerThenLogInWithTheSamePassword() {
		Activity reg = register("lee", "pw1", "pw1", "lee@example.com");
		waitToast("注册成功");
		assertTrue(reg.isFinishing());
		// The server stored exactly the password and address that were typed.
		assertEquals("pw1", server.accounts.byName("lee").password);
		assertEquals("lee@example.com", server.accounts.byName("lee").email);

		// Clears the session so the user-center button reaches the login screen.
		MyApplication.appContext.logout();
		Activity login = logIn(home, "lee", "pw1");
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		// A successful login takes the server's id for the account as the session's user id.
		assertEquals(server.accounts.byName("lee").id, MyApplication.appContext.userId);
		// open fails unless the button now leads to the user center.
		open(home, R.id.user_center_btn, UserCenterAct.class);
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStaysLoggedOut() {
		Activity login = logIn(home, "demo", "nope");
		// The toast shows the error text from the server's reply.
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.appContext.isLogin);
		// Still logged out, the button leads back to the login screen.
		open(home, R.id.user_center_btn, UserLoginAct.class);
	}

	@Test
	public void registerRefusesATakenNameAndADifferingConfirmation() {
		// demo already exists on the server, so the name is taken.
		Activity reg = register("demo", "x", "x", "x@example.com");
		waitToast("用户名已存在");
		assertFalse(reg.isFinishing());
		assertFalse(MyApplication.appContext.isLogin);
		// The existing account's password is left as it was.
		assertEquals("demo123", server.accounts.byName("demo").password);

		// a differing confirmation is refused on the spot; had it been sent, "kim" would be taken
		// (password "a") when the corrected form arrives
		reg = register("kim", "a", "b", "kim@example.com");
		// Refused on the spot, so the toast is there without waiting for the server.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password_edit, "c");
		type(reg, R.id.confirm_edit, "c");
		reg.findViewById(R.id.createuser).performClick();
		waitToast("注册成功");
		// Only the corrected form reached the server.
		assertEquals("c", server.accounts.byName("kim").password);
	}

	@Test
	public void forgottenPasswordForARegisteredAndAnUnknownMail() {
		Activity login = open(home, R.id.user_center_btn, UserLoginAct.class);
		Activity forget = open(login, R.id.forget, UserForgetMailAct.class);
		type(forget, R.id.username_edit, "nobody@example.com");
		forget.findViewById(R.id.createuser).performClick();
		waitToast("该邮箱未注册");
		// An unknown address sends no mail.
		assertEquals(0, server.accounts.mails.size());

		type(forget, R.id.username_edit, "demo@example.com");
		forget.findViewById(R.id.createuser).performClick();
		waitToast("重设密码的邮件已发送到 demo@example.com");
		assertEquals(1, server.accounts.mails.size());
		// Each recorded mail is an array whose first element is the recipient.
		assertEquals("demo@example.com", server.accounts.mails.get(0)[0]);
		assertFalse(forget.isFinishing());
	}

	@Test
	public void logOut() {
		logIn(home, "demo", "demo123");
		waitToast("登录成功");
		Activity center = open(home, R.id.user_center_btn, UserCenterAct.class);
		// overLogin ends the session and closes the user center.
		center.findViewById(R.id.overLogin).performClick();
		assertTrue(center.isFinishing());
		assertFalse(MyApplication.appContext.isLogin);
		open(home, R.id.user_center_btn, UserLoginAct.class);
	}
}
