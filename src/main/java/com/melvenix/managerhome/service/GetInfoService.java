/*
 * Plugs this app's push settings into the GetInfo base service. setManager hands it a Managerthis,
 * which supplies the push servlet addresses, the user id from saved preferences and the service
 * itself as context. When gogogo receives a list of Content, it turns the last entry into one
 * system notification that opens MyMessage when tapped.
 */
package com.melvenix.managerhome.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.asa.pushpush.domain.Content;
import com.asa.pushpush.service.GetInfo;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.my.MyMessage;
import com.melvenix.managerhome.utils.GlobalContants;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class GetInfoService extends GetInfo {
	// 设置管理
	@Override
	public Manager setManager() {
		return new Managerthis();
	}

	// 管理类
	public class Managerthis implements Manager {

		/**
		 * Every notification uses this one id, so each new message replaces the one before instead
		 * of stacking.
		 */
		private static final int NOTIFICATION_FLAG = 1;

		// 获取地址
		@Override
		public String getUrl1() {
			return GlobalContants.SERVER_URL_PUSH + "/servlet/FindTilteByUserId";
		}

		@Override
		public String getUrl2() {
			return GlobalContants.SERVER_URL_PUSH+ "/servlet/FindContentByUserId";
		}

		@Override
		public String getUrldelete() {
			return GlobalContants.SERVER_URL_PUSH + "/servlet/DeleteServlet";
		}

		@Override
		public String getaddUserUrl() {
			return GlobalContants.SERVER_URL_PUSH + "/servlet/AddUser";
		}

		// 从配置文件中获取
		@Override
		public String getUserId() {
			// Returns an empty string when no phone has been stored, so callers get a blank id
			// rather than null.
			return PrefUtils.getString(GetInfoService.this, "phone", "");
		}

		@Override
		public ArrayList<Content> getInfolist() {
			return new ArrayList<>();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void gogogo(List<Content> infolist) {
			//写入系统通知栏
			NotificationManager nm = (NotificationManager) GetInfoService.this.getSystemService(NOTIFICATION_SERVICE);
			//获取信息的内容
			String[] company_user = infolist.get(infolist.size()-1).getC_Content().split("@");
			// The list must be non-empty, because its last entry is read. The content is split on
			// '@'. For example, "Title@Body" gives two parts, so both a title and a body are
			// shown. Text without '@', or "Title@" (whose trailing empty part split drops), gives
			// one part and takes the fixed-title branch.
			if (company_user.length > 1) {
				//内容包含标题和正文时
				PendingIntent pi2 = PendingIntent.getActivity(GetInfoService.this, 0, new Intent(GetInfoService.this, MyMessage.class), 0);
				// The number shown is one less than the list size; for example, 3 messages show 2.
				Notification notification2 = new Notification.Builder(GetInfoService.this).setSmallIcon(R.drawable.xfygl2).setContentTitle(company_user[0]).setContentText(company_user[1]).setContentIntent(pi2).setNumber(infolist.size()-1).getNotification();
				notification2.flags |= Notification.FLAG_AUTO_CANCEL;
				notification2.defaults |= Notification.DEFAULT_SOUND;// 设置默认声音
				notification2.defaults |= Notification.DEFAULT_VIBRATE;// 设置震动
				// Only this branch adds FLAG_NO_CLEAR, so clear-all leaves the notification while
				// a tap still removes it through FLAG_AUTO_CANCEL.
				notification2.flags |=Notification.FLAG_NO_CLEAR;
				nm.notify(NOTIFICATION_FLAG, notification2);
			} else {
				PendingIntent pi2 = PendingIntent.getActivity(GetInfoService.this, 0, new Intent(GetInfoService.this, MyMessage.class), 0);
				Notification notification2 = new Notification.Builder(GetInfoService.this).setSmallIcon(R.drawable.icon_purple).setContentTitle("asa").setContentText(company_user[0]).setContentIntent(pi2).setNumber(infolist.size()-1).getNotification();
				notification2.flags |= Notification.FLAG_AUTO_CANCEL;
				notification2.defaults |= Notification.DEFAULT_SOUND;// 设置默认声音
				notification2.defaults |= Notification.DEFAULT_VIBRATE;// 设置震动
				nm.notify(NOTIFICATION_FLAG, notification2);
			}

		}

		@Override
		public Context getContext() {
			return GetInfoService.this;
		}

	}

}
