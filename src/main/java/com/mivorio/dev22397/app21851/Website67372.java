/*
 * Hosts one WebView screen inside the app's toolbar activity. It loads a bundled asset page named
 * by the launching intent, the saved WebView state, or a URL from string resources. A
 * WebViewClient inner class routes each navigation: app links, dial, SMS, mail, map, store and
 * video links go to other apps through intents, and ordinary web links stay in the view unless
 * externalHandling is set. The two client classes share the activity's fields currentUrl, loading,
 * resumed and the pending geolocation callback, which onRequestPermissionsResult completes.
 * Lifecycle callbacks forward pause and resume to the WebView and start or stop cookie syncing.
 */
package com.mivorio.dev22397.app21851;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Website67372 extends MivorioActivity
{
	/**
	 * -1 means the color is not resolved yet; onCreate asks ThemeResolver only while the field
	 * still holds -1.
	 */
	int colorCode = -1;
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every user checks it for null first.
	 */
	MenuItem refreshItem;

	private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 1;
	/**
	 * Both permissions are requested together under REQUEST_CODE_LOCATION_PERMISSIONS, and
	 * geolocation is allowed only if every returned result is granted.
	 */
	private static String[] locationPermissions =
		new String[] {
			android.Manifest.permission.ACCESS_FINE_LOCATION, 
			android.Manifest.permission.ACCESS_COARSE_LOCATION
		};	

	/**
	 * The last non-blank URL a page started loading. Refresh and the offline dialog's Retry reload
	 * it, and showOfflineDialog compares failing URLs against it.
	 */
	private String currentUrl;
	private int pendingRequestCode = -1;
	/**
	 * When true, SMS links skip their own branch, and any non-web link is converted and handed to
	 * another app instead of being loaded in the WebView.
	 */
	private boolean externalHandling = false;
	
	/**
	 * True between onPageStarted and onPageFinished, so a menu built mid-load can restart the
	 * refresh animation.
	 */
	private boolean loading = false;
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

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website67372_activity_title);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}


	
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handler, which denies
     * every origin when it is false.
     */
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    
	final class AppWebViewClient extends WebViewClient {

		/**
		 * The last URL this client routed. An about:blank navigation re-dispatches it, so it must
		 * be recorded before each decision returns.
		 */
		String lastUrl = "";

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped because showOfflineDialog loads it over a failed page, and
			// keeping the real URL lets Retry and refresh return to it.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			
			loading = true;
			startRefreshAnimation();
		}

		/**
		 * Newer API levels call this request-based overload. Both overloads end in
		 * handleUrlLoading, so all routing rules live in one method.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlLoading(view, uri);
		}		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: returning true stops the WebView from loading
			// anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrlLoading(view, uri);
		}

		private boolean handleUrlLoading(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				// If opening fails, only a toast is shown. The URI still counts as handled, so the
				// WebView never tries to render it.
				if (!IntentLauncher.openAppUri(Website67372.this, uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				launchActionWithFallback(
					Intent.ACTION_DIAL, 
					IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
					R.string.dialer_not_available);
				return true;
			}

			// SMS schemes use launchUriIntent only when external mode is off; otherwise they fall
			// through to the external branch.
			if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				launchUriIntent(smsUri, scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchActionWithFallback(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchActionWithFallback(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				launchActionWithFallback(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5432),
					R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchActionWithFallback(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5383),
					R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode, web URIs stay in the WebView. Any other URI is converted by
			// IntentFactory.toExternalUri and opened by another app, and a missing handler only
			// produces a toast.
			if (externalHandling) {
				String newUrl = null;
				Uri newUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					newUri = IntentFactory.toExternalUri(uri);
					newUrl = newUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), newUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(
								getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = newUrl;
					return true;
				} catch (Exception ex) {
					// Ignore
				}

				// Reached only when something in the try threw. The toast names the best URL
				// known: the formatted original for web URIs, the converted URI if conversion
				// succeeded, and otherwise the raw one.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
						Toast.LENGTH_SHORT).show();
				} else if (newUri != null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)),
							Toast.LENGTH_SHORT).show();
					lastUrl = newUrl;
					return true;
				} else {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
						Toast.LENGTH_SHORT).show();
				}

				lastUrl = url;
				return true;
			}

			// For url's like file:///android_asset/webkit/, we don't actually 
			// want to call the webview.loadUrl method
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

			// On "about:blank", re-dispatch the last requested url
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri originalUri = Uri.parse(lastUrl);
				boolean isHandledUri = false;
				if (originalUri != null) {
					String originalScheme = originalUri.getScheme();
					isHandledUri = "mivorio".equals(originalScheme)
							|| "tel".equals(originalScheme)
							|| "mailto".equals(originalScheme)
							|| "geo".equals(originalScheme)
							|| "market".equals(originalScheme)
							|| "vnd.youtube".equals(originalScheme)
							|| "sms".equals(originalScheme)
							|| "smsto".equals(originalScheme);
				}
				// The listed schemes go through handleUrlLoading again so they reach another app
				// instead of being fetched. Any other last URL is loaded directly, and the blank
				// page itself is never shown.
				if (isHandledUri) {
					handleUrlLoading(view, originalUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Recorded before returning false so that a later about:blank can re-dispatch it.
			lastUrl = url;
			return false;
		}

		/**
		 * lastUrl is set before the launch, so it is updated even when no activity can handle the
		 * intent. Any exception from building or starting the intent becomes a toast and a false
		 * result.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url, 
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Same contract as launchUriIntent. A fallbackMessage of 0 suppresses the toast.
		 */
		private boolean launchActionWithFallback(String action, Uri uri, int fallbackMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
		 		startActivity(intent);
				return true;
			} catch (Exception ex) {
				if (fallbackMessage != 0) {
					Toast.makeText(
							getApplicationContext(),
							fallbackMessage, 
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag and collapses the action view that startRefreshAnimation
			// expanded.
			loading = false;
			if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
			}	

			// Flushes cookies after each finished page.
			CookieSyncManager.getInstance().sync();
			// A finished about:blank is the offline placeholder. Clearing the history there makes
			// canGoBack false, so Back in onKeyDown falls through to the activity.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}	

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error overloads funnel into showOfflineDialog with the failing URL.
			showOfflineDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			final int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			showOfflineDialog(view, failingUrl);
		}
		
		private void showOfflineDialog(final WebView view, String failingUrl) {
			// Only a failure of the main page (currentUrl) triggers this; subresource errors with
			// other URLs are ignored. The page is replaced with about:blank first, and the dialog
			// is built only while the activity is resumed and not finishing.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = 
						new AlertDialog.Builder(Website67372.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// onPageStarted skipped about:blank, so currentUrl still holds the
							// failed page.
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog d = builder.create();
					d.show();
				}
			}
		}
				
		@Override	
		public void onLoadResource (WebView view, String url) {
		}
		
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	// The WebView is destroyed and its field nulled. Returning true reports the crash as
        	// handled, and the other users of webView check it for null.
        	if (webView != null) {
        		webView.destroy();
        		webView =null;
        	}
            return true;
        }
	}

	final class AppWebChromeClient extends WebChromeClient {

		@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize,
                long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
			// If both permissions are already granted, the origin is allowed at once. Otherwise
			// the callback and origin are stored and a system request runs, preceded by a
			// rationale dialog when the system asks for one. Every invoke passes retain=false, so
			// the choice is not remembered.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website67372.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Website67372.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Only one pending prompt is held, so a second prompt before the result
					// arrives overwrites this one.
					locationCallback = callback;
					locationOrigin = origin;
					
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website67372.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Website67372.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
							
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website67372.this, 
										locationPermissions,
										REQUEST_CODE_LOCATION_PERMISSIONS);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									locationCallback.invoke(locationOrigin, false, false);
									break;
								}
							}
						};
						
						// Cancel and dismissing the dialog both deny the origin. Only OK leaves
						// the callback pending until the system permission result.
						new AlertDialog.Builder(Website67372.this)
							.setMessage(getString(R.string.location_permission_request))
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									locationCallback.invoke(locationOrigin, false, false);
								}
							})
							.create()
							.show();
					} else {
			            ActivityCompat.requestPermissions(Website67372.this, 
			                    locationPermissions,
			                    REQUEST_CODE_LOCATION_PERMISSIONS);
					}
				} 
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Needs the stored callback and origin; other request codes, or a missing pending prompt,
		// go to the superclass.
		if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS 
				&& locationCallback != null 
				&& locationOrigin != null) {
			boolean allowed = true;
			// An empty result array, as after an interrupted request, counts as denial. For
			// example, {GRANTED, DENIED} breaks at the second entry and yields false.
			if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
			} else {
				allowed = false;
			}
			
			locationCallback.invoke(locationOrigin, allowed, false);		
			// Cleared so a later result cannot invoke a stale callback.
			locationCallback = null;
			locationOrigin = null;
		} else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (colorCode == -1) {
            colorCode = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Website67372_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		// Both clients are installed before any loadUrl at the end of onCreate, so the first
		// navigation is routed too.
		webView.setWebChromeClient(new AppWebChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new AppWebViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
        webView.getSettings().setDatabaseEnabled(true);
        String dbPath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dbPath);
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http content. Third-party cookies are
            // enabled per WebView on these API levels.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled drives all zoom and viewport settings together. On-screen zoom buttons stay
		// hidden while pinch zoom remains.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to any app that views the URL with its MIME type; if none exists,
		// IntentLauncher.openUrl takes the URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			// page is a path suffix appended to the asset folder name.
			page = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && page != null && !page.equals("") && isWithinAssetFolder("Website67372" + page)) {
			webView.loadUrl("file:///android_asset/Website67372" + page);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website67372_webview_content));
			}
		}
	}
	
	private boolean resumed;
	
	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
        // Read by showOfflineDialog to decide whether the dialog may be shown.
        resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
        resumed = false;
	}
	
    @Override
    protected boolean isParentReachable() {
    	return parentChecker.isReachable(this, "material");
    }

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		
		// The menu can be built after a load has already started, when onPageStarted found
		// refreshItem still null.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Prefers currentUrl so that, after the offline placeholder, refresh reloads the
				// failed page instead of about:blank.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and reaches the activity only when there is nothing
		// to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& webView != null
			&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
    		// Pairs with restoreState in onCreate.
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
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public String [] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }	

	/**
	 * Cuts the path at the first '?' or '#', turns backslashes into slashes, lowercases it and
	 * decodes "%2e" to ".". It then walks the segments, counting depth, and fails as soon as ".."
	 * climbs above the start. For example, "Website67372/../x" goes 1, 0, 1 and passes, while
	 * "Website67372/../../x" reaches -1 and fails.
	 */
	private static boolean isWithinAssetFolder(String relativePath) {
		String path = relativePath;
		int cut = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		if (query >= 0) {
			cut = Math.min(cut, query);
		}
		if (fragment >= 0) {
			cut = Math.min(cut, fragment);
		}
		path = path.substring(0, cut).replace('\\', '/').toLowerCase(java.util.Locale.US).replace("%2e", ".");
		int depth = 0;
		for (String segment : path.split("/")) {
			if (segment.isEmpty() || segment.equals(".")) {
				continue;
			}
			if (segment.equals("..")) {
				depth--;
				if (depth < 0) {
					return false;
				}
			} else {
				depth++;
			}
		}
		return true;
	}

	private void callWebViewMethod(String methodName) {
        // Invokes a no-argument WebView method by name via reflection
        Method method = null;
		// Does nothing while webView is null, and reflection failures are swallowed, so a missing
		// method is silently skipped.
		if (webView != null) {
			try {
				method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
}
