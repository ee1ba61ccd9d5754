/*
 * Shows web pages or bundled asset pages in a WebView inside an activity, and decides for each
 * link whether the WebView loads it or another app opens it. onCreate configures the WebView,
 * installs the two nested clients and picks the first page from restored state, an intent extra or
 * a string resource. The view client records the last handled link and the current page address,
 * so error pages, the retry dialog and the refresh item can return to them. The chrome client and
 * onRequestPermissionsResult share the pending geolocation callback and origin. These are set
 * before a runtime permission request and cleared once it is answered. Lifecycle methods pause and
 * resume the WebView and cookie sync, and keep a resumed flag that controls whether the offline
 * dialog may appear.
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
import java.lang.reflect.Method;

public class Website98358 extends MivorioActivity {

    /**
     * Shared by all instances; isParentReachable passes it this activity and the key "material".
     */
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

    /**
     * -1 means unset; onCreate fills it once through ThemeResolver.resolve and keeps any value
     * that is already set.
     */
    int navigationId = -1;

    // Reference to the progress / refresh control
    MenuItem refreshItem;

    // Helper to start progress animation
    protected final void startRefreshAnimation() {
        // refreshItem stays null until onCreateOptionsMenu runs, so a page that starts earlier
        // skips the animation here; onCreateOptionsMenu starts it later if pageLoading is still
        // true.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);

        }
    }

    // Permissions needed for web geolocation
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Passed to both requestPermissions calls and matched in onRequestPermissionsResult; results
     * with any other code go to the superclass.
     */
    private static final int LOCATION_PERMISSIONS_REQUEST_CODE = 1;

    /**
     * True from onResume until onPause; handleConnectionError shows its dialog only while this is
     * true.
     */
    private boolean resumed;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website98358_activity_title);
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
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Both shouldOverrideUrlLoading overloads feed shouldHandleUri. A true result means the app
     * took the link and the WebView does not load it; false lets the WebView load it.
     */
    private final class AppWebViewClient extends WebViewClient {

        /**
         * Last link that was handled or allowed to load; the about:blank branch replays it or
         * reloads it.
         */
        String lastUrl = "";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty link is swallowed, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true; // Nothing to load. Treat as handled
            }
            return shouldHandleUri(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above the request's Uri is used as is, with no string parse.
            return shouldHandleUri(view, request.getUrl());
        }

        /**
         * Records the target as lastUrl before launching, so the about:blank replay sees it even
         * if the launch fails. An errorResId of 0 suppresses the toast. Callers ignore the return
         * value and always report the link as handled.
         */
        private boolean startIntentOrToast(String action, Uri uri, int errorResId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }catch (Exception e){
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same pattern as startIntentOrToast, but the intent is built by
         * IntentLauncher.createIntent from the scheme, and any failure always shows the generic
         * no-app toast.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Checks run in a fixed order: app URIs, special schemes, the external-links mode, the
         * asset root, about:blank, then the default. Because scheme checks come first, a tel link
         * goes to the dialer even when externalLinks is on.
         */
        private boolean shouldHandleUri(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal links are opened by the app
            if (UriUtils.isAppUri(uri)) {
                // The link counts as handled even when opening fails, so the WebView never tries
                // to load an app URI itself.
                if (!IntentLauncher.openAppUri(Website98358.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            // Hand special schemes to external apps
            if ("tel".equals(scheme)) {
                // ACTION_DIAL only fills in the dialer and does not place a call, so it needs no
                // call permission.
                startIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // Only in the default mode; when externalLinks is on, sms and smsto links fall through
            // to the external-links branch below.
            if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            // mailto, geo, market and vnd.youtube each map to ACTION_VIEW with their own failure
            // message.
            if ("mailto".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Links leave the app when external links are enabled
            if (externalLinks) {
                Uri intentUri = null;
                String intentUrl = null;
                try {
                    // Web links stay in the WebView
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    intentUri = IntentFactory.toExternalUri(uri);
                    intentUrl = intentUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUrl;
                    return true;
                } catch (Exception e) {
                    // Resolve operation unsuccessful
                }
                // Chooses the toast text after a failure. A non-null intentUri means the
                // conversion worked and the launch failed, so the converted address is shown and
                // recorded. Otherwise the original address is recorded. Every path in this branch
                // returns true.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = intentUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            }

            // The bare asset webkit directory loads in the WebView without touching lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // If lastUrl has one of the listed schemes, it is run through shouldHandleUri again.
            // For example, lastUrl "tel:123" opens the dialer again, while a previous web page
            // address is reloaded into the view. In both cases the blank page itself is never
            // loaded through this path.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Errors load about:blank. If the last link was a special one handle it again, otherwise restore back to last view
                Uri lastUri = Uri.parse(lastUrl);
                boolean isCallback = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    isCallback = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (isCallback) {
                    // Its a callback. Handle it
                    shouldHandleUri(view, lastUri);
                }else {
                    // Restore back to last page
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any other link loads in the WebView and becomes lastUrl.
            lastUrl = url;
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onCreateOptionsMenu reads this flag to decide whether a freshly created refresh item
            // should start animating.
            pageLoading = false;

            // Hide progress indicator for refresh
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies from memory to storage after each page, in addition to the periodic
            // sync started in onResume.
            CookieSyncManager.getInstance().sync();
            // After the error page finishes, its history is cleared, so canGoBack becomes false
            // and onKeyDown lets the activity handle the back key.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the error page from overwriting the address that the
            // retry button and the refresh item reload.
            if (!url.equals("about:blank")) {
                startUrl = url;
            }

            // Show progress indicator for refresh
            pageLoading = true;
            startRefreshAnimation();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            String url = request.getUrl().toString();
            handleConnectionError(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older API levels use this overload; both overloads pass the failing URL to the same
            // handler.
            handleConnectionError(view, failingUrl);
        }

        private void handleConnectionError(final WebView view, String url) {
            // Only a failure of the page address itself reacts; failing sub-resources with other
            // URLs are ignored. The broken page is replaced with about:blank.
            if (startUrl != null && startUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing. Retry
                // reads startUrl when the button is clicked, not when the dialog is built.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website98358.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (startUrl != null) {
                                view.loadUrl(startUrl);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies, the WebView is destroyed and the field is nulled. Returning
            // true tells the system that the app handled the loss, so the app process is not
            // killed. Later code that checks webView for null then skips it.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    /**
     * Answers the WebView's storage-quota and geolocation prompts.
     */
    private final class AppWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whatever the current quota is; for example, an
            // estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When the flag is off, every origin is refused. When both location permissions are
            // already held, access is granted with retain false, so the WebView asks again next
            // time.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website98358.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website98358.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }else {
                    // Held until answered, either by onRequestPermissionsResult or by the dialog's
                    // cancel or negative handling.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // Request directly unless a rationale should be shown
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website98358.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Website98358.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No rationale is due, so the system prompt is shown at once; its answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Website98358.this, locationPermissions, LOCATION_PERMISSIONS_REQUEST_CODE);
                        return;
                    }else {
                        // Show an alert to the user
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                // Negative denies at once. Positive asks the system, and the
                                // answer comes through onRequestPermissionsResult. Any other
                                // button leaves the callback pending.
                                switch (button) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website98358.this, locationPermissions, LOCATION_PERMISSIONS_REQUEST_CODE);
                                        return;
                                    default:
                                        break;
                                }
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website98358.this)
                                .setMessage(msg).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        }).create().show();
                        return;
                    }
                }
            }else {
                callback.invoke(origin, false, false);
            }
        }

    }

    private int pendingId = -1;

    /**
     * When true, non-web links leave the app through IntentFactory.toExternalUri; see
     * shouldHandleUri.
     */
    private boolean externalLinks = false;

    /**
     * Address of the last started page other than about:blank; null until the first page starts.
     */
    private String startUrl;

    WebView webView;

    private boolean pageLoading = false;

    private boolean geolocationEnabled = false;

    /**
     * Sets five zoom and viewport settings at once in onCreate.
     */
    private boolean zoomable = true;

    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Any lookup or call
     * failure is swallowed so the lifecycle callback still finishes. Nothing happens when webView
     * is null, for example after a renderer crash.
     */
    private void invokeWebViewMethod(String methodName) {
        // Calls the webView.methodName() method on the WebView instance
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity handles back only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Look up the navigation ID if not already set
        if (navigationId == -1) {
            // Resolved once per instance; a value already set is kept.
            navigationId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Website98358_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished, which fail without an instance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new AppWebChromeClient());
        // Applied before any page loads, and only when the geolocation flag is on.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Databases go under the app's own data directory, built from its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie settings exist only from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if(Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomable on, pinch zoom works without on-screen buttons, and the overview and
        // wide-viewport settings open pages zoomed out to fit the screen.
        webView.getSettings().setBuiltInZoomControls(zoomable);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomable);
        webView.getSettings().setLoadWithOverviewMode(zoomable);
        webView.getSettings().setUseWideViewPort(zoomable);

        // Downloads are not saved; the URL is handed to a viewer for its MIME type, and if no
        // viewer exists it is opened as a plain URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(openFileIntent);
                } catch (ActivityNotFoundException e) {
                    // No handler for this type of file. Open the URL instead
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Try to load up the correct page
        String urlSegment = "";
        // urlSegment stays null when the intent has no such extra, and it then fails the check
        // below.
        Intent intent = getIntent();
        if (intent != null) {
            urlSegment = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

        // Restored state takes precedence over a page named in the intent, which takes precedence
        // over the startup page. The segment is appended to the asset root only
        // if it contains no ".." step.
        if (savedInstanceState == null && urlSegment != null && !urlSegment.equals("") && isInAssetFolder("file:///android_asset/Website98358" + urlSegment)) {
            // Navigate to a specific page
            String url = "file:///android_asset/Website98358" + urlSegment;
            webView.loadUrl(url);
        } else if (savedInstanceState != null){
            // Restore up the webview from saved instance state
            webView.restoreState(savedInstanceState);
        } else {
            // Load the startup page
            webView.loadUrl(getString(R.string.Website98358_webview_content));
        }

    }

    /**
     * Uri.getPath returns the decoded path, so an encoded "%2e%2e" is caught too. Backslashes
     * count as separators, and a segment that trims to ".." rejects the whole path; for example,
     * "/a/ ../b" returns false. A null path also returns false.
     */
    private static boolean isInAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept for the progress animation; if a page is already loading, the animation starts now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Refresh reloads startUrl when one is known, so an error page is replaced by the real
        // page. It falls back to reload() otherwise, and the item is consumed even when webView is
        // null.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (startUrl != null) {
                    webView.loadUrl(startUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the WebView's back and forward list into the same bundle; onCreate restores
            // it, and it takes precedence over the intent's page.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView and cookie sync resume first; resumed is set only after both, so the dialog
        // can appear from then on.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onPause () {
        super.onPause();
        // Mirrors onResume: the WebView pauses, cookie sync stops and the offline dialog is no
        // longer allowed.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only while a geolocation prompt is waiting. Both fine and coarse location must be
        // granted. An empty result array, as from an interrupted request, counts as denied. The
        // pending pair is then cleared so a later result cannot reuse it.
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = true;
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }else {
                granted = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
