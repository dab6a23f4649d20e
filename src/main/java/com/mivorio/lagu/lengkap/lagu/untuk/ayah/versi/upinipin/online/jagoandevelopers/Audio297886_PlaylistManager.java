/*
 * Runs playlist jobs on the worker thread of an IntentService: loading a saved playlist under an
 * age limit, expanding the current playlist with tracks taken from string-array resources, and
 * saving it back to a file. Each job moves a status through setStatus, which keeps it in a field
 * and in shared preferences so that the static getStatus, isLoading, isExpanding and isSaving
 * helpers can read it from any context. Results go out as local broadcasts carrying the filename,
 * playlist id or status name. The last loaded or expanded playlist sits in a static field shared
 * across instances, and a CANCEL intent is caught in onStartCommand so it can stop a job already
 * running in onHandleIntent.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio297886_PlaylistManager extends IntentService {
    // Constants
    private final static String PACKAGE_NAME =
            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers";

    // Private constants
    private static final String PREFS_NAME = PACKAGE_NAME + ".Audio297886.PlaylistManager";

    /**
     * Action strings are matched against the incoming intent action in onHandleIntent and
     * onStartCommand; getActionPrefix exposes this prefix to other classes.
     */
    private static final String ACTION_PREFIX = PACKAGE_NAME + ".Audio297886.PlaylistManager" + ".";
    private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager" + ".extra.";
    private static final String BROADCAST_PREFIX = PACKAGE_NAME + ".Audio297886.PlaylistManager" + ".broadcast.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast actions are sent through the LocalBroadcastManager, so only receivers registered
     * in this app process get them; each one carries the DEFAULT category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extra keys are shared by incoming intents and outgoing broadcasts; EXTRA_FILENAME appears on
     * both sides.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Key of the single shared-preferences entry that holds the status enum's name.
     */
    private static final String STATUS = "STATUS";

    /**
     * Used only when a LOAD intent carries no max-age extra; createLoadIntent always supplies 0,
     * which skips the age check.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 1 day

    // Private fields
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The loader and expander are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives one service instance; it is set after a successful load or
     * expand and read by the EXPAND and SAVE actions.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL intent; once true it stays true for the life of this service instance.
     */
    private volatile boolean cancelled;


    public Audio297886_PlaylistManager() {
        super("Audio297886_PlaylistManager");
    }


    /**
     * Builds an explicit intent that targets this service with the LOAD action and the given
     * filename.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audio297886_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }


    /**
     * Reads the file through a new PlaylistLoader and returns the built playlist. It returns null
     * when the read was cancelled or failed, when the file is missing, or when it is too old. The
     * status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING accordingly, and is left unchanged
     * when the read was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the time spent reading does not add to the
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled read returns null and leaves the status at LOADING; a failed one
                // sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A non-positive limit accepts any age. Otherwise the age must lie in range.
                    // With a limit of 86400000 ms, a timestamp 3600000 ms before now gives an age
                    // of 3600000 and the playlist is built. A timestamp 90000000 ms back, or one
                    // later than now (negative age), leads to STALE.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the new playlist here, before onHandleIntent
                        // stores it in currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        // The playlist is too old.
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fe) {
                // A missing file gets its own status, apart from other read errors, so receivers
                // can tell the two apart.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Reads the status saved by setStatus, so it works from any component without a running
     * service; with no saved entry it returns UNKNOWN. A stored name that is not an enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus =  PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusName);
        }

        return playlistStatus;
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other classes replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a loader that wraps it, then broadcasts PLAYLIST_SAVED with the
     * filename. A null playlist, a null or empty filename, or an IOException instead ends in
     * ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Cleared only after save returns, so any IOException leads to ERROR_SAVING.
            boolean error = true;
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for saving, so onDestroy checks for the SAVING status
            // before marking it cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    error = false;
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (error) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Updates the in-memory status used in broadcasts and persists its name. commit writes
     * synchronously, so a getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }


    /**
     * Sends the ERROR broadcast with the current status name, which tells receivers which step
     * failed or was cancelled; the filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(broadcast);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * Both isLoading and isSaving treat EXPANDING as busy, so a caller checking either one sees an
     * expand in progress.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * The broadcast manager is fetched once here, before any intent reaches onHandleIntent, which
     * relies on it for every broadcast.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * Marks pending or running work as cancelled when the service stops, except that the loader is
     * left alone while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }


    /**
     * Handles one intent at a time on the worker thread. LOAD and SAVE each set a final status and
     * send one broadcast. EXPAND does the same, but a successful expand with save sends a second
     * broadcast from savePlaylist. CANCEL does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist playlist = null;

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // The cancel flag, the loader and the expander are all checked because
                    // onStartCommand may have marked any of them while the load ran. A cancelled
                    // load returns null, so this test must come before the null check below.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // Status is now NOT_FOUND, STALE or ERROR_LOADING.
                    if (playlist == null) {
                        // The playlist failed to load from the specified file, or it was too old.
                        // Broadcast a notification.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name tells receivers whether the file was missing, stale or
                        // unreadable.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);

                        return;
                    }
                }
                else {
                    // The specified filename was missing or blank.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                if (playlist != null) {
                    // Broadcast a notification that the playlist was loaded.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is updated only after a successful load, so a failed load
                    // keeps the earlier playlist.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Copied into a local so later steps use the same playlist even if the static
                // field changes.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    // There is no playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistID = oldPlaylist.id;

                // A missing resource id defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException, so all four ids must be supplied.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion needs the flag set and a non-empty filename. A missing
                // filename passes this test but is then rejected by savePlaylist with
                // ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                }
                else {
                    Resources res = null;
                    String[] files = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] types = null;

                    if (oldPlaylist != null) {
                        res = getResources();
                        if (res != null) {
                            // The new playlist keeps the old id, title, folder, description,
                            // author, image and link, and takes its tracks from the four parallel
                            // resource arrays.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                files = res.getStringArray(filesResID);
                                titles = res.getStringArray(titlesResID);
                                descriptions = res.getStringArray(descriptionsResID);
                                types = res.getStringArray(typesResID);

                                expander.folder = oldPlaylist.folder;
                                expander.description = oldPlaylist.description;
                                expander.author = oldPlaylist.author;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.link = oldPlaylist.link;

                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                }

                // A cancel that arrives during addTracks or build is reported as
                // CANCELLED_EXPANDING even if a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the old playlist object before currentPlaylist is
                    // switched to the new one.
                    AudioService.onPlaylistExpanded(oldPlaylist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }

                    // The save uses the new playlist and runs on this same thread, so the status
                    // goes from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE works on whatever currentPlaylist holds; if nothing has been loaded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect while
     * onHandleIntent is still busy with an earlier job instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy and its
                // own cancellation checks.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on to IntentService, which queues it for
        // onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
