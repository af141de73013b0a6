/*
 * Drives SubmitToDealActivity, the deal-contract form, in Robolectric. setUp logs in and fetches
 * order 3 through the house server and the agents' platform. It then opens the order's detail
 * screen and taps entry_transaction to reach the form. Helpers fill the form as a user would: pick
 * taps a list-dialog entry, enter fills the room or house-type dialog, date sets a DatePicker, and
 * chooseConfirmer runs TranscationPersonActivity and feeds its result back. photos, shoot, camera
 * and back drive ShowPicActivity, and asked carries the photo request between them so results
 * reach the form. After confirming, the tests query the server to check what was stored.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.TestSupport;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.GlobalContants;
import com.melvenix.managerhome.view.ZoomImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.melvenix.managerhome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering a deal contract: 录成交 on an 已带看 order opens SubmitToDealActivity (BusinessTransactionView). */
@RunWith(RobolectricTestRunner.class)
public class SubmitToDealTest {
	private static final String HOUSE = "https://app.example/newHouse/servlet/";
	private ActivityController<SubmitToDealActivity> form;
	private SubmitToDealActivity a;
	private Intent asked; // the last Intent the form started for a result

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Sets the app-wide city to match the city sent in the house queries below.
		GlobalContants.city = "深圳";
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		// order 3 (已带看) as the 已带看 list hands it on: the house server's rows completed by the agents' platform
		String rows = TestSupport.post("https://agent.service.example/agenthouse/agent/findAgentByid.action", "json",
				TestSupport.post(HOUSE + "FindOrderManServlet", "house", "海景花园", "city", "深圳", "state", "1"));
		// get() throws if order 3 is missing from those rows, failing setUp.
		OrderMan order = new Gson().fromJson(rows, InfoList.class).orderManList.stream()
				.filter(o -> o.order_Id.equals("3")).findFirst().get();
		Activity detail = Robolectric.buildActivity(BusinessProcessedDetailActivity.class,
				new Intent().putExtra("house", "海景花园").putExtra("transactions", order)).setup().get();
		detail.findViewById(R.id.entry_transaction).performClick();
		// The Intent the detail screen started carries the order on to the form.
		form = Robolectric.buildActivity(SubmitToDealActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		a = form.get();
	}

	@After
	public void tearDown() {
		form.destroy(); // the form's own clean-up of the camera folder
	}

	@Test
	public void wholeEntrySendsTheContractUploadsThePhotoAndPushesToTheConfirmer() throws Exception {
		// Row 0 arrives filled with the order's client name and phone; only the certificate fields
		// are left to enter.
		assertEquals("林先生", text(row(0), R.id.customer_name));
		assertEquals("13600000003", text(row(0), R.id.customer_phone));
		// Index 1 of the certificate list is 护照, as the next line confirms.
		pick(row(0).findViewById(R.id.certificates), 1);
		assertEquals("护照", text(row(0), R.id.tv_certificates));
		type(row(0), R.id.number, "E7654321");
		pick(a.findViewById(R.id.source), 1);
		// The receipt number is typed with a trailing space: the summary shows it as typed, while
		// the stored contract holds it trimmed.
		type(a, R.id.receipt_number, "R20240520009 ");
		chooseConfirmer();
		type(a, R.id.transaction_money, "3000000");
		type(a, R.id.group_money, "30000");
		type(a, R.id.area, "88");
		enter(R.id.room_number, "3", "2", "5", "502");
		enter(R.id.house_type, "3", "2", "1");
		pick(a.findViewById(R.id.pay), 1);
		// The pay dialog is checked while it is still the latest dialog, before the date pickers
		// open others.
		assertEquals("付款方式", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv1));
		// DatePicker months count from zero, so month 4 shows as 05 in the summary below.
		date(R.id.subscripbe_time, 2024, 4, 18);
		date(R.id.sign_time, 2024, 4, 20);
		type(a, R.id.commission, "45000");
		type(a, R.id.commission2, "5000");
		type(a, R.id.cash_prize1, "2000");
		type(a, R.id.cash_prize2, "1000");
		for (int id : new int[] { R.id.commission, R.id.commission2, R.id.cash_prize1, R.id.cash_prize2 }) {
			assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) a.findViewById(id)).getInputType()); // the list adds them as whole numbers
		}
		ActivityController<ShowPicActivity> pics = photos();
		File photo = camera(pics);
		// back() hands the photo list to the form before submitting, so the photo goes up with the
		// contract.
		back(pics);

		// Submit opens a confirmation dialog summarising the form; nothing is sent to the server
		// yet.
		a.findViewById(R.id.btn_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.tv_source1, R.id.receipt_number1, R.id.tv_transaction1, R.id.transaction_money1,
				R.id.group_money1, R.id.area1, R.id.tv_room_number1, R.id.tv_house_type1, R.id.tv_pay1,
				R.id.tv_subscripbe_time1, R.id.tv_sign_time1, R.id.commission1, R.id.commission12, R.id.cash_prize11,
				R.id.cash_prize12 };
		// The summary joins the room dialog's parts as 栋, 单元 and 层 plus the room (3, 2, 5, 502
		// give 3栋2单元5层502), and the house type as 室, 厅 and 卫.
		String[] shown = { "网络", "R20240520009 ", "13700000001", "3000000", "30000", "88", "3栋2单元5层502", "3室2厅1卫",
				"按揭", "2024年05月18日", "2024年05月20日", "45000", "5000", "2000", "1000" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(d.getWindow().getDecorView(), ids[i]));
		}
		View client = child(d.findViewById(R.id.add_customer_list), 0);
		// In the summary the client appears as read-only text, with its edit field hidden.
		assertEquals(View.VISIBLE, client.findViewById(R.id.tv_customer_massage).getVisibility());
		assertEquals(View.GONE, client.findViewById(R.id.et_customer_massage).getVisibility());
		assertEquals("护照", text(client, R.id.tv_certificates1));

		d.findViewById(R.id.confirm_deal_contract_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals("录入成功", ShadowToast.getTextOfLatestToast());
		// The clients are stored as a JSON string inside the contract's json field, so that string
		// is parsed a second time to reach csList.
		JsonObject c = JsonParser.parseString(ask(HOUSE + "FindContractByOrderId", "order_id", "3")).getAsJsonObject();
		assertEquals("[{\"name\":\"林先生\",\"phone\":\"13600000003\",\"certificate\":\"护照\","
				+ "\"certificate_number\":\"E7654321\"}]", JsonParser.parseString(c.get("json").getAsString())
				.getAsJsonObject().get("csList").toString());
		String[] keys = { "clientfrom", "receipt", "manager", "totalprice", "serverprice", "AREA", "address", "TYPE",
				"paytype", "suretime", "paytime", "moneytomanager", "commission", "commission2", "cash_prize1",
				"cash_prize2", "zhuchangname", "zhuchangnumber", "yewuyuannumber" };
		// Both moneytomanager and commission hold the commission amount 45000, while commission2
		// holds 5000.
		String[] sent = { "网络", "R20240520009", "13700000001", "3000000", "30000", "88", "3栋2单元5层502", "3室2厅1卫",
				"按揭", "2024年05月18日", "2024年05月20日", "45000", "45000", "5000", "2000", "1000", "张经理",
				"13800000001", "13900000001" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], sent[i], c.get(keys[i]).getAsString());
		}
		JsonObject o = JsonParser.parseString(ask(HOUSE + "FindOrderAndContract2", "houseName", "海景花园", "houseCity",
				"深圳", "acid", "1")).getAsJsonObject().getAsJsonArray("oacList").asList().stream()
				.map(e -> e.getAsJsonObject()).filter(e -> e.get("order_Id").getAsInt() == 3).findFirst().get();
		assertEquals("22", o.get("paystate").getAsString());
		// The record keeps the earlier steps and appends 录入成功 with the current time and the
		// logged-in user's name, separated by commas.
		assertTrue(o.get("record").getAsString().matches(
				"提交报备 .*,带看确认 2024-05-03 15:00:00 张经理,录入成功 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 张经理"));
		// The photo file is gone once its upload has run, so waiting on that orders the
		// image-record check after it.
		waitFor(() -> !photo.exists());
		assertTrue(ask(HOUSE + "FindContractImgServlet", "receipt", "R20240520009").contains("\"receipt\":\"R20240520009\""));
		// The push to the chosen confirmer arrives asynchronously, so the push records are polled
		// until it shows.
		waitFor(() -> ask("https://app.housing.example/nhpush/servlet/FindPushInfoByPhone", "phone", "13700000001")
				.contains("\"pi_content\":\"案场：张经理@成交合同申请审核\""));
	}

	@Test
	public void confirmChecksEachClientThenEachFieldInOrder() {
		// Each check submits, expects the toast for the first missing field, then fills only that
		// field; the order of checks here is the order in which the form validates.
		check("请选择客户1的证件类型", () -> pick(row(0).findViewById(R.id.certificates), 0));
		check("请填写客户1的证件号码", () -> type(row(0), R.id.number, "440301199001010011"));
		// A lone client cannot be deleted: tv_delete shows only when there are two or more rows.
		assertEquals(View.GONE, row(0).findViewById(R.id.tv_delete).getVisibility());
		a.findViewById(R.id.add_client).performClick();
		assertEquals("客户2", text(row(1), R.id.client));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_delete).getVisibility());
		check("请填写客户2的姓名", () -> type(row(1), R.id.customer_name, "林太太"));
		check("请填写客户2正确的手机号码", () -> type(row(1), R.id.customer_phone, "23600000013"));
		// The same toast again shows that 23600000013 was refused; only then is a valid number
		// typed.
		check("请填写客户2正确的手机号码", () -> type(row(1), R.id.customer_phone, "13600000013"));
		// With client 2's certificate still missing, row 0 is deleted; the remaining client moves
		// to row 0 and the toasts call it 客户1.
		check("请选择客户2的证件类型", () -> row(0).findViewById(R.id.tv_delete).performClick());
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_client_submit)).getCount());
		assertEquals("林太太", text(row(0), R.id.customer_name));
		assertEquals(View.GONE, row(0).findViewById(R.id.tv_delete).getVisibility());
		check("请选择客户1的证件类型", () -> pick(row(0).findViewById(R.id.certificates), 0));
		check("请填写客户1的证件号码", () -> type(row(0), R.id.number, "440301199001010022"));
		check("请选择客户来源", () -> pick(a.findViewById(R.id.source), 0));
		check("请填写收据编号", () -> type(a, R.id.receipt_number, "R1"));
		check("请选择成交确认人", this::chooseConfirmer);
		check("请填写成交总价", () -> type(a, R.id.transaction_money, "1"));
		check("请填写团购服务费", () -> type(a, R.id.group_money, "1"));
		check("请填写楼房面积", () -> type(a, R.id.area, "1"));
		// A room number with an empty unit part is accepted.
		check("请填写房号", () -> enter(R.id.room_number, "1", "", "1", "101"));
		check("请填写户型", () -> enter(R.id.house_type, "1", "1", "1"));
		check("请选择付款方式", () -> pick(a.findViewById(R.id.pay), 0));
		check("请填写认购日期", () -> date(R.id.subscripbe_time, 2024, 0, 1));
		check("请填写签约日期", () -> date(R.id.sign_time, 2024, 0, 2));
		check("请填写佣金金额", () -> type(a, R.id.commission, "1"));
		a.findViewById(R.id.btn_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.confirm_deal_contract_btn));
		// closed with back instead of its cancel button: a client added then can still be typed in
		d.onBackPressed();
		assertFalse(d.isShowing());
		// A client added after closing the summary with back gets an editable row, not the
		// read-only one.
		a.findViewById(R.id.add_client).performClick();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.et_customer_massage).getVisibility());
		// The new empty client stops the next submit at its name, so the form does not move on to
		// confirmation.
		check("请填写客户2的姓名", () -> {});
	}

	@Test
	public void photosThatFailToUploadAreToldWhileTheContractIsEntered() throws Exception {
		pick(row(0).findViewById(R.id.certificates), 0);
		type(row(0), R.id.number, "440301199001010011");
		pick(a.findViewById(R.id.source), 0);
		type(a, R.id.receipt_number, "R7");
		chooseConfirmer();
		for (int id : new int[] { R.id.transaction_money, R.id.group_money, R.id.area, R.id.commission }) {
			type(a, id, "1");
		}
		enter(R.id.room_number, "1", "", "1", "101");
		enter(R.id.house_type, "1", "1", "1");
		pick(a.findViewById(R.id.pay), 0);
		date(R.id.subscripbe_time, 2024, 0, 1);
		date(R.id.sign_time, 2024, 0, 2);
		ActivityController<ShowPicActivity> pics = photos();
		File photo = camera(pics);
		back(pics);
		a.findViewById(R.id.btn_submit).performClick();
		// Only the upload endpoint is made to fail; the contract request still succeeds.
		TestSupport.fail("UploadingImgServlet");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_deal_contract_btn).performClick();
		// Entry finishes the form even though the upload failed, and both toasts appear; the photo
		// file is left in place.
		waitFor(() -> a.isFinishing() && ShadowToast.showedToast("图片上传失败"));
		assertTrue(ShadowToast.showedToast("录入成功"));
		assertTrue(photo.exists());
	}

	@Test
	public void roomNeedsBuildingFloorAndRoomAndHouseTypeAllThreeCounts() {
		// Building, floor and room are required and the unit (et2) is optional; an empty room
		// keeps the dialog open and the field blank.
		Dialog d = enter(R.id.room_number, "3", "2", "5", "");
		assertEquals("请输入正确的房号", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("", text(a, R.id.tv_room_number));
		// With et2 empty the unit part is dropped: 3, 5 and 502 give 3栋5层502.
		assertFalse(enter(R.id.room_number, "3", "", "5", "502").isShowing());
		assertEquals("3栋5层502", text(a, R.id.tv_room_number));
		enter(R.id.room_number, "3", "2", "5", "502");
		assertEquals("3栋2单元5层502", text(a, R.id.tv_room_number));
		// House type needs all three counts; an empty 厅 is refused.
		d = enter(R.id.house_type, "3", "", "1");
		assertEquals("请输入完整的户型", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("", text(a, R.id.tv_house_type));
		assertFalse(enter(R.id.house_type, "3", "2", "1").isShowing());
		assertEquals("3室2厅1卫", text(a, R.id.tv_house_type));
	}

	@Test
	public void photosAreAddedOnResumeRemovedInTheViewerAndReturnedToTheForm() throws Exception {
		ActivityController<ShowPicActivity> pics = photos();
		GridView grid = pics.get().findViewById(R.id.take_photo_gView);
		assertEquals(1, grid.getCount()); // only the add tile
		File first = camera(pics);
		assertEquals(2, grid.getCount());
		pics.pause().resume(); // no new photo: nothing added again
		assertEquals(2, grid.getCount());
		File second = shoot(pics);
		pics.pause().resume(); // the camera has not written yet: nothing added
		assertEquals(2, grid.getCount());
		write(second);
		pics.pause().resume();
		assertEquals(3, grid.getCount());

		// Tapping a photo opens the viewer, and photo_delete closes it and drops that photo from
		// the grid.
		shadowOf(grid).performItemClick(0);
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertNotNull(((ZoomImageView) viewer.findViewById(R.id.imageView)).getDrawable());
		viewer.findViewById(R.id.photo_delete).performClick();
		assertFalse(viewer.isShowing());
		assertEquals(2, grid.getCount());
		back(pics);
		// Only the second photo's path reaches the form, because the first was deleted in the
		// viewer.
		assertEquals(List.of(second.getPath()), a.picPaths);

		pics = photos(); // opens again with the list kept by the form
		assertEquals(2, ((GridView) pics.get().findViewById(R.id.take_photo_gView)).getCount());
		pics.get().findViewById(R.id.take_photo_compelete).performClick();
		// take_photo_compelete hands back the same list as the back key does.
		shadowOf(a).receiveResult(asked, shadowOf(pics.get()).getResultCode(), shadowOf(pics.get()).getResultIntent());
		assertEquals(List.of(second.getPath()), a.picPaths);
		assertTrue(first.exists()); // nothing is uploaded before the contract is confirmed
	}

	@Test
	public void backAndTheBackButtonAskBeforeLeaving() {
		a.findViewById(R.id.transaction_btn_back).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("你确定要退出录入合同吗？", text(d.getWindow().getDecorView(), R.id.message));
		// Cancel keeps the form open and unfinished.
		d.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // the key's release closes nothing
		d = ShadowDialog.getLatestDialog();
		assertEquals("你确定要退出录入合同吗？", text(d.getWindow().getDecorView(), R.id.message));
		assertFalse(a.isFinishing());
		d.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(a.isFinishing());
	}

	/** 确认 with the form as it is gives toast; then fill does the next field. */
	private void check(String toast, Runnable fill) {
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		fill.run();
	}

	private View row(int i) {
		return child(a.findViewById(R.id.lv_client_submit), i);
	}

	private static View child(View list, int i) {
		// A ListView has no child views until it is laid out, so pending work is run first and the
		// list is measured and laid out 1080 px wide; getChildAt then counts only laid-out
		// children.
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		return ((ListView) list).getChildAt(i);
	}

	private static String text(Object parent, int id) {
		// parent must be an Activity or a View; anything else fails the cast.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void type(Object parent, int id, String s) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		((EditText) v).setText(s);
	}

	/** Opens the list dialog of view and taps its item i. */
	private static void pick(View view, int i) {
		view.performClick();
		// The click on view must have opened a dialog with dialogn_list; that list is read from
		// the latest dialog.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogn_list)).performItemClick(i);
	}

	/** Opens the room-number or house-type dialog, types values into et1.. and taps 确定. */
	private Dialog enter(int id, String... values) {
		a.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// values fill et1 onward: four for the room (building, unit, floor, room) and three for
		// the house type; srue then confirms.
		int[] fields = { R.id.et1, R.id.et2, R.id.et3, R.id.et4 };
		for (int i = 0; i < values.length; i++) {
			((EditText) d.findViewById(fields[i])).setText(values[i]);
		}
		d.findViewById(R.id.srue).performClick();
		return d;
	}

	private void date(int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		// The date field opens an AlertDialog holding the DatePicker; its positive button applies
		// the date.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month, day);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(); // the dialog hands the click on through its Handler
	}

	/** 成交确认人: TranscationPersonActivity lists the city's 业务总经理; the first is tapped and handed back. */
	private void chooseConfirmer() {
		a.findViewById(R.id.transaction).performClick();
		// getNextStartedActivityForResult consumes the request, and its intent is reused below to
		// deliver the result back to the form.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity p = Robolectric.buildActivity(TranscationPersonActivity.class, started).setup().get();
		ListView lv = p.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		// The city has exactly one confirmer, shown as name and phone.
		assertEquals(1, lv.getCount());
		assertEquals("陈总 (13700000001)", lv.getAdapter().getItem(0));
		shadowOf(lv).performItemClick(0);
		assertTrue(p.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** 拍照: the form opens ShowPicActivity with its paths. */
	private ActivityController<ShowPicActivity> photos() {
		a.findViewById(R.id.btn_take_photo).performClick();
		// asked is kept so back() and take_photo_compelete answer this same request.
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ShowPicActivity.class, asked).setup();
	}

	/** Taps the add tile and 拍照; returns the file the camera is asked to write. */
	private static File shoot(ActivityController<ShowPicActivity> pics) {
		GridView grid = pics.get().findViewById(R.id.take_photo_gView);
		// The add tile is always the last item, so position count − 1 is tapped.
		shadowOf(grid).performItemClick(grid.getCount() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.takePic).performClick();
		Intent camera = shadowOf(pics.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera Intent's EXTRA_OUTPUT names the file; nothing is written until camera() or
		// write() does it.
		return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** A photo taken: the camera writes its file, and the screen resumes. */
	private static File camera(ActivityController<ShowPicActivity> pics) throws Exception {
		File f = shoot(pics);
		write(f);
		// ShowPicActivity picks up a newly written photo on pause and resume.
		pics.pause().resume();
		return f;
	}

	private static void write(File f) throws Exception {
		// A tiny 8×8 JPEG is enough to give the app a real image file.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** Back on ShowPicActivity hands its list to the form. */
	private void back(ActivityController<ShowPicActivity> pics) {
		pics.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key finishes ShowPicActivity with its result, which is then handed to the form
		// by hand.
		assertTrue(pics.get().isFinishing());
		shadowOf(a).receiveResult(asked, shadowOf(pics.get()).getResultCode(), shadowOf(pics.get()).getResultIntent());
	}

	private static String ask(String url, String... fields) {
		// Wraps the checked exception, so ask can be called from lambdas passed to waitFor.
		try {
			return TestSupport.post(url, fields);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
