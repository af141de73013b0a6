/*
 * Holds one house's work screen. It copies the launching intent's extras into public fields and
 * stores the city in GlobalContants.city. The content view is built by BusinessDetailDetail, which
 * reads these fields back by casting its context to this class.
 */
package com.melvenix.managerhome.contentview.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.melvenix.managerhome.utils.GlobalContants;

/**
 * 
 * @hide 工作界面
 * 
 *
 */
@SuppressWarnings("deprecation")
public class BusinessActivity extends FragmentActivity {
	FragmentManager supportFragmentManager;
	public String house, city;
	public int acid = 0;
	public String state = "";
	public int houseid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getSupportFragmentManager()得到的是一个support包下的管理者；
		supportFragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		house = intent.getStringExtra("name");
		city = intent.getStringExtra("city");
		state = intent.getStringExtra("state");
		// Missing int extras come back as -1; the field defaults 0 and "" are overwritten here, so
		// state is null when no "state" extra was sent.
		houseid= intent.getIntExtra("houseid", -1);
		acid= intent.getIntExtra("acid", -1);
		GlobalContants.city = city;
		// The fields must be filled before this constructor runs, because it reads house and the
		// report button later reads the rest from this activity.
		setContentView(new BusinessDetailDetail(this, supportFragmentManager)
				.getBusinessDetail());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the manager reference once the activity is gone.
		supportFragmentManager = null;
	}
}
