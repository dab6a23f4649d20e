/*
 * Shows either a bundled HTML page or a start URL from a string resource in a WebView inside a
 * toolbar activity, and sends non-web links to other apps. onCreate sets up an HtmlChromeClient
 * for storage quota and location prompts and an HtmlWebViewClient that decides, for each
 * navigation, whether the WebView loads the URL itself or hands it to an intent. The client keeps
 * the last real URL in currentUrl so that an about:blank load can be turned back into it. Page
 * start and finish set pageLoading and expand or collapse the refresh item's action view. A
 * location prompt that needs runtime permission parks its callback in geoCallback and geoOrigin
 * until onRequestPermissionsResult answers it under request code 1.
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

public class Html98898 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks the value as unresolved, and onCreate fills it in only in that state.
	 */
	int appNameRes = -1;
	
	private int pendingIndex = -1;
	/**
	 * When false, http links load inside the WebView and sms links go to an intent. When true,
	 * every non-internal URI leaves the app and the sms branch is skipped.
	 */
	private boolean externalBrowser = false;
	private boolean pageLoading = false;
	/**
	 * While false, onCreate leaves WebView geolocation off and every location prompt is denied at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the pending location prompt between the permission request and its answer. It is set
	 * together with geoOrigin and cleared after onRequestPermissionsResult replies.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Does nothing until onCreateOptionsMenu has stored refreshItem, which is why that method
	 * checks pageLoading again.
	 */
	protected final void startRefreshAnimation() { if (refreshItem != null) android.support.v4.view.MenuItemCompat.expandActionView(refreshItem); }

	/**
	 * Both permissions are requested together under code 1, and onRequestPermissionsResult grants
	 * only if every result is granted.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private final class HtmlChromeClient extends WebChromeClient {
		@Override 
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, 
		     long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) { 
			// Grants twice the estimated size: an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2); 
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Allows the origin at once only when both permissions are held. The last
				// argument, false, means the WebView does not retain the decision.
				if (ContextCompat.checkSelfPermission(Html98898.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Html98898.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Kept so that the dialog listeners or onRequestPermissionsResult can answer
					// later.
					geoCallback = callback;
					geoOrigin = origin;
					// If the system wants a rationale for either permission, the explanation
					// dialog is shown first. Otherwise the system request goes out directly.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html98898.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Html98898.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (!showRationale) {
						ActivityCompat.requestPermissions(Html98898.this, locationPermissions, 1);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html98898.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Declining and cancelling the dialog both deny, so the
										// page's prompt always gets an answer.
										geoCallback.invoke(geoOrigin, false, false);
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
						new android.support.v7.app.AlertDialog.Builder(Html98898.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.yes, listener)
							.setNegativeButton(android.R.string.no, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class HtmlWebViewClient extends WebViewClient {
		/**
		 * The last URL that handleUrl dealt with. The about:blank branch parses it to re-dispatch
		 * or reload it.
		 */
		String currentUrl = "";
	
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		private boolean openIntent(Uri uri, String scheme) {
			// Recorded before the launch attempt, so a failed launch is still remembered.
			currentUrl = uri.toString();
			try {
				Intent intent = IntentHelper.buildIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * A toastFailed value of 0 makes a failed launch silent. Any exception from startActivity
		 * yields false.
		 */
		private boolean openIntentWithFallback(String action, Uri uri, int toastFailed) {
			currentUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (toastFailed != 0)
					Toast.makeText(getApplicationContext(), toastFailed, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Returns true when the WebView must not load the URI itself, and false to let it load.
		 * Order matters: app URIs come first, then fixed schemes, then the external-browser rule,
		 * and last the special URLs and the inline default.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!IntentHelper.openAppUri(Html98898.this, uri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				currentUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// handle phone numbers
				openIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
				// The launch result is ignored. Returning true keeps the WebView from trying to
				// load a tel: URI as a page.
				return true;
			} else if (!externalBrowser && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openIntent(IntentFactory.rewriteUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (externalBrowser) {
				Uri realUri = null;
				String realUrl = null;
				try {
					if (UriUtils.isInternalUri(uri)) {
						currentUrl = url;
						return false;
					}
					realUri = IntentFactory.toExternalUri(uri);
					// handle true URLs
					realUrl = realUri.toString();
					
					try {
						IntentHelper.openUrlExternally(view.getContext(), realUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					currentUrl = realUrl;
					return true;
				} catch (Exception e) {
					if (!UriUtils.isInternalUri(uri)) {
						if (realUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(realUri)), Toast.LENGTH_SHORT).show();
							currentUrl = realUrl;
							return true;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
							currentUrl = url;
							return true;
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						currentUrl = url;
						return true;
					}
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				// ignore loads of the webkit asset directory
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Re-routes a blank page to what currentUrl held. For example, "tel:123" goes back
				// through handleUrl to the dialer, while an https URL is simply reloaded.
				boolean handleUrl = false;
				final Uri realUri = Uri.parse(currentUrl);
				if (realUri != null) {
					String newScheme = realUri.getScheme();
					if ("mivorio".equals(newScheme)
							|| "tel".equals(newScheme)
							|| "mailto".equals(newScheme)
							|| "geo".equals(newScheme)
							|| "market".equals(newScheme)
							|| "vnd.youtube".equals(newScheme)
							|| "sms".equals(newScheme)
							|| "smsto".equals(newScheme))
						handleUrl = true;
				}
				if (handleUrl) {
					// handle URL instead of just loading it
					handleUrl(view, realUri);
				} else {
					// reset the WebView to the previous real URL
					view.loadUrl(currentUrl);
				}
				// True in both paths, because the blank page itself is never shown.
				return true;
			} else {
				// Remembered so that a later about:blank can return here.
				currentUrl = url;
				return false;
			}		
		}

		/**
		 * On API 24 and up the request-based overload is called, and older versions use the string
		 * one. Both funnel into handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: returning true means nothing loads.
			if (url == null || url.equals(""))
			{
				// invalid URL
				currentUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag, stops the refresh animation and flushes cookies through the
			// sync manager that onCreate created.
			pageLoading = false;
			if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set so that a menu built later still starts the animation.
			pageLoading = true;
			startRefreshAnimation();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It is resolved only when no value is set yet.
		if (appNameRes == -1)
			appNameRes = ThemeHelper.getAppNameRes(this);
		setToolbarTitle(R.string.Html98898_activity_title);

		// Must exist before onPageFinished, onPause and onResume call getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		// Both clients are attached before any loadUrl below, so the first navigation is already
		// routed through them.
		webView.setWebChromeClient(new HtmlChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new HtmlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database and DomStorage
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, for example "/data/data/" + package + "/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// enable mixed content mode (mixed HTTP & HTTPS pages)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Offers the download URL with its MIME type to a viewer app, and falls back to opening it
		// externally when no app claims it.
		webView.setDownloadListener(new DownloadListener() {

		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		      
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		        	startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        	IntentHelper.openUrlExternally(webView.getContext(), url);
		        }
		    }
		});

		String url = "";
		Intent intent = getIntent();
		if (intent != null)
			url = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.NAVIGATION_PAGE");
		if (savedInstanceState == null && url != null && !url.equals("")) {
			url = "file:///android_asset/Html98898" + url;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			url = getString(R.string.Html98898_webview_content);
			webView.loadUrl(url);
		}

		// Puts a banner into contentAdLayout. onDelayedAdLoad repeats the same call.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.BANNER);
	}
	
	@Override
	public void onDelayedAdLoad() {
		    super.onDelayedAdLoad();
			AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.BANNER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// From here on, startRefreshAnimation has an item to expand.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
			startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection. Lookup, access and
	 * invocation failures are ignored so that the lifecycle goes on, and a null webView is
	 * skipped.
	 */
	private void invokeWebViewNoArg(String methodName) {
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
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing. onResume reverses both steps in the same
		// order.
		invokeWebViewNoArg("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewNoArg("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This state is what onCreate restores.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super so that it is released while the activity still
		// exists.
		webView.destroy();
		super.onDestroy();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html98898_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
	@Override
	protected boolean isParentReachable() {
		// Uses one static checker shared by every instance, passing "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reloads the current page, which restarts the loading animation through
				// onPageStarted.
				webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key walks the WebView history first and reaches super only when there is no
			// history left.
			if (webView.canGoBack()){
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only code 1 while a prompt is pending, and anything else goes to super. An empty
		// grantResults counts as denied, and [GRANTED, DENIED] also yields false.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean granted = true;
			if (grantResults.length > 0) {
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}
			geoCallback.invoke(geoOrigin, granted, false);
			// Cleared so that a later result with no pending prompt falls through to super.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
