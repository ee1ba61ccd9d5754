/*
 * Tests the launcher screen Website13028 under Robolectric. The checks cover the start URL it
 * takes from a string resource and how its WebViewClient routes links: tel to the dialer, the
 * mivorio scheme back to this activity with a NAVIGATION_PAGE extra, and web links left to the
 * WebView. They also cover the NAVIGATION_PAGE extra mapping to an asset page, and the retry and
 * refresh behaviour after a failed load. Tests call the client's callbacks directly and read
 * results from the shadows.
 */
package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Website13028Test {

    private Website13028 start(Intent intent) {
        // setup drives the activity through create, start and resume. Idling then runs whatever
        // was posted to the main looper during start.
        ActivityController<Website13028> controller = Robolectric.buildActivity(Website13028.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsItsUrlAndRoutesLinks() {
        Website13028 activity = start(null);
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals(activity.getString(R.string.Website13028_webview_content), shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = client(webView);

        // True means the app handled the link. The "#top" fragment is dropped from the dial
        // intent's data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:555-0100#top"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());

        // Only the path of a mivorio link reaches the extra, and the host names the screen to
        // start.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Website13028/help.html"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website13028.class.getName(), app.getComponent().getClassName());
        assertEquals("/help.html", app.getStringExtra(IntentLauncher.NAVIGATION_PAGE));

        // False leaves the load to the WebView itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void navigationPageExtraLoadsTheAssetPage() {
        Website13028 activity = start(new Intent().putExtra(IntentLauncher.NAVIGATION_PAGE, "/index.html"));
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Website13028/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedCurrentPageShowsRetryWhichReloads() {
        Website13028 activity = start(null);
        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = client(webView);
        String url = "https://example.com/page";
        // The client remembers this URL as the current page, and errors are compared against it.
        client.onPageStarted(webView, url, null);

        // An error of another page than the current one is ignored.
        client.onReceivedError(webView, -2, "down", "https://example.com/other");
        assertNull(ShadowDialog.getLatestDialog());

        // An error on the current page blanks the view and shows a dialog whose positive button
        // reloads the remembered URL.
        client.onReceivedError(webView, -2, "down", url);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Refresh reloads the current page too, not the blank one an error leaves.
        client.onPageStarted(webView, "about:blank", null);
        webView.loadUrl("about:blank");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
