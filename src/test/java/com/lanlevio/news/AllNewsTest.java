package com.lanlevio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AllNewsTest {

	private static final String LAUNCH_PAGE = "https://localhost/index.html";

	private static WebView webView(AllNews activity) {
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		return (WebView) appView.getView();
	}

	@Test
	public void launchLoadsTheLaunchPageWithZoom() {
		AllNews activity = Robolectric.buildActivity(AllNews.class).setup().get();
		WebView webView = webView(activity);
		assertEquals(LAUNCH_PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals("   All News", activity.getSupportActionBar().getTitle());
		assertTrue(webView.getSettings().supportZoom());
		assertTrue(webView.getSettings().getBuiltInZoomControls());
		assertFalse(webView.getSettings().getDisplayZoomControls());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void startInBackgroundMovesTheTaskBackAndStillLoads() {
		Intent intent = new Intent().putExtra("cdvStartInBackground", true);
		AllNews activity = Robolectric.buildActivity(AllNews.class, intent).setup().get();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(LAUNCH_PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void destroyAsksForTheExitAd() {
		ActivityController<AllNews> controller = Robolectric.buildActivity(AllNews.class).setup();
		assertTrue(ShadowLog.getLogsForTag("AppBrain").isEmpty());
		controller.destroy();
		assertEquals("interstitial EXIT", ShadowLog.getLogsForTag("AppBrain").get(0).msg);
	}
}
