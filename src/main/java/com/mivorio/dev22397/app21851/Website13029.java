/*
 * Shows one web page in a WebView inside the app's activity base class. On creation it sets up
 * JavaScript, storage, cookies and zoom, then loads a bundled asset named by an intent extra,
 * restores saved state, or loads a default URL from resources. The nested WebViewClient sends each
 * navigation it is offered through handleUrl: app URIs and phone, SMS, mail, map, store and video
 * schemes go to other apps, and ordinary pages stay in the view. The nested WebChromeClient links
 * page geolocation prompts to Android runtime permissions. Shared fields tie the parts together:
 * currentUrl feeds refresh and retry, loading and refreshItem drive the refresh action view, and
 * pendingCallback/pendingOrigin hold a geolocation prompt until onRequestPermissionsResult answers
 * it.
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

public class Website13029 extends MivorioActivity {
    private int savedIndex = -1;
    /**
     * When true, handleUrl keeps web URIs in the WebView and sends every other non-special scheme
     * to an external app; when false, SMS links go through openExternal and other links stay in
     * the WebView.
     */
    private boolean externalOpen = false;
    /**
     * One switch for five WebView settings in onCreate: built-in zoom, zoom support, overview mode
     * and wide viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * -1 means no theme has been resolved yet, so onCreate resolves it on first creation only.
     */
    int themeId = -1;
	/**
	 * The last page URL that started loading, never about:blank; refresh and the retry dialog
	 * reload it.
	 */
	private String currentUrl;
    WebView webView;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to expand the
     * refresh view when the menu is built during a load.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; showRetryDialog only shows a dialog while it is true.
     */
    private boolean resumed;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;
    /**
     * Holds the page's geolocation callback while a system permission request or rationale dialog
     * is open; cleared after onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;
    /**
     * Request code that onRequestPermissionsResult matches to tell location requests apart from
     * requests the base class makes.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION_ID = 1;
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static ParentChecker helper = new ParentChecker();
    /**
     * While false, the WebView's geolocation setting is never turned on and every page prompt is
     * denied at once.
     */
    private boolean geolocationEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The -1 check skips resolution when the field already holds a theme.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Website13029_activity_title);

        // The cookie sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new PermissionChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's private data directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies exist only from Lollipop on, so older devices
        // skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // setDisplayZoomControls(false) hides the on-screen zoom buttons, while pinch zoom still
        // follows zoomEnabled.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are passed to an ACTION_VIEW intent carrying the server's MIME type. If no
        // activity handles that type, IntentLauncher.openUrl gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
					IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String command = "";

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which is why the next check
            // tests for null before calling equals.
            command = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && (command != null) && !command.equals("")) {
            String url = "file:///android_asset/Website13029".concat(command);
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website13029_webview_content));
        }
    }

    /**
     * If a page began loading before the menu existed, updateRefreshIcon found refreshItem null,
     * so the loading state is shown here once the item is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles storage quota and geolocation requests from pages. A prompt is granted if both
     * location permissions are already held. Otherwise it is parked in the pending fields and
     * resolved later by a permission request or a rationale dialog.
     */
    final class PermissionChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Each time the quota runs out it grows to twice the page's estimate; for example, an
            // estimated 4 MB becomes an 8 MB quota.
            long quota = estimatedSize * 2;
            quotaUpdater.updateQuota(quota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The third invoke argument is false throughout, so WebView does not remember the
            // answer and prompts again next time.
            if (geolocationEnabled) {
                // check whether both location permissions are already granted
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website13029.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED)
                        && (android.support.v4.content.ContextCompat.checkSelfPermission(Website13029.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED)) {
                    // have location permission, so grant it to the page
                    callback.invoke(origin, true,false);

                    // otherwise the permission needs to be requested
                } else {
                    // These are saved before any request or dialog so onRequestPermissionsResult
                    // and the dialog listeners can answer the page later.
                    pendingCallback = callback;
                    pendingOrigin = origin;

                    // The system request is made straight away unless Android advises a rationale
                    // for either permission, in which case a dialog explains the request first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website13029.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                          && !ActivityCompat.shouldShowRequestPermissionRationale(Website13029.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        // request without asking a question
                        ActivityCompat.requestPermissions(Website13029.this, locationPermissions, PERMISSIONS_REQUEST_LOCATION_ID);

                    } else {
                        String permissionRequest = getString(R.string.location_permission_request);

                        // OK goes on to the system permission request, whose result reaches
                        // onRequestPermissionsResult; Cancel denies the page at once.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingCallback.invoke(pendingOrigin, false, false);
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website13029.this,
                                                locationPermissions,
                                                PERMISSIONS_REQUEST_LOCATION_ID);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with Back or an outside touch also denies the
                        // page.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingCallback.invoke(pendingOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website13029.this)
                                .setMessage(permissionRequest)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                  }
                }

            // deny permission if geolocation was not enabled
            } else {
                // Geolocation is turned off for this activity, so the page is refused without
                // asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Grants only if the result array is non-empty and every entry is granted. For example, fine
     * denied but coarse granted gives false, and an empty array from an interrupted request also
     * denies. The pending fields are then cleared, so a later result with the same code, and no
     * pending prompt, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if ((requestCode == PERMISSIONS_REQUEST_LOCATION_ID)
                    && (pendingCallback != null)
                    && (pendingOrigin != null)) {
            boolean granted = true;

            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }

            pendingCallback.invoke(pendingOrigin, granted, false);
            pendingCallback = null;
            pendingOrigin = null;

        } else {
            // handle some other request
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. If the method does not
     * exist on the running platform, or the call throws, the error is dropped silently. Does
     * nothing once webView has been destroyed and set to null.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            Class noparams[] = new Class[]{};
            try {
                Method m = WebView.class.getMethod(name, noparams);
                m.invoke(webView);
            } catch (NoSuchMethodException ex) {
                /* do nothing*/
            } catch (IllegalAccessException ex) {
                /* do nothing*/
            } catch (InvocationTargetException ex) {
            }
        }
    }

    /**
     * Decides where links open, tracks load state for the refresh icon, and turns main-page load
     * errors into a retry dialog.
     */
    final class UrlWebViewClient extends WebViewClient {
        /**
         * The last URL that handleUrl routed, whether kept in the WebView or sent out. When a page
         * navigates to about:blank, that URL is loaded again.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Acts only when the failing URL is currentUrl, so errors on images or scripts are
         * ignored. Loading about:blank replaces the error page; onPageStarted skips that URL, so
         * Retry still has the failed address. The dialog is skipped while the activity is paused
         * or finishing.
         */
        private void showRetryDialog(final WebView view, String url) {
            if ((currentUrl != null) && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(Website13029.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state begun in onPageStarted and collapses the refresh action view
            // expanded by updateRefreshIcon.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Writes cookies set during the load to storage.
            CookieSyncManager.getInstance().sync();
            // After a failed load is replaced by about:blank, the whole back history is cleared,
            // so Back no longer steps through the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so that refresh and Retry still point at the real page that
            // failed.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            loading = true;
            updateRefreshIcon();
        }

        /**
         * After this, webView is null, so callWebViewMethod, onKeyDown, refresh and
         * onSaveInstanceState all skip the WebView through their null checks.
         */
        @Override
        public boolean onRenderProcessGone(WebView view,
                RenderProcessGoneDetail detail) {

            // Destroy the WebView whose renderer is gone; returning true
            // keeps the app from being terminated.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Starts an activity for the given action and URI. On any failure it shows errorMessage,
         * unless that is 0, and returns false. lastUrl is updated even when the start fails.
         */
        private boolean startIntent(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();
            Intent intent;
            try {
                intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception ex) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        /**
         * Builds the intent through IntentLauncher for the scheme. Any failure shows the generic
         * "no app found" toast.
         */
        private boolean openExternal(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Matches the custom scheme and the schemes handleUrl sends to other apps. The about:blank
         * branch uses it to route lastUrl through handleUrl again instead of loading it.
         */
        private boolean isMivorioLink(Uri uri, String scheme) {
            return "mivorio".equals(scheme) ||
                "tel".equals(scheme) ||
                "mailto".equals(scheme) ||
                "geo".equals(scheme) ||
                "market".equals(scheme) ||
                "vnd.youtube".equals(scheme) ||
                "sms".equals(scheme) || "smsto".equals(scheme);
        }

        /**
         * Returns true when the WebView must not load the URI itself, and false to let it
         * continue. Checks run in this order: app URIs, tel, sms/smsto (only when externalOpen is
         * off), mailto, geo, market, vnd.youtube, the externalOpen branch, the bundled webkit
         * asset folder, about:blank, and finally ordinary pages.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website13029.this, uri)) {
                    Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The URI is turned into a dial URI and opened with ACTION_DIAL, which shows the
                // dialer with the number filled in instead of calling.
                startIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri),
                        5432), R.string.dialer_not_available);
                return true;
            }

            // When externalOpen is on, SMS links skip this and are sent out by the externalOpen
            // branch below.
            if (!externalOpen && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternal(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs return false and stay in the WebView. Any other scheme is converted and
            // opened outside. A missing handler only shows a toast, and the WebView load is still
            // cancelled.
            if (externalOpen) {
                // web links stay in the WebView, anything else is opened externally
                Uri newUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    newUri = IntentFactory.toExternalUri(uri);
                    url = newUri.toString();

                    try {
                        IntentLauncher.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } catch (Exception ex) {
                    // Failure toasts name the original web URI, the converted URI once conversion
                    // succeeded, or otherwise the original URI. Every path returns true.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
                    } else if (newUri != null){
                        Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;

                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // go back to the last URL, handling special schemes again
                Uri uri2 = Uri.parse(lastUrl);
                // If lastUrl uses one of the special schemes, handleUrl runs again on it, so a
                // blank navigation after "tel:555" reopens the dialer instead of loading that URI
                // in the view.
                boolean isMivorioUri = false;
                if (uri2 != null) {
                    scheme = uri2.getScheme();
                    isMivorioUri = isMivorioLink(uri2, scheme);
                }
                if (isMivorioUri) {
                    handleUrl(view, uri2);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // An ordinary page is left to the WebView and recorded as lastUrl.
            lastUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed so the WebView loads nothing.
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);

            return handleUrl(view, uri);
        }

        /**
         * API 24+ form of the callback. It passes the request's Uri to handleUrl with no empty-URL
         * check.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();

            return handleUrl(view, uri);
        }

        /**
         * Older error callback, which reports main-frame failures. It hands the failing URL to
         * showRetryDialog, which compares it with currentUrl.
         */
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        /**
         * This form also fires for subresources; the currentUrl check in showRetryDialog limits
         * the dialog to the main page.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            Uri uri = request.getUrl();
            showRetryDialog(view, uri.toString());
        }

        /**
         * Delegates to the default, so every request goes to the network or assets unchanged.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url){

            WebResourceResponse response = super.shouldInterceptRequest(view, url);

            return response;
        }
    }

    /**
     * Back steps through WebView history first and leaves the activity only when there is no page
     * to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refresh loads currentUrl instead of calling reload, so after a failure replaced by
     * about:blank it returns to the failed page. reload is used only before any page has started.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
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

    /**
     * Pauses the WebView, stops background cookie syncing, and marks the activity as not resumed
     * so showRetryDialog will not show a dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Mirrors onPause: resumes the WebView and cookie syncing, and allows retry dialogs again.
     */
    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * The layout must contain the webView1 view that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website13029_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Passes this activity and the "material" key to the shared helper.
     */
    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(Website13029.this, "material");
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public void onStart() {
        super.onStart();

        // The activity is about to become visible.
    }

    @Override
    public void onStop() {
        super.onStop();

        // The activity is no longer visible.
    }

    /**
     * Expanding the refresh item's action view shows loading. onPageFinished collapses it again.
     * Before the menu exists this does nothing.
     */
    protected final void updateRefreshIcon() {
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            }
    }

    /**
     * Stores the WebView's history in the bundle that onCreate passes to restoreState. Nothing is
     * saved once the WebView has been destroyed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

}
