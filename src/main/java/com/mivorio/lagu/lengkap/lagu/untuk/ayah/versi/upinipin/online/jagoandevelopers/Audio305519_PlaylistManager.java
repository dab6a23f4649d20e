/*
 * Runs playlist work on one background worker thread, one intent at a time: loading a playlist
 * file, expanding the loaded playlist with tracks from string-array resources, and saving it to a
 * file. Each step records a PlaylistStatus in a volatile field and in shared preferences, so the
 * static isLoading, isExpanding and isSaving checks can read it from any context. The current
 * playlist sits in a static field; load and expand replace it, while expand and save read it, so
 * those two need a playlist put there first by a load or by setLoadedPlaylist. Results go out as
 * local broadcasts carrying the file name, the playlist id or the failure status. A cancel intent
 * is caught in onStartCommand before it reaches the queue.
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

public class Audio305519_PlaylistManager extends IntentService {
    /**
     * Request actions and broadcast actions are built on this prefix, while extras use the
     * separate EXTRA_PREFIX below; a receiver must match each one exactly.
     */
    private static final String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Request extras; the four resource-id extras name string arrays that are read as parallel
     * track lists during expansion.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    // Intents to send back
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Broadcast extras: EXTRA_STATUS carries PlaylistStatus.name(), so receivers can map it back
     * with valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Shared-preferences file and key where setStatus persists the status for the static readers.
     */
    private static final String PREFS_NAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager";
    private static final String PREFS_PARAM_STATUS = "STATUS";

    /**
     * Volatile because onDestroy and onStartCommand read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance and the static accessors can reach it
     * without a running service.
     */
    private static Playlist loadedPlaylist = null;
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the main thread cancels these while the worker thread is still using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent in onStartCommand and never reset, so later requests handled by
     * the same instance also see it.
     */
    private volatile boolean cancelled;

    /**
     * Returns a playlist only when the read is neither cancelled nor in error and the file is
     * fresh enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING. A
     * cancelled read leaves the caller's LOADING status in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        PlaylistStatus stat;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is taken before the read, so time spent reading does not count
                // toward the file's age.
                long nowMilliseconds = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long fileAge = nowMilliseconds - loader.timestamp;
                    // A maxAge of zero or less turns off the age check. Example: a limit of
                    // 86,400,000 ms and a timestamp 7,200,000 ms before now gives an age within
                    // range, so the playlist is FRESH. A timestamp later than now gives a negative
                    // age and makes it STALE.
                    if (maxAgeMilliseconds <= 0 || (fileAge >= 0 && fileAge <= maxAgeMilliseconds)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent stores it
                        // and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                stat = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                stat = PlaylistStatus.ERROR_LOADING;
            }

            setStatus(stat);
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus stored, or UNKNOWN if nothing has been stored yet. valueOf
     * needs the text to match a constant name exactly, and setStatus stores name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREFS_PARAM_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null or empty file name, or no playlist, gives ERROR_SAVING and an error broadcast without
     * touching the file system. Otherwise the playlist is wrapped in a loader and written, and the
     * result is sent as a SAVED broadcast or as an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    public Audio305519_PlaylistManager() {
        super("Audio305519_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so the file loads whatever its
     * timestamp. Without the extra, onHandleIntent would use its 24-hour default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio305519_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The field is set first, and commit writes synchronously, so the status is already in
     * preferences before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PARAM_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the current status name so receivers can tell which failure happened. The file
     * name and playlist id go in only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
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

	/**
	 * Get the playlist that we are currently working on during the playlist Load, Save, or Expand processes.
	 *
	 * @return the currently loaded (or being expanded/saved) playlist
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These read preferences rather than the field, so they work from any context without a
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here, and also as saving in isSaving below.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't cancel the loader if we're in the saving state
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // The state is set directly to CANCELLED; loadPlaylist and onHandleIntent check
            // isCancelled after load returns.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A running or pending expansion is always cancelled, whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the load, expand, save and cancel requests on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent broadcastIntent = null;

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load it
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default is 86,400,000 ms. It applies only when the extra is missing;
                // createLoadIntent always sends 0.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // Default to 24 hours
                Playlist playlist = null;

                // Load the playlist file if we have a valid, recent copy
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Any of three signals counts as cancellation: the cancel flag, a cancelled
                // loader, or a cancelled expander left from an earlier expand in this same
                // instance. A loader cancelled inside loadPlaylist leaves the status at LOADING,
                // so it is changed to CANCELLED_LOADING here.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    // A null playlist means loadPlaylist already set STALE, NOT_FOUND or
                    // ERROR_LOADING, and that status is sent to receivers.
                    if (playlist == null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                    broadcastManager.sendBroadcast(broadcastIntent);
                        return;
                    } else {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before the broadcast goes out, so receivers
                        // calling getLoadedPlaylist get the new playlist.
                        loadedPlaylist = playlist;
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		            broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the loadedPlaylist
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist newPlaylist = null;
                    String saveFilename = null;
                    boolean doSavePlaylist = false;

                    // A missing resource-id extra defaults to 0, which is passed to getStringArray
                    // as it is.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name also passes this test, so the save flag is still read;
                    // savePlaylist then reports ERROR_SAVING for it.
                    if (!"".equals(saveFilename)) {
                        // File to save to was not empty - okay to save after expanding
                        doSavePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Expand the playlist based on the id
                    if (cancelled) {
                        newPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        newPlaylist = null;
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // A new expander is created for each request; its id and title
                                // come from the loaded playlist.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String[] fileEntries = resources.getStringArray(filesResId);
                                    String[] titleEntries = resources.getStringArray(titlesResId);
                                    String[] descriptionEntries = resources.getStringArray(descriptionsResId);
                                    String[] trackTypeEntries = resources.getStringArray(trackTypesResId);

                                    // Set properties using field values from the loaded playlist
                                    Playlist.PlaylistExpander pxp = expander;
                                    pxp.folder = playlist.folder;
                                    pxp.description = playlist.description;
                                    pxp.album = playlist.album;
                                    pxp.artist = playlist.artist;
                                    pxp.imageUrl = playlist.imageUrl;

                                    // The four arrays are handed over as parallel lists: entry n
                                    // of each describes the same track.
                                    newPlaylist = pxp.addTracks(fileEntries, titleEntries, descriptionEntries, trackTypeEntries).build();
                                }
                            }
                        }
                    }

                    // Checked after build returns: an expander cancelled from the main thread
                    // during addTracks is reported as cancelled, not as a failure.
                    if (expander == null || !expander.isCancelled()) {
                        if (newPlaylist != null) {
                            // Success!! Make the new playlist the current one
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the playlist as it was before expansion; the
                            // expanded one replaces it on the next line.
                            AudioService.onPlaylistExpanded(playlist);
                            playlist = newPlaylist;

                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                        broadcastManager.sendBroadcast(broadcastIntent);

                            // After a save, the stored status ends as SAVED or ERROR_SAVING rather
                            // than EXPANDED.
                            if (doSavePlaylist) {
                                // Save playlist using saveFilename from Intent
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            // Still no playlist - we tried!
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // Task got cancelled while running
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Error!! Playlist we're trying to expand is null!!
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save the loadedPlaylist to the file specified in the Intent
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist handles a null loadedPlaylist or a missing file name by reporting
                // ERROR_SAVING.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing!!
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a cancel takes effect while the worker thread is still
        // busy with an earlier intent. The cancel intent is still passed to super and queued,
        // where onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Cancel any loader/expander and stop the service
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
