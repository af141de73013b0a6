/*
 * Robolectric tests of the home tab after login. They cover the house count and list with
 * pull-to-refresh, the city and agency pickers, the search screen, a project page with its web
 * view, font, manager-call and application dialogs, and the my-applications screen with its state
 * tabs. Each test gets a freshly reset TestSupport, city position 0, touch mode on, and
 * MainActivity built from the login Intent; its decor view is kept as the root for lookups.
 * homeList treats the "共有N个楼盘" count text as the signal that loading is done. row and tap shift
 * positions past header views, and choose picks from the latest list dialog.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.managerhome.contentview.addbusiness.AddBusinessDetailActivty;
import com.melvenix.managerhome.contentview.addbusiness.ListViewAdapter;
import com.melvenix.managerhome.contentview.addbusiness.ReportDetailActivity;
import com.melvenix.managerhome.contentview.addbusiness.SearchListView;
import com.melvenix.managerhome.domain.AllHouse;
import com.melvenix.managerhome.factory.FragmentFactory;
import com.melvenix.managerhome.utils.GlobalContants;
import com.melvenix.managerhome.view.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: project list, city and agency choice, search, project page, my applications. */
@RunWith(RobolectricTestRunner.class)
public class HomeProjectsTest {
	private Activity main;
	private View home;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// citypostion is static, so building a new activity does not reset it; without this, a
		// city chosen in an earlier test would be carried over.
		GlobalContants.citypostion = 0;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone: the list's header sits at the top
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD))
				.setup().get();
		// The decor view lets text() reach views anywhere in the window, including the list's
		// header.
		home = main.getWindow().getDecorView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the home list says count houses, and returns the list. */
	private ListView homeList(int count) {
		// The count text is set when a load finishes, e.g. "共有3个楼盘" for the default city's three
		// houses.
		TestSupport.waitFor(() -> text(home, R.id.loupanCount).equals("共有" + count + "个楼盘"));
		return main.findViewById(R.id.lv);
	}

	/** The row at position of a list (its header views not counted). */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	/** Taps the row at position (header views not counted) and returns the Intent it starts. */
	private static Intent tap(Activity a, ListView lv, int position) {
		int p = position + lv.getHeaderViewsCount();
		// Passes the adapter's own item id for that position along with the click.
		lv.performItemClick(row(lv, position), p, lv.getAdapter().getItemId(p));
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks the item at position in the latest list dialog. */
	private static void choose(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.dialogn_list);
		// The dialog list has no header, so the position also serves as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The project page as the home list's first row (海景花园, 深圳) opens it, with its 业务总经理 loaded. */
	private Activity projectPage() {
		Activity page = Robolectric.buildActivity(AddBusinessDetailActivty.class, tap(main, homeList(3), 0)).setup().get();
		// The ll section becomes visible once the project's general managers have been loaded.
		TestSupport.waitFor(() -> page.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void homeListShowsDefaultsHousesAndReloadsOnPull() {
		ListView lv = homeList(3);
		assertEquals("深房代理", text(home, R.id.acId));
		assertEquals("深圳", text(home, R.id.choseecity));
		TestSupport.waitFor(() -> text(row(lv, 0), R.id.address).equals("深圳 南山区"));
		View r = row(lv, 0);
		assertEquals("海景花园", text(r, R.id.tv_name));
		assertEquals("在售", text(r, R.id.tv_state));
		assertEquals("52000/m\u00b2", text(r, R.id.tv_price));
		assertEquals("佣金：1.5%", text(r, R.id.sub));
		assertEquals("现金奖：5000元", text(r, R.id.person));
		ImageView pic = r.findViewById(R.id.iv_pic);
		TestSupport.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		// Passing row 0's view as convertView checks that a house without a commission clears the
		// text a reused row already showed.
		assertEquals("", text(lv.getAdapter().getView(2 + lv.getHeaderViewsCount(), r, lv), R.id.sub)); // 南山一号 reuses it

		((TextView) main.findViewById(R.id.loupanCount)).setText("");
		// Touch mode keeps the header at the top, so a 600-pixel drag down from there pulls the
		// list far enough to start a refresh when released.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
		assertEquals(RefreshListView.STATE_REFRESHING, ((RefreshListView) lv).getmCurrentState());
		homeList(3);
		// After the reload finishes, the list returns to its pull state.
		assertEquals(RefreshListView.STATE_PULL_REFRESH, ((RefreshListView) lv).getmCurrentState());
	}

	@Test
	public void cityAndAgencyChoiceListTheirHousesAndARowOpensItsPage() {
		homeList(3);
		main.findViewById(R.id.choseecity).performClick();
		// Choosing a city reloads the list, which then holds one house.
		choose(1); // 东莞
		ListView lv = homeList(1);
		assertEquals("东莞", text(home, R.id.choseecity));
		assertEquals("东莞 松山湖", text(row(lv, 0), R.id.address));
		main.findViewById(R.id.acIdLayout).performClick();
		choose(1); // 鹏城置业
		// Choosing an agency reloads the rows for that agency without changing the city.
		TestSupport.waitFor(() -> text(row(lv, 0), R.id.tv_name).equals("东城国际"));
		assertEquals("鹏城置业", text(home, R.id.acId));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent page = tap(main, lv, 0);
		assertEquals(AddBusinessDetailActivty.class.getName(), page.getComponent().getClassName());
		assertEquals("东城国际", page.getStringExtra("housename"));
		assertEquals("东莞", page.getStringExtra("city"));
		// The page Intent carries the house name, city and project id of the tapped row.
		assertEquals(6, page.getIntExtra("pro_id", 0));
	}

	@Test
	public void searchListsTheCitysHousesThenMatchesAndOpensOne() {
		homeList(3);
		main.findViewById(R.id.search).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("深圳", open.getStringExtra("city"));
		Activity search = Robolectric.buildActivity(SearchListView.class, open).setup().get();
		ListView lv = search.findViewById(R.id.lv);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		// Reusing row 0's view for the third house checks that its commission text is cleared.
		assertEquals("", text(lv.getAdapter().getView(2, row(lv, 0), lv), R.id.sub)); // 南山一号, no commission
		((TextView) search.findViewById(R.id.search)).setText("花园");
		search.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("海景花园", text(row(lv, 0), R.id.tv_name));
		Intent page = tap(search, lv, 0);
		assertEquals(AddBusinessDetailActivty.class.getName(), page.getComponent().getClassName());
		assertEquals("海景花园", page.getStringExtra("housename"));
		assertEquals("深圳", page.getStringExtra("city"));
		// Opening a result also finishes the search screen.
		assertTrue(search.isFinishing());
		// nCopies holds one AllHouse six times; only the count matters here.
		ArrayList<AllHouse> six = new ArrayList<>(Collections.nCopies(6, new AllHouse()));
		assertEquals(5, new ListViewAdapter(search, six, true).getCount()); // empty query: at most five
		assertEquals(6, new ListViewAdapter(search, six, false).getCount());
	}

	@Test
	public void projectPageLoadsTheHousesPageAndSetsTheFont() {
		Activity page = projectPage();
		WebView web = page.findViewById(R.id.wv_web);
		// The page URL is built from the house name, city and agency id.
		assertEquals("https://app.estate.example/newHouse/servlet/FindPageDataToPhone2?housename=海景花园&city=深圳&acid=1",
				shadowOf(web).getLastLoadedUrl());
		assertEquals("海景花园", text(page.getWindow().getDecorView(), R.id.house_name1));
		page.findViewById(R.id.btn_size).performClick();
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the font dialog takes effect only after the positive button is pressed, and
		// the web view's text size then becomes LARGEST.
		shadowOf(font).clickOnItem(0);
		font.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> web.getSettings().getTextSize() == WebSettings.TextSize.LARGEST);
	}

	@Test
	public void callDialsAGeneralManagerAndApplyingStoresPushesAndToasts() throws Exception {
		Activity page = projectPage();
		page.findViewById(R.id.bt_call).performClick();
		ListView managers = ShadowDialog.getLatestDialog().findViewById(R.id.dialogn_list);
		assertEquals(1, managers.getAdapter().getCount());
		assertEquals("陈总", text(row(managers, 0), R.id.username_dialog1));
		// Tapping a manager opens the dialer with ACTION_DIAL, not a direct call.
		Intent dial = tap(page, managers, 0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());

		page.findViewById(R.id.bt_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你确定要申请海景花园项目吗？", text(confirm.getWindow().getDecorView(), R.id.message));
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		// Confirming finishes the page at once; the result toast arrives later, after the server
		// call.
		assertTrue(page.isFinishing());
		TestSupport.waitFor(() -> "你申请的海景花园项目已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		// The application is stored with state 0, so it appears among the projects listed for that
		// state.
		String applied = TestSupport.post("https://app.example/newHouse/servlet/FindProductByState", "phone",
				TestSupport.PHONE, "state", "0");
		assertTrue(applied, applied.contains("\"pro_url\":\"/house/1\",\"pro_name\":\"海景花园\""));
		String[] pushed = new String[1];
		TestSupport.waitFor(() -> {
			try {
				pushed[0] = TestSupport.post("https://app.example/nhpush/servlet/FindPushInfoByPhone", "phone", "13700000001");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return pushed[0].contains("深房代理有限公司张经理@正在申请海景花园项目的管理,请尽快查看审核");
		});
	}

	@Test
	public void withoutTheCityListNoPickerOpensAndAFailedApplicationSaysSo() throws Exception {
		TestSupport.fail("FindAllCityServlet");
		TestSupport.fail("AddBussinesServlet");
		// The fragment cache is cleared so a fresh MainActivity builds new fragments that load
		// against the failing servlets.
		FragmentFactory.mFragments.clear();
		// Built without the login Intent, unlike setUp.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = main.getWindow().getDecorView();
		Activity page = projectPage();
		Dialog shown = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.choseecity).performClick();
		// With no city list loaded, tapping the picker opens no dialog, so the latest dialog is
		// unchanged.
		assertEquals(shown, ShadowDialog.getLatestDialog());
		page.findViewById(R.id.bt_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// showedToast checks every toast shown, not only the latest, which makes it unaffected by
		// later toasts.
		TestSupport.waitFor(() -> ShadowToast.showedToast("网络异常，你申请的海景花园项目未提交"));
	}

	@Test
	public void myApplicationsListEachState() {
		homeList(3);
		main.findViewById(R.id.add).performClick();
		Activity a = Robolectric.buildActivity(ReportDetailActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView lv = a.findViewById(R.id.iv);
		// The default tab lists the applications in one state; rb_pass and rb_refuse reload the
		// list for the other states.
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("南山一号", text(r, R.id.loupanName));
		assertEquals("深房代理", text(r, R.id.loupanCompany));
		assertEquals("深圳", text(r, R.id.loupanaddress));
		a.findViewById(R.id.rb_pass).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("龙岗新城", text(row(lv, 2), R.id.loupanName));
		assertEquals("鹏城置业", text(row(lv, 2), R.id.loupanCompany));
		a.findViewById(R.id.rb_refuse).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("松山湖畔", text(row(lv, 0), R.id.loupanName));
		assertEquals("东莞", text(row(lv, 0), R.id.loupanaddress));
	}
}
