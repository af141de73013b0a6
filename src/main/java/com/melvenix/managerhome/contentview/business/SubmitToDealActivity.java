/*
 * Hosts the contract-entry screen that BusinessTransactionView builds from the OrderMan passed in
 * the intent, shown full screen with no title bar. It takes two kinds of results: request 1
 * returns a username, which is written into the view's transactiontv, and request 2 returns the
 * photo path list from ShowPicActivity, which is kept in picPaths. The back key asks for
 * confirmation before closing, and onDestroy removes the camera capture folder.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.view.BusinessTransactionView;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description 录入合同界面，具体布局见BusinessTransactionView
 */
public class SubmitToDealActivity extends Activity {

	private BusinessTransactionView businessView;
	public OrderMan order;
	public String extra;
	/**
	 * On each photo result the list is replaced as a whole, so it always matches the last list
	 * ShowPicActivity returned.
	 */
	public ArrayList<String> picPaths=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order = (OrderMan) getIntent().getSerializableExtra("OrderMan");
		businessView = new BusinessTransactionView(this, order);
		// requestWindowFeature must come before setContentView, which is why it sits between
		// building the view and setting it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(businessView.getBusinessTransaction());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 接收返回的姓名
				extra = data.getStringExtra("username");
				businessView.transactiontv.setText(extra);
				break;
			case 2:
				// Clearing before addAll replaces the old list instead of appending duplicates of
				// photos already returned.
				picPaths.clear();
				picPaths.addAll(data.getStringArrayListExtra("picPaths"));
				if (!picPaths.isEmpty()) {
					System.out.println(picPaths.get(0));
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			final Dialog dialog = new Dialog(this, R.style.MyDialog2);
			dialog.setContentView(R.layout.my_dialog);
			dialog.show();
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");

			TextView message = (TextView) dialog.findViewById(R.id.message);
			message.setText("你确定要退出录入合同吗？");
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							SubmitToDealActivity.this.finish();
						}
					});
			// Returning true consumes the back key, so the screen stays open until the dialog's ok
			// button is pressed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the folder that ShowPicActivity writes camera photos into to FileUtil.DeleteFile
		// on the way out; gallery picks live elsewhere and are not in this folder.
		FileUtil.DeleteFile(new File("/sdcard/contractPhoto/"));
	}
}
