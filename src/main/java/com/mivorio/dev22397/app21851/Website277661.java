/*
 * Hosts one WebView that shows a bundled asset page named by an intent extra, the saved session,
 * or a default URL from resources. UrlWebViewClient decides for each navigation whether the
 * WebView loads it or another app gets it through an intent. It records lastUrl so a later
 * about:blank can replay that target, and it keeps currentUrl and loading for the refresh item and
 * the retry dialog. GeoChromeClient turns page location prompts into runtime permission requests,
 * parking the callback and origin in fields that onRequestPermissionsResult later uses. Lifecycle
 * methods pause and resume the WebView and cookie syncing, and set resumed, which decides whether
 * the error dialog may appear.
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

public class Website277661 extends MivorioActivity
{
  /**
   * -1 means not resolved yet; onCreate asks ThemeResolver for a theme only while the value is
   * still -1.
   */
  int themeId = -1;
  /**
   * True between onResume and onPause; handleErrorPage builds its dialog only while this is true.
   */
  private boolean resumed;
  
  /**
   * Last page URL other than about:blank that onPageStarted saw. Refresh and Retry reload it, and
   * handleErrorPage compares it with the failing URL.
   */
  private String currentUrl;
  
  private int lastCode = -1;
  
  /**
   * Starts false and is never changed in this class. When true, shouldHandleUrl skips the sms
   * branch and sends every URI that isn't a web URI to another app.
   */
  private boolean externalSchemeMode = false;
  
  /**
   * Set by onPageStarted and cleared by onPageFinished, so a menu created during a load can show
   * the loading state at once.
   */
  private boolean loading = false;

  /**
   * Because this stays false, onCreate never turns on WebView geolocation and GeoChromeClient
   * denies every prompt.
   */
  private boolean geolocationEnabled = false;

  /**
   * One switch for the zoom and viewport settings applied in onCreate.
   */
  private boolean zoomEnabled = true;
  
  WebView webView;

  MenuItem refreshItem;
  
  /**
   * Both permissions are requested together with request code 1, the code
   * onRequestPermissionsResult checks for.
   */
  private static String[] locationPermissions = new String[] {
    android.Manifest.permission.ACCESS_FINE_LOCATION,
    android.Manifest.permission.ACCESS_COARSE_LOCATION
  };

  /**
   * Holds the callback of a pending location prompt until the permission result arrives; cleared
   * once that result is delivered.
   */
  private GeolocationPermissions.Callback geoCallback = null;
  
  private String geoOrigin = null;
  
  /**
   * Invokes a no-argument WebView method by name, ignoring any failure.
   */
  private void invokeWebViewMethod(String name) {
    // Does nothing before onCreate sets webView or after onRenderProcessGone clears it.
    if (webView != null) {
      try {
        // The method is looked up by name at run time, so a missing method or a failing call is
        // swallowed by the empty catches.
        WebView.class.getMethod(name).invoke(webView);
      }
      catch (NoSuchMethodException e) {
      }
      catch (IllegalAccessException e) {
      }
      catch (InvocationTargetException e) {
      }
    }
  }
  
  /**
   * Each navigation goes through shouldHandleUrl, and true means the WebView must not load the
   * URL. lastUrl holds the latest target, including ones handed to other apps.
   */
  final class UrlWebViewClient extends WebViewClient {

    String lastUrl = "";
    
    /**
     * Records data as lastUrl before the attempt, so even a failed launch is remembered. Any
     * exception shows errorMsg as a toast (skipped when it is 0) and returns false.
     */
    private boolean startIntentSafely(String action, Uri data, int errorMsg) {
      lastUrl = data.toString();
      try {
        Intent intent = new Intent(action, data);
        startActivity(intent);
        return true;
      } catch(Exception e) {
        if(errorMsg != 0) {
          Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    }
    
    /**
     * Same pattern as startIntentSafely, but IntentLauncher.createIntent builds the intent from
     * the URI and its scheme, and failure always shows the no-app message.
     */
    private boolean launchExternalUri(Uri data, String scheme) {
      lastUrl = data.toString();
      try {
        Intent intent = IntentLauncher.createIntent(data, scheme);
        startActivity(intent);
        return true;
      } catch(Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        return false;
      }
    }
    
    /**
     * Order matters: app URIs, then fixed schemes, then external mode, then the default WebView
     * path. For example, "mailto:a@b" becomes an ACTION_VIEW intent and returns true, so the page
     * stays as it is.
     */
    private boolean shouldHandleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String url = uri.toString();
      // Even when IntentLauncher fails to open the app URI, the WebView is still kept from loading
      // it.
      if(UriUtils.isAppUri(uri)) {
        if (!IntentLauncher.openAppUri(Website277661.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;
      }
      
      else if ("tel".equals(scheme)) {
        // The URI is converted by UriUtils.toDialUri and sent with ACTION_DIAL.
        startIntentSafely(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        return true;
      }
      
      else if (!externalSchemeMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        launchExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
        return true;
      }
      
      else if ("mailto".equals(scheme)) {
        startIntentSafely(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }

      else if ("geo".equals(scheme)) {
        startIntentSafely(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }

      else if ("market".equals(scheme))
      {
        startIntentSafely(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }
      else if ("vnd.youtube".equals(scheme)) {
        startIntentSafely(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      } else if (externalSchemeMode) {
        Uri new_uri = null;
        String new_url = null;
        try {
          if (UriUtils.isWebUri(uri)) {
            lastUrl = url;
            return false;
          }

          new_uri = IntentFactory.toExternalUri(uri);
          new_url = new_uri.toString();
          try {
            IntentLauncher.openUrl(view.getContext(), new_url);
          } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastUrl = new_url;
          return true;
        } catch(Exception e) {
          // Which URI the toast shows depends on how far the code got. A non-null new_uri means
          // the conversion worked, so the converted form is reported and recorded; otherwise the
          // original is.
          if (UriUtils.isWebUri(uri)) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT);
            toast.show();
          } else if (new_uri != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(new_uri)), Toast.LENGTH_SHORT).show();
            lastUrl = new_url;
            return true;
          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          }
          lastUrl = url;
          return true;
        }
      }
      else {
        // This asset URL loads in the WebView without changing lastUrl.
        if ("file:///android_asset/webkit/".equals(url)) 
        {     
          return false;
        }
        else if ("about:blank".equalsIgnoreCase(url)) {
          Uri last_uri = Uri.parse(lastUrl);
          boolean intentReload = false;
          if (last_uri != null) {
            String last_scheme = last_uri.getScheme();
            if ("mivorio".equals(last_scheme)) {
              intentReload = true;
            } else if ("tel".equals(last_scheme)) {
              intentReload = true;
            } else if ("mailto".equals(last_scheme)) {
              intentReload = true;
            } else if ("geo".equals(last_scheme)) {
              intentReload = true;
            } else if ("market".equals(last_scheme)) {
              intentReload = true;
            } else if ("vnd.youtube".equals(last_scheme)) {
              intentReload = true;
            } else if ("sms".equals(last_scheme)) {
              intentReload = true;
            } else if ("smsto".equals(last_scheme)) {
              intentReload = true;
            }
          }
          
          if (intentReload) {
            shouldHandleUrl(view, last_uri);
          } else {
            view.loadUrl(lastUrl);
          }
          return true;
        } else {
          // Every other URL loads in the WebView and becomes lastUrl.
          lastUrl = url;
        }
        return false;
      }
    }


    /**
     * Newer overload; both overloads lead to shouldHandleUrl.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return shouldHandleUrl(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is blocked and stored as lastUrl as it is.
      if (url == null || url.equals("")) {
        lastUrl = url;
        return true;
      }

      return shouldHandleUrl(view, Uri.parse(url));
    }
    
    /**
     * Destroys the view and nulls the field, so the null checks in other methods skip it.
     * Returning true tells the system the crash was handled, so the app keeps running.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      if (webView != null) {
        webView.destroy();
        webView = null;
      }
      return true;
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
    }
    
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      WebResourceResponse response = super.shouldInterceptRequest(view, url);
      return response;
    }
    
    /**
     * Only a failure of currentUrl, the main page, blanks the view and offers Retry; errors for
     * other resources are ignored. No dialog is built while the activity is paused or finishing.
     */
    private void handleErrorPage(final WebView view, String failingUrl) {
      if (currentUrl != null && currentUrl.equals(failingUrl)) {          
        // onPageStarted does not store about:blank in currentUrl, so Retry still reloads the page
        // that failed.
        view.loadUrl("about:blank");
        
        if (resumed && !isFinishing()) {        
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website277661.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              if (currentUrl != null) {
                view.loadUrl(currentUrl);
              }
            }
          });        
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.create().show();   
        }
      }
    }
      
    @Override
    public void onReceivedError(final WebView view, int errorCode, String description,
        String failingUrl) {
      handleErrorPage(view, failingUrl);
    }
    
    @TargetApi(24)
    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
      error.getErrorCode();
      handleErrorPage(view, request.getUrl().toString());
    }
    
    /**
     * about:blank is excluded so currentUrl keeps the real page for refresh and retry.
     */
    public void onPageStarted(WebView view, String url, Bitmap icon) {
      if (!url.equals("about:blank")) {
        currentUrl = url;
      }
      loading = true;
      updateRefreshItem();
    }
    

    /**
     * Collapses the refresh item that onPageStarted expanded.
     */
    public void onPageFinished(WebView view, String url) {
      loading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }
      // Ensure session cookies are written to persistent storage.
      CookieSyncManager.getInstance().sync();
      // Clears the back history once the blank page shows, so onKeyDown's canGoBack has no entries
      // to step back through.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }
  }

  final class GeoChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, 
                      long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size; an estimate of 5 MB gives a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize*2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        // Check whether permission is already granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Website277661.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Website277661.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          // Allows the origin without keeping the grant (last argument false).
          callback.invoke(origin, true, false);
          return;
        }

        // Store callback for use after permission is granted.
        geoCallback = callback;
        geoOrigin = origin;
        
        // Check if we should show a reason why 
        if (ActivityCompat.shouldShowRequestPermissionRationale(Website277661.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website277661.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
          String message = getString(R.string.location_permission_request);
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Cancel denies at once; OK starts the system request, and its result reaches
              // onRequestPermissionsResult.
              switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                  geoCallback.invoke(geoOrigin, false, false);
                  break;
                case DialogInterface.BUTTON_POSITIVE:
                  // No point in calling onRequestPermissionsResult as it will be called automatically with the result.
                  ActivityCompat.requestPermissions(Website277661.this, locationPermissions, 1);
                  break;
              }
            }
          };
          // Dismissing the dialog without a button also denies, so the page still gets an answer.
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              geoCallback.invoke(geoOrigin, false, false);
            }
          };
          new android.support.v7.app.AlertDialog.Builder(Website277661.this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
        } else {
          // No point in calling onRequestPermissionsResult as it will be called automatically with the result.
          ActivityCompat.requestPermissions(Website277661.this, locationPermissions, 1);
        }          
      } else {
        // Deny the request.
        callback.invoke(origin, false, false);
      }
    }
    
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 with a pending prompt is handled here; every other result goes to the
    // superclass.
    if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    
    // Pass result to callback, given that user must grant both permissions for this to work.
    boolean granted = true;
    // Every entry must be granted; an empty array counts as denied. For example, {GRANTED, DENIED}
    // gives false.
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
    geoCallback.invoke(geoOrigin, granted, false);
    // Cleared so a stale callback is not invoked again by a later result.
    geoCallback = null;
    geoOrigin = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (themeId == -1) {
      themeId = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Website277661_activity_title);
    
    // Creates the CookieSyncManager instance that onPause, onResume and onPageFinished get through
    // getInstance.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new GeoChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    
    webView.setWebViewClient(new UrlWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Database path is built from the package name under the app's data directory.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance();
    CookieManager.setAcceptFileSchemeCookies(true);
    // Only available after API level 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Compatibility mode lets a secure page load some insecure content instead of blocking all
      // of it.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    if(Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Pinch zoom follows zoomEnabled, while setDisplayZoomControls(false) hides the on-screen zoom
    // buttons.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    // Downloads are offered to an app by URL and MIME type; if none matches,
    // IntentLauncher.openUrl gets the URL.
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

    String page = "";
    Intent intent = getIntent();
    if (intent != null) {
      page = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
    }
    if (savedInstanceState == null && page != null && !page.equals("")) {
      String url = "file:///android_asset/Website277661" + page;
      webView.loadUrl(url);
    } else {
      if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(getString(R.string.Website277661_webview_content));
      }
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    
    // Pauses the WebView, stops cookie sync, and clears resumed so error dialogs are not built.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    
    // Mirrors onPause in reverse: resumes the WebView and cookie sync, then allows error dialogs
    // again.
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through WebView history first; only with no history left does the activity handle
    // the key.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) {
      // Writes WebView history into the bundle that onCreate passes to restoreState.
      webView.saveState(outState);
    }
  }
  
  /**
   * Static, so every instance of this activity shares one checker; isParentReachable queries it
   * with "material".
   */
  private static MivorioActivity.ParentChecker sharedHelper = new MivorioActivity.ParentChecker();
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isParentReachable() {
    return sharedHelper.isReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // If the page began loading before the menu existed, onPageStarted found no item, so the
    // loading state is applied here.
    refreshItem = menu.findItem(R.id.refresh);
    if (loading) {
      updateRefreshItem();
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          if (currentUrl != null) {
            // Reloads currentUrl instead of calling reload, because after an error the shown page
            // is about:blank; reload is used only before any page has started.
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
   * Expands the refresh item's action view to mark a load in progress; onPageFinished collapses it
   * again.
   */
  protected final void updateRefreshItem() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Website277661_activity_title);
  }
   
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Website";
  }
    
  @Override
  protected boolean isDetailActivity() {
    return false;
  }
}
