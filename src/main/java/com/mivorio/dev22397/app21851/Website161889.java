/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, a restored
 * session, or a default URL from resources, then routes each link by its scheme. MainWebViewClient
 * decides per URL whether the WebView loads it or another activity handles it. It records the last
 * handled URL in lastUrl so that an about:blank navigation can be replayed, and it tracks
 * currentUrl and the loading flag that drive the refresh item and the connection-error dialog.
 * MainWebChromeClient turns page geolocation prompts into runtime permission requests, keeping the
 * callback and origin in fields until onRequestPermissionsResult answers request code 1. Lifecycle
 * methods pause and resume the WebView and cookie syncing, and save or restore its history.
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

public class Website161889
        extends MivorioActivity
{
    // region Static Fields
    private static String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ParentChecker appHelper = new MivorioActivity.ParentChecker();
    // endregion
    WebView webView;
    MenuItem refreshItem;
    // region Object Fields
    int customWindowColor = -1;
    private int lastRequestCode = -1;
    /**
     * Holds the URL of the last page load that started, never about:blank. Refresh reloads it, and
     * handleLoadError compares against it to tell whether a failure belongs to the main page.
     */
    private String currentUrl;
    /**
     * When true, handleUrl sends every non-web URL to an external intent and skips both the sms
     * branch and the about:blank replay; nothing in this class sets it.
     */
    private boolean openExternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
     * load can show the loading state at once.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and whether page prompts can ever
     * be granted. While it is false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives the built-in zoom, support-zoom, overview-mode and wide-viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * geoCallback and geoOrigin hold a pending geolocation request from the prompt until the
     * permission result. Both are cleared once the answer is delivered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    // endregion
    private boolean resumed;

    @Override
    protected boolean isParentReachable()
    {
        return appHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Website161889_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    // region Callbacks Override
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    /**
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle).  <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resolves the color once; a value that is already set is kept.
        if (customWindowColor == -1)
            customWindowColor = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Website161889_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // The chrome client is attached before any load, so geolocation prompts and storage-quota
        // callbacks reach this activity.
        webView.setWebChromeClient(new MainWebChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new MainWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // /data/data/<package>/databases/.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager = CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are only available from Lollipop (API 21) on,
        // so older devices skip both settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Turning zoomEnabled off also disables overview mode and the wide viewport. The on-screen
        // zoom buttons stay hidden even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to another app by URL and MIME type. If no activity matches that
        // pair, the bare URL is opened through IntentLauncher instead.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Starting from an empty string lets the check below treat a missing extra and an empty
        // extra the same way.
        String pageName = "";

        Intent intent = getIntent();
        if (intent != null)
        {
            pageName = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && pageName != null && !pageName.equals(""))
        {
            String url = "file:///android_asset/Website161889" + pageName;
            webView.loadUrl(url);
        }
        else
        {
            if (savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Website161889_webview_content));
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // WebView.onResume is called by reflection, so a platform that lacks the method is
        // silently skipped; onPause below mirrors this.
        invokeWebViewMethod("onResume");
        // Cookie syncing runs only while the activity is in the foreground; onPause stops it.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // onPageStarted may have run before refreshItem existed, so a load already in progress
        // expands the item here.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);

        if (loading)
            refreshMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh loads currentUrl instead of calling reload(). That way, after an error has
        // swapped in about:blank, the real page is fetched again. reload() is used only before any
        // non-blank page has started.
        if (item.getItemId() == R.id.refresh)
        {
            if (webView != null)
            {
                if (currentUrl != null)
                {
                    webView.loadUrl(currentUrl);
                }
                else
                {
                    webView.reload();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only code 1 is handled here, and only while a geolocation prompt is pending; any other
        // result goes to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null)
        {

            boolean accepted = true;
            // Access counts as granted only if results are present and every entry is granted. An
            // empty array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0)
            {
                for (int i : grantResults)
                {
                    if (i != PackageManager.PERMISSION_GRANTED)
                        accepted = false;
                }
            }
            else accepted = false;

            // The last argument false means the decision is not remembered, so the page is asked
            // again on its next request.
            geoCallback.invoke(geoOrigin, accepted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back navigates the web history before leaving the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // webView can be null here after onRenderProcessGone has destroyed it.
        if (webView != null)
            webView.saveState(outState);
    }
    //endregion

    //region webview
    private void invokeWebViewMethod(String methodName)
    {
        // Looks up a public WebView method that takes no arguments and invokes it by name. Lookup,
        // access and invocation failures are all ignored, and the caller continues.
        if (webView != null)
        {
            try
            {
                WebView.class.getMethod(methodName).invoke(webView);
            }
            catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored)
            {
            }
        }
    }

    protected final void refreshMenuItem()
    {
        // Does nothing until onCreateOptionsMenu has stored the item; onPageFinished collapses the
        // same action view again.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    /**
     * Decides for every navigation whether the WebView loads it, and keeps lastUrl, currentUrl and
     * loading in step with page events.
     */
    final class MainWebViewClient
            extends WebViewClient
    {

        private MainWebViewClient()
        {
        }

        /**
         * The last URL handled, whether it was loaded inline or sent to another app; the
         * about:blank branch of handleUrl replays it.
         */
        String lastUrl = "";

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The request-based callback and the string-based one below both end in handleUrl, so
            // routing is the same on every API level.
            Uri uri = request.getUrl();

            return handleUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed without loading and stored as lastUrl.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        /**
         * Returns true when the navigation is taken over here, either handed off or reported with
         * a toast, and false to let the WebView load it. Branches are tested in order, so app URIs
         * take priority over every scheme branch.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // region Handle known url schemes
            if (UriUtils.isAppUri(uri))
            {
                // If the app URI cannot be opened, only a toast reports it; the navigation is
                // still consumed.
                if (!IntentLauncher.openAppUri(Website161889.this, uri))
                {
                    Toast.makeText(getApplicationContext(),
                                   getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                   Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            // region tel
            else if ("tel".equals(scheme))
            {
                // The dial action opens the dialer with the number filled in rather than placing a
                // call.
                tryStartIntent(Intent.ACTION_DIAL,
                               IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                               R.string.dialer_not_available);
                return true;
            }
            // endregion
            // region sms
            else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            // endregion
            // region mailto
            else if ("mailto".equals(scheme))
            {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                               R.string.no_email_clients_configured);
                return true;
            }
            // endregion
            // region geo
            else if ("geo".equals(scheme))
            {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                               R.string.no_app_found_to_open_map_location);
                return true;
            }
            // endregion
            // region market
            else if ("market".equals(scheme))
            {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                               R.string.no_app_found_to_open_market_link);
                return true;
            }
            // endregion
            // region vnd.youtube
            else if ("vnd.youtube".equals(scheme))
            {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
                               R.string.no_app_found_to_open_url);
                return true;
            }
            // endregion
            // endregion
            if (openExternally)
            {
                String intentUri = null;
                Uri transformed = null;
                try
                {
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        return false;
                    }
                    transformed = IntentFactory.toExternalUri(uri);
                    intentUri = transformed.toString();
                    try
                    {
                        // A missing handler for the converted URI only produces a toast, and the
                        // URI is still treated as handled.
                        IntentLauncher.openUrl(view.getContext(), intentUri);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                       Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUri;
                    return true;
                }
                catch (Exception e)
                {
                    // falls through to the failure messages below
                }
                // The failure message uses the most specific URI available: a web URI in display
                // format, then the converted URI if conversion succeeded, then the original.
                if (UriUtils.isWebUri(uri))
                {
                    Toast.makeText(getApplicationContext(),
                                   getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString
                                           (uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }

                if (transformed != null)
                {
                    Toast.makeText(getApplicationContext(),
                                   getString(R.string.failed_to_open_url, UriUtils.toDisplayString(transformed)),
                                   Toast.LENGTH_SHORT).show();
                    lastUrl = intentUri;
                    return true;
                }
                Toast.makeText(getApplicationContext(),
                               getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                               Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            }
            else
            {

                // This asset base URL loads inline without touching lastUrl.
                if ("file:///android_asset/webkit/".equals(url))
                {
                    return false;
                }
                // about:blank is never loaded as a navigation; lastUrl is replayed instead. For
                // example, after a mailto tap lastUrl holds the mailto string, which is sent
                // through handleUrl again. An http lastUrl is loaded back into the view.
                if ("about:blank".equalsIgnoreCase(url))
                {
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean recoverable = lastUri != null && (
                            // region Recoverable schemes
                            "mivorio".equals(lastUri.getScheme())
                                    || "tel".equals(lastUri.getScheme())
                                    || "mailto".equals(lastUri.getScheme())
                                    || "geo".equals(lastUri.getScheme())
                                    || "market".equals(lastUri.getScheme())
                                    || "vnd.youtube".equals(lastUri.getScheme())
                                    || "sms".equals(lastUri.getScheme())
                                    || "smsto".equals(lastUri.getScheme())
                            // endregion
                    );
                    // The result of the nested handleUrl is ignored; the blank navigation is
                    // consumed either way.
                    if (recoverable)
                        handleUrl(view, lastUri);
                    else
                        view.loadUrl(lastUrl);
                    return true;
                }

                // An ordinary URL is recorded and then loaded by the WebView itself.
                lastUrl = url;
                return false;
            }
        }

        private boolean startExternalIntent(Uri uri, String scheme)
        {
            // lastUrl is set before the attempt, so even a failed launch is remembered for the
            // about:blank replay.
            lastUrl = uri.toString();
            try
            {
                startActivity(IntentLauncher.createIntent(uri, scheme));
                return true;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean tryStartIntent(String action, Uri dataUri, int failMessageId)
        {
            // lastUrl is set before the launch is tried. Any exception ends in a toast unless
            // failMessageId is 0, and the method returns false.
            lastUrl = dataUri.toString();
            try
            {
                Intent i = new Intent(action, dataUri);
                startActivity(i);
                return true;
            }
            catch (Exception e)
            {
                if (failMessageId != 0)
                    Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Both error callbacks pass the failing URL to handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();

            Uri uri = request.getUrl();
            handleLoadError(view, uri.toString());
        }

        private void handleLoadError(final WebView view, String url)
        {
            // Only a failure of the current page counts. Errors for subresources such as images or
            // scripts have other URLs and are ignored.
            if (currentUrl != null && currentUrl.equals(url))
            {
                // The blank page replaces the WebView's error page. onPageStarted does not copy
                // about:blank into currentUrl, so Retry still targets the page that failed.
                view.loadUrl("about:blank");

                // No dialog is built while the activity is paused or finishing, because its window
                // may no longer be usable.
                if (resumed && !isFinishing())
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website161889.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // currentUrl is read when the button is clicked, not when the dialog
                            // was built.
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Skipping about:blank keeps currentUrl on the page that failed, for refresh and
            // Retry.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }
            loading = true;
            refreshMenuItem();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            // Cookies are flushed to storage after each page finishes loading.
            CookieSyncManager.getInstance().sync();
            // Clearing the back list after the blank placeholder loads makes canGoBack false. Back
            // then leaves the activity instead of stepping into the placeholder.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onLoadResource(WebView view, String s)
        {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // The activity's WebView is destroyed and dropped; the null checks elsewhere in the
            // activity guard later access.
            if (webView != null)
            {
                webView.destroy();
                webView = null;
            }
            // Returning true tells the system the app has dealt with the renderer loss, so the app
            // process is not ended with it.
            return true;
        }
    }

    /**
     * Handles storage-quota requests and geolocation prompts coming from pages.
     */
    final class MainWebChromeClient
            extends WebChromeClient
    {

        private MainWebChromeClient()
        {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each time the quota is exceeded, the new quota is twice the estimated size, so an
            // estimate of 5 MB gives 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled)
            {
                // The prompt is granted at once only if both fine and coarse location are already
                // held. If either is missing, the request is parked and permission is asked for.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website161889.this,
                                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Website161889.this,
                                                   Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
                {

                    geoCallback = callback;
                    geoOrigin = origin;

                    // When no rationale is needed, the permissions are requested directly.
                    // Otherwise an explanation dialog appears first: OK requests the permissions,
                    // while Cancel or dismissing the dialog denies the pending prompt.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale
                            (Website161889.this,
                             Manifest
                                     .permission.ACCESS_FINE_LOCATION) && !ActivityCompat
                            .shouldShowRequestPermissionRationale(
                                    Website161889.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        ActivityCompat.requestPermissions(Website161889.this, locationPermissions, 1);
                        return;

                    }
                    else
                    {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website161889.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website161889.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                        return;
                    }
                }
                else
                {
                    // The grant is not remembered, so the page is asked again on its next request.
                    callback.invoke(origin, true, false);
                    return;
                }
            }
            else
            {
                // Geolocation is disabled for this screen, so the prompt is denied without any
                // permission request.
                callback.invoke(origin, false, false);
                return;
            }
        }

    }
    //endregion
}
