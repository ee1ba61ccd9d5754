/*
 * Shows one WebView screen and decides, link by link, whether the WebView loads a URL or another
 * app opens it. onCreate configures the WebView and picks the first page: saved state if the
 * activity is being recreated, else an asset page named by an intent extra, else a default URL
 * from resources. ChromeClient answers storage quota and geolocation prompts, holding the page's
 * geolocation callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * or the rationale dialog settles it. PageClient keeps lastUrl and the activity's currentUrl
 * current so that blank pages, errors, refresh and retry act on the right target. Lifecycle
 * callbacks pause and resume the WebView and cookie syncing.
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

public class Website202617 extends MivorioActivity {
    // CONTENT VIEWS
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so a load that starts earlier is shown on the
     * menu through the loading flag instead.
     */
    MenuItem refreshItem;

    // MEMBERS
    private String currentUrl;
    /**
     * Set true in onResume and false in onPause; showRetryDialog shows its dialog only while this
     * is true.
     */
    private boolean resumed; // Whether activity has been resumed (for dialog handling)
    /**
     * -1 means not yet resolved; onCreate resolves it only in that case.
     */
    int themeId = -1;
    private int colorState = -1;
    
    /**
     * It is private and only read here, so while it stays false, handleUrl passes sms and smsto
     * links to startExternalIntent and lets the WebView load URLs with unrecognised schemes.
     */
    private boolean externalHandling = false; // Whether to bypass url handling and just fire it off to Android for handling

    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean loading = false;
    
    /**
     * Private and never set to true here, so onCreate leaves WebView geolocation off and the
     * prompt handler takes its deny branch.
     */
    private boolean geolocationEnabled = false;
    /**
     * Controls five zoom and viewport settings at once in onCreate.
     */
    private boolean zoomEnabled = true;
    
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker getParentIntent = new MivorioActivity.ParentChecker();

    /**
     * Geolocation answer the page is waiting for while a permission request or rationale dialog is
     * open; it is paired with pendingGeoOrigin and both are cleared once
     * onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    /**
     * Requested together under request code 1, the only code onRequestPermissionsResult treats as
     * a geolocation answer.
     */
    private static String[] locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    
    /**
     * Calls a public no-argument WebView method by name through reflection. It does nothing when
     * webView is null, and a missing method or an exception thrown by the method is swallowed, so
     * the call then has no effect.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    /**
     * Expands the refresh item's action view to show that a page is loading. It does nothing until
     * the menu exists.
     */
    protected final void refreshMenuItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Website202617_activity_title);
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
        // Class names come from a string array resource, not from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected boolean isParentReachable() {
        // Passes the "material" key to the shared ParentChecker.
        return getParentIntent.isReachable(this, "material");
    }


    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    
    @Override
    public void onBackPressed() {
        // WebView history navigation for Back is handled in onKeyDown, not here.
        super.onBackPressed();
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resolving the theme only while the field is -1 keeps a value that is already set.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Website202617_activity_title);

        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call getInstance().
        CookieSyncManager.createInstance(this);
        
        this.webView = (WebView) this.findViewById(R.id.webView1);
        // ChromeClient handles prompts and quotas, and PageClient (below) handles navigation and
        // errors.
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own databases directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies are set only on API 21 and above, where these
        // APIs are available.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);

        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        
        // Downloads are handed to another app as ACTION_VIEW with the URL and MIME type. If no app
        // accepts that, the bare URL is opened through IntentLauncher instead.
        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website202617.this.startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    IntentLauncher.openUrl(Website202617.this.webView.getContext(), url);
                }
            }});
        
        String startPage = "";
        Intent thisIntent = this.getIntent();
        if (thisIntent != null) {
            startPage = thisIntent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && startPage != null && !startPage.equals("")) {
            String startUrl = "file:///android_asset/Website202617" + startPage;
            this.webView.loadUrl(startUrl);
        } else if (savedInstanceState != null) {
            // When the activity is recreated, the saved WebView history takes priority over the
            // extra.
            this.webView.restoreState(savedInstanceState);
        } else {
            // Reached on a fresh start when the extra is missing or empty.
            this.webView.loadUrl(this.getString(R.string.Website202617_webview_content));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load that began before the menu existed still shows its loading indicator.
        if (this.loading) {
            this.refreshMenuItem();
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
        // Back first steps through WebView history. The activity handles the key only when there
        // is no history or the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (this.webView != null) {
                // Re-load the current page without going back in session history
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    // currentUrl is still null only if no non-blank page has started yet.
                    this.webView.reload();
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
        // Pauses the WebView through reflection, then stops cookie syncing.
        this.invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean granted = false;
        // Only request code 1 with a waiting geolocation callback is handled here; every other
        // result goes to the superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty result array, as from a cancelled request, counts as a denial. Otherwise
            // every entry must be granted: for example, [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                granted = true;
                for(int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // Passing false for retain means WebView asks again next time. The pending fields are
            // cleared so a later result cannot answer the same prompt twice.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed before cookie syncing restarts, mirroring onPause in reverse.
        this.invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Pairs with restoreState in onCreate, so the WebView's history survives recreation.
            this.webView.saveState(outState);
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
        this.setContentView(R.layout.webview_main);
    }


    /**
     * Handles browser-level prompts raised by the page.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request for more space is granted twice the estimate: an estimated 1,000,000
            // bytes gives a quota of 2,000,000.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }


        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted to answer at once.
                boolean gotPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Website202617.this,
                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website202617.this,
                        "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                if (gotPermission) {
                    callback.invoke(origin, true, false);
                } else {
                    // Explain the request first if a rationale should be shown
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // If neither permission needs a rationale, the system dialog is requested
                    // directly; otherwise the explanation dialog is shown first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website202617.this, "android.permission.ACCESS_FINE_LOCATION")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Website202617.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        ActivityCompat.requestPermissions(Website202617.this, locationPermissions, 1);
                    } else {
                        String message = Website202617.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // -1 and -2 are the positive and negative button ids. OK starts
                                // the system request, and Cancel denies the prompt and then falls
                                // through to return.
                                switch(which) {
                                case -1:
                                    ActivityCompat.requestPermissions(Website202617.this, locationPermissions, 1);
                                    return;
                                case -2:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                default:
                                    return;
                                }
                            }
                        };
                        // Dismissing the dialog with Back or by touching outside it also denies
                        // the prompt.
                        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface it) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website202617.this);
                        // OK and Cancel share one handler, which tells them apart by the button
                        // id.
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelHandler).create().show();
                    }
                }
            } else {
                // With geolocation disabled, every prompt is denied and not retained.
                callback.invoke(origin, false, false);
            }

        }
    }

    /**
     * Decides which URLs the WebView loads and which go to other apps, and turns load errors into
     * a retry dialog.
     */
    final class PageClient extends WebViewClient {
        /**
         * Last URL this client handled, handed off or let load; handleUrl reads it when
         * about:blank arrives.
         */
        String lastUrl = "";
        
        
        private void showRetryDialog(final WebView view, final String url) {
            // Errors for anything other than the page being shown, such as a sub-resource, are
            // ignored.
            boolean currentPage = currentUrl != null && currentUrl.equals(url);
            if (currentPage) {
                // Ensure we dispose of the current (missing) page
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing.
                // Because onPageStarted ignores about:blank, currentUrl still holds the failed
                // page for Retry.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website202617.this);
                    alertBuilder.setTitle("No Internet connection");
                    alertBuilder.setMessage("Please check your connection and try again.");
                    alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (Website202617.this.currentUrl != null) {
                                view.loadUrl(Website202617.this.currentUrl);
                            }
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    
                    alertBuilder.create().show();
                }
            }
        }


        /**
         * Records the URL before trying, so lastUrl changes even if no app opens it. Any exception
         * produces a toast and a false result.
         */
        private boolean startExternalIntent(Uri uri, final String scheme) {
            this.lastUrl = uri.toString();
            
            boolean result = true;
            try {
                Intent i = IntentLauncher.createIntent(uri, scheme);
                startActivity(i);
            } catch (Exception ex) {
                result = false;
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            
            return result;
        }


        /**
         * Returns true when the WebView must not load the URI because it was handed off or
         * blocked, and false to let the WebView load it. The checks run in order: app URIs, tel,
         * sms/smsto, the mailto/geo/market/vnd.youtube schemes, and then everything else.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website202617.this, uri)) {
                    Toast.makeText(Website202617.this.getApplicationContext(), Website202617.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastUrl = uri.toString();
                
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing a call.
                this.startActivityForAction("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                if (externalHandling || !("sms".equals(scheme) || "smsto".equals(scheme))) {
                    if ("mailto".equals(scheme)) {
                        this.startActivityForAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                        return true;
                    } else if ("geo".equals(scheme)) {
                        this.startActivityForAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                        return true;
                    } else if ("market".equals(scheme)) {
                        this.startActivityForAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                        return true;
                    } else if ("vnd.youtube".equals(scheme)) { // noinspection SpellCheckingInspection
                        this.startActivityForAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                        return true;
                    } else {
                        String failUrl = null;
                        Uri failUri = null;
                        // With externalHandling on, web URIs load in the WebView and others are
                        // converted and opened externally. An exception here is swallowed and
                        // falls through to the toast block below.
                        if (externalHandling) {
                            try {
                                if (UriUtils.isWebUri(uri)) {
                                    lastUrl = url;

                                    return false;
                                } else {
                                    Uri intentUri = IntentFactory.toExternalUri(uri);
                                    failUri = intentUri;
                                    String intentStr = intentUri.toString();
                                    failUrl = intentStr;
                                    
                                    try {
                                        IntentLauncher.openUrl(view.getContext(), intentStr);
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(Website202617.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                    }

                                    lastUrl = failUrl;
                                    
                                    return true;
                                }
                            } catch (Exception ex) {
                            }
                        } else if ("file:///android_asset/webkit/".equals(url)) {
                            return false;
                        } else if ("about:blank".equalsIgnoreCase(url)) {
                            // For about:blank, the previous target decides what happens. For
                            // example, lastUrl "tel:123" has a listed scheme, so it is dispatched
                            // again and reopens the dialer; an http URL is reloaded in the WebView
                            // instead.
                            uri = Uri.parse(this.lastUrl);
                            boolean hasValidUriToSpawnApp = false;
                            if (uri != null) {
                                boolean knownSchemeFound = false;
                                String lastScheme = uri.getScheme();
                                // These are the schemes this class hands to other apps.
                                if (!"mivorio".equals(lastScheme) && !"tel".equals(lastScheme) && !"mailto".equals(lastScheme) && !"geo".equals(lastScheme) && !"market".equals(lastScheme) && !"vnd.youtube".equals(lastScheme) && !"sms".equals(lastScheme) && !"smsto".equals(lastScheme)) {
                                    knownSchemeFound = false;
                                } else {
                                    knownSchemeFound = true;
                                }

                                hasValidUriToSpawnApp = knownSchemeFound;
                            }
                            
                            if (hasValidUriToSpawnApp) {
                                this.handleUrl(view, uri);
                            } else {
                                view.loadUrl(this.lastUrl);
                            }
                            
                            // In both cases, returning true keeps the WebView from loading
                            // about:blank itself.
                            return true;
                        } else {
                            // Any other URL loads in the WebView and is remembered.
                            this.lastUrl = url;
                            return false;
                        }
                        
                        // Reached only after the externalHandling try block threw. The toast names
                        // the web URI, the converted URI (which also becomes lastUrl), or the
                        // original URI.
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Website202617.this.getApplicationContext(), Website202617.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        } else if (failUri != null) {
                            Toast.makeText(Website202617.this.getApplicationContext(), Website202617.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(failUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = failUrl;
                            return true;
                        } else {
                            Toast.makeText(Website202617.this.getApplicationContext(), Website202617.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        }
                        
                        this.lastUrl = url;
                        
                        return true;
                    }
                } else {
                    this.startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
            }
        }


        /**
         * Records the URI before starting the activity. An errorMessageRes of 0 suppresses the
         * failure toast.
         */
        private boolean startActivityForAction(String activityAction, Uri uri, int errorMessageRes) {
            this.lastUrl = uri.toString();
            
            boolean ok = true;
            try {
                Intent intent = new Intent(activityAction, uri);
                startActivity(intent);
            } catch (Exception ex) {
                ok = false;
                if (errorMessageRes != 0) {
                    Toast.makeText(Website202617.this.getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
                }
            }
            
            return ok;
        }

        
        @Override
        public void onLoadResource(WebView view, String url) {
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state set in onPageStarted and collapses the refresh indicator.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            
            // Flushes cookies to storage after each page.
            CookieSyncManager.getInstance().sync();
            
            // Clean up history if we interrupted a page
            if (url.equals("about:blank")) {
                // about:blank is loaded by showRetryDialog, and clearing history here keeps Back
                // from returning to the failed entry. It also clears all earlier entries.
                view.clearHistory();
            }
        }

        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps the page that failed, for refresh and
            // Retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            Website202617.this.refreshMenuItem();
        }

        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback; it only reports main-page failures.
            this.showRetryDialog(view, failingUrl);
        }


        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();

            // This callback also reports sub-resource failures, and showRetryDialog ignores those
            // because they do not match currentUrl.
            String url = request.getUrl().toString();
            this.showRetryDialog(view, url);
        }


        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed renderer's WebView is destroyed and dropped. Returning true tells the
            // system the app has handled the loss, so the process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse result = super.shouldInterceptRequest(view, url);
            return result;
        }


        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above, routes through the same handleUrl logic as the string overload.
            return this.handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean used = true;
            
            // A null or empty URL is recorded and blocked, since used stays true.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                used = this.handleUrl(view, uri);
            } else {
                this.lastUrl = url;
            }
            
            return used;
        }

    }
}
