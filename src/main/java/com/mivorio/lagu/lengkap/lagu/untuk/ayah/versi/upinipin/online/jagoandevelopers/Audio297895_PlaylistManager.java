/*
 * Runs playlist work on the IntentService's single worker thread: LOAD reads a playlist file and
 * checks its age, EXPAND rebuilds the last playlist with tracks taken from string-array resources,
 * and SAVE writes the last playlist to a file. Each outcome is reported as a local broadcast. The
 * static lastPlaylist carries the playlist from one request to the next, so EXPAND and SAVE need a
 * prior LOAD or a setLastPlaylist call. Every state change goes through setStatus, which also
 * persists it to shared preferences so that the static getStatus helpers can read it from outside
 * the service. CANCEL is acted on in onStartCommand on the main thread, where it flags the running
 * loader or expander so the worker reports a cancelled outcome.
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

public class Audio297895_PlaylistManager extends IntentService {

    /**
     * The four actions share the getPrefix value. LOAD, EXPAND and SAVE are served in
     * onHandleIntent, while CANCEL does its work in onStartCommand and reaches onHandleIntent only
     * to return.
     */
    private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    public static final String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
     * process get them; each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PREFIX = getPrefix() + "broadcast.";

    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * In-memory copy of the status last passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, so callers must set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * These are volatile because the worker thread assigns the tasks while onStartCommand and
     * onDestroy read them on the main thread to cancel them.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Static so the playlist outlives the service instance: LOAD stores it, EXPAND reads and
     * replaces it, and SAVE reads it.
     */
    private static Playlist lastPlaylist;

    public static String getPrefix() {
        return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.";
    }

    public Audio297895_PlaylistManager() {
        super("Audio297895_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is accepted; an
     * intent without this extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audio297895_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file opened and was young enough. Status is then FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING. It stays LOADING if the loader was cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMilliseconds) {
        Playlist playlist = null;

        loadTask = new Playlist.PlaylistLoader();

        if (loadTask != null) {
            try {
                // The clock is read before load runs, so the age is measured from the moment
                // loading began.
                final long now = System.currentTimeMillis();

                loadTask.load(this, filename);
                if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
                    final long playlistLastModifiedDate = loadTask.timestamp;

                    // Example: a file stamped 2 hours before now has an age of 7,200,000 ms,
                    // within the one-day default of 86,400,000 ms, so it is FRESH. A timestamp
                    // later than now gives a negative age, which counts as STALE unless the max
                    // age is 0 or less.
                    final long ageOfPlaylist = now - playlistLastModifiedDate;

                    if (maxAgeInMilliseconds <= 0L
                            || (ageOfPlaylist >= 0 && ageOfPlaylist <= maxAgeInMilliseconds)) {
                        playlist = loadTask.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only the fresh path builds the playlist and tells AudioService; a stale
                        // file leaves playlist null.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loadTask.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any component can call it even while no service
     * instance is running; it returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = cw.getSharedPreferences(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets another component set the playlist that EXPAND and SAVE act on without going through
     * LOAD.
     */
    static void setLastPlaylist(final Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist, a null filename or an empty filename skip straight to ERROR_SAVING and an
     * error broadcast. A successful save returns early after the SAVED broadcast, so the error
     * tail runs only when no save was tried or it threw IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            // The saver is held in loadTask so that onStartCommand can cancel it; onDestroy leaves
            // it alone while the status is SAVING.
            loadTask = new Playlist.PlaylistLoader(playlist);
            
            if (loadTask == null) {
                return;
            }

            try {
                loadTask.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                final Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } 
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a getStatus call made right after this one sees the new
     * value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        final SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name; the filename and playlist id extras are added only
     * when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        // EXPANDING counts as loading here, and also as saving in isSaving, since an expansion can
        // end in a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This must be set before any request is handled, because every broadcast path uses
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is flagged by setting its state directly. A save in progress (status SAVING)
        // is spared, so the file write is not marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loadTask != null
                && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOAD rejects a null or empty filename at once with ERROR_LOADING and an error
                // broadcast, before any loader is created.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default of 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, used when the intent
                // has no max-age extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L
                        * 1000L);

                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after loading returns, so a CANCEL received in the meantime makes the
                // outcome CANCELLED_LOADING even if a playlist was built.
                if (cancelled || (loadTask != null && loadTask.isCancelled())
                        || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        lastPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    return;
                }

                // Reached when loadPlaylist returned null. EXTRA_STATUS then tells receivers
                // whether the file was STALE, NOT_FOUND or ERROR_LOADING.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs lastPlaylist. Without one it ends with ERROR_EXPANDING and an error
                // broadcast that carries neither a filename nor a playlist id.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = lastPlaylist;

                if (playlist != null) {
                    final String playlistId = playlist.id;

                    Playlist playlist2 = null;
                    // The four resource ids default to 0 when absent. Each must name a string
                    // array, and the arrays are passed to addTracks in the order files, titles,
                    // descriptions, track types.
                    final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // The save-after flag is read whenever the filename is not empty, including
                    // when it is null; a null filename then fails in savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = false;
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The id and title go in through the constructor, and folder,
                            // description, album, artist and image URL through fields, so the
                            // built playlist keeps the original's metadata and adds the tracks
                            // from the arrays.
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expandTask != null) {
                                final String[] files = getResources().getStringArray(filesArrayId);
                                final String[] titles = getResources().getStringArray(titlesArrayId);
                                final String[] descriptions = getResources().getStringArray(
                                        descriptionsArrayId);
                                final String[] trackTypes = getResources().getStringArray(
                                        trackTypesArrayId);
                                expandTask.folder = playlist.folder;
                                expandTask.description = playlist.description;
                                expandTask.album = playlist.album;
                                expandTask.artist = playlist.artist;
                                expandTask.imageUrl = playlist.imageUrl;

                                playlist2 = expandTask.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist2 != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces lastPlaylist, so a later SAVE writes
                            // the expanded version.
                            lastPlaylist = playlist2;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs in the same worker call after the EXPANDED broadcast, so
                        // receivers see EXPANDED before SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist2, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                    return;
                }

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            if (ACTION_SAVE.equals(action)) {
                // SAVE acts on lastPlaylist; savePlaylist sets SAVING again and handles a null
                // playlist or filename.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = lastPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
                return;
            }

            // A cancel has already done its work in onStartCommand before this queued copy
            // arrives.
            if (ACTION_CANCEL.equals(action)) {
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expandTask != null) {
                    expandTask.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
