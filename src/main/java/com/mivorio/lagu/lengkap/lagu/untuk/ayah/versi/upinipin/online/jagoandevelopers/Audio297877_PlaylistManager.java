/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast carrying the filename, playlist id or status as
 * extras. Progress is kept as a PlaylistStatus that setStatus holds in a volatile field and also
 * commits to private SharedPreferences, so the static isLoading, isExpanding and isSaving checks
 * can read it from any context. The static currentPlaylist passes work between steps: a load or
 * expand stores its result there, and later expand and save requests start from it. Cancel
 * requests skip the queue and flag the running loader or expander from onStartCommand.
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

public class Audio297877_PlaylistManager extends IntentService {
    /**
     * Mirror of the last status written by setStatus. broadcastError and the NOT_LOADED broadcast
     * copy its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader for the current load or save. onStartCommand and onDestroy mark it CANCELLED from the
     * main thread while the worker thread is using it, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander of the latest expand request, also cancelled from the main thread. A load checks it
     * too, so a load reports cancellation if this expander has been cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request in onStartCommand. Load and expand check it, and nothing in this
     * class sets it back to false.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared across instances and threads. It holds the last loaded or expanded playlist, which is
     * the input for expand and save.
     */
    private static Playlist currentPlaylist;
    
    private final static String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297877.PlaylistManager.";
    private final static String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.";
    // Actions
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    // Broadcasts
    private final static String BCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private final static String BCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private final static String BCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String BCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private final static String BCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    // Extras
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public Audio297877_PlaylistManager() {
        super("Audio297877_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, which turns off the staleness check in
     * loadPlaylist, so any readable file is used however old it is.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audio297877_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the file with a new loader and returns the playlist only when it is fresh; otherwise
     * it returns null and leaves the reason in status. Example with maxAgeMilliSecs 86400000: a
     * file stamped 3600000 ms before now has age 3600000 and is FRESH, while one stamped in the
     * future gets a negative age and is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before the read starts, so the age is measured from the start of the load
                // rather than its end.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        newStatus = PlaylistStatus.STALE;
                        setStatus(newStatus);
                    } else {
                        playlist = playlistFile.createPlaylist(this);
                        newStatus = PlaylistStatus.FRESH;
                        setStatus(newStatus);
                        // Hands the new playlist to the audio service before the caller broadcasts
                        // it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // This early return means the status set below only happens after an exception.
                // After a cancel, the status stays as the caller left it.
                return playlist;
            } catch (FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(newStatus);
        }
        return playlist;
    }

    /**
     * Reads the status committed by setStatus, giving UNKNOWN when none was ever stored. A stored
     * name must match a PlaylistStatus constant for valueOf to succeed.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = ctx.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297877.PlaylistManager", Context.MODE_PRIVATE);
        if (statusPrefs != null && statusPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a loader that wraps it, then broadcasts SAVED with the filename.
     * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an
     * error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // We're saving the currently loaded playlist or we've expanded a new one
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces any previous one in playlistFile, so a cancel now targets
            // this save; onDestroy leaves it alone while status is SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
                // Returning here keeps the success path from falling through to the error status
                // below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so the status is stored before the next step runs and another
     * component polling isLoading or isSaving sees it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297877.PlaylistManager", Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must set the failure status first. Filename and
     * playlist id are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading, and isSaving counts it as saving too, since an expansion may
     * end with a save.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any request runs, because every broadcast in the handlers goes through
        // this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Make sure the save is not cancelled
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // An expansion that is still pending or running is cancelled whatever the status, unlike
        // the loader above.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one queued intent at a time, so load, expand and save
     * never overlap each other.
     */
    @Override
    protected void onHandleIntent(Intent i) {
        if (i != null) {
            final String action = i.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = i.getStringExtra(EXTRA_FILENAME);
                // A missing extra means an 86400000 ms (24 hour) limit, but createLoadIntent
                // always sends 0 instead.
                long maxAge = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    // Invalid filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load playlist
                    Playlist toBroadcast = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority over any result: the cancel flag, a cancelled
                    // loader or a cancelled expander each turn the outcome into CANCELLED_LOADING,
                    // even if a playlist was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (toBroadcast != null) {
                            Intent intent = new Intent();
                            intent.setAction(BCAST_PLAYLIST_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers calling getCurrentPlaylist
                            // get this playlist.
                            currentPlaylist = toBroadcast;
                            intent.putExtra(EXTRA_FILENAME, filename);
                            intent.putExtra(EXTRA_PLAYLIST_ID, toBroadcast.id);
                            broadcastManager.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded, for example STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            intent.putExtra(EXTRA_STATUS, status.name());
                            intent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works from whatever load or earlier expansion last set
                // currentPlaylist. With none, it fails with ERROR_EXPANDING and no playlist id.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each of the four resource ids must name a string array. The 0 default names
                    // none, and getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    int filesId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveToFilename = i.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so with the save flag set the later save
                    // rejects it and reports ERROR_SAVING. An empty filename turns the save off.
                    boolean shouldSave = !"".equals(saveToFilename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Only a cancel that arrived before this point stops the expansion here; a
                    // later one is caught through expander.isCancelled below.
                    if (cancelled) {
                        // Cancelled before we expanded list
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before any work starts so that a cancel from
                                // onStartCommand can reach it.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesId);
                                    String[] titles = res.getStringArray(titlesId);
                                    String[] descriptions = res.getStringArray(descriptionsId);
                                    String[] types = res.getStringArray(typesId);
                                    // Carry the playlist's settings over into the expanded playlist
                                    expander.folder = playlist.folder;
                                    expander.artist = playlist.artist;
                                    expander.genre = playlist.genre;
                                    expander.album = playlist.album;
                                    expander.imageUrl = playlist.imageUrl;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        // Cancelled while expanding list
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            Intent intent = new Intent();
                            intent.setAction(BCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so that receivers and later save
                            // requests use the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intent);
                            // The save runs after the EXPANDED broadcast and moves the status on
                            // to SAVED or ERROR_SAVING.
                            if (shouldSave) {
                                savePlaylist(expandedPlaylist, saveToFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = i.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches a
     * request the worker is already handling. The superclass still queues the cancel intent, which
     * later reaches onHandleIntent and does nothing there.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Cancel the action if requested
        if (i != null && ACTION_CANCEL.equals(i.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(i, flags, startId);
    }
}
