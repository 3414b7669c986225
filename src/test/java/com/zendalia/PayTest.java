/*
 * Drives the pay flow against SdkServer. openPay saves a user id, calls ZENDALIA.pay and builds
 * the PayActivity the host started. The tests then check the order page, link handling, the
 * results passed to the callback, and the toasts for a refused order or a stopped server.
 */
package com.zendalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalia.pay.activity.AlipayActivity;
import com.zendalia.pay.activity.PayActivity;
import com.zendalia.resource.NetworkUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

public class PayTest extends StandInTest {

	PayActivity openPay(String price) {
		app.getSharedPreferences("ZENDALIA", 0).edit().putString("userInfo", "u7").commit();
		ZENDALIA.pay(host, "order1", "gold", price, "p1", "game1", "s1", results::add);
		return Robolectric.buildActivity(PayActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
	}

	// The page's WebViewClient hands the app's link to that app and loads other links in the view,
	// where only the SDK server's pages keep the "AppContext" bridge.
	static void assertAppLinkHandedOnAndPagesLoaded(Activity activity, String appLink) {
		WebView web = webView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, appLink);
		assertEquals(appLink, shadowOf(activity).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "https://pay.example/return");
		assertEquals("https://pay.example/return", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("AppContext"));
		// The bridge is expected only under the NetworkUtil.SERVER constant, so this URL uses that
		// constant rather than server.address().
		client.shouldOverrideUrlLoading(web, "https://sdk-api.example/payControllerAction/back.action");
		assertEquals("https://sdk-api.example/payControllerAction/back.action", shadowOf(web).getLastLoadedUrl());
		assertSame(activity, shadowOf(web).getJavascriptInterface("AppContext"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void payPagePostsTheOrderWithTheChannelSignAndHandsLinksOn() {
		Bundle meta = new Bundle();
		meta.putString("ZY_CHANNEL", "ch1");
		// Puts ZY_CHANNEL into the app's meta-data, where the SDK picks it up as ch1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = meta;
		PayActivity pay = openPay("600");
		// The server prints three fields of the posted request's b object: the subject, the price,
		// and the channel, user id and order number joined by ||.
		assertTrue(openPage(pay).startsWith("<p>gold 600 ch1||u7||order1</p>"));

		assertAppLinkHandedOnAndPagesLoaded(pay, "weixin://wap/pay?prepayid=1");

		pay.call("SUCCESS");
		assertEquals("SUCCESS", results.get(0));
		pay.finishActivity();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void wxPayLaunchesTheUnpaidPrepayPage() {
		PayActivity pay = openPay("600");
		pay.wxPay("u7");
		idle();
		Intent prepay = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, prepay.getAction());
		// The server's prepay_url already carries a query, so &type=android adds a parameter; the
		// page it names still reports the order unpaid.
		assertTrue(prepay.getDataString().endsWith("&type=android"));
		assertTrue(NetworkUtil.get(prepay.getDataString()).endsWith(" NOTPAY</p>"));
	}

	@Test
	public void alipayOpensItsPageHandsTheAppLinkOnAndReportsTheResult() {
		String html = "<a href=\"alipays://platformapi/startApp?appId=1#pay\" style=\"width:100%\">支付宝</a>";
		openPay("600").alipayPay(html);
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowWebView.LoadData page = shadowOf(webView(alipay)).getLastLoadData();
		// The HTML is loaded as base64 data, and decoding it gives back the same string, non-ASCII
		// link text included.
		assertEquals("base64", page.encoding);
		assertEquals(html, new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8));
		assertAppLinkHandedOnAndPagesLoaded(alipay, "alipays://platformapi/startApp?appId=1");

		// The result code reaches the pay callback unchanged.
		alipay.call("9000");
		assertEquals("9000", results.get(0));
		alipay.finishActivity();
		assertTrue(alipay.isFinishing());
	}

	@Test
	public void refusedOrderAndNoAnswerAreToldToThePlayer() {
		// A price of 0 makes the server answer FAIL, and its return_msg becomes the toast.
		openPay("0").wxPay("u7");
		idle();
		assertEquals("price must be above 0", ShadowToast.getTextOfLatestToast());

		PayActivity pay = openPay("600");
		// Once the server is stopped the order request fails, a toast follows and no prepay page
		// opens.
		server.stop();
		pay.wxPay("u7");
		idle();
		assertEquals("系统繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
