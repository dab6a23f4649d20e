/*
 * An activity that shows HTML in a WebView, starting from a bundled asset page, a restored history
 * or a default page from resources. It sets up the WebView's settings, downloads and two clients.
 * PageViewClient decides, link by link, whether the WebView loads a URL or whether it is handed to
 * another app through an intent. PageChromeClient answers geolocation prompts, and the WebView's
 * callback is held in fields until a runtime permission result or a dialog answer arrives. The
 * loading state moves between the client and the options menu through pageLoading and refreshItem,
 * so the refresh item can show progress whichever is created first.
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

public class Html98538 extends MivorioActivity {
    /**
     * Both location permissions are always requested together under request code 1, which
     * onRequestPermissionsResult matches on.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * One checker is shared by every instance and is used only by isParentReachable.
     */
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
    /**
     * This stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;
    WebView webView;
    int appNameRes = -1;
    private int pendingState = -1;
    /**
     * When true, ordinary links leave the app, and sms/smsto links skip their own branch and go
     * through the same external path.
     */
    private boolean forceExternalLinks = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
     * can still show the indicator.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and prompt handling; while false, every
     * geolocation prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * This field and geolocationOrigin hold one pending prompt from
     * onGeolocationPermissionsShowPrompt until onRequestPermissionsResult answers it and clears
     * both.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 means none has been set yet, so the helper supplies one.
        if(appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        setToolbarTitle(R.string.Html98538_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl or restoreState call, so the first page's
        // events already reach them.
        webView.setWebChromeClient(new PageChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Gives the WebView's web databases a folder under this app's own data directory, built
        // from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookies are only available from API 21, so older
        // devices keep their defaults.
        if(Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom can be on while the on-screen buttons stay hidden, so only pinch zoom is
        // offered.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. A typed ACTION_VIEW intent is tried first, and
        // if no app takes it the bare URL is opened externally.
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
            }});

        String pageUrl = "";

        Intent intent = this.getIntent();
        if(intent != null) {
            // getStringExtra returns null when the extra is absent, which the null check below
            // allows for.
            pageUrl = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE");
        }

        // A navigation page extra points into this activity's bundled asset folder
        if(savedInstanceState == null && pageUrl != null && !pageUrl.equals("")) {
            pageUrl = "file:///android_asset/Html98538" + pageUrl;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            // On recreation the saved WebView history wins over any navigation extra, because the
            // first branch needs a null bundle.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html98538_webview_content));
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.STANDARD);
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,"material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        // pause and resume are called on the WebView by name and paired with cookie syncing; a
        // WebView without the method is skipped quietly.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    // Calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String method) {
        if(webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same bundle that onCreate later hands to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only leaves the activity through default
        // handling once there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected final void showLoadingIndicator() {
        if(refreshItem != null) {
            // Expanding the refresh item's action view serves as the loading indicator;
            // onPageFinished collapses it again.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html98538_activity_title);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad request from onCreate into the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.STANDARD);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // Covers a page that began loading before the menu existed, when showLoadingIndicator had
        // no item to expand.
        if(pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item other than refresh goes to the superclass. Refresh reloads the current page
        // and reports the event as handled even without a WebView.
        if(id != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        if(webView != null) {
            webView.reload();
        }
        return true;
    }

    private final class PageViewClient extends WebViewClient {
        /**
         * The last URL this client loaded or dispatched; the about:blank case replays it.
         */
        String lastUrl = "";

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showLoadingIndicator();
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based overload is used from API 24 and the string overload before that; both
         * end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
            Uri url = webResourceRequest.getUrl();
            return handleUrl(view, url);
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked (returns true) and recorded as lastUrl.
            if(url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Returning true blocks the WebView from loading the URL, and false lets it load. Checks
         * run in a fixed order: app URIs, tel, sms/smsto (only when links are not forced out),
         * mailto, geo, market, vnd.youtube, and then all other URLs.
         */
        private boolean handleUrl(WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();

            if(UriUtils.isAppUri(url)) {
                // Returns true even when the app URI could not be opened, so the WebView never
                // tries to load it.
                if (!IntentHelper.openAppUri(Html98538.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                return true;
            } else if("tel".equals(scheme)) {
                // tel links are handled whatever forceExternalLinks is set to. The number is
                // normalized before rewriting, and DIAL opens the dialer without placing a call.
                startActionIntent("android.intent.action.DIAL", IntentFactory.rewriteUri(UriUtils.normalizeTelUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!forceExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startSmsIntent(IntentFactory.rewriteUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startActionIntent("android.intent.action.VIEW", IntentFactory.rewriteUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startActionIntent("android.intent.action.VIEW", IntentFactory.rewriteUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startActionIntent("android.intent.action.VIEW", IntentFactory.rewriteUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startActionIntent("android.intent.action.VIEW", IntentFactory.rewriteUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else {
                // Internal URIs still load in the WebView. Any other URI is converted and opened
                // outside the app, and a missing app only raises a toast.
                if (forceExternalLinks) {
                    Uri intentUri = null;
                    String intentUrlString = null;

                    try {
                        if (UriUtils.isInternalUri(url)) {
                            lastUrl = urlString;
                            return false;
                        }

                        intentUri = IntentFactory.toExternalUri(url);
                        intentUrlString = intentUri.toString();

                        try {
                            IntentHelper.openUrlExternally(view.getContext(), intentUrlString);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = intentUrlString;
                        return true;
                    } catch (Exception ex) {
                    }

                    // The toast shows the shortened internal URI if that was the case, otherwise
                    // the converted URI if conversion succeeded. If toExternalUri threw, intentUri
                    // is still null and the original URL is shown.
                    if (UriUtils.isInternalUri(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(url))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }

                    if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrlString;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(url)), Toast.LENGTH_SHORT).show();
                    lastUrl = urlString;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlString)) {
                    Uri parsedUri = Uri.parse(lastUrl);
                    boolean isMivorioUri = false;
                    if (parsedUri != null) {
                        String pScheme = parsedUri.getScheme();
                        // This list matches the schemes handled above plus "mivorio". Reloading
                        // any of these inside the WebView would not work, so they are dispatched
                        // instead of loaded.
                        isMivorioUri = "mivorio".equals(pScheme) || "tel".equals(pScheme) || "mailto".equals(pScheme) || "geo".equals(pScheme) || "market".equals(pScheme) || "vnd.youtube".equals(pScheme) || "sms".equals(pScheme) || "smsto".equals(pScheme);
                    }

                    if (isMivorioUri) {
                        handleUrl(view, parsedUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // Ordinary URLs load in the WebView and become the new lastUrl.
                    lastUrl = urlString;
                    return false;
                }
            }
        }

        /**
         * Ends the loading state begun in onPageStarted and flushes cookies so they persist.
         */
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if(refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        private boolean startActionIntent(String action, Uri url, int messageResourceId) {
            // lastUrl is recorded before the launch is tried, so it holds the URI even if no app
            // can handle it.
            lastUrl = url.toString();

            try {
                Intent i = new Intent(action, url);
                startActivity(i);
                return true;
            } catch(Exception ex) {
                if(messageResourceId != 0) {
                    Toast.makeText(getApplicationContext(), messageResourceId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        private boolean startSmsIntent(Uri url, String scheme) {
            lastUrl = url.toString();

            try {
                // The intent is built from both the rewritten URI and the original scheme, so sms
                // and smsto can be told apart.
                Intent i = IntentHelper.buildIntent(url, scheme);
                startActivity(i);
                return true;
            } catch(Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    }

    private final class PageChromeClient extends WebChromeClient {

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(geolocationEnabled) {
                // When both permissions are already held, access is granted for this request only;
                // the last argument false means the choice is not kept.
                if (ContextCompat.checkSelfPermission(Html98538.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html98538.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The prompt is kept so the permission result or the dialog can answer it
                    // later.
                    geolocationCallback = callback;
                    geolocationOrigin = origin;
                    // With no rationale due, the system request is made at once; otherwise an
                    // explanatory dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html98538.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html98538.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html98538.this, locationPermissions, 1);
                    } else {
                        String permissionRequestMessage = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes starts the system request and No denies the prompt. Only
                                // these two buttons are set on the dialog.
                                switch(id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html98538.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geolocationCallback.invoke(geolocationOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelButtonListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog, for example with back, denies the prompt
                                // just as No does.
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(Html98538.this)
                                .setMessage(permissionRequestMessage)
                                .setPositiveButton(android.R.string.yes, okButtonListener)
                                .setNegativeButton(android.R.string.no, okButtonListener)
                                .setOnCancelListener(cancelButtonListener);

                        android.support.v7.app.AlertDialog dlg = ad.create();
                        dlg.show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time, the new quota is double the size the page asked for, e.g. an estimated 5
            // MB gives a 10 MB quota.
            long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The result is used only while a prompt is pending; clearing both fields
                // afterwards makes any later code-1 result fall through to the superclass.
                if (geolocationCallback != null && geolocationOrigin != null) {
                    boolean allGranted = false;
                    // An empty result array means the request was interrupted, so access is
                    // denied.
                    if (grantResults.length > 0) {
                        allGranted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }

                    geolocationCallback.invoke(geolocationOrigin, allGranted, false);
                    geolocationCallback = null;
                    geolocationOrigin = null;
                    // A handled geolocation result returns without calling the superclass.
                    return;
                }
            }

            break;
        }

        // Reached by other request codes and by code 1 when no prompt is pending.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
