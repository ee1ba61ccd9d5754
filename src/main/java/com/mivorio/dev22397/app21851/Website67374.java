/*
 * Shows web content in a WebView, either a bundled asset page named by an intent extra or a
 * configured start URL, and sends non-web links such as phone, mail, map and store links to other
 * apps. onCreate sets up the view's settings, cookies, downloads and its two client objects, and
 * the lifecycle callbacks pause and resume the view and cookie syncing and save or restore its
 * history. PageWebViewClient shares currentUrl and loading with the refresh menu item, replaces
 * failed pages with a retry dialog, and routes links by scheme in handleUrl, using lastUrl to
 * recover when about:blank is requested. ChromeWebViewClient grants storage quota and handles
 * geolocation prompts, parking the callback and origin in fields until onRequestPermissionsResult
 * answers request code 1.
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

public class Website67374 extends MivorioActivity {
	/**
	 * Both location permissions are requested together, and onRequestPermissionsResult allows
	 * location only when every returned result is granted.
	 */
	private static String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	WebView webView;
	MenuItem refreshItem;
	private String currentUrl;
	/**
	 * A value of -1 means no theme has been resolved yet; onCreate resolves it only in that case.
	 */
	int themeId;
	/**
	 * Set true in onResume and false in onPause; showErrorDialog skips its dialog while this is
	 * false, so no dialog opens over a paused screen.
	 */
	private boolean resumed;
	private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();
	{
		themeId = -1;
	}

	

	private int lastCode;
	/**
	 * When true, handleUrl skips the sms branch and sends non-web links through the external-open
	 * branch, while web links still load in the view.
	 */
	private boolean openExternally;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built mid-load still shows the progress state.
	 */
	private boolean loading;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handler, which denies
	 * at once while this is false.
	 */
	private boolean geolocationEnabled;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
	 * onCreate.
	 */
	private boolean zoomSupported;
	/**
	 * The pending geolocation request; set with locationOrigin before permissions are requested,
	 * and cleared after onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback locationCallback;
	private String locationOrigin;

	
	public Website67374() {
		lastCode = -1;
		openExternally = false;
		loading = false;
		geolocationEnabled = false;
		zoomSupported = true;
		locationCallback = null;
		locationOrigin = null;
		
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website67374_activity_title);
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it, so a method the running
	 * platform lacks is skipped instead of failing; lookup, access and invocation errors are
	 * swallowed, and nothing happens while webView is null.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	// Shows the progress state on the refresh menu item while a page loads
	protected final void showLoadingIndicator() {
		// refreshItem is null until the options menu is built, so early page starts only set the
		// loading flag.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}

		this.setToolbarTitle(R.string.Website67374_activity_title);

		// The cookie sync manager must exist before onPause, onResume and onPageFinished call
		// getInstance on it.
		CookieSyncManager.createInstance(this);

		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebViewClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, so package "a.b" gives
		// "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// On API 21 and above, mixed content uses compatibility mode and third-party cookies are
		// accepted for this view.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomSupported);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomSupported);
		webView.getSettings().setLoadWithOverviewMode(zoomSupported);
		webView.getSettings().setUseWideViewPort(zoomSupported);
		// Downloads are handed to an app that can view the URL with its MIME type; when none
		// exists, IntentLauncher opens the bare URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ignored) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// getStringExtra may return null, which the check below treats the same as an empty page
		// name.
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && page != null && !page.equals("")) {
			String pageUrl = "file:///android_asset/Website67374" + page;
			webView.loadUrl(pageUrl);
			return;
		}

		// After recreation, restoreState rebuilds the saved history instead of loading anything
		// new.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website67374_webview_content));
		}
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.webview_main);
	}

	@Override
	public void onBackPressed() {
		// Call the parent method
		super.onBackPressed();

		// Insert any code here that you would like to run on back button
		// pressed.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history; the activity handles back only when there is
		// nothing to go back to or the view is gone.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Call the parent method
		super.onDestroy();

		// Insert any code here that you would like to run on activity
		// destroyed.
	}

	@Override
	public void onDelayedAdLoad() {
		// Call the parent method
		super.onDelayedAdLoad();

		// Insert any code here to run after the delay set for loading ads.
	}

	@Override
	public void onStart() {
		// Call the parent method
		super.onStart();

		// Insert any code here that you would like to run on activity started.
	}

	@Override
	public void onPause() {
		super.onPause();

		// Mirrors onResume: the view is paused through reflection and cookie syncing stops until
		// the next resume.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 is the code ChromeWebViewClient uses; other codes, or results arriving
		// with no pending request, go to the superclass.
		if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
			boolean allow = true;
			// An empty result array, as after an interrupted request, counts as denial, and any
			// single denied entry denies, so [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				allow = true;
				for(int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			} else {
				allow = false;
			}
			// The last argument false asks WebView not to remember the decision, so the page is
			// asked again next time.
			locationCallback.invoke(locationOrigin, allow, false);
			locationCallback = null;
			locationOrigin = null;

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		// Call the parent method
		super.onResume();

		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (webView != null) {
			// Writes the back and forward list into the bundle that onCreate later hands to
			// restoreState.
			webView.saveState(savedInstanceState);
		}
	}

	@Override
	public void onStop() {
		// Call the parent method
		super.onStop();

		// Insert any code here that you would like to run on activity stopped.
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// After a load error the view shows about:blank while currentUrl keeps the
					// failed page, so reloading currentUrl retries the real page where reload
					// would repeat the blank one.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	final class PageWebViewClient extends WebViewClient {
		/**
		 * The last URL handleUrl saw or sent to another app; handleUrl replays it when about:blank
		 * is requested.
		 */
		String lastUrl;

		{
			lastUrl = "";
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}



		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Cookies are flushed to storage after each finished page.
			CookieSyncManager.getInstance().sync();
			// Clearing history on the blank error page keeps back navigation from returning to it.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so currentUrl keeps the page that failed, which Retry and
			// refresh then reload.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			showLoadingIndicator();
		}

		private void showErrorDialog(final WebView view, String url) {
			// Only errors for the current main page produce a dialog; errors for other URLs, such
			// as page resources, are ignored.
			if (currentUrl == null || !currentUrl.equals(url)) {
				return;
			}
			// The failed page is blanked even when the activity is paused or finishing; only the
			// dialog itself depends on those checks.
			view.loadUrl("about:blank");
			if (!resumed) {
				return;
			}
			if (isFinishing()) {
				return;
			}
			android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website67374.this);
			dialogBuilder.setTitle("No Internet connection");
			dialogBuilder.setMessage("Please check your connection and try again.");
			dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (currentUrl != null) {
						view.loadUrl(currentUrl);
					}
				}
			});
			dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			android.support.v7.app.AlertDialog errorDialog = dialogBuilder.create();
			errorDialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older platforms report errors through this overload and API 23 and above through the
			// next one; both reduce to the failing URL.
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int code = error.getErrorCode();
			showErrorDialog(view, request.getUrl().toString());
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Once the renderer is gone the view cannot be reused, so it is destroyed and nulled,
			// and the other methods null-check it; returning true reports that the app handled the
			// loss.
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

		private boolean startActivityForAction(String action, Uri uri, int errorMessageId) {
			// lastUrl is recorded before the attempt so an about:blank request can replay it; on
			// any failure a toast is shown only for a non-zero message id.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ignored) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		private boolean startIntentForUri(Uri uri, String scheme) {
			// Like startActivityForAction, but IntentLauncher builds the intent from the scheme
			// and failure always shows the generic message.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception ignored) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and reported as handled, so the view loads nothing.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}

			lastUrl = url;
			return true;
		}

		/**
		 * Returns true when the link was consumed here and the view loads nothing, false to let
		 * the view load it; app URIs are checked first, then each scheme in order, then the
		 * external-open branch, then in-view handling.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				boolean success = IntentLauncher.openAppUri(Website67374.this, uri);
				if (!success) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				startActivityForAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri newUrl = null;
				String newUrlString = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					newUrl = IntentFactory.toExternalUri(uri);
					newUrlString = newUrl.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), newUrlString);
					} catch (ActivityNotFoundException ignored) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newUrlString;
					return true;

				} catch (Exception ignored) {
				}

				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else {
					if (newUrl != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUrl)), Toast.LENGTH_SHORT).show();
						lastUrl = newUrlString;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = url;
				return true;
			}

			// This asset URL loads in the view directly without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean overrideLoading = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					overrideLoading = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (overrideLoading) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Any other link loads in the view and becomes the URL an about:blank request
				// replays.
				lastUrl = url;
				return false;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	final class ChromeWebViewClient extends WebChromeClient {


		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota becomes twice the estimate, so a 5 MB estimated size gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			// With both permissions already granted, the origin is allowed at once without asking
			// the user.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Website67374.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Website67374.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before any request so onRequestPermissionsResult or the dialog below can
			// answer the same callback later.
			locationCallback = callback;
			locationOrigin = origin;

			boolean requestPermission = true;
			// If the system advises explaining either permission, a dialog is shown first: OK
			// requests the permissions, while Cancel or dismissing the dialog denies the origin.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Website67374.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website67374.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				requestPermission = false;
			}
			if (requestPermission) {
				ActivityCompat.requestPermissions(Website67374.this, locationPermissions, 1);
				return;
			}

			String message = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i) {

						case DialogInterface.BUTTON_NEGATIVE:
							locationCallback.invoke(locationOrigin, false, false);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Website67374.this, locationPermissions, 1);
							break;
						default:
							break;
					}
				}
			};
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					locationCallback.invoke(locationOrigin, false, false);
				}
			};
			new android.support.v7.app.AlertDialog.Builder(Website67374.this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
		}
	}
}
