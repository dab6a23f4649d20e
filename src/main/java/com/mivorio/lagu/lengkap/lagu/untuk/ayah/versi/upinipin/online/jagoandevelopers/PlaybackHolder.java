package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** What a screen holds of the cache service it is bound to; AudioCacheService is one. */
public interface PlaybackHolder {

    /** Hears each cache state change, key by key. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }
}
