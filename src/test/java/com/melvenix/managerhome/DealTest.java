/*
 * Robolectric tests that follow a logged-in user from the main screen's business tab into one
 * house's deal list. From there they go to a deal's detail screen, its contract screen and the
 * contract's photo grid, checking what each screen shows and which Intent, dialog or toast each
 * tap produces. The helpers chain together: dealList builds MainActivity and then
 * BusinessActivity, click turns a row tap into the Intent it starts, and detail and contract feed
 * that Intent into the next activity. Some tests first change server state through
 * TestSupport.post, so the screens built afterwards load the changed data.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.BusinessDealDetilActivity;
import com.melvenix.managerhome.contentview.business.DetailContractActivity;
import com.melvenix.managerhome.contentview.business.LookContractPhoto;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderAndContract;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.view.ZoomImageView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 已成交: the house's deal list, a deal's detail, its contract and the contract's photos. */
@RunWith(RobolectricTestRunner.class)
public class DealTest {
	/**
	 * Prefix for the servlet endpoints the tests post to directly; a servlet name is appended to
	 * it.
	 */
	static final String HOUSE = "https://app.example/newHouse/servlet/";

	@Before
	public void setUp() throws Exception {
		// Runs before every test; each test then builds all of its activities afresh.
		TestSupport.reset();
	}

	/** Logs in, opens 海景花园 from the business tab and its 已成交 page; returns that page's list. */
	private static ListView dealList() {
		// setup() drives the activity through create, start and resume, so its views exist before
		// the tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD))
				.setup().get();
		// Switching tabs changes the ViewPager's current item, which page() then reads to reach
		// the shown fragment.
		main.findViewById(R.id.rb_smart).performClick();
		ListView houses = page(main).findViewById(R.id.lv_list);
		// The house list fills asynchronously, so its first row can only be clicked once an
		// adapter is set.
		TestSupport.waitFor(() -> houses.getAdapter() != null);
		BusinessActivity house = Robolectric.buildActivity(BusinessActivity.class, click(houses, 0)).setup().get();
		house.findViewById(R.id.rb_setting).performClick();
		ListView deals = page(house).findViewById(R.id.lv_list);
		// The adapter count includes header and footer views, so a bare adapter is not enough;
		// waiting for more than two entries lets the fetched deal rows arrive first.
		TestSupport.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() > 2);
		return deals;
	}

	/**
	 * instantiateItem on a FragmentStatePagerAdapter returns the fragment already held for a
	 * position, so this reaches the visible page's view without the activity exposing its
	 * fragments.
	 */
	private static View page(android.support.v4.app.FragmentActivity a) {
		ViewPager vp = a.findViewById(R.id.vp);
		return ((android.support.v4.app.Fragment) ((FragmentStatePagerAdapter) vp.getAdapter()).instantiateItem(vp,
				vp.getCurrentItem())).getView();
	}

	/** Clicks row i of a list (below its headers) and returns the Intent it starts. */
	private static Intent click(ListView list, int i) {
		// Positions passed to performItemClick count header views, so with one header, row 0 is
		// position 1.
		int p = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
		// getNextStartedActivity removes the Intent it returns, so a later call yields the next
		// started activity or null.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/**
	 * Accepts an Activity, a Dialog or a View as the root; anything else is cast to View.
	 */
	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The deal detail of row i of the list, once its contract has been fetched. */
	private static BusinessDealDetilActivity detail(ListView deals, int i) {
		BusinessDealDetilActivity d = Robolectric.buildActivity(BusinessDealDetilActivity.class, click(deals, i)).setup()
				.get();
		// The contract button becomes visible only after the contract has been fetched; a deal
		// without a contract keeps it GONE.
		TestSupport.waitFor(() -> d.findViewById(R.id.deal_contract).getVisibility() == View.VISIBLE);
		return d;
	}

	/**
	 * Taps the detail's contract button and builds DetailContractActivity from the Intent that tap
	 * started.
	 */
	private static DetailContractActivity contract(ListView deals, int i) {
		BusinessDealDetilActivity d = detail(deals, i);
		d.findViewById(R.id.deal_contract).performClick();
		return Robolectric.buildActivity(DetailContractActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	/**
	 * Posting a contract for order 3 turns it into a fourth deal, so the list shows four rows
	 * sorted by signing date from newest to oldest.
	 */
	@Test
	public void dealListShowsTheHousesDealsNewestSigningFirst() throws Exception {
		// a deal stored the way the entry form stores it, for order 3 (seen, 王业务)
		TestSupport.post(HOUSE + "AddContract2Servlet", "json", "{\"csList\":[]}", "order_id", "3", "clientfrom", "门店",
				"receipt", "R5", "manager", "13700000001", "totalprice", "3000000", "serverprice", "30000", "AREA", "60",
				"address", "5栋501", "TYPE", "两室两厅", "paytype", "按揭", "suretime", "2024年04月13日", "paytime",
				"2024年04月15日", "moneytomanager", "45000", "cash_prize1", "", "commission2", "6000", "cash_prize2", "",
				"zhuchangname", "张经理", "zhuchangnumber", TestSupport.PHONE, "yewuyuannumber", "13900000001",
				"paystate", "22", "record", "x,录入成功 2024-05-06 10:00:00 张经理", "commission", "45000", "id", "3");
		ListView deals = dealList();
		ListAdapter a = deals.getAdapter();
		// The adapter also counts header and footer views, so four deal rows give 4 plus both of
		// those counts.
		assertEquals(4 + deals.getHeaderViewsCount() + deals.getFooterViewsCount(), a.getCount());
		// Columns 0–6 follow ids; 7 is commission, 8 total price and 9 cash prize. Commission adds
		// the two commission fields: the posted deal gives 45000+6000=51000, and row 1's contract
		// shows 70200+8000=78200. Cash prize adds the two prizes, with blanks counted as 0: the
		// posted deal gives 0, and row 1 gives 3000+1500=4500. Paystate 22 shows 上数待审核, and 222
		// shows 合同修改待审核.
		String[][] rows = {
				{"王业务/安居地产", "梁先生", "按揭", "四室两厅", "3栋1801", "2024年04月22日", "合同修改待审核", "103600", "6240000", "7000"},
				{"赵业务/乐家地产", "罗女士", "一次性", "三室两厅", "2栋1203", "2024年04月20日", "上数待审核", "78200", "4680000", "4500"},
				{"王业务/安居地产", "林先生", "按揭", "两室两厅", "5栋501", "2024年04月15日", "上数待审核", "51000", "3000000", "0"},
				{"王业务/安居地产", "高先生", "按揭", "两室一厅", "1栋801", "2024年04月10日", "已成交", "44000", "2600000", "3000"}};
		int[] ids = {R.id.name_company_deal, R.id.client_name_deal, R.id.paytype_deal, R.id.type_deal, R.id.address_deal,
				R.id.paytime_deal, R.id.inf_deal};
		for (int r = 0; r < rows.length; r++) {
			// Data rows start after the header views, hence r plus the header count.
			View row = a.getView(r + deals.getHeaderViewsCount(), null, deals);
			for (int k = 0; k < ids.length; k++) {
				assertEquals(rows[r][k], text(row, ids[k]));
			}
			assertEquals("成交总价：" + rows[r][8] + "元", text(row, R.id.totalprice_deal));
			assertEquals("佣金：" + rows[r][7] + "元", text(row, R.id.commission_deal));
			assertEquals("现金奖：" + rows[r][9] + "元", text(row, R.id.cash_prize_deal));
		}
	}

	@Test
	public void dealDetailShowsTheDealOpensItsContractAndDialsTheSalesman() {
		BusinessDealDetilActivity d = detail(dealList(), 1);
		assertEquals("上数待审核", text(d, R.id.tv));
		assertEquals("罗女士/13600000006", text(d, R.id.name_phone));
		assertEquals("赵业务", text(d, R.id.salesman));
		assertEquals("罗湖门店", text(d, R.id.address));
		ListView record = d.findViewById(R.id.deal_operation_record);
		// Each entry of the deal's record appears as its own list item, and the entry step is the
		// fourth one.
		assertEquals(4, record.getAdapter().getCount());
		assertEquals("录入成功 2024-04-20 10:00:00 张经理", record.getAdapter().getItem(3));
		d.findViewById(R.id.deal_contract).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(DetailContractActivity.class.getName(), open.getComponent().getClassName());
		// The deal's paystate is passed on as the "state" extra; the contract screen hides
		// apply_modify when it is 222.
		assertEquals("22", open.getStringExtra("state"));
		d.findViewById(R.id.deal_contact_broker).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("赵业务", text(dialog, R.id.username_dialog));
		assertEquals("13900000002", text(dialog, R.id.phone_dialog));
		assertEquals("罗湖门店", text(dialog, R.id.company_dialog));
		dialog.findViewById(R.id.call_user).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// The detail screen opens the dialer with ACTION_DIAL, while the contract screen's call
		// buttons use ACTION_CALL.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void aDealWithoutContractSaysItIsVoidAndASalesmanWithoutStoreSaysSo() throws Exception {
		// order 4 made a deal that has no contract on the server
		TestSupport.post(HOUSE + "UpdateOrderById", "id", "4", "paystate", "2", "ordertime", "2024-03-05 10:00:00",
				"record", "提交报备 2024-03-01 09:00:00 赵业务", "protect", "30");
		// Builds the deal object from the two services' responses and passes it under
		// "transactions", without going through the list.
		String raw = TestSupport.post("https://app.housing.example/newHouse/servlet/FindOrderAndContract2", "houseName",
				"海景花园", "houseCity", "深圳", "acid", "1");
		InfoList list = new Gson().fromJson(TestSupport.post(
				"https://agent.service.example/agenthouse/agent/machinecontract.action", "json", raw), InfoList.class);
		OrderAndContract deal = list.oacList.stream().filter(o -> o.order_Id.equals("4")).findFirst().get();
		// A store of "无" makes the detail show its no-store message instead of a store name.
		deal.store = "无";
		Intent intent = new Intent().putExtra("transactions", deal);
		BusinessDealDetilActivity d = Robolectric.buildActivity(BusinessDealDetilActivity.class, intent).setup().get();
		// The void toast appears once the contract lookup finds nothing.
		TestSupport.waitFor(() -> "此合同已作废".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已成交", text(d, R.id.tv));
		assertEquals("该业务员暂未确定门店", text(d, R.id.address));
		assertEquals(View.GONE, d.findViewById(R.id.deal_contract).getVisibility());
		// Clearing toasts here proves that the following click produces the toast itself.
		ShadowToast.reset();
		d.findViewById(R.id.deal_contract).performClick();
		assertEquals("此合同已作废", ShadowToast.getTextOfLatestToast());
		// A void contract starts no contract screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void contractShowsEveryFieldAndItsClientsAndCallsBothPeople() {
		DetailContractActivity c = contract(dealList(), 1);
		// ids and values are parallel arrays: each view id is checked against the value at the
		// same index.
		int[] ids = {R.id.house_name, R.id.distribution_company, R.id.distribution_agent, R.id.yewuyuan,
				R.id.yewuyuan_company, R.id.transaction, R.id.source, R.id.receipt_number, R.id.transaction_money,
				R.id.group_money, R.id.area, R.id.room_number, R.id.house_type, R.id.pay, R.id.subscripbe_time,
				R.id.sign_time, R.id.commission, R.id.cash_prize1, R.id.commission2, R.id.cash_prize2};
		String[] values = {"海景花园", "乐家地产", "张经理", "赵业务", "乐家地产", "陈总", "网络", "R20240420002", "4680000",
				"46800", "90", "2栋1203", "三室两厅", "一次性", "2024年04月18日", "2024年04月20日", "70200", "3000", "8000", "1500"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], text(c, ids[i]));
		}
		ListView clients = c.findViewById(R.id.customer_message);
		assertEquals(2, clients.getAdapter().getCount());
		View second = clients.getAdapter().getView(1, null, clients);
		assertEquals("客户2", text(second, R.id.client));
		assertEquals("罗先生", text(second, R.id.customer_name));
		assertEquals("13600000016", text(second, R.id.customer_phone));
		assertEquals("护照", text(second, R.id.certificates));
		assertEquals("E12345678", text(second, R.id.number));
		// Apply_modify is visible at state 22 when the logged-in phone belongs to the contract's
		// manager.
		assertEquals(View.VISIBLE, c.findViewById(R.id.apply_modify).getVisibility());
		String[][] calls = {{"陈总", "13700000001", "深房代理有限公司"}, {"赵业务", "13900000002", "乐家地产"}};
		int[] buttons = {R.id.call_agent, R.id.call_salesman};
		for (int i = 0; i < 2; i++) {
			c.findViewById(buttons[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			Dialog v = dialog;
			assertEquals(calls[i][0], text(v, R.id.username_dialog));
			assertEquals(calls[i][1], text(v, R.id.phone_dialog));
			assertEquals(calls[i][2], text(v, R.id.company_dialog));
			dialog.findViewById(R.id.call_user).performClick();
			Intent call = shadowOf(c).getNextStartedActivity();
			// Both call buttons place the call directly with ACTION_CALL, using the phone shown in
			// the dialog.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + calls[i][1], call.getDataString());
		}
	}

	@Test
	public void applyingToChangeTheContractMovesTheOrderTo222AndTellsTheConfirmer() throws Exception {
		DetailContractActivity c = contract(dealList(), 1);
		c.findViewById(R.id.apply_modify).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定申请修改合同吗 ？", text(confirm, R.id.message));
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		TestSupport.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the orders back from the server to see what the confirmed application changed.
		String orders = TestSupport.post("https://app.example/newHouse/servlet/FindOrderAndContract2", "houseName", "海景花园",
				"houseCity", "深圳", "acid", "1");
		OrderAndContract six = new Gson().fromJson(orders, InfoList.class).oacList.stream()
				.filter(o -> o.order_Id.equals("6")).findFirst().get();
		assertEquals("222", six.getPaystate());
		// The record is comma-joined, so the application appends ",申请合同修改 <time> <name>"; the
		// pattern accepts any timestamp.
		assertTrue(six.record, six.record.matches(".*录入成功 2024-04-20 10:00:00 张经理,申请合同修改 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 张经理"));
		// A push to the confirmer's phone arrives asynchronously, so the check is polled.
		TestSupport.waitFor(() -> {
			try {
				return TestSupport.post("https://app.example/nhpush/servlet/FindPushInfoByPhone", "phone", "13700000001")
						.contains("\"from\":\"13800000001\",\"pi_content\":\"案场：张经理@海景花园申请修改合同\"");
			} catch (Exception e) {
				// post declares a checked exception, so it is rethrown as an unchecked
				// AssertionError inside the condition lambda.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void changeIsHiddenAt222AndRefusedToOthersThanTheContractsManager() {
		// Row 0 is already at 222, so its change button is hidden.
		DetailContractActivity pending = contract(dealList(), 0);
		assertEquals(View.GONE, pending.findViewById(R.id.apply_modify).getVisibility());
		// dealList() builds a new MainActivity each time, so this second contract has a separate
		// activity chain.
		DetailContractActivity other = contract(dealList(), 1);
		// Changing the stored phone makes the logged-in user differ from the contract's manager,
		// so the click refuses with a toast and opens no dialog.
		PrefUtils.setString(other, "phone", "13800000002");
		other.findViewById(R.id.apply_modify).performClick();
		assertEquals("你没有修改此合同的权限", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void contractPhotosShowInAGridAndATappedOneZooms() throws Exception {
		DetailContractActivity c = contract(dealList(), 2);
		c.findViewById(R.id.detial_look_photo).performClick();
		Intent open = shadowOf(c).getNextStartedActivity();
		// The photo screen is keyed by the contract's receipt number.
		assertEquals("R20240410001", open.getStringExtra("receipt_number"));
		LookContractPhoto p = Robolectric.buildActivity(LookContractPhoto.class, open).setup().get();
		AdapterView<?> grid = (AdapterView<?>) p.findViewById(R.id.take_photo_gView);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Tapping item 1 downloads that photo and shows it in a zoom dialog.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog zoom = ShadowDialog.getLatestDialog();
		ZoomImageView image = (ZoomImageView) zoom.findViewById(R.id.imageView);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		zoom.findViewById(R.id.photo_cancel).performClick();
		// The second tap shows a new dialog straight away, with no download wait.
		grid.performItemClick(null, 1, 0); // downloaded once: shown again at once
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != zoom && again.isShowing());
		// the other photo is tapped and the screen left before it has come: it is not shown then
		grid.performItemClick(null, 0, 0);
		p.finish();
		// The private "handler" field is read by reflection to see when the photo's message has
		// been queued.
		Field f = LookContractPhoto.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(p);
		// Polls for up to 500 × 20 ms, about 10 s, for a what-0 message.
		for (int i = 0; i < 500 && !handler.hasMessages(0); i++) {
			Thread.sleep(20); // the main looper is not run meanwhile, so the photo's message waits
		}
		assertTrue(handler.hasMessages(0));
		// Delivering the message after finish() must not show a dialog, so the latest dialog is
		// still the one shown before.
		ShadowLooper.idleMainLooper();
		assertEquals(again, ShadowDialog.getLatestDialog());
	}
}
