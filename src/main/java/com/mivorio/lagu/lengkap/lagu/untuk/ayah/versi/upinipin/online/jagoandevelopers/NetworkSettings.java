package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network state the cache acts on. init is called by AudioCacheService.onCreate. */
public final class NetworkSettings {
    private static Context context;

    private NetworkSettings() {
    }

    static void init(Context context) {
        NetworkSettings.context = context.getApplicationContext();
    }

    /** A network is connected: downloads can be queued. */
    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** The cache folder can be read: only then are cached files looked up. */
    public static boolean isStorageAvailable() {
        return context != null && context.getCacheDir().canRead();
    }

    /** Queued items are requested while online. */
    public static boolean isQueueEnabled() {
        return isAvailable();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
