/*
 * Robolectric tests that drive the business flow against the test server TestSupport provides.
 * They cover the main screen's house list, a house's four-tab screen, filing a new report, and
 * confirming or rejecting orders in each state list. Every test resets the server and logs in
 * first. It then reads lists from the views the fragments build and polls with
 * TestSupport.waitFor, because loads finish asynchronously. Helpers at the end open a house, reach
 * a tab's list, tap or pull a list, and fill and submit the report form. They also query the
 * server's orders and pushes directly, to check what the app stored.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.BusinessProcessedDetailActivity;
import com.melvenix.managerhome.contentview.business.BusinessWaitlookActivity;
import com.melvenix.managerhome.contentview.business.BusinessWaitreportActivity;
import com.melvenix.managerhome.contentview.business.NewReportActivity;
import com.melvenix.managerhome.contentview.business.SearchName;
import com.melvenix.managerhome.contentview.business.SubmitToDealActivity;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.factory.FragmentFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business tab, a house's screen, new report, 待报备, 待带看 and 已带看. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen, so that every row of a list is laid out
public class BusinessJobsTest {
	/**
	 * Base of the order servlets that helpers call directly, bypassing the app's screens.
	 */
	static final String SERVLET = "https://app.example/newHouse/servlet/";
	/**
	 * The intent TestSupport.login returns, reused to start MainActivity in every test.
	 */
	Intent main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Logging in after each reset gives every test a fresh session.
		main = TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
	}

	@Test
	public void businessTabListsTheHousesReloadsOnPullAndOpensAHouse() throws Exception {
		Activity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((RadioGroup) m.findViewById(R.id.rg_group)).check(R.id.rb_smart);
		// The factory's cached fragment for position 1 is the business tab, and its list is read
		// from the view that fragment built.
		ListView lv = FragmentFactory.mFragments.get(1).getView().findViewById(R.id.lv_list);
		// A row can appear before its count fields are filled, so the wait requires both counts as
		// well as the row.
		TestSupport.waitFor(() -> "7".equals(text(row(lv, "海景花园"), R.id.tv_summer))
				&& !text(row(lv, "海景花园"), R.id.tv_todo).isEmpty());
		// The adapter count includes the refresh list's header and footer, so subtracting 2 leaves
		// the three houses.
		assertEquals(3, lv.getAdapter().getCount() - 2);
		View h = row(lv, "海景花园");
		assertEquals("深圳/南山区", text(h, R.id.tv_address));
		assertEquals("深房代理", text(h, R.id.agencyCompany));
		assertEquals("2", text(h, R.id.tv_todo));
		assertEquals("鹏城置业", text(row(lv, "龙岗新城"), R.id.agencyCompany));
		// One more report stored on the server should raise the house's to-do count from 2 to 3
		// and its total from 7 to 8 after a pull.
		report("13600000077", "2099-01-01 10:00:00");
		// Holding the old adapter lets the wait tell a reload, which sets a new adapter, apart
		// from the first load.
		Object before = lv.getAdapter();
		// The pull drives the list's own touch handling, so onRefresh fires just as it would for a
		// real drag.
		pull(lv);
		TestSupport.waitFor(() -> lv.getAdapter() != before && "3".equals(text(row(lv, "海景花园"), R.id.tv_todo))
				&& !text(row(lv, "海景花园"), R.id.tv_summer).isEmpty());
		assertEquals("8", text(row(lv, "海景花园"), R.id.tv_summer));
		Intent house = tap(m, lv, "海景花园");
		assertEquals(BusinessActivity.class.getName(), house.getComponent().getClassName());
		BusinessActivity b = Robolectric.buildActivity(BusinessActivity.class, house).setup().get();
		assertEquals("海景花园", ((TextView) b.findViewById(R.id.house_name)).getText().toString());
		// The four bottom buttons match the four pages that the business fragment factory
		// supplies.
		assertEquals(4, ((RadioGroup) b.findViewById(R.id.rg_group)).getChildCount());
		ViewPager vp = b.findViewById(R.id.vp);
		assertEquals(4, vp.getAdapter().getCount());
		((RadioGroup) b.findViewById(R.id.rg_group)).check(R.id.rb_setting);
		// Checking the last button moves the pager to page 3, the deal page.
		assertEquals(3, vp.getCurrentItem());
		b.findViewById(R.id.business_return).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void newReportPicksASalesmanStoresTheOrderAndTheServerRefusesARepeat() throws Exception {
		BusinessActivity b = house("海景花园");
		// The image button on the house screen opens the report form and passes the house details
		// as intent extras.
		b.findViewById(R.id.imageView1).performClick();
		Intent form = shadowOf(b).getNextStartedActivity();
		assertEquals(NewReportActivity.class.getName(), form.getComponent().getClassName());
		NewReportActivity r = Robolectric.buildActivity(NewReportActivity.class, form).setup().get();
		assertEquals("海景花园", ((TextView) r.findViewById(R.id.house)).getText().toString());
		// A shared number prefix lists both salesmen. Row 1 picks the second, and its number and
		// name fill the salesman field.
		assertEquals("[13900000001 (王业务), 13900000002 (赵业务)]", pickSalesman(r, "1390000000", 1));
		assertEquals("13900000002(赵业务)", text(r, R.id.saleman));
		fill(r, "陈先生", "13600000088", "2099-01-02 10:00");
		assertEquals("报备成功", submit(r));
		assertTrue(r.isFinishing());
		// Reads the open orders straight from the server to check every stored field. The order
		// time and the record time are matched by pattern because they hold the current time.
		String list = TestSupport.post(SERVLET + "FindOrderManServlet", "house", "海景花园", "city", "深圳", "state", "0");
		assertTrue(list, list.matches(".*\"user_id\":\"4\",\"house\":\"海景花园\",\"clientpho\":\"13600000088\""
				+ ",\"clientname\":\"陈先生\",\"visitTime\":\"2099-01-02 10:00\",\"ordertime\":\"[-0-9: ]{19}\""
				+ ",\"acid\":\"1\",\"record\":\"提交报备 [-0-9: ]{19} 张经理\",\"paystate\":\"00\".*"));
		// A second form for the same client and house passes every local check, so the refusal
		// must come from the server.
		NewReportActivity again = Robolectric.buildActivity(NewReportActivity.class, form).setup().get();
		pickSalesman(again, "王", 0);
		fill(again, "陈先生", "13600000088", "2099-01-03 10:00");
		assertEquals("该客户已报备过此楼盘，请勿重复报备", submit(again));
	}

	@Test
	public void newReportChecksRunInTheCodesOrder() throws Exception {
		BusinessActivity b = house("海景花园");
		b.findViewById(R.id.imageView1).performClick();
		Intent form = shadowOf(b).getNextStartedActivity();
		// A not-on-sale state blocks the report before any field is checked.
		Intent notOnSale = new Intent(form).putExtra("state", "待售");
		NewReportActivity r = Robolectric.buildActivity(NewReportActivity.class, notOnSale).setup().get();
		fill(r, "陈先生", "13600000088", "2099-01-02 10:00");
		assertEquals("该楼盘暂时无法报备", submit(r));
		// Changing acid to 2 draws the same refusal, so the agency id is checked before the fields
		// as well.
		r = Robolectric.buildActivity(NewReportActivity.class, new Intent(form).putExtra("acid", 2)).setup().get();
		fill(r, "陈先生", "13600000088", "2099-01-02 10:00");
		assertEquals("该楼盘暂时无法报备", submit(r));
		r = Robolectric.buildActivity(NewReportActivity.class, form).setup().get();
		// Each fill fixes the previous complaint and reveals the next one, which shows the check
		// order: empty name or phone, phone length, client name, salesman, then visit time.
		fill(r, "", "13600000088", "");
		assertEquals("名字和电话均不能为空", submit(r));
		fill(r, "陈", "1360000008", "");
		assertEquals("请输入正确的号码", submit(r));
		fill(r, "陈", "13600000088", "");
		assertEquals("客户名错误", submit(r));
		fill(r, "陈先生", "13600000088", "");
		assertEquals("请选择经济人...", submit(r));
		pickSalesman(r, "王", 0);
		assertEquals("请输入到访时间", submit(r));
		// No failed check closes the form.
		assertFalse(r.isFinishing());
	}

	@Test
	public void waitReportListsNewestFirstCopiesConfirmsAndCallsTheSalesman() throws Exception {
		// A report with a later order time than the seeded one should be listed above it.
		report("13600000071", "2099-01-01 10:00:00");
		BusinessActivity b = house("海景花园");
		ListView lv = list(b, 0);
		// Four children are the header, two orders and the footer. The wait also requires the
		// second order's count text, which fills in later.
		TestSupport.waitFor(() -> lv.getChildCount() == 4 && text(lv.getChildAt(2), R.id.count).length() > 0);
		// Child 1 is the newest order, so its time is the one just stored.
		assertEquals("2099-01-01 10:00:00", text(lv.getChildAt(1), R.id.time));
		View first = lv.getChildAt(2);
		assertEquals("王业务", text(first, R.id.name));
		assertEquals("刘先生/13600000001", text(first, R.id.nameAndPho));
		assertEquals("福田门店", text(first, R.id.store));
		assertEquals("待报备", text(first, R.id.inf));
		assertEquals("报备次数：2次", text(first, R.id.count));
		// Taps child 2, the seeded order, which sits second below the header.
		Intent detail = tapAt(b, lv, 2);
		assertEquals(BusinessWaitreportActivity.class.getName(), detail.getComponent().getClassName());
		BusinessWaitreportActivity d = Robolectric.buildActivity(BusinessWaitreportActivity.class, detail).setup().get();
		// The detail screen's count loads after the screen opens, so the test waits for it.
		TestSupport.waitFor(() -> text(d.getWindow().getDecorView(), R.id.count2).equals("报备次数：2次"));
		assertEquals("刘先生/13600000001", text(d, R.id.name_phone));
		assertEquals("王业务", text(d, R.id.salesman));
		assertEquals("福田门店", text(d, R.id.address));
		assertEquals("待报备", text(d, R.id.state));
		assertEquals(1, ((ListView) d.findViewById(R.id.operation_record)).getAdapter().getCount());

		// Copy opens an editable text dialog. Whatever it holds when sent goes to the clipboard,
		// including the user's edits.
		d.findViewById(R.id.copyBus).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog copy = ShadowDialog.getLatestDialog();
		EditText copyText = copy.findViewById(R.id.casue);
		assertTrue(copyText.getText().toString(), copyText.getText().toString().endsWith("到访时间：2024-05-08 14:00"));
		copyText.setText(copyText.getText() + " 改");
		copy.findViewById(R.id.send_massege).performClick();
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("深房代理有限公司\n业务员：王业务\n电话：13900000001\n工号：S001\n客户：刘先生\n电话： 13600000001\n到访时间：2024-05-08 14:00 改",
				clip.getText().toString());

		// The broker dialog shows the salesman's name and number, and its call button opens the
		// dialer with that number.
		d.findViewById(R.id.report_contact_broker).performClick();
		Dialog broker = ShadowDialog.getLatestDialog();
		assertEquals("王业务", text(broker.getWindow().getDecorView(), R.id.username_dialog));
		assertEquals("13900000001", text(broker.getWindow().getDecorView(), R.id.phone_dialog));
		broker.findViewById(R.id.call_user).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		// Confirming success closes the screen, pushes a notice to the salesman, sets the order's
		// pay state to "0" and appends a success entry to its record.
		d.findViewById(R.id.report_success).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		TestSupport.waitFor(d::isFinishing);
		TestSupport.waitFor(() -> pushesTo("13900000001").contains("案场：张经理@海景花园,客户：刘先生,报备成功"));
		String order = order("海景花园", "0", "13600000001");
		assertTrue(order, order.contains("\"paystate\":\"0\""));
		// The record keeps the earlier entry and adds the new one, stamped with the current time,
		// after a comma.
		assertTrue(order, order.matches(".*\"record\":\"提交报备 2024-05-06 10:00:00 王业务,报备成功 [-0-9: ]{19} 张经理\".*"));
	}

	@Test
	public void waitReportRepeatDeletesTheOrderAndTellsTheSalesman() throws Exception {
		BusinessActivity b = house("海景花园");
		ListView lv = list(b, 0);
		// Three children: the header, one order and the footer.
		TestSupport.waitFor(() -> lv.getChildCount() == 3);
		BusinessWaitreportActivity d = Robolectric.buildActivity(BusinessWaitreportActivity.class, tapAt(b, lv, 1)).setup().get();
		// Marking a repeat notifies the salesman and removes the order from the open list on the
		// server.
		d.findViewById(R.id.report_repeat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		TestSupport.waitFor(() -> pushesTo("13900000001").contains("案场：张经理@海景花园报备重复，客户：刘先生"));
		TestSupport.waitFor(d::isFinishing);
		// A null from order means no open order remains for that client.
		assertNull(order("海景花园", "0", "13600000001"));
	}

	@Test
	public void waitLookConfirmsTheViewingAndThePullNoLongerListsIt() throws Exception {
		BusinessActivity b = house("海景花园");
		ListView lv = list(b, 1);
		// Three children again: the header, the single waiting order and the footer.
		TestSupport.waitFor(() -> lv.getChildCount() == 3);
		assertEquals("黄女士/13600000002", text(lv.getChildAt(1), R.id.nameAndPho));
		assertEquals("待带看", text(lv.getChildAt(1), R.id.inf));
		Intent detail = tapAt(b, lv, 1);
		assertEquals(BusinessWaitlookActivity.class.getName(), detail.getComponent().getClassName());
		BusinessWaitlookActivity d = Robolectric.buildActivity(BusinessWaitlookActivity.class, detail).setup().get();
		assertEquals("待带看", text(d, R.id.state));
		// Confirming the viewing moves the order into the state "1" list with a new record entry.
		// A later pull leaves only the header and footer in the waiting list.
		d.findViewById(R.id.take_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		TestSupport.waitFor(d::isFinishing);
		TestSupport.waitFor(() -> order("海景花园", "1", "13600000002") != null);
		assertTrue(order("海景花园", "1", "13600000002").matches(
				".*\"paystate\":\"1\".*\"record\":\"[^\"]*报备成功 2024-05-05 11:00:00 张经理,带看确认 [-0-9: ]{19} 张经理\".*"));
		pull(lv);
		TestSupport.waitFor(() -> lv.getChildCount() == 2);
	}

	@Test
	public void processedListsSeenOrdersConfirmsAndOpensTheDealForm() throws Exception {
		BusinessActivity b = house("海景花园");
		((RadioGroup) b.findViewById(R.id.rg_group)).check(R.id.rb_smart);
		ListView lv = list(b, 2);
		// Two seen orders plus the header and footer.
		TestSupport.waitFor(() -> lv.getChildCount() == 4);
		assertEquals("林先生/13600000003", text(lv.getChildAt(1), R.id.nameAndPho));
		// One seen order still has days left and the other has passed its limit, so the label
		// either counts the days or reads as expired.
		assertEquals("12天后过期", text(lv.getChildAt(1), R.id.inf));
		assertEquals("何女士/13600000004", text(lv.getChildAt(2), R.id.nameAndPho));
		assertEquals("已过期", text(lv.getChildAt(2), R.id.inf));
		Intent detail = tapAt(b, lv, 1);
		assertEquals(BusinessProcessedDetailActivity.class.getName(), detail.getComponent().getClassName());
		BusinessProcessedDetailActivity d = Robolectric.buildActivity(BusinessProcessedDetailActivity.class, detail).setup().get();
		assertEquals("12天后过期", text(d, R.id.state));
		// Entering the deal hands the whole order to the deal form as a serializable extra.
		d.findViewById(R.id.entry_transaction).performClick();
		Intent deal = shadowOf(d).getNextStartedActivity();
		assertEquals(SubmitToDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("林先生", ((OrderMan) deal.getSerializableExtra("OrderMan")).clientname);
		// Confirming a viewing on an already seen order appends a second confirm entry to its
		// record.
		d.findViewById(R.id.take_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		TestSupport.waitFor(() -> order("海景花园", "1", "13600000003").matches(".*带看确认 [-0-9: ]{19} 张经理,带看确认 [-0-9: ]{19} 张经理\".*"));
		TestSupport.waitFor(d::isFinishing);
	}

	@Test
	public void aFailedOrOrderlessReloadLeavesEveryListWorking() throws Exception {
		Activity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		ListView houses = FragmentFactory.mFragments.get(1).getView().findViewById(R.id.lv_list);
		TestSupport.waitFor(() -> row(houses, "海景花园") != null);
		// With FindCaseByphoneServlet failing, a pull of the house list must only show the network
		// toast and leave the existing rows tappable.
		TestSupport.fail("FindCaseByphoneServlet");
		pull(houses);
		TestSupport.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		BusinessActivity b = Robolectric.buildActivity(BusinessActivity.class, tap(m, houses, "海景花园")).setup().get();
		((RadioGroup) b.findViewById(R.id.rg_group)).check(R.id.rb_news);
		ListView[] lv = { list(b, 0), list(b, 1), list(b, 2) };
		TestSupport.waitFor(() -> lv[0].getChildCount() == 3 && lv[1].getChildCount() == 3 && lv[2].getChildCount() == 4);
		// TestSupport.fail is given a reply body here. Each list is then pulled and must still
		// open its first order afterwards.
		TestSupport.fail("findAgentByid.action", "{}");
		for (ListView l : lv) {
			pull(l);
		}
		// There is no visible change to wait for, so a fixed 1.5-second wait gives the three
		// reloads time to finish.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		String[] clients = { "刘先生", "黄女士", "林先生" };
		for (int i = 0; i < 3; i++) {
			// Each list's first data row must still open its detail with the right order in the
			// transactions extra.
			assertEquals(clients[i], ((OrderMan) tapAt(b, lv[i], 1).getSerializableExtra("transactions")).clientname);
		}
	}

	@Test
	public void aConfirmationTheServerFailsKeepsTheScreenOpen() throws Exception {
		BusinessActivity b = house("海景花园");
		((RadioGroup) b.findViewById(R.id.rg_group)).check(R.id.rb_news);
		ListView[] lv = { list(b, 0), list(b, 1), list(b, 2) };
		TestSupport.waitFor(() -> lv[0].getChildCount() == 3 && lv[1].getChildCount() == 3 && lv[2].getChildCount() == 4);
		// With UpdateOrderById failing, each of the three confirm actions must show the network
		// error toast and leave its screen open.
		TestSupport.fail("UpdateOrderById");
		Class<?>[] screens = { BusinessWaitreportActivity.class, BusinessWaitlookActivity.class,
				BusinessProcessedDetailActivity.class };
		int[] buttons = { R.id.report_success, R.id.take_confirm, R.id.take_confirm };
		for (int i = 0; i < 3; i++) {
			Activity d = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), tapAt(b, lv[i], 1)).setup().get();
			d.findViewById(buttons[i]).performClick();
			// Counting toasts before the confirmation lets the wait catch the new toast even
			// though its text repeats from the previous screen.
			int toasts = ShadowToast.shownToastCount();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("网络异常！！", ShadowToast.getTextOfLatestToast());
			assertFalse(d.isFinishing());
		}
	}

	// --- helpers

	/** The screen of the manager's house named name, opened as the business tab opens it. */
	BusinessActivity house(String name) {
		// Starts the main screen, waits for the house's row on the business tab, taps it, and
		// builds the house screen from the intent that tap started.
		Activity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		ListView lv = FragmentFactory.mFragments.get(1).getView().findViewById(R.id.lv_list);
		TestSupport.waitFor(() -> row(lv, name) != null);
		return Robolectric.buildActivity(BusinessActivity.class, tap(m, lv, name)).setup().get();
	}

	/** The list of the house screen's tab (0 待报备 .. 2 已带看). */
	static ListView list(BusinessActivity b, int tab) {
		ViewPager vp = b.findViewById(R.id.vp);
		// instantiateItem returns the pager's fragment for the tab and creates it if needed, so a
		// list can be read without swiping to it.
		Fragment f = (Fragment) ((FragmentStatePagerAdapter) vp.getAdapter()).instantiateItem(vp, tab);
		return f.getView().findViewById(R.id.lv_list);
	}

	static Intent tap(Activity a, ListView lv, String name) {
		return tapAt(a, lv, lv.indexOfChild(row(lv, name)));
	}

	static Intent tapAt(Activity a, ListView lv, int child) {
		View v = lv.getChildAt(child);
		// getPositionForView turns the child into an adapter position that counts the header.
		// performItemClick then reaches the refresh list's wrapper, which subtracts the header
		// again.
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 300 and then 900, then up, which drags 890 pixels. That is far
		// past any header height, so the release starts a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
			// All events share one time and x. Only the action and y matter to the list's touch
			// handling.
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Rows are matched by the house name field. The header and footer lack that field, so
			// text returns null for them and they never match.
			if (name.equals(text(lv.getChildAt(i), R.id.tv_home))) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	static String text(View v, int id) {
		// Returns null instead of throwing for a missing view or id, so waits can poll before rows
		// exist.
		View t = v == null ? null : v.findViewById(id);
		return t == null ? null : ((TextView) t).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void fill(NewReportActivity r, String name, String phone, String visit) {
		((EditText) r.findViewById(R.id.name)).setText(name);
		((EditText) r.findViewById(R.id.phone)).setText(phone);
		((EditText) r.findViewById(R.id.visitTime)).setText(visit);
	}

	/** Clicks 提交 and returns the toast it brings. */
	static String submit(NewReportActivity r) {
		// Counting toasts first makes the wait end on the toast this click brings, even when its
		// text equals the previous one.
		int toasts = ShadowToast.shownToastCount();
		r.findViewById(R.id.editor).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens 经纪人, searches for part, hands the match at row back to the form and returns the rows listed. */
	static String pickSalesman(NewReportActivity r, String part, int row) {
		r.findViewById(R.id.saleman).performClick();
		Intent pick = shadowOf(r).getNextStartedActivity();
		SearchName s = Robolectric.buildActivity(SearchName.class, pick).setup().get();
		((EditText) s.findViewById(R.id.search)).setText(part);
		ListView lv = s.findViewById(R.id.lv);
		// Each poll with an empty list clicks search again. The wait ends once rows appear, or at
		// once if the search button has no click listener.
		TestSupport.waitFor(() -> lv.getChildCount() > 0 || !s.findViewById(R.id.search_name).performClick());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(text(lv.getChildAt(i), R.id.item_tv));
		}
		// The item click sets the picker's result code and intent.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		// receiveResult delivers that result to the form the way finishing the picker would, so
		// the form fills its salesman field.
		shadowOf(r).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		return rows.toString();
	}

	/** Stores a report for 海景花园 by 王业务 straight on the server. */
	static void report(String client, String time) throws Exception {
		// Posts straight to AddOrder2Servlet with user id 3 and agency 1, so the order exists
		// without going through the form.
		TestSupport.post(SERVLET + "AddOrder2Servlet", "city", "深圳", "user_id", "3", "house", "海景花园", "clientpho", client,
				"clientname", "刘先生", "visitTime", "2099-01-01 10:00", "ordertime", time, "acid", "1", "record", "提交报备");
	}

	static String pushesTo(String phone) {
		try {
			// Reads the notices the server holds for one phone. A failure becomes an assertion
			// error, so lambdas in waits can call this.
			return TestSupport.post("https://app.example/nhpush/servlet/FindPushInfoByPhone", "phone", phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The server's order of client for house in the lists of state ("0" open, "1" seen), or null. */
	static String order(String house, String state, String client) {
		try {
			// Splitting on a closing brace with an optional comma cuts the JSON array into one
			// chunk per order. The brace is added back on a match.
			for (String o : TestSupport.post(SERVLET + "FindOrderManServlet", "house", house, "city", "深圳", "state", state)
					.split("\\},?")) {
				if (o.contains("\"clientpho\":\"" + client + "\"")) {
					return o + "}";
				}
			}
			// No order of that client in that state list gives null.
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
