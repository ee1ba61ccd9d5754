/*
 * Hosts one WebView screen that loads either a bundled asset page named by an intent extra, the
 * saved WebView state, or a default URL from resources. AppWebViewClient routes each navigation,
 * deciding whether the WebView loads it or an external app handles it. It shares currentUrl and
 * lastUrl with the refresh menu, the retry dialog and its own about:blank replay logic.
 * AppWebChromeClient answers geolocation prompts, sometimes holding the WebView callback in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers it for request code 1. The
 * lifecycle methods pause and resume the WebView and cookie syncing, while page start and finish
 * expand and collapse the refresh menu item.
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
import android.support.v4.content.ContextCompat;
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

public class Website198088 extends MivorioActivity {
    /**
     * Assigned in onCreate and set to null in onRenderProcessGone after destroy, which is why
     * every later use checks it for null first.
     */
    WebView webView;

    /**
     * True between onResume and onPause; showRetryDialog shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * URL of the last page started other than about:blank; refresh and Retry reload it, and
     * showRetryDialog reacts only to failures of this exact URL.
     */
    private String currentUrl;
    
    // For external scheme handling
    private boolean externalSchemeHandling = false;

    // For tracking the page loading state
    private boolean pageLoading = false;
    
    // For geolocation
    private boolean geolocationEnabled = true;
    /**
     * WebView geolocation callback held while a system permission request or rationale dialog is
     * pending; paired with geoOrigin.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // For zooming
    private boolean zoomEnabled = true;
    
    /**
     * -1 means not yet resolved, so onCreate resolves the theme only when no value has been set.
     */
    int themeResId = -1;
	
	/**
	 * Calls a public no-argument WebView method by name through reflection; nothing happens when
	 * webView is null or the lookup or call throws, so onPause and onResume never fail here.
	 */
	private void invokeWebViewMethod(String method) {
    	if (webView != null) {
        	try {
        	    Method m = WebView.class.getMethod(method);
        	    // A null argument array is treated as an empty argument list, matching the
        	    // no-argument lookup above.
        	    m.invoke(webView, (Object[]) null);
        	}
        	catch (NoSuchMethodException e) {
        	}
        	catch (IllegalAccessException e) {
        	}
        	catch (InvocationTargetException e) {
        	}
        }
	}	    

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website198088_activity_title);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Override the Android back button, so we can go back through the web page history
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while the WebView has
        // history; once canGoBack is false the key reaches super and normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);    
    }

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the only request code this class uses for location; any other code is passed
		// to super.
		switch (requestCode) {
		case 1:
			// Without a pending geolocation prompt the result is not ours to answer, so it goes to
			// super.
			if (geoCallback != null && geoOrigin != null) {
				boolean allow = false;
				
				// Location is allowed only if every result is granted, and an empty array counts
				// as denial; for example {GRANTED, DENIED} gives allow = false.
				if (grantResults.length > 0) {
					allow = true;
					
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							allow = false;
							break;
						}
					}
				
				}

				// The third argument false tells WebView not to retain the decision, so the origin
				// is asked again on its next request.
				geoCallback.invoke(geoOrigin, allow, false);
				
                // Clearing the pending pair keeps the same callback from being answered twice.
                geoCallback = null;
                geoOrigin = null;
                
				
			}
			else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Website198088_activity_title);
				
        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new AppWebChromeClient());
        // Enabling geolocation here only has an effect together with the chrome client's
        // onGeolocationPermissionsShowPrompt, which decides each request.
        if (geolocationEnabled) {
	        webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and the third-party cookie setting need API 21, so older devices keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All zoom-related settings follow zoomEnabled; on-screen zoom buttons stay hidden, so
        // zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Hands each download URL to another app as ACTION_VIEW with its MIME type; if no activity
		// matches, IntentLauncher.openUrl is tried instead.
		webView.setDownloadListener(new DownloadListener() {
    		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) { 
    			Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);					
				}
    		}
        });              

        String navPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            navPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        
        if (savedInstanceState == null && (navPage != null) && !navPage.equals("")) {
        	String navUrl = "file:///android_asset/Website198088" + navPage;
        	
        	webView.loadUrl(navUrl);
        }
        else {
        	if (savedInstanceState != null) {
        		webView.restoreState(savedInstanceState);
        	}
        	else {
                // With neither saved state nor a usable extra, the WebView loads the default
                // content string from resources.
                webView.loadUrl(getString(R.string.Website198088_webview_content));
        	}
        }

    }
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Writes the WebView back/forward history into outState, which onCreate reads back
            // through restoreState.
            webView.saveState(outState);
        }
    }	

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the WebView and stopping cookie sync here is undone in onResume, which keeps the
        // two calls paired across the lifecycle.
        invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
        
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
        
        resumed = true;
    }

    private int lastMenuId = -1;
    
	MenuItem refreshMenuItem;
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        	
    	// The switch has only a default branch, so the menu inflated is always
    	// webview_options_menu.
    	switch (lastMenuId) {
    	default:
        	inflater.inflate(R.menu.webview_options_menu, menu);
        	refreshMenuItem = menu.findItem(R.id.refresh);           	
        	break;
    	}
    	
        // The menu can be created after onPageStarted already ran with refreshMenuItem still null,
        // so the loading indicator is applied here instead.
        if (pageLoading) {
            updateRefreshMenuItem();            
        }
    	
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
    	
    	switch (id) {
    	case R.id.refresh:
            if (webView != null) {
            	// Reloading currentUrl instead of calling reload matters after an error: the
            	// WebView then shows about:blank, and reload would only reload that blank page.
            	if (currentUrl != null) {
            		webView.loadUrl(currentUrl);
                }
            	else {
            		webView.reload();
                }
            }    		

            return true;
    	}

    	return super.onOptionsItemSelected(item);
    }	

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it. Does
     * nothing before the menu exists.
     */
    final protected void updateRefreshMenuItem() {
    	if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);                     
        }
    }
    
    @Override
    protected boolean isParentReachable() {
		return materialChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    /**
     * Shared by every instance of this activity because it is static.
     */
    private static ParentChecker materialChecker = new ParentChecker();	
    

    final class AppWebViewClient extends WebViewClient {
        /**
         * Last target that the dispatcher handled or let load; when the WebView later navigates to
         * about:blank, this URL is replayed. Starts empty.
         */
        String lastUrl = "";
        
        /**
         * Reacts only when the failing URL is the current page, so errors for other URLs show no
         * dialog. The page is then replaced with about:blank, which leaves currentUrl unchanged,
         * so Retry reloads the failed page.
         */
        private void showRetryDialog(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // The dialog is skipped when the activity is paused or finishing, leaving only the
                // blank page.
                if (resumed && !isFinishing()) {
                	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website198088.this);
        		    builder.setTitle("No Internet connection");
        		    builder.setMessage("Please check your connection and try again.");
        		    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int whichButton) {
		                    if (currentUrl != null) {
		                        view.loadUrl(currentUrl);
		                    }
        		        }
        		    });
        		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		        public void onClick(DialogInterface dialog, int whichButton) {
        		            dialog.dismiss();
        		        }
        		    });
        		    builder.create().show();

                }
            }
        }
        
        /**
         * Records lastUrl before the attempt so an about:blank replay can retry it; returns true
         * if an activity started, otherwise shows a toast and returns false for any exception.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {

            lastUrl = uri.toString();

            try
            	{
	            	Intent intent = IntentLauncher.createIntent(uri, scheme);
	            	startActivity(intent);
            		return true;
            	}
            catch (Exception ignored)
            	{
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();            	}

            return false;
        }

        /**
         * Starts an activity for the action and URI; a fallbackMessageResId of 0 means a failure
         * shows no toast.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageResId)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception ignored) {
                if (fallbackMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessageResId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Returns true when this code has handled the URL and the WebView must not load it, false
         * to let the WebView load it. Branches are checked in order, so an app URI is matched
         * before any scheme test.
         */
        private boolean handleUrlLoad(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website198088.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!externalSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalSchemeHandling) {
                Uri callControlUri = null;
                String alternateUrl = null;

                try {
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        return false;
                    }
                    else
                    {
                        callControlUri = IntentFactory.toExternalUri(uri);
                        alternateUrl = callControlUri.toString();

                        try {
                            IntentLauncher.openUrl(view.getContext(), alternateUrl);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                    }

                    lastUrl = alternateUrl;
                    return true;
                }
                catch (Exception e) {
                    // On failure the toast names the most specific URI available: the web URI
                    // itself, then the converted URI if conversion got that far, else the
                    // original.
                    if (UriUtils.isWebUri(uri))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        
                        lastUrl = url;
                        return true;
                    }

                    if (callControlUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(callControlUri)), Toast.LENGTH_SHORT).show();
                        
                        lastUrl = alternateUrl;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    
                    lastUrl = url;
                    return true;
                }
			}
            else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
			else if ("about:blank".equalsIgnoreCase(url)) {
                Uri originalUri = Uri.parse(lastUrl);
                boolean originalUriHandled = false;

                if (originalUri != null)
                {
                    String scheme2 = originalUri.getScheme();

                    originalUriHandled = "mivorio".equals(scheme2) ||
                            "tel".equals(scheme2) ||
                            "mailto".equals(scheme2) ||
                            "geo".equals(scheme2) ||
                            "market".equals(scheme2) ||
                            "vnd.youtube".equals(scheme2) ||
                            "sms".equals(scheme2) ||
                            "smsto".equals(scheme2);
                }

                if (originalUriHandled)
                {
                    // The last URI used one of the specially handled schemes, so handle it again
                    handleUrlLoad(view, originalUri);
                }
                else
                {
                    view.loadUrl(lastUrl);
                }
                return true;
			}

            // Any remaining URL, such as http while externalSchemeHandling is false, is recorded
            // and loaded by the WebView itself.
            lastUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed, so the WebView does not navigate.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlLoad(view, Uri.parse(url));
        }

        /**
         * The API 24 request-based overload feeds the same dispatcher, so both overloads route
         * navigations identically.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoad(view, request.getUrl());
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl pointing at the failed page after
            // showRetryDialog blanks the view.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }
            
            pageLoading = true;
            
            updateRefreshMenuItem();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
        }        

        @Override
        public void onPageFinished(WebView view, String url) {
        	pageLoading = false;
        	
            if (refreshMenuItem != null) {
            	android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);                                 
            }
        	
            // Flushes cookies after every finished page, including the blank one.
            CookieSyncManager.getInstance().sync();
            
            // Clearing history on the blank page leaves canGoBack false, so the back key falls
            // through to the activity instead of returning to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            
            // Passing the request URL means failures of subresources whose URL differs from
            // currentUrl show no dialog.
            showRetryDialog(view, request.getUrl().toString());
        }
        
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	// The dead WebView is destroyed and the field set to null, so the null checks
        	// elsewhere skip it from then on.
        	if (webView != null) {
                webView.destroy();
                webView = null;
            }
        	
        	// Returning true tells the system the loss of the renderer was handled, so the app
        	// process is not ended.
        	return true;
        }
    }

    final class AppWebChromeClient extends WebChromeClient {
    	@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }        

    	@Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // With both location permissions already held, the origin is allowed at once and
                // nothing is stored.
                if (ContextCompat.checkSelfPermission(Website198088.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website198088.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		            callback.invoke(origin, true, false);
                }
                else {
                    // The callback is stored before any request so onRequestPermissionsResult or
                    // the dialog listeners can answer it later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // The explanation dialog appears only when the system reports a rationale
                    // should be shown for either permission; otherwise the request goes out
                    // directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website198088.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website198088.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        // Display a popup dialog with an explanation why the permissions are required before requesting it
                        
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                // Allow button (request permissions)
                                case DialogInterface.BUTTON_POSITIVE:
                			        // Request code 1 ties this request to the matching case in
                			        // onRequestPermissionsResult.
                			        ActivityCompat.requestPermissions(Website198088.this, locationPermissions, 1);
                			        break;
                			    // Deny button
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Denying from the dialog answers the stored callback without
                                    // retaining the decision.
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                }
                			}
                		};

                		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
                		{
                		    public void onCancel(DialogInterface dialog)
                		    {
                            //  Treat dismissal of location permission request dialog the same was as if "Deny" button is pressed
            			        geoCallback.invoke(geoOrigin, false, false);
                		    }
                		};
                		
                		new android.support.v7.app.AlertDialog.Builder(Website198088.this)
	                        .setMessage(message)
	                            .setPositiveButton(android.R.string.ok, onClickListener)
	                            .setNegativeButton(android.R.string.cancel, onClickListener)
	                            .setOnCancelListener(onCancelListener)
	                        .create()
	                        .show();
                		
                    }
                    else {
        		        ActivityCompat.requestPermissions(Website198088.this, locationPermissions, 1);
                    }
                }
            }
            else {
                // With geolocationEnabled false, every origin is denied and the decision is not
                // retained.
                callback.invoke(origin, false, false);
            }        
    	}
    }	  
}
