/*
 * Shows the welcome layout for 1500 ms. A one-shot Timer task then opens LoginActivity, finishes
 * this screen and cancels the timer, which ends the timer's background thread.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
* @ClassName: LoginAnimation
* @Description: 开场welcome 
 */
public class LoginAnimation  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_animation);
		final Intent intent=new Intent();
		final Timer timer=new Timer();
		TimerTask task=new TimerTask(){

			@Override
			public void run() {
				intent.setClass(LoginAnimation.this,LoginActivity.class);
				startActivity(intent);
				finish();
				timer.cancel();
			}
			
		};
		timer.schedule(task, 1500);
	}

}
