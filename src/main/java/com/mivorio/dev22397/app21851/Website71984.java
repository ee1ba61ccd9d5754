/*
 * Shows one WebView screen and decides, link by link, whether a URL loads inside it or is handed
 * to another app. onCreate sets up the WebView and picks the first page: a bundled asset named by
 * a launch-intent extra, saved state, or a URL from a string resource. ChromeWebClient answers
 * storage-quota and geolocation prompts, and keeps a pending geolocation callback in activity
 * fields until onRequestPermissionsResult answers it. UrlWebViewClient records the last real page
 * in currentUrl, which the refresh item and the offline retry dialog also use, and keeps its own
 * lastLoadedUrl for replaying handed-off links. The lifecycle callbacks pause and resume the
 * WebView and cookie sync, and set the resumed flag that the error dialog checks.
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

/**
 * The overrides below supply the toolbar, analytics, layout and parent-lookup hooks that the base
 * activity calls.
 */
public class Website71984 extends MivorioActivity {

    /**
     * Static, so every instance shares it; it is only used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it is still -1.
     */
    int analyticsCode = -1;

    /**
     * Selects the routing mode in handleUrlOverride. When false, sms and smsto links go out
     * through openExternalUri and about:blank navigations replay lastLoadedUrl. When true, any
     * non-web URI that none of the fixed schemes catch is converted and opened in another app.
     */
    private boolean externalSchemesEnabled = false;
    /**
     * Set true in onPageStarted and false in onPageFinished, so a menu created mid-load can show
     * the refresh spinner at once.
     */
    private boolean loading = false;
    /**
     * When false, every geolocation prompt is denied and onCreate never turns on WebView
     * geolocation.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    
    /**
     * Holds the last page started other than about:blank, so refresh and Retry go back to the real
     * page rather than the blank placeholder.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showOfflineDialog uses it to avoid showing a dialog
     * while the screen is not in front.
     */
    private boolean resumed;
    
    WebView webView;

    /**
     * Null until onCreateOptionsMenu runs, which is why every use checks it first.
     */
    MenuItem refreshItem;
    
    /**
     * Expanding the refresh item's action view serves as the loading indicator; onPageFinished
     * collapses it again.
     */
    protected final void updateRefreshItem() {
    	if (refreshItem != null) {
    		android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    	}
    }

    /**
     * The prompt's callback and origin wait here between the permission request and its result,
     * because the system answer arrives in a separate activity callback.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    /**
     * Both permissions are requested together, and the result handler grants the page location
     * only if every entry came back granted.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
    
    /**
     * Lets onRequestPermissionsResult tell the location answer apart from requests it passes to
     * the base class.
     */
    private static final int REQUEST_LOCATION_ACCESS = 1;
    
    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method, an
     * access failure or an exception thrown inside it is swallowed, so the call simply has no
     * effect. Nothing happens while webView is null, for example after the render process has
     * gone.
     */
    private void callWebViewMethod(String method) {
        if (webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
                // Can't call method - ignore
            } catch (IllegalAccessException e) {
            	// Can't call method - ignore
            } catch (InvocationTargetException e) {
            	// Can't call method - ignore
            }
        }
    }
    
    final class ChromeWebClient extends WebChromeClient {
    	
    	@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB is answered with a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    	
    	@Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The third argument false means the denial is not remembered, so the page can ask
            // again on a later visit.
            if (geolocationEnabled == false) {
                callback.invoke(origin, false, false);
                return;
            }
            // Grant right away if both location permissions are already held.
            int check1 = android.support.v4.content.ContextCompat.checkSelfPermission(Website71984.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int check2 = android.support.v4.content.ContextCompat.checkSelfPermission(Website71984.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both permissions must already be held; holding only coarse location falls through to
            // a new request.
            if (check1 == PackageManager.PERMISSION_GRANTED && check2 == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // Request location permission
            locationCallback = callback;
            locationOrigin = origin;
            // A rationale is shown only when the system reports that one is due. OK then asks the
            // system, while Cancel or dismissing the dialog denies the page without asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Website71984.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website71984.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String reason = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Website71984.this, locationPermissions, REQUEST_LOCATION_ACCESS);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            locationCallback.invoke(locationOrigin, false, false);
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        locationCallback.invoke(locationOrigin, false, false);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Website71984.this)
                .setMessage(reason).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelHandler).create().show();
            } else {
                // The page's callback is answered later, in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Website71984.this, locationPermissions, REQUEST_LOCATION_ACCESS);
            }
        }
    }
    
    /**
     * Web links that should load in place return false from the override; links handed to dialer,
     * mail, maps, store or other apps return true, so the WebView does not try to load them.
     */
    final class UrlWebViewClient extends WebViewClient {

        /**
         * Starts empty and records the last URL that was allowed or handed off; the about:blank
         * branch reads it to replay that link.
         */
        String lastLoadedUrl = "";
        
        private void showOfflineDialog(final WebView view, String failedUrl) {
            // Reacts only when the failing URL is the page itself, so a failed image or script on
            // another URL leaves the page alone.
            if (currentUrl != null && currentUrl.equals(failedUrl)) {
                // Replace the failed page with a blank one
                view.loadUrl("about:blank");
                // The blank page is loaded even when the activity is paused, but the dialog is
                // shown only while resumed and not finishing.
                if (resumed == false || isFinishing()) {
                    // We're not running so ignore
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website71984.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Reads currentUrl at click time, so Retry reloads whatever page last
                        // started.
                        if (currentUrl != null) {
                        	view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
        
        /**
         * Returns true when it has consumed the navigation and false to let the WebView load it.
         * Checks run in order: app URIs, then fixed schemes, then the external mode, then the
         * asset and about:blank special cases, then the plain fallback.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            
            boolean handled = false;
            // App URIs are always consumed, even when opening them fails and only a toast is
            // shown.
            if (UriUtils.isAppUri(uri)) {
            	// Open the URI outside the WebView
            	if (IntentLauncher.openAppUri(Website71984.this, uri) == false) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
            	return true;
            }
            if ("tel".equals(scheme)) {
            	launchIntentForUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
            	handled = true;
            } else if (externalSchemesEnabled == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                handled = true;
            } else if ("mailto".equals(scheme)) {
            	launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            	handled = true;
            } else if ("geo".equals(scheme)) {
            	launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            	handled = true;
            } else if ("market".equals(scheme)) {
            	launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            	handled = true;
            } else if ("vnd.youtube".equals(scheme)) {
            	launchIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            	handled = true;
            } else if (externalSchemesEnabled) {
                // Web links stay in the WebView, anything else goes to an external app
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastLoadedUrl = urlString;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastLoadedUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Report the failure below
                }
                // Which toast appears depends on how far the try got. A converted URI is named as
                // the target and the link is consumed; otherwise the original URI is shown.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = urlString;
                return true;
            } else if (externalSchemesEnabled == false && "file:///android_asset/webkit/".equals(urlString)) {
                // Let the WebView load this page itself
                handled = false;
            } else if (externalSchemesEnabled == false && "about:blank".equalsIgnoreCase(urlString)) {
                // Check if the previous scheme was one that we should not have
                // loaded
                Uri lastLoadedUri = Uri.parse(lastLoadedUrl); 
                if (lastLoadedUri != null) {
                    boolean isMivorioLink = false;
                    String scheme2 = lastLoadedUri.getScheme();
                    if ("mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2)
                            || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                        isMivorioLink = true;
                    }
                    if (isMivorioLink) {
                        handled = true;
                        handleUrlOverride(view, lastLoadedUri);
                    } else {
                        view.loadUrl(lastLoadedUrl);
                        handled = true;
                    }
                } else {
                    // Fall back to reloading the last URL
                    view.loadUrl(lastLoadedUrl);
                    handled = true;
                }
            } else {
            	// Every other URL is recorded and loaded in the WebView.
            	lastLoadedUrl = urlString;
                handled = false;
            }
            return handled; 
        }
        
        /**
         * Records the URI before launching, so a later about:blank navigation replays it; any
         * launch failure becomes a toast and a false result.
         */
        private boolean openExternalUri(Uri uri, String appName) {
            lastLoadedUrl = uri.toString();
            try {
                Intent launch = IntentLauncher.createIntent(uri, appName);
                startActivity(launch);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * A message id of 0 suppresses the toast when no app can handle the intent.
         */
        private boolean launchIntentForUri(String action, Uri uri, int noAppErrMsgId) {
            lastLoadedUrl = uri.toString();
            try {
                Intent launch = new Intent(action, uri);
                startActivity(launch);
                return true;
            } catch (Exception e) {
                if (noAppErrMsgId != 0) {
                    Toast.makeText(getApplicationContext(), noAppErrMsgId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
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
            // Writes cookies to persistent storage after each page load.
            CookieSyncManager.getInstance().sync();
            // Clearing history when the blank page finishes keeps Back from returning to that
            // placeholder.
            if (url.equals("about:blank")) {
                // Drop the blank error page from the history
                view.clearHistory();
            }
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                // Keep the last real URL for reloading
                currentUrl = url;
            }
            // updateRefreshItem does nothing if the menu is not built yet; onCreateOptionsMenu
            // checks loading to catch up.
            loading = true;
            updateRefreshItem();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Offer a reload dialog if the current page failed
            showOfflineDialog(view, failingUrl);
        }
        
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Offer a reload dialog if the current page failed
            error.getErrorCode();
            // Same handling as the older overload, keyed on the request URL.
            showOfflineDialog(view, request.getUrl().toString());
        }
        
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Drop the WebView after its render process is gone
            if (webView != null) {
                // The WebView is destroyed and dropped, and true tells the system the app handled
                // the loss. Later code checks webView for null before using it.
                webView.destroy();
                webView = null;
            }
            return true;
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }
        
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest wrr) {
            // Both overrides funnel into handleUrlOverride; the string version consumes a null or
            // empty URL without loading it.
            return handleUrlOverride(view, wrr.getUrl());
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastLoadedUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));  
        }

    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
    	return helper.isReachable(this, "material");
    }

    private int pendingCode = -1;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is no page to go back to does
        // the base class handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Prefers currentUrl over reload so that refreshing from the blank error page
                // loads the failed page again rather than reloading about:blank.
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
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading when the menu is built, the spinner is started right away.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website71984_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected void setContentView() {
		setContentView(R.layout.webview_main);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a value already set from being resolved again.
        if (analyticsCode == -1) {
        	analyticsCode = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Website71984_activity_title);
        // The sync manager must exist before onPause, onResume and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl, so even the first page goes through the
        // routing and error handling.
        webView.setWebChromeClient(new ChromeWebClient());
        if (geolocationEnabled) {
            // Enable location API access
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName()
                + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            // Allow mixed http/https content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // The same zoomEnabled flag switches pinch zoom, overview fitting and the wide viewport
        // together, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are first offered to an app that views the given MIME type; if no such app
        // exists, the URL is opened through IntentLauncher instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);    
                }
            }
        });
        String action = "";
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
        	action = launchIntent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && action != null && action.equals("") == false) {
            // Navigation pages are loaded from the app's assets
            String url = "file:///android_asset/Website71984" + action;
            webView.loadUrl(url);   
        } else if (savedInstanceState != null) {
            // Pairs with saveState in onSaveInstanceState, restoring the history instead of
            // loading the start page again.
            webView.restoreState(savedInstanceState);   
        } else {
            webView.loadUrl(getString(R.string.Website71984_webview_content));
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
    public void onPause() {
        super.onPause();
        // Stopping cookie sync here and restarting it in onResume keeps syncing to the time the
        // screen is in front.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Location is granted only if the result array is non-empty and every entry is granted; an
        // empty array counts as a denial. Clearing the fields afterwards keeps a later result from
        // answering the same prompt twice.
        if (requestCode == REQUEST_LOCATION_ACCESS && locationCallback != null && locationOrigin != null) {
            boolean grantedPermission = false;
            if (grantResults.length > 0) {
                grantedPermission = true;
                for (int i = grantResults.length - 1; i >= 0; i--) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grantedPermission = false;
                        break;
                    }
                }
            }
            locationCallback.invoke(locationOrigin, grantedPermission, false);
            locationCallback = null;
            locationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
            // Saves the WebView's history into the same bundle that onCreate passes to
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
}
