package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** The cache entry of one track, keyed by its uri in AudioCacheMap. */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** The track's file is downloaded into the cache. */
    public boolean cached;
    /** Bare name of the file inside the cache directory; empty until a download is started. */
    public String fileName = "";
    public CacheState state = CacheState.NONE;
    /** Saved playback position. */
    public int progress;

    /** A fresh entry in state NONE, for a key the cache does not hold. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
