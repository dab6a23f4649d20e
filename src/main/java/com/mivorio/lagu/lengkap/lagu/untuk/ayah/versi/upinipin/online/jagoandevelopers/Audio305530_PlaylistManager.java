/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, each
 * chosen by an intent action built from a common prefix. Each step records a PlaylistStatus both
 * in a volatile field and in shared preferences, so other components can poll it through the
 * static status helpers. Outcomes are reported through in-process local broadcasts. A successful
 * load or expansion replaces the static current playlist, which later expand and save requests
 * read, so a load normally has to come first. A cancel request is acted on as soon as it is
 * delivered, flagging the running loader or expander instead of waiting in the queue.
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

public class Audio305530_PlaylistManager extends IntentService {

    /**
     * The loader and expander fields are written on the worker thread and read on the main thread
     * by onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set when a cancel request arrives and checked after a load and before an expansion; nothing
     * in this class clears it again.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value written by updateStatus; sendError and the not-loaded broadcast send
     * this value, so status must be updated before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives one service instance; set by a load, an expansion and
     * setCurrentPlaylist, and read by expand and save requests.
     */
    private static Playlist currentPlaylist;

    public Audio305530_PlaylistManager() {
        super("Audio305530_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. The max-age extra of 0 turns the staleness
     * test in loadPlaylist off, because that test only runs for a positive limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audio305530_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null without a status change when the loader is cancelled, and with ERROR_LOADING
     * when it failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Captured before loading, so the age is measured from the moment the request
                // started.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) updateStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                long age = currentTimeMillis - this.loader.timestamp;
                // Stale when the saved timestamp lies after the start time (negative age) or is
                // older than the limit; for example, a limit of 86,400,000 and an age of
                // 90,000,000 give STALE and null, while a limit of 0 skips the test.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    updateStatus(PlaylistStatus.STALE);
                    return null;
                }
                // Only this path records FRESH and notifies AudioService; every other outcome
                // returns null with a status already set.
                Playlist playlist = this.loader.createPlaylist(this);
                updateStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the status persisted by updateStatus, so any component with a context can query it;
     * returns UNKNOWN when nothing is stored, and the stored name must match an enum constant for
     * valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager", 0);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD", so
     * senders and receivers must build them the same way.
     */
    public static String getActionPrefix() {
        return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast; otherwise
     * the playlist is wrapped in a loader, which performs the write.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            sendError(fileName, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                // SAVED and the PLAYLIST_SAVED broadcast follow only a save that returned without
                // an IOException.
                this.loader.save(this, fileName);
                updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
                this.broadcastManager.sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                sendError(fileName, null);
            }
        }
    }

    private void updateStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", playlistStatus.name());
                // commit writes synchronously, so a getStatus call made right afterwards sees the
                // new value.
                edit.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status, so callers set it first; the file name and
     * playlist id are added only when non-null, and receivers must allow either to be absent.
     */
    private void sendError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers poll the persisted status, so they reflect the last step any instance
     * recorded, including a status left behind after the service stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts stay inside the process; the manager is created here because
        // onHandleIntent and savePlaylist both send through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is in progress; the expander is
        // likewise cancelled when running or pending.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (!(this.expander == null || (!this.expander.isRunning() && !this.expander.isPending()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, in the order they were started;
        // an unknown action is ignored.
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist;
            String fileName;
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is recorded before the name is checked, so a null or empty name moves
                // straight to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                // Without this extra the limit is 86,400,000 ms, that is 24 hours;
                // createLoadIntent sets 0, which means no limit.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(fileName, null);
                    return;
                }
                playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checked after the load returns, so a cancel arriving during it replaces whatever
                // status loadPlaylist recorded with CANCELLED_LOADING.
                if (this.cancelled || !((this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The current playlist is replaced before the broadcast, so a receiver calling
                    // getCurrentPlaylist sees the new one.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
                    loadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
                // Reached with status NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist; the
                // status name is sent so receivers can tell these apart.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                Playlist expanded;
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the last loaded or expanded playlist; when there is none it
                // ends in ERROR_EXPANDING with no playlist id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each of the four IDs must name a string-array resource, since getStringArray
                    // throws Resources.NotFoundException for an ID that names none, such as the
                    // default 0.
                    int filesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // This name and the save flag decide the later save step: flag true with a
                    // name such as "list.dat" saves there; flag false or an empty name skips it;
                    // flag true with no name reaches savePlaylist, which reports ERROR_SAVING.
                    String stringExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                    // Non-null when the expanded playlist should be saved to the given file afterwards
                    Object saveAfterExpanding = (("".equals(stringExtra) || !intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? 1 : null) == null ? 1 : null;
                    // A cancel delivered before this point stops the expansion before any
                    // resources are read.
                    if (this.cancelled) {
                        expanded = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;
                    } else if (playlist == null) {
                        expanded = null;
                    } else {
                        Resources resources = getResources();
                        if (resources == null) {
                            expanded = null;
                        } else {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // tracks are added and built.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander == null) {
                                expanded = null;
                            } else {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the source playlist's metadata so the expanded one keeps
                                // it; the id and title go through the constructor.
                                this.expander.folder = playlist.folder;
                                this.expander.author = playlist.author;
                                this.expander.imageUrl = playlist.imageUrl;
                                this.expander.description = playlist.description;
                                this.expander.link = playlist.link;
                                // The four arrays are passed side by side; a null build result is
                                // treated as a failure below.
                                expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander takes priority over any result, even a non-null one.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expanded != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told about the playlist as it was before expansion,
                            // before the current playlist is replaced.
                            AudioService.onPlaylistExpanded(playlist);
                            if (expanded != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                currentPlaylist = expanded;
                                expandedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // A save replaces the EXPANDED status with SAVING and then SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding != null) {
                                savePlaylist(expanded, stringExtra);
                                return;
                            }
                            return;
                        }
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                        return;
                    }
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVING is set here and again inside savePlaylist, which switches to ERROR_SAVING
                // on invalid input.
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; when none is, savePlaylist reports
                // ERROR_SAVING.
                playlist = currentPlaylist;
                fileName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
                return;
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request is delivered, before it is queued, so a
        // cancel takes effect while a long load or expansion is still running.
        if (intent != null) {
            if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed on to the queue for onHandleIntent, which
        // ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
