/*
 * Runs as a started service that places one button over other apps; a click opens UserActivity
 * with the last token and user id the service was given. onStartCommand records those extras and
 * builds the view at most once, and onDestroy removes it from the window manager.
 */
package com.zendalia.login.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zendalia.login.activity.UserActivity;

// The floating user-centre button, shown over the host app after login.
public class FloatWindowService extends Service {
	private WindowManager windowManager;
	private Button floatButton;
	private String token;
	private String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only an intent carrying token replaces the pair, so a restart with other extras, or the
		// null intent of a sticky restart, keeps the earlier values; a token without userId sets
		// userId to null.
		if (intent != null && intent.hasExtra("token")) {
			token = intent.getStringExtra("token");
			userId = intent.getStringExtra("userId");
		}
		// From Android 6 on, no button is made without the overlay grant, yet the service keeps
		// running.
		if (floatButton == null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Settings.canDrawOverlays(this))) {
			createFloatView();
		}
		return START_STICKY;
	}

	private void createFloatView() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
		floatButton = new Button(this);
		floatButton.setText("用户中心");
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FloatWindowService.this,
						UserActivity.class);
				// A service has no task of its own, so starting an activity from it needs this
				// flag.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("token", token);
				i.putExtra("userId", userId);
				startActivity(i);
			}
		});
		windowManager.addView(floatButton, params);
	}

	@Override
	public void onDestroy() {
		if (floatButton != null) {
			windowManager.removeView(floatButton);
			floatButton = null;
		}
		super.onDestroy();
	}
}
