/*
 * Checks the account screen and the e-mail and password changes against a fresh StubServer,
 * reusing AccountLoginTest's helpers. setUp starts each test logged in as user 1, demo, both by
 * saving the login and by setting the session fields on MyApplication.appContext directly, so
 * screens see a logged-in session without a login request. account() reaches UserAccoutAct through
 * the user center, which opens only because of that session.
 */
package com.ralvitor.bpal.user;

import static com.ralvitor.bpal.user.AccountLoginTest.logIn;
import static com.ralvitor.bpal.user.AccountLoginTest.open;
import static com.ralvitor.bpal.user.AccountLoginTest.type;
import static com.ralvitor.bpal.user.AccountLoginTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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

/** View my account, change e-mail, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	private StubServer server;
	private LaunchActivity home;

	@Before
	public void setUp() {
		server = Backend.start();
		home = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("isFirst", false)).setup().get();
		// Both the saved login and the in-memory fields below are set, so screens reading either
		// one see user 1.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
		MyApplication.appContext.userId = "1";
		MyApplication.appContext.isLogin = true;
		MyApplication.appContext.userMail = "demo@example.com";
		MyApplication.appContext.userName = "demo";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity account() {
		Activity center = open(home, R.id.user_center_btn, UserCenterAct.class);
		// user_center_personal_data on the user center opens the account screen.
		return open(center, R.id.user_center_personal_data, UserAccoutAct.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountShowsNameAndMail() {
		Activity account = account();
		assertEquals("账号：demo", text(account, R.id.accout_name));
		assertEquals("邮箱：demo@example.com", text(account, R.id.accout_mail));
	}

	@Test
	public void changeMail() {
		Activity correct = open(account(), R.id.accout_mail_lay, UserCorrectmailAct.class);
		// An empty field is refused with a toast and the screen stays open.
		correct.findViewById(R.id.save_mail_btn).performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(correct.isFinishing());

		type(correct, R.id.correctmail_et, "new@example.com");
		correct.findViewById(R.id.save_mail_btn).performClick();
		// the toast holds only the reply's desc
		waitToast("邮箱修改成功");
		assertTrue(correct.isFinishing());
		// The format-error toast never appeared for a well-formed address.
		assertFalse(ShadowToast.showedToast("邮箱格式不对"));
		// The server holds the new address under user 1.
		assertEquals("new@example.com", server.accounts.users.get("1").email);
		// the session takes the new address, so the account screen shows it
		assertEquals("邮箱：new@example.com", text(account(), R.id.accout_mail));
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		Activity correct = open(account(), R.id.accout_password_lay, UserCorrectpasswordAct.class);
		type(correct, R.id.org_password_et, "demo123");
		type(correct, R.id.new_password_et, "fresh1");
		type(correct, R.id.crr_confirm_et, "fresh2");
		correct.findViewById(R.id.crr_button).performClick();
		// Differing new and confirmation passwords are refused with a toast at once.
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(correct, R.id.crr_confirm_et, "fresh1");
		correct.findViewById(R.id.crr_button).performClick();
		// the toast holds only the reply's desc
		waitToast("密码修改成功");
		assertTrue(correct.isFinishing());
		// The server stored the new password for user 1.
		assertEquals("fresh1", server.accounts.users.get("1").password);

		// Clears the session so the user-center button leads to the login screen.
		MyApplication.appContext.isLogin = false;
		MyApplication.appContext.logout();
		logIn(home, "demo", "fresh1");
		waitToast("登录成功");
		assertTrue(MyApplication.appContext.isLogin);
	}
}
