/*
 * Drives MainActivity in Robolectric after a real login against the test server. Covered here:
 * switching tabs, the My page and its entries, opening a house from the business list, a password
 * changed elsewhere, logging out, leaving with a double back press and the update offer. main()
 * logs in and waits for the home page's count text before any test touches the screen. shown()
 * resolves the pager's current fragment, so assertions check the page actually on screen. The tab
 * checks compare against FragmentFactory.mFragments by index, so they depend on reset clearing
 * that cache before each test.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.fragment.BusinessDealFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessProcessedFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessWaitlookFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessWaitreportFragment;
import com.melvenix.managerhome.contentview.my.AboutCompany;
import com.melvenix.managerhome.contentview.my.LosePassWordActivity;
import com.melvenix.managerhome.contentview.my.MyMessage;
import com.melvenix.managerhome.factory.FragmentFactory;
import com.melvenix.managerhome.service.GetInfoService;
import com.melvenix.managerhome.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		// Also clears FragmentFactory's cached fragments; otherwise pages left by an earlier
		// test's activity would be compared by index below.
		TestSupport.reset();
	}

	/** The main screen after a login, once its home page has loaded (its version check has answered by then). */
	private static MainActivity main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD)).setup().get();
		TextView count = a.findViewById(R.id.loupanCount);
		// The count text begins with 共有 only once the home page's data has arrived, so waiting on
		// it keeps later assertions from racing the request.
		TestSupport.waitFor(() -> count.getText().toString().startsWith("共有"));
		return a;
	}

	/** The page the pager shows: its current item's fragment. */
	private static Fragment shown(FragmentActivity a) {
		ViewPager vp = a.findViewById(R.id.vp);
		// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already made for
		// that position, so this reads the current page rather than building a new one.
		Fragment f = (Fragment) ((FragmentStatePagerAdapter) vp.getAdapter()).instantiateItem(vp, vp.getCurrentItem());
		// isShown also needs every ancestor to be visible, so this fails if the pager holds the
		// fragment while it is off screen.
		assertTrue(f.getView().isShown());
		return f;
	}

	@Test
	public void tabButtonsSwitchThePages() {
		MainActivity a = main();
		// tabs[i] and views[i] pair up: the page a tab opens must contain the view id at the same
		// index, and FragmentFactory.mFragments must hold the pages in this order.
		int[] tabs = {R.id.rb_news, R.id.rb_smart, R.id.rb_setting};
		int[] views = {R.id.acIdLayout, R.id.lv_list, R.id.my_company};
		// Right after login, with no tab clicked yet, the first page is the one shown.
		assertNotNull(shown(a).getView().findViewById(views[0]));
		// Counting from the last tab down to the first means every click moves to a different
		// page, ending on index 0 again.
		for (int i = 2; i >= 0; i--) {
			a.findViewById(tabs[i]).performClick();
			Fragment f = shown(a);
			assertEquals(FragmentFactory.mFragments.get(i), f);
			assertNotNull(f.getView().findViewById(views[i]));
		}
	}

	@Test
	public void myPageShowsTheSavedUserAndOpensItsEntries() {
		MainActivity a = main();
		a.findViewById(R.id.rb_setting).performClick();
		View my = shown(a).getView();
		// These texts come from the seeded account's data that the login brought in, not from
		// anything typed in this test.
		assertEquals("深房代理有限公司", ((TextView) my.findViewById(R.id.my_company)).getText().toString());
		assertEquals("南山案场", ((TextView) my.findViewById(R.id.my_facade)).getText().toString());
		assertEquals("深圳", ((TextView) my.findViewById(R.id.my_address)).getText().toString());
		int[] entries = {R.id.my_message, R.id.lose_password, R.id.about};
		Class<?>[] opened = {MyMessage.class, LosePassWordActivity.class, AboutCompany.class};
		for (int i = 0; i < entries.length; i++) {
			my.findViewById(entries[i]).performClick();
			// getNextStartedActivity consumes the Intent it returns, so each click is checked
			// against its own entry in opened.
			assertEquals(opened[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aHouseFromTheBusinessTabShowsItsFourTabs() {
		MainActivity a = main();
		a.findViewById(R.id.rb_smart).performClick();
		ListView list = shown(a).getView().findViewById(R.id.lv_list);
		// The list may carry header views, so the test waits until the adapter counts at least one
		// row beyond them; a count equal to the header count means no data yet.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		int first = list.getHeaderViewsCount();
		// performItemClick needs a row view; building it from the adapter at position first
		// targets the first data row, whose click starts BusinessActivity.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		// The started Intent is replayed into a new BusinessActivity, so the house chosen in the
		// list reaches the house screen.
		BusinessActivity house = Robolectric.buildActivity(BusinessActivity.class, open).setup().get();
		assertEquals("海景花园", ((TextView) house.findViewById(R.id.house_name)).getText().toString());
		int[] tabs = {R.id.rb_home, R.id.rb_news, R.id.rb_smart, R.id.rb_setting};
		Class<?>[] pages = {BusinessWaitreportFragment.class, BusinessWaitlookFragment.class,
				BusinessProcessedFragment.class, BusinessDealFragment.class};
		// As on the main screen, the tabs are clicked from last to first so that every click
		// changes the page shown.
		for (int i = 3; i >= 0; i--) {
			house.findViewById(tabs[i]).performClick();
			assertEquals(pages[i], shown(house).getClass());
		}
	}

	@Test
	public void aPasswordChangedElsewhereAsksForANewLogin() throws Exception {
		Intent next = TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		// The password changes on the server between login and opening the main screen, so the
		// credentials saved at login no longer match.
		TestSupport.post("https://app.example/newHouse/servlet/UpdatePassWordByPhone", "phone", TestSupport.PHONE,
				"password", TestSupport.PASSWORD, "role", "业务经理", "newpassword", "654321");
		MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("你的密码已被修改，请重新登录！！", ((TextView) d.findViewById(R.id.message)).getText().toString());
		// GetInfoService is started on this path too, before the dialog is answered.
		assertEquals(GetInfoService.class.getName(),
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		d.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Confirming leaves the username saved as an empty string; the null default would come
		// back only if the key were removed.
		assertEquals("", PrefUtils.getString(a, "username", null));
	}

	@Test
	public void logOutFromMyPageAsksForALoginAtTheNextStart() {
		MainActivity a = main();
		a.findViewById(R.id.rb_setting).performClick();
		shown(a).getView().findViewById(R.id.exit).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logging out empties the fragment cache, so a later main screen builds fresh pages.
		assertTrue(FragmentFactory.mFragments.isEmpty());
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// No next activity and no finishing: after a logout the login screen stays up instead of
		// moving on with saved credentials.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity a = main();
		// The same ACTION_DOWN event is sent twice, the second right after the first, so it lands
		// inside the two-second window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aNewVersionIsOfferedAndAnUnsignedDownloadIsNotInstalled() throws Exception {
		MainActivity same = main();
		assertNull(ShadowDialog.getLatestDialog()); // the same version (and the right stored login): no dialog
		// Raises the server's version, so the next MainActivity's version check finds a newer one.
		TestSupport.post("https://app.example/admin/version", "version", "2");
		// Marks external storage as mounted so the download has a place to write managerhome.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This second MainActivity gets a plain Intent with no login data and relies on what the
		// first login saved.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(same, MainActivity.class)).setup().get();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("有新的版本需要跟新", ((TextView) d.findViewById(R.id.message)).getText().toString());
		Button update = d.findViewById(R.id.dialog_button_ok);
		assertEquals("立即更新", update.getText().toString());
		update.performClick();
		// Progress reaches 100% and 下载成功 is shown, yet the sequence ends with 下载失败. The file stays
		// on storage, the dialog closes, view1 shows, and no activity is started to install it.
		TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("下载进度：100%") && ShadowToast.showedToast("下载成功"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "managerhome.apk").isFile());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view1).getVisibility());
		assertFalse(d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
