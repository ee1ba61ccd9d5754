/*
 * Hosts one WebView screen that loads a bundled asset page, restored state or a start page from a
 * string resource, and decides for each link whether it loads in the view or goes out to another
 * app. CustomWebViewClient routes URLs by scheme in handleUrl and records the last handled link in
 * lastUrl. It also expands and collapses the refresh action view around page loads, and swaps a
 * failed current page for about:blank with a retry dialog. CustomWebChromeClient answers location
 * prompts, parking the pending callback and origin in fields until onRequestPermissionsResult
 * settles them. The lifecycle methods pause and resume the view and cookie syncing, and set the
 * resumed flag that gates the dialog.
 */
package com.mivorio.dev22397.app21851;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Website_1607871709_89eaf58784 extends MivorioActivity {
    /**
     * Assigned in onCreate and set to null by onRenderProcessGone, which is why later methods
     * check it for null before use.
     */
    WebView webView;
    /**
     * Last URL a page load started with, never about:blank. Refresh, Retry and the error check in
     * showRetryDialog all use it.
     */
    private String currentUrl;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it in only in that case.
     */
    int colorTheme = -1;
    private int pendingCount = -1;
    MenuItem refreshItem;
    /**
     * Switches the final branch of handleUrl. When false, ordinary links load inside the view and
     * SMS links are opened externally early. When true, only web URIs stay in the view and
     * everything else is converted and sent out.
     */
    private boolean externalOpenEnabled = false;
    /**
     * True between onPageStarted and onPageFinished, so a menu built mid-load can still show the
     * loading indicator.
     */
    private boolean pageLoading = false;
    /**
     * True only between onResume and onPause; the retry dialog is shown only while it is set.
     */
    private boolean resumed;
    /**
     * When false, geolocation stays off in onCreate and every location prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Pending location prompt, held across the rationale dialog and the permission request, then
     * answered and cleared in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are requested together, always with request code 1.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Shared by all instances; used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

    // Calls a WebView lifecycle method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        // The view may already have been destroyed after a renderer crash.
        if (this.webView != null) {
            try {
                // getMethod with no parameter types finds the public no-argument overload.
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * The expanded action view of the refresh item serves as the loading indicator. Before the
     * menu exists this does nothing, and onCreateOptionsMenu catches up using pageLoading.
     */
    protected final void startRefreshIndicator() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Starts empty and records the last URL that was handled or passed to the view. It is
         * replayed when about:blank is requested.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        CustomWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads share handleUrl, so the routing is the same whichever one the
            // platform calls.
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the view must not load the URL itself and false to let it load. Checks
         * run in order: app URIs, tel, SMS (only with external opening off), mailto, geo, market
         * and vnd.youtube, then the branch chosen by externalOpenEnabled.
         */
        private boolean handleUrl(WebView webView, Uri url) {
            String scheme = url.getScheme();
            String urlStr = url.toString();
            if (UriUtils.isAppUri(url)) {
                // The link counts as handled even if opening fails; only a toast reports the
                // failure.
                if (!IntentLauncher.openAppUri(Website_1607871709_89eaf58784.this, url)) {
                    Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), Website_1607871709_89eaf58784.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The method returns true even when no dialer exists, because launchIntent
                // shows the toast.
                launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else {
                boolean isSMS = "sms".equals(scheme) || "smsto".equals(scheme);
                // With external opening on, SMS links skip this branch and reach the conversion
                // path at the end.
                if (!Website_1607871709_89eaf58784.this.externalOpenEnabled && isSMS) {
                    openExternalIntent(IntentFactory.prepareUri(url, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                    return true;
                } else {
                    if ("geo".equals(scheme)) {
                        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                        return true;
                    } else if ("market".equals(scheme)) {
                        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                        return true;
                    } else if ("vnd.youtube".equals(scheme)) {
                        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                        return true;
                    } else if (!Website_1607871709_89eaf58784.this.externalOpenEnabled) {
                        // The webkit asset URL passes straight to the view without touching
                        // lastUrl.
                        if ("file:///android_asset/webkit/".equals(urlStr)) {
                            return false;
                        } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                            // An error page was shown; replay the last link that was handled
                            Uri invalidUri = Uri.parse(this.lastUrl);
                            // A last link with one of the listed schemes is sent back through
                            // handleUrl so its app opens again. Any other last link is loaded in
                            // the view. Returning true keeps the blank page itself from loading.
                            boolean shouldRestore = false;
                            if (invalidUri != null) {
                                String str2 = invalidUri.getScheme();
                                if ("mivorio".equals(str2) || "tel".equals(str2) || "mailto".equals(str2) || "geo".equals(str2) || "market".equals(str2) || "vnd.youtube".equals(str2) || "sms".equals(str2) || "smsto".equals(str2)) {
                                    shouldRestore = true;
                                }
                            }
                            if (shouldRestore) {
                                handleUrl(webView, invalidUri);
                            } else {
                                webView.loadUrl(this.lastUrl);
                            }
                            return true;
                        } else {
                            // An ordinary page is recorded, and the view then loads it.
                            this.lastUrl = urlStr;
                            return false;
                        }
                    } else {
                        Uri intent = null;
                        String uriStr = null;
                        try {
                            // Web URIs still load in the view when external opening is on.
                            if (UriUtils.isWebUri(url)) {
                                this.lastUrl = urlStr;
                                return false;
                            }
                            // Other URIs are converted, and lastUrl stores the converted form
                            // rather than the original.
                            intent = IntentFactory.toExternalUri(url);
                            uriStr = intent.toString();
                            try {
                                IntentLauncher.openUrl(webView.getContext(), uriStr);
                            } catch (ActivityNotFoundException e2) {
                                Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            this.lastUrl = uriStr;
                            return true;
                        } catch (Exception e3) {
                            if (UriUtils.isWebUri(url)) {
                                Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), Website_1607871709_89eaf58784.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                                this.lastUrl = urlStr;
                                return true;
                            } else if (intent != null) {
                                Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), Website_1607871709_89eaf58784.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intent)), Toast.LENGTH_SHORT).show();
                                this.lastUrl = uriStr;
                                return true;
                            } else {
                                Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), Website_1607871709_89eaf58784.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                                this.lastUrl = urlStr;
                                return true;
                            }
                        }
                    }
                }
            }
        }

        private boolean launchIntent(String action, Uri uri, int errorStringId) {
            // Stored before the launch attempt, so even a failed launch becomes the link that
            // about:blank replays.
            this.lastUrl = uri.toString();
            try {
                Intent webIntent = new Intent(action, uri);
                Website_1607871709_89eaf58784.this.startActivity(webIntent);
                return true;
            } catch (Exception e) {
                // An id of 0 suppresses the toast.
                if (errorStringId != 0) {
                    Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // The about:blank placeholder must not overwrite currentUrl, so Retry and Refresh
            // still aim at the real page.
            if (!url.equals("about:blank")) {
                Website_1607871709_89eaf58784.this.currentUrl = url;
            }
            Website_1607871709_89eaf58784.this.pageLoading = true;
            Website_1607871709_89eaf58784.this.startRefreshIndicator();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Website_1607871709_89eaf58784.this.pageLoading = false;
            if (Website_1607871709_89eaf58784.this.refreshItem != null) {
                // Hides the loading indicator started in onPageStarted.
                android.support.v4.view.MenuItemCompat.collapseActionView(Website_1607871709_89eaf58784.this.refreshItem);
            }
            // Cookies are pushed to storage after every page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history once the blank placeholder finishes removes every back entry.
                // onKeyDown then falls through to the activity instead of stepping back onto the
                // placeholder.
                webView.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads funnel into showRetryDialog with the failing URL as a string.
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        private void showRetryDialog(final WebView webView, String url) {
            if (Website_1607871709_89eaf58784.this.currentUrl != null && Website_1607871709_89eaf58784.this.currentUrl.equals(url)) {
                webView.loadUrl("about:blank");
                // The view is blanked even when the dialog is skipped because the activity is
                // paused or finishing.
                if (Website_1607871709_89eaf58784.this.resumed && !Website_1607871709_89eaf58784.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607871709_89eaf58784.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website_1607871709_89eaf58784.this.currentUrl != null) {
                                // Reloads the real page, which onPageStarted kept out of
                                // currentUrl's reach of about:blank.
                                webView.loadUrl(Website_1607871709_89eaf58784.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed renderer's view is destroyed and the reference dropped. Returning true
            // tells WebView the app handled the crash, so the app process keeps running.
            if (Website_1607871709_89eaf58784.this.webView != null) {
                Website_1607871709_89eaf58784.this.webView.destroy();
                Website_1607871709_89eaf58784.this.webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webview, String urlString) {
            return super.shouldInterceptRequest(webview, urlString);
        }

        /**
         * Like launchIntent, records the URI first, but builds the intent with
         * IntentLauncher.createIntent for the scheme and always shows the generic toast on
         * failure.
         */
        private boolean openExternalIntent(Uri intentUri, String scheme) {
            this.lastUrl = intentUri.toString();
            try {
                Website_1607871709_89eaf58784.this.startActivity(IntentLauncher.createIntent(intentUri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Website_1607871709_89eaf58784.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    final class CustomWebChromeClient extends WebChromeClient {
        CustomWebChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long bestCurrentQuotaB, long bestEstimatedAdjustedDatabaseQuotaB, long totalSizeB, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, a 5 MB estimate allows 10 MB.
            quotaUpdater.updateQuota(2 * bestEstimatedAdjustedDatabaseQuotaB);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation disabled, control drops to the final invoke, which denies.
            if (Website_1607871709_89eaf58784.this.geolocationEnabled) {
                // checkSelfPermission returns 0 when granted, so a missing fine or coarse
                // permission starts a request. If both are held, the origin is allowed at once
                // without being remembered.
                if (ContextCompat.checkSelfPermission(Website_1607871709_89eaf58784.this, "android.permission.ACCESS_FINE_LOCATION") != 0 || ContextCompat.checkSelfPermission(Website_1607871709_89eaf58784.this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    // Kept in fields because the answer arrives later, from the dialog or from
                    // onRequestPermissionsResult.
                    Website_1607871709_89eaf58784.this.geoCallback = callback;
                    Website_1607871709_89eaf58784.this.geoOrigin = origin;
                    // A rationale dialog is shown first when the system asks for one.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1607871709_89eaf58784.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Website_1607871709_89eaf58784.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String messageText = Website_1607871709_89eaf58784.this.getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // -2 is the negative button (Cancel), which denies the origin.
                                    case -2:
                                        Website_1607871709_89eaf58784.this.geoCallback.invoke(Website_1607871709_89eaf58784.this.geoOrigin, false, false);
                                        return;
                                    // -1 is the positive button (OK), which starts the real
                                    // permission request.
                                    case -1:
                                        ActivityCompat.requestPermissions(Website_1607871709_89eaf58784.this, Website_1607871709_89eaf58784.locationPermissions, 1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website_1607871709_89eaf58784.this).setMessage(messageText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without a button denies, the same as
                                // Cancel.
                                Website_1607871709_89eaf58784.this.geoCallback.invoke(Website_1607871709_89eaf58784.this.geoOrigin, false, false);
                            }
                        }).create().show();
                        return;
                    }
                    // With no rationale needed, the request goes out directly, and the answer
                    // comes back with code 1.
                    ActivityCompat.requestPermissions(Website_1607871709_89eaf58784.this, Website_1607871709_89eaf58784.locationPermissions, 1);
                    return;
                }
                callback.invoke(origin, true, false);
                return;
            }
            callback.invoke(origin, false, false);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1607871709_89eaf58784_activity_title);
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
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.colorTheme == -1) {
            // Resolved only if still unset.
            this.colorTheme = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Website_1607871709_89eaf58784_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new CustomWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new CustomWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Builds the database path from the package name, so this app gets
        // "/data/data/com.mivorio.dev22397.app21851/databases/".
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // These two calls need API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Each download is offered to an app that can view the URL with its MIME type. If none
        // exists, it falls back to IntentLauncher.openUrl with the plain URL.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website_1607871709_89eaf58784.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(Website_1607871709_89eaf58784.this.webView.getContext(), url);
                }
            }
        });
        String strUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null, which is treated the same as an empty string below.
            strUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        // Saved state takes priority over a NAVIGATION_PAGE extra. Without either, the start page
        // loads.
        if (savedInstanceState != null || strUrl == null || strUrl.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Website_1607871709_89eaf58784_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Website_1607871709_89eaf58784".concat(String.valueOf(strUrl));
            if (isAssetPage(Uri.parse(pageUrl))) {
                this.webView.loadUrl(pageUrl);
            } else {
                this.webView.loadUrl(getString(R.string.Website_1607871709_89eaf58784_webview_content));
            }
        }
    }

    // A page must not step out of the asset folder with ".." path segments.
    private static boolean isAssetPage(Uri uri) {
        // A URI without a path is rejected.
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // Splits on forward or back slashes. For example, "/android_asset/x/../y" gives "",
        // "android_asset", "x", "..", "y", and the ".." rejects it.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is captured for the indicator, which is expanded at once if a load is already
        // running.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the view's history first, and reaches the activity only when the view
        // is gone or has nothing to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // Reloads currentUrl rather than the displayed page, so Refresh on the blank error
            // page retries the real page. reload is used only before any page has started.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the view, stops cookie syncing, and clears resumed so no retry dialog appears
        // while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause; resumed becomes true only after the view and cookie syncing restart.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the view's history into the bundle that onCreate restores in preference to the
            // navigation extra.
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending prompt is handled here; anything else goes to the superclass.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, from an interrupted request, counts as denied, and any non-zero
        // entry denies. For example, {0, -1} gives false.
        boolean allowed = grantResults.length > 0;
        for (int b : grantResults) {
            if (b != 0) {
                allowed = false;
            }
        }
        this.geoCallback.invoke(this.geoOrigin, allowed, false);
        // Cleared after the single answer so a stale callback is never invoked again.
        this.geoCallback = null;
        this.geoOrigin = null;
    }
}
