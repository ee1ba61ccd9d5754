/*
 * Shows a WebView screen that loads a bundled asset page named by an intent extra, a restored
 * history, or a default URL from resources, and hands links the page should not open itself to
 * other apps. The nested PageClient routes every navigation through handleUrl, which records the
 * last handled URL in lastUrl, while its page start and finish callbacks set currentUrl, the
 * loading flag and the refresh item's expanded action view. ChromeClient answers geolocation
 * prompts and parks the callback and origin in geoCallback and geoOrigin until
 * onRequestPermissionsResult with request code 1 completes them. Lifecycle methods pause and
 * resume the WebView and cookie syncing, and save the WebView state so onCreate can restore it
 * after recreation.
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

public class Website201678 extends MivorioActivity {

    /**
     * Both location permissions are requested together with request code 1, and
     * onRequestPermissionsResult grants access only when every entry in the result is granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Static helper shared by all instances; isParentReachable asks it about this activity with
     * the key "material".
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

    WebView webView;
    MenuItem refreshItem;

    /**
     * True between onResume and onPause; showErrorDialog checks it so the error dialog only opens
     * while the activity is in the foreground.
     */
    private boolean resumed;

    /**
     * The value -1 means the theme is not resolved yet; onCreate fills it in once through
     * ThemeResolver.
     */
    int themeId = -1;

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                // getMethod finds public methods only, inherited ones included; a null webView, as
                // left by onRenderProcessGone, skips the call.
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {}
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator. onPageStarted
     * calls this, and onCreateOptionsMenu calls it again when a load is already running, because
     * the menu can be created after the load began, when refreshItem was still null.
     */
    protected final void showRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website201678_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this,"material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int pendingIndex = -1;
    /**
     * When true, non-web URIs that no earlier branch of handleUrl matches are opened outside the
     * WebView, and sms and smsto links skip their own branch.
     */
    private boolean externalLinks = false;
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    /**
     * Last page that started loading, with about:blank excluded; refresh, retry and
     * showErrorDialog all rely on it still naming the real page after an error.
     */
    private String currentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Website201678_activity_title);
        // The CookieSyncManager instance has to exist before onResume and onPause call
        // getInstance, so it is created here ahead of them.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie settings exist only from Lollipop on, hence
        // the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }

        // SDK level above 7 means API 8 or later, where setPluginState is available.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom still follows zoomEnabled; only the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to another app: an ACTION_VIEW intent with the URL and MIME type
        // first, and when no activity matches it, IntentLauncher.openUrl with the bare URL.
        webView.setDownloadListener(new DownloadListener() {

            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    IntentLauncher.openUrl(webView.getContext(),url);
                }
            }
        });

        String startingPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, which the null check below
            // covers.
            startingPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && startingPage != null && !startingPage.equals("")) {
            String url = "file:///android_asset/Website201678" + startingPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website201678_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so showRefreshing and onPageFinished can expand and collapse this item later.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshing();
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
        // Back walks the WebView history first; the activity handles it only when no history is
        // left or the WebView was destroyed. onPageFinished clears history on about:blank, so
        // after an error Back leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is loaded instead of reload() because after an error the view
                    // shows about:blank, and reload() would reload the blank page; reload() is
                    // used only when no real page has started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and cookie syncing stopped before resumed turns false, the reverse
        // of onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in ChromeClient. Access counts as granted only when
            // the results are non-empty and every one is granted, so an empty array from an
            // interrupted request means denial. The pending callback and origin are cleared after
            // use so a later result cannot answer an old prompt; with nothing pending, the result
            // goes to super.
            case 1: {
                if (geoCallback != null && geoOrigin != null) {
                    boolean granted = false;
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int granting : grantResults) {
                            if (granting != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    // The last argument false tells the WebView not to keep the decision, so the
                    // page's next request prompts again.
                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (webView != null) {
            // The back and forward list goes into the same bundle that onCreate later passes to
            // restoreState.
            webView.saveState(savedInstanceState);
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
        // The layout has to contain the view with id webView1, which onCreate looks up and uses
        // right away.
        setContentView(R.layout.webview_main);
    }


    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a database runs out of space, the quota is raised to twice the estimated
            // size the page asked for; an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // If both permissions are already granted, access is allowed at once. Otherwise the
            // callback and origin are stored and either the permissions are requested directly, or
            // a rationale dialog comes first, whose OK requests them and whose Cancel or dismissal
            // denies access. The answer to a request arrives in onRequestPermissionsResult.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website201678.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website201678.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The rationale check is true when the user has denied before without blocking
                    // further asks; when it is false for both, the permissions are requested
                    // straight away.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website201678.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Website201678.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Website201678.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Negative button: deny location access
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Positive button: ask for the location permissions
                                        ActivityCompat.requestPermissions(Website201678.this, locationPermissions, 1);
                                        // Returning here has the same effect as a break, since
                                        // nothing follows the switch.
                                        return;
                                    default:
                                        // do nothing
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website201678.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app takes it, and turns
     * load failures for the current page into a blank page and a retry dialog.
     */
    final class PageClient extends WebViewClient {

        /**
         * Last URL that was loaded or handed to another app; when about:blank comes up, handleUrl
         * either hands this URL out again or reloads it.
         */
        String lastUrl = "";

        private void showErrorDialog(final WebView view, String url) {
            // Only a failure of the page in currentUrl counts, so failing images or scripts of a
            // page don't replace it. The blank page goes in first; the dialog follows only while
            // resumed and not finishing. Retry reloads currentUrl, which still names the failed
            // page because onPageStarted skips about:blank.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website201678.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }

        // Returns true when the URL was handled outside the WebView.
        private boolean handleUrl(WebView view, Uri uri) {

            // Branch order matters: app URIs, then tel, sms and smsto (only with externalLinks
            // off), mailto, geo, market and vnd.youtube are handed out, then the externalLinks
            // rules, the asset webkit URL, the about:blank replay and finally a plain load. A true
            // result keeps the WebView from loading the URL.
            boolean result = false;
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                    if (!IntentLauncher.openAppUri(Website201678.this,uri)) {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url,UriUtils.toDisplayString(uri)),Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uri.toString();
                    result = true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call.
                uri = IntentFactory.prepareUri(UriUtils.toDialUri(uri),5432);
                launchAction(Intent.ACTION_DIAL,uri,R.string.dialer_not_available);
                result = true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                uri = IntentFactory.prepareUri(uri,5432);
                launchUri(uri,scheme);
                result = true;
            } else if ("mailto".equals(scheme)) {
                    uri = IntentFactory.prepareUri(uri,5418);
                    launchAction(Intent.ACTION_VIEW,uri,R.string.no_email_clients_configured);
                    result = true;
            } else if ("geo".equals(scheme)) {
                    uri = IntentFactory.prepareUri(uri,5418);
                    launchAction(Intent.ACTION_VIEW, uri,R.string.no_app_found_to_open_map_location);
                    result = true;
            } else if ("market".equals(scheme)) {
                    uri = IntentFactory.prepareUri(uri,5432);
                    launchAction(Intent.ACTION_VIEW,uri,R.string.no_app_found_to_open_market_link);
                    result = true;
            } else if ("vnd.youtube".equals(scheme)) {
                    uri = IntentFactory.prepareUri(uri,5383);
                    launchAction(Intent.ACTION_VIEW,uri,R.string.no_app_found_to_open_url);
                    result = true;
            } else if (externalLinks) {
                Uri redirectUri = null;
                String redirectUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                    } else {
                        result = true;
                        redirectUri = IntentFactory.toExternalUri(uri);
                        redirectUrl = redirectUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(),redirectUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(),R.string.no_app_found_to_open_url,Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = redirectUrl;
                    }
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url,UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        result = true;
                    } else if (redirectUri != null) {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url,UriUtils.toDisplayString(redirectUri)),Toast.LENGTH_SHORT).show();
                        lastUrl = redirectUrl;
                        result = true;
                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url,UriUtils.toDisplayString(uri)),Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        result = true;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // The WebView loads this asset URL itself.
                result = false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // If lastUrl has one of the listed hand-off schemes, handleUrl runs on it again so
                // the same intent fires once more; a lastUrl with scheme tel reopens the dialer.
                // Any other lastUrl is loaded back into the view. Either way about:blank itself is
                // not loaded.
                Uri prevUri = Uri.parse(lastUrl);
                boolean redirect = false;
                if (prevUri != null) {
                    scheme = prevUri.getScheme();
                    redirect = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme)
                            || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)
                            || "sms".equals(scheme) || "smsto".equals(scheme);
                }
                if (redirect) {
                    handleUrl(view,prevUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                result = true;
            } else {
                lastUrl = url;
            }
            return result;
        }

        private boolean launchAction(String action, Uri uri, int errorMessageResId) {
            // lastUrl is set before the attempt so an about:blank replay can reissue it. Any
            // failure shows the given message unless its id is 0; the result tells whether an
            // activity was started.
            boolean result = false;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(),errorMessageResId,Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        private boolean launchUri(Uri uri, String scheme) {
            // Like launchAction, but IntentLauncher.createIntent builds the intent and failures
            // always show the same message.
            boolean result = false;
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri,scheme);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),R.string.no_app_found_to_open_url,Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state, collapses the refresh indicator and flushes cookies. On
            // about:blank the history is cleared so Back cannot return to the blank error page or
            // the pages before it.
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
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps naming the real page for refresh, retry
            // and the error check.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showRefreshing();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads go to showErrorDialog; it compares the failing URL with
            // currentUrl, which filters out failures of other resources.
            showErrorDialog(view,failingUrl);
        }

        @TargetApi(24)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showErrorDialog(view,request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the render process is gone this WebView can't be used again, so it is
            // destroyed and cleared; returning true reports the crash as handled, and the methods
            // that use webView later check it for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view,url);
        }

        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload and the string overload below both pass the URL through handleUrl.
            return handleUrl(view,request.getUrl());
        }


        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked by returning true and is stored in lastUrl as it
            // stands.
            if (url != null && !url.equals("")) {
                boolean result = handleUrl(view,Uri.parse(url));
                return result;
            } else {
                lastUrl = url;
                return true;
            }
        }

    }

}
