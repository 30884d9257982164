/*
 * Robolectric tests for MainActivity that drive it as its WebView and buttons would. Each test
 * builds a fresh activity and passes links straight to the WebViewClient that the activity
 * installed. It then checks the API_KEY in the default shared preferences, the last URL the
 * WebView loaded, whether cache and cookies were cleared, and whether the controller bar is
 * visible. The portal address is the page that the activity is expected to show after start,
 * login, logout and close.
 */
package com.brilalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Compared with assertEquals, so the trailing slash must match exactly what the activity
	 * loads.
	 */
	static final String PORTAL = "http://localhost:8545/";

	MainActivity activity;

	void start() {
		// setup runs create, start and resume with no intent, as a plain launch would.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	ShadowWebView web() {
		return shadowOf(activity.webView);
	}

	boolean link(String url) {
		// The boolean is the client's answer: true means the app took the URL itself and the
		// WebView does not load it.
		return web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
	}

	SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	boolean barShown() {
		return activity.findViewById(R.id.webViewController).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startShowsThePortalFullScreen() {
		start();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertEquals(PORTAL, web().getLastLoadedUrl());
		assertFalse(barShown());
	}

	@Test
	public void startOfflineShowsTheErrorPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the activity is created, so
		// the check made at start already sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		// The error page is expected through loadDataWithBaseURL, so it is read from that record
		// rather than from the last loaded URL.
		assertTrue(web().getLastLoadDataWithBaseURL().data.contains("Something went wrong"));
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portalGetsEscapedKeyLocaleAndManifestVersion() {
		start();
		// The Java literal holds it's\k, and the expected call below holds it\'s\\k, so each quote
		// and each backslash must be escaped inside the JavaScript string.
		preferences().edit().putString("API_KEY", "it's\\k").apply();
		final List<String> sent = new ArrayList<String>();
		WebViewClient appClient = web().getWebViewClient();
		// Runs the first load's callbacks while the app's own client is still installed; appClient
		// keeps that client so its onPageFinished can still be called by hand after the recorder
		// replaces it.
		web().performSuccessfulPageLoadClientCallbacks();
		activity.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				sent.add(url);
			}
		});
		// Finishing the portal page makes the app send the key, the locale and the version, in
		// that order; the looper is idled so that calls it posts also run before the check.
		appClient.onPageFinished(activity.webView, PORTAL);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("javascript:login('it\\'s\\\\k');", "javascript:setLocale('en_US');",
				"javascript:setAppVersion('1', '1.0');"), sent);
	}

	@Test
	public void loginByLinkStoresTheKeyAndReloadsThePortal() {
		start();
		activity.webView.loadUrl("http://localhost:8545/login");
		assertTrue(link("brilalix://key1"));
		assertEquals("key1", preferences().getString("API_KEY", null));
		assertEquals(PORTAL, web().getLastLoadedUrl());
		// A page that only names the scheme is no login
		assertFalse(link("http://localhost:8545/help?open=brilalix://"));
		assertEquals("key1", preferences().getString("API_KEY", null));
	}

	@Test
	public void loginByViewIntentStoresTheKeyAndLogsIn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("brilalix://key2"))).setup();
		activity = controller.get();
		assertEquals("key2", preferences().getString("API_KEY", null));
		assertEquals("javascript:login('key2');", web().getLastLoadedUrl());

		// Once logged out, coming back to the app does not log in again
		link("brilalixlogout://");
		// The controller keeps the same VIEW intent through this cycle, so the check shows that
		// the key in it is not taken again.
		controller.pause().stop().restart().start().resume();
		assertNull(preferences().getString("API_KEY", null));
	}

	@Test
	public void logoutClearsDataCacheAndCookies() {
		start();
		preferences().edit().putString("API_KEY", "key3").apply();
		CookieManager.getInstance().setCookie(PORTAL, "session=1");
		activity.webView.loadUrl("http://localhost:8545/account");
		assertFalse(link("http://localhost:8545/help?open=brilalixlogout://"));
		assertEquals("key3", preferences().getString("API_KEY", null));
		assertTrue(link("brilalixlogout://"));
		// Logout empties every preference, not just API_KEY, and also clears the portal's cookies
		// and the WebView cache.
		assertTrue(preferences().getAll().isEmpty());
		assertNull(CookieManager.getInstance().getCookie(PORTAL));
		assertTrue(web().wasClearCacheCalled());
		assertEquals(PORTAL, web().getLastLoadedUrl());
	}

	@Test
	public void otherLinksLoadInTheWebViewWithTheBarOffThePortal() {
		start();
		// Neither link is taken by the app, so both load in the WebView; the plain http link
		// leaves the cache alone, while the https one clears it.
		assertFalse(link("http://localhost:8545/news"));
		assertFalse(web().wasClearCacheCalled());
		assertFalse(link("https://localhost:8545/shop"));
		assertTrue(web().wasClearCacheCalled());

		WebViewClient client = web().getWebViewClient();
		// The bar appears when a page other than the portal starts, stays after that page
		// finishes, and hides once the portal starts again.
		client.onPageStarted(activity.webView, "http://localhost:8545/news", null);
		assertTrue(barShown());
		client.onPageFinished(activity.webView, "http://localhost:8545/news");
		assertTrue(barShown());
		client.onPageStarted(activity.webView, PORTAL, null);
		assertFalse(barShown());
	}

	@Test
	public void backGoesBackInTheHistoryAndCloseReturnsToThePortal() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no history, the back key must not call goBack.
		assertEquals(0, web().getGoBackInvocations());

		web().setCanGoBack(true);
		// Once there is history, the key is consumed and goes back, and the bar's back button does
		// the same.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, web().getGoBackInvocations());
		activity.findViewById(R.id.backButton).performClick();
		assertEquals(2, web().getGoBackInvocations());

		activity.webView.loadUrl("http://localhost:8545/news");
		// The close button returns to the portal from any page.
		activity.findViewById(R.id.closeButton).performClick();
		assertEquals(PORTAL, web().getLastLoadedUrl());
	}
}
