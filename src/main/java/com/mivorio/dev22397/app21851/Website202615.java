/*
 * Hosts a WebView whose first page comes from one of three sources: an asset path passed in the
 * launching intent, a saved state, or a URL string resource. WebClient.handleUrl decides for each
 * navigation whether the WebView loads it or an external app gets an intent. It records each
 * target in lastUrl, so a later about:blank navigation can replay it. A load error on the current
 * page swaps in about:blank and offers a retry of currentUrl. ChromeClient parks a geolocation
 * prompt in geoCallback and geoOrigin until onRequestPermissionsResult or a dialog answers it. The
 * lifecycle methods pause and resume the WebView and the cookie sync in step with the activity.
 */
package com.mivorio.dev22397.app21851;

import android.annotation.SuppressLint;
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

public class Website202615 extends MivorioActivity
{

    /**
     * Options-menu item whose action view is expanded while a page loads; it stays null until
     * onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;

    /**
     * Set to null in onRenderProcessGone after being destroyed, which is why the lifecycle, key
     * and menu handlers test it before use.
     */
    WebView webView;

    /**
     * -1 is the marker for "not yet resolved"; onCreate replaces it with ThemeResolver's result
     * only while it still holds that marker.
     */
    int themeResId = -1;

    /**
     * True between onResume and onPause; the offline dialog is only shown while this is true.
     */
    private boolean resumed;
    /**
     * Last page URL that started loading other than about:blank; refresh and retry reload it, and
     * errors are only acted on when their URL equals it.
     */
    private String currentUrl;
    private int pendingId = -1;
    /**
     * When true, non-web links are sent to external apps in handleUrl, and sms links skip their
     * own branch to reach that path.
     */
    private boolean externalAppMode = false;
    /**
     * Kept so a menu created in the middle of a load can still expand the refresh indicator.
     */
    private boolean pageLoading = false;

    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Fine and coarse location are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * The WebView's pending geolocation answer, held while the asynchronous permission request or
     * rationale dialog is open; geoOrigin is the origin it must be invoked with.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolve the theme only while the field still holds the -1 marker.
        if( themeResId == -1 )
        {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle( R.string.Website202615_activity_title );

        // Obtain a reference to the WebView object
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.createInstance must run before the getInstance calls in onResume,
        // onPause and onPageFinished, which is why it comes first here.
        webView = (WebView) findViewById( R.id.webView1 );

        // Configure the WebView object
        webView.setWebChromeClient( new ChromeClient() );
        // Geolocation is switched on in the WebView settings only when the flag allows it; the
        // prompt handler checks the same flag.
        if( this.geolocationEnabled )
        {
            webView.getSettings().setGeolocationEnabled( true );
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled( true );
        // Web SQL databases are stored under the app's own data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath( "/data/data/" + this.getPackageName() + "/databases/" );
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie( true );
        CookieManager.getInstance().setAcceptFileSchemeCookies( true );
        // Mixed content and third-party cookie settings exist from API 21, so they are guarded by
        // the SDK check.
        if( android.os.Build.VERSION.SDK_INT >= 21 )
        {
            webView.getSettings().setMixedContentMode( android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
            CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
        }

        if( android.os.Build.VERSION.SDK_INT > 7 )
            webView.getSettings().setPluginState( WebSettings.PluginState.ON );

        // One flag drives pinch zoom, overview mode and the wide viewport together; on-screen zoom
        // buttons stay hidden even when zoom is on.
        webView.getSettings().setBuiltInZoomControls( zoomEnabled );
        webView.getSettings().setDisplayZoomControls( false );
        webView.getSettings().setSupportZoom( zoomEnabled );
        webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
        webView.getSettings().setUseWideViewPort( zoomEnabled );

        // Listen for downloads and launch files in appropriate external apps

        webView.setDownloadListener(new DownloadListener()
        {
            // A download is handed to any app that can view the URL with its MIME type; if none
            // exists, IntentLauncher.openUrl gets the plain URL instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Check for a navigation page passed in with the intent

        String preload = "";
        Intent intent = this.getIntent();
        if( intent != null )
        {
            // getStringExtra returns null when the extra is absent, and the condition below treats
            // null and empty alike.
            preload = intent.getStringExtra( "com.mivorio.dev22397.app21851.NAVIGATION_PAGE" );
        }
        // On a fresh start a navigation page from the intent is loaded; it is a path appended to
        // this activity's asset folder.
        if( savedInstanceState == null && preload != null && preload.equals( "" ) == false )
        {
            preload = "file:///android_asset/Website202615" + preload;
            webView.loadUrl( preload );
        }
        else
        {
            // Restore the current activity state
            if( savedInstanceState != null )
            {
                // On recreation the saved history wins, and any navigation extra is ignored.
                webView.restoreState( savedInstanceState );
            }
            else
            {
                // Load the base content URL
                webView.loadUrl( getString( R.string.Website202615_webview_content ) );
            }
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it, swallowing lookup and
     * call failures so an absent method is a no-op; nothing happens after the WebView has been
     * released.
     */
    private void invokeWebViewMethod( String methodName )
    {
        if( webView == null )
            return;
        try
        {
            java.lang.reflect.Method method = WebView.class.getMethod(methodName);
            method.invoke( webView );
        }
        catch( NoSuchMethodException e )
        {
        }
        catch( IllegalAccessException e )
        {
        }
        catch( InvocationTargetException e )
        {
        }
    }

    /**
     * Expanding the refresh item's action view shows it as busy; onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshItem()
    {
        if( refreshItem != null )
        {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshItem );
        }
    }

    /**
     * Answers storage-quota and geolocation requests that the page raises through the WebView.
     */
    final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size, for example 10 MB when the page estimates 5 MB.
            quotaUpdater.updateQuota( estimatedSize * 2 );
        }

        @Override
        public void onGeolocationPermissionsShowPrompt( final String origin,
                                                        final GeolocationPermissions.Callback callback )
        {
            // With geolocation disabled, the prompt is denied straight away in the else branch.
            if( geolocationEnabled )
            {
                // Both permissions must already be granted; retain is false, so the WebView asks
                // again on the next prompt.
                if( android.support.v4.content.ContextCompat.checkSelfPermission( Website202615.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission( Website202615.this,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
                {
                    // We already have the location permissions
                    callback.invoke( origin, true, false );
                    return;
                }
                else
                {
                    // Return through the callback once permission has been requested
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The system dialog is shown directly unless Android says a rationale is due
                    // for either permission.
                    if( !ActivityCompat.shouldShowRequestPermissionRationale( Website202615.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION )
                            && !ActivityCompat.shouldShowRequestPermissionRationale( Website202615.this,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION ) )
                    {
                        // No rationale needed, show the system request directly
                        ActivityCompat.requestPermissions( Website202615.this, locationPermissions, 1 );
                    }
                    else
                    {
                        String message = getString( com.mivorio.dev22397.app21851.R.string.location_permission_request );
                        // One listener serves both buttons: OK goes on to the system request,
                        // Cancel denies the pending prompt.
                        DialogInterface.OnClickListener button = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                switch( which )
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions( Website202615.this,
                                                locationPermissions, 1 );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke( geoOrigin, false, false );
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog without a button also denies, so the page is not
                        // left waiting for an answer.
                        DialogInterface.OnCancelListener oncancel = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                geoCallback.invoke( geoOrigin, false, false );
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder( Website202615.this )
                                .setMessage( message )
                                .setPositiveButton(android.R.string.ok,  button )
                                .setNegativeButton(android.R.string.cancel,  button )
                                .setOnCancelListener( oncancel )
                                .create()
                                .show();
                    }
                }
            }
            else
            {
                callback.invoke( origin, false, false );
            }
        }
    }

    /**
     * Routes every navigation and turns load errors and render-process loss into UI actions;
     * lastUrl carries the last handled target between calls.
     */
    final class WebClient extends WebViewClient
    {
        /**
         * Starts empty and is overwritten by each handled URL; about:blank handling reads it to
         * decide what to reload.
         */
        String lastUrl = "";

        /**
         * Records the URI as lastUrl and launches action on it; returns false after any failure
         * and shows errorMessage only when it is non-zero. The callers in handleUrl return true
         * whatever this returns.
         */
        private boolean startIntent(String action, Uri uri, int errorMessage)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true; // Prevent WebView from following link
            }
            catch (Exception e)
            {
                if (errorMessage != 0)
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Like startIntent, but the intent is built by IntentLauncher for the scheme, and failure
         * always shows the no-app message.
         */
        private boolean launchIntent( Uri uri, String scheme )
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true; // Prevent WebView from following link
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true to stop the WebView from loading uri and false to let it load. Checks run
         * in order: app URIs, then the special schemes, then external-app mode, then the webkit
         * asset folder and about:blank.
         */
        private boolean handleUrl(final WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String urlValue = uri.toString();

            // App URIs are never loaded in the WebView, even when opening them fails and only a
            // toast appears.
            if( UriUtils.isAppUri( uri ))
            {
                if (IntentLauncher.openAppUri(Website202615.this, uri) == false)
                {
                    Toast.makeText(getApplicationContext(), getString( R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri) ), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true; // Prevent WebView from following link
            }

            // tel links go to the dialer through ACTION_DIAL, which shows the number without
            // placing the call.
            if ("tel".equals(scheme))
            {
                startIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri),
                        5432), R.string.dialer_not_available);
                return true;
            }

            // Outside external-app mode, sms and smsto links are sent to a messaging app through
            // launchIntent.
            if (externalAppMode == false && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                launchIntent( IntentFactory.prepareUri( uri, 5432 ), scheme );
                return true;
            }

            if ("mailto".equals(scheme))
            {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme))
            {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme))
            {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme))
            {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // In this mode web URIs still load in the WebView (false), while every other URI is
            // converted with toExternalUri and opened outside it.
            if (externalAppMode == true)
            {
                urlValue = null;
                Uri newUri = null;

                try
                {
                    if (UriUtils.isWebUri(uri) == false)
                    {
                        newUri = IntentFactory.toExternalUri( uri );
                        urlValue = newUri.toString();
                        try
                        {
                            IntentLauncher.openUrl(view.getContext(), urlValue);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlValue;
                        return true;
                    }
                    else
                    {
                        lastUrl = uri.toString();
                        return false;
                    }
                }
                catch(Exception e)
                {
                }

                // Reached only after an exception above; urlValue may still be null here. The
                // toast shows the formatted web URI, the converted URI if conversion succeeded, or
                // the raw URI, and each path stops the WebView.
                if( UriUtils.isWebUri(uri) )
                    // The URL could not be opened
                    Toast.makeText(getApplicationContext(), getString( R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(uri) )), Toast.LENGTH_SHORT).show();
                else if (newUri != null)
                {
                    Toast.makeText(getApplicationContext(), getString( R.string.failed_to_open_url,
                            UriUtils.toDisplayString(newUri) ), Toast.LENGTH_SHORT).show();
                    lastUrl = urlValue;
                    return true; // Prevent WebView from following link
                }
                else
                    Toast.makeText(getApplicationContext(), getString( R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri) ), Toast.LENGTH_SHORT).show();
                lastUrl = uri.toString();
                return true;
            }

            // Let the WebView load the asset webkit folder itself
            if( "file:///android_asset/webkit/".equals( urlValue ) )
                return false;

            // Check for the "about:blank" URL
            if( "about:blank".equalsIgnoreCase( urlValue ) )
            {
                // An about:blank navigation replays the last target: a last URL with one of the
                // listed schemes goes back through handleUrl to its external app, and anything
                // else is reloaded in the view.
                Uri lastUri = Uri.parse( lastUrl );
                boolean lastUrlFollowed = false;
                if( lastUri != null )
                {
                    String lastScheme = lastUri.getScheme();
                    lastUrlFollowed = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme) || "geo".equals(lastScheme)
                            || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }

                if( lastUrlFollowed )
                    handleUrl( view, lastUri );
                else
                    view.loadUrl( lastUrl );
                return true;
            }
            // An ordinary link is remembered and left to the WebView.
            lastUrl = urlValue;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Null or empty URLs are blocked and recorded as the last URL.
            if( url == null || url.equals( "" )  )
            {
                lastUrl = url;
                return true;
            }
            return handleUrl( view, Uri.parse(url) );
        }

        /**
         * API 24+ variant; it passes the request's URI through the same routing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl( view, request.getUrl() );
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest( view, url );
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is kept out of currentUrl so that refresh and retry return to the real
            // page after an error.
            if( url.equals( "about:blank") == false )
                currentUrl = url;

            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the loading state, collapses the refresh indicator and flushes cookies to
            // storage.
            pageLoading = false;
            if( refreshItem != null )
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();

            if( url.equals( "about:blank") )
            {
                // If the "about:blank" URL was loaded, clear the history so Back doesn't
                // return to that page.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource( WebView view, String url )
        {
        }

        /**
         * @param view The WebView instance on which the error triggered
         * @param errorCode A code representing the error.
         * @param description A human readable description of the error.
         * @param failingUrl The url that was being loaded when the error was detected.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            // Pre-API 23 error callback; it receives the failing URL directly.
            showOfflineDialog( view, failingUrl );
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            Uri url = request.getUrl();
            showOfflineDialog( view, url.toString() );
        }

        /**
         * Acts only when the failing URL is the current page, so errors whose URL differs from
         * currentUrl are ignored. The page is replaced by about:blank, and the dialog appears only
         * while the activity is resumed and not finishing.
         */
        private void showOfflineDialog( final WebView view, String url )
        {
            if( currentUrl != null
                    && currentUrl.equals( url ) )
            {
                view.loadUrl( "about:blank" );
                if( resumed && !isFinishing() )
                {
                    android.support.v7.app.AlertDialog.Builder message =
                            new android.support.v7.app.AlertDialog.Builder( Website202615.this );
                    message.setTitle( "No Internet connection" );
                    message.setMessage( "Please check your connection and try again." );

                    message.setPositiveButton( "Retry", new android.content.DialogInterface.OnClickListener() {
                        public void onClick( android.content.DialogInterface dialogInterface, int i )
                        {
                            // Retry loads currentUrl, which the about:blank load did not
                            // overwrite, so the original page is tried again.
                            if( currentUrl != null )
                                view.loadUrl( currentUrl );
                        }
                    });

                    message.setNegativeButton( "Cancel", new android.content.DialogInterface.OnClickListener() {
                        public void onClick( android.content.DialogInterface dialogInterface, int i )
                        {
                            dialogInterface.dismiss();
                        }
                    });
                    message.create().show();
                }
            }
        }

        /**
         * Returning true tells the system the app has dealt with the render-process loss. The
         * destroyed WebView is dropped, and the other handlers skip their work once it is null.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone( WebView view, RenderProcessGoneDetail detail )
        {
            // Release the WebView once its render process has gone away
            if( webView != null )
            {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        // Only request code 1 with a pending geolocation prompt is handled here; anything else
        // goes to the superclass.
        if( requestCode != 1 || geoCallback == null ||
                geoOrigin == null )
        {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            return;
        }

        // Granted only when at least one result is present and all of them are granted; [GRANTED,
        // DENIED] gives false, and an empty array, as for an interrupted request, also gives
        // false.
        boolean granted = false;
        if( grantResults.length > 0 )
        {
            granted = true;
            for( int result : grantResults )
            {
                if( result != PackageManager.PERMISSION_GRANTED )
                {
                    granted = false;
                    break;
                }
            }
        }
        geoCallback.invoke( geoOrigin, granted, false );
        // Cleared so the same prompt cannot be answered twice.
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Check if the key event was the Back button and if there's history

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            // Back steps through the WebView's history before it is allowed to close the activity.
            webView.goBack();
            return true;
        }

        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.webview_options_menu, menu );
        // Captures the refresh item for the loading indicator; if a load started before the menu
        // existed, the indicator is expanded now.
        refreshItem = menu.findItem( com.mivorio.dev22397.app21851.R.id.refresh );
        if( pageLoading )
            updateRefreshItem();
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case R.id.refresh:
                // If there's a reference to the WebView object...
                if( webView != null )
                {
                    // Reloading currentUrl instead of calling reload() matters after an error,
                    // when the WebView is showing about:blank.
                    if( currentUrl != null )
                        webView.loadUrl( currentUrl );
                    else
                        webView.reload();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected( item );
    }

    protected void setContentView()
    {
        // The layout must contain the webView1 view that onCreate looks up.
        setContentView( R.layout.webview_main );
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
        // Resumes the WebView through reflection, restarts cookie syncing and marks the activity
        // as resumed for the offline dialog.
        invokeWebViewMethod( "onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onPause()
    {
        super.onPause();
        // Mirrors onResume: pauses the WebView, stops cookie syncing and blocks the offline
        // dialog.
        invokeWebViewMethod( "onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the WebView history so onCreate can restore it; nothing is saved once the WebView
        // has been released.
        if( webView != null )
            webView.saveState( outState );
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    /**
     * One shared instance serves every activity of this class for the parent-reachability check.
     */
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names are read from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Website202615_activity_title );
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared helper with the "material" argument.
        return helper.isReachable( this, "material" );
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

}
