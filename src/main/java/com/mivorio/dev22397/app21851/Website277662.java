/*
 * Hosts one WebView screen that loads either an asset page named in the launch intent, the saved
 * WebView state, or a URL taken from a string resource. The two nested clients work together:
 * CustomWebViewClient decides which links go to outside apps through intents and which load in
 * place, and it tracks startUrl and lastUrl so that refresh, retry and about:blank navigations can
 * replay a page. CustomWebChromeClient answers geolocation prompts, holding the pending callback
 * in fields until onRequestPermissionsResult settles it. The lifecycle methods pause and resume
 * the WebView and cookie syncing, and the loading flag drives the refresh item's action view.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website277662 extends MivorioActivity {
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website277662_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult grants the page location only when every result comes back
	 * granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static final int PERMISSION_REQUEST_LOCATION = 1;

	WebView webView;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
	 * -1.
	 */
	int customColor = -1;
	private int pendingIndex = -1;
	/**
	 * When true, sms and smsto links skip their direct handler, and non-web URIs are converted
	 * through IntentFactory.toExternalUri in the fallback branch of handleUrlLoading.
	 */
	private boolean fallbackEnabled = false;
	/**
	 * Set by onPause and onResume so showRetryDialog builds no dialog while the activity is in the
	 * background.
	 */
	private boolean resumed;
	MenuItem refreshItem;
	/**
	 * True between onPageStarted and onPageFinished, so a menu created mid-load starts with its
	 * indicator expanded.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * geoCallback and geoOrigin carry a geolocation prompt across the asynchronous permission
	 * request and are reset to null once it is answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively; lookup,
	 * access and invocation failures are all ignored. Nothing happens when webView is null, as it
	 * is after onRenderProcessGone.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method pause = WebView.class.getMethod(name);
				pause.invoke(webView);
			} catch (NoSuchMethodException nsme) {
				// ignore
			} catch (IllegalAccessException iae) {
				// ignore
			} catch (InvocationTargetException ite) {
				// ignore
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume; onPageFinished also forces a
		// sync after each page.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	private static MivorioActivity.ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Cached so the web client can expand and collapse the loading indicator; stays null until
		// the menu exists.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			beginLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reloads startUrl, the last non-blank page that began loading, instead of the current
		// page. After showRetryDialog swaps in about:blank, refresh therefore returns to the
		// failed page; reload() is used only when no page has started yet.
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				if (startUrl != null) {
					webView.loadUrl(startUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the refresh item's expanded action view as the loading indicator, which onPageFinished
	 * collapses again; it does nothing before the menu is created.
	 */
	protected final void beginLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history; the activity only handles it when there is
		// no history or no WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Written by onPageStarted for every URL except about:blank, and read by refresh, retry and
	 * showRetryDialog.
	 */
	private String startUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (customColor == -1) {
			customColor = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Website277662_activity_title);
		// The sync manager must exist before onPause and onResume call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(2);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives built-in zoom, zoom support, overview mode and wide viewport together,
		// while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads go to an ACTION_VIEW intent carrying both the URL and the MIME type; if no
		// activity accepts that pair, IntentLauncher.openUrl is tried with the URL alone.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		String pageUrl = "";
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			pageUrl = launchIntent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && pageUrl != null && !pageUrl.equals("")) {
			webView.loadUrl("file:///android_asset/Website277662" + pageUrl);
		} else {
			if (savedInstanceState != null) {
				// Restore the state
				webView.restoreState(savedInstanceState);
			} else {
				// Load the url
				webView.loadUrl(getString(R.string.Website277662_webview_content));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Pairs with restoreState in onCreate, keeping the back and forward list across
			// recreation.
			webView.saveState(outState);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	final class CustomWebChromeClient extends WebChromeClient {

		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size; for example, an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);

		}

		/**
		 * Denies at once when geolocation is off, and grants at once when both permissions are
		 * already held. Otherwise it stores the callback and origin, then either requests the
		 * permissions directly or first shows a rationale dialog. In that dialog, OK requests the
		 * permissions, while Cancel or backing out denies.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website277662.this, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)
					&& (android.support.v4.content.ContextCompat.checkSelfPermission(Website277662.this, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)) {
				callback.invoke(origin, true, false);
				return;
			}
			// Stored before any request so the dialog listeners and onRequestPermissionsResult can
			// answer this prompt later.
			geoCallback = callback;
			geoOrigin = origin;
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Website277662.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Website277662.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Website277662.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
				return;
			}
			String message = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Website277662.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
							break;
					}
				}
			};
			DialogInterface.OnCancelListener oc = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					geoCallback.invoke(geoOrigin, false, false);
				}
			};
			Dialog d = new android.support.v7.app.AlertDialog.Builder(Website277662.this).setMessage(message).setPositiveButton(android.R.string.ok, ocl).setNegativeButton(android.R.string.cancel, ocl).setOnCancelListener(oc).create();
			d.show();
		}
	}

	final class CustomWebViewClient extends WebViewClient {
		String lastUrl = "";

		/**
		 * Acts only when the failing URL is startUrl, the main page, so failing subresources leave
		 * the page alone. The error page is replaced with about:blank, which onPageStarted does
		 * not record, so startUrl still names the failed page for Retry to load.
		 */
		private void showRetryDialog(final WebView view, String url) {
			if (startUrl != null && startUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website277662.this);
					dialogBuilder.setTitle("No Internet connection");
					dialogBuilder.setMessage("Please check your connection and try again.");
					dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (startUrl != null) {
								view.loadUrl(startUrl);
							}
						}
					});
					dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					Dialog dialog = dialogBuilder.create();
					dialog.show();
				}
			}
		}

		/**
		 * Records the URI in lastUrl before trying it, so a later about:blank navigation can
		 * replay it. Any exception from startActivity gives a toast when the message id is
		 * non-zero and a false result.
		 */
		private boolean startIntentForUri(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Works like startIntentForUri, but builds the intent through IntentLauncher.createIntent
		 * and always shows a toast on failure.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * A true result means the link was handled here and the WebView must not load it; false
		 * lets the WebView load it. Schemes are checked in order: app URIs, tel, sms or smsto
		 * without fallback, mailto, geo, market, vnd.youtube, then the fallback branch, the asset
		 * URL, about:blank replay, and finally a plain in-view load.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website277662.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// tel links open with ACTION_DIAL, so the number appears in the dialer instead of
				// being called.
				Uri numberUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				startIntentForUri(Intent.ACTION_DIAL, numberUri, R.string.dialer_not_available);
				return true;
			}
			if (!fallbackEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.prepareUri(uri, 5418);
				startIntentForUri(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.prepareUri(uri, 5418);
				startIntentForUri(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				startIntentForUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				Uri youwebUri = IntentFactory.prepareUri(uri, 5383);
				startIntentForUri(Intent.ACTION_VIEW, youwebUri, R.string.no_app_found_to_open_url);
				return true;
			}
			// Web URIs load in the view; anything else is converted and opened outside. If
			// conversion or opening throws, a toast names the converted URI when one exists,
			// otherwise the original. Every path here except web URIs returns true.
			if (fallbackEnabled) {
				Uri matchUri = null;
				String matchUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					matchUri = IntentFactory.toExternalUri(uri);
					matchUrl = matchUri.toString();
					try {
						try {
							IntentLauncher.openUrl(view.getContext(), matchUrl);
						} catch (android.content.ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = matchUrl;
						return true;
					} catch (Exception e) {
						// eat this error, we'll do the default handler
					}
				} catch (Exception e) {
					// eat this error, we'll do the default handler
				}
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else {
					if (matchUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(matchUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = matchUrl;
						return true;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url;
				return true;
			}
			// This exact asset URL loads in the view without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			// Replays the previous link. If lastUrl's scheme is one of those dispatched above, for
			// example "geo:0,0", handleUrlLoading runs again and reopens the outside app; any
			// other lastUrl is reloaded in the view.
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean handled = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handled = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (handled) {
					handleUrlLoading(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			lastUrl = url;
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlLoading(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed by returning true, so nothing loads.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrlLoading(view, uri);
			}
			lastUrl = url;
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page except about:blank becomes startUrl, the target of refresh and retry.
			if (!url.equals("about:blank")) {
				startUrl = url;
			}
			pageLoading = true;
			beginLoadingIndicator();
		}

		public void onLoadResource(WebView view, String url) {
		}

		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank page finishes empties the back list, so back leaves
			// the activity instead of returning to the failed page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older WebView versions report errors through this overload with the failing URL as a
			// string.
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean permissionGranted = true;
		if (requestCode != PERMISSION_REQUEST_LOCATION || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					permissionGranted = false;
					break;
				}
			}
		} else {
			permissionGranted = false;
		}
		geoCallback.invoke(geoOrigin, permissionGranted, false);
		geoCallback = null;
		geoOrigin = null;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
}
