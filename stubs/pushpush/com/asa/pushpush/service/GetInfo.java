// Stand-in for the push library's GetInfo service: while it runs, a background thread registers the
// user once, then every POLL_MILLIS asks the push server for the user's undelivered messages, hands
// them to Manager.gogogo on the main thread and has the server remove them.
package com.asa.pushpush.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.asa.pushpush.domain.Content;
import com.asa.pushpush.utils.PushFields;
import com.asa.pushpush.utils.PushUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public abstract class GetInfo extends Service {
	public static final long POLL_MILLIS = 1000;

	/** What the app supplies: the server's addresses, the user, and what to do with new messages. */
	public interface Manager {
		String getUrl1(); // FindTilteByUserId: how many messages wait

		String getUrl2(); // FindContentByUserId: the waiting messages

		String getUrldelete();

		String getaddUserUrl();

		String getUserId();

		ArrayList<Content> getInfolist(); // the list the new messages are put in

		void gogogo(List<Content> infolist);

		Context getContext();
	}

	private Thread poller;

	public abstract Manager setManager();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Manager manager = setManager();
		final Handler main = new Handler(Looper.getMainLooper());
		poller = new Thread(() -> {
			boolean registered = false;
			while (true) {
				try {
					if (!registered) {
						PushUtils.post(manager.getaddUserUrl(), PushFields.USER_ID, manager.getUserId());
						registered = true;
					}
					poll(manager, main);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	@Override
	public void onDestroy() {
		poller.interrupt();
		super.onDestroy();
	}

	private static void poll(final Manager manager, Handler main) throws IOException {
		String userId = manager.getUserId();
		if (Integer.parseInt(PushUtils.post(manager.getUrl1(), PushFields.USER_ID, userId).trim()) == 0) {
			return;
		}
		Content[] got = new Gson().fromJson(PushUtils.post(manager.getUrl2(), PushFields.USER_ID, userId),
				Content[].class);
		if (got == null || got.length == 0) {
			return;
		}
		final List<Content> list = manager.getInfolist();
		Collections.addAll(list, got);
		main.post(() -> manager.gogogo(list));
		StringJoiner ids = new StringJoiner(PushFields.IDS_SEPARATOR);
		for (Content c : got) {
			ids.add(String.valueOf(c.getC_id()));
		}
		PushUtils.post(manager.getUrldelete(), PushFields.USER_ID, userId, PushFields.IDS, ids.toString());
	}
}
