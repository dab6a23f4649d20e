/*
 * Runs playlist work on a background worker as an IntentService: intents with load, expand, save
 * or cancel actions arrive, are handled one at a time in onHandleIntent, and each outcome is
 * reported with a local broadcast carrying the filename, playlist id or status name. Every state
 * change goes through setStatus, which updates the volatile field and also commits the status name
 * to private shared preferences. That is how the static isLoading, isExpanding and isSaving checks
 * can read the status from any context without a reference to the service. The most recently
 * loaded or expanded playlist is held in a static field shared by all instances, so an expand or
 * save request works on whatever an earlier load or expand left there. Cancel requests are caught
 * in onStartCommand on the calling thread, so they flag the in-flight loader or expander instead
 * of waiting in the queue behind it.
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

public class Audio297888_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by the worker thread and read in onDestroy on the main thread; volatile makes each
     * write visible there. Starts at UNKNOWN from the constructor.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by an ACTION_CANCEL in onStartCommand and never cleared in this class, so once true
     * every later load or expand handled by this same service instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save; onStartCommand and onDestroy mark it CANCELLED from the main
     * thread while the worker may still be inside load or save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Kept after an expand finishes, so a cancelled earlier expander also makes a later load in
     * this instance report CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives a single service instance: it is what ACTION_EXPAND and ACTION_SAVE
     * operate on, and getLoadedPlaylist exposes it to other classes in the package.
     */
    private static Playlist loadedPlaylist;
    /**
     * Builds an explicit intent that starts this service with ACTION_LOAD for the given file name;
     * it only takes effect once passed to startService.
     */
    static Intent createLoadIntent(Context context, String str) {

        Intent localIntent;

        localIntent =
                new Intent(ACTION_LOAD, null, context,
                        Audio297888_PlaylistManager.class);

        localIntent.putExtra(EXTRA_FILENAME, str);

        // Load the playlist regardless of age.
        localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return localIntent;
    }


    /**
     * Reads the named file through a fresh PlaylistLoader and returns the built playlist, or null
     * on cancel, failure, missing file, I/O error or staleness; every path records its outcome
     * with setStatus, and only the FRESH path notifies AudioService. j is the maximum allowed age
     * in milliseconds, where 0 or less accepts any age.
     */
    private Playlist loadPlaylist(String str, long j) {
        Playlist localPlaylist;
        long l;

        localPlaylist = null;

        // Stored in the field, not a local, so a cancel arriving on the main thread can reach the
        // loader while load is running.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                l = System.currentTimeMillis();

                playlistLoader.load(this, str);

                // A loader cancelled mid-load also lands here as ERROR_LOADING; onHandleIntent
                // then sees isCancelled and overwrites it with CANCELLED_LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    // Loading did not finish, so the playlist is not loaded.
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                    return null;
                } else {
                    // Age of the stored data: the time sampled before load minus the loader's
                    // saved timestamp. With the one-day default of 86,400,000 ms, a file stamped
                    // 90,000,000 ms earlier gives l greater than j and is rejected as STALE; a
                    // timestamp in the future gives a negative l and is also rejected.
                    l = l-playlistLoader.timestamp;
                    if (j > 0 && (l < 0 || l > j)) {
                        // Playlist is too stale.
                        status = PlaylistStatus.STALE;
                        setStatus(status);
                        return null;
                    } else {
                        localPlaylist = playlistLoader.createPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        setStatus(status);

                        // Runs before onHandleIntent publishes the playlist to the static field
                        // and broadcasts it.
                        AudioService.onPlaylistLoaded(localPlaylist);

                        return localPlaylist;
                    }
                }
            } catch (FileNotFoundException localFileNotFoundException) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; both catch
                // branches persist their status through the shared setStatus call below.
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }

        // Reached only after an exception, so the value returned here is always null.
        return localPlaylist;
    }

    public Audio297888_PlaylistManager() {
        super("Audio297888_PlaylistManager");

        // UNKNOWN is in memory only until the first setStatus; preferences may still hold the
        // status left by an earlier instance.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Reads the persisted status rather than any live instance field, so it works with no running
     * service; without the key it returns UNKNOWN. Enum.valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant, and that is not caught here.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        SharedPreferences preferences;

        playlistStatus = PlaylistStatus.UNKNOWN;

        preferences =
                contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (null != preferences && preferences.contains(PLAYLIST_STATUS_KEY)) {
            playlistStatus =
                    PlaylistStatus.valueOf(preferences.getString(
                            PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN
                                    .name()));
        }

        return playlistStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Called from the worker after a successful load or expand, replacing whatever playlist was
     * held before.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Writes the given playlist to filename through a PlaylistLoader wrapping it, moving status to
     * SAVING then SAVED with a PLAYLIST_SAVED broadcast, or to ERROR_SAVING with an error
     * broadcast when the input is null or empty or the write throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Rejected before any loader is made; broadcastError gets the filename even when it is
        // null, and then simply leaves that extra out.
        if (playlist == null || filename == null || "".equals(filename)) {
            status = PlaylistStatus.ERROR_SAVING;
            setStatus(status);

            broadcastError(filename, null);
            return;
        }

        status = PlaylistStatus.SAVING;
        setStatus(status);

        // Assigned to the shared field, and onDestroy leaves it uncancelled while status is
        // SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);

                status = PlaylistStatus.SAVED;
                setStatus(status);

                Intent broadcast =
                        new Intent();
                broadcast
                        .setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast
                        .addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                // Sent only after save returned without throwing.
                broadcastManager.sendBroadcast(broadcast);
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
                status = PlaylistStatus.ERROR_SAVING;
                setStatus(status);

                broadcastError(filename, null);
            }
        }
    }

    /**
     * Keeps the field and the persisted copy in step. commit writes synchronously on the calling
     * worker thread, so by the time a broadcast goes out the static getters already see the new
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences =
                getSharedPreferences(
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences
                    .Editor
                    editor =
                    preferences
                            .edit();

            if (editor != null) {
                editor.putString(
                        PLAYLIST_STATUS_KEY,
                        status
                                .name());
                editor.commit();
            }
        }

    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so callers set the error status first;
     * filename and playlist id extras are added only when non-null, letting receivers tell which
     * request failed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast =
                new Intent();
        broadcast
                .setAction(BROADCAST_ERROR);
        broadcast
                .addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS,
                status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Null until a load or expand succeeds in this process.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return
                playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here as well, so during an expand isLoading and isSaving both return true.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return
                playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here because the service has no attached context yet in its constructor; every
        // broadcast in this class depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to run to the end when the service is destroyed; any other
        // pending or running loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled regardless of status.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the file name is checked, so even a rejected request briefly
                // shows as loading to isLoading.
                status = PlaylistStatus.LOADING;
                setStatus(status);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                // If the intent does not contain an explicit max age, use a
                // default of one day.
                final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
                // A missing extra gives one day, 86,400,000 ms; createLoadIntent always supplies
                // 0, which disables the check.
                long maxAgeMillis =
                        intent.getLongExtra(
                                EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty name fails without touching any loader, and when the name is
                // null the error broadcast carries no filename.
                if (filename == null || "".equals(filename)) {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);

                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist =
                        loadPlaylist(filename, maxAgeMillis);

                // Checked after loadPlaylist returns, so a cancel that arrived during load takes
                // priority over whatever status loadPlaylist recorded, including FRESH.
                if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    status = PlaylistStatus.CANCELLED_LOADING;
                    setStatus(status);

                    broadcastError(filename, null);
                } else {

                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {

                            Intent broadcast =
                                    new Intent();
                            broadcast
                                    .setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast
                                    .addCategory(Intent.CATEGORY_DEFAULT);

                            // Published to the static field before the broadcast is sent, so a
                            // receiver reacting to PLAYLIST_LOADED finds it through
                            // getLoadedPlaylist.
                            setLoadedPlaylist(loadedPlaylist);

                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                    } else {
                        // The status extra tells receivers why: NOT_FOUND, STALE or ERROR_LOADING,
                        // as recorded by loadPlaylist.
                        Intent broadcast =
                                new Intent();
                        broadcast
                                .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast
                                .putExtra(
                                        EXTRA_STATUS,
                                        status
                                                .name());
                        broadcast
                                .putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);

                    }
                }
            } else {
                if (ACTION_EXPAND.equals(action)) {
                    status = PlaylistStatus.EXPANDING;
                    setStatus(status);

                    // Works on the static playlist left by the last load or expand; if there is
                    // none, the result is ERROR_EXPANDING with no ids in the broadcast.
                    Playlist playlist = loadedPlaylist;
                    if (playlist == null) {
                        status = PlaylistStatus.ERROR_EXPANDING;
                        setStatus(status);

                        broadcastError(null, null);
                    } else {
                        String playlistId = playlist.id;

                        Playlist expandedPlaylist = null;

                        // Each of the four resource ids defaults to 0 when missing; getStringArray
                        // below throws Resources.NotFoundException for an id that names no string
                        // array, and nothing here catches it.
                        int filesResId =
                                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                        final int titlesResId =
                                intent.getIntExtra(
                                        EXTRA_TITLES_RES_ID,
                                        0);
                        final int descriptionsResId =
                                intent.getIntExtra(
                                        EXTRA_DESCRIPTIONS_RES_ID,
                                        0);
                        final int trackTypesResId =
                                intent.getIntExtra(
                                        EXTRA_TRACK_TYPES_RES_ID,
                                        0);

                        final String filename =
                                intent.getStringExtra(EXTRA_FILENAME);
                        // Only the empty string is excluded here; a null filename still passes,
                        // and savePlaylist then reports it as ERROR_SAVING.
                        final boolean saveAfterExpanding =
                                !"".equals(filename)
                                        && intent
                                        .getBooleanExtra(
                                                EXTRA_SAVE_AFTER_EXPANDING,
                                                false);

                        // A cancel flagged before work starts stops here, before any expander
                        // exists.
                        if (cancelled) {
                            status = PlaylistStatus.CANCELLED_EXPANDING;
                            setStatus(status);

                            broadcastError(null, playlist.id);
                            return;
                        } else if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before the arrays are read, so a cancel
                                // during addTracks or build can reach it.
                                playlistExpander =
                                        new Playlist.PlaylistExpander(
                                                playlist.id,
                                                playlist.title);

                                if (playlistExpander != null) {
                                    final String[] files =
                                            res
                                                    .getStringArray(filesResId);
                                    final String[] titles =
                                            res
                                                    .getStringArray(titlesResId);
                                    final String[] descriptions =
                                            res
                                                    .getStringArray(descriptionsResId);
                                    final String[] trackTypes =
                                            res
                                                    .getStringArray(trackTypesResId);

                                    // Carries the base playlist's metadata over to the expander,
                                    // along with the id and title passed to its constructor.
                                    playlistExpander.folder = playlist.folder;
                                    playlistExpander.description =
                                            playlist.description;
                                    playlistExpander.album =
                                            playlist.album;
                                    playlistExpander.author =
                                            playlist.author;
                                    playlistExpander.imageUrl =
                                            playlist.imageUrl;

                                    expandedPlaylist =
                                            playlistExpander
                                                    .addTracks(
                                                            files,
                                                            titles,
                                                            descriptions,
                                                            trackTypes)
                                                    .build();
                                }
                            }
                        }
                        // A cancelled expander takes priority over a built result, so a cancelled
                        // expand never replaces the loaded playlist.
                        if ((playlistExpander != null && playlistExpander.isCancelled())) {
                            status = PlaylistStatus.CANCELLED_EXPANDING;
                            setStatus(status);

                            broadcastError(null, playlistId);
                        } else if (expandedPlaylist != null) {
                            status = PlaylistStatus.EXPANDED;
                            setStatus(status);

                            AudioService.onPlaylistExpanded(playlist);

                            if (expandedPlaylist != null) {
                                Intent broadcast =
                                        new Intent();
                                broadcast
                                        .setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast
                                        .addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaces the static playlist with the expanded one before
                                // broadcasting, so a later save or expand uses the expanded
                                // version.
                                setLoadedPlaylist(expandedPlaylist);
                                broadcast.putExtra(
                                        EXTRA_PLAYLIST_ID,
                                        expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            // Saving runs in this same worker call, after EXPANDED is broadcast,
                            // and moves status on to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // Reached when build produced null, or when no expander was made
                            // because getResources returned null.
                            status = PlaylistStatus.ERROR_EXPANDING;
                            setStatus(status);

                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    if (ACTION_SAVE.equals(action)) {
                        // savePlaylist sets SAVING again itself; the static playlist may be null
                        // if nothing was loaded, which savePlaylist turns into ERROR_SAVING.
                        status = PlaylistStatus.SAVING;
                        setStatus(status);

                        savePlaylist(
                                loadedPlaylist,
                                intent
                                        .getStringExtra(EXTRA_FILENAME));
                    } else {
                        if (ACTION_CANCEL.equals(action)) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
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

                // stopSelf asks the service to stop; the cancel intent is still handed to super
                // below and queued, where onHandleIntent does nothing with it.
                stopSelf();
            }
        }

        // The IntentService implementation queues the intent for onHandleIntent and returns the
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Preference file holding only the status key; getStatus and setStatus both depend on this
     * exact name.
     */
    private static final String
            PREFERENCES_NAME =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager",
            ACTION_PREFIX =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.";

    /**
     * Action and broadcast strings all share ACTION_PREFIX, which getActionPrefix exposes; the
     * extras use their own key namespace, and the status key is a plain name scoped by the
     * preference file.
     */
    private static final String
            ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
            ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
            ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",

            BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR =
                    ACTION_PREFIX + "broadcast.ERROR",

            PLAYLIST_STATUS_KEY = "STATUS",

    EXTRA_STATUS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS",
            EXTRA_FILENAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_MAX_AGE_MILLISECS =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING =
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
