/*
 * Base for the SDK tests under Robolectric: each test gets a fresh SdkServer on a loopback port,
 * the SDK pointed at it through zendalia.server, and a host Activity. Helpers open the login, find
 * the WebView and replay what it posted. After every test the server is stopped and the property
 * cleared.
 */
package com.zendalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zendalia.login.ZENDALIALogin;
import com.zendalia.login.activity.LoginActivity;
import com.zendalia.resource.NetworkUtil;
import com.zendalia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Runs the SDK as a host app does, against the stand-in server of stubs/.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public abstract class StandInTest {
	final Application app = RuntimeEnvironment.getApplication();
	final List<String> results = new ArrayList<>();
	SdkServer server;
	Activity host;

	@Before
	public void startStandIn() throws Exception {
		server = new SdkServer();
		System.setProperty("zendalia.server", server.address());
		// AsyncTask background work runs inline, so after idle() each task has finished and its
		// result has reached the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowSettings.setCanDrawOverlays(true);
		// The running-task list reports an activity of the host's class on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Activity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ZENDALIALogin.init();
	}

	@After
	public void stopStandIn() {
		// Pending main-thread work runs before the server stops.
		idle();
		server.stop();
		System.clearProperty("zendalia.server");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView webView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Expects the content view's first child to be a ViewGroup whose first child is the
		// WebView.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	// Plays the WebView: posts what the activity posted and returns the page.
	static String openPage(Activity activity) {
		RecordingWebViewShadow web = Shadow.extract(webView(activity));
		// RecordingWebViewShadow kept the URL and body of the last postUrl, so sending them again
		// returns the HTML the WebView would have shown.
		return NetworkUtil.post(web.url, new String(web.data));
	}

	// The arguments of the page's AppContext.token call.
	static String[] tokenOnPage(String page) {
		Matcher m = Pattern.compile("AppContext.token\\('([^']+)','([^']+)'\\)").matcher(page);
		// Null when the page holds no such call.
		return m.find() ? new String[] {m.group(1), m.group(2)} : null;
	}

	LoginActivity openLogin() {
		ZENDALIA.login(host, "game1", (token, userId) -> results.add(token + "|" + userId));
		idle();
		return Robolectric.buildActivity(LoginActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
	}
}
