/*
 * Shows a single WebView page and sends taps on special links (dial, SMS, mail, map, store and
 * similar schemes) to other apps through intents. The page comes from saved state, then from a
 * navigation extra appended to an asset path, then from a string resource. PageWebViewClient
 * shares the loading flag and pageUrl with the refresh menu item and the retry dialog. It also
 * keeps lastUrl so a later about:blank navigation can replay the last link. PageChromeClient parks
 * a geolocation prompt in geoCallback and geoOrigin until onRequestPermissionsResult answers and
 * clears it.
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
import android.support.v4.content.ContextCompat;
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

public class Website_1607872345_89949538c9  extends MivorioActivity  {
		/**
		 * Set to null in onRenderProcessGone, which is why later users check it for null first.
		 */
		WebView webView;
		/**
		 * Null until onCreateOptionsMenu runs; its action view is expanded while a page loads and
		 * collapsed when loading finishes.
		 */
		MenuItem refreshItem;
		/**
		 * -1 means the color has not been resolved yet, and onCreate then fills it from
		 * ThemeResolver.
		 */
		int windowColor  = -1;
		/**
		 * True between onResume and onPause; showConnectionError only builds its dialog while this
		 * is true.
		 */
		private boolean resumed;
		/**
		 * Last URL that started loading other than about:blank. Refresh and Retry reload it, and
		 * it decides whether a failing URL is the main page.
		 */
		private String pageUrl;
		/**
		 * When true, web links still load in the WebView and other links are converted and opened
		 * outside. SMS links then also skip their dedicated branch and go through that path.
		 */
		private boolean openLinksExternally = false;
		/**
		 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a
		 * menu built mid-load still shows the animation.
		 */
		private boolean loading = false;
		/**
		 * Gates both the WebView geolocation setting in onCreate and how prompts are answered in
		 * PageChromeClient.
		 */
		private boolean geolocationEnabled = false;
		/**
		 * Drives all five zoom-related settings applied in onCreate.
		 */
		private boolean zoomEnabled = true;
		private int pendingRequestCode = -1;

	/**
	 * One instance shared by every instance of this activity, used only by isParentReachable.
	 */
	static private ParentChecker parentChecker = new ParentChecker();
	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is swallowed, so it acts as a no-op. Nothing happens once the WebView has been
	 * destroyed and nulled.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore the failed call
			} catch (IllegalAccessException e) {
				// Ignore the failed call
			} catch (InvocationTargetException e) {
				// Ignore the failed call
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1607872345_89949538c9_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The "material" argument is passed to the shared checker as given.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Tracks page loading for the menu and the error dialog, and decides which navigations the
	 * WebView performs itself.
	 */
	class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL handled or handed to another app. It starts empty and is replayed when the page
		 * asks for about:blank.
		 */
		String lastUrl = "";
		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared before collapsing the action view so a menu rebuilt later does not restart
			// the animation.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to storage after every finished page.
			CookieSyncManager.getInstance().sync();

			// if the url ends with about:blank, just clear the history for this item
			if (url.equals("about:blank")) {
				// The blank page is what showConnectionError loads after a failure. Clearing the
				// back/forward list leaves Back with nothing behind the placeholder.
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
			showConnectionError(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The newer callback also fires for subresources, but showConnectionError ignores any
			// URL that is not the current page.
			showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and nulls the dead view, so every null-checked user of webView skips it
			// afterwards.
			if (Website_1607872345_89949538c9.this.webView != null) {
				Website_1607872345_89949538c9.this.webView.destroy();
				Website_1607872345_89949538c9.this.webView = null;
			}
			// Returning true keeps the app from crashing along with the WebView
			return true;
		}

		private void showConnectionError(WebView view, String url) {
			// Show an error message
			if (pageUrl != null && pageUrl.equals(url)) {
				// onPageStarted ignores about:blank, so pageUrl keeps the failed address for Retry
				// and refresh.
				view.loadUrl("about:blank");

				if (resumed && !isFinishing()) {
					final WebView webView = view;
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607872345_89949538c9.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pageUrl != null) {
								// Reads pageUrl when Retry is clicked, not when the dialog was
								// built.
								webView.loadUrl(pageUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps pageUrl pointing at the real page while the error placeholder loads.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}
			loading = true;
			Website_1607872345_89949538c9.this.startRefreshAnimation();
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ variant; it converts the request URL and shares handleUrl with the string
			// overload.
			Uri crUri = request.getUrl();
			return handleUrl(view, crUri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded in lastUrl and reported as handled, so the WebView
			// does not navigate.
			if(url != null && !url.equals("")) {
				Uri crUri = Uri.parse(url);
				return handleUrl(view, crUri);
			} else {
				lastUrl = url;
				return true;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);

		}

		/**
		 * Returns true when the link was consumed, keeping the WebView where it is, or false to
		 * let the WebView load it. Checks run in order: app URIs, then each special scheme, then
		 * external mode, the asset URL, and about:blank replay. Every other URL is remembered and
		 * loaded.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String originalUrl = uri.toString();

			// Reports the link as handled whether or not opening succeeded; a failure only shows a
			// toast.
			if(UriUtils.isAppUri(uri)) {
				// Hand the app link to whatever handles it
				if(!IntentLauncher.openAppUri(Website_1607872345_89949538c9.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			// Intercept tel links to make phone calls work properly
			if("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Uri phoneUri = UriUtils.toDialUri(uri);
				Uri telUri = IntentFactory.prepareUri(phoneUri, 5432);
				launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			// sms links go to an external app unless all links are opened externally
			if(!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				// The boolean from launchUri is ignored here, so the link counts as handled even
				// when no app opened it.
				launchUri(smsUri, scheme);
				return true;
			}
			// mailto type email link
			if("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			}
			// geo map link
			if("geo".equals(scheme)) {
				Uri mapUri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			// market link
			if("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if("vnd.youtube".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs keep loading inside the WebView. Other links are converted and opened. A
			// missing handler shows a toast but still counts as handled, and any other exception
			// falls to the toasts below.
			if(openLinksExternally) {
				String targetUrl = null;
				Uri target = null;
				try {
					if(UriUtils.isWebUri(uri)) {
						// skip redirect for site link, it's meant to be loaded internally
						lastUrl = originalUrl;
						return false;
					}
					target = IntentFactory.toExternalUri(uri);
					targetUrl = target.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), targetUrl);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = targetUrl;
					return true;
				}
				catch (Exception e) {
					// reported below
				}
				// Reached only after an exception. The toast names the converted target when
				// conversion succeeded and otherwise the original link, and either way the WebView
				// does not navigate.
				if(UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				}
				else if(target != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(target)), Toast.LENGTH_SHORT).show();
					lastUrl = targetUrl;
					return true;
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = originalUrl;
				return true;
			}

			// Loaded by the WebView directly, and lastUrl is left unchanged.
			if ("file:///android_asset/webkit/".equals(originalUrl)) {
				// let the WebView load this url itself
				return false;
			}
			// Replays the previous link instead of showing a blank page. For example, after
			// mailto:a@b, lastUrl holds the prepared mail URI and is handled again. If lastUrl is
			// an http page, it is loaded instead.
			if ("about:blank".equalsIgnoreCase(originalUrl)) {
				// Replace about:blank with the last stored URL, handling it again if it has one of the special schemes
				Uri lastUri = Uri.parse(lastUrl);
				boolean isProcessableUri = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					isProcessableUri =
							"mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
									"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
									"sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}

				if (isProcessableUri) {
					// The recursive result is ignored; this branch always reports the navigation
					// as handled.
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// Ordinary links are remembered and then loaded by the WebView itself.
			lastUrl = originalUrl;
			return false;
		}

		/**
		 * Sets lastUrl before trying, so a failed launch is still remembered. Any exception, not
		 * only a missing handler, shows a toast and returns false.
		 */
		private boolean launchUri(Uri uri, String originalScheme) {
			lastUrl = uri.toString();
			Intent intent = null;
			try {
				intent = IntentLauncher.createIntent(uri, originalScheme);
				startActivity(intent);
				return true;
			}
			catch(Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Same pattern as launchUri. An errorMessageId of 0 suppresses the toast.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch(Exception e) {
				if(errorMessageId != 0)
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
			}

			return false;
		}
	}

	class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String origin, String databaseName, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size. For example, an estimate of 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				if(geolocationEnabled) {
				if(ContextCompat.checkSelfPermission(Website_1607872345_89949538c9.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
								ContextCompat.checkSelfPermission(Website_1607872345_89949538c9.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both location permissions are already held, so the origin is allowed at once
					// and not retained.
					callback.invoke(origin, true, false);
				}
				else {
					// Kept until the permission result or a dialog button answers the prompt.
					geoCallback = callback;
					geoOrigin = origin;

					// If no rationale is needed, permission is requested directly; otherwise an
					// explanation dialog comes first.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1607872345_89949538c9.this,Manifest.permission.ACCESS_FINE_LOCATION) &&
									!ActivityCompat.shouldShowRequestPermissionRationale(Website_1607872345_89949538c9.this,Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// request the permission
						// CALLBACK: see below
						ActivityCompat.requestPermissions(Website_1607872345_89949538c9.this,
										locationPermissions, REQUEST_COARSE_ACCESS_PERMISSION);
					}
					else {
						// Explain why the location permission is needed before requesting it
						String permissionExpl = getString(R.string.location_permission_request);

						Dialog dialog = new android.support.v7.app.AlertDialog.Builder(Website_1607872345_89949538c9.this)
										.setMessage(permissionExpl)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The positive button always delivers
												// BUTTON_POSITIVE, so only the request case runs
												// here.
												switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														// CALLBACK: see below
														ActivityCompat.requestPermissions(Website_1607872345_89949538c9.this,
																		locationPermissions,
																		REQUEST_COARSE_ACCESS_PERMISSION);

														break;
													case DialogInterface.BUTTON_NEGATIVE:
														geoCallback.invoke(geoOrigin, false, false);
														break;
												}
											}
										})
										.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The negative button delivers BUTTON_NEGATIVE, so
												// this listener denies the prompt.
												switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														// CALLBACK: see below
														ActivityCompat.requestPermissions(Website_1607872345_89949538c9.this,
																		locationPermissions,
																		REQUEST_COARSE_ACCESS_PERMISSION);
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														geoCallback.invoke(geoOrigin, false, false);
														break;
												}
											}
										})
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												// Dismissing the dialog with Back or an outside tap
												// also denies the origin.
												geoCallback.invoke(geoOrigin, false, false);
											}
										})
										.create();

						dialog.show();
					}
				}
			}
			else {
				// With geolocation off, every prompt is denied.
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved only once; onCreate never resets the -1 sentinel otherwise.
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Website_1607872345_89949538c9_activity_title);

		// Must exist before page callbacks call getInstance().sync() and before onResume starts
		// syncing.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Both clients and all settings are installed before any loadUrl at the end of onCreate.
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);

		// Lollipop and later: mixed content gets compatibility mode and third-party cookies are
		// accepted for this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Enable flash and/or similar plugin support
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

			// Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(zoomEnabled);
			webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Offers the download to an app that views the MIME type. If none exists, it falls
				// back to IntentLauncher.openUrl with the same URL.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				}
				catch(ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// getStringExtra can return null, which the check below treats the same as empty.
		String uri = "";
		Intent intent = getIntent();
		if (intent != null) {
			uri = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		// Saved state beats a navigation extra, which beats the default content.
		if (savedInstanceState == null && uri != null && !uri.equals("")) {
			// Load the requested uri in the content webview
			String urlFile = "file:///android_asset/Website_1607872345_89949538c9".concat(String.valueOf(uri));
			webView.loadUrl(urlFile);
		}
		else {
			if (savedInstanceState != null) {
				// The webview had its state saved, so restore it
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Website_1607872345_89949538c9_webview_content));
			}
		}
	}

	/**
	 * Does nothing until the options menu has been created.
	 */
	void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// Covers a page that started loading before the menu existed.
		if (loading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Resumes the WebView's own timers and processing through reflection; this is skipped if
		// the view was destroyed.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection before resumed is cleared, which stops the error
		// dialog.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(webView != null) {
			// Stores the back/forward list so onCreate can restore it instead of loading fresh
			// content.
			webView.saveState(outState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and falls back to the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int itemId = item.getItemId();

		switch(itemId) {
			case R.id.refresh:
				if (webView != null) {
					// Reloading pageUrl instead of calling reload() brings back the failed page
					// rather than the blank error placeholder.
					if (pageUrl != null) {
						webView.loadUrl(pageUrl);
					}
					else {
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

	}

	@Override
	protected void setContentView() {
		// Set the main content of the activity based on the template
		setContentView(R.layout.webview_main);
	}

	static private String[] locationPermissions;
	static {
		// Both fine and coarse location are requested together under one request code.
		locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	}
	private static final int REQUEST_COARSE_ACCESS_PERMISSION = 1;
		/**
		 * The pending prompt, waiting for a dialog button or a permission result.
		 */
		private GeolocationPermissions.Callback geoCallback = null;
		private String geoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Answers only while a prompt is pending; other request codes go to the superclass.
		if(requestCode == REQUEST_COARSE_ACCESS_PERMISSION && geoCallback != null && geoOrigin != null) {
			boolean granted = true;
			// Empty results count as denied. Any single denial denies the prompt, so [GRANTED,
			// DENIED] gives false.
			if(grantResults.length > 0) {
				for(int result : grantResults) {
					if(result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			else {
				granted = false;
			}

			geoCallback.invoke(geoOrigin, granted, false);
			// Cleared so a later result with no pending prompt is passed to the superclass.
			geoCallback = null;
			geoOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
