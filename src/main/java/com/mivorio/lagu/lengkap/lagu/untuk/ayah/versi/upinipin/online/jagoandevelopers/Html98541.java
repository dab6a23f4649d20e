/*
 * Hosts a WebView that shows bundled HTML from the app's assets, or a page named by a string
 * resource, and sends links with special schemes to other apps. onCreate configures the WebView
 * and attaches a ChromeClient, which handles storage quota and geolocation prompts, and a
 * NavigationClient, which decides for each URL whether the WebView loads it. NavigationClient's
 * page start and finish callbacks set pageLoading and expand or collapse the refresh menu item;
 * onCreateOptionsMenu reapplies that state if the menu is built mid-load. A geolocation prompt
 * that needs a runtime permission parks its callback in fields until onRequestPermissionsResult
 * answers it.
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
import android.support.v4.view.MenuItemCompat;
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
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html98541 extends MivorioActivity {

	@Override
	protected boolean getHandleCustomWindowColor() {
		
		return false;
		
	}
	
	/**
	 * A value of -1 means not yet resolved; onCreate fills it from ThemeHelper.getAppNameRes the
	 * first time it runs.
	 */
	int appNameRes = -1;
	
	@Override
	protected boolean isToolbarEnabled() {
		
		return true;
		
	}
	
	@Override
	protected boolean isDetailActivity() {
		
		return false;
		
	}
	
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it with the "material" key.
	 */
	private static MivorioActivity.ParentActivityChecker themeHelper = new MivorioActivity.ParentActivityChecker();
	
	@Override
	public String[] getParentClassNamesArray() {
		
		return this.getResources().getStringArray(R.array.activity_000_classes);
		
	}
	
	@Override
	protected boolean isParentReachable() {
		
		return themeHelper.isReachable(this, "material");
		
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		
		return this.getString(R.string.Html98541_activity_title);
		
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		
		return "HTML Archive";
	
	}
	
	@Override
	protected void setContentView() {
	
		this.setContentView(R.layout.webview_main);	
	
	}
	
	WebView webView;
	/**
	 * Both permissions are requested together under request code 1, and a geolocation prompt is
	 * only allowed at once when both are already granted.
	 */
	private static String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private int lastIndex = -1;
	/**
	 * When true, handleUrlLoading sends non-internal URLs to another app and lets sms links fall
	 * through to that path; it starts false and this class never assigns it.
	 */
	private boolean externalUrlMode = false;
	private boolean pageLoading = false;
	/**
	 * While false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * A single switch for the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Together with pendingLocationOrigin, holds a prompt waiting on a runtime permission answer;
	 * onRequestPermissionsResult clears both after replying.
	 */
	private android.webkit.GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use is null-checked.
	 */
	MenuItem refreshItem;
	
	// Calls a no-argument WebView method by name, ignoring any failure.
	private void invokeWebViewMethod(String methodName) {
		
		if (webView != null) {
			
			try {
				
				// getMethod finds public methods only, inherited ones included; if the name is
				// absent the exception is swallowed and the call does nothing.
				final Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);			
			
			} catch (NoSuchMethodException localNoSuchMethodException) {
			
			} catch (IllegalAccessException localIllegalAccessException) {
			
			} catch (InvocationTargetException localInvocationTargetException) {
			
			}
		
		}
	
	}
	
	private final class ChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String databaseId, String sqlStatement, long databaseSize, long newTotalDatabaseSize, long databaseQuota, WebStorage.QuotaUpdater callback) {
			
				// Grants double the newly needed total, e.g. a 5 MB requirement sets a 10 MB
				// quota.
				callback.updateQuota(newTotalDatabaseSize * 2);
			
		}
		
		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			
			if (geolocationEnabled) {
	
				// Both location permissions must already be granted; if either is missing, the
				// prompt goes to the runtime request path.
				if ((ContextCompat.checkSelfPermission(Html98541.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Html98541.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			
					// The last argument is retain=false, so the WebView does not remember the
					// grant and asks again on the next prompt.
					callback.invoke(origin, true, false);
		
				} else {
					
					// Parked so the dialog or onRequestPermissionsResult can answer later; a
					// second prompt before that overwrites the first.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;

					// True when the user has declined before, in which case the explanation dialog
					// is shown before asking again.
					final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html98541.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html98541.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					
					if (!showRationale) {
						
						// Request code 1 must match the check in onRequestPermissionsResult, or
						// the parked callback is never answered.
						ActivityCompat.requestPermissions(Html98541.this, permissions, 1);
						
					} else {
						
				        final AlertDialog.Builder builder = new AlertDialog.Builder(Html98541.this);
				        
				        builder.setMessage(getString(R.string.location_permission_request));
				        
				        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				        	
				        	@Override
				        	public final void onClick(DialogInterface dialog, int which) {
				        	
				        		switch (which) {
				        	
				        			case DialogInterface.BUTTON_POSITIVE:
				        				ActivityCompat.requestPermissions(Html98541.this, permissions, 1);
				        	
				        				break;
				        				
				        			case DialogInterface.BUTTON_NEGATIVE:
				        				// Choosing No denies the page straight away without asking
				        				// the system.
				        				pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
				            	
				        				break;
				        	
				        		}
						
				        	}
				        	
				        };	
				
				        // Cancelling the dialog, by back or by touching outside it, counts as a
				        // denial so the page's request is not left unanswered.
				        builder.setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
				        	
				        	@Override
				        	public final void onCancel(DialogInterface dialog) {
				        	
				        		pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
					    	
				        	}
				        	
				        }).create().show();
			        
				    }
			        
			    }
					        
			} else {
					
				callback.invoke(origin, false, false);
					
			}
	            
		}
	
	}
    
	/**
	 * Decides for each URL whether the WebView loads it, and keeps in currentUrl the last URL it
	 * dealt with, for recovering from about:blank.
	 */
	private final class NavigationClient extends WebViewClient {
	
		String currentUrl = "";
	
		/**
		 * Records the URI, then starts an implicit intent; on any exception it shows errorMsgId as
		 * a toast unless it is 0 and returns false. The callers here ignore the result.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int errorMsgId) {
			
			currentUrl = uri.toString();
			
			try {
				
				final Intent intent = new Intent(action, uri);
				
				startActivity(intent);
				
				return true;
				
			} catch (Exception ex) {
				
				if (errorMsgId != 0) {
				
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				
				}
				
			}
			
			return false;
			
		}
	
		/**
		 * Like launchIntentWithFallback but builds the intent through IntentHelper.buildIntent
		 * with the scheme as actionId, and a failure always shows the no-app toast.
		 */
		private boolean launchExternalIntent(Uri uri, String actionId) {
			
			currentUrl = uri.toString();
			
			try {
				
				final Intent intent = IntentHelper.buildIntent(uri, actionId);
				
				startActivity(intent);
				
				return true;
				
			} catch (Exception ex) {
				
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();			
				
			}
			
			return false;		
		
		}
		
		/**
		 * Returning true stops the WebView loading the URL; false lets it load. Checks run in
		 * order: app URIs, then the fixed schemes, then external mode, then the in-WebView
		 * default.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri) {
			
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			
			if (UriUtils.isAppUri(uri)) {
				
				if (!IntentHelper.openAppUri(Html98541.this, uri)) {
			
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
					
				}
				
				currentUrl = uri.toString();
				// The URL is consumed whether or not openAppUri succeeded.
				return true;
				
			} else if ("tel".equals(scheme)) {
				
				// The number is normalized and rewritten before ACTION_DIAL opens the dialer,
				// which does not place the call itself.
				final Uri targetUri = IntentFactory.rewriteUri(UriUtils.normalizeTelUri(uri), 5432);
				launchIntentWithFallback(Intent.ACTION_DIAL, targetUri, R.string.dialer_not_available);
				return true;
				
			} else if (!externalUrlMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				
				// sms and smsto are only handled here while externalUrlMode is off.
				final Uri targetUri = IntentFactory.rewriteUri(uri, 5432);
				launchExternalIntent(targetUri, scheme);
				return true;
				
			} else if ("mailto".equals(scheme)) {
		
				final Uri targetUri = IntentFactory.rewriteUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, targetUri, R.string.no_email_clients_configured);
				return true;
					
			} else if ("geo".equals(scheme)) {
						
				final Uri targetUri = IntentFactory.rewriteUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_map_location);
				return true;
					
			} else if ("market".equals(scheme)) {
					
				final Uri targetUri = IntentFactory.rewriteUri(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_market_link);
				return true;
					
			} else if ("vnd.youtube".equals(scheme)) {
						
				final Uri targetUri = IntentFactory.rewriteUri(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_url);
				return true;
				
			} else if (externalUrlMode) {
			
				// Declared outside the try so the catch can tell whether the conversion to an
				// external URI got that far.
				Uri httpUri = null;
				
				try {
					
					// Internal URIs stay in the WebView even in external mode.
					if (UriUtils.isInternalUri(uri)) {
						
						currentUrl = url;
						return false;
					
					}
					
					httpUri = IntentFactory.toExternalUri(uri);
					final String httpUrl = httpUri.toString();
					
					try {
			        
				        // A missing app is caught here, so the method still records httpUrl and
				        // consumes the URL.
				        IntentHelper.openUrlExternally(view.getContext(), httpUrl);
			         
					} catch (ActivityNotFoundException ex) {
		    
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		 
					}
		
					currentUrl = httpUrl;	
					return true;	
			
				} catch (Exception ex) {
					
					// Chooses the toast by how far the attempt got: internal URIs show a shortened
					// name; a converted URI is shown and consumed at once; otherwise the original
					// URI is shown and the code falls through to record it.
					if (UriUtils.isInternalUri(uri)) {
						
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						
					} else if (httpUri != null) {
						
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(httpUri)), Toast.LENGTH_SHORT).show();
			
						currentUrl = httpUri.toString();	
						return true;
						
					} else {
						
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
						
					}
					
				}
				
				currentUrl = url;
				return true;
			
			} else {
	
				// This exact asset URL always loads in the WebView and leaves currentUrl
				// unchanged.
				if ("file:///android_asset/webkit/".equals(url)) {
					
					return false;
					
				} else if ("about:blank".equalsIgnoreCase(url)) {
					
					// A blank page after a special-scheme link: handle the previous URL again instead.
					final Uri currentUri = Uri.parse(currentUrl);
					boolean spoofBlankRedirect = false;

					if (currentUri != null) {
						
						final String currentScheme = currentUri.getScheme();
						
						// The scheme list matches the schemes sent to other apps above, plus one
						// app-specific scheme.
						spoofBlankRedirect = ("mivorio".equals(currentScheme) || "tel".equals(currentScheme) || "mailto".equals(currentScheme) || "geo".equals(currentScheme) || "market".equals(currentScheme) || "vnd.youtube".equals(currentScheme) || "sms".equals(currentScheme) || "smsto".equals(currentScheme));
						
					}
					
					// A special scheme is handled again so its intent fires instead of a blank
					// page; otherwise the last URL is reloaded. Either way the method ends by
					// returning true, so the blank page is not loaded.
					if (spoofBlankRedirect) {
							
						handleUrlLoading(view, currentUri);
					
					} else {
						
						view.loadUrl(currentUrl);
						
					}
					
				} else {
				
					// Ordinary URLs are remembered and loaded by the WebView itself.
					currentUrl = url;
					return false;
				
				}
			
			}
			
			return true;
			
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Null or empty URLs are swallowed rather than loaded.
			if ((url == null) || (url.equals(""))) {
				
				currentUrl = url;
				return true;
				
			}
			
			return handleUrlLoading(view, Uri.parse(url));
	
		}
	
		@SuppressWarnings("deprecation")
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
			
			// Used on API 24 and later; both overloads feed the same handleUrlLoading logic.
			return handleUrlLoading(view, request.getUrl());
			
		}
	    
	    @Override
	    public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
	    	
	    }
	    
	    @Override
	    public final void onLoadResource(WebView view, String url) {
			
	    }
		
		@SuppressWarnings("deprecation")
		@Override
	    public final WebResourceResponse shouldInterceptRequest (WebView view, String url) {
			
	    	return super.shouldInterceptRequest(view, url);
		
	    }
		
		@Override
		public final void onPageFinished(WebView view, String url) {

			// Clears the loading state, collapses the refresh item and flushes cookies to storage.
			pageLoading = false;

			if (refreshItem != null) {

				MenuItemCompat.collapseActionView(refreshItem);

			}

			CookieSyncManager.getInstance().sync();
			    	
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// If the menu does not exist yet, onCreateOptionsMenu reapplies the loading state once
			// refreshItem is set.
			pageLoading = true;

			showRefreshLoading();
					    	
		} 
	 
	}
	
	/**
	 * Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
	 * it.
	 */
	protected final void showRefreshLoading() {

		if (refreshItem != null) {

			MenuItemCompat.expandActionView(refreshItem);

		}

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
		// Resolved only once per instance.
		if (appNameRes == -1) {
			
			appNameRes = ThemeHelper.getAppNameRes(this);
			
		}
		
    	this.setToolbarTitle(R.string.Html98541_activity_title);
    	
    	// CookieSyncManager.getInstance, used in onPageFinished, onResume and onPause, throws
    	// unless createInstance has run first.
    	CookieSyncManager.createInstance(this);
    	
        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        
        if (geolocationEnabled) {
        	
            webView.getSettings().setGeolocationEnabled(true);
        	
        }
        
        webView.setWebViewClient(new NavigationClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content mode and third-party cookie acceptance exist only on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	
	        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	        
        }
        
        if (android.os.Build.VERSION.SDK_INT > 7) {
        	
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available without the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		    	
		        // A download opens in an app that handles its MIME type; if none exists, the URL
		        // is passed to IntentHelper.openUrlExternally.
		        final Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse(url), mimetype);
		        
		        try { 
		        	
		        	startActivity(intent);
		        	
		        } catch (ActivityNotFoundException ex) {
		        	
		        	IntentHelper.openUrlExternally(webView.getContext(), url);
		        	
		        }

		    }
		});
		 
        String htmlFileName = "";
        final Intent launchIntent = getIntent();
        
		if (launchIntent != null) {
			
			// The extra may be absent, leaving null, which the next check rejects.
			htmlFileName = launchIntent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE");
			
		}
		
		if ((savedInstanceState == null) && (htmlFileName != null) && (!htmlFileName.equals(""))) {
			
			final String htmlUrl = "file:///android_asset/" + "Html98541" + htmlFileName;
			webView.loadUrl(htmlUrl);
    	    
	    } else if (savedInstanceState != null) {
	    	
	        webView.restoreState(savedInstanceState);
	        
	    } else {
	    	
	    	webView.loadUrl(this.getString(R.string.Html98541_webview_content));
	    	
	    }

	
		// The banner goes into contentAdLayout; onDelayedAdLoad loads it again into the same
		// layout.
		final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
	
		AdLoader.loadAd(this, adLayout, AdConfig.AdSize.BANNER);

    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
        
    	super.onSaveInstanceState(outState);
        
    	// The WebView history is saved so onCreate can restore it.
    	webView.saveState(outState);

	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back steps through WebView history first and leaves the activity only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	
		   	webView.goBack();
		    return true;

		}
        
        return super.onKeyDown(keyCode, event);
        
    }
    
    @Override
    protected void onStart() {
		
        super.onStart();

    }
    
    @Override
    protected void onResume () {
    	
    	super.onResume ();
    	
    	// Resumes the WebView and cookie syncing, mirroring what onPause stops.
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();

    }
    
    @Override
    protected void onPause () {
    	
    	super.onPause ();
    	
    	invokeWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
    
    }
    
    @Override
    protected void onDestroy () {
    	
    	// The WebView is destroyed before super.onDestroy.
    	if (webView != null) {
    		
    		webView.destroy();
    		
    	}
    		
		super.onDestroy ();

	}
	
	@Override
	protected void onStop() {
		
		super.onStop();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // refreshItem is captured here; if a load is already running, the loading state is shown
        // at once.
        refreshItem = menu.findItem(R.id.refresh);

        if(pageLoading) {

			showRefreshLoading();

		}

		return super.onCreateOptionsMenu(menu);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	if (item.getItemId() == R.id.refresh) {
            
    		if (webView != null) {
			
    			// reload fires onPageStarted again, which shows the loading state.
    			webView.reload();
			
    		}
    		
    		return true;

    	}

        return super.onOptionsItemSelected(item);
        
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Other request codes, or a result with nothing parked, go to the superclass.
		if ((requestCode != 1) || (pendingLocationCallback == null) || (pendingLocationOrigin == null)) {
			
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			
		} else {
			
			boolean granted = true;
			
			// An empty result counts as a denial, as does any single denied entry: [GRANTED,
			// DENIED] gives false.
			if (grantResults.length > 0) {
		
				for (int result : grantResults) {
		
					if (result != PackageManager.PERMISSION_GRANTED) {
						
						granted = false;
					
					}
		
				}
	
			} else {

				granted = false;
			
			}
			
			// The prompt is answered once, then cleared so a later result cannot answer it again.
			pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
			
		}
		
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
	}
	
	@Override
	public void onDelayedAdLoad() {
		
		super.onDelayedAdLoad();

		// Reloads the banner into the same layout used in onCreate.
		final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
		
		AdLoader.loadAd(this, adLayout, AdConfig.AdSize.BANNER);

	}
    
}
