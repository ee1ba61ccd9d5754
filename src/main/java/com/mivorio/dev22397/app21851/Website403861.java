/*
 * Hosts a single WebView screen that loads either a safe asset page named by an intent extra,
 * saved state, or a default URL from resources, and configures JavaScript, storage, cookies, zoom
 * and downloads on it. Link navigation passes from the WebView through PageClient.handleUrl, which
 * either lets the page load in place or hands special schemes and outside links to other apps.
 * PageClient and the activity share currentUrl, loading and resumed: together these drive the
 * refresh item, the Refresh and Retry reloads, and whether a connection-error dialog may appear.
 * ChromeClient stores a pending geolocation callback and origin, and onRequestPermissionsResult
 * later answers and clears them.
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

public class Website403861 extends MivorioActivity {

    /**
     * Requested together under request code 1, and onRequestPermissionsResult grants location only
     * when every entry in the result is granted.
     */
    private static String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Static, so one checker serves every instance of this activity; isParentReachable passes it
     * the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Assigned in onCreate and set to null after the render process dies, which is why later
     * callers check it for null first.
     */
    WebView webView;
    /**
     * Stays null until the options menu is inflated, and until then updateRefreshItem and
     * onPageFinished skip it.
     */
    MenuItem refreshItem;
    /**
     * Holds the last URL whose load started, excluding about:blank. Refresh and Retry reload it,
     * and handleLoadError reacts only to errors for this URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause, and the connection-error dialog is shown only while it is
     * true.
     */
    private boolean resumed;
    /**
     * -1 means not yet resolved, so onCreate fills it only once.
     */
    int themeId = -1;
    private int position = -1;
    /**
     * Read by handleUrl to choose between loading ordinary links in place and handing them to
     * outside apps. It also decides whether sms links take their own branch.
     */
    private boolean openLinksExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so a menu
     * created mid-load still shows the loading state.
     */
    private boolean loading = false;
    /**
     * When false, ChromeClient denies each page's location request without asking the user.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives the five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with origin, this is a geolocation request waiting for the permission result. Both
     * are non-null only while a request is pending.
     */
    private GeolocationPermissions.Callback callback = null;
    private String origin = null;

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        // A null view after a render-process crash means there is nothing to call. Missing
        // methods, access failures and exceptions thrown by the method itself are all swallowed,
        // so pause and resume continue.
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    // Accepts a navigation page only if it resolves inside this page's asset folder.
    private static boolean isAssetPagePath(String page) {
        // The page is appended to the asset prefix before parsing, so "/help/a.html" yields the
        // segments android_asset, Website403861, help, a.html and passes.
        Uri uri = Uri.parse("file:///android_asset/Website403861" + page);
        for (String segment : uri.getPathSegments()) {
            // Backslashes count as separators and each piece is trimmed. Input such as "/x/../y",
            // "/x\\..\\y" or "/ .. /y" therefore contains a ".." piece and is rejected.
            for (String part : segment.replace('\\', '/').split("/")) {
                if (part.trim().equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Expanding the refresh item's action view marks a load in progress, and onPageFinished
     * collapses it again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website403861_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource, not from code.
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

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A theme already resolved is kept.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle((int) R.string.Website403861_activity_title);
        // The sync manager is created here because onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        // This is a static setting, and it lets pages loaded from file URLs, such as the asset
        // pages, keep cookies.
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 2 is compatibility mode, so a secure page may still load some insecure content.
            // Third-party cookies also need this API level.
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom works with the on-screen buttons hidden, and wide
        // pages open zoomed out to fit the screen.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // The download is handed to an app that views this URL and MIME type. If none matches, the
        // URL is opened by IntentLauncher instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website403861.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(Website403861.this.webView.getContext(), url);
                }
            }
        });
        // Without an intent, the empty string makes the check below fall back to saved state or
        // the default URL.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        // A page extra that is missing, empty or leaves the asset folder is ignored, and so is any
        // extra when the activity is recreated. Saved state then wins over the default URL.
        if (bundle != null || navigationPage == null || navigationPage.equals("") || !isAssetPagePath(navigationPage)) {
            if (bundle != null) {
                this.webView.restoreState(bundle);
                return;
            }
            this.webView.loadUrl(getString(R.string.Website403861_webview_content));
            return;
        }
        this.webView.loadUrl("file:///android_asset/Website403861" + navigationPage);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed still expands the refresh item.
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
        // Back first walks the WebView history, and only when none remains does the activity's
        // normal back handling run.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // currentUrl is preferred over reload because after a load error the view shows
            // about:blank, which reload would only repeat.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing, and clears resumed so no error dialog opens
        // while the activity is paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no pending request, go to the default handling.
        if (requestCode != 1 || this.callback == null || this.origin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is allowed only if every requested permission was granted.
        boolean z = false;
        // For example, {0, 0} gives true and {0, -1} gives false. An empty array, as from an
        // interrupted request, also gives false, since 0 means granted.
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    z = true;
                    break;
                } else if (grantResults[i] != 0) {
                    break;
                } else {
                    i++;
                }
            }
        }
        // The answer is not retained, so the WebView asks again next time. Clearing both fields
        // afterwards keeps a later result from reusing this callback.
        this.callback.invoke(this.origin, z, false);
        this.callback = null;
        this.origin = null;
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the WebView history so onCreate can restore it instead of loading the start
            // URL again.
            this.webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView((int) R.layout.webview_main);
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request for more database space is granted with twice the estimated size; for
            // example, an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        /**
         * There are three outcomes: deny at once when geolocation is off, allow at once when both
         * permissions are already held, or store the request and ask the user.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!Website403861.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Website403861.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(Website403861.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                callback.invoke(origin, true, false);
            } else {
                // Keep the request until the permission result arrives.
                Website403861.this.callback = callback;
                Website403861.this.origin = origin;
                // When Android advises a rationale for either permission, a dialog explains the
                // request first, and only its OK button asks the system.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website403861.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Website403861.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String string = Website403861.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // -2 is the negative button, which denies the request; -1 is the
                            // positive button, which starts the system request whose answer
                            // reaches onRequestPermissionsResult.
                            switch (i) {
                                case -2:
                                    Website403861.this.callback.invoke(Website403861.this.origin, false, false);
                                    return;
                                case -1:
                                    ActivityCompat.requestPermissions(Website403861.this, Website403861.LOCATION_PERMISSIONS, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog without a button also denies the request.
                    new android.support.v7.app.AlertDialog.Builder(Website403861.this).setMessage(string).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Website403861.this.callback.invoke(Website403861.this.origin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // With no rationale needed, the system request is made directly.
                ActivityCompat.requestPermissions(Website403861.this, Website403861.LOCATION_PERMISSIONS, 1);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * The last URL this client recorded or handed off. A later navigation to about:blank
         * replays it.
         */
        String lastUrl = "";

        private void handleLoadError(WebView webView, String failingUrl) {
            // Only a failure of the current main page counts, so a failing sub-resource with
            // another URL is ignored.
            if (Website403861.this.currentUrl != null && Website403861.this.currentUrl.equals(failingUrl)) {
                // The blank page replaces the error page. Since onPageStarted does not record
                // about:blank, currentUrl still names the failed page for Retry.
                webView.loadUrl("about:blank");
                // The dialog needs a visible activity that is not finishing; otherwise the page
                // just stays blank.
                if (Website403861.this.resumed && !Website403861.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website403861.this);
                    builder.setTitle((CharSequence) "No Internet connection");
                    builder.setMessage((CharSequence) "Please check your connection and try again.");
                    builder.setPositiveButton((CharSequence) "Retry", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website403861.this.currentUrl != null) {
                                webView.loadUrl(Website403861.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton((CharSequence) "Cancel", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        private boolean launchExternalUri(Uri uri, String scheme) {
            // The URI is recorded before launching, so a blank-page replay can retry it even if
            // the launch fails. Any launch failure shows a toast and returns false.
            this.lastUrl = uri.toString();
            try {
                Website403861.this.startActivity(IntentLauncher.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Website403861.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, and false to let it load in
         * place. Checks run in order: app URIs, tel, sms/smsto (only when links stay internal),
         * mailto, geo, market, vnd.youtube, then either the external-links branch or the in-place
         * branch.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean knownScheme = false;
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website403861.this, uri)) {
                    Toast.makeText(Website403861.this.getApplicationContext(), Website403861.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed, so a blank-page replay tries again.
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number goes to the dialer with DIAL, which shows it but does not place the
                // call.
                launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // With openLinksExternally on, sms links skip this branch and reach the
                // external-links handling below.
                if (!Website403861.this.openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else {
                    if (Website403861.this.openLinksExternally) {
                        // Links that are not internal are handed to an outside app.
                        Uri externalUri = null;
                        String externalUrl = null;
                        try {
                            // Web URLs still load inside the WebView even in this mode; only other
                            // schemes are converted and sent out.
                            if (UriUtils.isWebUri(uri)) {
                                this.lastUrl = url;
                                return false;
                            }
                            externalUri = IntentFactory.toExternalUri(uri);
                            externalUrl = externalUri.toString();
                        } catch (Exception e) {
                        }
                        if (externalUrl != null) {
                            try {
                                try {
                                    // A missing handler gives a toast, but the link still counts
                                    // as handled and is recorded.
                                    IntentLauncher.openUrl(webView.getContext(), externalUrl);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(Website403861.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                }
                                this.lastUrl = externalUrl;
                                return true;
                            } catch (Exception e2) {
                            }
                        }
                        // When conversion or opening failed, the toast names the most readable
                        // form available: the original web URI, the converted URI, or the raw URI.
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Website403861.this.getApplicationContext(), Website403861.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        } else if (externalUri != null) {
                            Toast.makeText(Website403861.this.getApplicationContext(), Website403861.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = externalUrl;
                            return true;
                        } else {
                            Toast.makeText(Website403861.this.getApplicationContext(), Website403861.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = url;
                        return true;
                    } else if ("file:///android_asset/webkit/".equals(url)) {
                        return false;
                    } else {
                        // A blank page replays the last link, handing special schemes back to their apps.
                        if ("about:blank".equalsIgnoreCase(url)) {
                            Uri lastUri = Uri.parse(this.lastUrl);
                            if (lastUri != null) {
                                String lastScheme = lastUri.getScheme();
                                // These are the schemes handleUrl sends to other apps, plus
                                // "mivorio".
                                if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                    knownScheme = true;
                                }
                            }
                            if (knownScheme) {
                                handleUrl(webView, lastUri);
                            } else {
                                webView.loadUrl(this.lastUrl);
                            }
                            return true;
                        }
                        // Any other URL loads normally and becomes the replay target.
                        this.lastUrl = url;
                        return false;
                    }
                }
            }
        }

        private boolean launchIntent(String action, Uri uri, int errorStringResId) {
            // Recording happens before the launch, as in launchExternalUri. An errorStringResId of
            // 0 suppresses the toast on failure.
            this.lastUrl = uri.toString();
            try {
                Website403861.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorStringResId != 0) {
                    Toast.makeText(Website403861.this.getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state and collapses the refresh item, then syncs cookies to
            // storage.
            Website403861.this.loading = false;
            if (Website403861.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Website403861.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // After the error page's blank, history is cleared so Back leaves the screen
                // instead of stepping through earlier pages.
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is never stored, so Refresh and Retry still target the real page.
            if (!url.equals("about:blank")) {
                Website403861.this.currentUrl = url;
            }
            Website403861.this.loading = true;
            Website403861.this.updateRefreshItem();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older callback reports only main-page errors, while the newer one below also
            // reports sub-resource errors. Both pass through handleLoadError's URL check.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // The crashed view is destroyed and dropped, which is why other methods check webView
            // for null. Returning true tells the system the app handled the loss, so the process
            // is not killed.
            if (Website403861.this.webView != null) {
                Website403861.this.webView.destroy();
                Website403861.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer callback passes its Uri straight into the same routing as the string
            // version.
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and recorded as lastUrl, so the WebView never
            // attempts it.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }
}
