/*
 * Opens each of the six web screens by class name and checks it through its WebView's shadow and
 * the activity's shadow. The checks cover the page and title it loads, the refresh item, Back with
 * page history, Up to MainActivity, and what its WebViewClient does with each kind of link. The
 * link tests read the screen's own index.html for its href values, pass each one to
 * shouldOverrideUrlLoading, then inspect the next started intent or the latest toast. open() sets
 * the fields that every helper and assertion reads, so it runs first for each screen.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The six web screens, each through its own code: page, refresh, Back, Up and every link kind. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Simple class names in MainActivity's package; each has an asset folder of the same name
     * holding index.html and a string named after it plus _activity_title.
     */
    private static final String[] SCREENS = {"Html98538", "Html98539", "Html98540", "Html98541", "Html98897", "Html98898"};

    private String screen;
    private Activity activity;
    private WebView webView;
    private ShadowWebView webViewShadow;

    /**
     * setup() takes the activity through create, start and resume before webView1 and its shadow
     * are kept.
     */
    private void open(String screen) throws Exception {
        this.screen = screen;
        Class<? extends Activity> type = Class.forName(MainActivity.class.getPackage().getName() + "." + screen).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        webViewShadow = shadowOf(webView);
    }

    private String string(String name) {
        // Looks a string up by its name; an unknown name yields id 0, and getString then throws.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void loadsItsPageUnderItsTitle() throws Exception {
        for (String name : SCREENS) {
            open(name);
            // The title must be the screen's own string, and the page loaded must be its asset
            // index.html.
            assertEquals(screen, string(screen + "_activity_title"), activity.getTitle().toString());
            assertEquals("file:///android_asset/" + screen + "/index.html", webViewShadow.getLastLoadedUrl());
        }
    }

    @Test
    public void refreshReloadsThePage() throws Exception {
        for (String name : SCREENS) {
            open(name);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
            // One tap on refresh makes exactly one reload.
            assertEquals(screen, 1, webViewShadow.getReloadInvocations());
        }
    }

    @Test
    public void backStepsThroughPageHistoryBeforeLeaving() throws Exception {
        for (String name : SCREENS) {
            open(name);
            // Marks the WebView as having history, so Back has a page to return to.
            webViewShadow.setCanGoBack(true);
            // Back is consumed: exactly one goBack, and the activity keeps running.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, webViewShadow.getGoBackInvocations());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void upReturnsToTheStartScreen() throws Exception {
        for (String name : SCREENS) {
            open(name);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            // Up must start MainActivity with CLEAR_TOP set and finish this screen.
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Every href value in page order, the text between its double quotes.
     */
    private List<String> pageLinks() throws Exception {
        List<String> links = new ArrayList<String>();
        try (InputStream in = activity.getAssets().open(screen + "/index.html")) {
            // The \A delimiter makes next() return the whole stream as a single token.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (m.find()) {
                links.add(m.group(1));
            }
        }
        return links;
    }

    @SuppressWarnings("deprecation")
    private boolean tap(String link) {
        WebViewClient client = webViewShadow.getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void eachLinkOfItsPageReachesItsIntent() throws Exception {
        for (String name : SCREENS) {
            open(name);
            List<String> schemes = new ArrayList<String>();
            for (String link : pageLinks()) {
                // The scheme is the text before the first colon, such as vnd.youtube from
                // vnd.youtube:abc.
                String scheme = link.substring(0, link.indexOf(':'));
                schemes.add(scheme);
                // https links stay in the WebView: the method returns false and no intent starts.
                if (scheme.equals("https")) {
                    assertFalse(link, tap(link));
                    assertEquals(null, shadowOf(activity).getNextStartedActivity());
                    continue;
                }
                assertTrue(link, tap(link));
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (scheme.equals("mivorio")) {
                    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
                } else if (scheme.equals("tel")) {
                    assertEquals(Intent.ACTION_DIAL, started.getAction());
                    // The dial intent must carry the number from the page's tel link.
                    assertEquals("+62215550100", started.getData().getSchemeSpecificPart());
                } else {
                    // Every other scheme opens a VIEW intent with the link unchanged as its data.
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertEquals(link, started.getDataString());
                }
            }
            // Every page has exactly these eight links, in this order.
            assertEquals(Arrays.asList("tel", "sms", "mailto", "geo", "market", "vnd.youtube", "mivorio", "https"), schemes);
        }
    }

    @Test
    public void linksWithNoAppToOpenThemShowTheirToast() throws Exception {
        for (String name : SCREENS) {
            open(name);
            // Makes startActivity fail when no activity resolves the intent, which is the path
            // that shows these toasts.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // Each case pairs a link with the name of the string its toast must show; sms and
            // vnd.youtube share the generic message.
            String[][] cases = {
                    {"tel:5550100", "dialer_not_available"},
                    {"sms:5550100", "no_app_found_to_open_url"},
                    {"mailto:a@example.com", "no_email_clients_configured"},
                    {"geo:0,0", "no_app_found_to_open_map_location"},
                    {"market://details?id=x", "no_app_found_to_open_market_link"},
                    {"vnd.youtube:abc", "no_app_found_to_open_url"},
            };
            for (String[] c : cases) {
                ShadowToast.reset();
                assertTrue(c[0], tap(c[0]));
                assertEquals(c[0], string(c[1]), ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            // An unknown screen name still counts as handled and shows the failure string with the
            // url filled in.
            assertTrue(tap("mivorio://NoSuchScreen"));
            assertEquals(activity.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
        }
    }
}
