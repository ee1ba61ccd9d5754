/*
 * Hosts a WebView screen under the toolbar. It loads a bundled asset page named by an intent
 * extra, a saved WebView state, or a URL from a string resource. PageWebViewClient decides for
 * each navigation whether the WebView loads it or another activity receives an intent. It also
 * tracks currentUrl and lastUrl, so refresh, error retry and about:blank redirects know where to
 * go. GeoWebChromeClient answers geolocation prompts and parks the WebView callback until
 * onRequestPermissionsResult receives request code 1. Lifecycle methods pause and resume the
 * WebView and cookie syncing, and the loading flag ties page events to the refresh item's expanded
 * state.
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

public class Website_1607871909_6b1f3c2a75 extends MivorioActivity {

   /**
    * Both location permissions are requested together under request code 1, which
    * onRequestPermissionsResult matches to finish a pending geolocation prompt.
    */
   private static String[] locationPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

   /**
    * Shared by every instance; isParentReachable passes it this activity and the key "material".
    */
   private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

   /**
    * URL of the top-level page most recently started, never about:blank, because onPageStarted
    * skips it. Refresh and the error dialog's Retry both reload this value.
    */
   private String currentUrl;
   /**
    * True only between onResume and onPause; handleLoadError shows its dialog only while this
    * holds.
    */
   private boolean resumed;

   // -1 means it hasn't been set yet
   int theme = -1;

   private int pendingIndex = -1;
   private boolean openExternally = false;
   /**
    * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it because the
    * menu can be built after a load has already started.
    */
   private boolean loading = false;

   /**
    * Gates both the WebView geolocation setting in onCreate and the prompt handling in
    * GeoWebChromeClient; when false, every prompt is denied at once.
    */
   private boolean geolocationEnabled = false;

   /**
    * One flag drives five zoom and viewport settings in onCreate.
    */
   private boolean zoomEnabled = true;

   /**
    * These two fields are set together when a geolocation prompt must wait for a runtime
    * permission answer. They are read by the rationale dialog listeners and by
    * onRequestPermissionsResult, which clears both after answering.
    */
   private GeolocationPermissions.Callback pendingGeoCallback = null;
   private String pendingGeoOrigin = null;

   WebView webView;
   MenuItem refreshItem;

   /**
    * Looks up a public no-argument WebView method by name and calls it. A missing method, an
    * access failure or an exception thrown inside the method is swallowed, so the lifecycle
    * callbacks never fail here. Does nothing after the render process handler has nulled webView.
    */
   private void invokeWebViewMethod(String methodName) {
      if (webView != null) {
         // Call through reflection and ignore any failure
         try {
            WebView.class.getMethod(methodName).invoke(webView);
         } catch (NoSuchMethodException e) {
            // Ignore
         } catch (IllegalAccessException e) {
            // Ignore
         } catch (InvocationTargetException e) {
            // Ignore
         }
      }
   }

   /**
    * Expands the refresh item's action view while a page loads; onPageFinished collapses it again.
    * Before the menu exists refreshItem is null and nothing happens.
    */
   protected final void updateRefreshItem() {
      if (refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      }
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Website_1607871909_6b1f3c2a75_activity_title);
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
      return parentChecker.isReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // theme starts at -1, so it is resolved only once per instance.
      if (theme == -1) {
         theme = ThemeResolver.resolve(this);
      }

      setToolbarTitle(R.string.Website_1607871909_6b1f3c2a75_activity_title);

      // Creates the CookieSyncManager singleton that onPause, onResume and onPageFinished later
      // fetch with getInstance.
      CookieSyncManager.createInstance(this);

      this.webView = (WebView) findViewById(R.id.webView1);
      this.webView.setWebChromeClient(new GeoWebChromeClient());
      if (this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }
      this.webView.setWebViewClient(new PageWebViewClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      // Web databases go under the app's private data directory, built from the package name.
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);

      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance().setAcceptFileSchemeCookies(true);
      // Mixed-content mode and third-party cookies exist only on Lollipop and later, so both calls
      // are guarded.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }
      this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(zoomEnabled);

      // A download opens a view intent carrying the URL and the server's MIME type. If no activity
      // accepts that pair, the bare URL goes to IntentLauncher.openUrl instead.
      this.webView.setDownloadListener(new DownloadListener() {
         @Override
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.parse(url), mimetype);
            try {
               startActivity(viewIntent);
            } catch (ActivityNotFoundException ex) {
               IntentLauncher.openUrl(webView.getContext(), url);
            }
         }
      });

      String page = "";

      // Read the webview parameters (if any)
      final Intent intent = getIntent();
      // getStringExtra returns null when the extra is absent, which the checks below treat like an
      // empty page.
      if (intent != null) {
         page = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
      }

      if (bundle == null && page != null && !page.equals("")) {
         // A page was specified - load it from the assets
         String p = "file:///android_asset/Website_1607871909_6b1f3c2a75" + page;
         this.webView.loadUrl(p);
      } else if (bundle != null) {
         this.webView.restoreState(bundle);
      } else {
         this.webView.loadUrl(getString(R.string.Website_1607871909_6b1f3c2a75_webview_content));
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.webview_options_menu, menu);

      // Kept so page events can expand or collapse this item's action view later.
      this.refreshItem = menu.findItem(R.id.refresh);

      if (this.loading) {
         updateRefreshItem();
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
      // Back first walks the WebView's own history. Only when there is nothing to go back to, or
      // the WebView was destroyed, does the key reach the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == R.id.refresh) {
         // Reload the current URL
         if (this.webView != null) {
            // Loading currentUrl rather than calling reload matters after a failed load: the
            // WebView then shows about:blank, and reload would only repeat the blank page.
            if (this.currentUrl != null) {
               this.webView.loadUrl(this.currentUrl);
            } else {
               this.webView.reload();
            }
         }
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();
      invokeWebViewMethod("onPause");
      // Cookie syncing stops while paused and restarts in onResume.
      CookieSyncManager.getInstance().stopSync();
      this.resumed = false;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         // Code 1 is the code passed to requestPermissions by GeoWebChromeClient. It is handled
         // here only while a geolocation callback and origin are pending; otherwise it goes to the
         // superclass.
         case 1:
            if (this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
               boolean granted = false;

               // An empty results array, which the platform can return when the request is
               // interrupted, leaves granted false. Otherwise every entry must be granted, so
               // granting one of the two location permissions counts as a denial.
               if (grantResults.length > 0) {

                  granted = true;
                  for (int p : grantResults) {
                     if (p != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                     }
                  }
               }

               // The third argument false means the WebView does not remember the decision, so the
               // origin is asked again next time. Both pending fields are then cleared.
               this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
               this.pendingGeoCallback = null;
               this.pendingGeoOrigin = null;
            } else {
               super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            break;

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
      this.resumed = true;
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      if (this.webView != null) {
         // Writes the back/forward list into the same bundle that onCreate later passes to
         // restoreState.
         this.webView.saveState(bundle);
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
      setContentView(R.layout.webview_main);
   }

   final class PageWebViewClient extends WebViewClient {
      /**
       * Last URL this client handled or sent elsewhere. The about:blank branch of handleUri uses
       * it to redo a special link or to reload the previous page.
       */
      String lastUrl = "";

      /**
       * Records the URI as lastUrl before trying, then starts an activity for the action. Any
       * exception is caught; a toast shows only when errorToastId is non-zero. The callers in
       * handleUri ignore the returned result.
       */
      private boolean startActionOrToast(String action, Uri uri, int errorToastId) {
         this.lastUrl = uri.toString();
         try {
            Intent intent = new Intent(action, uri);
            startActivity(intent);
            return true;
         } catch (Exception e) {
            if (errorToastId != 0) {
               Toast.makeText(getApplicationContext(), errorToastId, Toast.LENGTH_SHORT).show();
            }
            return false;
         }
      }

      /**
       * Same pattern as startActionOrToast, but IntentLauncher builds the intent from the URI and
       * scheme, and a failure always shows the generic toast.
       */
      private boolean openWithIntent(Uri uri, String scheme) {
         this.lastUrl = uri.toString();

         try {
            Intent intent = IntentLauncher.createIntent(uri, scheme);
            startActivity(intent);

            return true;
         } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
         }
      }

      /**
       * Returns true when the WebView must not load the URI itself and false to let it load. The
       * checks run in a fixed order: app URIs first, then the fixed schemes, then the
       * openExternally branch, then the two special URLs. When openExternally is true the sms
       * branch is skipped, so sms and smsto links reach the openExternally branch instead.
       */
      private boolean handleUri(WebView view, Uri uri) {
         String scheme = uri.getScheme();

         String url = uri.toString();

         // URIs that UriUtils.isAppUri accepts are never loaded in the WebView, even
         // when no app opens them. The only result of a failure is a toast.
         boolean isHttpUrl = UriUtils.isAppUri(uri);

         if (isHttpUrl) {
            // Try to open with intent
            if (!IntentLauncher.openAppUri(Website_1607871909_6b1f3c2a75.this, uri)) {
               Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }

            this.lastUrl = uri.toString();
            return true;
         }

         // If any special handling is required, then do it
         if ("tel".equals(scheme)) {
            // Telephone links need special handling
            startActionOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
            // The dialer is only opened, nothing is called; the result is true even when no dialer
            // exists and only the toast appears.
            return true;
         } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            // SMS links need special handling
            openWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
            return true;
         } else if ("mailto".equals(scheme)) {
            // Mail link
            startActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            return true;
         } else if ("geo".equals(scheme)) {
            // Map location link
            startActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
         } else if ("market".equals(scheme)) {
            // Google Play link
            startActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
         } else if ("vnd.youtube".equals(scheme)) {
            // YouTube link
            startActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
         } else if (openExternally) {
            // The user has clicked a link - open it externally
            Uri fixedUri = null;
            // fixedUri and newUri are declared outside the try so the fallback below can tell
            // whether conversion succeeded before the failure.
            String newUri = null;
            try {
               if (UriUtils.isWebUri(uri)) {
                  // Pretend we didn't handle it - because it looks like it contains javascript script
                  this.lastUrl = url;
                  return false;
               }

               // Non-web URIs are converted by IntentFactory.toExternalUri before launch. An
               // ActivityNotFoundException only shows a toast and still counts as handled. Any
               // other exception jumps to the fallback.
               fixedUri = IntentFactory.toExternalUri(uri);
               newUri = fixedUri.toString();

               try {
                  IntentLauncher.openUrl(view.getContext(), newUri);

               } catch (ActivityNotFoundException ex) {
                  Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
               }

               this.lastUrl = newUri;
               return true;

            } catch (Exception e) {
               // Fall through to the error message below
            }

            // Picks the toast text by how far the attempt got. If a converted URI exists, that URI
            // is shown and recorded as lastUrl. Otherwise the original URI is shown and recorded.
            if (UriUtils.isWebUri(uri)) {
               Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
            } else if (fixedUri != null) {
               Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixedUri)), Toast.LENGTH_SHORT).show();
               this.lastUrl = newUri;
               return true;
            } else {
               Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }

            this.lastUrl = url;
            return true;

         } else if ("file:///android_asset/webkit/".equals(url)) {
            // Don't do anything - pass the url onto the webviewclient
            return false;
         } else if ("about:blank".equalsIgnoreCase(url)) {
            // Check to see if a special link was handled

            boolean hasSpecialLink = false;

            // The scheme of the link handled just before the blank page decides the next step.
            // Links with one of the listed schemes are dispatched again through handleUri. That
            // cannot loop back here, because a URI with one of these schemes is never about:blank.
            Uri lastUri = Uri.parse(this.lastUrl);
            if (lastUri != null) {
               String lastScheme = lastUri.getScheme();
               if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                  hasSpecialLink = true;
               }
            }

            if (hasSpecialLink) {
               // The original link is a special one - process it
               handleUri(view, lastUri);
            } else {
               // Otherwise reload the last URL
               view.loadUrl(this.lastUrl);
            }

            // Either way the blank page itself is not loaded.
            return true;
         }

         // Ordinary URLs are recorded and left to the WebView to load.
         this.lastUrl = url;
         return false;
      }

      @Override
      public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         // Uses the activity's webView field, not the view argument. Every later use of that field
         // checks it for null first.
         if (webView != null) {
            // Destroy the WebView so the app keeps running
            webView.destroy();
            webView = null;
         }

         // Returning true tells the WebView the loss of its render process was handled, so the app
         // process keeps running.
         return true;
      }

      @Override
      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      /**
       * Compares failingUrl with currentUrl so that subresource failures, which the newer
       * onReceivedError overload also reports, are ignored.
       */
      private void handleLoadError(final WebView view, String failingUrl) {
         // Only handle errors for the top level page - if an error happens for
         // e.g. an img tag, that is OK
         if (Website_1607871909_6b1f3c2a75.this.currentUrl != null && Website_1607871909_6b1f3c2a75.this.currentUrl.equals(failingUrl)) {
            // Replace the failed page with a blank one
            view.loadUrl("about:blank");
            // Ask the user what to do
            if (resumed && !isFinishing()) {
               // The dialog text is fixed English, not string resources.
               android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607871909_6b1f3c2a75.this);
               builder.setTitle("No Internet connection").setMessage("Please check your connection and try again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                     // Try to reload the same url
                     if (Website_1607871909_6b1f3c2a75.this.currentUrl != null) {
                        // currentUrl still holds the failed URL here, because the about:blank load
                        // above is never recorded in currentUrl.
                        view.loadUrl(Website_1607871909_6b1f3c2a75.this.currentUrl);
                     }
                  }
               }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });

               builder.create().show();
            }
         }
      }

      @Override
      public final void onLoadResource(WebView view, String url) {
      }

      @Override
      public final void onPageFinished(WebView view, String url) {
         Website_1607871909_6b1f3c2a75.this.loading = false;
         if (Website_1607871909_6b1f3c2a75.this.refreshItem != null) {
            // Undoes the expansion done by updateRefreshItem in onPageStarted.
            android.support.v4.view.MenuItemCompat.collapseActionView(Website_1607871909_6b1f3c2a75.this.refreshItem);
         }

         // Flushes cookies set by the finished page to storage.
         CookieSyncManager.getInstance().sync();

         if (url.equals("about:blank")) {
            // Clearing history on the blank page that replaces a failed load keeps the back key
            // from stepping onto that blank page or the failed one before it.
            view.clearHistory();
         }
      }

      @Override
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         // about:blank is skipped so that currentUrl keeps the page that failed, which Refresh and
         // Retry reload.
         if (!url.equals("about:blank")) {
            Website_1607871909_6b1f3c2a75.this.currentUrl = url;
         }

         Website_1607871909_6b1f3c2a75.this.loading = true;
         updateRefreshItem();
      }

      @Override
      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         handleLoadError(view, failingUrl);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.N)
      public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         // errorCode is read but not passed on; only the failing URL matters to handleLoadError.
         int errorCode = error.getErrorCode();
         String failingUrl = request.getUrl().toString();
         handleLoadError(view, failingUrl);
      }

      @Override
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         // A null or empty URL is consumed without loading anything, and lastUrl takes that value.
         if (url == null || url.equals("")) {
            this.lastUrl = url;
            return true;
         }

         return handleUri(view, Uri.parse(url));
      }

      @Override
      @TargetApi(Build.VERSION_CODES.N)
      public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         // Both overloads end in handleUri, so old and new WebView versions route links the same
         // way.
         return handleUri(view, request.getUrl());
      }
   }

   final class GeoWebChromeClient extends WebChromeClient {
      @Override
      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

         // Doubles the requested size, so a page estimating 5 MB is granted a 10 MB quota.
         quotaUpdater.updateQuota(estimatedSize * 2); // Twice the estimated size
      }

      @Override
      public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
         if (Website_1607871909_6b1f3c2a75.this.geolocationEnabled) {
            // Check for location permission
            boolean fineLocationGranted = android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607871909_6b1f3c2a75.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarseLocationGranted = android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607871909_6b1f3c2a75.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Both fine and coarse location must already be granted before the origin is allowed
            // without asking.
            if (fineLocationGranted && coarseLocationGranted) {
               // Ok to continue
               callback.invoke(origin, true, false);
            } else {
               // Look to see if we should explain why we need it
               Website_1607871909_6b1f3c2a75.this.pendingGeoCallback = callback;
               Website_1607871909_6b1f3c2a75.this.pendingGeoOrigin = origin;

               boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(Website_1607871909_6b1f3c2a75.this, Manifest.permission.ACCESS_FINE_LOCATION)
                     || ActivityCompat.shouldShowRequestPermissionRationale(Website_1607871909_6b1f3c2a75.this, Manifest.permission.ACCESS_COARSE_LOCATION);
               if (shouldShow) {
                  // Show an explanation to the user *asynchronously* -- don't block
                  // this thread waiting for the user's response! After the user
                  // sees the explanation, try again to request the permission.
                  String message = getString(R.string.location_permission_request);

                  DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                           case DialogInterface.BUTTON_POSITIVE:
                              // Request code 1 must match the case in onRequestPermissionsResult,
                              // which then answers the parked callback.
                              ActivityCompat.requestPermissions(Website_1607871909_6b1f3c2a75.this, locationPermissions, 1);
                              break;
                           case DialogInterface.BUTTON_NEGATIVE:
                              // Declining in the dialog denies the origin without requesting
                              // permissions.
                              pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                              break;
                        }
                     }
                  };

                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog, for example with Back, also denies the origin, so
                        // the WebView still receives an answer.
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                     }
                  };

                  new android.support.v7.app.AlertDialog.Builder(Website_1607871909_6b1f3c2a75.this).setMessage(message)
                  .setPositiveButton(android.R.string.ok, clickListener)
                  .setNegativeButton(android.R.string.cancel, clickListener)
                  .setOnCancelListener(cancelListener)
                  .create().show();

               } else {

                  // No explanation needed, we can request the permission.
                  ActivityCompat.requestPermissions(Website_1607871909_6b1f3c2a75.this,
                                                    locationPermissions,
                                                    1);
               }
            }
         } else {
            // With geolocation disabled every origin is denied without a dialog, and the decision
            // is not remembered.
            callback.invoke(origin, false, false);
         }
      }

   }

}
