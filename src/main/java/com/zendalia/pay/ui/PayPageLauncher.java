/*
 * Hands a URL to whichever app handles ACTION_VIEW for it, optionally in a new task; when no app
 * can, the exception is only printed and the caller is not told.
 */
package com.zendalia.pay.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

// Opens the WeChat prepay page outside the SDK, where the person pays.
public final class PayPageLauncher {
	private final Activity activity;
	private final boolean newTask;

	public PayPageLauncher(Activity activity, boolean newTask) {
		this.activity = activity;
		this.newTask = newTask;
	}

	public void launch(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
