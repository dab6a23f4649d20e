/*
 * Shows bundled HTML pages or a configured start URL in a WebView and sends links with special
 * schemes out to other apps as Android intents. onCreate configures the WebView and picks the
 * first page from the launch intent, the saved state or a string resource. The lifecycle callbacks
 * then pause, resume, save and destroy that same WebView. The view client records each handled
 * link in lastUrl so that a later about:blank can replay or reload it. Location prompts pass from
 * the chrome client through the pending-callback fields to onRequestPermissionsResult, which
 * answers the WebView.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.reflect.Method;

public class Html98897 extends MivorioActivity {
    /**
     * A value of -1 means not yet resolved; onCreate fills it from ThemeHelper only while it still
     * holds -1, so a value set earlier is kept.
     */
    int appNameRes = -1;
    private int savedState = -1;
    /**
     * When true, handleUrl skips the in-app sms branch and opens every non-internal link outside
     * the WebView.
     */
    private boolean externalLinksOnly = false;
    /**
     * Set true by onPageStarted and false by onPageFinished; onCreateOptionsMenu reads it so that
     * a menu built during a load starts in the loading state.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView's geolocation setting and whether a page's location prompt can ever
     * be granted; while false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate, so changing it switches pinch
     * zoom, overview mode and wide viewport as one.
     */
    private boolean zoomControlsEnabled = true;
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;

    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches to find
     * the location reply.
     */
    private final static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    private static final MivorioActivity.ParentActivityChecker reachabilityHelper = new MivorioActivity.ParentActivityChecker();

    @Override
    protected boolean isParentReachable() {
        return reachabilityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html98897_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads an ad into the same layout that onCreate already filled, this time on the delayed
        // callback.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.STANDARD);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(appNameRes == -1)
            appNameRes = ThemeHelper.getAppNameRes(this);

        setToolbarTitle(R.string.Html98897_activity_title);

        // The cookie sync manager has to exist before onPause, onResume and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ArchiveWebChromeClient());

        // This only turns geolocation on; when the flag is false the WebView keeps its default
        // setting.
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");  
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        // Built-in zoom handles pinch gestures, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);


        // Downloads are handed to another app through ACTION_VIEW with the reported MIME type; if
        // no app accepts that pair, the URL is opened externally instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch(ActivityNotFoundException ex) {
                    IntentHelper.openUrlExternally(webView.getContext(), url);
                }
            }
        });

        // Starts empty so that a missing intent or extra falls through to the default start page
        // below.
        String navPage = "";
        Intent intent = getIntent();
        
        if(intent != null)
           navPage = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE");

        if(savedInstanceState == null && navPage != null && !navPage.equals(""))
        	webView.loadUrl("file:///android_asset/Html98897" + navPage);
        else if(savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Html98897_webview_content));

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.STANDARD);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so that the view client and disableRefreshItem can change the item's state while
        // pages load.
        this.refreshItem = menu.findItem(R.id.refresh);
        // A page may already be loading when the menu is built, so the item starts in its loading
        // state.
        if(pageLoading)
            disableRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }

    protected final void disableRefreshItem() {
        // Expands the refresh item's action view while a page loads; onPageFinished collapses it
        // again.
        if(this.refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh:
                if(webView != null)
                    webView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String name) {
        if(webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing while the activity is in the background;
        // onResume reverses both steps in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the WebView history first, and only reaches the activity
        // once no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
        // The WebView history goes into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * These hold the WebView's location callback and origin between the prompt and the
     * asynchronous permission reply; onRequestPermissionsResult clears both once it has answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private final class ArchiveWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates, e.g. an estimate of 5 MB sets the quota to
            // 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(geolocationEnabled) {
                // If both location permissions are already held, the prompt is granted at once;
                // the final false means the WebView does not retain the decision.
                if(android.support.v4.content.ContextCompat.checkSelfPermission(Html98897.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html98897.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before asking, because the answer arrives later in
                // onRequestPermissionsResult or in the dialog listeners.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // If Android suggests showing a rationale, a dialog comes first: yes requests the
                // permissions, while no or cancel deny the pending callback directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html98897.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html98897.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html98897.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html98897.this);
                    builder.setMessage(message).setPositiveButton(android.R.string.yes, dialogListener).setNegativeButton(android.R.string.no, dialogListener).setOnCancelListener(cancelListener).create().show();
                }
                else
                    ActivityCompat.requestPermissions(Html98897.this, locationPermissions, 1);
            }
            else {
                // Geolocation is off, so the page is denied without asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending callback is handled here; other codes go to the
        // superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;
            // Grants only if the array is non-empty and every entry is granted, e.g. {GRANTED,
            // DENIED} gives false and {} gives false.
            if(grantResults.length > 0) {
                for(int value: grantResults) {
                    if(value != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                    else
                        granted = true;
                }
            }

            // Answers the stored origin without retaining the decision, then clears the pending
            // state so a later reply cannot reuse it.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private final class ArchiveWebViewClient extends WebViewClient {

        /**
         * The last URL that handleUrl dealt with; it is read when about:blank arrives, to replay
         * or reload that URL.
         */
        String lastUrl = new String("");

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            if(refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            // Flushes cookies to storage after each page finishes loading.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            disableRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload used on newer APIs; both overloads end in handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so the WebView does not try to load it.
            if(url == null || url.equals(""))
            {
               lastUrl = url;
               return true;
            }
            
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Returns true when an activity started. Any exception is caught, and the error toast
         * shows only when a non-zero string resource is given. lastUrl is updated even if the
         * start fails.
         */
        private boolean startIntentForUri(String action, Uri uri, int errorStringResId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                if(errorStringResId != 0)
                    Toast.makeText(getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Like startIntentForUri, but the intent is built by IntentHelper.buildIntent from the
         * scheme, and every failure shows the same message.
         */
        private boolean startExternalIntent(Uri uri, String protocol) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.buildIntent(uri, protocol);
                startActivity(intent);
                return true;
            }
            catch(Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returning true tells the WebView to skip the load, and false lets it load. The checks
         * run in order: app URIs, special schemes, the external-only mode, the webkit asset page,
         * about:blank, and then a normal load.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String protocol = uri.getScheme();
            String url = uri.toString();

            // App URIs are consumed whether or not they open; a failure only shows a toast.
            if(UriUtils.isAppUri(uri)) {
                if(!IntentHelper.openAppUri(Html98897.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                lastUrl = uri.toString();
                return true;
            }
            // Normalized, rewritten and handed to the dialer; the link is consumed even if no
            // dialer exists.
            if("tel".equals(protocol)) {
                startIntentForUri(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if(!externalLinksOnly && ("sms".equals(protocol) || "smsto".equals(protocol))) {
                startExternalIntent(IntentFactory.rewriteUri(uri, 5432), protocol);
                return true;
            }
            else if("mailto".equals(protocol)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if("geo".equals(protocol)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if("market".equals(protocol)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if("vnd.youtube".equals(protocol)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if(externalLinksOnly) {
                String urlString = null;
                Uri cacheUri = null;
                try {
                    if(UriUtils.isInternalUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    cacheUri = IntentFactory.toExternalUri(uri);
                    urlString = cacheUri.toString();
                    try {
                        IntentHelper.openUrlExternally(view.getContext(), urlString);
                    }
                    catch(ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlString;
                    return true;
                }
                catch(Exception ex) {
                    // The toast depends on how far the attempt got: a shortened display string for
                    // internal URIs, the converted URI if conversion succeeded, and otherwise the
                    // original URI.
                    if(UriUtils.isInternalUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else if(cacheUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(cacheUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            }

            // This asset URL loads normally and does not update lastUrl.
            if("file:///android_asset/webkit/".equals(url))
                return false;

            // A blank page after a special-scheme link replays that link; otherwise reload the last URL.
            if("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                // For example, after a tel link lastUrl holds the rewritten tel URI, so a
                // following about:blank dials it again through a recursive handleUrl call.
                if (lastUri != null && ("mivorio".equals(lastUri.getScheme()) || "tel".equals(lastUri.getScheme()) || "mailto".equals(lastUri.getScheme()) || "geo".equals(lastUri.getScheme()) || "market".equals(lastUri.getScheme()) || "vnd.youtube".equals(lastUri.getScheme()) || "sms".equals(lastUri.getScheme()) || "smsto".equals(lastUri.getScheme()))) {
                    ArchiveWebViewClient.this.handleUrl(view, lastUri);
                    return true;
                } else
                    view.loadUrl(lastUrl);
                return true;
            }

            // Records the URL and lets the WebView load it itself.
            lastUrl = url;
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests are never intercepted; the default behaviour is passed through unchanged.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
