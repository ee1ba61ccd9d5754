/*
 * Hosts one WebView that shows either a bundled asset page or a configured start URL, and sends
 * links with non-web schemes to other apps through intents. WebClient picks for each navigation
 * whether the WebView loads the URL itself or hands it off. It records the last page started in
 * lastUrl, which the retry dialog and the refresh menu item both reload. ChromeClient answers
 * geolocation prompts and, when a runtime permission is needed, parks the callback in shared
 * fields that onRequestPermissionsResult completes. onResume and onPause toggle the resumed flag
 * that gates dialogs, and forward the lifecycle to the WebView by reflection.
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

/**
 * Activity showing web content in a single WebView, with toolbar, refresh action and back-key
 * navigation through the page history.
 */
@SuppressWarnings("WeakerAccess")
public class Website13072 extends MivorioActivity {

    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first; expanding its action view
     * is the loading indicator, and collapsing it ends it.
     */
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate asks ThemeResolver only while it still holds -1.
     */
    int colorTheme = -1;
    private int savedIndex = -1;
    /**
     * When true, sms and smsto fall into the external-open branch of handleUrl, and any other
     * non-web URI is converted and opened outside the app.
     */
    private boolean openExternally = false;
    /**
     * True from onPageStarted to onPageFinished, so a menu created mid-load can still show the
     * indicator.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt answer; when false every prompt is
     * denied.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Last URL that started loading, other than about:blank; the retry dialog and refresh both
     * reload it.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; retry dialogs are shown only while it is set.
     */
    private boolean resumed;

    /**
     * Matched in onRequestPermissionsResult to tell the location request apart from other
     * requests.
     */
    private static final int REQUEST_PERMISSION_ACCESS_GEOLOCATION = 1;

    /**
     * Assigned in onCreate and set to null after the render process dies, which is why later
     * callers check it for null.
     */
    WebView webView;

    final class WebClient extends WebViewClient {

        String currentUrl = "";

        /**
         * Acts only when the failing URL is the main page in lastUrl, so a failing image or
         * script, whose URL differs, leaves the page as it is.
         */
        private void showRetryDialog(final WebView webView, final String failingUrl) {
            if (lastUrl != null && lastUrl.equals(failingUrl)) {
                // Replaces the error page with a blank one; onPageStarted skips about:blank, so
                // lastUrl still holds the page to retry.
                webView.loadUrl("about:blank");
                // Keeps the dialog from being attached to an activity that is in the background or
                // closing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website13072.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (lastUrl != null) {
                                webView.loadUrl(lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI as currentUrl before launching, so a later about:blank can send it
         * again; any exception gives a toast and false.
         */
        private boolean launchUri(Uri uri, String scheme) {
            currentUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                Website13072.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Website13072.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Branch order matters: app URIs first, then tel, sms (only when not opening externally),
         * mailto, geo, market and vnd.youtube, then the external-open branch, and finally
         * in-WebView handling.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website13072.this, uri)) {
                    Toast.makeText(Website13072.this.getApplicationContext(), Website13072.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed, so an about:blank redirect still refers to
                // it.
                currentUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL only fills in the dialer, without placing a call.
                launchIntentAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Website13072.this.openExternally &&
                ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri openUri = IntentFactory.prepareUri(uri, 5432);
                launchUri(openUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Website13072.this.openExternally) {
                Uri openUri = null;
                String openUriStr = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        currentUrl = urlStr;
                        return false;
                    }
                    // openUri is assigned before openUriStr, so the catch block can tell whether
                    // conversion had succeeded.
                    openUri = IntentFactory.toExternalUri(uri);
                    openUriStr = openUri.toString();
                    try {
                        // A missing handler only gives a toast; the URI still counts as handled
                        // and is recorded.
                        IntentLauncher.openUrl(view.getContext(), openUriStr);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Website13072.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = openUriStr;
                    return true;
                } catch (Exception e) {
                    // Three fallbacks by how far the try got: web URI, converted URI, or the
                    // original URI; each shows the failure and consumes the navigation.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Website13072.this.getApplicationContext(), Website13072.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (openUri != null) {
                        Toast.makeText(Website13072.this.getApplicationContext(), Website13072.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
                        currentUrl = openUriStr;
                        return true;
                    } else {
                        Toast.makeText(Website13072.this.getApplicationContext(), Website13072.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = urlStr;
                    return true;
                }
            } else {
                // The bundled webkit asset folder always loads inline.
                if ("file:///android_asset/webkit/".equals(urlStr)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                    Uri lastUri = Uri.parse(currentUrl);
                    boolean internalHandling = false;
                    if (lastUri != null) {
                        String lastUriScheme = lastUri.getScheme();
                        internalHandling = "mivorio".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) || "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme) || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme);
                    }
                    if (internalHandling) {
                        // tel, mailto, geo, market, vnd.youtube, sms and smsto are all caught by
                        // earlier branches when openExternally is false, so for those schemes the
                        // recursion ends there.
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(currentUrl);
                    }
                    return true;
                } else {
                    // Ordinary links are remembered and left for the WebView to load.
                    currentUrl = urlStr;
                    return false;
                }
            }
        }

        /**
         * Same pattern as launchUri, but with a plain intent action; an errorMessageId of 0
         * suppresses the toast.
         */
        private boolean launchIntentAction(String action, Uri uri, int errorMessageId) {
            currentUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Website13072.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(Website13072.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public void onLoadResource(WebView webView, String url) {
        }

        public void onPageFinished(WebView view, String url) {
            loading = false;
            // Ends the indicator started in onPageStarted.
            if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            // Writes in-memory cookies to storage after each page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Drops history after the blank error page, so the back key leaves the activity
                // instead of returning to the failed page.
                view.clearHistory();
            }
        }

        /**
         * Runs for every page start, including retries, so lastUrl always follows the newest real
         * page.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            startRefreshIndicator();
        }

        /**
         * Older error callback, called for main-frame failures.
         */
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            showRetryDialog(webView, failingUrl);
        }

        /**
         * Newer overload, which also fires for subresources; showRetryDialog filters those by URL.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            //noinspection ResultOfMethodCallIgnored
            webResourceError.getErrorCode();
            showRetryDialog(webView, webResourceRequest.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.O)
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // Destroys the dead WebView and clears the field; returning true tells the system the
            // app handled the loss, so the app process is not killed with it.
            if (Website13072.this.webView != null) {
                Website13072.this.webView.destroy();
                Website13072.this.webView = null;
            }
            return true;
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * API 24 and later overload; both overloads route through handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Older overload: a null or empty URL is consumed without loading and recorded as
         * currentUrl.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                currentUrl = url;
                return true;
            } else {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
        }
    }

    final class ChromeClient extends WebChromeClient {

        /**
         * Grants twice the estimate, for example 5 MB estimated gives a 10 MB quota, leaving room
         * before the next request.
         */
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize*2);
        }

        /**
         * Three outcomes: denied when geolocation is off, allowed at once when both location
         * permissions are held, otherwise deferred to a runtime request.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website13072.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website13072.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Kept because the answer arrives later in onRequestPermissionsResult or the
                    // dialog; a newer prompt replaces an unanswered one.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // Requests directly unless the system asks for a rationale, in which case an
                    // explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website13072.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Website13072.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Website13072.this, locationPermissions, REQUEST_PERMISSION_ACCESS_GEOLOCATION);
                    } else {
                        String message = Website13072.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website13072.this, locationPermissions, REQUEST_PERMISSION_ACCESS_GEOLOCATION);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denying on Cancel and on dismissal answers the page's
                                        // request instead of leaving it unanswered.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website13072.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                });
                        dialog.create().show();
                    }
                } else {
                    // retain is false, so the WebView does not remember the grant and each prompt
                    // checks permissions again.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Calls a public no-argument WebView method by name; when the method is missing or fails, the
     * call does nothing.
     */
    @SuppressWarnings("unchecked")
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Used by onPageStarted and by onCreateOptionsMenu, which covers a menu created after loading
     * began.
     */
    protected final void startRefreshIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website13072_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        // Class names come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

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

        if (colorTheme == -1) {
            colorTheme = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Website13072_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onResume and
        // onPause.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Enable Geolocation Services
        webView.setWebChromeClient(new Website13072.ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        // Enable Web View Navigation Control
        webView.setWebViewClient(new Website13072.WebClient());
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable Auto Open Windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable Touch Feedback
        webView.getSettings().setLightTouchEnabled(true);

        // HTML 5 Support - Start
        webView.getSettings().setDatabaseEnabled(true);
        // Database path built from the package name, for example /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // HTML 5 Support - Stop

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from API 21, hence the version
        // check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Plugins Support
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugin state is set only on API levels above ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons; pinch zoom still follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads open in an app registered for the MIME type; if none is found, the URL is
        // opened through IntentLauncher.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website13072.this.startActivity(i);
                } catch (android.content.ActivityNotFoundException noAppException) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

        // Precedence: the page extra applies only on a fresh start, then saved WebView state, then
        // the default URL from resources.
        if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")) {
            String pageUrl = "file:///android_asset/Website13072" + navigationPage;
            webView.loadUrl(pageUrl);
        } else {
            if (savedInstanceState != null) {
                // Restore the state of the WebView
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website13072_webview_content));
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // If onPageStarted ran before the menu existed, the indicator is started here instead.
        if (loading) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView history and reaches the activity only
        // when no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            // Return true to consume the event
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloads lastUrl rather than the current page, because after an error the
                    // WebView shows about:blank.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();

        // Pauses the WebView, stops cookie syncing and clears resumed, so no retry dialog appears
        // while the activity is in the background.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Both location permissions are requested together, matching the check in
     * onGeolocationPermissionsShowPrompt.
     */
    private static String[] locationPermissions =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_ACCESS_GEOLOCATION &&
                pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Granted only if every result is granted; an empty result array, as from an
            // interrupted request, counts as denial.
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
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Cleared after answering, so a repeated result cannot invoke the callback twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            // Results for other request codes, or with nothing pending, go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows dialogs again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Save the state of the WebView
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

}
