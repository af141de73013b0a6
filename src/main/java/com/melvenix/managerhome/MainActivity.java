/*
 * Hosts a three-tab home screen: a ViewPager filled by FragmentFactory and switched by a
 * RadioGroup. On each creation it posts the stored phone and decrypted password to the login
 * servlet. Any successful reply starts GetInfoService, and a "null" reply forces a logout through
 * a blocking dialog. It also fetches version2.json and compares its version with the installed
 * versionCode. If they differ, it offers to download the APK to external storage. The APK is
 * installed only if its package name and signatures match this app's. FragmentFactory.mFragments
 * is cleared on every exit path so the next instance builds its fragments again.
 */
package com.melvenix.managerhome;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.domain.infoinfo;
import com.melvenix.managerhome.factory.FragmentFactory;
import com.melvenix.managerhome.service.GetInfoService;
import com.melvenix.managerhome.utils.AESEncryptor;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.GetArrayStringUtils;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.utils.SetDrawableUtli;
import com.melvenix.managerhome.view.ToastUtil;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends FragmentActivity {
	private ViewPager viewPager;
	private RadioGroup rgGroup;
	private String[] titles;
	/**
	 * baseurl plus askurl forms the version-check URL. apkname is added to the external storage
	 * root to give the download's file path.
	 */
	public String baseurl = "https://app.example/newHouse";
	public String askurl = "/version2.json";
	public String apkname = "/managerhome.apk";
	/**
	 * apkurl is set from the version reply and added after the host when the APK is downloaded.
	 */
	private String apkurl;
	private String description;
	private RadioButton rb_news;
	private RadioButton rb_smart;
	private RadioButton rb_setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		rb_news=(RadioButton) findViewById(R.id.rb_news);
		rb_smart=(RadioButton) findViewById(R.id.rb_smart);
		rb_setting=(RadioButton) findViewById(R.id.rb_setting);
		SetDrawableUtli.setButtonDrawables(this,22,22, R.drawable.btn_tab_home_selector, rb_news, "t");
		SetDrawableUtli.setButtonDrawables(this,22,22, R.drawable.btn_tab_smart_selector, rb_smart, "t");
		SetDrawableUtli.setButtonDrawables(this, 22,22,R.drawable.btn_tab_setting_selector, rb_setting, "t");
		// The "exit" extra lets another screen close the app by starting this activity with it set
		// to true.
		if(getIntent().getBooleanExtra("exit", false)){
			finish();
		}
		String phone = PrefUtils.getString(this, "phone", "");
		String password=PrefUtils.getString(this, "password", "");
		// If decryption fails, password keeps the stored value, which matches LoginActivity
		// storing plain text when encryption failed.
		try {
			password=AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", password);
		} catch (Exception e) {
		}
		System.out.println(phone);
		// Because this runs on every creation, a password changed on the server is detected the
		// next time the app starts.
		getDateFromServer("https://app.example/newHouse/servlet/LoginServlet",phone,password);
		init();
	}
	
	protected void getDateFromServer(String url, String phone, String password) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", "业务经理");
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this, "网络异常！！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The service is started for every successful reply, including "null". The
						// dialog's OK button then stops it again.
						Intent intent=new Intent(MainActivity.this,GetInfoService.class);
						startService(intent);
						if (response.result.equals("null")) {
							final Dialog dialog=new Dialog(MainActivity.this, R.style.MyDialog2);
							dialog.setContentView(R.layout.my_dialog1);
							// The dialog cannot be cancelled or touched away, so OK, which logs
							// out, is the only way to leave it.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							DialogSizeUtli.dialogSize(dialog, 0.8, "width");
							TextView message=(TextView) dialog.findViewById(R.id.message);
							message.setText("你的密码已被修改，请重新登录！！");
							dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Clearing the username makes LoginActivity show its form
									// instead of jumping back here.
									PrefUtils.setString(MainActivity.this, "username", "");
									Intent intent=new Intent(MainActivity.this,GetInfoService.class);
									stopService(intent);
									Intent newintent=new Intent(MainActivity.this,LoginActivity.class);
									FragmentFactory.mFragments.clear();
									// CLEAR_TASK together with NEW_TASK removes this activity and
									// the rest of the task, so Back cannot return to the
									// logged-out screen.
									newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(newintent);
								}
							});
							return;
						}
					}
				});
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		// The number of tab names sets getCount, so FragmentFactory must create a fragment for
		// every index below that length.
		titles = GetArrayStringUtils.getStringArray(R.array.tab_names);
		initDate();
		checkUpdate();
	}
	
	private void initDate() {
		// The first tab is checked before the listener is attached. The pager already starts on
		// page 0, so nothing needs to move.
		rgGroup.check(R.id.rb_news);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_news:
					// Passing false jumps straight to the page without the swipe animation.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.rb_smart:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.rb_setting:
					viewPager.setCurrentItem(2,false);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * FragmentStatePagerAdapter can destroy pages that are off screen and ask getItem again. Each
	 * request is passed to FragmentFactory.createFragment by position.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}
	
	/**
	 * Time of the last Back press that showed the prompt. It starts at 0, so the first press
	 * always shows the prompt.
	 */
	long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast and records 10000. A second press at
			// 11500 ms is 1500 ms later, so the app exits. A press at 12500 ms would show the
			// toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				FragmentFactory.mFragments.clear();
				finish();
			}
			// Back is always consumed here, so the default Back handling never runs.
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	private void checkUpdate() {
		// 1.得到服务器的版本信息
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Posts no parameters. The reply is expected to be an infoinfo JSON object with url,
		// description and version.
		utils.send(HttpRequest.HttpMethod.POST, baseurl + askurl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							infoinfo info = gson.fromJson(result,
									infoinfo.class);
							// 2.获取本地应用程序的版本信息
							apkurl = info.url;
							description = info.description;
							System.out.println("本机版本：" + getVersionCode()
									+ "服务器版本：" + info.version);
							// Any difference triggers the dialog, not just a newer server version.
							// For example, a local 3 against a server "2" still prompts.
							if (getVersionCode() != Integer
									.parseInt(info.version)) {
								// 3.服务器的版本号与本地的不同 弹出升级的对话框
								showUpdateDialog();
							}
						}
					}
				});
	}

	protected void showUpdateDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog2);
		dialog.setContentView(R.layout.my_dialog1);
		// The dialog can't be cancelled. It closes at the first download progress callback or on
		// success.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		DialogSizeUtli.dialogSize(dialog, 0.8, "width");
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText("有新的版本需要跟新");
		final Button button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		button_ok.setText("立即更新");
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is disabled at once so repeated taps cannot start parallel downloads.
				button_ok.setClickable(false);
				// The APK is saved at the external storage root, so the storage must be mounted
				// first.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					FinalHttp finalhttp = new FinalHttp();
					finalhttp.download("https://app.example/newHouse" + apkurl, Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ apkname, new AjaxCallBack<File>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							t.printStackTrace();
							Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG)
									.show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							dialog.dismiss();
							// Example: 512000 of 2048000 bytes gives 512000*100/2048000 = 25
							// percent. The multiplication is done in long, so it does not overflow
							// for large files.
							int percent = (int) (current * 100 / count);
							findViewById(R.id.view1).setVisibility(View.VISIBLE);
							ToastUtil.show(MainActivity.this, "下载进度：" + percent + "%", Toast.LENGTH_LONG);
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG)
									.show();
							// installAPK checks the signature before it hands the file to the
							// system installer.
							installAPK(t);
							dialog.dismiss();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "没有sdcard，请安装上再试",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void installAPK(File t) {
		// A file that fails the check gets the same "download failed" toast and is never opened.
		if (!hasMatchingSignature(t)) {
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(t),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, has this app's package name, and carries at least
	 * one signature. Its signature array must also equal the installed one element by element, in
	 * the same order. A failed lookup of the installed package returns false.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive != null
					&& getPackageName().equals(archive.packageName)
					&& archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns 0 if the lookup fails. That value differs from any non-zero server version, so it
	 * leads to the update prompt.
	 */
	private int getVersionCode() {
		PackageManager pm = getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
