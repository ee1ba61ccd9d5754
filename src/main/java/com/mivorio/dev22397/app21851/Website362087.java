/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, the saved
 * WebView state, or a default URL from resources, and sends non-web links to other apps. onCreate
 * configures the WebView, and onPause/onResume pause and resume it and cookie sync along with the
 * activity. UrlWebViewClient intercepts each navigation in handleUrl and remembers the last URL in
 * lastUrl. It records the page being loaded in failedUrl for refresh and retry, and sets the
 * loading flag that drives the refresh action view. ChromeClient holds a geolocation callback in
 * pendingCallback/pendingOrigin until onRequestPermissionsResult answers it.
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

public class Website362087 extends MivorioActivity {
	/**
	 * Both location permissions are requested together under request code 1, the only code
	 * onRequestPermissionsResult handles itself.
	 */
	private static String[] locationPermissions = new String[] {
	    Manifest.permission.ACCESS_FINE_LOCATION,
	    Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Static and shared by every instance; here it is used only by isParentReachable.
	 */
	private static ParentChecker helper = new ParentChecker();

	/**
	 * -1 means no theme has been resolved yet; onCreate fills it once.
	 */
	int themeId = -1;
	WebView webView;
	/**
	 * True between onResume and onPause; handleLoadError shows its dialog only while this holds
	 * and the activity is not finishing.
	 */
	private boolean resumed;
	MenuItem refreshItem;
	/**
	 * Holds the last page whose load started, other than about:blank; refresh, the Retry button
	 * and handleLoadError all use it.
	 */
	private String failedUrl;
	private int pendingCode = -1;
	/**
	 * When true, sms links and any scheme not matched earlier in handleUrl go through the
	 * external-handling branch instead.
	 */
	private boolean externalHandling = false;
	
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built during a load can show
	 * the refresh item as busy.
	 */
	private boolean loading = false;
	
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Hold a geolocation prompt's callback and origin while a permission request or rationale
	 * dialog is open; onRequestPermissionsResult answers them and clears both.
	 */
	private GeolocationPermissions.Callback pendingCallback = null;
	private String pendingOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name and calls it. Missing methods and
	 * exceptions thrown by the call are swallowed, so the call becomes a no-op rather than a
	 * crash. Nothing happens while webView is null, as after onRenderProcessGone.
	 */
	private void invokeWebViewMethod(String methodName) {
	    if (webView != null) {
	        try {
	            Method m = WebView.class.getMethod(methodName);
	            m.invoke(webView);
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
	    }
	}
	
	/**
	 * The busy state is shown by expanding the refresh item's action view; onPageFinished
	 * collapses it. refreshItem is null until onCreateOptionsMenu runs.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website362087_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Resolved only while still unset, so an already resolved theme is not looked up again.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

		setToolbarTitle(R.string.Website362087_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// The WebView setting must be on for pages to reach
		// ChromeClient.onGeolocationPermissionsShowPrompt.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// The mixed-content and third-party cookie settings exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			//noinspection deprecation
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives zoom support, overview mode and wide viewport. The on-screen zoom
		// buttons stay hidden either way, so pinch zoom is the only control.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// First tries a VIEW intent with the download URL and its MIME type. If no activity
		// handles that pair, the plain URL goes to IntentLauncher.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {

					Website362087.this.startActivity(i);

				} catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
				}

			}
		});

		// A NAVIGATION_PAGE extra selects a bundled asset page on a fresh start. Otherwise saved
		// state is restored, or the default content is loaded.
		String webViewPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			webViewPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
		}
		// Saved state wins over the extra, so recreation restores history rather than reloading
		// the first page. On a fresh start with no extra or an empty one, the resource URL is
		// loaded.
		if (savedInstanceState != null || webViewPage == null || webViewPage.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Website362087_webview_content));
			}
		}
		else {
			webViewPage = "file:///android_asset/Website362087" + webViewPage;
			webView.loadUrl(webViewPage);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	
	    // Kept so the WebViewClient can expand and collapse it as loads start and finish. A load
	    // already under way when the menu is built is shown at once.
	    refreshItem = menu.findItem(R.id.refresh);
	    
	    if (loading) {
	    	updateRefreshItem();
	    }
	    
	    return super.onCreateOptionsMenu(menu);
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
	    // Back first walks the WebView's history. Only when there is no earlier page, or no
	    // WebView, does the activity handle the key.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.refresh:
	            // Reload current URL
	        	if (webView != null) {
		    		// failedUrl is the last non-blank page started, so refresh reloads that page
		    		// even while the view shows about:blank after an error. reload() is used only
		    		// before any page has started.
		    		if (failedUrl != null) {
		    			webView.loadUrl(failedUrl);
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
	public void onPause() {
		super.onPause();
		// Paired with onResume, so the WebView and cookie sync are paused and resumed together
		// with the activity.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// Only the location request (code 1) with a callback still waiting is answered here;
		// everything else goes to the superclass.
		if (requestCode != 1 || pendingCallback == null || pendingOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Every result must be granted. An empty array, which is what an interrupted request
		// yields, counts as a denial. The final false asks the WebView not to remember the
		// decision.
		if (grantResults.length > 0) {
			boolean granted = true;

			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			pendingCallback.invoke(pendingOrigin, granted, false);
		}
		else {
			pendingCallback.invoke(pendingOrigin, false, false);
		}

		// Cleared so a later result cannot answer the same callback a second time.
		pendingCallback = null;
		pendingOrigin = null;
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
			// Stores the back/forward list in the bundle that onCreate hands to restoreState.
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
	
	/**
	 * Decides the fate of each navigation. It returns true when it dealt with the URL itself, by
	 * launching another app, showing a toast or starting a different load, and false when the
	 * WebView should load it.
	 */
	private class UrlWebViewClient extends WebViewClient {
		
		/**
		 * Last URL seen or launched; an about:blank navigation replays it.
		 */
		String lastUrl = "";

		private boolean handleUrl(WebView view, Uri uri) {
			boolean processed = false;
			
			String scheme = uri.getScheme();
			String urlString = uri.toString();


            // App URIs are checked before any scheme and are handled the same way in either mode.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website362087.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
			if ("tel".equals(scheme)) {
				// The tel URI is rewritten by UriUtils.toDialUri first. ACTION_DIAL opens the
				// dialer with the number without placing the call.
				launchAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				processed = true;
			}
			else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				processed = true;
			}
			else if ("mailto".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				processed = true;
			}
			else if ("geo".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				processed = true;
			}
			else if ("market".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				processed = true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                processed = true;
			}
			// Handle opening external apps in external handling mode.
			else if (externalHandling) {
                // Web URIs return false and load in the WebView. Other URIs are converted and
                // opened externally. An exception anywhere in the try falls through to the toasts
                // below.
                Uri uriToLaunch = null;
                String launchUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = urlString;
                        return false;
                    }
                    uriToLaunch = IntentFactory.toExternalUri(uri);
                    launchUrl = uriToLaunch.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), launchUrl);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = launchUrl;
                    return true;
                }
                catch (Exception e) {}

                // After a failure, a web URI is reported but still not loaded, because the method
                // returns true.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                }
                else if (uriToLaunch != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uriToLaunch)), Toast.LENGTH_SHORT).show();
                    lastUrl = launchUrl;
                    return true;
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = urlString;
                return true;
			}
            else if ("file:///android_asset/webkit/".equals(urlString)) {
                // Let the WebView load its own asset page.
                return false;
            }
			else if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme))
					{
						processed = true;
					}
				}
				if (processed) {
					handleUrl(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// URLs handled above already set lastUrl in launchAction or launchIntent; only URLs
			// left to the WebView are recorded here.
			if (!processed) {
				lastUrl = urlString;
			}
			return processed;
		}
		
		/**
		 * lastUrl is set before launching, so even a failed launch is what a later about:blank
		 * replays. Returns whether startActivity succeeded.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			boolean success = false;
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				Website362087.this.startActivity(intent);
				success = true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return success;
		}
		
		/**
		 * Passing 0 for errorRes suppresses the toast when no activity can handle the intent.
		 */
		private boolean launchAction(String action, Uri uri, int errorRes) {
			boolean success = false;
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Website362087.this.startActivity(intent);
				success = true;
			}
			catch (Exception e) {
				if (errorRes != 0) {
					Toast.makeText(getApplicationContext(), errorRes, Toast.LENGTH_SHORT).show();
				}
			}
			return success;
		}

		/**
		 * Acts only when the error is for the page that was started (failedUrl), so errors for
		 * other URLs are ignored. It blanks the view and, in the foreground, offers Retry, which
		 * reloads failedUrl.
		 */
		private void handleLoadError(final WebView view, String url) {
			if (failedUrl != null && failedUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website362087.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (failedUrl != null) {
								view.loadUrl(failedUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder
							.create().show();
				}
			}
		}

        @Override
        public void onLoadResource(WebView view, String url) {
        }

		@Override
        public void onPageFinished(WebView view, String url) {
			// Finishing at about:blank clears the history, so after an error the back key does not
			// step onto the blank page or earlier pages.
			loading = false;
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
			// about:blank is skipped so failedUrl keeps the real page to retry after
			// handleLoadError blanks the view.
			if (!url.equals("about:blank")) {
				failedUrl = url;
			}
			loading = true;
			updateRefreshItem();
        }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // The WebView object is permanently in an invalid state. Recover from the crash
            // instead of crashing the app itself.
            if (webView != null) {
                // webView is null afterwards; onKeyDown, onOptionsItemSelected,
                // onSaveInstanceState and invokeWebViewMethod all check for that.
                webView.destroy();
                webView = null;
            }

            return true; // Returning true keeps the app from being killed.
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

		@TargetApi(24)
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean processed = true;
			// A null or empty URL is not loaded: the method returns true and lastUrl takes that
			// value.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			}
			else {
				lastUrl = url;
			}
			return processed;
		}
	}
	
	private class ChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url,
	            String databaseIdentifier, long currentQuota, long estimatedSize,
	            long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota runs out, it is raised to twice the estimated size: an estimate
			// of 5 MB grants 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt (String origin,
                GeolocationPermissions.Callback callback) {
			// If both permissions are already granted, the page is answered at once. Otherwise the
			// callback is stored and permissions are requested, directly or after a rationale
			// dialog. In that dialog OK requests them, and Cancel or dismissing it denies the
			// page.
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website362087.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website362087.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					pendingCallback = callback;
					pendingOrigin = origin;
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website362087.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Website362087.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Website362087.this, locationPermissions, 1);
					}
					else {
						String message = getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website362087.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingCallback.invoke(pendingOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingCallback.invoke(pendingOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website362087.this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.setOnCancelListener(cancelListener)
								.create().show();
					}
				}
			}
			else {
				// Geolocation is off for this screen, so every prompt is denied without asking the
				// user.
				callback.invoke(origin, false, false);
			}
		}
	}
}
