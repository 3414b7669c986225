/*
 * Dialog button handler that opens the system app-details settings page for the package of the
 * current top activity, which getRunningPackageName resolves.
 */
package com.zendalia.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class AppSettingsListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	AppSettingsListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Uri packageURI = Uri.parse("package:"
				+ activity.getRunningPackageName(this.activity));
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		activity.startActivity(intent);
	}
}
