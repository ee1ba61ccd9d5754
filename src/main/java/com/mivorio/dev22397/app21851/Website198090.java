/*
 * Hosts a single WebView screen that opens a bundled asset page, a restored state or a configured
 * default URL, and either keeps links inside the view or hands them to other apps. onCreate
 * configures the WebView and attaches GeoChromeClient, which handles database quota and location
 * prompts, and UrlLoadingClient, which routes links, tracks page loads and reacts to load errors.
 * Both clients share the activity's fields. currentUrl and loading are written as pages start and
 * finish, and are read by the refresh menu and the retry dialog. pendingGeoCallback and
 * pendingGeoOrigin carry a location prompt across the runtime permission request to
 * onRequestPermissionsResult.
 */
package com.mivorio.dev22397.app21851;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;

public class Website198090 extends MivorioActivity {
   private static final int ACCESS_LOCATION_REQUEST_ID = 1;
   private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
   /**
    * Static, so every instance of this activity uses the same checker when isParentReachable asks
    * about the parent.
    */
   private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();
   WebView webView;
   int themeResId = -1;
   MenuItem refreshItem;
   private boolean resumed;
   /**
    * URL of the last page that started loading other than about:blank; refresh and the retry
    * dialog reload it after an error has blanked the view.
    */
   private String currentUrl;
   private int pendingRequestCode = -1;
   private boolean openExternally = false;
   /**
    * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to expand the
    * refresh item if a load began before the menu existed.
    */
   private boolean loading = false;
   private boolean geolocationEnabled = true;
   private boolean zoomEnabled = true;
   /**
    * Set only while a runtime location permission request or its rationale dialog is pending, and
    * consumed and cleared in onRequestPermissionsResult.
    */
   private GeolocationPermissions.Callback pendingGeoCallback = null;
   private String pendingGeoOrigin = null;

   // Calls a no-argument WebView method by name via reflection, ignoring failures.
   private void invokeWebViewMethod(String methodName) {
      if(this.webView != null) {
         try {
            Method e = WebView.class.getMethod(methodName, new Class[0]);
            e.invoke(this.webView, new Object[0]);
         } catch (NoSuchMethodException ignored) {
            ;
         } catch (IllegalAccessException ignored) {
            ;
         } catch (InvocationTargetException ignored) {
            ;
         }
      }
   }

   // Resolves "." and ".." segments of the path and checks that it lies below the asset folder.
   private static boolean isInAssetFolder(String path, String folder) {
      if(path == null) {
         return false;
      }

      // Example: "/android_asset/Website198090/a/../index.html" resolves to [android_asset,
      // Website198090, index.html], three segments, so it passes; a ".." that would climb above
      // the root returns false at once.
      List<String> segments = new ArrayList<String>();
      for(String segment : path.replace('\\', '/').split("/")) {
         if(segment.length() == 0 || segment.equals(".")) {
            continue;
         }

         if(segment.equals("..")) {
            if(segments.isEmpty()) {
               return false;
            }

            segments.remove(segments.size() - 1);
         } else {
            segments.add(segment);
         }
      }

      // More than two segments are required, so the folder itself with no file below it is
      // rejected.
      return segments.size() > 2 && "android_asset".equals(segments.get(0)) && folder.equals(segments.get(1));
   }

   /**
    * Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
    * it again.
    */
   protected final void updateRefreshItem() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      }

   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Website198090_activity_title);
   }

   protected String getActivityTypeForAnalytics() {
      return "Website";
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return false;
   }

   protected boolean isParentReachable() {
      return reachabilityChecker.isReachable(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // -1 is the field's initial value, so the theme is resolved only once per instance.
      if(this.themeResId == -1) {
         this.themeResId = ThemeResolver.resolve(this);
      }

      this.setToolbarTitle(R.string.Website198090_activity_title);
      // Created before any cookie work so that onPause, onResume and onPageFinished can call
      // CookieSyncManager.getInstance().
      CookieSyncManager.createInstance(this);
      this.webView = (WebView)this.findViewById(R.id.webView1);
      this.webView.setWebChromeClient(new GeoChromeClient((byte)0));
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new UrlLoadingClient((byte)0));
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      // Points WebView database storage at this app's own databases directory, built from the
      // package name.
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);
      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance().setAcceptFileSchemeCookies(true);
      if(Build.VERSION.SDK_INT >= 21) {
         this.webView.getSettings().setMixedContentMode(2);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT > 7) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);

      this.webView.getSettings().setSupportZoom(this.zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
      // Downloads are never fetched by the WebView: the URL and MIME type go to an ACTION_VIEW
      // intent, and if no activity takes it IntentLauncher.openUrl gets the bare URL.
      this.webView.setDownloadListener(new DownloadListener() {
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), mimetype);

            try {
               Website198090.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               IntentLauncher.openUrl(Website198090.this.webView.getContext(), url);
            }

         }
      });
      String startingPage = "";
      Intent intent = this.getIntent();
      if(intent != null) {
         startingPage = intent.getStringExtra("com.mivorio.dev22397.app21851.NAVIGATION_PAGE");
      }

      String pageUrl = null;
      // The requested page is used only on a fresh start; after recreation the saved WebView state
      // takes priority over the extra.
      if(savedInstanceState == null && startingPage != null && !startingPage.equals("")) {
         String candidateUrl = "file:///android_asset/" + "Website198090" + startingPage;
         if(isInAssetFolder(Uri.parse(candidateUrl).getPath(), "Website198090")) {
            pageUrl = candidateUrl;
         }
      }

      // Order of preference: a validated asset page, then the restored back/forward list, then the
      // default URL from resources.
      if(pageUrl != null) {
         this.webView.loadUrl(pageUrl);
      } else if(savedInstanceState != null) {
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Website198090_webview_content));
      }
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      // The item is captured here because page callbacks may fire before the menu exists;
      // updateRefreshItem and onPageFinished skip the item while it is null.
      this.refreshItem = menu.findItem(R.id.refresh);
      if(this.loading) {
         this.updateRefreshItem();
      }

      return super.onCreateOptionsMenu(menu);
   }

   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
   }

   public void onDestroy() {
      super.onDestroy();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back steps through the WebView history first and leaves the activity only when there is
      // nothing to go back to or the view has been destroyed.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId == R.id.refresh) {
         if(this.webView != null) {
            // currentUrl is preferred over reload() because after an error the view shows
            // about:blank, and reloading that would not retry the failed page.
            if(this.currentUrl != null) {
               this.webView.loadUrl(this.currentUrl);
            } else {
               this.webView.reload();
            }
         }

         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   public void onPause() {
      super.onPause();
      // Pausing the WebView together with cookie syncing; resumed=false keeps showRetryDialog from
      // opening a dialog while the activity is in the background.
      this.invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
      this.resumed = false;
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request code 1 is ACCESS_LOCATION_REQUEST_ID; other codes, or a result arriving with no
      // pending prompt, go to the superclass.
      if(requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
         boolean allowed = false;
         // Access is allowed only if every result is granted (0); an empty result array, such as
         // from an interrupted request, counts as denied.
         if(grantResults.length > 0) {
            allowed = true;
            int[] results = grantResults;
            int count = grantResults.length;

            for(int index = 0; index < count; ++index) {
               int result = results[index];
               if(result != 0) {
                  allowed = false;
                  break;
               }
            }
         }

         // The retain flag is false, so the WebView does not remember the decision and the origin
         // will prompt again on a later request.
         this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowed, false);
         this.pendingGeoCallback = null;
         this.pendingGeoOrigin = null;
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   public void onResume() {
      super.onResume();
      this.invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
      this.resumed = true;
   }

   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(this.webView != null) {
         // Stores the WebView's back/forward list so that onCreate can restore it with
         // restoreState instead of loading a start page.
         this.webView.saveState(outState);
      }

   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   protected void setContentView() {
      this.setContentView(R.layout.webview_main);
   }

   /**
    * Chrome client that raises storage quotas and bridges WebView location prompts to Android
    * runtime permissions.
    */
   final class GeoChromeClient extends WebChromeClient {
      private GeoChromeClient() {
      }

      GeoChromeClient(byte b) {
         this();
      }

      /**
       * Example: an estimated size of 5 MB is granted a 10 MB quota, leaving headroom beyond the
       * request.
       */
      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         quotaUpdater.updateQuota(2L * estimatedSize);
      }

      /**
       * When geolocation is turned off every origin is denied. When both location permissions are
       * already held the origin is allowed at once. Otherwise the callback is parked and the
       * answer comes later.
       */
      public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
         if(Website198090.this.geolocationEnabled) {
            boolean granted = false;
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Website198090.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && android.support.v4.content.ContextCompat.checkSelfPermission(Website198090.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
               granted = true;
            }

            if(granted) {
               callback.invoke(origin, true, false);
            } else {
               // Stored before asking, because the answer arrives asynchronously either in
               // onRequestPermissionsResult or in the dialog listeners below.
               Website198090.this.pendingGeoCallback = callback;
               Website198090.this.pendingGeoOrigin = origin;
               // The system dialog is shown directly unless Android reports that a rationale
               // should be given first, in which case the explanatory dialog runs ahead of the
               // request.
               if(!ActivityCompat.shouldShowRequestPermissionRationale(Website198090.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Website198090.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                  ActivityCompat.requestPermissions(Website198090.this, Website198090.locationPermissions, ACCESS_LOCATION_REQUEST_ID);
               } else {
                  String permMsg = Website198090.this.getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface dialogInterface, int i) {
                        // Negative button (-2) denies the origin right away; positive (-1) starts
                        // the permission request, whose result is handled in
                        // onRequestPermissionsResult.
                        switch(i) {
                        case -2:
                           Website198090.this.pendingGeoCallback.invoke(Website198090.this.pendingGeoOrigin, false, false);
                           return;
                        case -1:
                           ActivityCompat.requestPermissions(Website198090.this, Website198090.locationPermissions, ACCESS_LOCATION_REQUEST_ID);
                        default:
                        }
                     }
                  };
                  // Dismissing the dialog by back or outside touch also counts as a denial.
                  DialogInterface.OnCancelListener cListener = new DialogInterface.OnCancelListener() {
                     public final void onCancel(DialogInterface dialog) {
                        Website198090.this.pendingGeoCallback.invoke(Website198090.this.pendingGeoOrigin, false, false);
                     }
                  };
                  new android.support.v7.app.AlertDialog.Builder(Website198090.this).setMessage(permMsg).setPositiveButton(android.R.string.ok, btnListener).setNegativeButton(android.R.string.cancel, btnListener).setOnCancelListener(cListener).create().show();
               }

            }
         } else {
            callback.invoke(origin, false, false);
         }
      }
   }

   /**
    * Decides for each navigation whether the WebView loads it or another app gets it, and turns
    * main-page load errors into a blank page and a retry dialog.
    */
   final class UrlLoadingClient extends WebViewClient {
      /**
       * Last URL handed to another app or allowed to load; when a navigation to about:blank
       * arrives, it is replayed instead.
       */
      String lastUrl;

      private UrlLoadingClient() {
         this.lastUrl = "";
      }

      UrlLoadingClient(byte b) {
         this();
      }

      private void showRetryDialog(final WebView webview, final String failingUrl) {
         // Only failures of the current page are handled; subresource errors reported through the
         // API 24 callback carry other URLs and are ignored.
         if(Website198090.this.currentUrl != null && Website198090.this.currentUrl.equals(failingUrl)) {
            // Blanking the view hides the error page; because onPageStarted does not record
            // about:blank, currentUrl still names the failed page for Retry.
            webview.loadUrl("about:blank");
            // A dialog is shown only in the foreground and only while the activity is not
            // finishing, so no dialog is attached to a window that is going away.
            if(Website198090.this.resumed && !Website198090.this.isFinishing()) {
               android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website198090.this);
               builder.setTitle("No Internet connection");
               builder.setMessage("Please check your connection and try again.");
               builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int i) {
                     if(Website198090.this.currentUrl != null) {
                        webview.loadUrl(Website198090.this.currentUrl);
                     }

                  }
               });
               builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int i) {
                     dialog.dismiss();
                  }
               });
               builder.create().show();
            }
         }

      }

      /**
       * Records the URI before launching so that a later about:blank can replay it; any failure to
       * build or start the intent shows a toast and returns false.
       */
      private boolean launchIntent(Uri checkedUri, String scheme) {
         try {
            this.lastUrl = checkedUri.toString();
            Intent e = IntentLauncher.createIntent(checkedUri, scheme);
            Website198090.this.startActivity(e);
            return true;
         } catch (Exception ex) {
            Toast.makeText(Website198090.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
         }
      }

      /**
       * Returns true when the link is consumed here and the WebView must not load it, and false to
       * let the WebView load it. App URIs are checked first, then tel, sms, mailto, geo, market
       * and vnd.youtube, each sent to an external activity, and the remaining URLs fall through to
       * the web or external handling below.
       */
      private boolean handleUrl(WebView view, Uri uri) {
         String s = uri.getScheme();
         String url = uri.toString();
         // Even if opening fails, the URI is recorded and true is returned, so the WebView never
         // tries to load it.
         if(UriUtils.isAppUri(uri)) {
            if(!IntentLauncher.openAppUri(Website198090.this, uri)) {
               Toast.makeText(Website198090.this.getApplicationContext(), Website198090.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }

            this.lastUrl = uri.toString();
            return true;
         } else if("tel".equals(s)) {
            Uri telPart = UriUtils.toDialUri(uri);
            this.startIntentAction("android.intent.action.DIAL", IntentFactory.prepareUri(telPart, 5432), R.string.dialer_not_available);
            return true;
         } else if(!Website198090.this.openExternally && ("sms".equals(s) || "smsto".equals(s))) {
            Uri intentUri = IntentFactory.prepareUri(uri, 5432);

            this.launchIntent(intentUri, s);
            return true;
         } else if("mailto".equals(s)) {
            this.startIntentAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            return true;
         } else if("geo".equals(s)) {
            this.startIntentAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
         } else if("market".equals(s)) {
            this.startIntentAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
         } else if("vnd.youtube".equals(s)) {
            this.startIntentAction("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
         } else {
            // With openExternally set, web URIs still load in the WebView, and every other URI is
            // converted by IntentFactory.toExternalUri and passed to IntentLauncher.openUrl.
            if(Website198090.this.openExternally) {
               String rebuiltUri1 = null;
               Uri resolvedUri = null;

               try {
                  if(UriUtils.isWebUri(uri)) {
                     this.lastUrl = url;
                     return false;
                  }

                  resolvedUri = IntentFactory.toExternalUri(uri);
                  rebuiltUri1 = resolvedUri.toString();

                  try {
                     IntentLauncher.openUrl(view.getContext(), rebuiltUri1);
                  } catch (ActivityNotFoundException ex) {
                     Toast.makeText(Website198090.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                  }

                  this.lastUrl = rebuiltUri1;
                  return true;
               } catch (Exception e) {
                  if(UriUtils.isWebUri(uri)) {
                     String message = Website198090.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
                     Toast.makeText(Website198090.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                  } else if(resolvedUri != null) {
                     Toast.makeText(Website198090.this.getApplicationContext(), Website198090.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolvedUri)), Toast.LENGTH_SHORT).show();
                     this.lastUrl = rebuiltUri1;
                     return true;
                  } else {
                     Toast.makeText(Website198090.this.getApplicationContext(), Website198090.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                  }

                  this.lastUrl = url;
                  return true;
               }
            } else if(!"file:///android_asset/webkit/".equals(url)) {
               // A navigation to about:blank is not loaded; it replays lastUrl instead, so a blank
               // navigation after an app hand-off repeats that hand-off rather than emptying the
               // page.
               if("about:blank".equalsIgnoreCase(url)) {
                  Uri lastUri = Uri.parse(this.lastUrl);
                  boolean isMivorioHandlingEnabled = false;
                  if(lastUri != null) {
                     String scheme = lastUri.getScheme();
                     // These schemes match the app-URI and intent branches above, so the replayed
                     // URI is re-dispatched through handleUrl rather than loaded as a page.
                     if("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                        isMivorioHandlingEnabled = true;
                     }
                  }

                  if(isMivorioHandlingEnabled) {
                     this.handleUrl(view, lastUri);
                  } else {
                     view.loadUrl(this.lastUrl);
                  }

                  return true;
               } else {
                  this.lastUrl = url;
                  return false;
               }
            } else {
               return false;
            }
         }
      }

      /**
       * Records the data URI before starting, like launchIntent. Callers ignore the boolean and
       * always report the link as handled.
       */
      private boolean startIntentAction(String action, Uri data, int errorResId) {
         try {
            this.lastUrl = data.toString();
            Intent e = new Intent(action, data);
            Website198090.this.startActivity(e);
            return true;
         } catch (Exception ex) {
            // A zero resource id means no message to show, so the failure stays silent.
            if(errorResId != 0) {
               Toast.makeText(Website198090.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
            }

            return false;
         }
      }

      public final void onLoadResource(WebView view, String url) {
      }

      /**
       * Ends the loading state set in onPageStarted and flushes cookies to storage after every
       * page.
       */
      public final void onPageFinished(WebView webView, String url) {
         Website198090.this.loading = false;
         if(Website198090.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Website198090.this.refreshItem);
         }

         CookieSyncManager.getInstance().sync();
         // Clearing history once the blank error page finishes means onKeyDown finds nothing to go
         // back to, so back leaves the activity instead of returning to the failed page.
         if(url.equals("about:blank")) {
            webView.clearHistory();
         }

      }

      /**
       * about:blank is excluded so that blanking after an error keeps the failed URL in currentUrl
       * for refresh and retry.
       */
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         if(!url.equals("about:blank")) {
            Website198090.this.currentUrl = url;
         }

         Website198090.this.loading = true;
         Website198090.this.updateRefreshItem();
      }

      public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
         this.showRetryDialog(webview, failingUrl);
      }

      /**
       * API 24 variant of the error callback; it also fires for subresources, which
       * showRetryDialog filters by comparing the failing URL with currentUrl.
       */
      @TargetApi(24)
      public final void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
         error.getErrorCode();
         String failingUrl = request.getUrl().toString();
         this.showRetryDialog(webview, failingUrl);
      }

      /**
       * Returning true reports that the crash was handled, so the app process is not killed. The
       * destroyed view is nulled so that the onKeyDown, refresh, lifecycle and save-state paths
       * skip it through their null checks.
       */
      public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         if(Website198090.this.webView != null) {
            Website198090.this.webView.destroy();
            Website198090.this.webView = null;
         }

         return true;
      }

      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @TargetApi(24)
      public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         Uri uri = request.getUrl();
         return this.handleUrl(view, uri);
      }

      /**
       * A null or empty URL is recorded and reported as handled, so the WebView does not attempt
       * to load it.
       */
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         if(url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            return this.handleUrl(view, uri);
         } else {
            this.lastUrl = url;
            return true;
         }
      }
   }
}
