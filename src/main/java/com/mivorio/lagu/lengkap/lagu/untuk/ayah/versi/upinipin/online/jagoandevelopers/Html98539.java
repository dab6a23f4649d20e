/*
 * Shows an HTML page in a WebView inside a MivorioActivity screen and decides, for each link the
 * page follows, whether the WebView loads it or another app opens it. onCreate sets up the WebView
 * with its two nested clients and loads one of three things: an asset page named by an intent
 * extra, the saved history, or a URL from a string resource. UrlWebViewClient routes navigations
 * by URI scheme and keeps the last URL in lastUrl. ChromeWebViewClient answers geolocation
 * prompts, parking the callback and origin until onRequestPermissionsResult handles request code
 * 1. The loading flag and refreshMenuItem drive the refresh indicator, and the lifecycle methods
 * pause and resume the WebView along with cookie syncing.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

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
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html98539 extends MivorioActivity {

    /**
     * Requested together under request code 1; a geolocation prompt is granted at once only when
     * both are already held.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static, so every instance shares one checker; isParentReachable queries it with the key
     * "material".
     */
    private static ParentActivityChecker reachabilityChecker = new ParentActivityChecker();
    /**
     * The value -1 means not yet resolved; onCreate fills it once from ThemeHelper.
     */
    int appNameRes = -1;
    private int requestCode = -1;

    /**
     * Returning false lets the WebView load the URL itself, and returning true means this client
     * handled it or swallowed it. The client records URLs in lastUrl so that a later about:blank
     * load can replay the previous one.
     */
    private final class UrlWebViewClient extends WebViewClient {

        /**
         * Most branches of handleUrl overwrite this with the URI just seen, and the about:blank
         * branch reads it back.
         */
        String lastUrl = "";

        /**
         * lastUrl is set before the launch is tried, so a failed launch still records the URI. Any
         * exception is caught, not only ActivityNotFoundException, and a message id of 0
         * suppresses the toast. Every caller in handleUrl ignores the boolean result.
         */
        private boolean launchIntent(String action, Uri uri, int customErrorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (customErrorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), customErrorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Works like launchIntent, but IntentHelper.buildIntent builds the intent from the
         * rewritten URI together with the scheme as it was before rewriting. On any failure it
         * always shows the no-app toast.
         */
        private boolean openIntentUri(Uri uri, String originalSchemePart) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.buildIntent(uri, originalSchemePart);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        private boolean handleUrl(WebView view, Uri uri) {
            String schemePart = uri.getScheme();
            String urlPart = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!IntentHelper.openAppUri(Html98539.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Reported as handled whether or not it could be opened
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(schemePart)) {
                // The number is normalized before rewriting and opened with ACTION_DIAL, which
                // fills in the dialer without placing a call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With externalLinksEnabled false, as it is initialized, sms links go through
            // openIntentUri. If it were true, they would fall through to the external-link path
            // below.
            if (!externalLinksEnabled && ("sms".equals(schemePart) || "smsto".equals(schemePart))) {
                openIntentUri(IntentFactory.rewriteUri(uri, 5432), schemePart);
                return true;
            }

            if ("mailto".equals(schemePart)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(schemePart)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(schemePart)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(schemePart)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Internal URIs return false and load in place. Any other URI is converted and opened
            // by another app, and the WebView does not navigate.
            if (externalLinksEnabled) {

                Uri parsedUri = null;
                try {
                    if (UriUtils.isInternalUri(uri)) {
                        lastUrl = urlPart;
                        return false;
                    }

                    parsedUri = IntentFactory.toExternalUri(uri);
                    String parsedUriString = parsedUri.toString();
                    try {
                        IntentHelper.openUrlExternally(view.getContext(), parsedUriString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = parsedUriString;
                    return true;
                } catch (Exception e) {
                    // Report the failure to open the URL
                    if (UriUtils.isInternalUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        // If the conversion succeeded and only the opening failed, the converted
                        // URI is shown and remembered in place of the original.
                        if (parsedUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = parsedUri.toString();
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlPart;
                    return true;
                }
            } else {
                // The asset root loads directly and leaves lastUrl unchanged.
                if ("file:///android_asset/webkit/".equals(urlPart)) {
                    return false;
                }

                if ("about:blank".equalsIgnoreCase(urlPart)) {
                    // Re-handle the last URL if its scheme is one handled above, otherwise load it again

                    Uri uri2 = Uri.parse(lastUrl);

                    if (uri2 != null) {
                        String scheme = uri2.getScheme();
                        // These are the schemes with their own branches above, plus "mivorio". For
                        // example, if lastUrl is "tel:123" when about:blank arrives, handleUrl
                        // runs again on it and reopens the dialer.
                        boolean isValidScheme =
                                "mivorio".equals(scheme) ||
                                        "tel".equals(scheme) ||
                                        "mailto".equals(scheme) ||
                                        "geo".equals(scheme) ||
                                        "market".equals(scheme) ||
                                        "vnd.youtube".equals(scheme) ||
                                        "sms".equals(scheme) ||
                                        "smsto".equals(scheme);
                        if (isValidScheme) {
                            handleUrl(view, uri2);
                            return true;
                        }
                    }

                    // For any other scheme, the page seen before about:blank is loaded again, and
                    // returning true stops the blank page from loading.
                    view.loadUrl(lastUrl);
                    return true;
                }
            }

            // Ordinary web URLs reach this point only when external links are off, and they load
            // inside the WebView.
            lastUrl = urlPart;
            return false;
        }

        /**
         * This is the callback used before API 24. Null or empty URLs are swallowed by returning
         * true, and lastUrl takes that value.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24+ callback passes the request's Uri straight to handleUrl.
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // loading is set before the indicator starts, so a menu created in the middle of a
            // load also shows the indicator through onCreateOptionsMenu.
            loading = true;
            startRefreshIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Clears the loading flag, collapses the refresh indicator, and flushes cookies to
            // storage.
            loading = false;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        /**
         * Empty override: load errors are neither reported nor retried here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }


    /**
     * Handles the page's location requests and its web database quota requests.
     */
    private final class ChromeWebViewClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // geolocationEnabled is initialized to false, so as written every prompt takes the
            // final branch and is denied.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html98539.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Html98539.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The last argument false means the WebView does not retain the decision, so
                    // the page's next request prompts again.
                    callback.invoke(origin, true, false);
                } else {
                    // Stored so that the dialog or onRequestPermissionsResult can answer later; a
                    // new prompt replaces one still pending.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When no rationale is needed (a first request, or "don't ask again"), the
                    // system dialog opens directly. Otherwise an explanation dialog comes first.
                    if (

                            !ActivityCompat.shouldShowRequestPermissionRationale(Html98539.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                    &&

                                    !ActivityCompat.shouldShowRequestPermissionRationale(Html98539.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)

                            ) {
                        ActivityCompat.requestPermissions(Html98539.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes asks the system for the permissions; No, like cancelling the
                                // dialog, denies the pending origin.
                                switch (which) {
                                    case android.content.DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html98539.this, locationPermissions, 1);
                                        break;
                                    case android.content.DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html98539.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.yes, onClickListener)
                                .setNegativeButton(android.R.string.no, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 3 MB gives a quota of 6 MB. The
            // current quota and the total quota are not consulted.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
    }

    /**
     * Set together in the prompt handler and cleared together once onRequestPermissionsResult
     * delivers an answer.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    WebView webView;
    MenuItem refreshMenuItem;


    /**
     * Expanding the refresh item's action view serves as the busy indicator. The call does nothing
     * until onCreateOptionsMenu has stored the item.
     */
    protected final void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html98539_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    /**
     * Reads the class names from a resource array on every call.
     */
    @Override
    public String[] getParentClassNamesArray() {
        String[] array = getResources().getStringArray(R.array.activity_000_classes);
        return array;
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After the base class's delayed load, reloads the content ad into the same layout that
     * onCreate fills.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class, and this relies on onCreate having
        // assigned webView.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Pauses the WebView and stops cookie syncing after the base pause; onResume reverses
        // these steps in the same order.
        super.onPause();

        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }


    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection. A
     * missing method or a failed call is silently ignored, and a null webView is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle written here is read back by restoreState in onCreate.
        webView.saveState(outState);
    }

    /**
     * These feature switches are fixed at these values; the WebView settings and the URL routing
     * read them.
     */
    private boolean externalLinksEnabled = false;
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    /**
     * When true, it enables pinch zoom, overview mode and the wide viewport together, while the
     * on-screen zoom buttons stay hidden.
     */
    private boolean zoomEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both clients and all settings are installed before any load, so the first navigation
        // already goes through UrlWebViewClient.
        super.onCreate(savedInstanceState);

        // -1 means it has not been resolved yet.
        if (appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        setToolbarTitle(R.string.Html98539_activity_title);

        // This must exist before the CookieSyncManager.getInstance() calls in onPageFinished,
        // onPause and onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebViewClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, mixed http/https content follows compatibility mode and third-party
        // cookies are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        int apiLevelInt = Build.VERSION.SDK_INT;
        // Plugins are switched on for API levels above 7.
        if (apiLevelInt > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to any app that can view its URL and MIME type. If none exists, it
        // falls back to opening the URL externally.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrlExternally(webView.getContext(), url);
                }
            }
        });

        String pageName = "";
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            pageName = startingIntent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE");
        }
        String urlToLoad = "";
        if (savedInstanceState == null && pageName != null && !pageName.equals("")) {
            urlToLoad = "file:///android_asset/Html98539" + pageName;
            webView.loadUrl(urlToLoad);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            urlToLoad = getString(R.string.Html98539_webview_content);
            webView.loadUrl(urlToLoad);
        }

        // load ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);

    }

    /**
     * Keeps the refresh item. If a page is already loading, the indicator is expanded at once,
     * because onPageStarted may have fired before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh reloads the current page and is reported as consumed even when webView is null;
        // other items go to the base class.
        switch (item.getItemId()) {

            case R.id.refresh: {
                if (webView != null) {
                    webView.reload();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 1 with a pending prompt is handled here. Empty grantResults, as from an
        // interrupted request, count as denied, and any single denial denies the whole request.
        // The pending pair is cleared afterwards, so a later result goes to the base class.
        switch (requestCode) {
            case 1:
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean granted = true;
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

                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);

                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
