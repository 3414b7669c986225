/*
 * Drives the login flow against the in-memory SdkServer. The body the LoginActivity posted is sent
 * again, the AppContext.token call found in the answer is played back on the activity, and the
 * results list, shared preferences, started service and toasts show what the SDK did. The failure
 * cases are an unknown token, a non-JSON answer, an unreachable server and no network.
 */
package com.zendalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.zendalia.login.activity.LoginActivity;
import com.zendalia.login.service.FloatWindowService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LoginTest extends StandInTest {

	@Test
	public void logsInThroughThePageAndTheTokenCheck() {
		LoginActivity login = openLogin();
		assertEquals(server.address() + "/loginControllerAction/login.action",
				login.getIntent().getStringExtra("url"));
		// The two arguments of the page's AppContext.token call are the page token and the user
		// id.
		String[] token = tokenOnPage(openPage(login));
		login.token(token[0], token[1]);
		idle();

		assertEquals(1, results.size());
		// The callback gets the server's session token (s-, the user id, a dash and a random
		// UUID), then a bar, then the user id.
		assertTrue(results.get(0), results.get(0).matches("s-" + token[1] + "-.+\\|" + token[1]));
		SharedPreferences prefs = app.getSharedPreferences("ZENDALIA", 0);
		assertEquals(token[1], prefs.getString("userInfo", null));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		// The service receives the page token, not the session token passed to the callback.
		assertEquals(token[0], service.getStringExtra("token"));
		assertEquals(token[1], service.getStringExtra("userId"));
		assertEquals(app.getPackageName(), service.getStringExtra("key"));

		// the page signs the saved user back in next time
		assertEquals(token[1], tokenOnPage(openPage(openLogin()))[1]);
		// a Base64 token reaches the server whole
		server.issueToken("dG9r+ZW4/bg==", "u5");
		// The server decodes the form with URLDecoder, which turns + into a space, so this token's
		// + and / and = match only if the SDK percent-encodes them.
		login.token("dG9r+ZW4/bg==", "u5");
		idle();
		assertTrue(results.get(1), results.get(1).matches("s-u5-.+\\|u5"));
		login.finishActivity();
		assertTrue(login.isFinishing());
	}

	@Test
	public void pageKeepsItsOwnOriginAndOpensOthersOutside() {
		LoginActivity login = openLogin();
		WebView web = webView(login);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, server.address() + "/loginControllerAction/register.action"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example/faq"));
		Intent outside = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://help.example/faq", outside.getDataString());
	}

	@Test
	public void offlineBusyServerAndRefusedTokenAreToldToThePlayer() throws IOException {
		LoginActivity login = openLogin();
		login.token("forged", "u9");
		idle();
		// The server answers an unknown token with state 0, which leads to this toast and no
		// callback.
		assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());

		// a page where the JSON should be, as a Wi-Fi sign-in page answers
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with HTML, so the request succeeds and only the JSON parsing
		// fails.
		portal.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<p>Wi-Fi</p>".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		portal.start();
		// Replaces the address set in startStandIn; stopStandIn clears the property afterwards.
		System.setProperty("zendalia.server", "http://127.0.0.1:" + portal.getAddress().getPort());
		ShadowToast.reset();
		login.token("t1", "u9");
		idle();
		assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ZENDALIA.login(host, "game1", (token, userId) -> results.add(token));
		idle();
		assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());

		// Once the portal is stopped the connection is refused, NetworkUtil answers {} and the
		// same toast follows.
		portal.stop(0);
		ShadowToast.reset();
		ZENDALIA.login(host, "game1", (token, userId) -> results.add(token));
		idle();
		assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With no active network a different toast appears, and it is the only toast; nothing
		// reaches the callback and the host starts no activity.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ZENDALIA.login(host, "game1", (token, userId) -> results.add(token));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("网路连接失败,请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void xiaomiAsksAboutTheFloatingButtonUntilToldNoMore() {
		// With this manufacturer a token call first asks about the floating button; the negative
		// button opens the app's details settings.
		ShadowBuild.setManufacturer("Xiaomi");
		LoginActivity login = openLogin();
		login.token("forged", "u9");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent settings = shadowOf(login).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		login.token("forged", "u9");
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button stores float=yes and shows a hint toast, after which the question is
		// not asked again.
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("yes", app.getSharedPreferences("ZENDALIA", 0).getString("float", null));
		assertEquals("如需打开悬浮按钮，到权限列表赋予显示悬浮框权限", ShadowToast.getTextOfLatestToast());

		// Progress dialogs are left out of both counts, so only question dialogs are compared.
		long asked = ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> !(dialog instanceof ProgressDialog)).count();
		login.token("forged", "u9");
		idle();
		assertEquals(asked, ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> !(dialog instanceof ProgressDialog)).count());
	}
}
