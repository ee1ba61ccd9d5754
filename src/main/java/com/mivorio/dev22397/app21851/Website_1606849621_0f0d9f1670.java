/*
 * Shows a web page inside an activity. onCreate sets up a WebView with JavaScript, storage,
 * cookies and zoom, then loads one of three things: a navigation asset page, the saved state, or a
 * default URL. AppWebViewClient sends each navigation through handleUrl. Links for apps, phone,
 * mail, maps, store, video and SMS go to other apps, and web links stay in the WebView. A failed
 * main-page load blanks the page and offers a retry. AppWebChromeClient answers geolocation
 * prompts, keeping the WebView callback in geoCallback and geoOrigin until the dialog or
 * onRequestPermissionsResult settles it. The clients and the lifecycle and menu methods share
 * currentUrl, pageLoading and resumed.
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

public class Website_1606849621_0f0d9f1670 extends MivorioActivity {
    /**
     * Request code that links the requestPermissions calls made from the geolocation prompt to the
     * REQUEST_LOCATION case in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Both location permissions are requested together, and the prompt grants access at once only
     * when both are already held.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Static, so every instance of this activity shares one checker for isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    WebView webView;
    MenuItem refreshItem;

    /**
     * Last URL other than about:blank seen in onPageStarted. The retry dialog and the refresh item
     * use it to return to the real page rather than the blank placeholder.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause. The retry dialog is shown only while it is true.
     */
    private boolean resumed;
    int themeId = -1;
    private int pendingId = -1;
    private boolean externalHandling = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. It lets onCreateOptionsMenu show the
     * loading state when the menu is built in the middle of a load.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation answer, held while the system permission flow runs.
     * onRequestPermissionsResult invokes it and then clears it together with geoOrigin.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or an
     * exception thrown inside it is swallowed, so lifecycle callers carry on either way.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // silently fail
            }
        }
    }

    /**
     * Expands the refresh item's action view to show that a page is loading, and onPageFinished
     * collapses it again. Does nothing until onCreateOptionsMenu has stored the item.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class AppWebChromeClient extends WebChromeClient {
        private AppWebChromeClient() {
        }

        /**
         * Grants twice the estimated database size and ignores the totals passed in. For example,
         * an estimate of 5 MB yields a 10 MB quota.
         */
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        /**
         * Denies at once when geolocation is off and grants at once when both permissions are
         * held. Otherwise it stores the callback and origin so the answer can come later from the
         * dialog or from onRequestPermissionsResult.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1606849621_0f0d9f1670.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website_1606849621_0f0d9f1670.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                geoCallback = callback;
                geoOrigin = origin;

                // When the system advises a rationale, a dialog explains the request first. OK
                // starts the system permission request, while Cancel or dismissing the dialog
                // denies the origin through the stored callback.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849621_0f0d9f1670.this, "android.permission.ACCESS_FINE_LOCATION")
                        || ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849621_0f0d9f1670.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website_1606849621_0f0d9f1670.this, locationPermissions, REQUEST_LOCATION);
                            }
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Website_1606849621_0f0d9f1670.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public final void onCancel(DialogInterface dialogInterface) {
                                    geoCallback.invoke(geoOrigin, false, false);
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(Website_1606849621_0f0d9f1670.this, locationPermissions, REQUEST_LOCATION);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * lastUrl records the last link routed by handleUrl, so a later about:blank navigation can
     * replay it.
     */
    final class AppWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Acts only when the failing URL equals currentUrl, so failed sub-resources do not trigger
         * it. It loads about:blank to hide the error page. onPageStarted leaves currentUrl
         * unchanged for that page, so Retry reloads the page that failed.
         */
        private void showRetryDialog(final WebView webView, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                webView.loadUrl("about:blank");

                // Skipped while the activity is paused or finishing. The blank page then stays,
                // and the refresh item can still reload currentUrl.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website_1606849621_0f0d9f1670.this);
                    dialog.setTitle("No Internet connection");
                    dialog.setMessage("Please check your connection and try again.");
                    dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            if (currentUrl != null) webView.loadUrl(currentUrl);
                        }
                    });

                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });

                    dialog.create().show();
                }
            }
        }

        /**
         * lastUrl is set before the attempt, so it holds the link even when no app can open it.
         * Any exception produces a toast and a false result.
         */
        private boolean openExternalUri(Uri uri, String uriType) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentLauncher.createIntent(uri, uriType);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Returns true when the link is handled here (sent to another app, replayed or dropped)
         * and false to let the WebView load it. Checks run in this order: app URIs, tel,
         * sms/smsto, mailto, geo, market, vnd.youtube, the externalHandling branch, then ordinary
         * URLs.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String schemeAndroid;
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // A failure to open an app URI is reported by a toast, but the method still returns
            // true, so the WebView never loads it.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website_1606849621_0f0d9f1670.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                startActivityForUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // Equals !externalHandling combined with an sms or smsto scheme. When
                // externalHandling is true, these schemes fall through to the externalHandling
                // branch below.
                if (!(externalHandling || !("sms".equals(scheme) || "smsto".equals(scheme)))) {
                    openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    startActivityForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    startActivityForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    startActivityForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    startActivityForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
            }

            // In this mode web URIs stay in the WebView and every other URI is converted and
            // passed to another app. Every caught exception ends in a toast and true, so the
            // WebView does not load the link.
            if (externalHandling) {
                Uri uriToOpen = null;
                String uriToOpenString = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    uriToOpen = IntentFactory.toExternalUri(uri);

                    uriToOpenString = uriToOpen.toString();
                    try {
                        IntentLauncher.openUrl(webView.getContext(), uriToOpenString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uriToOpenString;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (uriToOpen != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uriToOpen)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriToOpenString;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uriString;
                    return true;
                }
            } else if (!"file:///android_asset/webkit/".equals(uriString)) {
                if (!"about:blank".equalsIgnoreCase(uriString)) {
                    lastUrl = uriString;
                    return false;
                }

                // A blank page after an external scheme re-opens that link, anything else is reloaded
                boolean reopenExternally = false;
                // Example: after a mailto link, lastUrl holds the prepared mailto URI, so a blank
                // page sends it back through handleUrl. After an http page, lastUrl holds that
                // page and it is reloaded.
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    schemeAndroid = lastUri.getScheme();
                    if ("mivorio".equals(schemeAndroid)
                            || "tel".equals(schemeAndroid)
                            || "mailto".equals(schemeAndroid)
                            || "geo".equals(schemeAndroid)
                            || "market".equals(schemeAndroid)
                            || "vnd.youtube".equals(schemeAndroid)
                            || "sms".equals(schemeAndroid)
                            || "smsto".equals(schemeAndroid)) {
                        reopenExternally = true;
                    }
                }

                if (reopenExternally) {
                    // lastUri has one of the listed schemes and so is not about:blank, which means
                    // this call cannot reach the replay branch again.
                    handleUrl(webView, lastUri);
                } else {
                    webView.loadUrl(lastUrl);
                }
                return true;
            }
            return false;
        }

        /**
         * Works like openExternalUri but builds a plain Intent with the given action. Passing 0 as
         * messageId suppresses the toast on failure.
         */
        private boolean startActivityForUri(String action, Uri uri, int messageId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        public final void onLoadResource(WebView webView, String url) {
        }

        public final void onPageFinished(WebView webView, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after each finished page. This needs the
            // CookieSyncManager instance created in onCreate.
            CookieSyncManager.getInstance().sync();

            // Clearing history once about:blank has loaded makes canGoBack false, so onKeyDown
            // passes Back to the activity instead of stepping back to the failed page.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // about:blank is skipped so currentUrl keeps the last real page for Retry and refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            refreshMenuItem();
        }

        /**
         * Older callback form; both error callbacks lead to the same retry handling.
         */
        public final void onReceivedError(WebView webView, int errorCode, String errorDesc, String failingUrl) {
            showRetryDialog(webView, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(webView, request.getUrl().toString());
        }

        /**
         * Returning true tells the framework the app has handled the lost renderer, so the process
         * keeps running. The destroyed view's field is set to null, and the null checks in
         * onKeyDown, onOptionsItemSelected, onSaveInstanceState and invokeWebViewMethod then skip
         * it.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(webView, request.getUrl());
        }

        /**
         * A null or empty URL is consumed by returning true, so nothing loads.
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(webView, Uri.parse(url));
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1606849621_0f0d9f1670_activity_title);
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
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is resolved only while themeId still holds its -1 default.
        if (themeId == -1) themeId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Website_1606849621_0f0d9f1670_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new AppWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Third-party cookies and mixed contents available in A5.x devices
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives all four zoom and viewport settings. Pinch zoom stays available while
        // the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to an app that can view the URL with its MIME type. If no app exists, the
        // URL goes to IntentLauncher.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                    return;
                }
            }
        });

        // Check if we are preparing this activity for navigation page
        String urlInfo = "";
        Intent intent = getIntent();
        if (intent != null) {
            urlInfo = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

        if (savedInstanceState == null && urlInfo != null && !urlInfo.equals("")) {
            String pageUrl = "file:///android_asset/" + "Website_1606849621_0f0d9f1670" + urlInfo;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website_1606849621_0f0d9f1670_webview_content));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be built after a load has begun, so the loading state is applied here as
        // well as in onPageStarted.
        if (pageLoading) refreshMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while canGoBack is true; otherwise the default
        // key handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK || webView == null || !webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (webView != null) {
            // Loading currentUrl, rather than calling reload, returns from the about:blank
            // placeholder to the page that failed. reload is used only before any page has
            // started.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing resumed stops retry dialogs while paused. Cookie sync also stays stopped until
        // onResume starts it again.
        resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // Access counts as granted only if every entry is PERMISSION_GRANTED. For example,
                // [GRANTED, DENIED] is a denial, and an empty array, which means the request was
                // interrupted, is also a denial. The callback is cleared afterwards, so a second
                // result passes to super instead.
                if (geoCallback != null && geoOrigin != null) {
                    boolean granted = true;
                    if (grantResults.length > 0) {
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    } else {
                        granted = false;
                    }

                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (webView != null) {
            // Saves the WebView history into the bundle; onCreate restores it through
            // restoreState.
            webView.saveState(bundle);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The layout must contain the webView1 view that onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
