/*
 * Shows a date-only picker dialog seeded from a text date. When the user confirms, it writes the
 * chosen date back into the given TextView in the same pattern. datePicKDialog shows the dialog
 * itself and returns it so the caller can adjust it further.
 */
package com.melvenix.managerhome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melvenix.managerhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：从initDateTime（yyyy年MM月dd日）开始，确定后把选中的日期写回TextView
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog datePicKDialog(final TextView inputDate) {
		View dateLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// A null initDateTime, or one in any other pattern, throws here. The catch then leaves
			// the calendar at the current date and time.
			calendar.setTime(format.parse(initDateTime));
		} catch (Exception e) {
			// 解析失败就从今天开始
		}
		// Calendar months run from 0 to 11, the same as DatePicker, so the month needs no offset.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		AlertDialog ad = new AlertDialog.Builder(activity)
				.setView(dateLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A fresh calendar keeps the current time of day and only its date fields
						// are replaced. The output pattern has no time part, so the time never
						// shows.
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(format.format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return ad;
	}
}
