/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to the app through local broadcasts. Each step records a PlaylistStatus
 * in the volatile status field and in private SharedPreferences under "STATUS", so the static
 * query helpers can check progress without a reference to the service instance. A successful LOAD
 * stores the playlist in the static loadedPlaylist, which EXPAND reads and replaces and SAVE
 * writes out, so LOAD or setLoadedPlaylist must come before those actions. CANCEL is handled on
 * the main thread in onStartCommand by setting volatile flags that the worker checks after its
 * long steps.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio297891_PlaylistManager extends IntentService {
    /**
     * Shared namespace for both the incoming action strings and the outgoing broadcast actions;
     * getActionPrefix exposes it so receivers can build matching filters.
     */
    static final String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297891.PlaylistManager.";
    /**
     * Name of the private preferences file that holds the persisted status, read by loadStatus and
     * written by setStatus.
     */
    private static final String PREFS_NAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297891.PlaylistManager";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Used only when a LOAD intent has no max-age extra at all; createLoadIntent always supplies
     * 0, so its intents never fall back to this value.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24; // 24 hours
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Replaced on every load or save, and volatile because onStartCommand and onDestroy read it on
     * the main thread while the worker thread writes it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN; broadcastError copies its current value, so callers set the status before
     * they broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives a single service instance; onHandleIntent replaces it after
     * a successful load or expansion.
     */
    private static Playlist loadedPlaylist;

    public Audio297891_PlaylistManager() {
        // The name passed to super is the name IntentService gives its worker thread.
        super("Audio297891_PlaylistManager");
    }

    /**
     * The returned intent still has to be passed to startService; the service then queues it
     * behind any requests that are already pending.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audio297891_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null whenever no usable playlist results. On loader cancel it returns without
     * changing status, so status stays LOADING as set by onHandleIntent; a failure sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so the age is measured from when the request began and the
                // time spent reading the file is not counted.
                long timeMilliSecs = System.currentTimeMillis();
                playlistLoader.load(Audio297891_PlaylistManager.this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: with now = 100,000,000, a stored timestamp of 10,000,000 and a max age
                // of 86,400,000, the age is 90,000,000, which exceeds the limit, so the result is
                // STALE. A negative age, meaning the timestamp is in the future, also counts as
                // stale.
                long age = timeMilliSecs - playlistLoader.timestamp;
                if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // The playlist is built only after the freshness check passes; AudioService is
                // told about it before onHandleIntent stores it and broadcasts.
                playlist = playlistLoader.createPlaylist(Audio297891_PlaylistManager.this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the instance field, so it works from any component.
     * valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus loadStatus(ContextWrapper ctxWrap) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxWrap.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return Audio297891_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE will use without running a
     * LOAD first.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the save and goes straight to
        // ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Assigning the field makes this loader visible to onDestroy, which leaves it alone
            // while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(Audio297891_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    // Broadcasts the Intent to receivers in this app.
                    broadcaster.sendBroadcast(localIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // fall through to ERROR_SAVING status
                }
            }
        }
        // Reached both when the inputs are rejected and when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so once this returns the static status helpers already see the
     * new value.
     */
    private void setStatus(PlaylistStatus pStatus) {
        status = pStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", pStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell failures apart by the status extra; filename and playlist ID are added only
     * when the caller has them.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Like the helpers below it, this reads the persisted status, so it reflects whatever value
     * was last committed, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper ctxWrap) {
        return loadStatus(ctxWrap) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxWrap) {
        PlaylistStatus loadingStatus = loadStatus(ctxWrap);
        return loadingStatus == PlaylistStatus.LOADING || loadingStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctxWrap) {
        PlaylistStatus loadingStatus = loadStatus(ctxWrap);
        return loadingStatus == PlaylistStatus.SAVING || loadingStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so the broadcaster is already set when the
        // worker sends its broadcasts.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // do not prevent a save
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // The loader is cancelled by setting its state field directly, while the expander
            // below is cancelled through its own cancel method.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without changing the status.
        if (intent != null) {
            Resources res;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the file is read, so isLoadingOrExpanding returns
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the 24-hour default applies; a value of 0 turns the age
                // check off inside loadPlaylist.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked after loading, so a cancel that arrived during the load replaces any
                // status loadPlaylist set with CANCELLED_LOADING.
                if (cancelled
                        || playlistLoader != null && playlistLoader.isCancelled()
                        || playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Receivers get the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                if (playlist == null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    // Broadcasts the Intent to receivers in this app.
                    broadcaster.sendBroadcast(localIntent);
                    return;
                }
                // Stored before the broadcast, so a receiver that calls getLoadedPlaylist gets
                // this playlist.
                loadedPlaylist = playlist;
                Intent localIntent = new Intent();
                localIntent.setAction(ACTION_PLAYLIST_LOADED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_FILENAME, filename);
                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                // Broadcasts the Intent to receivers in this app.
                broadcaster.sendBroadcast(localIntent);
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND builds on the playlist left by LOAD or setLoadedPlaylist; without one it
                // fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistID = playlist.id;
                // A missing extra defaults to 0, which is not a valid resource ID, so
                // getStringArray would throw Resources.NotFoundException; callers must supply all
                // four IDs.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A null filename still passes this test, because "".equals(null) is false;
                // savePlaylist then rejects it and reports ERROR_SAVING.
                if (!"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }
                Playlist expandedPlaylist = null;
                // A cancel that arrived before expansion starts skips the resource reads and the
                // build entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null &&
                        (res = getResources()) != null &&
                        (playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title)) != null) {
                    // playlistExpander was assigned in the condition above, before build() runs,
                    // so a CANCEL or onDestroy can cancel it mid-expansion.
                    String[] files = res.getStringArray(filesResID);
                    String[] titles = res.getStringArray(titlesResID);
                    String[] descriptions = res.getStringArray(descriptionsResID);
                    String[] trackTypes = res.getStringArray(trackTypesResID);
                    // Copied to a local so the build works on this expander even if the field is
                    // replaced.
                    Playlist.PlaylistExpander expander = playlistExpander;
                    // The playlist's metadata is copied onto the expander so the expanded playlist
                    // keeps it alongside the new tracks.
                    expander.folder = playlist.folder;
                    expander.artist = playlist.artist;
                    expander.description = playlist.description;
                    expander.album = playlist.album;
                    expander.imageUrl = playlist.imageUrl;
                    expandedPlaylist = expander
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
                }
                // Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING
                // even when build() returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (expandedPlaylist != null) {
                    // Order: set the status, notify AudioService, replace loadedPlaylist,
                    // broadcast, then optionally save, which moves the status on to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    loadedPlaylist = expandedPlaylist;
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    // Broadcasts the Intent to receivers in this app.
                    broadcaster.sendBroadcast(localIntent);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // Reached when build returned null, or when the resources or expander
                    // condition above did not hold.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; a null loadedPlaylist or a missing filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so CANCEL takes effect at once instead of waiting in the queue
        // behind the request it is meant to stop.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy and its own
                // cancellation checks.
                stopSelf();
            }
        }
        // Every intent, including CANCEL, still goes to super, which queues it; onHandleIntent
        // matches no branch for CANCEL and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
