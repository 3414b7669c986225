/*
 * Follows a login into the user centre. The floating button's service starts from the intent the
 * login produced, a click opens UserActivity, and a token taken from the user-centre page switches
 * to another account.
 */
package com.zendalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalia.login.activity.LoginActivity;
import com.zendalia.login.activity.UserActivity;
import com.zendalia.login.service.FloatWindowService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class UserCentreTest extends StandInTest {

	@Test
	public void floatingButtonOpensTheUserCentreWhichSwitchesTheAccount() {
		LoginActivity login = openLogin();
		String[] first = tokenOnPage(openPage(login));
		login.token(first[0], first[1]);
		idle();
		// create then startCommand runs onStartCommand with the login's extras, which adds the
		// button; it is the last view in the window manager.
		ServiceController<FloatWindowService> service = Robolectric.buildService(
				FloatWindowService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
		View button = windows.getViews().get(windows.getViews().size() - 1);

		// a restart with the key alone keeps the token and user
		service.withIntent(new Intent(app, FloatWindowService.class).putExtra("key", "k")).startCommand(0, 2);
		// The restart intent carried only key, so the click still passes the first token and user
		// id, and no second button was made.
		button.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first[0], open.getStringExtra("token"));
		assertEquals(first[1], open.getStringExtra("userId"));

		UserActivity user = Robolectric.buildActivity(UserActivity.class, open).setup().get();
		WebView web = webView(user);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page of the SDK server stays in the view; another host is handed out.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://sdk-api.example/loginControllerAction/info.action"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example/faq"));
		// The user-centre page offers a token for a newly made user.
		String[] second = tokenOnPage(openPage(user));
		user.token(second[0], second[1]);
		idle();

		assertEquals(2, results.size());
		assertTrue(results.get(1), results.get(1).matches("s-" + second[1] + "-.+\\|" + second[1]));
		assertEquals(second[1], app.getSharedPreferences("ZENDALIA", 0).getString("userInfo", null));
		// After the switch the service is started again without a token extra.
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), restart.getComponent().getClassName());
		assertFalse(restart.hasExtra("token"));
		user.finishActivity();
		assertTrue(user.isFinishing());
	}
}
