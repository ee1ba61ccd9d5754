/*
 * Shows web content in a WebView on a toolbar screen. At start it loads either a bundled asset
 * page named by an intent extra, the WebView history saved before the activity was recreated, or a
 * default URL from a string resource. The WebViewClient subclass decides each navigation:
 * app-specific, phone, SMS, mail, map, store and video links go to other apps through intents, and
 * ordinary pages load in place. It also records the URL to retry after a load error and expands
 * the refresh menu item while a page loads. The WebChromeClient subclass turns page geolocation
 * requests into runtime location permission requests, keeping the WebView callback in fields until
 * onRequestPermissionsResult or a dialog answers it. The pause and resume callbacks pause and
 * resume the WebView and cookie syncing along with the activity.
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

public class Website151693 extends MivorioActivity
{

	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it only while the field still
	 * holds -1.
	 */
	int themeResId = -1;

	WebView webView;
	MenuItem refreshItem;
    /**
     * True between onResume and onPause; showConnectionErrorDialog checks it so no dialog is built
     * while the activity is in the background.
     */
    private boolean resumed;
    /**
     * Never assigned elsewhere in this class, so SMS links always take the startActivityForUri
     * path and the generic branch of routeUrl never hands other schemes to outside apps.
     */
    private boolean externalSchemesEnabled = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
     * can still show the refresh item expanded.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = true;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Last URL that began loading, other than about:blank; the refresh item and the Retry button
     * reload it.
     */
    private String reloadUrl;

	/**
	 * Set together when a permission request or rationale dialog starts, and cleared together in
	 * onRequestPermissionsResult after the callback is answered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Lets onRequestPermissionsResult tell the location request apart from requests made by the
	 * base class.
	 */
	private static final int GEOLOCATION_REQUEST_CODE = 1;
	private static String[] LOCATION_PERMISSIONS = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static ParentChecker helper = new ParentChecker();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website151693_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (themeResId == -1) {
			themeResId = com.mivorio.dev22397.app21851.ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Website151693_activity_title);

		// CookieSyncManager.getInstance() in onPause, onResume and onPageFinished needs
		// createInstance() to have run first.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		
	    webView.setWebChromeClient(new WebChromeHandler());

	    if (geolocationEnabled) {
	        // enable Geolocation permissions prompt
	        webView.getSettings().setGeolocationEnabled(true);
	    }

		webView.setWebViewClient(new WebViewEventHandler());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name; for package p it becomes
		// /data/data/p/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies exist only from API 21, so these calls are
		// guarded.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// Enable third-party cookies
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (android.os.Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		
		// Pinch zoom still works when zoomEnabled is true; only the on-screen zoom buttons are
		// hidden.
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to another app as a view intent with the URL and MIME type. If no
		// app handles that pair, the URL alone is passed to IntentLauncher.openUrl.
		webView.setDownloadListener(new DownloadListener() {
		     @Override
		     public void onDownloadStart(String url, String userAgent,
		             String contentDisposition, String mimetype, long contentLength) {
		         Intent intent = new Intent(Intent.ACTION_VIEW);
		         intent.setDataAndType(Uri.parse(url), mimetype);
		         try {
		        	 startActivity(intent);
		         }
		         catch(ActivityNotFoundException ex) {
		        	 IntentLauncher.openUrl(webView.getContext(), url);
		         }
		     }
		});

		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		// A saved bundle always wins: a recreated activity restores its history and ignores the
		// extra. The default resource URL is loaded only on a fresh start with no usable extra.
		if (savedInstanceState == null && url != null && !url.equals("")) {
			String fullUrl = "file:///android_asset/Website151693" + url;
			webView.loadUrl(fullUrl);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website151693_webview_content));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept so page callbacks can expand and collapse it. If a load already began
		// before the menu existed, it is expanded now.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshState();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the refresh item.
	 */
	protected final void updateRefreshState() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when no page is left behind does the key
		// reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)  {
		switch (menuItem.getItemId())  {
		case R.id.refresh :
			if (webView != null) {
				// After a load error the view shows about:blank, so reload() would only reload the
				// blank page; reloadUrl holds the page that actually failed.
				if (reloadUrl != null) {
					webView.loadUrl(reloadUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		default :
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. Lookup
	 * and call failures are caught, so a missing method simply does nothing.
	 */
	private void invokeWebViewMethod(String methodName) {
	    WebView webView = this.webView;
	    if (webView != null) {
	    	try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
	    }
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
    	// Only answers location requests that still have a pending callback; every other result
    	// goes to the base class.
    	if (code == GEOLOCATION_REQUEST_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
		    boolean allowed = false;
			// Allowed only when results is non-empty and every entry is granted. An empty array
			// counts as denied, and [GRANTED, DENIED] gives false.
			if (results.length > 0) {
				allowed = true;
				for (int result : results) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			// The last argument asks the WebView not to retain the decision, so the page is asked
			// again next time.
			pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
			// Clearing both fields stops a later result from answering a callback that was already
			// used.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
    	} else {
    		super.onRequestPermissionsResult(code, permissions, results);
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
			// Writes the back/forward list into the same bundle that onCreate passes to
			// restoreState.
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

	final class WebViewEventHandler extends WebViewClient {

		/**
		 * The last URL routed or handed off; when a load of about:blank comes in, routeUrl uses it
		 * to reopen what came before.
		 */
		String lastUrl = "";

		/**
		 * Records the URI as lastUrl before launching. Any exception shows the given message
		 * unless the id is 0, and returns false. Callers here ignore the result.
		 */
		private boolean startActivityWithFallback(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			
			try {
                 Intent intent = new Intent(action, uri);
				 startActivity(intent);
				 return true;
			}
			catch (Exception ex) {
				if (errorMessageId != 0) {
				    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like startActivityWithFallback, but IntentLauncher builds the intent from the URI and
		 * scheme, and any failure always shows the no-app message.
		 */
		private boolean startActivityForUri(Uri uri, String defaultNetwork) {
			lastUrl = uri.toString();

			try {
				Intent intent = IntentLauncher.createIntent(uri, defaultNetwork);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URL itself, because it was handed off or
		 * refused, and false to let it load. App URIs are checked first, then the fixed schemes,
		 * then the generic rules.
		 */
		private boolean routeUrl(WebView view, Uri uri) {
		    String scheme = uri.getScheme();
			String url = uri.toString();
		    
		    if (UriUtils.isAppUri(uri)) {
		    	if (!IntentLauncher.openAppUri(Website151693.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
		    	}
		    	lastUrl = url;
		    	return true;
		    }

		    // ACTION_DIAL opens the dialer with the number filled in, leaving the call to the
		    // user.
		    if ("tel".equals(scheme)) {
		    	startActivityWithFallback(Intent.ACTION_DIAL,
		    			IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
		    			R.string.dialer_not_available);
		    	return true;
		    } else if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startActivityForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
		    } else if ("mailto".equals(scheme)) {
		    	startActivityWithFallback(Intent.ACTION_VIEW,
		    			IntentFactory.prepareUri(uri, 5418),
		    			R.string.no_email_clients_configured);
		    	return true;
		    } else if ("geo".equals(scheme)) {
		    	startActivityWithFallback(Intent.ACTION_VIEW,
		    			IntentFactory.prepareUri(uri, 5418),
		    			R.string.no_app_found_to_open_map_location);
		    	return true;
		    } else if ("market".equals(scheme)) {
		    	startActivityWithFallback(Intent.ACTION_VIEW,
		    			IntentFactory.prepareUri(uri, 5432),
		    			R.string.no_app_found_to_open_market_link);
		    	return true;
		    } else if ("vnd.youtube".equals(scheme)) {
		    	startActivityWithFallback(Intent.ACTION_VIEW,
		    			IntentFactory.prepareUri(uri, 5383),
		    			R.string.no_app_found_to_open_url);
		    	return true;
		    } else {
				// Web URIs stay in the WebView. Other schemes are converted and opened outside. On
				// an exception, the message names the most specific URI available: the web URI,
				// then the converted one, then the original.
				if (externalSchemesEnabled) {
					Uri outputUri = null;
					try {
						if (UriUtils.isWebUri(uri)) {
							lastUrl = url;
							return false;
						}
						outputUri = IntentFactory.toExternalUri(uri);
						url = outputUri.toString();
						try {
							IntentLauncher.openUrl(view.getContext(), url);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = url;
						return true;
					} catch (Exception ex) {
						if (UriUtils.isWebUri(uri)) {
							Toast.makeText(getApplicationContext(), 
									getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT)
									.show();
							lastUrl = url;
							return true;
						}
						if (outputUri != null) {
							Toast.makeText(getApplicationContext(), 
									getString(R.string.failed_to_open_url, UriUtils.toDisplayString(outputUri)), Toast.LENGTH_SHORT)
									.show();
							lastUrl = url;
							return true;
						}
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)
								.show();
						lastUrl = url;
						return true;
					}
				}
			    // This asset URL always loads in place.
			    if ("file:///android_asset/webkit/".equals(url)) {
			        return false;
			    }
				// A load of about:blank is replaced. If lastUrl used one of the listed handed-off
				// schemes, it is routed again, so lastUrl "tel:123" opens the dialer again; any
				// other lastUrl is loaded in the view.
				if ("about:blank".equalsIgnoreCase(url)) {
					Uri last = Uri.parse(lastUrl);
					boolean resolvedAsUri = false;
					if (last != null) {
						String lastScheme = last.getScheme();
						if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
							"market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
							resolvedAsUri = true;
						}
					}
					if (resolvedAsUri) {
						routeUrl(view, last);
					} else {
					    view.loadUrl(lastUrl);
                    }
					return true;
				}
			    // Any other URL is remembered and left for the WebView to load.
			    lastUrl = url;
			    return false;
		    }			
		}
		
		@TargetApi(Build.VERSION_CODES.N)
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and up the request already carries a parsed Uri, so it goes straight to
            // routeUrl.
            return routeUrl(view, request.getUrl());
	    }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: true stops the WebView from loading anything.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            
            Uri uri = Uri.parse(url);
            return routeUrl(view, uri);
        }

		/**
		 * Destroys the activity's WebView and clears the field; the null checks in onKeyDown, the
		 * refresh item, invokeWebViewMethod and onSaveInstanceState then skip it. Returning true
		 * tells the system the app handled the crash.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail renderProcessGoneDetail) {

			// release the web view once its render process has ended
			if(webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}

	    private void showConnectionErrorDialog(final WebView view, String eventUrl) {
			// Acts only when the failing URL is the page that began loading, not one of its
			// resources. The content is swapped for about:blank, and the dialog appears only while
			// resumed and not finishing.
			if (reloadUrl != null && reloadUrl.equals(eventUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Website151693.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (reloadUrl != null) {
										// Reads reloadUrl when the button is clicked, not when the
										// dialog was built.
										view.loadUrl(reloadUrl);
									}
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					alert.create().show();
				}
			}
		}

		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        // Both error overloads go through showConnectionErrorDialog, so old and new API levels
	        // behave the same.
	        showConnectionErrorDialog(view, failingUrl);
	    }

		@TargetApi(Build.VERSION_CODES.N)
		@Override                   
		public void onReceivedError(WebView view, WebResourceRequest  req, WebResourceError rerr) {
			// Handled the same way as the deprecated overload
			rerr.getErrorCode();
			// This overload also fires for subresource failures; comparing with reloadUrl inside
			// showConnectionErrorDialog filters those out.
			showConnectionErrorDialog(view, req.getUrl().toString());
		}

		@Override                                               
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view,url);
		}

		@Override                                                                         
		public void onLoadResource(WebView view, String url)                          
		{                                                                                 
		}

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	// The blank error page must not replace the URL that Retry and refresh reload.
	    	if (!url.equals("about:blank")) {
	    	    reloadUrl = url;
	    	}
	    	loading = true;
	    	updateRefreshState();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	loading = false;
	    	if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	    	}
	    	// Saves cookies from the finished page to storage.
	    	CookieSyncManager.getInstance().sync();
	    	// Clearing history once the blank page finishes leaves onKeyDown nothing to go back
	    	// to, so back leaves the activity instead of reaching the failed page.
	    	if (url.equals("about:blank")) {
	    		view.clearHistory();
	    	}
	    }
	}

	final class WebChromeHandler extends WebChromeClient {
	
		@Override
        public void onExceededDatabaseQuota(String dbUrl, String name, long quota, long estimatedSize, long availableSize, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
        }
	
	    /**
	     * Asks for location permissions before granting geolocation to a page.
	     */
	    @Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
	    	if (geolocationEnabled) {
		    	// If both fine and coarse location are already granted, the page gets location at
		    	// once with no prompt.
		    	if (android.support.v4.content.ContextCompat.checkSelfPermission(Website151693.this, Manifest.permission.ACCESS_FINE_LOCATION)
		    			== PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website151693.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
		    		callback.invoke(origin, true, false);
		    	} else {
		    		// Stored before any asynchronous step, because the answer arrives later in
		    		// onRequestPermissionsResult or a dialog listener.
		    		pendingGeoCallback = callback;
		    		pendingGeoOrigin = origin;
		    		// When the system says to explain first, a dialog does so. OK requests the
		    		// permissions, while Cancel or dismissing the dialog denies the page.
		    		if (ActivityCompat.shouldShowRequestPermissionRationale(Website151693.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website151693.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE :
										ActivityCompat.requestPermissions(Website151693.this, LOCATION_PERMISSIONS, GEOLOCATION_REQUEST_CODE);
										break;
									case DialogInterface.BUTTON_NEGATIVE :
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Website151693.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, clickListener)
								.setNegativeButton(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
		    	    	// With no explanation needed, the system permission prompt is shown
		    	    	// directly.
		    	    	ActivityCompat.requestPermissions(Website151693.this, LOCATION_PERMISSIONS, GEOLOCATION_REQUEST_CODE);
					}
		    	}
	    	} else {
	    		// With geolocation turned off, every page request is denied.
	    		callback.invoke(origin, false, false);
	    	}
	    }
	}
}
