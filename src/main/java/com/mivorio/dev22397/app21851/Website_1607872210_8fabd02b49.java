/*
 * Shows one web page or bundled asset page in a WebView, with a toolbar refresh item, back-key
 * history and recovery from load errors. onCreate sets up the WebView and loads one of three
 * things: an asset page named by an intent extra, a restored saved state, or a default URL string.
 * PageWebViewClient sees each navigation and hands non-web schemes to other apps, recording
 * lastLoadedUrl as it goes. pageUrl holds the main page, so errors can offer a retry and refresh
 * can reload it. ChromeWebClient answers quota and geolocation prompts; a geolocation answer waits
 * in geoCallback/geoOrigin until a dialog choice or onRequestPermissionsResult settles it.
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

public class Website_1607872210_8fabd02b49 extends MivorioActivity {

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches to pass the answer to the pending geolocation callback.
     */
    private static java.lang.String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

    /**
     * Main page URL recorded in onPageStarted, skipping about:blank; showLoadError compares
     * failing URLs against it, and the retry button and the refresh item reload it.
     */
    private String pageUrl;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1607872210_8fabd02b49_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

    // -- begin inject code here --
    int resolvedId = -1;
    /**
     * Set in onCreate and set to null in onRenderProcessGone, which is why later callers check for
     * null before using it.
     */
    WebView webView;
    /**
     * Refresh action item from the options menu; null until onCreateOptionsMenu runs, so the
     * animation code checks it first.
     */
    MenuItem refreshItem;
    private int pendingCode = -1;
    /**
     * When true, routeUrl stops special-casing sms links and instead sends every non-web URI
     * through IntentFactory.toExternalUri to another app.
     */
    private boolean handleUnknownSchemes = false;
    /**
     * Set when a page starts and cleared when it finishes, so onCreateOptionsMenu can restart the
     * refresh animation if the menu is built mid-load.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; showLoadError shows its dialog only while this holds.
     */
    private boolean resumed;

    /**
     * Read in onCreate to enable WebView geolocation and in onGeolocationPermissionsShowPrompt;
     * while it is false every prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Pending geolocation answer, kept while the rationale dialog or system permission request is
     * open; onRequestPermissionsResult invokes it once and resets both fields to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method, an
     * access failure or an exception thrown by the method is silently ignored, and nothing happens
     * when the WebView is null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // -- end inject code here --

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -- begin inject code here --
        if (resolvedId == -1) resolvedId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Website_1607872210_8fabd02b49_activity_title);

        // The sync manager has to exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies are API 21 settings, so they are applied only
        // from that level up.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // One zoomEnabled flag drives pinch zoom, overview mode and wide viewport, while the
        // on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered as a view intent typed with its MIME type so a matching
        // viewer opens; if no activity accepts it, the bare URL goes to IntentLauncher.openUrl
        // instead.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // no viewer for this content type, hand the URL itself to another app
                    IntentLauncher.openUrl(Website_1607872210_8fabd02b49.this.webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below has to cover
        // both null and empty.
        String pageParameter = "";

		Intent intent = getIntent();

		if (intent != null) {
		    pageParameter = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

		String filename = null;
		if (savedInstanceState == null && pageParameter != null && !pageParameter.equals("")) {
            filename = "file:///android_asset/Website_1607872210_8fabd02b49" + pageParameter;
            if (!isWithinAssets(Uri.parse(filename))) {
                filename = null;
            }
		}

		// Order of choice: the asset page, then the restored state, then the default URL string
		// resource.
		if (filename != null) {
            webView.loadUrl(filename);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
            String url = getString(R.string.Website_1607872210_8fabd02b49_webview_content);
            webView.loadUrl(url);
		}
        // -- end inject code here --
	}
	
    /**
     * Accepts a URI only when its path starts with /android_asset/ and no decoded segment contains
     * a ".." part. Segments are split again on forward and back slashes because getPathSegments
     * decodes escapes: "/android_asset/a%2F..%2Fb" yields the one segment "a/../b", which splits
     * into "a", "..", "b" and is rejected. A null URI or null path returns false.
     */
    private static boolean isWithinAssets(Uri uri) {
        if (uri == null || uri.getPath() == null || !uri.getPath().startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[/\\\\]")) {
                if (part.equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    // -- begin inject code here --
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class ChromeWebClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, java.lang.String databaseIdentifier, long
                currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater
                                                    quotaUpdater)
        {
            // Grants twice the size the page estimated: an estimate of 5,000,000 bytes gives a
            // quota of 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions
                .Callback callback) {
		    // With both permissions already granted the origin is allowed at once and not
		    // retained. Otherwise the callback waits in fields until the user answers, either
		    // through the rationale dialog first or straight through the system request.
		    if (geolocationEnabled) {
		        if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607872210_8fabd02b49.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607872210_8fabd02b49.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale
                            (Website_1607872210_8fabd02b49.this, android.Manifest.permission
                                    .ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale
                            (Website_1607872210_8fabd02b49.this, android.Manifest.permission
                                    .ACCESS_COARSE_LOCATION)) {

                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int choice) {
                                switch (choice) {
                                    // -1 and -2 are DialogInterface.BUTTON_POSITIVE and
                                    // BUTTON_NEGATIVE: OK goes on to the system request and Cancel
                                    // denies the origin.
                                    case -1:
                                        ActivityCompat.
                                                requestPermissions(Website_1607872210_8fabd02b49
                                                                .this, locationPermissions,
                                                        1);
                                        break;
                                    case -2:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with back or an outside tap also denies, so the
                        // page still gets an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface
                                .OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website_1607872210_8fabd02b49.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions
                                (Website_1607872210_8fabd02b49.this, locationPermissions,
                                        1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app takes it, and turns
     * main-page load errors into a retry dialog. lastLoadedUrl keeps the last URL routed here so
     * an about:blank navigation can replay it.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastLoadedUrl = "";

	    /**
	     * Returns true when the navigation is consumed here and false to let the WebView load it.
	     * Checks run in order: app URIs, then tel, then sms/smsto (only while handleUnknownSchemes
	     * is false), then mailto, geo, market and vnd.youtube, each sent to an intent. With
	     * handleUnknownSchemes set, web URIs load and anything else goes to an external app.
	     * Finally the asset webkit directory and about:blank are handled, and any other URL loads
	     * normally.
	     */
	    private boolean routeUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();

            String url = uri.toString();

            // An app URI that no app opens only shows a toast; the navigation is still consumed.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website_1607872210_8fabd02b49.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string
                            .failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = uri.toString();
                return true;
			}
            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Uri phoneUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);

                launchViewIntent(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);

                return true;
            }
            if ((!handleUnknownSchemes) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);

				return true;
            }
            if ("mailto".equals(scheme)) {
                launchViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);

                return true;
            }
            if ("geo".equals(scheme)) {
                launchViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);

                return true;
            }
            if ("market".equals(scheme)) {
                launchViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);

                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchViewIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);

                return true;
            }

            // Any exception from converting or launching is caught below; its toast names the web
            // URI, the converted URI if one was made, or otherwise the original URI.
            if (handleUnknownSchemes) {
                Uri appUri = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastLoadedUrl = url;
                        return false;
                    }

                    appUri = IntentFactory.toExternalUri(uri);

                    url = appUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string
                                .no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastLoadedUrl = url;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString
                                (uri))), Toast.LENGTH_SHORT).show();
                    else if (appUri != null)
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .failed_to_open_url, UriUtils.toDisplayString(appUri)), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = url;
                    return true;
                }
            }
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUrl = Uri.parse(lastLoadedUrl);
				if (lastUrl != null) {
					String lastScheme = lastUrl.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
							|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						routeUrl(view, lastUrl);
						return true;
					} else {
						view.loadUrl(lastLoadedUrl);
					}
				} else {
					view.loadUrl(lastLoadedUrl);
				}
                return true;
            }
            lastLoadedUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything.
            if (url == null || url.equals("")) {
                lastLoadedUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);

            return routeUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            // The newer overload passes the request's URI to the same router, so both overloads
            // route alike.
            return routeUrl(view, request.getUrl());
        }

        /**
         * Records the URI, then starts the intent IntentLauncher.createIntent builds for the
         * scheme. Any exception gives a generic toast and a false result.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Records the URI before launching so a following about:blank can replay it. If starting
         * the activity throws, the given string resource is shown as a toast unless it is 0.
         * Returns whether an activity was started.
         */
        private boolean launchViewIntent(String action, Uri uri, int error) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception e) {
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are flushed to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            // Once the blank page that follows an error has loaded, the back history is dropped,
            // so the back key leaves the activity instead of stepping through earlier pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is kept out of pageUrl so retry and refresh reload the real page, not
            // the blank one.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads end in showLoadError.
            showLoadError(view, failingUrl);
        }

        /**
         * Acts only when the failing URL equals pageUrl, so a failing image or script leaves the
         * page alone. It swaps the content for about:blank and, while resumed and not finishing,
         * offers Retry, which reloads pageUrl, or Cancel, which only closes the dialog.
         */
        private void showLoadError(final WebView view, String url) {
            if (pageUrl != null && pageUrl.equals(url)) {
                view.loadUrl("about:blank");
                // notify user of error
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607872210_8fabd02b49.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (pageUrl != null) {
                                        view.loadUrl(pageUrl);
                                    }
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();

            // This callback can also report subresource failures; showLoadError's comparison with
            // pageUrl filters them out.
            showLoadError(view, request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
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
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and goes to the activity only when there is no
		// page to return to or the WebView is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// -- end inject code here --
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Request code 1 is only consumed while a geolocation prompt is pending; otherwise
                // the result goes to the superclass.
                if (geoCallback != null && geoOrigin != null) {
                    // Granted only if at least one result came back and every result is
                    // PERMISSION_GRANTED: [GRANTED, GRANTED] gives true, [GRANTED, DENIED] gives
                    // false, and an empty array, as from an interrupted request, gives false.
                    boolean granted = grantResults.length > 0;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }

                    geoCallback.invoke(geoOrigin, granted, false);
                    // Clearing both fields makes the callback fire only once.
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);

        // -- begin inject code here --
        if (loading) {
            startRefreshAnimation();
        }
        // -- end inject code here --
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {

   	  		// -- begin inject code here --
        	case R.id.refresh:
                if (webView != null) {
                    // Loads pageUrl rather than reloading, because after an error the WebView
                    // shows about:blank and reload would only reload that; reload is used only
                    // before any page has started.
                    if (pageUrl != null) {
                        webView.loadUrl(pageUrl);
                    } else {
                        webView.reload();
                    }
                }
        		return true;
    		// -- end inject code here --
		    default:
		        return super.onOptionsItemSelected(item);
    	}
	}
    
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    @Override
	public void onPause() {
		super.onPause();
		
  		// -- begin inject code here --
        invokeWebViewMethod("onPause");
        // Cookie syncing runs only while the activity is in the foreground and is restarted in
        // onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
        // -- end inject code here --
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// -- begin inject code here --
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        // Lets showLoadError show its dialog again.
        resumed = true;

        // -- end inject code here --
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -- begin inject code here --
		if (webView != null) {
			// This saved state is what onCreate hands to restoreState when the activity is
			// recreated.
			webView.saveState(outState);
		}
		// -- end inject code here --
	}
	
}
