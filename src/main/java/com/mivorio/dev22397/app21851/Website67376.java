/*
 * Shows web content in a WebView inside a toolbar screen and routes links with special schemes to
 * other apps. onCreate configures the WebView, installs UrlWebViewClient and LocationChromeClient,
 * and then loads one of three things: an asset page named by an intent extra, the saved WebView
 * state, or a URL from a string resource. UrlWebViewClient keeps pageUrl and pageLoading up to
 * date. These drive the refresh menu item's action view, the refresh target and the offline
 * dialog's Retry. lastUri remembers the last routed link, so that a later about:blank load can
 * route it again. A geolocation prompt parks its callback and origin in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it under request code 1.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

/**
 * The overrides at the top answer the base activity's hooks with fixed values: the webview_main
 * layout, toolbar on, not a detail screen and no custom window color handling.
 */
public class Website67376 extends MivorioActivity {
	
	/**
	 * -1 means the color is not resolved yet; onCreate fills it from ThemeResolver once per
	 * instance.
	 */
	int windowColor = -1;
    
    /**
     * Assigned in onCreate and set back to null by onRenderProcessGone after the view is
     * destroyed, which is why later uses check for null first.
     */
    WebView webView;

    public Website67376() {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website67376_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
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
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    /**
     * Static, so every instance of this activity shares one ParentChecker.
     */
    private static ParentChecker reachability = new ParentChecker();
    
    @Override
    protected boolean isParentReachable() {
    	return reachability.isReachable(this, "material");
    }
    
    /**
     * The last URL other than about:blank seen by onPageStarted. Refresh reloads it, the offline
     * dialog compares failing URLs against it, and Retry loads it again.
     */
    private String pageUrl;
	
    /**
     * True between onResume and onPause; the offline dialog is shown only while this is true.
     */
    private boolean resumed;

    private int pendingRequestCode = -1;
    
    /**
     * When true, sms and smsto links skip their own branch in handleUrl, and links that are not
     * web URIs are converted and opened outside the WebView.
     */
    private boolean openExternally = false;
    
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built halfway through a load
     * can show the loading state at once.
     */
    private boolean pageLoading = false;

    MenuItem refreshItem;
    
    /**
     * Gates both the WebView's geolocation setting and the prompt handling; while it is false,
     * every prompt is answered with a denial.
     */
    private boolean geolocationEnabled = true;
    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    static private String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    
    // for calling WebView methods by name with reflection
    private void invokeWebViewMethod(String methodName) {
        // Looks up a public method with no arguments and calls it. A missing method or a failed
        // call does nothing, and so does a null webView after a renderer crash.
        if (webView != null) {
            Class<WebView> webviewclass = WebView.class;
            try {
                Method method = webviewclass.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    // checks that a page url does not step out of its asset folder
    private static boolean hasNoParentSegments(String url) {
        // getPathSegments gives decoded segments, so each one is split again on forward and back
        // slashes. Example: ".../Website67376/a/../b.html" yields the part "..", and the method
        // returns false; the trim also catches " .. ".
        Uri uri = Uri.parse(url);
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[\\\\/]")) {
                if ("..".equals(part.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    protected final void refreshMenuIcon() {
        // Expands the refresh item's action view while a page loads; onPageFinished collapses it
        // again. Before the menu exists refreshItem is null and nothing happens.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, paramMenu);
        // Kept so that the page callbacks in UrlWebViewClient can expand and collapse the item
        // later.
        refreshItem = paramMenu.findItem(R.id.refresh);
        // A page may already be loading when the menu is built, so the expanded state is applied
        // here as well.
        if (this.pageLoading)
            refreshMenuIcon();
        return super.onCreateOptionsMenu(paramMenu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        switch (paramMenuItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(paramMenuItem);
            case R.id.refresh:
                if (webView != null) {
                    // After an error the WebView is showing about:blank, so reload() would only
                    // reload the blank page. pageUrl still holds the failed URL because
                    // onPageStarted skips about:blank.
                    if (pageUrl != null)
                        webView.loadUrl(pageUrl);
                    else
                        webView.reload();
                }
                // The refresh item is consumed even when webView is null.
                return true;
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (windowColor == -1) {
        	windowColor = ThemeResolver.resolve(this);    
		}

        setToolbarTitle(R.string.Website67376_activity_title);

        // Creates the sync manager that onPause, onResume and onPageFinished later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new LocationChromeClient());
        
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new UrlWebViewClient());
       
    	webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Stores web databases under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content mode and per-WebView third-party cookie acceptance exist only from API 21
        // on.
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed content in compatibility mode
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
        
        
        // Plugin state is set only on API levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Allows zoom gestures when enabled but never shows the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        
        boolean supportZoom = zoomEnabled;
    	
        webView.getSettings().setSupportZoom(supportZoom);
        webView.getSettings().setLoadWithOverviewMode(supportZoom);
        webView.getSettings().setUseWideViewPort(supportZoom);

        // Downloads are not saved by the WebView. The URL and its mime type go to an ACTION_VIEW
        // intent, and if no activity takes it, IntentLauncher.openUrl gets the URL alone.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String openPage = null;
        Intent intent = this.getIntent();
        if (intent != null) {
        	openPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }
        String assetPage = null;
        if (savedInstanceState == null && openPage != null && openPage.equals("") == false) {
            assetPage = "file:///android_asset/Website67376".concat(openPage);
            // A path that climbs out of the folder is dropped, so loading falls through to the
            // saved state or to the default URL.
            if (!hasNoParentSegments(assetPage)) {
                assetPage = null;
            }
        }
        if (assetPage != null) {
        	this.webView.loadUrl(assetPage);
        }
        else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
        else {
        	// Default start page, taken from a string resource.
        	this.webView.loadUrl(getString(R.string.Website67376_webview_content));
        }
        
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView and stops cookie syncing; clearing resumed stops the offline dialog
        // from opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView and cookie syncing, and lets the offline dialog
        // show again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    

    final class UrlWebViewClient extends WebViewClient {

        /**
         * The last link that was routed or handed to the WebView. handleUrl reads it when
         * about:blank loads.
         */
        private String lastUri = "";


        @Override
        public void onPageStarted(WebView view, String uri, Bitmap favicon) {
            // about:blank is what showOfflineDialog loads, so skipping it keeps pageUrl on the
            // failed page for Retry and refresh.
            if (!uri.equals("about:blank"))
                pageUrl = uri;
            pageLoading = true;
            refreshMenuIcon();
        }

        @Override
        public void onPageFinished(WebView webview, final String uri) {
            pageLoading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            CookieSyncManager.getInstance().sync();

            // Once the blank error page has loaded, the history is cleared, so onKeyDown's
            // canGoBack finds no earlier entries.
            if (uri.equals("about:blank"))
                webview.clearHistory();
        }

        /**
         * Acts only when the failing URL is the current pageUrl, so errors reported for any other
         * URL are ignored.
         */
        private void showOfflineDialog(final WebView webview, final String uri) {
            // check current url
            if (pageUrl != null && pageUrl.equals(uri)) {
                // The blank page replaces the WebView's error page. The dialog needs an activity
                // that is in the foreground and not finishing.
                webview.loadUrl("about:blank");
                if (resumed && !Website67376.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website67376.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reads pageUrl at click time and loads whatever the current
                            // page is then.
                            if (pageUrl != null) {
                                webview.loadUrl(pageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request-based overload turns the request URL into a string so that it is
            // compared with pageUrl the same way as in the older overload.
            android.net.Uri uri = request.getUrl();
            String url = uri.toString();
            showOfflineDialog(webview, url);
        }

        @Override
        public void onReceivedError(final WebView webview, int errorCode, String description, String uri) {
            showOfflineDialog(webview, uri);
        }

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and clears the field. Returning true tells the WebView
            // framework the crash was handled, so the app process is not killed with the renderer.
            if (Website67376.this.webView != null) {
                Website67376.this.webView.destroy(); // destroy webview then clear the reference

                Website67376.this.webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // does not call the super class implementation
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload delegates to the same handleUrl as the string overload.
            android.net.Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

            // A null or empty URL is recorded in lastUri and the load is cancelled by returning
            // true.
            if (urlString != null && urlString.equals("") == false) {
                Uri uri = Uri.parse(urlString);
                return handleUrl(view, uri);
            }
            else {
                lastUri = urlString;
                return true;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, and false to let it load.
         * Schemes are tested in a fixed order, with UriUtils.isAppUri checked before the named
         * schemes. Every named scheme is consumed, even when no app could open it.
         */
        private boolean handleUrl(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String urlString = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                Context context = Website67376.this;
                boolean success = IntentLauncher.openAppUri(context, uri);
                if (!success) {
                    // A failed app URI is only reported in a toast; the link is still consumed.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUri = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // The tel URI is converted with UriUtils.toDialUri before it is prepared.
                // ACTION_DIAL opens the dialer without placing the call.
                Uri dialUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                startIntentActivity(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;

            }
            else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                openWithIntent(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube each start ACTION_VIEW on the prepared URI,
                // with their own toast text if no activity handles it.
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {

                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {

                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else {
                // With openExternally set, web URIs stay in the WebView. Other URIs are converted
                // by IntentFactory.toExternalUri and opened outside, and a missing activity only
                // shows a toast.
                if (openExternally) {
                    Uri openUri = null;
                	try {
                		if (UriUtils.isWebUri(uri)) {
                            lastUri = urlString;
                            return false;
                		}
                		else {
                            openUri = IntentFactory.toExternalUri(uri);
                			urlString = openUri.toString();
							Context context = view.getContext();
                            try {
                                IntentLauncher.openUrl(context, urlString);
                            }
                            catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            lastUri = urlString;

							return true;
                		}
                	}
                	catch (Exception exception) {
                        // falls through to the failure message below
                	}

                    // The toast shows the formatted URI for web links, the converted URI if
                    // conversion got that far, and the raw URI otherwise. Every path here returns
                    // true, so the WebView never loads the failed link.
                    if (UriUtils.isWebUri(uri)) {
                    	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if (openUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
                        lastUri = urlString;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUri = urlString;
                    return true;
                }
                else if ("file:///android_asset/webkit/".equals(urlString) == false) {
                    if ("about:blank".equalsIgnoreCase(urlString)) {
                        // re-handle the last link if it used one of the intercepted schemes

                        Uri lastUriData = Uri.parse(lastUri);
                        String lastScheme = lastUriData != null ? lastUriData.getScheme() : null;
                        if (lastUriData != null && ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme))) {
                            handleUrl(view, lastUriData);
                        }
                        else {
                            // Any other last link is loaded into the WebView in place of the blank
                            // page. Example: with lastUri "tel:123", a blank load routes it
                            // through handleUrl again and opens the dialer once more.
                            view.loadUrl(lastUri);
                        }
                        return true;
                    }
                    else {
                        // Do not override user clicked content
                        lastUri = urlString;
                        // Ordinary pages are recorded and loaded by the WebView itself.
                        return false;
                    }
                }
                else {
                    return false;
                }
            }


        }

        private boolean openWithIntent(Uri uri, String scheme) {
            // for SMS and SMSTO
            lastUri = uri.toString();

            Intent intent = null;
            try {
                intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);

                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean startIntentActivity(String intentAction, Uri dataUri, int errorStringID) {
            // Recorded before starting, so a failed launch still counts as the last link.
            lastUri = dataUri.toString();

            try {
                Intent intent = new Intent(intentAction, dataUri);
                startActivity(intent);

                return true;
            }
            catch (Exception e) {
                // An errorStringID of 0 suppresses the toast.
                if (errorStringID != 0) {
                    Toast.makeText(getApplicationContext(), errorStringID, Toast.LENGTH_SHORT).show();
                }
                return false;
            }

        }

    }
    
	/**
	 * Set when a geolocation prompt needs runtime permission, then answered and cleared by
	 * onRequestPermissionsResult. A second prompt before that result overwrites both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	final class LocationChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size; for example, an estimate of 5 MB gets a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

        	if (geolocationEnabled) {
        		if (android.support.v4.content.ContextCompat.checkSelfPermission(Website67376.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        			&& android.support.v4.content.ContextCompat.checkSelfPermission(Website67376.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        			
                    // Both permissions are already granted, so the origin is allowed at once.
                    // retain is false, so the WebView asks again on a later prompt.
                    callback.invoke(origin, true, false);
        	        
        		}
        		else {
        			
                	// Show prompt
        			pendingGeoCallback = callback;
        			pendingGeoOrigin = origin;
        			
                	// If either permission needs a rationale, the explanation dialog comes first.
                	// OK goes on to the system request, while Cancel or dismissing the dialog
                	// denies the pending origin.
                	if (ActivityCompat.shouldShowRequestPermissionRationale(Website67376.this, Manifest.permission.ACCESS_FINE_LOCATION)
                		|| ActivityCompat.shouldShowRequestPermissionRationale(Website67376.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Continue - so show actual prompt request
                                        ActivityCompat.requestPermissions(Website67376.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website67376.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        }).create().show();

                    }
                	else {
                        ActivityCompat.requestPermissions(Website67376.this, locationPermissions, 1);
                	}

        		}
                
        	}
        	else {
        		// Not enabled
        	    callback.invoke(origin, false, false);
        	    
        	}
        }
        
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
		
		// Only request code 1 with a parked callback and origin counts as the geolocation answer;
		// any other result goes to the base class.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// geo request
			boolean allAllowed = true;
			// Every result must be granted. For example, [GRANTED, DENIED] stops at the second
			// entry and denies the origin.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allAllowed = false;
						break;
					}
				}
			}
			else {
				// if the grantResults are empty it means the permission request has been interrupted
				allAllowed = false;
			}
			
    		
			pendingGeoCallback.invoke(pendingGeoOrigin, allAllowed, false);
			// Cleared so that a later result under code 1 with no prompt waiting is passed to the
			// base class.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;         
		}
        else {
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);        	
        }

	}
	
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	if (webView != null) {
    		// Puts the WebView's history into the same bundle that onCreate later passes to
    		// restoreState.
    		webView.saveState(outState);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when it cannot go back is the
        // key passed to the base activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
