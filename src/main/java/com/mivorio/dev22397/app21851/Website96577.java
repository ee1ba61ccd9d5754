/*
 * Hosts one WebView screen that opens a bundled asset page, a restored history, or a start URL
 * from resources, and sends non-web links to other apps. WebClient records the current and last
 * URLs, expands the refresh item while a page loads, and offers a retry dialog when the current
 * page fails to load. ChromeClient answers geolocation prompts; when a permission request is
 * needed it stores the callback and origin in fields until onRequestPermissionsResult supplies the
 * answer. Lifecycle methods pause and resume the WebView and cookie syncing and keep a resumed
 * flag that decides whether error dialogs may appear. onCreate must run first, because it creates
 * webView and the CookieSyncManager instance that later callbacks use.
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

public class Website96577 extends MivorioActivity  {
    
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int parentId = -1;
    
    /**
     * Both permissions are requested together, and onRequestPermissionsResult counts the answer as
     * granted only if every entry was granted.
     */
    private static String[] LOCATION_PERMISSIONS = {
    	Manifest.permission.ACCESS_FINE_LOCATION,
    	Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    
	/**
	 * onRequestPermissionsResult matches this code; any other request code is passed to the
	 * superclass.
	 */
	private static final int REQUEST_LOCATION_PERMISSION_CODE = 1;
	private int pendingRequest = -1;
    
    /**
     * When false, sms and smsto links go through startUriIntent and the external-link branch of
     * handleUrl is skipped. When true, those links and any other non-web URIs are converted and
     * opened outside the WebView.
     */
    private boolean externalAppLinks = false;
    /**
     * onPageStarted sets this and onPageFinished clears it. onCreateOptionsMenu reads it because
     * the menu can be built after a page has already started loading.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and whether a page's location
     * prompt asks for permission or is refused at once.
     */
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
	WebView webView;
    MenuItem refreshItem;
    
    /**
     * The last non-blank URL that began loading. Refresh, the retry button and the error matching
     * in handleLoadError all use it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;

    // Pending geolocation prompt, answered once the permission request returns
    private GeolocationPermissions.Callback geolocationCallback = null;
	/**
	 * Paired with geolocationCallback; both are cleared once onRequestPermissionsResult has
	 * answered.
	 */
	private String geolocationOrigin = null;
    
    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, an access failure or an exception thrown inside the call is swallowed, so
     * the call then does nothing. Nothing happens when webView is null, for example after the
     * render process is gone.
     */
    private void invokeWebViewMethod( String methodName ){
    	if( webView != null ){
    		try {
		        Class<WebView> webViewClass = WebView.class;
		        Method method = webViewClass.getMethod( methodName );
		        method.invoke( webView );
    		} catch( NoSuchMethodException noSuchMethodException ){
    		} catch( IllegalAccessException ia ){
    		} catch( InvocationTargetException ite ){
    		}
    	}
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it. Does
     * nothing before onCreateOptionsMenu has set the item.
     */
    protected final void updateRefreshItem(){
        if( this.refreshItem != null ){
            android.support.v4.view.MenuItemCompat.expandActionView( this.refreshItem );
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Website96577_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Website"; }
    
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

    @Override
	protected boolean isParentReachable() {
        return utils.isReachable( this, "material" );
    }
    
    /**
     * One static checker is shared by every instance of this activity.
     */
    private static ParentChecker utils = new ParentChecker();
    
    @Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray( R.array.activity_000_classes );
    }
    
    @Override
    protected void setContentView() {
		setContentView( R.layout.webview_main );
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        if( parentId == -1 ){
            parentId = ThemeResolver.resolve( this );
        }
        
        setToolbarTitle( R.string.Website96577_activity_title );
        
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		android.webkit.CookieSyncManager.createInstance( this );

    	webView = (WebView) findViewById(R.id.webView1);
    	webView.setWebChromeClient( new ChromeClient() );
    	    // The geolocation setting is turned on only when the flag is set; location requests
    	    // then reach ChromeClient.onGeolocationPermissionsShowPrompt.
    	    if( this.geolocationEnabled ){
    	        webView.getSettings().setGeolocationEnabled( true );
    	    }
    	
    	webView.setWebViewClient( new WebClient() );

    	webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );

			webView.getSettings().setLightTouchEnabled( true );
	    webView.getSettings().setDatabaseEnabled( true );
		// Path built from the package name: a package "a.b" gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
			webView.getSettings().setDomStorageEnabled( true );
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);
		android.webkit.CookieManager.getInstance();
		android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies are set only on API 21 and above, the level
		// those calls need.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager
					.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ){
			webView.getSettings().setPluginState( WebSettings.PluginState.ON );
		}
        // All five zoom settings follow zoomEnabled, but the on-screen zoom buttons are always
        // hidden.
        webView.getSettings().setBuiltInZoomControls( this.zoomEnabled );
        webView.getSettings().setDisplayZoomControls( false );
        webView.getSettings().setSupportZoom( this.zoomEnabled );
        webView.getSettings().setLoadWithOverviewMode( this.zoomEnabled );
        webView.getSettings().setUseWideViewPort( this.zoomEnabled );
		
		// Downloads are passed to an ACTION_VIEW intent with the server's MIME type. If no
		// activity handles it, the URL falls back to IntentLauncher.openUrl.
		webView.setDownloadListener( new DownloadListener(){
			@Override
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ){
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setDataAndType( Uri.parse( url ), mimetype );
                try {
                    startActivity( intent );
                } catch( ActivityNotFoundException e ){
                    IntentLauncher.openUrl( webView.getContext(), url );
                }
			}
		});
     
        // getStringExtra returns null when the extra is absent, so the check below tests for both
        // null and empty.
        String navigationPage = "";
        Intent intent = getIntent();
        if( intent != null ){
            navigationPage = intent.getStringExtra( "com.mivorio.dev22397.app21851.NAVIGATION_PAGE" );
        }
        
        if( savedInstanceState == null && navigationPage != null && !navigationPage.equals( "" ) ){
            String assetUrl = "file:///android_asset/Website96577" + navigationPage ;
            webView.loadUrl( assetUrl );
            return;
        }
        
        // On recreation the saved back/forward history is restored instead of the start URL being
        // loaded again.
        if( savedInstanceState != null ){
        	webView.restoreState( savedInstanceState );
        	return;
        }
        
		webView.loadUrl( getString(R.string.Website96577_webview_content) );
    }
    
    final class WebClient extends WebViewClient {
        /**
         * The last URL this client launched or let the WebView load. An about:blank navigation in
         * handleUrl uses it to replay that link.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(
            WebView view,
        	String url )
        {
        }
        
        /**
         * Clears the loading state, collapses the refresh item and syncs cookies after every page.
         */
        @Override
        public void onPageFinished(
            WebView view,
        	String url )
        {
            loading = false;
            if( refreshItem != null ){
                android.support.v4.view.MenuItemCompat.collapseActionView( refreshItem );
            }

			CookieSyncManager.getInstance().sync();
            
            // Clearing history on the blank page keeps the back key from returning to the blank
            // placeholder loaded after an error.
            if( url.equals( "about:blank" ) ){
                view.clearHistory();
            }
        }
        
        @Override
        public void onPageStarted(
            WebView view,
        	String url,
        	Bitmap favIcon )
        {
            // about:blank is skipped so currentUrl keeps the page that failed, which refresh and
            // retry then reload.
            if( !url.equals( "about:blank" ) ){
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }
        
        @Override
        public void onReceivedError(
            WebView view,
        	int errorCode,
        	String description,
        	String failingUrl )
        {
            handleLoadError( view, failingUrl );
        }

        /**
         * Newer error callback; like the older one, it passes the failing URL to handleLoadError.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error ) {
            error.getErrorCode();
            handleLoadError( view, request.getUrl().toString() );
        }

        /**
         * Acts only when the failing URL is the current page, so failures for other URLs, such as
         * images or scripts, are ignored. It replaces the page with about:blank and then offers
         * Retry, which reloads currentUrl; the blank page does not overwrite currentUrl.
         */
        private void handleLoadError( final WebView view, String failingUrl ) {
            if( currentUrl != null && currentUrl.equals( failingUrl ) ){
                view.loadUrl("about:blank");
                // The dialog is skipped while the activity is paused or finishing, because it
                // needs a visible window.
                if( !resumed || isFinishing() ){
                    return;
                }

                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Website96577.this);
                dialog.setTitle( "No Internet connection" );
                dialog.setMessage( "Please check your connection and try again." );
                dialog.setPositiveButton( "Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id) {
                        if( currentUrl != null ){
                            view.loadUrl( currentUrl );
                        }
                    }
                });

                dialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener(){
                    public void onClick( DialogInterface dialog, int id ){
                        dialog.dismiss();
                    }
                });

                dialog.create().show();
            }

        }

        /**
         * Destroys and drops the WebView after its renderer dies. Returning true reports the crash
         * as handled, so the app process keeps running. The later null checks on webView cover
         * this state.
         */
        @Override
        public boolean onRenderProcessGone( WebView view, RenderProcessGoneDetail detail ){
            if( webView != null ){
                webView.destroy();
                webView = null;
            }

            return true;
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(
            WebView view,
            String url )
        {
            WebResourceResponse result = super.shouldInterceptRequest(view, url );
            
            return result;
        }
        
        /**
         * API 24 and above path; forwards the parsed URI to handleUrl.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(
            final WebView view,
            final WebResourceRequest request )
        { return handleUrl( view, request.getUrl() ); }

        /**
         * Older string path. A null or empty URL is consumed by returning true, so the WebView
         * does not load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(
            final WebView view,
        	final String url )
        {
            if( url == null || url.equals("") ) {
                lastUrl = url;
                return true;
            }
            return handleUrl( view, Uri.parse( url ) );
        }

        /**
         * Returns true when the app has dealt with the URI itself and the WebView must not load
         * it, and false to let the WebView load it. Checks run in order: app URIs, tel, sms and
         * smsto (only without externalAppLinks), mailto, geo, market, vnd.youtube, then the
         * external-link mode, then the asset and blank special cases, and finally ordinary
         * loading.
         */
        private boolean handleUrl( final WebView view, Uri uri ) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            // Even when opening the app URI fails, it is consumed after a toast showing its
            // display string.
            if( UriUtils.isAppUri( uri ) ){
                if( !IntentLauncher.openAppUri( Website96577.this, uri ) ){
                    Toast.makeText(
                        getApplicationContext(),
                        getString(
                            R.string.failed_to_open_url,
                            UriUtils.toDisplayString( uri ) ),
                        Toast.LENGTH_SHORT )
                        .show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if( "tel".equals( scheme ) ){
                // tel links are turned into a dial URI and opened with ACTION_DIAL; the string
                // resource names the toast shown on failure.
                startIntentForUri( Intent.ACTION_DIAL, IntentFactory.prepareUri( UriUtils.toDialUri( uri ), 5432 ),  R.string.dialer_not_available );
                return true;
            }
        
            // With externalAppLinks on, sms and smsto skip this branch and reach the external-link
            // handling below.
            if( !externalAppLinks && ( "sms".equals( scheme ) || "smsto".equals( scheme ) ) ){
                startUriIntent( IntentFactory.prepareUri( uri, 5432 ), scheme );
                return true;
            }
            
            if( "mailto".equals( scheme ) ){
                startIntentForUri( Intent.ACTION_VIEW, IntentFactory.prepareUri( uri, 5418 ), R.string.no_email_clients_configured );
                return true;
            }
            
            if( "geo".equals( scheme ) ){
                startIntentForUri( Intent.ACTION_VIEW, IntentFactory.prepareUri( uri, 5418 ), R.string.no_app_found_to_open_map_location );
                return true;
            }

            if( "market".equals( scheme ) ){
                startIntentForUri( Intent.ACTION_VIEW, IntentFactory.prepareUri( uri, 5432 ), R.string.no_app_found_to_open_market_link );
                return true;
            }

            if( "vnd.youtube".equals( scheme ) ){
                startIntentForUri( Intent.ACTION_VIEW, IntentFactory.prepareUri( uri, 5383 ), R.string.no_app_found_to_open_url );
                return true;
            }

            // Web URIs stay in the WebView by returning false. Any other URI is converted by
            // IntentFactory.toExternalUri and opened; a missing handler only shows a toast. Any
            // other exception reaches the catch, which picks the toast text from the most specific
            // source available: the web URI, then the converted URI, then the raw URI. Each of
            // these cases consumes the link.
            if( externalAppLinks ){
                Uri redirectIntentUri = null;
                String redirectIntentUrl = null;
                try {
                    if ( UriUtils.isWebUri(uri) ){
                        lastUrl = url;
                        return false;
                    }

                    redirectIntentUri = IntentFactory.toExternalUri( uri );
                    redirectIntentUrl = redirectIntentUri.toString();
                    try {
                        IntentLauncher.openUrl( view.getContext(), redirectIntentUrl );
                    } catch( ActivityNotFoundException e ){
                        Toast.makeText(
                            getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT )
                            .show();
                    }
                    lastUrl = redirectIntentUrl;
                    return true;
                } catch( Exception ex ){
                    if ( UriUtils.isWebUri(uri) ){
                        Toast.makeText(
                            getApplicationContext(),
                            getString(
                                R.string.failed_to_open_url,
                                UriUtils.formatForDisplay( UriUtils.toDisplayString( uri ) ) ),
                            Toast.LENGTH_SHORT )
                            .show();
                        lastUrl = url;
                        return true;
                    }

                    if( redirectIntentUri != null ){
                        Toast.makeText(
                            getApplicationContext(),
                            getString(
                                R.string.failed_to_open_url,
                                UriUtils.toDisplayString( redirectIntentUri ) ),
                            Toast.LENGTH_SHORT )
                            .show();
                        lastUrl = redirectIntentUrl;
                        return true;
                    }
                    
                    Toast.makeText(
                        getApplicationContext(),
                        getString(
                            R.string.failed_to_open_url,
                            UriUtils.toDisplayString( uri ) ),
                        Toast.LENGTH_SHORT )
                        .show();

                    lastUrl = url;
                    return true;
                }
            }
            
            // This asset page loads in the WebView without updating lastUrl.
            if( "file:///android_asset/webkit/".equals( url ) ){
                return false;
            }else if( "about:blank".equalsIgnoreCase( url ) ){
                boolean isEmbeddedLaunchUrl = false;
                Uri target = Uri.parse( lastUrl );
                
                if( target != null ){
                    String targetUrlScheme = target.getScheme();
                    if( "mivorio".equals( targetUrlScheme ) ||
                        "tel".equals( targetUrlScheme ) ||
                        "mailto".equals( targetUrlScheme ) ||
                        "geo".equals( targetUrlScheme ) ||
                        "market".equals( targetUrlScheme ) ||
                        "vnd.youtube".equals( targetUrlScheme ) ||
                        "sms".equals( targetUrlScheme ) ||
                        "smsto".equals( targetUrlScheme )
                    ){
                        isEmbeddedLaunchUrl = true;
                    }
                }
                
                if( isEmbeddedLaunchUrl ){
                    if( handleUrl( view, target ) ){
                        return true;
                    }
                }else{
                    view.loadUrl( lastUrl );
                }
                
                return true;
            }
            // An ordinary URL is recorded and left for the WebView to load.
            lastUrl = url;
            return false;
        }

        /**
         * Records lastUrl before launching so a later about:blank can replay it. On any failure it
         * shows a toast and returns false.
         */
        private boolean startUriIntent( Uri intentUri, String scheme ){
            lastUrl = intentUri.toString();
            try {
                Intent intent = IntentLauncher.createIntent( intentUri, scheme );
                startActivity( intent );
                return true;
            } catch( Exception e ){
                Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT )
                    .show();
                return false;
            }
        }

        /**
         * Like startUriIntent, it records lastUrl first. An error resource id of 0 suppresses the
         * toast on failure.
         */
        private boolean startIntentForUri( String action, Uri data, int error ){
            lastUrl = data.toString();
            boolean result;
            try {
                Intent intent = new Intent( action, data );
                startActivity( intent );
                result = true;
            } catch ( Exception ex ){
                result = false;
                if( error != 0 ){
                    Toast.makeText(
                        getApplicationContext(),
                        error,
                        Toast.LENGTH_SHORT )
                        .show();
                }
            }

            return result;
        }
    }
    
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(
            String url,
            String databaseIdentifier,
            long currentQuota,
            long estimatedSize,
            long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size; for example, a 5 MB estimate yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

		@Override
        public void onGeolocationPermissionsShowPrompt(
            final String origin,
            final GeolocationPermissions.Callback callback )
        {
            // If both permissions are already held, the origin is allowed at once and the grant is
            // not retained, because the third argument is false. Otherwise the callback and origin
            // are stored and either a rationale dialog is shown or the permissions are requested
            // directly. The answer comes from onRequestPermissionsResult, or from the dialog's
            // cancel paths, which deny.
            if( geolocationEnabled ){
                final String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                final String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;

                if( android.support.v4.content.ContextCompat
                    .checkSelfPermission(
                        Website96577.this,
                        locationPermission )
                    == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat
                    .checkSelfPermission(
                        Website96577.this,
                        coarseLocationPermission )
                    == PackageManager.PERMISSION_GRANTED
                ){
                    callback.invoke(origin, true, false );
                    return;
                }

                geolocationCallback = callback;
                geolocationOrigin = origin;

                // The rationale dialog appears if either permission's rationale flag is set. Its
                // OK button requests the permissions, while Cancel, or dismissing the dialog,
                // denies the stored origin at once.
                if( ActivityCompat.shouldShowRequestPermissionRationale(
                    Website96577.this,
                    locationPermission )
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    Website96577.this,
                    coarseLocationPermission ) ){
                    String rationale =
                        getString(
                            R.string.location_permission_request );
                    DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                switch( which ){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                            Website96577.this,
                                            LOCATION_PERMISSIONS,
                                            REQUEST_LOCATION_PERMISSION_CODE );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geolocationCallback
                                            .invoke(
                                                geolocationOrigin,
                                                false,
                                                false );
                                        break;
                                }
                            }
                        };
                    DialogInterface.OnCancelListener onCancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                geolocationCallback
                                    .invoke(
                                        geolocationOrigin, false, false );
                            }
                        };
                    android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(Website96577.this);
                    builder.setMessage( rationale )
                        .setPositiveButton(android.R.string.ok,  listener )
                        .setNegativeButton(android.R.string.cancel,  listener )
                        .setOnCancelListener( onCancelListener )
                        .create()
                        .show();
                    return;
                }

                // With no rationale needed, the permissions are requested straight away.
                ActivityCompat.requestPermissions(
                    Website96577.this,
                    LOCATION_PERMISSIONS,
                    REQUEST_LOCATION_PERMISSION_CODE );

                return;
            }

            // With geolocation disabled, every prompt is refused and the refusal is not retained.
            callback.invoke( origin, false, false );
        }

    }
    
    @Override
    public void onStart(){
        super.onStart();
    }
	
    @Override
    public void onStop(){
    	super.onStop();
    }
	
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
	
	@Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate( R.menu.webview_options_menu, menu );
        // The menu may be built after a load has already begun, so the expanded state is applied
        // again here.
        refreshItem = menu.findItem( R.id.refresh );
        if( loading ){
            updateRefreshItem();
        }
        
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        // Refresh loads currentUrl rather than calling reload(), so after an error has swapped in
        // about:blank it returns to the failed page. reload() is used only when no URL has been
        // recorded yet.
        if( itemId == R.id.refresh ){
            if( webView != null ){
                if( currentUrl != null ){
                    webView.loadUrl( currentUrl );
                }else{
                    webView.reload();
                }
            }
            return true;
        }else{
            return super.onOptionsItemSelected( item );
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back moves through WebView history first. The default handling runs only when there is
    	// no history or the WebView was destroyed.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    }

    @Override
    public void onPause(){
        super.onPause();
    	// Pauses the WebView through reflection, stops cookie syncing and clears resumed so that
    	// load errors no longer open dialogs.
    	this.invokeWebViewMethod( "onPause" );
    	
		android.webkit.CookieSyncManager.getInstance().stopSync();
		this.resumed = false;
    }

    @Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults)
	{
	    // Other request codes, or a result with no stored prompt, go to the superclass.
	    if( requestCode != REQUEST_LOCATION_PERMISSION_CODE
	            || geolocationCallback == null
	            || geolocationOrigin == null )
	    {
	        super.onRequestPermissionsResult(
	            requestCode,
	            permissions,
	            grantResults );
	        return;
	    }

	    boolean permissionGranted = false;
	    // Granted only if the array is non-empty and every entry was granted. An empty array
	    // counts as denied, and {GRANTED, DENIED} gives false.
	    if( grantResults.length > 0 ){
	        permissionGranted = true;
	        for( int result : grantResults ){
	            if( result != PackageManager.PERMISSION_GRANTED ){
	                permissionGranted = false;
	                break;
	            }
	        }
	    }

	    geolocationCallback
	        .invoke(
	            geolocationOrigin,
	            permissionGranted,
	            false );
	    // Clearing both fields means a stored callback is answered only once.
	    geolocationCallback = null;
	    geolocationOrigin = null;
	}

    @Override
    public void onResume(){
        super.onResume();
    	// Mirrors onPause: resumes the WebView, restarts cookie syncing and allows error dialogs
    	// again.
    	this.invokeWebViewMethod( "onResume" );
    	
        android.webkit.CookieSyncManager.getInstance().startSync();
    	this.resumed = true;

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        
    }
    
    @Override
    public void onSaveInstanceState( Bundle outState ){
    	super.onSaveInstanceState( outState );
    	if( this.webView != null ){
           // Writes the WebView history into the bundle that onCreate passes to restoreState.
           this.webView.saveState( outState );
    	}
    }
}
