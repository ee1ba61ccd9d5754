/*
 * Each test opens every non-launcher Website screen, listed by screens() from the
 * activity_000_classes array, and drives its WebViewClient or WebChromeClient directly. The shared
 * behaviour checked is the drawer launch, link routing, retry after failure and the geolocation
 * prompt. LOCATION_ON and PAGE_CHECKED name the screens whose answers differ. Every loop asserts
 * with the screen's simple name, so a failure names the variant at fault.
 */
package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The Website screens other than the launcher, and where their variants differ. */
@RunWith(RobolectricTestRunner.class)
public class WebsitesTest {

    /**
     * A literal key. The screens must read and write exactly this string for the page and link
     * tests to pass.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev22397.app21851.NAVIGATION_PAGE";

    /** Screens whose geolocationEnabled (67375: geoEnabled; 67374: set in its constructor) is true. */
    private static final List<String> LOCATION_ON = Arrays.asList("Website13072", "Website151693",
            "Website198088", "Website198089", "Website198090", "Website403861", "Website67372",
            "Website67376", "Website96577", "Website98357");

    /** Screens that check the NAVIGATION_PAGE path before loading it. */
    private static final String[] PAGE_CHECKED = {"Website198089", "Website198090", "Website403861",
            "Website67372", "Website67376", "Website98358", "Website_1607871709_89eaf58784",
            "Website_1607872210_8fabd02b49"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Every Website screen of the navigation, except the launcher Website13028. */
    private List<Class<? extends Activity>> screens() throws Exception {
        List<Class<? extends Activity>> list = new ArrayList<>();
        // Every entry must resolve with Class.forName. A name with no class throws and fails
        // whichever test called this.
        for (String name : app.getResources().getStringArray(R.array.activity_000_classes)) {
            Class<?> c = Class.forName(name);
            if (c.getSimpleName().startsWith("Website") && c != Website13028.class) {
                list.add(c.asSubclass(Activity.class));
            }
        }
        // The fixed count makes a screen that is added to or dropped from the array fail the tests
        // instead of going untested.
        assertEquals(29, list.size());
        return list;
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    private String startUrl(Class<?> screen) {
        // Looks up the string named <SimpleName>_webview_content. If it is missing, getIdentifier
        // gives 0 and getString then throws, so every screen needs one.
        return app.getString(app.getResources().getIdentifier(
                screen.getSimpleName() + "_webview_content", "string", app.getPackageName()));
    }

    @Test
    public void drawerOpensEveryWebsiteScreenAndItLoadsItsUrl() throws Exception {
        Activity launcher = open(Website13028.class, new Intent());
        ListView drawer = launcher.findViewById(R.id.navigation_list);
        String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
        int opened = 0;
        for (int i = 0; i < classes.length; i++) {
            // Position i in the drawer is assumed to match index i in the array, so every
            // non-Website entry is skipped without breaking that pairing.
            if (!classes[i].contains(".Website") || classes[i].equals(Website13028.class.getName())) continue;
            drawer.performItemClick(null, i, i);
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(classes[i], started.getComponent().getClassName());
            Class<? extends Activity> screen = Class.forName(classes[i]).asSubclass(Activity.class);
            Activity activity = open(screen, started);
            // The screen's action-bar title must equal the drawer label it was opened from.
            assertEquals(drawer.getItemAtPosition(i),
                    ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
            assertEquals(startUrl(screen), web(activity).getLastLoadedUrl());
            opened++;
        }
        assertEquals(29, opened);
    }

    @Test
    public void everyScreenRoutesLinksToOtherAppsAndKeepsWebLinks() throws Exception {
        // Each row holds a link, the intent action it must start and the data it must carry. sms
        // uses SENDTO, and the other non-tel schemes use VIEW.
        String[][] links = {
                {"tel:555-0100", Intent.ACTION_DIAL, "tel:555-0100"},
                {"sms:555-0100", Intent.ACTION_SENDTO, "sms:555-0100"},
                {"mailto:info@example.com", Intent.ACTION_VIEW, "mailto:info@example.com"},
                {"geo:0,0?q=Berlin", Intent.ACTION_VIEW, "geo:0,0?q=Berlin"},
                {"market://details?id=x.y", Intent.ACTION_VIEW, "market://details?id=x.y"},
                {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
        };
        for (Class<? extends Activity> screen : screens()) {
            Activity activity = open(screen, new Intent());
            WebView view = activity.findViewById(R.id.webView1);
            WebViewClient client = web(activity).getWebViewClient();
            String name = screen.getSimpleName();
            for (String[] link : links) {
                assertTrue(name + " " + link[0], client.shouldOverrideUrlLoading(view, link[0]));
                // getNextStartedActivity removes the intent it returns, so each check sees only
                // the activity this link started.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(name + " " + link[0], link[1], started.getAction());
                assertEquals(name + " " + link[0], link[2], started.getDataString());
            }
            // Every screen, not only the launcher, sends mivorio links to Website13028 with the
            // path as the page extra.
            assertTrue(name, client.shouldOverrideUrlLoading(view, "mivorio://Website13028/about.html"));
            Intent inApp = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, Website13028.class.getName(), inApp.getComponent().getClassName());
            assertEquals(name, "/about.html", inApp.getStringExtra(PAGE_EXTRA));

            assertFalse(name, client.shouldOverrideUrlLoading(view, "https://example.com/next"));
            assertNull(name, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void everyScreenOffersRetryWhenItsPageFails() throws Exception {
        for (Class<? extends Activity> screen : screens()) {
            Activity activity = open(screen, new Intent());
            WebView view = activity.findViewById(R.id.webView1);
            WebViewClient client = web(activity).getWebViewClient();
            String page = startUrl(screen);
            client.onPageStarted(view, page, null);
            // A failed sub-resource of the current page (its logo) must not open the retry dialog;
            // only the page URL itself does.
            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page + "logo.png");
            assertNull(screen.getSimpleName(), ShadowDialog.getLatestDialog());

            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
            assertEquals("about:blank", web(activity).getLastLoadedUrl());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(screen.getSimpleName(), dialog.isShowing());
            Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(screen.getSimpleName(), "Retry", retry.getText().toString());
            retry.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), page, web(activity).getLastLoadedUrl());
            // Clears the dialog so the next screen's getLatestDialog cannot find this one.
            ShadowDialog.reset();
        }
    }

    /** Records what a screen answers to the page's location prompt. */
    static class Answer implements GeolocationPermissions.Callback {
        /**
         * Stays null until the screen answers, which lets a test tell that no answer was given
         * from a refusal.
         */
        Boolean allowed;

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // The screen must pass the prompt's origin back unchanged and must never ask for the
            // answer to be remembered.
            assertEquals("https://example.com", origin);
            assertFalse(retain);
            allowed = allow;
        }
    }

    private static Answer prompt(Activity activity) {
        Answer answer = new Answer();
        web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", answer);
        return answer;
    }

    @Test
    public void locationIsGrantedOnlyWhereTheScreenAllowsIt() throws Exception {
        // Both permissions are granted up front, so the prompt answers at once from each screen's
        // own setting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        for (Class<? extends Activity> screen : screens()) {
            Activity activity = open(screen, new Intent());
            String name = screen.getSimpleName();
            // A screen outside LOCATION_ON must answer false, not leave the prompt unanswered.
            assertEquals(name, LOCATION_ON.contains(name), prompt(activity).allowed);
        }
    }

    @Test
    public void locationRationaleAsksThenFollowsTheAnswer() throws Exception {
        PackageManager pm = app.getPackageManager();
        // With a rationale due, the screen shows an explanation dialog before it requests
        // anything.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity activity = open(Website13072.class, new Intent());

        Answer answer = prompt(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(android.R.string.ok), ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK only requests the permission. The page gets no answer until the result
        // arrives.
        assertNull(answer.allowed);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Fine granted but coarse denied gives false, so a single denial is enough to refuse the
        // page.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertFalse(answer.allowed);

        answer = prompt(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the rationale dialog refuses the page at once, without a permission request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.allowed);
    }

    @Test
    public void checkedScreensRefuseAnAssetPageOutsideTheirFolder() throws Exception {
        for (String name : PAGE_CHECKED) {
            Class<? extends Activity> screen = Class.forName("com.mivorio.dev22397.app21851." + name)
                    .asSubclass(Activity.class);
            Activity inside = open(screen, new Intent().putExtra(PAGE_EXTRA, "/help/index.html"));
            assertEquals(name, "file:///android_asset/" + name + "/help/index.html",
                    web(inside).getLastLoadedUrl());
            // A path that climbs out of the folder is refused, and the screen loads its start URL
            // instead.
            Activity outside = open(screen, new Intent().putExtra(PAGE_EXTRA, "/../../secret.html"));
            assertEquals(name, startUrl(screen), web(outside).getLastLoadedUrl());
        }
    }
}
