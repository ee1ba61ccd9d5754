/*
 * Hosts a WebView screen that loads one of three things: a bundled asset page named by an intent
 * extra, a saved WebView state, or a default address from a string resource. Link clicks are
 * routed by scheme. App, tel, sms, mailto, geo, market and YouTube links go to other apps through
 * intents, while ordinary pages stay in the WebView. WebPageClient records the last handled URL in
 * lastUrl and the latest real page start in homeUrl; the offline dialog and the refresh menu item
 * both reuse homeUrl. WebChromeClient2 parks location prompts in pendingGeoCallback and
 * pendingGeoOrigin until a dialog or onRequestPermissionsResult answers them.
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

public class Website58496 extends MivorioActivity {

    /**
     * Answers page requests for storage quota and for geolocation.
     */
    class WebChromeClient2 extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)    {
            // Grants twice the page's estimated database size and ignores the current and total
            // quota arguments; for example, an estimate of 5 MB yields a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When geolocationEnabled is false, every origin is refused without asking the user.
            if(geolocationEnabled) {
                // Both fine and coarse location must already be granted before the origin is
                // allowed; passing retain as false means WebView does not remember the answer for
                // later requests.
                if(android.support.v4.content.ContextCompat.checkSelfPermission(Website58496.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                   android.support.v4.content.ContextCompat.checkSelfPermission(Website58496.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Parks the callback and origin so the dialog listeners or
                    // onRequestPermissionsResult can answer later; a second prompt before the
                    // first is answered overwrites them.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    boolean shouldShowRequestPermissionRationale =
                      ActivityCompat.shouldShowRequestPermissionRationale(Website58496.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                      ActivityCompat.shouldShowRequestPermissionRationale(Website58496.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (shouldShowRequestPermissionRationale) {
                        // Show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's
                        // response! After the user sees the explanation, try again to request the permission.
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 is the value onRequestPermissionsResult
                                        // matches to answer the parked callback.
                                        ActivityCompat.requestPermissions(Website58496.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining the explanation denies the origin at once, and
                                        // no system permission request is made.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with Back or an outside tap also denies
                                // the origin.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website58496.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Website58496.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation off, the page is told no immediately.
                callback.invoke(origin, false, false);
            }
        }
  };

    /**
     * Decides, for each navigation, whether the WebView loads the URL or another app handles it.
     * It also shows an offline dialog on load errors and drives the refresh item's loading state.
     */
    class WebPageClient extends WebViewClient {
        /**
         * Starts empty; on navigation to about:blank, handleUrl reads it to hand a link off again
         * or reload it.
         */
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every request passes through unchanged.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Reacts only when the failing URL equals homeUrl, the latest non-blank page start;
         * failures of other URLs, such as subresources, are ignored.
         */
        private void showOfflineDialog(final WebView view, String failingUrl) {
            if (homeUrl != null && homeUrl.equals(failingUrl)) {
                // Blanks the view so the error page is not left showing; onPageFinished then
                // clears history for about:blank.
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing, so no
                // dialog is attached to a window that is going away.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website58496.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (homeUrl != null) {
                                // homeUrl still holds the failed URL because onPageStarted does
                                // not overwrite it with about:blank, so Retry reloads the page
                                // that failed.
                                view.loadUrl(homeUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true if an activity started, or false with a toast on any exception. lastUrl is
         * set before the attempt, so a failed target is still recorded. handleUrl passes the URI
         * scheme as action.
         */
        private boolean openExternalIntent(Uri uri, String action) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, action);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * An errorMessage of 0 suppresses the toast on failure; the return value reports whether
         * an activity was started.
         */
        private boolean launchIntent(String action, Uri data, int errorMessage) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the URL was consumed, meaning it was handed to another app or
         * re-dispatched, and false when the WebView should load it itself. Branches are tested in
         * order, so an app URI is handled before any scheme check, and externalLinks decides who
         * handles sms links.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // lastUrl is set whether or not opening the app URI succeeded.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website58496.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI for ACTION_DIAL, which opens the dialer
                // without placing a call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            } else if (externalLinks) {
                Uri externalUri = null;
                String finalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // If the conversion throws, externalUri stays null and the catch block reports
                    // the original URI.
                    Uri customUri = IntentFactory.toExternalUri(uri);
                    externalUri = customUri;
                    finalUrl = customUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), finalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = finalUrl;
                    return true;
                } catch (Exception e2) {
                    String message = null;
                    if (UriUtils.isWebUri(uri)) {
                        message = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
                        lastUrl = url;
                    } else if (externalUri != null) {
                        message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri));
                        lastUrl = finalUrl;
                    } else {
                        message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                        lastUrl = url;
                    }
                    if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri previousUri = Uri.parse(lastUrl);
                boolean openUri = false;
                // A previous URI with no scheme matches none of the names, so it takes the reload
                // branch.
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    if ("mivorio".equals(previousScheme) || "tel".equals(previousScheme) || "mailto".equals(previousScheme) || "geo".equals(previousScheme) || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme) || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                        openUri = true;
                    }
                }
                if (openUri) {
                    // The recursion cannot reach this branch again, because previousUri has one of
                    // the listed schemes rather than about:blank.
                    handleUrl(view, previousUri);
                } else {
                    view.loadUrl(lastUrl);
                }
            } else {
                // Any other URL loads in the WebView and becomes lastUrl.
                lastUrl = url;
                return false;
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are swallowed: returning true stops the WebView from loading
            // them, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later route through the same handleUrl logic, using the request's URI.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback; only a failure of homeUrl leads to the offline dialog.
            showOfflineDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Passes the request URL so that, as in the older callback, only a failure of homeUrl
            // triggers the dialog.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the crashed WebView. Returning true tells the system the app has
            // handled the loss, so the app process is not killed. Methods that null-check webView
            // then skip their work.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state and collapses the refresh action view that onPageStarted
            // expanded.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // Clears the whole back history whenever the about:blank placeholder finishes, so Back
            // after an offline failure leaves the activity rather than walking old pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skips about:blank so homeUrl keeps the last real page for Retry and the refresh
            // item.
            if (!url.equals("about:blank")) {
                homeUrl = url;
            }
            loading = true;
            // If the menu does not exist yet, onCreateOptionsMenu expands the item later based on
            // loading.
            updateRefreshItem();

        }
    }

    /**
     * Requested together; onRequestPermissionsResult allows the origin only if every result is
     * granted.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Shared by all instances; isParentReachable uses it.
     */
    private static MivorioActivity.ParentChecker navHelper = new MivorioActivity.ParentChecker();
    private String homeUrl;
    private boolean resumed;
    WebView webView;
    MenuItem refreshItem;
    /**
     * A value of -1 marks the theme as unresolved, so onCreate resolves it once.
     */
    int themeId = -1;
    private int lastCode = -1;
    /**
     * externalLinks, geolocationEnabled and zoomEnabled switch the routing in handleUrl, the
     * prompt path in WebChromeClient2, and the zoom settings in onCreate respectively.
     */
    private boolean externalLinks = false;
    private boolean loading = false;
    private boolean geolocationEnabled = false; 
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name via reflection. A missing method, an
     * access failure or an exception thrown by the method is silently ignored, and nothing happens
     * when webView is null.
     */
    private void invokeWebView(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Expanding the action view shows the loading indicator while a page loads.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website58496_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * themeId is resolved only when it still holds the -1 marker.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Website58496_activity_title);
        // Creates the cookie sync manager that onPause, onResume and onPageFinished later reach
        // through getInstance.
        CookieSyncManager.createInstance(this);
        // webView1 comes from the webview_main layout chosen in setContentView.
        this.webView = (WebView) findViewById(R.id.webView1);
 

        this.webView.setWebChromeClient(new WebChromeClient2());
        if (geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
 
        this.webView.setWebViewClient(new WebPageClient());
 
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database storage lives under the app's own data directory, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies need API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives every zoom and wide-viewport setting, while the on-screen zoom
        // buttons stay hidden either way.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
 
        // Hands each download to an app that can view the URL with its MIME type; if none exists,
        // falls back to opening the plain URL.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website58496.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(Website58496.this.webView.getContext(), url);
                }
            }
        });
 
        String webPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            webPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && webPage != null && !webPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Website58496" + webPage);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Website58496_webview_content));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Keeps the refresh item for the loading indicator; if a page is already loading when the
        // menu is built, the item is expanded now.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity handles the key only for other keys,
        // a null WebView, or empty history.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh loads homeUrl rather than the current entry, so after an offline blank page it
        // returns to the page that failed; it falls back to reload only when homeUrl is null.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            if (this.homeUrl != null) {
                this.webView.loadUrl(this.homeUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing; clearing resumed stops showOfflineDialog from
        // opening a dialog while paused.
        invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback is answered here, and the parked fields are
        // cleared afterwards. An empty grantResults, as from an interrupted request, counts as
        // denied.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allowed = false;
            if (grantResults.length > 0) {
                allowed = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing; setting resumed lets offline dialogs appear
        // again.
        invokeWebView("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // onCreate restores this saved state in preference to any initial URL.
            this.webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout that contains webView1.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
 }
