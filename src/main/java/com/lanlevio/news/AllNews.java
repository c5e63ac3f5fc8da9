/*
 * Runs a Cordova web view as the main screen, styles its window and action bar, and connects the
 * options menu to actions on the page being shown. onCreate loads launchUrl, sets up zoom and
 * download handling, prepares an exit interstitial and may ask once for location access.
 * onCreateOptionsMenu stores three menu items, which onOptionsItemSelected later shows or hides
 * based on the current URL. Menu actions run page JavaScript, reload launchUrl, copy or share
 * links, or pass URLs to other apps. onDestroy shows the interstitial built in onCreate, so it
 * relies on onCreate having run first.
 */
package com.lanlevio.news;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;

import org.apache.cordova.CordovaActivity;

public class AllNews extends CordovaActivity {

	/**
	 * Built in onCreate with the exit ad id and shown in onDestroy; it is null until onCreate
	 * runs.
	 */
	private InterstitialBuilder interstitialBuilder;
	/**
	 * These three items are set by onCreateOptionsMenu and toggled by onOptionsItemSelected, so
	 * they stay null until the menu exists.
	 */
	private MenuItem copyItem;
	private MenuItem openBrowserItem;
	private MenuItem addNewsItem;

	/**
	 * Pairs the request made from the location dialog with its result in
	 * onRequestPermissionsResult.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A launch with cdvStartInBackground sends the task to the back, but the page below still
		// loads.
		if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
			moveTaskToBack(true);
		}
		loadUrl(launchUrl);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#900C3F")));
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor("#900C3F"));
		getWindow().setNavigationBarColor(Color.parseColor("#900C3F"));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.icon);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setTitle("   " + "All News");

		// The zoom and download settings apply to the system WebView, so the Cordova engine's view
		// is cast to that type.
		WebView webView = (WebView) appView.getEngine().getView();
		WebSettings settings = webView.getSettings();

		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);

		// Downloads are not handled in-app; the URL is passed to whichever app handles
		// ACTION_VIEW, and dropped when no app does.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException ignored) {
			}
		});

		interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.EXIT);
		SharedPreferences preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		// The flag records that the dialog was answered, and either button sets it. Closing the
		// dialog without pressing a button leaves it unset, so the question comes back on the next
		// launch. A permission that is already granted skips the dialog entirely.
		boolean isPermissionDialogShown = preferences.getBoolean("isPermissionDialogShown", false);
		if (!isPermissionDialogShown && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			showLocationPermissionDialog(preferences);
		}
	}

	private void showLocationPermissionDialog(SharedPreferences preferences) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Permission").setMessage("Allow location permission for local news and weather?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written right after the request is started; the outcome is
						// decided by the system's own permission prompt, not by this dialog.
						ActivityCompat.requestPermissions(AllNews.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSION_REQUEST_CODE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isPermissionDialogShown", true);
						editor.apply();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isPermissionDialogShown", true);
						editor.apply();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mymenu, menu);
		copyItem = menu.findItem(R.id.copy);
		openBrowserItem = menu.findItem(R.id.openBrowser);
		addNewsItem = menu.findItem(R.id.addNews);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Item visibility is set here from the page URL. A URL containing index.html shows
		// add-news and hides copy and open-browser, and every other URL does the reverse. A null
		// URL leaves the items as they were, and any exception, such as from items not yet stored,
		// is only logged.
		try {
			String url = appView.getUrl();
			if (url != null) {
				if (url.contains("index.html")) {
					copyItem.setVisible(false);
					openBrowserItem.setVisible(false);
					addNewsItem.setVisible(true);
				} else {
					copyItem.setVisible(true);
					openBrowserItem.setVisible(true);
					addNewsItem.setVisible(false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onOptionsItemSelected: " + e);
		}

		switch (item.getItemId()) {
			case R.id.exit:
				// finish leads to onDestroy, which then shows the exit interstitial.
				runOnUiThread(this::finish);
				return true;

			case R.id.addNews:
				// The icon is tinted as tap feedback and restored 300 ms later through a Handler
				// tied to the current thread's looper.
				item.getIcon().setColorFilter(Color.parseColor("#F08080"), PorterDuff.Mode.MULTIPLY);
				new Handler().postDelayed(() -> item.getIcon().setColorFilter(Color.parseColor("#FDFEFE"), PorterDuff.Mode.MULTIPLY), 300);
				// Calls a function that the loaded page must define; the activity itself does
				// nothing else for this item.
				appView.loadUrl("javascript:openAddItemPopup()");
				return true;

			case R.id.reload:
				item.getIcon().setColorFilter(Color.parseColor("#F08080"), PorterDuff.Mode.MULTIPLY);
				new Handler().postDelayed(() -> item.getIcon().setColorFilter(Color.parseColor("#FDFEFE"), PorterDuff.Mode.MULTIPLY), 300);
				// Reloads whatever page is current, whereas the home item goes back to launchUrl.
				appView.loadUrl("javascript:window.location.reload( true )");
				return true;

			case R.id.home:
				item.getIcon().setColorFilter(Color.parseColor("#F08080"), PorterDuff.Mode.MULTIPLY);
				new Handler().postDelayed(() -> {
					item.getIcon().setColorFilter(Color.parseColor("#FDFEFE"), PorterDuff.Mode.MULTIPLY);
				}, 200);

				runOnUiThread(() -> {
					loadUrl(launchUrl);
				});
				return true;

			case R.id.copy:
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String urlLink = appView.getUrl();
							Context context = getApplicationContext();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip;

							// A URL that does not start with http, for example a file: URL, copies
							// the store link instead of itself. The URL is read a second time
							// here, so a null URL throws, and the catch below swallows it without
							// a toast.
							if (!appView.getUrl().startsWith("http")) {
								clip = ClipData.newPlainText("text label", "https://play.google.com/store/apps/details?id=com.lanlevio.news");

								if (clipboard != null) {
									clipboard.setPrimaryClip(clip);
								}

								Toast toast = Toast.makeText(context, "Copied https://play.google.com/store/apps/details?id=com.lanlevio.news", Toast.LENGTH_SHORT);
								toast.show();
								return;
							}

							clip = ClipData.newPlainText("text label", urlLink);
							if (clipboard != null) {
								clipboard.setPrimaryClip(clip);
							}

							Toast toast = Toast.makeText(context, "Copied " + urlLink, Toast.LENGTH_SHORT);
							toast.show();

						} catch (Exception ignored) {
						}
					}
				});
				return true;

			case R.id.share:
				item.getIcon().setColorFilter(Color.parseColor("#F08080"), PorterDuff.Mode.MULTIPLY);
				new Handler().postDelayed(() -> item.getIcon().setColorFilter(Color.parseColor("#FDFEFE"), PorterDuff.Mode.MULTIPLY), 200);
				runOnUiThread(() -> {
					try {
						if (appView.getUrl().contains("localhost")) {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "All News");
							String url = "\n\nhttps://play.google.com/store/apps/details?id=com.lanlevio.news";
							sendIntent.putExtra(Intent.EXTRA_TEXT, "All News" + url);
							startActivity(Intent.createChooser(sendIntent, "Share All News app with"));

						} else {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "All News");
							String suffix = "\n\nShared with All News";
							// Any other page is shared as its own URL, followed by a blank line
							// and the sign-off text.
							sendIntent.putExtra(Intent.EXTRA_TEXT, appView.getUrl() + suffix);
							startActivity(Intent.createChooser(sendIntent, "Share link with"));
						}
					} catch (Exception ignored) {
					}
				});
				return true;

			case R.id.share_app:
				runOnUiThread(() -> {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "All News");
						String url = "\n\nhttps://play.google.com/store/apps/details?id=com.lanlevio.news";
						sendIntent.putExtra(Intent.EXTRA_TEXT, "All News" + url);
						startActivity(Intent.createChooser(sendIntent, "Share app with"));
					} catch (Exception ignored) {

					}
				});
				return true;

			case R.id.rate_app:
				runOnUiThread(() -> {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lanlevio.news"));
					startActivity(i);
				});
				return true;

			case R.id.openBrowser:
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String url = appView.getUrl();
							// The current URL is handed to whichever app handles ACTION_VIEW; if
							// there is no such app, or the URL fails to parse, the exception is
							// caught and nothing happens.
							Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(defaultBrowser);
						} catch (Exception ignored) {
						}
					}
				});
				return true;

			case R.id.more_apps:
				runOnUiThread(() -> {
					Intent openLink = new Intent(Intent.ACTION_VIEW);
					openLink.setData(Uri.parse("http://moreapps.example"));
					startActivity(openLink);
				});
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			// Only one permission was requested, so the first entry holds its result; an empty
			// array arrives when the request ends without an answer.
			if (grantResults.length > 0) {
				int locationPermissionStatus = grantResults[0];

			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events go to the web view first; those it leaves unhandled, such as back with no web
		// history, reach the activity's own handling. A missing appView reports them unhandled,
		// while a null view reports them consumed.
		if (appView == null) {
			return false;
		}
		View view = appView.getView();
		// Key events go to the web view first. Only those it leaves unhandled fall through to the
		// activity's own handling, which is why the checks come in this order.
		return view == null || view.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		// The interstitial is shown during any destruction, not only after the exit item. It runs
		// before Cordova's own cleanup in super.onDestroy.
		interstitialBuilder.show(this);
		super.onDestroy();
	}

}
