/*
 * Hosts one WebView that shows either a bundled asset page or a default URL, with a toolbar
 * refresh indicator and a banner ad. onCreate configures the view and installs two clients. A
 * chrome client grants database quota and answers geolocation prompts. A page client routes app,
 * tel, sms, mailto, geo, market and similar links to other activities and lets ordinary pages load
 * in place. A pending geolocation prompt is parked in two fields until a dialog or
 * onRequestPermissionsResult answers it. Lifecycle callbacks pause and resume the view and cookie
 * syncing, and save and restore its history when the activity is recreated.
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
import android.support.v7.app.AlertDialog;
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

import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AdConfig.AdSize;

public class Html98540 extends MivorioActivity {

    WebView webView;

    int appNameRes = -1;
    /**
     * Passed to both requestPermissions calls together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private int pendingIndex = -1;
    /**
     * While false, sms and smsto links go to launchExternalIntent and other unmatched links load
     * inside the WebView. When true, sms links skip that branch, and every non-internal link is
     * opened outside the view.
     */
    private boolean externalLinks = false;
	/**
	 * Set by the page client when a load starts and cleared when it finishes, so a menu created
	 * mid-load can still show the indicator.
	 */
	private boolean pageLoading = false;

    /**
     * With false, setGeolocationEnabled is never called and every geolocation prompt is denied
     * immediately.
     */
    private boolean geolocationEnabled = false;

    /**
     * Together with geoOrigin, keeps a prompt that cannot be answered yet while the permission
     * request or rationale dialog is open; onRequestPermissionsResult clears both after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together; the on-screen
     * zoom buttons stay hidden either way.
     */
    private boolean zoomControlsEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means nothing has been resolved yet, so the lookup runs only while the field still
        // holds that value.
        if (appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        setToolbarTitle(R.string.Html98540_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume, which fail if no instance has been created.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1); 
        webView.setWebChromeClient(new ChromeWebClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so for package a.b the path is /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        //  Allow mixed content (HTTP resources on HTTPS pages) as older Android versions did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// Accept third party cookies (e.g. for content embedded from other sites).
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // API level 8 and later, where plugin state can be set.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);
        
        //  Add a download handler for cases that a file of a MIME type that doesn't open within the browser is tapped in the webview, so it can attempt to find an activity to open it
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try
                {
                    // Sends both the URL and the server-reported MIME type so an activity can be
                    // matched by type; only if none matches does the fallback open the bare URL.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), mimetype);
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    //  No activity found to open the file.
                    IntentHelper.openUrlExternally(webView.getContext(), url);
                }
            }
        });

        // Restored state comes first, then a NAVIGATION_PAGE extra, then the default content. A
        // null or empty extra falls through.
        String page = ""; 
        Intent extras = getIntent();
        if (extras != null)
        {
            page = extras.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE"); 
        }
        	
        if (savedInstanceState == null && page != null && !page.equals("") )
        {
        	String url = "file:///android_asset/Html98540" + page;
            webView.loadUrl(url);
        }
        else
        {
        	if (savedInstanceState != null)
        	{
        		// Rebuilds the back/forward list written by onSaveInstanceState instead of loading
        		// a page again.
        		webView.restoreState(savedInstanceState);
        	}
        	else
        	{
                webView.loadUrl(getString(R.string.Html98540_webview_content));
        	}
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSize.BANNER);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it by reflection; a missing
     * method or failed call is swallowed, so the call then does nothing, and a null webView is
     * skipped.
     */
    private void callWebViewMethod(String methodName){
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | java.lang.reflect.InvocationTargetException | IllegalAccessException ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Captured here because the page client and startRefreshIndicator can only drive the
        // indicator after the menu exists.
        refreshItem = menu.findItem(R.id.refresh);

		// If a page load is already in progress, show the refresh indicator.
		if (pageLoading)
			{
			startRefreshIndicator();
			}
		
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Null until onCreateOptionsMenu runs; startRefreshIndicator and onPageFinished both check for
	 * that.
	 */
	MenuItem refreshItem;
	
    /**
     * Called when the options menu item has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reload fires onPageStarted, which expands the indicator again until the page
        // finishes.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null)
            {
                webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is nothing to go back to does the
        // key reach the activity and close it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity tears down its own state.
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

    private final class ChromeWebClient extends WebChromeClient {

        /**
         * For example, an estimated size of 1,048,576 bytes yields a quota of 2,097,152 bytes.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation on, the prompt is allowed at once if both permissions are held,
            // otherwise parked and answered later by the dialog or the permission result.
            if (geolocationEnabled){
                // 0 is PackageManager.PERMISSION_GRANTED; both fine and coarse must be granted,
                // and the final false means the answer is not remembered for the origin.
                if ((ContextCompat.checkSelfPermission(Html98540.this, "android.permission.ACCESS_FINE_LOCATION")
                    == 0) && (ContextCompat.checkSelfPermission(Html98540.this, "android.permission.ACCESS_COARSE_LOCATION")
                        == 0)){
                    callback.invoke(origin, true, false);
                }
                else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When neither permission needs a rationale the system request goes out
                    // directly; otherwise the dialog explains first.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(Html98540.this, "android.permission.ACCESS_FINE_LOCATION"))
                            && !(ActivityCompat.shouldShowRequestPermissionRationale(Html98540.this, "android.permission.ACCESS_COARSE_LOCATION"))) {
                        ActivityCompat.requestPermissions(Html98540.this, locationPermissions, 1);
                    }
                    else{
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button denies the parked prompt, and the positive
                                // one issues the request whose answer arrives in
                                // onRequestPermissionsResult. Cancelling the dialog also denies.
                                switch (which){
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html98540.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Html98540.this)
                                .setMessage(message)
                                .setNegativeButton(android.R.string.no, listener)
                                .setPositiveButton(android.R.string.yes, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }

            }
            else{
                // Geolocation is off for this activity, so every origin is refused.
                callback.invoke(origin, false, false);
            }
        }

	}

    /**
     * For each navigation, returns false to let the WebView load the URL or true when the link was
     * handled elsewhere, and records lastUrl for the about:blank case.
     */
    private final class WebPageClient extends WebViewClient {

        //  Save a reference to the url
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
            return;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// The flag is set before the indicator starts so onCreateOptionsMenu sees it if the
        	// menu is built during this load.
        	pageLoading = true;
			startRefreshIndicator();
            return;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	pageLoading = false;
			// Collapses the indicator expanded in onPageStarted.
			if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            //  when loading the page has finished, ensure that we store any cookies from this session
            CookieSyncManager.getInstance().sync();
            return;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Records the URI before trying, then turns any failure to start the activity into a false
         * result, with a toast only when errorMessageId is not 0. The branches in
         * handleUrlOverride return true whatever it reports, so the WebView never loads these
         * links itself.
         */
        private boolean startIntentActivity(String intent, Uri uri, int errorMessageId)
        {
			lastUrl = uri.toString();
            try {
                Intent i = new Intent(intent, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The intent comes from IntentHelper.buildIntent using the URI and scheme; any failure
         * shows the generic no-app toast.
         */
        private boolean launchExternalIntent(Uri dataUri, String scheme)
        {
			lastUrl = dataUri.toString();
            try {
                Intent i = IntentHelper.buildIntent(dataUri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * API 24 and later deliver a request object here; older platforms call the String
         * overload, and both end in handleUrlOverride.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not parsed; navigation is blocked and lastUrl takes that
            // value.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlOverride(view, uri);
            }
            lastUrl = url;
            return true;
        }

        /**
         * Checks run in a fixed order: app URIs, then the listed schemes, then the externalLinks
         * rule, then the asset webkit directory and about:blank, and finally ordinary loading.
         * Because the sms check depends on externalLinks, turning that flag on sends sms links
         * into the external branch instead.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            
            String urlString = uri.toString();
            
            // App URIs are always consumed, with a toast if they could not be opened.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentHelper.openAppUri(Html98540.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // The number is normalized by UriUtils before rewriting; ACTION_DIAL opens the
                // dialer with the number filled in rather than placing the call.
                Uri i = IntentFactory.rewriteUri(UriUtils.normalizeTelUri(uri), 5432);
                startIntentActivity(Intent.ACTION_DIAL, i, R.string.dialer_not_available);
                return true;
            }

            else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                Uri i = IntentFactory.rewriteUri(uri, 5432);
                launchExternalIntent(i, scheme);
                return true;
            }

            else if ("mailto".equals(scheme))
            {
                Uri i = IntentFactory.rewriteUri(uri, 5418);
                startIntentActivity(Intent.ACTION_VIEW, i, R.string.no_email_clients_configured);
                return true;
            }

            else if ("geo".equals(scheme))
            {
                Uri i = IntentFactory.rewriteUri(uri, 5418);
                startIntentActivity(Intent.ACTION_VIEW, i, R.string.no_app_found_to_open_map_location);
                return true;
            }

            else if ("market".equals(scheme))
            {
                Uri i = IntentFactory.rewriteUri(uri, 5432);
                startIntentActivity(Intent.ACTION_VIEW, i, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                Uri i = IntentFactory.rewriteUri(uri, 5383);
                startIntentActivity(Intent.ACTION_VIEW, i, R.string.no_app_found_to_open_url);
                return true;
            }

            // Internal URIs still load in the view (false). Others are converted by
            // IntentFactory.toExternalUri and opened outside, with a toast if no activity handles
            // them. Any other exception reaches the outer catch, which shows the best display form
            // it has: shortened for an internal URI, the converted URI if conversion succeeded, or
            // else the original. Apart from the internal case, the branch returns true.
            if (externalLinks){

                String downloadUrl = null;
                Uri intentRendering = null;

                try {
                    if (UriUtils.isInternalUri(uri)) {
                        lastUrl = urlString;
                        return false;
                    }

                    intentRendering = IntentFactory.toExternalUri(uri);
                    downloadUrl = intentRendering.toString();
                    try {
                        IntentHelper.openUrlExternally(view.getContext(), downloadUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = downloadUrl;
                    return true;
                } catch (Exception e) {

                    if (UriUtils.isInternalUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    } else {
                        if (intentRendering != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(intentRendering)), Toast.LENGTH_SHORT).show();
                            lastUrl = downloadUrl;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                        }
                    }
                }
                return true;
            }

            else if ("file:///android_asset/webkit/".equals(urlString))
            {
                // This exact asset directory URL is allowed to load in the view.
                return false;
            }

            else if ("about:blank".equalsIgnoreCase(urlString))
            {
                // A blank page is replaced by lastUrl. For example, after a mailto link lastUrl
                // holds the rewritten mailto address, so its scheme matches the list and the
                // mailto handler runs again instead of loading anything. Any other scheme is
                // reloaded in the view.
                Uri uriLast = Uri.parse(lastUrl);
                if (uriLast != null)
                {
                    String schemeLast = uriLast.getScheme();
                    boolean special = ("mivorio".equals(schemeLast)
                            || "tel".equals(schemeLast)
                            || "mailto".equals(schemeLast)
                            || "geo".equals(schemeLast)
                            || "market".equals(schemeLast)
                            || "vnd.youtube".equals(schemeLast)
                            || "sms".equals(schemeLast)
                            || "smsto".equals(schemeLast)
                            );
                    if (special)
                    {
                        handleUrlOverride(view, uriLast);
                        return true;
                    }
                }
                view.loadUrl(lastUrl);
                return true;
            }

            // Ordinary URLs are recorded and left for the WebView to load.
            lastUrl = urlString;
            return false;
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSize.BANNER);
    }

    @Override
    protected void onPause() {
        super.onPause();

	   // Reflection calls WebView.onPause, which pauses the view's processing while the activity
	   // is in the background.
	   callWebViewMethod("onPause");
	   
	  //	Stop updating persistent cookies
		CookieSyncManager.getInstance().stopSync();
    }

	@Override
	protected void onResume() {
	    super.onResume();

		//	Resume updating persistent cookies
	    callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // Writes the history into the same bundle that onCreate hands to restoreState.
	   webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 1 matches both requestPermissions calls, and the null checks make sure a
        // parked prompt exists. An empty grantResults, as when the request is interrupted, counts
        // as denied, and a single denial denies the origin.
        if (requestCode == 1 && (geoCallback != null) && (geoOrigin != null)) {
            boolean allowed = false;
            if (grantResults.length > 0) {
                allowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, allowed, false);
            // Clearing both fields means a later result cannot answer the same callback twice.
            geoCallback = null;
            geoOrigin = null;
            return;
        }
        // Results for other request codes, or with no parked prompt, go to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static  MivorioActivity.ParentActivityChecker sharedHelper = new ParentActivityChecker();

	protected final void startRefreshIndicator(){
		if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
	}

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return sharedHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html98540_activity_title);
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
    protected String getActivityTypeForAnalytics() {
        // A fixed type string is reported for this activity.
        return "HTML Archive";
    }

    @Override
    public String[] getParentClassNamesArray(){
        // The parent class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
}
