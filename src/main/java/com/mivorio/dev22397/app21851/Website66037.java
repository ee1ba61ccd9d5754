/*
 * Hosts a single WebView screen: it loads a start page, keeps cookies synced, and decides for each
 * link whether the WebView loads it or another app opens it. PageWebViewClient sends every
 * navigation through handleUrl, which picks a branch by URI scheme and records lastUrl so that a
 * later about:blank load can replay that target. onPageStarted records currentUrl, and the error
 * dialog, Retry and the refresh menu all reload it. PageChromeClient keeps a pending geolocation
 * callback and origin in fields until onRequestPermissionsResult answers them under request code
 * 1. Lifecycle callbacks forward pause and resume to the WebView by reflection and set the resumed
 * flag that gates dialogs.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Website66037 extends MivorioActivity
{
	/**
	 * Static, so all instances share it; only isParentReachable reads it.
	 */
	private static final ParentChecker parentChecker = new ParentChecker();

	/**
	 * Both permissions are requested together under code 1, and onRequestPermissionsResult grants
	 * the location prompt only if every entry comes back granted.
	 */
	private static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Last URL whose load started, excluding about:blank. It stays null until the first page
	 * starts, and in that case refresh falls back to reload().
	 */
	private String currentUrl;

	WebView webView;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver once.
	 */
	int customColor = -1;

	/**
	 * True between onResume and onPause; showErrorDialog builds its dialog only while this is true
	 * and the activity is not finishing.
	 */
	private boolean resumed;
	private int pendingCode = -1;

	/**
	 * When true, sms and smsto skip their own branch in handleUrl, and non-web URIs that no
	 * earlier branch claims are sent to other apps instead of being loaded here.
	 */
	private boolean handleAllSchemes = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu checks it because
	 * the menu can be created after a load has already started.
	 */
	private boolean pageLoading = false;

	// Native Options
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Pending geolocation prompt. It is stored only when a runtime permission request or a
	 * rationale dialog is needed, and cleared once onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;
	
	final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Target of the most recent navigation decision, including URIs handed to other apps; read
		 * back when the WebView is asked to load about:blank.
		 */
		String lastUrl = "";

		/**
		 * Acts only when the failing URL equals currentUrl, so a failed image or script does not
		 * replace the page. The page is swapped for about:blank, which onPageStarted does not
		 * record, so currentUrl keeps the failed URL and Retry loads it again.
		 */
		private void showErrorDialog(final WebView view, String urlNeedsToMatch)
		{
			if (currentUrl != null && currentUrl.equals(urlNeedsToMatch))
			{
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Website66037.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (currentUrl != null) view.loadUrl(currentUrl);
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					alert.create().show();
				}
			}
		}

		/**
		 * Records data as lastUrl before trying, so a replay works even when the launch fails. Any
		 * exception from building or starting the intent is caught; a toastOnError of 0 suppresses
		 * the toast.
		 */
		private boolean launchIntentOrToast(String action, Uri data, int toastOnError)
		{
			lastUrl = data.toString();
			try
			{
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (toastOnError != 0) Toast.makeText(getApplicationContext(), toastOnError, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Like launchIntentOrToast, but the intent comes from IntentLauncher.createIntent for the
		 * given scheme, and a failure always shows the no-app toast.
		 */
		private boolean launchUri(Uri uri, String scheme)
		{
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Returns true when the navigation is consumed here and false when the WebView should load
		 * the URI itself. The checks run in this order: app URI, tel, sms/smsto (only when
		 * handleAllSchemes is false), mailto, geo, market, vnd.youtube, the handleAllSchemes
		 * branch, then the fallback.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String str = uri.toString();

			boolean isInternalMaps = UriUtils.isAppUri(uri);
			if (isInternalMaps)
			{
				if (!IntentLauncher.openAppUri(Website66037.this, uri))
				{
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in, without placing a call.
				Uri number = UriUtils.toDialUri(uri);
				Uri data = IntentFactory.prepareUri(number, 5432);
				launchIntentOrToast(Intent.ACTION_DIAL, data, R.string.dialer_not_available);
				return true;
			}
			else if (!handleAllSchemes && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				Uri data = IntentFactory.prepareUri(uri, 5432);
				launchUri(data, scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				Uri data = IntentFactory.prepareUri(uri, 5418);
				launchIntentOrToast(Intent.ACTION_VIEW, data, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				Uri data = IntentFactory.prepareUri(uri, 5418);
				launchIntentOrToast(Intent.ACTION_VIEW, data, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				Uri data = IntentFactory.prepareUri(uri, 5432);
				launchIntentOrToast(Intent.ACTION_VIEW, data,	R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				Uri data = IntentFactory.prepareUri(uri, 5383);
				launchIntentOrToast(Intent.ACTION_VIEW, data, R.string.no_app_found_to_open_url);
				return true;
			}
			else if (handleAllSchemes)
			{
				Uri fixedUri = null;
				String fixed = null;

				try
				{
					// Web URIs return false, so they load inside the WebView even in this mode.
					if (UriUtils.isWebUri(uri))
					{
						lastUrl = str;
						return false;
					}
					fixedUri = IntentFactory.toExternalUri(uri);
					fixed = fixedUri.toString();
					try
					{
						// An ActivityNotFoundException is handled here with a toast, and the URI
						// still counts as consumed.
						IntentLauncher.openUrl(view.getContext(), fixed);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = fixed;
					return true;
				}
				catch (Exception e)
				{
					// handled by the failure toasts below
				}

				if (UriUtils.isWebUri(uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = str;
					return true;
				}

				// fixedUri is non-null only if toExternalUri succeeded and a later step threw, so
				// this toast names the converted URI.
				if (fixedUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixedUri)), Toast.LENGTH_SHORT).show();
					lastUrl = fixed;
					return true;
				}

				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = str;
				return true;
			}
			else
			{
				// This exact asset path is let through to the WebView unchanged.
				if ("file:///android_asset/webkit/".equals(str))
				{
					return false;
				}
				else if ("about:blank".equalsIgnoreCase(str))
				{
					// A navigation to about:blank is swapped for the previous target. For example,
					// after a mailto link lastUrl holds that mailto URI, so it is sent back
					// through handleUrl and the mail app opens again; for any other scheme the
					// WebView loads lastUrl.
					Uri lastUri = Uri.parse(lastUrl);
					boolean lastIsScheme = false;
					if (lastUri != null)
					{
						String s = lastUri.getScheme();
						lastIsScheme = "mivorio".equals(s) || "tel".equals(s) || "mailto".equals(s)
								|| "geo".equals(s)	|| "market".equals(s)	|| "vnd.youtube".equals(s)
								|| "sms".equals(s) || "smsto".equals(s);
					}

					if (lastIsScheme)
					{
						handleUrl(view, lastUri);
					}
					else
					{
						view.loadUrl(lastUrl);
					}

					return true;
				}
			}
			// Fallback: record the URI and let the WebView load it.
			lastUrl = str;
			return false;
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{

		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;

			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Flushes cookies gathered during the load to storage.
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank"))
			{
				// Clearing history after the blank error page makes canGoBack false, so Back in
				// onKeyDown passes on to the activity.
				view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is skipped so currentUrl keeps the real page for Retry and refresh.
			if (!url.equals("about:blank"))
			{
				currentUrl = url;
			}

			pageLoading = true;
			updateRefreshItem();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Both error overloads feed showErrorDialog: this one gets the failing URL directly,
			// and the newer one reads it from the request.
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();
			showErrorDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Destroys and drops the WebView after its renderer dies. Returning true tells the
			// framework the app handled it, so the app process is not killed. The later null
			// checks on webView cover this state.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
	}

	final class PageChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// With geolocation disabled, every origin is denied at the end of the method.
			if (geolocationEnabled)
			{
				// If permissions granted, no need to prompt
				boolean hasFineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Website66037.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				boolean hasCoarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Website66037.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (hasFineLocation && hasCoarseLocation)
				{
					// The last argument (retain = false) means the WebView does not remember the
					// grant, so each request for location asks again.
					callback.invoke(origin, true, false);
					return;
				}

				locationCallback = callback;
				locationOrigin = origin;

				// If no rationale is needed for either permission, the system request is made at
				// once; otherwise an explanation dialog comes first and its OK button makes the
				// same request.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Website66037.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Website66037.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					// No explanation necessary, go ahead and ask for permissions
					ActivityCompat.requestPermissions(Website66037.this, locationPermissions, 1);
					return;
				}
				String message = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Website66037.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								locationCallback.invoke(locationOrigin, false, false);
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website66037.this);
				dialog.setMessage(message);
				dialog.setPositiveButton(android.R.string.ok, listener);
				dialog.setNegativeButton(android.R.string.cancel, listener);
				// Dismissing the dialog without choosing also denies, so the page gets an answer
				// either way.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						locationCallback.invoke(locationOrigin, false, false);
					}
				});
				android.support.v7.app.AlertDialog alertDialog = dialog.create();

				alertDialog.show();
				return;
			}
			callback.invoke(origin, false, false);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it on webView. A failed
	 * lookup or invocation is ignored, and nothing happens when webView is null.
	 */
	private void callWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			Method meth;
			try
			{
				meth = WebView.class.getMethod(methodName);
				meth.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	MenuItem refreshItem;

	@Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website66037_activity_title);
    }

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared parentChecker with the key "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so that updateRefreshItem and onPageFinished can expand and collapse it.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
        {
            // A load that started before the menu existed still gets the expanded refresh item.
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (customColor == -1) customColor = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Website66037_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// The geolocation setting is applied only when geolocationEnabled is true; otherwise the
		// WebView default is left in place.
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Builds the storage path from the package name under the app's data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies are set only on Lollipop and later, where
		// these APIs exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Asks another app to view the download URL with its MIME type. If no app matches, it
		// falls back to IntentLauncher.openUrl with the plain URL.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException exc)
				{
					Context context = webView.getContext();
					IntentLauncher.openUrl(context, url);
				}
			}
		});

    	String startUrl = "";
        Intent launchIntent = getIntent();
        // The start page is chosen in this order: first the saved state, then the navigation
        // extra, then the default content URL.
        if (launchIntent != null) startUrl = launchIntent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		if (savedInstanceState == null && startUrl != null && !startUrl.equals("")) {
			startUrl = "file:///android_asset/Website66037" + startUrl;
			webView.loadUrl(startUrl);
			return;
		}
        
		if (savedInstanceState != null)
		{
			// Restores the back/forward list saved by onSaveInstanceState instead of loading a
			// start page.
			webView.restoreState(savedInstanceState);
			return;
		}

		// With no extra and no saved state, the page comes from a string resource.
		webView.loadUrl(getString(R.string.Website66037_webview_content));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first and closes the activity only when no history is
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
				{
					// Loading currentUrl rather than calling reload() means that, after an error
					// swapped in about:blank, refresh retries the failed page instead of the blank
					// one.
					if (currentUrl != null)
					{
						webView.loadUrl(currentUrl);
					}
					else
					{
						webView.reload();
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Cleared after pausing so that no error dialog is shown while the activity is not in the
		// foreground.
		resumed = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();          
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// webView can be null after its renderer died, so there is then nothing to save.
		if (webView != null) webView.saveState(outState);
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Code 1 matches the requestPermissions calls in PageChromeClient.
			case 1:
			{
				// If request is cancelled, the result arrays are empty.
				if (locationCallback != null && locationOrigin != null)
				{
					// Starts as true only for a non-empty result, then any denied entry makes it
					// false. For example, fine granted and coarse denied gives false.
					boolean granted = grantResults.length > 0;
					for (int grantResult : grantResults)
					{
						if (grantResult != PackageManager.PERMISSION_GRANTED)
						{
							granted = false;
							break;
						}
					}
					locationCallback.invoke(locationOrigin, granted, false);
					// Cleared so that a later code-1 result with no pending prompt goes to the
					// default handling.
					locationCallback = null;
					locationOrigin = null;
					return;
				}
				// No pending location request: falls through to the default handling
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Expands the refresh item while a page loads; onPageFinished collapses it again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
}
