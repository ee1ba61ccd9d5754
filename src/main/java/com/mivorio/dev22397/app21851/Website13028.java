/*
 * Hosts a WebView that opens either a bundled asset page named by an intent extra, restored state,
 * or a URL from a string resource, and keeps cookies synced with the activity lifecycle. The
 * navigation client decides per URL scheme whether the WebView loads a link or another app handles
 * it, recording the result in currentUrl. Page-start and error callbacks share lastUrl, so Retry
 * and the refresh menu item reload the last page that was started. The chrome client answers
 * geolocation prompts; when runtime permission is missing, it parks the prompt in
 * geoCallback/geoOrigin until onRequestPermissionsResult answers it.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Website13028 extends MivorioActivity {
	
	WebView webView;
	/**
	 * -1 means not yet resolved; onCreate resolves it once per instance through ThemeResolver.
	 */
	int colorId = -1;

    /**
     * URL of the last page that started loading, excluding about:blank; handleLoadError, Retry and
     * the refresh item all depend on it.
     */
    private String lastUrl;
	/**
	 * True only between onResume and onPause; handleLoadError shows its dialog only while this is
	 * set.
	 */
	private boolean resumed;
	
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches to find
	 * the pending geolocation prompt.
	 */
	private static String [] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		
	/**
	 * Holds a geolocation prompt while a permission request or rationale dialog is pending;
	 * onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshMenuItem;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (colorId == -1) {
			colorId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Website13028_activity_title);

        // Creates the sync manager that onResume, onPause and onPageFinished later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new PermissionChromeClient());
		
		// geolocationEnabled is declared further down and starts as true.
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
				
		webView.setWebViewClient(new WebViewNavigationClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// The mixed-content and third-party cookie settings exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
			
		// zoomEnabled drives all four zoom and viewport settings; the on-screen zoom buttons stay
		// hidden, so pinch zoom is the only zoom control.
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
		
		// Downloads go to another app as ACTION_VIEW with the URL and MIME type; if no app
		// matches, IntentLauncher.openUrl gets the bare URL instead.
		webView.setDownloadListener(new DownloadListener() {
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		        	startActivity(i);
		        } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
		        }
		    }
		});

        // getStringExtra returns null when the extra is absent, which is why the check below tests
        // for null as well as for an empty string.
        String navigateTo = "";
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null){
            navigateTo = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
        }

        if (savedInstanceState == null && navigateTo != null && !navigateTo.equals("")){
            String url = "file:///android_asset/Website13028" + navigateTo;
            webView.loadUrl(url);
        } else if (savedInstanceState != null){
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website13028_webview_content));
        }
		
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. Lookup, access and
	 * invocation failures are all swallowed, and nothing happens once webView is null after the
	 * render process is gone.
	 */
	private void invokeWebViewMethod(String methodName){
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				//ignore
			} catch (IllegalAccessException e){
				//ignore
			} catch (InvocationTargetException e){
				//ignore
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the WebView is suspended and resumed along with the
		// activity.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onStart() {
        super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.webView != null){
			// Writes the WebView's back/forward history into the bundle, which restoreState reads
			// in onCreate.
			this.webView.saveState(outState);
		}
	}

	/**
	 * Gives pages twice their estimated storage and settles geolocation prompts through runtime
	 * permissions.
	 */
	final class PermissionChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			
			// New quota is double the estimated size: an estimate of 5,000,000 bytes grants
			// 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){
			
			// Denies the prompt without asking the user and without retaining the decision.
			if(!geolocationEnabled){
				callback.invoke(origin, false, false);
				return;
			}
			
			int locationPermissionCheckResult = ContextCompat.checkSelfPermission(Website13028.this, Manifest.permission.ACCESS_FINE_LOCATION);
			int locationPermissionCheckResult2 = ContextCompat.checkSelfPermission(Website13028.this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// Grants only when both the fine and coarse permissions are held; otherwise the code
			// goes on to request them.
			if (locationPermissionCheckResult == PackageManager.PERMISSION_GRANTED && locationPermissionCheckResult2 == PackageManager.PERMISSION_GRANTED) {
				// We already have the location permission.
				callback.invoke(origin, true, false);
				return;
			}
			
			// Kept so the later permission result or dialog choice can answer this prompt.
			geoCallback = callback;
			geoOrigin = origin;
			
			// If neither permission needs a rationale, the request goes out directly; otherwise
			// the rationale dialog is shown first.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Website13028.this, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Website13028.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Website13028.this, LOCATION_PERMISSIONS, 1);
				return;
			}
			
			String rationaleMessage = getString(R.string.location_permission_request);
	        // OK starts the permission request, whose answer arrives in
	        // onRequestPermissionsResult; Cancel denies the prompt at once.
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		switch (which){
		        	case DialogInterface.BUTTON_POSITIVE:
		        		ActivityCompat.requestPermissions(Website13028.this, LOCATION_PERMISSIONS, 1);
		        		break;
		        	case DialogInterface.BUTTON_NEGATIVE:
		        		geoCallback.invoke(geoOrigin, false, false);
		        		break;
	        		}
	        	}
	        };
	        
	        // Closing the dialog with back or a tap outside also denies the prompt.
	        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog){
	        		geoCallback.invoke(geoOrigin, false, false);
	        	}
	        };
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(Website13028.this);
			builder.setMessage(rationaleMessage)
	            .setPositiveButton(android.R.string.ok, listener)
	            .setNegativeButton(android.R.string.cancel, listener)
	            .setOnCancelListener(cancelListener)
	            .create()
	            .show();
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Only answers code-1 results while a prompt is pending; anything else goes to the
		// superclass. Permission counts as granted only if the result array is non-empty and every
		// entry is granted: {GRANTED, DENIED} yields false, and an empty array also yields false.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// Received permission result for location permission.
			// Check if the permission has been granted
			boolean hasPermission = false;
			if (grantResults.length > 0) {
				hasPermission = true;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						hasPermission = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, hasPermission, false);
			// Cleared so a later code-1 result cannot answer the same prompt twice.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private int lastRequestCode = -1;

	final class WebViewNavigationClient extends WebViewClient {
		
		/**
		 * Last URL this client routed or let load; when about:blank is requested outside external
		 * handling, it is used to go back to that URL.
		 */
		String currentUrl = "";

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24+ overload; both overloads share handleUrlOverride.
			return handleUrlOverride(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A null or empty URL is consumed (true) and never loaded.
			if (url != null && !url.equals("")){
				return handleUrlOverride(view, Uri.parse(url));
			} else {
				currentUrl = url;
				return true;
			}
			
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
			error.getErrorCode();
			// Both error overloads pass the failing URL to handleLoadError.
			handleLoadError(view, request.getUrl().toString());
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
			handleLoadError(view,failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped because handleLoadError loads it after a failure; lastUrl
			// therefore keeps the failed page for Retry and refresh.
			if(!url.equals("about:blank")){
				lastUrl = url;
			}
			
			// Recorded so onCreateOptionsMenu can show the loading state if the menu is built
			// after the page started.
			pageLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshMenuItem != null) {
				// Undoes the expand done by updateRefreshItem once loading ends.
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();

			// Clears the back/forward history when the blank page finishes, such as the one loaded
			// after a load error.
			if (url.equals("about:blank")){
				view.clearHistory();
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Returns true when this client handled the URI and the WebView must not load it, false to
		 * let the WebView load it. The order matters: app URIs and tel always leave the WebView,
		 * sms/smsto only without external handling, and mailto, geo, market and vnd.youtube
		 * always.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			
			String schemeString = uri.getScheme();
			String urlString = uri.toString();
			
            if (UriUtils.isAppUri(uri)){
                if (!IntentLauncher.openAppUri(Website13028.this, uri)){
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                return true;
            }else if("tel".equals(schemeString)){
                // The tel URI is turned into a dial URI; ACTION_DIAL opens the dialer without
                // placing the call.
                startIntentWithToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
			}
			else if(!externalHandling && ("sms".equals(schemeString) || "smsto".equals(schemeString))){
				startExternalIntent(IntentFactory.prepareUri(uri, 5432), schemeString);
				return true;
			}
			else if("mailto".equals(schemeString)){
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(schemeString)){
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(schemeString)){
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(schemeString)){
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if(externalHandling){
				
				Uri intentUri = null;
				String intentUrlString = null;
				
				try {
					
					if (UriUtils.isWebUri(uri)){
						currentUrl = urlString;
						return false;
					}
										
					intentUri = IntentFactory.toExternalUri(uri);
					intentUrlString = intentUri.toString();

					try {
                        IntentLauncher.openUrl(view.getContext(), intentUrlString);
					} catch (ActivityNotFoundException e){
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					currentUrl = intentUrlString;
					return true;
				} catch (Exception ex){

					if (UriUtils.isWebUri(uri)){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (intentUri != null){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						currentUrl = intentUrlString;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					
					currentUrl = urlString;
					return true;
					
				}
				

				
			} else {
				
				// The built-in webkit asset URL loads without changing currentUrl.
				if ("file:///android_asset/webkit/".equals(urlString)){
					return false;
				}
			
				// A request for about:blank sends the user back to currentUrl instead. If that URL
				// uses one of the app-routed schemes, it is dispatched again, e.g. "mailto:a@b"
				// reopens the mail intent; otherwise the WebView reloads it.
				if ("about:blank".equalsIgnoreCase(urlString)){
					
					Uri uri1 = Uri.parse(currentUrl);
					
					boolean isIntentUri = false;
					if (uri1 != null){
						String scheme = uri1.getScheme();
						if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) 
								|| "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)
								|| "sms".equals(scheme) || "smsto".equals(scheme)){
							isIntentUri = true;
						}
					}
					
					if (isIntentUri) {
						handleUrlOverride(view, uri1);
					} else {
						view.loadUrl(currentUrl);
					}
					return true;
				}
			
				// Any other URL loads in the WebView and becomes currentUrl.
				currentUrl = urlString;
				return false;
			}
		}
		
		/**
		 * Records the URI in currentUrl before trying to start the activity. On failure, a toast
		 * appears only when messageId is non-zero.
		 */
		private boolean startIntentWithToast(String action, Uri uri, int messageId){
			currentUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e){
				if (messageId != 0){
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
		private void handleLoadError(final WebView view, String failingUrl){
			
			// Only errors of the page last started are reported
			if(lastUrl == null || !lastUrl.equals(failingUrl)){
				return;
			}
			
			// Replaces the failed page with a blank one; onPageStarted does not store about:blank,
			// so lastUrl still names the failed page.
			view.loadUrl("about:blank");
			
			// No dialog is built while the activity is paused or finishing.
			if(!resumed || isFinishing()){
				return;
			}
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(Website13028.this);
	        
	        builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			
	        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
				    // Retry loads lastUrl, which is still the page that failed.
				    if (lastUrl != null){
                        view.loadUrl(lastUrl);
                    }
	        	}
	        });
	         	
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
							
			builder.create()
			.show();
		}

		@Override
		public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail){
			// Destroys and drops the WebView. Returning true tells the system the app handled the
			// loss, so the app keeps running. Later code checks webView for null before using it.
			if (webView != null){
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		/**
		 * Records the URI in currentUrl, then builds the intent through IntentLauncher. Any
		 * failure shows a toast and returns false.
		 */
		private boolean startExternalIntent(Uri uri, String scheme) {
			try {
				currentUrl = uri.toString();
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
	};

	/**
	 * externalHandling is false here, so handleUrlOverride takes the sms/smsto branch and the
	 * final branch that keeps web loading inside the app.
	 */
	private boolean externalHandling = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	/**
	 * The menu can be built after a page has started, so the loading state is applied again here.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
        	updateRefreshItem();
        }
    	return super.onCreateOptionsMenu(menu);
	}

    /**
     * Expands the refresh item's action view as the loading indicator; onPageFinished collapses
     * it.
     */
    protected final void updateRefreshItem() {
        if (this.refreshMenuItem != null) {
			MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.refresh:
        	if (webView != null) {
        		// Loads lastUrl rather than calling reload(), so after an error has replaced the
        		// page with about:blank, refresh returns to the failed page; reload() runs only
        		// before any page has started.
        		if (lastUrl != null){
        			webView.loadUrl(lastUrl);
        		} else {
        			webView.reload();
        		}
            }
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
    @Override
    protected boolean isDetailActivity() {
		return false;
	}
    
    @Override
	public String [] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through WebView history; with no history, or after the WebView is gone,
        // the superclass handles the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
        	this.webView.goBack();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
     public void onDelayedAdLoad() {
           super.onDelayedAdLoad();
     }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website13028_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	
	@Override
	protected boolean isParentReachable(){
		// Uses the single static ParentChecker shared by all instances.
		return Website13028.helper.isReachable(this, "material");
	}
	
	private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

}
