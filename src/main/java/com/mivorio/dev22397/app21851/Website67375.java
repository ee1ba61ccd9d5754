/*
 * Hosts a WebView that loads a bundled asset page named by an intent extra, its saved state, or a
 * default page from resources, and sends navigations through PageWebViewClient. That client hands
 * tel, mailto, geo, market, YouTube and sms links to other apps through intents, and when
 * externalLinks is set it also sends other non-web links out; URLs it returns false for are loaded
 * by the WebView itself. ChromeWebClient answers geolocation prompts, keeping the WebView callback
 * in geoCallback and geoOrigin until onRequestPermissionsResult or a dialog button completes it.
 * Lifecycle methods pause and resume the WebView and cookie syncing, track resumed so the error
 * dialog only opens while the activity is in the foreground, and save or restore WebView history
 * when the activity is recreated.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.annotation.TargetApi;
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

public
class Website67375 extends MivorioActivity {

	/**
	 * Assigned in onCreate and set to null by onRenderProcessGone, which is why callWebViewMethod,
	 * onKeyDown, onOptionsItemSelected and onSaveInstanceState check it first.
	 */
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so updateRefreshIcon and onPageFinished check it
	 * before use.
	 */
	MenuItem refreshItem;
	/**
	 * URL of the most recent page load that was not about:blank; showRetryDialog compares errors
	 * against it, and Retry and Refresh reload it.
	 */
	private String currentUrl;

	/**
	 * True between onResume and onPause; showRetryDialog only builds its dialog while this is set.
	 */
	private boolean resumed;

	/**
	 * -1 means not resolved yet; onCreate resolves it through ThemeResolver only in that case.
	 */
	int themeId = -1;
	private int lastId = -1;
	/**
	 * When true, handleUrl skips its sms branch and sends non-web links to other apps; when false,
	 * sms and smsto links go through startExternalUri.
	 */
	private boolean externalLinks = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu built during a load can still
	 * show the loading state.
	 */
	private boolean pageLoading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and every geolocation prompt is denied
	 * at once.
	 */
	private boolean geoEnabled = false;
	/**
	 * Drives the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Both permissions are requested together under request code 1, which
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	private static MivorioActivity.ParentChecker navHelper = new MivorioActivity.ParentChecker();

	/**
	 * Pending geolocation answer, held while a permission request or rationale dialog is open and
	 * cleared once onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;


	// Invokes a WebView lifecycle method by name, ignoring it if unavailable
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod finds only public methods that take no arguments. Exceptions thrown by
				// the invoked method reach the caller wrapped in InvocationTargetException and are
				// swallowed like the lookup failures.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * Decides for each navigation whether the WebView loads the URL (false) or the app handles it
	 * (true). It records in lastUrl the URL it last handled or let through, and the about:blank
	 * branch replays that value.
	 */
	final
	class PageWebViewClient extends WebViewClient {

		String lastUrl = "";

		/**
		 * lastUrl is recorded before the launch so that a later about:blank can replay this URI.
		 * Any exception from startActivity shows the errorMsgId toast, unless that id is 0, and
		 * returns false. The callers here ignore the result.
		 */
		private
		boolean startIntentForUri(String action, Uri uri, int errorMsgId) {
			boolean result = true;
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (0 != errorMsgId) {
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				}
				result = false;
			}
			return result;
		}

		/**
		 * Works like startIntentForUri, but IntentLauncher.createIntent builds the intent and any
		 * failure shows the generic no-app toast.
		 */
		private
		boolean startExternalUri(Uri uri, String scheme) {
			boolean result = true;
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast
						.LENGTH_SHORT)
				     .show();
				result = false;
			}
			return result;
		}

		/**
		 * Newer WebViews call this request-based overload; it goes straight to handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public
		boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		/**
		 * A null or empty URL is only recorded, and returning true stops the WebView from loading
		 * anything. Any other URL is parsed and passed to handleUrl.
		 */
		@Override
		public
		boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (
				(null == url) ||
				url.equals("")
					) {
				lastUrl = url;
			}
			else {
				Uri uri = Uri.parse(url);
				result = handleUrl(view, uri);
			}
			return result;
		}

		/**
		 * The checks run in order and the first match wins: app URIs, then the fixed schemes, then
		 * externalLinks, then two special URLs, and finally the default load in place. For
		 * example, a tel link is dialed even when externalLinks is true, while an sms link with
		 * externalLinks true skips its own branch and reaches the externalLinks branch.
		 */
		private
		boolean handleUrl(WebView view, Uri uri) {
			boolean result = false;
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App URIs are consumed even when opening fails, so the WebView never loads them.
			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website67375.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT
					).show();
				}
				lastUrl= uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				startIntentForUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				result = true;
			} else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
				result = true;
			} else if ("mailto".equals(scheme)) {
				startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				result = true;
			} else if ("geo".equals(scheme)) {
				startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				result = true;
			} else if ("market".equals(scheme)) {
				startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				result = true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				result = true;
			} else if (externalLinks) {
				String error = null;
				Uri errorUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					Uri convertedUri = IntentFactory.toExternalUri(uri);
					errorUri = convertedUri;
					String mivoRioUri = convertedUri.toString();
					error = mivoRioUri;
					try {
						IntentLauncher.openUrl(view.getContext(), mivoRioUri);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = mivoRioUri;
					return true;
				} catch (Exception e) {
				}
				// Reached only when the try block threw. errorUri is non-null only if the
				// conversion succeeded first; in that case the converted URI is shown, recorded
				// and consumed.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT
					).show();
				} else if (errorUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(errorUri)),
							Toast.LENGTH_SHORT
					).show();
					lastUrl = error;
					return true;
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT
					).show();
				}
				lastUrl = url;
				result = true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
			} else if ("about:blank".equalsIgnoreCase(url)) {
				uri = Uri.parse(lastUrl);
				scheme = null==uri ? null : uri.getScheme();
				if (
					("mivorio".equals(scheme)) ||
					("tel".equals(scheme)) ||
					("mailto".equals(scheme)) ||
					("geo".equals(scheme)) ||
					("market".equals(scheme)) ||
					("vnd.youtube".equals(scheme)) ||
					("sms".equals(scheme)) ||
					("smsto".equals(scheme))
						) {
					handleUrl(view, uri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				result = true;
			} else {
				// Any other URL is recorded and returned as false, so the WebView loads it itself.
				lastUrl = url;
				result = false;
			}
			return result;
		}

		@Override
		public
		void onLoadResource(WebView view, String url) {
		}

		/**
		 * Acts only when the failing URL is the page in currentUrl, so failures of other requests
		 * are ignored. It replaces the error page with about:blank, and it opens the dialog only
		 * while the activity is resumed and not finishing. Retry reloads currentUrl, which
		 * onPageStarted does not overwrite with about:blank.
		 */
		private
		void showRetryDialog(final WebView webView, String failingUrl) {
			if ((null != currentUrl) && currentUrl.equals(failingUrl)) {
				webView.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website67375.this);
					b.setTitle("No Internet connection");
					b.setMessage("Please check your connection and try again.");
					b.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (null != currentUrl) {
										webView.loadUrl(currentUrl);
									}
								}
							}
					);
					b.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					);
					b.create().show();
				}
			}
		}

		/**
		 * Collapses the refresh action view that updateRefreshIcon expanded and flushes cookies.
		 * Clearing history after about:blank leaves onKeyDown with no earlier entry to go back to.
		 */
		@Override
		public
		void onPageFinished(WebView webView, String url) {
			pageLoading = false;
			if (null != refreshItem) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				webView.clearHistory();
			}
		}

		/**
		 * about:blank is not recorded, so Refresh and Retry still target the real page after an
		 * error.
		 */
		@Override
		final
		public
		void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			updateRefreshIcon();
		}

		@Override
		public
		void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			showRetryDialog(webView, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public
		void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showRetryDialog(webView, request.getUrl().toString());
		}

		@Override
		public
		WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * webView here is the activity field, not the view parameter. The field is destroyed and
		 * set to null, and returning true tells the system the crash was handled, so the app
		 * process is not killed.
		 */
		@Override
		public
		boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (null != webView) {
				webView.destroy();
				webView = null;
			}
			return true;
		}


	}

	final
	class ChromeWebClient extends WebChromeClient {

		@Override
		public
		void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB gives a quota of
			// 10 MB.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		/**
		 * When geolocation is disabled the prompt is denied at once. When both permissions are
		 * already granted it is allowed without being remembered, since the third argument is
		 * false. Otherwise the callback is stored and a rationale dialog or the system request
		 * follows, and onRequestPermissionsResult or the dialog's Cancel path delivers the answer.
		 */
		@Override
		public
		void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback
				callback) {
			if (!geoEnabled) {
				callback.invoke(origin, false, false);
			}
			else {
				boolean fineGranted = android.support.v4.content.ContextCompat.checkSelfPermission(Website67375.this, Manifest.permission
						.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				boolean coarseGranted = android.support.v4.content.ContextCompat.checkSelfPermission(Website67375.this, Manifest.permission
						.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (fineGranted && coarseGranted) {
					callback.invoke(origin, true, false);
				}
				else {
					geoCallback = callback;
					geoOrigin = origin;
					boolean fineRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website67375.this, Manifest.permission
							.ACCESS_FINE_LOCATION);
					boolean coarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website67375.this, Manifest.permission
							.ACCESS_COARSE_LOCATION);
					if (fineRationale || coarseRationale) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {

							@Override
							public
							void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website67375.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website67375.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, handler)
								.setNegativeButton(android.R.string.cancel, handler);
						b.setOnCancelListener(
								new DialogInterface.OnCancelListener() {

									@Override
									public
									void onCancel(DialogInterface dialog) {
										geoCallback.invoke(geoOrigin, false, false);
									}
								}
						);
						b.create().show();
					}
					else {
						ActivityCompat.requestPermissions(Website67375.this, locationPermissions, 1);
					}
				}
			}
		}
	}

	/**
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it
	 * again.
	 */
	protected final
	void updateRefreshIcon() {
		if (null != refreshItem) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected
	String getActivityTitleForAnalytics() {
		return getString(R.string.Website67375_activity_title);
	}

	@Override
	protected
	String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected
	boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public
	String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected
	boolean isDetailActivity() {
		return false;
	}

	@Override
	protected
	boolean isParentReachable() {
		return navHelper.isReachable(this, "material");
	}

	@Override
	protected
	boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public
	void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (-1 == themeId) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Website67375_activity_title);
		// CookieSyncManager.getInstance, used by onPageFinished, onPause and onResume, throws
		// unless createInstance ran first.
		CookieSyncManager.createInstance(this);
		webView = (WebView) Website67375.this.findViewById(R.id.webView1);
		// The clients and settings are all applied before the first loadUrl below, so the first
		// page already uses them.
		webView.setWebChromeClient(new ChromeWebClient());
		if (geoEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web database files go under the app's own data directory.
		webView.getSettings().
				setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieManager.setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are offered to any app that can view the URL with its MIME type; if no app
		// can, IntentLauncher.openUrl is the fallback.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimeType, long contentLength) {
				Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
				mediaIntent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(mediaIntent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		String url = "";
		Intent intent = getIntent();
		if (null != intent) {
			url = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && (null != url) && !url.equals("")) {
			webView.loadUrl("file:///android_asset/Website67375".concat(url));
		}
		else {
			if (null != savedInstanceState) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Website67375_webview_content));
			}
		}

	}

	@Override
	public
	boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The menu can be built after a load has already started, so the loading state is applied
		// again here.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshIcon();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public
	void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public
	void onDestroy() {
		super.onDestroy();
	}

	@Override
	public
	boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and reaches the activity only when there is
		// nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && null != webView && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public
	boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
			if (null != webView) {
				// After an error the WebView shows about:blank, so reload would only reload that;
				// loading currentUrl fetches the failed page again.
				if (null != currentUrl) {
					webView.loadUrl(currentUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public
	void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing, and resumed turns false
		// so no retry dialog opens in the background.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a pending callback and origin is handled here; everything else
		// goes to the superclass.
		if ((1 != requestCode) || (null == geoCallback) || (null==geoOrigin)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		else {
			// Granted only when there are results and every one of them is granted
			boolean granted = 0 < grantResults.length;
			for (int i : grantResults) {
				if (PackageManager.PERMISSION_GRANTED != i) {
					granted = false;
					break;
				}
			}
			// The result goes to the WebView without being remembered. The pending state is then
			// cleared so the same callback is not answered twice.
			geoCallback.invoke(geoOrigin, granted, false);
			geoCallback = null;
			geoOrigin = null;
		}
	}

	@Override
	public
	void onResume() {
		super.onResume();
		// Reverses onPause: resumes the WebView, restarts cookie syncing and lets retry dialogs
		// show again.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public
	void onSaveInstanceState(Bundle outState)  {
		super.onSaveInstanceState(outState);
		if (null != webView) {
			// Saving the back and forward list lets onCreate restore it instead of loading the
			// start page again.
			webView.saveState(outState);
		}
	}

	@Override
	public
	void onStart() {
		super.onStart();
	}

	@Override
	public
	void onStop() {
		super.onStop();
	}

	@Override
	protected
	void setContentView() {
		setContentView(R.layout.webview_main);
	}

}
