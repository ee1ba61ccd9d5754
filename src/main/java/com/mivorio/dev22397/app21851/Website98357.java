/*
 * Hosts one WebView screen and keeps it in step with the activity lifecycle. On a fresh launch it
 * loads a bundled asset page named by an intent extra, or a default URL from string resources;
 * after recreation it restores saved WebView state instead. The inner UrlWebViewClient shares
 * state with the activity: page starts record retryUrl and expand the refresh item, page finishes
 * collapse it, and load errors for retryUrl blank the page and offer a retry dialog. Link clicks
 * go through handleUrlOverride, which sends special schemes to other apps by intent and lets
 * ordinary links load in place. ChromeWebViewClient enlarges database quotas and holds geolocation
 * prompts in pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult
 * answers them under request code 1.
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

public class Website98357 extends MivorioActivity
{
    /**
     * Set in onCreate and set back to null in onRenderProcessGone, so later uses check it for null
     * first.
     */
    WebView webView;
    /**
     * Refresh menu entry, assigned in onCreateOptionsMenu; its action view is expanded while a
     * page loads and collapsed when one finishes.
     */
    MenuItem refreshItem;
    /**
     * Last non-blank URL whose load started; the refresh item and the error dialog's Retry button
     * reload it, and handleLoadError only reacts to failures of this URL.
     */
    private String retryUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this holds.
     */
    private boolean resumed;
    /**
     * -1 means no theme yet; onCreate resolves it once through ThemeResolver.
     */
    int themeId = -1;
    private int lastCode = -1;
    /**
     * When true, handleUrlOverride opens non-web URIs in other apps, and sms links take that route
     * too instead of their own branch.
     */
    private boolean openExternally = false;
    /**
     * Set on page start and cleared on page finish, so a menu created mid-load can still show the
     * loading state.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and whether location prompts are
     * answered or denied outright.
     */
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Geolocation callback and origin held while a rationale or system permission dialog is open;
     * onRequestPermissionsResult invokes and clears both.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;
    /**
     * Both location permissions are requested together, and a grant needs every entry in the
     * result to be granted.
     */
    private static String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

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
        return getString(R.string.Website98357_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, so a method missing on
     * the running platform is skipped, and exceptions thrown inside the call are swallowed. Does
     * nothing once webView is null.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ex) {
                // this is ok
            } catch (IllegalAccessException ex) {
                // this is ok
            } catch (InvocationTargetException ex) {
                // this is ok
            }
        }
    }

    /**
     * Expands the refresh item's action view to show loading; a no-op until the menu has been
     * created.
     */
    protected final void updateRefreshItem()
    {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared parentChecker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // themeId starts at -1, so ThemeResolver runs only when no theme has been set yet.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Website98357_activity_title);

        // The cookie sync manager must exist before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = ((WebView)findViewById(R.id.webView1));
        webView.setWebChromeClient(new ChromeWebViewClient());
        if (geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database directory under the app's data folder, built from the package name; for a
        // package a.b it is /data/data/a.b/databases/.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie acceptance only exist from API 21, hence the
        // version guards.
        if (Build.VERSION.SDK_INT >= 21) { webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); }
        if (Build.VERSION.SDK_INT >= 21) { CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); }
        if (Build.VERSION.SDK_INT > 7) { webView.getSettings().setPluginState(WebSettings.PluginState.ON); }
        // zoomEnabled drives pinch zoom, overview mode and wide viewport together, while the
        // on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // hand the download to an external app via an ACTION_VIEW intent carrying
                // the data URI and the content type reported by the server;
                // user agent and content disposition are ignored
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // there was no activity to handle this type of url (probably no valid type forwarded)
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // navigationPage stays "" without an intent and becomes null when the extra is absent;
        // both cases fall through to the later branches.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

        if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Website98357" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website98357_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page that started before the menu existed could not expand the item then, so the
        // loading state is applied here.
        if (loading) { updateRefreshItem(); }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView's history; only with no history, or no WebView, does the
        // activity's default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // retryUrl is preferred over reload() because after a failed load the WebView shows
            // about:blank, which reload would only repeat.
            case R.id.refresh:
                if (webView != null) {
                    if (retryUrl != null) {
                        webView.loadUrl(retryUrl);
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
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; clearing resumed keeps
        // error dialogs from opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a held callback and origin belongs to the geolocation flow; any
        // other result goes to the superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            boolean permissionGranted = false;
            // An empty results array counts as denied; otherwise every result must be
            // PERMISSION_GRANTED, so one denial out of two makes the answer false.
            if (grantResults.length > 0) {
                permissionGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false; // do not allow if at least one permission was not granted
                        break;
                    }
                }
            }
            // The third argument false keeps the WebView from retaining the decision; clearing
            // both fields stops a later result from reusing them.
            pendingLocationCallback.invoke(pendingLocationOrigin, permissionGranted, false);
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and re-enables error
        // dialogs.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the WebView's back/forward list into the same bundle that onCreate later
            // passes to restoreState.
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

    final class UrlWebViewClient extends WebViewClient 
    {
        /**
         * Last URL handled or passed on; read when the WebView navigates to about:blank to decide
         * what to reopen.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(final WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing clears the loading flag, collapses the refresh item and flushes cookies to
            // storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Once the about:blank placeholder finishes, the back/forward list is cleared, so
            // onKeyDown's canGoBack finds no earlier entries.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so the blank page loaded by handleLoadError does not
            // overwrite the URL to retry.
            if (!url.equals("about:blank")) {
                retryUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks pass just the failing URL to handleLoadError, so failures of
            // other resources are filtered there.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        private void handleLoadError(final WebView view, String failingUrl) {
            // only react if the failing url is the one a retry would load
            if (retryUrl != null && retryUrl.equals(failingUrl)) {
                // before restoring the previous url, first load empty page
                view.loadUrl("about:blank");
                // The page is blanked either way, but the dialog appears only while resumed and
                // not finishing, so a backgrounded or closing activity gets none.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Website98357.this);
                    adb.setTitle("No Internet connection");
                    adb.setMessage("Please check your connection and try again.");
                    adb.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reads retryUrl at click time; it still holds the failing URL
                            // because loading about:blank does not replace it.
                            if (retryUrl != null) {
                                view.loadUrl(retryUrl);
                            }
                        }
                    });
                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.create().show();
                }
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer is gone this WebView is destroyed and the field nulled, and
            // returning true reports the crash as handled; the null checks elsewhere then make
            // later calls no-ops.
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

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl records it.
            if ((url != null) && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            } else {
                // must be inline html we have to load (probably handled elsewhere)
                lastUrl = url;
                return true;
            }
        }

        /**
         * Returns true when the link is consumed here and false when the WebView should load it
         * itself. Checks run in order: app URIs, tel, sms and smsto unless openExternally, mailto,
         * geo, market, vnd.youtube, the openExternally route, the webkit asset page, about:blank,
         * then any other URL. Most branches store lastUrl.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                // App URIs are consumed whether or not they open; a failure shows a toast naming
                // the URI.
                if (!IntentLauncher.openAppUri(Website98357.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true; // handled
            } else {
                if ("tel".equals(scheme)) {
                    // tel links are rewritten by UriUtils.toDialUri and opened with ACTION_DIAL,
                    // which shows the dialer rather than placing the call.
                    launchAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                    return true;
                } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    // if we open webview externally we always handle sms: URIs externally as well
                    launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (openExternally) {
                    // With openExternally set, web URIs still load in the WebView; any other URI
                    // is converted by IntentFactory.toExternalUri and opened elsewhere, and a
                    // missing handler only produces a toast while the link still counts as
                    // handled.
                    Uri newUri = null;
                    String newUrl = null;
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
                            // there was no activity to handle this type of url (probably no valid type forwarded)
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        // note the handled url so the about:blank fallback does not open it again
                        lastUrl = newUrl;
                        // we'll count this as handled either way
                        return true;
                    } catch (Exception ex) {
                        // could not be opened; report the failure below
                    }
                    // Reached when an exception escaped the try; the toast names the converted URI
                    // if conversion got that far, otherwise the original.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(url)) {
                    // let the webview load this one itself
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // Navigating to about:blank replays lastUrl: for example a lastUrl of
                    // "tel:123" goes back through handleUrlOverride to the dialer, while an http
                    // lastUrl is simply loaded again.
                    Uri targetUri = Uri.parse(lastUrl); // intentionally use the last url here
                    boolean isSpecialUri = false;
                    if (targetUri != null) {
                        scheme = targetUri.getScheme();
                        if ("mivorio".equals(scheme)
                                || "tel".equals(scheme)
                                || "mailto".equals(scheme)
                                || "geo".equals(scheme)
                                || "market".equals(scheme)
                                || "vnd.youtube".equals(scheme)
                                || "sms".equals(scheme)
                                || "smsto".equals(scheme)) {
                            isSpecialUri = true;
                        }
                    }
                    if (isSpecialUri) {
                        // The recursive call cannot come back to the about:blank branch, since the
                        // target's scheme is one of those listed above.
                        handleUrlOverride(view, targetUri);
                    } else {
                        // just reload the last link
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // Ordinary links are remembered and left to the WebView to load.
                    lastUrl = url;
                    return false;
                }
            }
        }

        private boolean launchUri(Uri uri, String scheme) {
            // lastUrl is stored before trying, so an about:blank replay reaches the same link; if
            // building or starting the intent throws, a toast is shown and false returned.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean launchAction(String action, Uri uri, int errorMessageId) {
            // Same pattern with a plain action intent; an errorMessageId of 0 suppresses the
            // toast, and callers consume the link whatever this returns.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageId != 0) { Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show(); }
                return false;
            }
        }
    }

    final class ChromeWebViewClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example an estimate of 5 MB raises the quota to
            // 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation disabled, every prompt is denied at once without being retained.
            if (geolocationEnabled) {
                // check if we have permission which is needed starting with Android 6.0 ...
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website98357.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Website98357.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Missing either location permission parks the callback and origin until the
                    // permission result or the rationale dialog answers them.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;
                    // first check if we should show the user the reason why we want location access ...
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website98357.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Website98357.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // show the user the reason why we want location access and ask back whether they are willing ...
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int selectedButtonIndex) {
                                switch (selectedButtonIndex) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // show system permission dialog here ...
                                        ActivityCompat.requestPermissions(Website98357.this, locationPermissions, 1);
                                        return;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // user decided not to grant permission
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        return;
                                    }
                                    // Other button indices are ignored.
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialogInterface) {
                                // user decided not to grant permission
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                return;
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website98357.this);
                        b.setMessage(message);
                        b.setPositiveButton(android.R.string.ok, listener);
                        b.setNegativeButton(android.R.string.cancel, listener);
                        b.setOnCancelListener(cancelListener);
                        b.create().show();
                    } else {
                        // no need to show an explanation (user-facing) ...
                        ActivityCompat.requestPermissions(Website98357.this, locationPermissions, 1);
                    }
                } else {
                    // With both permissions already held, the origin is allowed at once and the
                    // decision is not retained.
                    callback.invoke(origin, true, false);
                }

            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
}
