package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * What a playlist manager is doing or last did. Persisted by name, so the names must stay stable.
 * LOAD: LOADING, then FRESH, STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING. EXPAND: EXPANDING, then
 * EXPANDED, ERROR_EXPANDING or CANCELLED_EXPANDING. SAVE: SAVING, then SAVED or ERROR_SAVING.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
