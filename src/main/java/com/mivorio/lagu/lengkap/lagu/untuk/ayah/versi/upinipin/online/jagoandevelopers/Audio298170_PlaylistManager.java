/*
 * Loads, expands and saves playlists on an IntentService worker thread, reporting each outcome as
 * a local broadcast. LOAD reads a file through Playlist.PlaylistLoader and keeps the result only
 * if it is young enough. EXPAND builds a new playlist from the static current one plus four
 * string-array resources via Playlist.PlaylistExpander, and can save it afterwards. SAVE writes
 * the current playlist to a file. Each step records a PlaylistStatus in private SharedPreferences,
 * which the static getters read for other components. Expand and save both read currentPlaylist,
 * so a successful load or setCurrentPlaylist must come first.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio298170_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names share this prefix, but extras use EXTRA_PREFIX, which differs
     * from it, so receivers must match each constant exactly rather than build names from one
     * prefix.
     */
    private static final String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.";
    static final String ACTION_LOAD = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("action.LOAD").toString();
    static final String ACTION_CANCEL = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("action.CANCEL").toString();
    private static final String ACTION_SAVE = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("action.SAVE").toString();
    private static final String ACTION_EXPAND = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("action.EXPAND").toString();
    private static final String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.";
    static final String EXTRA_FILENAME = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.FILENAME").toString();
    static final String EXTRA_PLAYLIST_ID = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.PLAYLIST_ID").toString();
    static final String EXTRA_FILES_RES = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.FILES_RES_ID").toString();
    static final String EXTRA_TITLES_RES = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.TITLES_RES_ID").toString();
    static final String EXTRA_DESCRIPTIONS_RES = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.DESCRIPTIONS_RES_ID").toString();
    static final String EXTRA_TRACK_TYPES_RES = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.TRACK_TYPES_RES_ID").toString();
    static final String EXTRA_MAX_AGE_MS = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.MAX_AGE_MILLISECS").toString();
    private static final String EXTRA_SAVE_AFTER_EXPANDING = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.SAVE_AFTER_EXPANDING").toString();
    private static final String EXTRA_STATUS = (new StringBuilder())
            .append(EXTRA_PREFIX)
            .append("extra.STATUS").toString();
    /**
     * Every broadcast here is sent through the LocalBroadcastManager, so receivers must register
     * with it to get these actions.
     */
    static final String BROADCAST_PLAYLIST_LOADED = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("broadcast.PLAYLIST_LOADED").toString();
    static final String BROADCAST_PLAYLIST_NOT_LOADED = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("broadcast.PLAYLIST_NOT_LOADED").toString();
    static final String BROADCAST_PLAYLIST_EXPANDED = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("broadcast.PLAYLIST_EXPANDED").toString();
    public static final String BROADCAST_PLAYLIST_SAVED = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("broadcast.PLAYLIST_SAVED").toString();
    private static final String BROADCAST_ERROR = (new StringBuilder())
            .append(ACTION_PREFIX)
            .append("broadcast.ERROR").toString();
    /**
     * Static, so it outlives each service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist; a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are shared between the worker thread in onHandleIntent and the main thread in
     * onStartCommand and onDestroy, so they are volatile to make each write visible to the other
     * thread.
     */
    private volatile PlaylistStatus status;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audio298170_PlaylistManager() {
        super("Audio298170_PlaylistManager");
        // Starts as UNKNOWN in memory only; the stored preference keeps whatever an earlier
        // instance wrote until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, which makes loadPlaylist accept the file
     * however old it is, instead of the one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent(Audio298170_PlaylistManager.ACTION_LOAD, null, context, com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFile);
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status persisted by setStatus, returning UNKNOWN when nothing was stored yet;
     * PlaylistStatus.valueOf throws IllegalArgumentException if the stored string is not a
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", status.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates both the in-memory field, used for broadcast extras and onDestroy, and the
     * preference that getStatus reads; commit() writes synchronously, so the new status is stored
     * before the following broadcast is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString("STATUS", status.name());
                preferenceEditor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so a receiver learns the cause, such as
     * ERROR_SAVING or CANCELLED_EXPANDING, from EXTRA_STATUS; file and id extras are added only
     * when known.
     */
    private void broadcastError(String playlistFile, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFile != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFile);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, so it later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Resources resources;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (86,400,000 ms) only when the extra is missing;
                // createLoadIntent always sets 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
                Playlist p;
                // A null or empty filename is never attempted and ends as ERROR_LOADING.
                if (playlistFile != null && !"".equals(playlistFile)) {
                    p = loadPlaylist(playlistFile, maxAge);
                    // The cancel check comes first, so a load that finished but was cancelled
                    // meanwhile is reported as CANCELLED_LOADING and its playlist is not made
                    // current.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else if (p == null) {
                        Intent extra = new Intent();
                        extra.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        extra.addCategory("android.intent.category.DEFAULT");
                        extra.putExtra(EXTRA_STATUS, status.name());
                        extra.putExtra(EXTRA_FILENAME, playlistFile);
                        localBroadcastManager.sendBroadcast(extra);
                    } else if (p != null) {
                        Intent extra = new Intent();
                        extra.setAction(BROADCAST_PLAYLIST_LOADED);
                        extra.addCategory("android.intent.category.DEFAULT");
                        // Only a fresh, uncancelled load replaces the shared current playlist.
                        currentPlaylist = p;
                        extra.putExtra(EXTRA_FILENAME, playlistFile);
                        extra.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        localBroadcastManager.sendBroadcast(extra);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever playlist is current; with none, it fails at once
                // with ERROR_EXPANDING and no id.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    // All four resource ids must be supplied: the default 0 is not a valid
                    // resource id, so Resources.getStringArray would throw
                    // Resources.NotFoundException.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES, 0);
                    int descrRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else {
                        if (playlistToExpand != null && (resources = getResources()) != null) {
                            // The expander is stored in the field before tracks are added, so a
                            // CANCEL arriving during addTracks or build can reach it through
                            // onStartCommand.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                String[] fileArray = resources.getStringArray(filesRes);
                                String[] titleArray = resources.getStringArray(titlesRes);
                                String[] descriptionArray = resources.getStringArray(descrRes);
                                String[] trackTypeArray = resources.getStringArray(trackTypesRes);
                                // carry the current playlist's settings over to the expander
                                expander.folder = playlistToExpand.folder;
                                expandedPlaylist = expander.addTracks(
                                        fileArray,
                                        titleArray,
                                        descriptionArray,
                                        trackTypeArray).build();
                            }
                        }
                    }
                    // A cancelled expander takes precedence over any result, so a playlist built
                    // despite the cancel is discarded and currentPlaylist keeps the unexpanded
                    // one.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlistToExpand);
                        if (expandedPlaylist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent1.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(intent1);
                        }
                        // Saving follows the broadcast, so the persisted status moves from
                        // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared current playlist; if there is none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                ACTION_CANCEL.equals(action);
            }
        }
    }

    private Playlist loadPlaylist(String playlistFile, long maxAge) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the age is measured from the start of the load rather
                // than its end.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFile);
                // This returns null, with ERROR_LOADING after a failure. The caller's cancel check
                // then reports a cancelled load as CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // With maxAge 86,400,000 and a timestamp 3,600,000 ms old, the age is within range
                // and the file is FRESH; at 90,000,000 ms old it is STALE. A timestamp later than
                // now gives a negative age, which is STALE unless maxAge is 0 or less.
                long age = now - loader.timestamp;
                if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                    p = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists; for a stale file no
                    // Playlist is created.
                    AudioService.onPlaylistLoaded(p);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Requires a playlist and a non-empty filename, otherwise reports ERROR_SAVING at once. The
     * loader field is replaced by one wrapping the playlist, so a CANCEL in onStartCommand marks
     * this loader too, and success sends BROADCAST_PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String playlistFile) {
        Intent intent;
        if (playlist == null || playlistFile == null || "".equals(playlistFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, playlistFile);
            setStatus(PlaylistStatus.SAVED);
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra(EXTRA_FILENAME, playlistFile);
            localBroadcastManager.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
        }
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so destroying the service does not
        // flag a save in progress as cancelled; only pending or running loaders and expanders are
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
