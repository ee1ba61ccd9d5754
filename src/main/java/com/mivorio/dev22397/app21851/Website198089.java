/*
 * Hosts one WebView screen that starts from an asset page named by the launching intent, from
 * saved state, or from a configured start URL. PageLoadClient keeps lastUrl (the last real page
 * started) and lastRequestedUrl (the last link routed through handleUrlOverride). It hands app,
 * phone, SMS, mail, map, store and video links to other activities, and after a main-page load
 * error it swaps in about:blank and offers a retry of lastUrl. ChromeEventClient answers
 * geolocation prompts and parks the WebView callback in the pending fields until
 * onRequestPermissionsResult answers it under request code 1. The refresh item shows loading while
 * loadingPage is true, and onPause and onResume forward to the WebView and cookie sync and set
 * resumed, which gates the error dialog.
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

public class Website198089 extends MivorioActivity {
	
	/**
	 * Requested together under request code 1, and onRequestPermissionsResult treats a denial of
	 * either one as a denial of both.
	 */
	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Static, so it is shared by all instances; only isParentReachable uses it.
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new ParentChecker();

	WebView webView;
	/**
	 * URL of the latest page start other than about:blank. The refresh item and the retry dialog
	 * reload it, and handleLoadError compares it with failing URLs to tell main-page errors from
	 * others.
	 */
	private String lastUrl;
	MenuItem refreshItem;
	
	/**
	 * True between onResume and onPause; the no-connection dialog is only shown while it is true.
	 */
	private boolean resumed;
	/**
	 * Nothing in this class sets it, so handleUrlOverride runs with it false: SMS links go to
	 * launchIntentForUri and its external-open branch is not taken.
	 */
	private boolean openExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show loading
	 * again if the menu is built mid-load.
	 */
	private boolean loadingPage = false;
	private boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;

	/**
	 * Holds the WebView's answer callback while a rationale dialog or permission request is open;
	 * onRequestPermissionsResult invokes it and then clears both pending fields.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * -1 means not yet resolved, and onCreate fills it from ThemeResolver only in that case.
	 */
	int themeId = -1;
	private int lastPosition = -1;

	/**
	 * Loading is shown by expanding the refresh item's action view; before the menu is inflated
	 * refreshItem is null, so nothing happens here and onCreateOptionsMenu catches up later.
	 */
	protected final void showLoadingState() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	// Checks that a file URL has no parent-directory segments, so it stays inside its asset folder
	private static boolean isInsideAssetFolder(String url) {
		// Segments are split on forward or back slashes, with tabs and line breaks stripped, so
		// "/a/../b.html" or "/a\..\t/b.html" fails, while "/a/b.html" passes.
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if (segment.replaceAll("[\\t\\n\\r]", "").equals("..")) {
				return false;
			}
		}
		return true;
	}

	// Calls a no-argument WebView method by name, ignoring it when unavailable
	private void callWebViewMethod(String name) {
		// A missing method or a failing call is swallowed, so callers need no checks of their own,
		// and a null webView, as left by onRenderProcessGone, is skipped.
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	final class ChromeEventClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(java.lang.String url, java.lang.String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate, so an estimated 5 MB gives a 10 MB quota and leaves room
			// beyond the immediate need.
			quotaUpdater.updateQuota(estimatedSize*2);
		} 

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Both fine and coarse access must already be granted for an immediate yes; the
				// final false means the answer is not retained, so later prompts come back here.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website198089.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Website198089.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before any dialog or request so the listeners below and
					// onRequestPermissionsResult can answer later; a second prompt before the
					// first is answered overwrites them.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// If the system wants an explanation for either permission, a dialog is shown
					// first; otherwise the permission request goes out directly.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website198089.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website198089.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (showRationale) {
						String rationalMessage = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK starts the system request, whose outcome arrives in
								// onRequestPermissionsResult, while Cancel refuses the page at
								// once.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website198089.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						// Dismissing the dialog without a button must also answer, otherwise the
						// pending callback would never be invoked.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Website198089.this).setMessage(rationalMessage).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
					} else {
						ActivityCompat.requestPermissions(Website198089.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation switched off, every origin is refused without asking the user.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	final class PageLoadClient extends WebViewClient {
		/**
		 * Last link routed through handleUrlOverride, including a null or empty raw URL; when a
		 * navigation to about:blank is intercepted, handleUrlOverride replays this value.
		 */
		String lastRequestedUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state, pushes cookies to storage, and clears history on the
			// about:blank placeholder so Back does not step around it but falls through to the
			// activity.
			loadingPage = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so lastUrl keeps pointing at the real page that refresh and
			// retry should reload.
			if (!url.equals("about:blank")) {
				lastUrl = url;
			}
			loadingPage = true;
			showLoadingState();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		private void handleLoadError(WebView view, String url) {
			if (lastUrl != null && lastUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website198089.this);
					alertBuilder.setTitle("No Internet connection");
					alertBuilder.setMessage("Please check your connection and try again.");
					alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (lastUrl != null) {
								// lastUrl still names the failed page, because the about:blank
								// load above does not overwrite it.
								view.loadUrl(lastUrl);
							}
						}
					});
					alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertBuilder.create().show();
				}
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest	request, WebResourceError	error) {
			error.getErrorCode();
			// The request's URL goes through the same main-page check, so subresource errors are
			// filtered the same way on newer API levels.
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail	detail) {
			// Destroys the dead WebView and nulls the field; returning true tells the system the
			// crash was handled so the app keeps running, and the other users of webView in this
			// class that dereference it check for null.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
			// Null or empty URLs are consumed without loading anything, which also keeps them away
			// from Uri.parse.
			if (rawUrl == null || rawUrl.equals("")) {
				lastRequestedUrl = rawUrl;
				return true;
			}
			Uri url = Uri.parse(rawUrl);
			return handleUrlOverride(view, url);
		}

		private boolean handleUrlOverride(WebView view, Uri url) {
			// Order matters: app URIs first, then each special scheme, then the asset and
			// about:blank cases, and finally ordinary pages, which return false so the WebView
			// loads them itself after lastRequestedUrl records them.
			String scheme = url.getScheme();
			String urlText = url.toString();
			if (UriUtils.isAppUri(url)) {
				if (!IntentLauncher.openAppUri(Website198089.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				lastRequestedUrl = url.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				launchActivityForAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.prepareUri(url, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri externalUri = null;
				String urlToLaunch = null;
				try {
					if (UriUtils.isWebUri(url)) {
						lastRequestedUrl = urlText;
						return false;
					}
					externalUri = IntentFactory.toExternalUri(url);
					urlToLaunch = externalUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), urlToLaunch);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastRequestedUrl = urlToLaunch;
					return true;
				} catch (Exception exception) {
					if (UriUtils.isWebUri(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
					} else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastRequestedUrl = urlToLaunch;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
					}
					lastRequestedUrl = urlText;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlText)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlText)) {
				Uri requestedUri = Uri.parse(lastRequestedUrl);
				boolean isExternalScheme = false;
				if (requestedUri != null) {
					String requestScheme = requestedUri.getScheme();
					// This list mirrors the schemes handled above, plus "mivorio". A scheme added
					// there needs adding here too, or the replay would load it as a page.
					isExternalScheme = "mivorio".equals(requestScheme) || "tel".equals(requestScheme) || "mailto".equals(requestScheme)
							|| "geo".equals(requestScheme) || "market".equals(requestScheme) || "vnd.youtube".equals(requestScheme)
							|| "sms".equals(requestScheme) || "smsto".equals(requestScheme);
				}
				if (isExternalScheme) {
					handleUrlOverride(view, requestedUri);
				} else {
					view.loadUrl(lastRequestedUrl);
				}
				return true;
			} else {
				lastRequestedUrl = urlText;
				return false;
			}
		}

		/**
		 * Records the URI first, then starts the intent built by IntentLauncher; any exception
		 * ends in a toast and false, and no caller here uses the result.
		 */
		private boolean launchIntentForUri(Uri url, String scheme) {
			lastRequestedUrl = url.toString();
			try {
				Intent intent = IntentLauncher.createIntent(url, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
			}
			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			return false;
		}

		/**
		 * Same pattern with a plain Intent; an errorResource of 0 suppresses the toast.
		 */
		private boolean launchActivityForAction(String action, Uri url, int errorResource) {
			lastRequestedUrl = url.toString();
			try {
				Intent intent = new Intent(action, url);
				startActivity(intent);
				return true;
			} catch (Exception e) {
			}
			if (errorResource != 0) {
				Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Website198089_activity_title);
		
		// Must exist before onPageFinished, onPause and onResume call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeEventClient());
		// Only with the flag set does the WebView ask ChromeEventClient for location prompts.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageLoadClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies are set only from Lollipop on, where these
		// calls exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives all zoom and overview settings together; the on-screen zoom buttons
		// stay hidden while pinch zoom follows the flag.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// A download is offered to an app for its MIME type, and if none exists the URL is
				// opened through IntentLauncher instead.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && page != null && !page.equals("") && isInsideAssetFolder("file:///android_asset/Website198089" + page)) {
			page = "file:///android_asset/Website198089" + page;
			webView.loadUrl(page);
		} else {
			if (savedInstanceState != null) {
				// After recreation the saved WebView state brings back history and page, taking
				// priority over any extra.
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website198089_webview_content));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept for showLoadingState and onPageFinished; if a load began before the menu existed,
		// loading is shown now.
		refreshItem = menu.findItem(R.id.refresh);
		if (loadingPage) {
			showLoadingState();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website198089_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// lastUrl is preferred to reload() because after an error the WebView holds
				// about:blank, and reload would only reload that blank page.
				if (lastUrl != null) {
					webView.loadUrl(lastUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the WebView and cookie sync in matching pairs, and
		// resumed tracks which state the activity is in.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Pairs with restoreState in onCreate; a destroyed WebView saves nothing.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Answers only a pending prompt under request code 1; empty grantResults, as from an
		// interrupted request, counts as a denial, and so does any single denied permission.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean permissionGranted = true;
			if (grantResults.length > 0) {
				for (int resultCode : grantResults) {
					if (resultCode != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			} else {
				permissionGranted = false;
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, permissionGranted, false);
			// Cleared so a later result cannot invoke a callback that was already answered.
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
