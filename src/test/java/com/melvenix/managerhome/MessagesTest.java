/*
 * Covers messages on three fronts. First, MyMessage's list, built from the server's push records.
 * Second, the notification GetInfoService raises once for a newly pushed message, and where
 * tapping it leads. Third, the local SQLite schema. Each test starts from a reset server with the
 * test phone saved in preferences, since the messages here are addressed to that phone. rows()
 * turns each loaded row into a name|body|time string, so both order and content fit one assertion.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.asa.pushpush.service.GetInfo;
import com.asa.pushpush.utils.PushFields;
import com.asa.pushpush.utils.PushUtils;
import com.melvenix.managerhome.contentview.business.db.DatabaseHelper;
import com.melvenix.managerhome.contentview.my.MyMessage;
import com.melvenix.managerhome.service.GetInfoService;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Base path of the push servlets; endpoint names such as AddServlet are appended to it.
	 */
	private static final String PUSH = "https://app.house-platform.example/nhpush/servlet/";

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		PrefUtils.setString(app, "phone", TestSupport.PHONE);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** MyMessage's rows once loaded: name, body and time of each. */
	private static List<String> rows(Activity a) {
		ListView list = a.findViewById(R.id.my_message_list);
		// Until the adapter is set there are no rows to read.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no convert view builds every row fresh, so rows beyond the visible area
			// are read as well.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.message_name) + "|" + text(row, R.id.item_tv) + "|" + text(row, R.id.message_time));
		}
		return rows;
	}

	@Test
	public void myMessagesListNewestFirstAndOpenOneInADialog() throws Exception {
		PushUtils.post(PUSH + "AddServlet", PushFields.TO_USER_ID, TestSupport.PHONE, PushFields.FROM_USER_ID, "13700000001",
				PushFields.CONTENT, "系统维护通知");
		Activity a = Robolectric.buildActivity(MyMessage.class).setup().get();
		assertTrue(rows(a).get(0).startsWith("系统维护通知|系统维护通知|")); // content without "@" shows whole
		// The three seeded messages follow the newly posted one, newest first by time.
		assertEquals(List.of("王业务|翠湖名苑,客户：刘先生,提交报备|2024-05-06 11:00:00", "陈总|海景花园成交合同已审核|2024-05-05 12:00:00",
				"王业务|海景花园,客户：林先生,提交报备|2024-05-01 09:00:00"), rows(a).subList(1, 4));
		ListView list = a.findViewById(R.id.my_message_list);
		// Position 2 is the third row: the second seeded message, after the new post at 0 and one
		// seeded row at 1.
		list.performItemClick(null, 2, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View dv = d.getWindow().getDecorView();
		assertEquals("陈总|海景花园成交合同已审核|2024-05-05 12:00:00", text(dv, R.id.message_name_dialog) + "|"
				+ text(dv, R.id.item_tv_dialog) + "|" + text(dv, R.id.message_time_dialog));
	}

	@Test
	public void aPushedMessageBecomesANotificationOnceThatOpensMyMessages() throws Exception {
		NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(shade);
		// Only create is called; the waits below rely on the service polling from there.
		ServiceController<GetInfoService> service = Robolectric.buildService(GetInfoService.class).create();
		try {
			TestSupport.waitFor(() -> nm.size() == 1); // the seed's undelivered message
			// Clearing the seed's notification means the next size of 1 can only come from the new
			// push.
			shade.cancelAll();
			PushUtils.pushInfom(app, PUSH + "AddServlet", TestSupport.PHONE, "13900000002", "赵业务@龙岗新城,客户：周先生,提交报备");
			TestSupport.waitFor(() -> nm.size() == 1);
			Notification n = nm.getAllNotifications().get(0);
			// The pushed content is split at @: the part before it becomes the title and the rest
			// becomes the text.
			assertEquals("赵业务", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("龙岗新城,客户：周先生,提交报备", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MyMessage.class.getName(), open.getComponent().getClassName());
			shade.cancelAll();
			Thread.sleep(2 * GetInfo.POLL_MILLIS); // two more polls
			TestSupport.waitFor(() -> true);
			// After cancelling, two more poll periods pass with no notification, so a delivered
			// message is not notified a second time.
			assertEquals(0, nm.size());
			// FindTilteByUserId answers 0 for the phone once the message has been delivered.
			assertEquals("0", TestSupport.post(PUSH + "FindTilteByUserId", "userId", TestSupport.PHONE).trim());
			Activity messages = Robolectric.buildActivity(MyMessage.class, open).setup().get();
			// The pushed message is the newest, so MyMessage lists it first.
			assertTrue(rows(messages).get(0).startsWith("赵业务|龙岗新城,客户：周先生,提交报备|"));
		} finally {
			// Destroyed in finally, so the service is torn down even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void theLocalDatabaseHasItsFiveTables() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		assertTrue(db.getPath().endsWith("/coverhome.db"));
		List<String> tables = new ArrayList<>();
		// sqlite_master lists the schema; filtering on type table leaves out indexes and views.
		try (Cursor c = db.rawQuery("select name from sqlite_master where type = ? order by name", new String[] {"table"})) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		// containsAll lets other tables, such as Android's android_metadata, sit alongside the
		// five.
		assertTrue(tables.containsAll(List.of("client", "house", "manager", "transactions", "users")));
	}
}
