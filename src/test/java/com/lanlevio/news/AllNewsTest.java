/*
 * Drives the AllNews activity under Robolectric and checks what it does, through the shadows'
 * records: the last URL loaded, the queue of started intents, the clipboard, toasts, logs, alert
 * dialogs and shared preferences. Each test first calls start, which builds and sets up the
 * activity and takes the system WebView out of its Cordova appView. It then acts through the
 * options menu, direct loadUrl calls, dialog buttons, download callbacks or key events.
 * Preferences persist across the start calls within one test, so repeated starts can test
 * first-launch behaviour.
 */
package com.lanlevio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AllNewsTest {

	/**
	 * The tests expect this page to load at start and after home, and treat it as the page where
	 * add is shown and the link items are hidden.
	 */
	private static final String LAUNCH_PAGE = "https://localhost/index.html";
	private static final String NEWS_PAGE = "https://news.example/story";
	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.lanlevio.news";

	private AllNews activity;
	private WebView webView;

	/**
	 * setup() takes the activity through create, start and resume. The cast holds only while the
	 * Cordova engine's view is a WebView.
	 */
	private void start(Intent intent) {
		activity = Robolectric.buildActivity(AllNews.class, intent).setup().get();
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		webView = (WebView) appView.getView();
	}

	/**
	 * The menu comes from the shadow, which holds the menu the activity built. The item must
	 * report itself handled. The same menu is returned so callers can check its visibility after
	 * the selection.
	 */
	private Menu select(int id) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
		return menu;
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
	 * one. If nothing was started, the null intent fails the test.
	 */
	private Intent nextStarted(String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The chooser's title, then the shared text. */
	private void assertShared(String title, String text) {
		Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("All News", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Copy and openBrowser are expected to be shown or hidden together, as the link items.
	 */
	private static void assertVisible(Menu menu, boolean add, boolean links) {
		assertEquals(add, menu.findItem(R.id.addNews).isVisible());
		assertEquals(links, menu.findItem(R.id.copy).isVisible());
		assertEquals(links, menu.findItem(R.id.openBrowser).isVisible());
	}

	@Test
	public void launchLoadsTheLaunchPageWithZoom() {
		start(null);
		assertEquals(LAUNCH_PAGE, shadowOf(webView).getLastLoadedUrl());
		// The title is matched exactly, including its three leading spaces.
		assertEquals("   All News", activity.getSupportActionBar().getTitle());
		assertTrue(webView.getSettings().supportZoom());
		assertTrue(webView.getSettings().getBuiltInZoomControls());
		assertFalse(webView.getSettings().getDisplayZoomControls());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void startInBackgroundMovesTheTaskBackAndStillLoads() {
		start(new Intent().putExtra("cdvStartInBackground", true));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(LAUNCH_PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void destroyAsksForTheExitAd() {
		ActivityController<AllNews> controller = Robolectric.buildActivity(AllNews.class).setup();
		// The log must be empty before destroy, so the exit interstitial is proven to come from
		// destroy and not from setup.
		assertTrue(ShadowLog.getLogsForTag("AppBrain").isEmpty());
		controller.destroy();
		assertEquals("interstitial EXIT", ShadowLog.getLogsForTag("AppBrain").get(0).msg);
	}

	@Test
	public void menuShowsAddOnTheLaunchPageAndLinksOnNewsPages() {
		start(null);
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(10, menu.size());
		assertVisible(menu, true, false);
		webView.loadUrl(NEWS_PAGE);
		// Under Robolectric, loadUrl only records the URL. Rate_app is selected just to make the
		// activity act, and the menu it returns should reflect the page loaded before it.
		assertVisible(select(R.id.rate_app), false, true);
		webView.loadUrl(LAUNCH_PAGE);
		assertVisible(select(R.id.rate_app), true, false);
	}

	@Test
	public void addNewsOpensThePagePopup() {
		start(null);
		select(R.id.addNews);
		assertEquals("javascript:openAddItemPopup()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void reloadReloadsThePage() {
		start(null);
		select(R.id.reload);
		assertEquals("javascript:window.location.reload( true )", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void homeGoesBackToTheLaunchPage() {
		start(null);
		webView.loadUrl(NEWS_PAGE);
		select(R.id.home);
		assertEquals(LAUNCH_PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void copyCopiesThePageOrTheStoreLink() {
		start(null);
		webView.loadUrl(NEWS_PAGE);
		select(R.id.copy);
		assertEquals(NEWS_PAGE, clipboard());
		assertEquals("Copied " + NEWS_PAGE, ShadowToast.getTextOfLatestToast());
		// For about:blank, the expected copy is the store link instead of the page URL.
		webView.loadUrl("about:blank");
		select(R.id.copy);
		assertEquals(STORE_LINK, clipboard());
	}

	@Test
	public void shareSharesTheAppOnTheLaunchPageAndTheLinkElsewhere() {
		start(null);
		select(R.id.share);
		// On the launch page the app itself is shared. On other pages the page URL is shared,
		// followed by a tag line.
		assertShared("Share All News app with", "All News\n\n" + STORE_LINK);
		webView.loadUrl(NEWS_PAGE);
		select(R.id.share);
		assertShared("Share link with", NEWS_PAGE + "\n\nShared with All News");
	}

	@Test
	public void shareAppSharesTheStoreLink() {
		start(null);
		select(R.id.share_app);
		assertShared("Share app with", "All News\n\n" + STORE_LINK);
	}

	@Test
	public void rateAppOpensTheStoreLink() {
		start(null);
		select(R.id.rate_app);
		assertEquals(STORE_LINK, nextStarted(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void openBrowserOpensThePage() {
		start(null);
		webView.loadUrl(NEWS_PAGE);
		select(R.id.openBrowser);
		assertEquals(NEWS_PAGE, nextStarted(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void moreAppsOpensTheLink() {
		start(null);
		select(R.id.more_apps);
		assertEquals("http://moreapps.example", nextStarted(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void exitFinishes() {
		start(null);
		select(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNullPageUrlKeepsTheMenuAndDoesNothing() {
		start(null);
		webView.loadUrl(NEWS_PAGE);
		// Drains the intent left by rate_app, so the assertNull below covers only copy, share and
		// openBrowser.
		select(R.id.rate_app);
		shadowOf(activity).getNextStartedActivity();
		// With a null last URL, the menu is expected to stay as it was for the news page, and no
		// intent or toast should follow.
		webView.loadUrl(null);
		select(R.id.copy);
		select(R.id.share);
		assertVisible(select(R.id.openBrowser), false, true);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * The file name must match the one the activity writes. Robolectric keeps it across start
	 * calls within a test and clears it between tests.
	 */
	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void locationPromptAsksOnceAtFirstLaunch() {
		start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Permission", shadowOf(dialog).getTitle());
		assertEquals("Allow location permission for local news and weather?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the click, so the permission request and
		// preference write have happened before the checks.
		ShadowLooper.idleMainLooper();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertTrue(preferences().getBoolean("isPermissionDialogShown", false));
		// Feeds request code 1 back with an empty results array, as Android sends when the request
		// is interrupted. The test only needs this not to throw.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);

		// Clears the latest dialog, so a null afterwards proves the second start showed none.
		ShadowAlertDialog.reset();
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void locationPromptNoStoresTheFlagAndCancelStoresNothing() {
		start(null);
		// Cancel here is distinct from the negative button: it should leave no flag, so the next
		// start prompts again.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(preferences().contains("isPermissionDialogShown"));
		start(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).hasBeenDismissed());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(preferences().getBoolean("isPermissionDialogShown", false));
	}

	@Test
	public void locationPromptIsNotShownWhenAlreadyGranted() {
		// Granting before start means no prompt at all, whatever the stored flag says.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadsOpenTheirUrl() {
		start(null);
		// The arguments are the URL, user agent, content disposition, MIME type and content
		// length. Only the URL is expected in the view intent.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://news.example/file.pdf", "", "", "application/pdf", 1);
		assertEquals("https://news.example/file.pdf", nextStarted(Intent.ACTION_VIEW).getDataString());
		// With activity checking on, starting an intent that nothing resolves throws
		// ActivityNotFoundException. The unknown scheme resolves nothing, so the test passes only
		// if that exception does not escape the activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(webView).getDownloadListener().onDownloadStart("unknown:file.pdf", "", "", "application/pdf", 1);
	}

	@Test
	public void keysGoToTheWebView() {
		start(null);
		// A full back press, down then up, is expected to finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		List<Object> received = new ArrayList<>();
		WebViewProvider provider = ReflectionHelpers.getField(webView, "mProvider");
		ClassLoader loader = WebViewProvider.class.getClassLoader();
		// The proxy view delegate records every key dispatched to it and forwards all other calls
		// to the real delegate. received.add returns true, and that becomes the delegate's answer.
		Object views = Proxy.newProxyInstance(loader, new Class<?>[] { WebViewProvider.ViewDelegate.class }, (proxy, method, args) ->
				method.getName().equals("dispatchKeyEvent") ? received.add(args[0]) : method.invoke(provider.getViewDelegate(), args));
		// Swaps the WebView's provider for a proxy that hands out the recording delegate and
		// forwards everything else to the original provider.
		ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(loader, new Class<?>[] { WebViewProvider.class }, (proxy, method, args) ->
				method.getName().equals("getViewDelegate") ? views : method.invoke(provider, args)));
		// True here, together with the recorded key, shows the activity passed the event to the
		// web view and returned its answer.
		assertTrue(activity.dispatchKeyEvent(key));
		assertEquals(List.of(key), received);
		// Without appView, dispatch is expected to return false rather than throw.
		ReflectionHelpers.setField(activity, "appView", null);
		assertFalse(activity.dispatchKeyEvent(key));
	}
}
