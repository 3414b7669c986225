/*
 * Handles the no-more-hint button: it shows a long toast about granting the float permission by
 * hand and saves "float" as "yes", so LoginActivity.token stops prompting.
 */
package com.zendalia.login.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

final class NoMoreHintListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	NoMoreHintListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.context,
				"如需打开悬浮按钮，到权限列表赋予显示悬浮框权限", Toast.LENGTH_LONG).show();
		SharedPreferences.Editor ed = activity.sharedPreferences.edit();
		ed.putString("float", "yes");
		ed.commit();
	}
}
