/*
 * Robolectric tests for the account screens: the splash's timed move to login, a refused login,
 * reuse of a saved login, the password-change checks and their outcome, and the about screen. Each
 * test starts from the state that TestSupport.reset leaves. Server answers arrive asynchronously,
 * so assertions poll with TestSupport.waitFor before they read toasts or started activities.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.managerhome.contentview.my.AboutCompany;
import com.melvenix.managerhome.contentview.my.LosePassWordActivity;
import com.melvenix.managerhome.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Builds the screen through setup, types each text into the field at the same index, then
	 * clicks the button. There may be fewer texts than fields, but never more.
	 */
	private static Activity typeAndClick(Class<? extends Activity> screen, int button, int[] fields, String... texts) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		for (int i = 0; i < texts.length; i++) {
			((EditText) a.findViewById(fields[i])).setText(texts[i]);
		}
		a.findViewById(button).performClick();
		return a;
	}

	private static void waitForToast(String text) {
		// Compares only the latest toast's text, so the wait ends as soon as that text is the most
		// recently shown.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSplashOpensTheLoginScreenAfterOneAndAHalfSeconds() {
		// The start time is taken before the splash is built, so the measured delay covers the
		// splash's whole wait.
		long start = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(LoginAnimation.class).setup().get();
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the one-element array hands
		// the found intent out of the lambda for the later checks.
		TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aWrongPasswordIsToldAndTheScreenStays() {
		int[] fields = {R.id.et1, R.id.et2};
		Activity login = typeAndClick(LoginActivity.class, R.id.login, fields, TestSupport.PHONE, "654321");
		waitForToast("账号密码不正确！！");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// An empty stored user name shows that the refused attempt saved no session.
		assertEquals("", PrefUtils.getString(login, "username", ""));
	}

	@Test
	public void aSavedLoginGoesStraightOnToTheMainScreen() {
		// Logging in through TestSupport stores the session that the login screen then finds when
		// it starts, so it moves on without any input.
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Joining the three stored values checks name, number and id in one assertion. A 0 would
		// mean user_id was never written.
		assertEquals("张经理|M001|1", PrefUtils.getString(login, "username", "") + "|"
				+ PrefUtils.getString(login, "usernumber", "") + "|" + PrefUtils.getInt(login, "user_id", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void changingThePasswordChecksItsFieldsInOrder() {
		int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
		// The first two checks are asserted without waiting, so they run on the click itself
		// before any server call. An empty phone is reported first, then mismatched new passwords.
		typeAndClick(LosePassWordActivity.class, R.id.modify, fields, "", "x", "1", "2");
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		Activity a = typeAndClick(LosePassWordActivity.class, R.id.modify, fields, TestSupport.PHONE, "x", "1", "2");
		assertEquals("两次输入的新密码不相同，重新输入", ShadowToast.getTextOfLatestToast());
		// Matching new passwords with a wrong old one can only be judged by the server, hence the
		// wait, and the screen stays open.
		a = typeAndClick(LosePassWordActivity.class, R.id.modify, fields, TestSupport.PHONE, "wrong", "654321", "654321");
		waitForToast("初始密码错误！！");
		assertFalse(a.isFinishing());
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneNoLonger() {
		int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
		Activity a = typeAndClick(LosePassWordActivity.class, R.id.modify, fields, TestSupport.PHONE,
				TestSupport.PASSWORD, "654321", "654321");
		waitForToast("密码修改成功");
		assertTrue(a.isFinishing());
		// After the change, the old password is refused while the new one leads to the main
		// screen.
		typeAndClick(LoginActivity.class, R.id.login, new int[] {R.id.et1, R.id.et2}, TestSupport.PHONE, TestSupport.PASSWORD);
		waitForToast("账号密码不正确！！");
		assertEquals(MainActivity.class.getName(), TestSupport.login(TestSupport.PHONE, "654321").getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionNameAndDialsTheServicePhone() {
		Activity a = Robolectric.buildActivity(AboutCompany.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.current_version)).getText().toString());
		// The service-number click must open the dialer rather than place a call.
		a.findViewById(R.id.serviceTel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
	}
}
