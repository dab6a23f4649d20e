/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It records progress as a PlaylistStatus, both in a field and in private SharedPreferences, so
 * the static helpers can read it from any context. LOAD reads a file through
 * Playlist.PlaylistLoader. EXPAND builds a larger playlist from the current one plus string-array
 * resources through Playlist.PlaylistExpander. SAVE writes the current playlist, and each outcome
 * goes out as a local broadcast. The static currentPlaylist is shared state: LOAD and EXPAND
 * replace it on success, while EXPAND and SAVE read it, so they need a prior successful LOAD or a
 * call to setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread, flagging
 * the service and any running loader or expander so the work in progress reports a cancelled
 * status.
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

public class Audio305544_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance for as long as the process lives; EXPAND
     * and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and change its state
     * while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Only ever set to true in this class, so once CANCEL arrives, this instance reports any LOAD
     * or EXPAND it finishes as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts copy it into
     * their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, which runs before any onHandleIntent call that sends a broadcast.
     */
    private LocalBroadcastManager broadcastManager;

    public Audio305544_PlaylistManager() {
        super("Audio305544_PlaylistManager");
    }

    /**
     * The max age of 0 turns off the age test in loadPlaylist, so a load started from this intent
     * never ends STALE; without the extra the handler would use 24 hours.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.LOAD", null, context, Audio305544_PlaylistManager.class);
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    /**
     * Returns a playlist only on the FRESH path; otherwise it returns null and leaves status at
     * STALE, NOT_FOUND or ERROR_LOADING, or at LOADING when the loader was cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
            try {
                // The current time is taken before the load, so the age is measured from when this
                // load began.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader returns null without setting a status, so the caller's cancel
                // check decides what gets reported; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // Example: with a max of 86,400,000 ms (24 hours) and a loader.timestamp
                    // 90,000,000 ms before now, the age exceeds the max and the result is STALE
                    // with null returned. A timestamp later than now gives a negative age, which
                    // is also STALE. A max of 0 or less skips the test.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the new playlist before onHandleIntent stores it
                        // in currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Reads the persisted status, so other components can poll progress by context alone; it
     * returns UNKNOWN when setStatus has never written one. The preferences name must match the
     * one in setStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Matches the start of this class's action and broadcast names, which add "action." or
     * "broadcast."; the extra keys use a different prefix without Audio305544.
     */
    public static String getPackagePrefix() {
        return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.";
    }

    /**
     * Lets other code supply the base playlist for EXPAND and SAVE without going through LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
     * broadcast that carries the filename. Success returns early, so the error tail runs only on
     * bad input or an IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader matters to onDestroy, which leaves the loader alone
            // while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                if (false) {
                    throw new IOException();
                }
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent i = new Intent();
                i.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                // The saved broadcast carries only the filename, not the playlist id.
                broadcastManager.sendBroadcast(i);
                return;
            }
            catch (final IOException ex) {
                // After an IOException, control falls through to the ERROR_SAVING tail below.
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated before the preferences write. commit() writes synchronously on the
     * calling worker thread, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is whatever setStatus stored last, so each caller sets the error status
     * first. Filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * True only while an EXPAND is running, according to the persisted status.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Counts EXPANDING as loading as well as LOADING.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true for SAVING and also for EXPANDING.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed by every broadcast that onHandleIntent and its helpers send.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when it is running or pending and status is not
        // SAVING, so a loader used by savePlaylist is left to finish. The expander is cancelled
        // under the same running-or-pending test.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoading reports true
                // at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                // Falls back to 24 hours (86,400,000 ms) when the intent carries no max age;
                // createLoadIntent passes 0 instead.
                final long age = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, age);
                    // The cancel test comes before the null test, so a cancelled load is reported
                    // as CANCELLED_LOADING even though loadPlaylist left status at LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        final Intent i = new Intent();
                        i.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(i);
                    }
                    else {
                        final Intent i = new Intent();
                        i.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so receivers that call
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            }
            else {
                if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Takes a local copy of the static field so the base cannot change partway
                    // through this expand.
                    final Playlist basePlaylist = currentPlaylist;
                    if (basePlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                    else {
                        final String basePlaylistId = basePlaylist.id;
                        // All four IDs must name string-array resources; getStringArray throws
                        // Resources.NotFoundException for an ID that does not exist, such as the
                        // default 0.
                        final int filenamesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", 0);
                        final int titlesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", 0);
                        final int descriptionsResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        final int trackTypesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        final String filename2 = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                        // A save follows only when the flag is true and the filename is not empty.
                        // A null filename passes this test, and savePlaylist then ends in
                        // ERROR_SAVING.
                        final boolean savePlaylistAfterExpanding = (!"".equals(filename2) && intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                        Playlist playlist = null;
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, basePlaylist.id);
                        }
                        else if (basePlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // The expander starts from the base playlist's id and title.
                                builder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                                if (builder != null) {
                                    final String[] files = resources.getStringArray(filenamesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies the base playlist's folder, prefix, postfix, album
                                    // and description onto the expander before any tracks are
                                    // added.
                                    builder.folder = basePlaylist.folder;
                                    builder.prefix = basePlaylist.prefix;
                                    builder.postfix = basePlaylist.postfix;
                                    builder.album = basePlaylist.album;
                                    builder.description = basePlaylist.description;
                                    // The four arrays are passed together, each in resource order,
                                    // and build() produces the playlist that replaces the base
                                    // one.
                                    playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                            // The cancel check above has already reported this.
                        }
                        else if (builder != null && builder.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, basePlaylistId);
                        }
                        else if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, basePlaylistId);
                        }
                        else {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the base playlist, not the expanded one,
                            // before currentPlaylist is replaced.
                            AudioService.onPlaylistExpanded(basePlaylist);
                            final Intent i = new Intent();
                            i.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, stored before the broadcast so receivers read the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(i);
                            if (savePlaylistAfterExpanding) {
                                // Runs on the same worker thread after the expanded broadcast, so
                                // receivers see EXPANDED before SAVING and then SAVED or
                                // ERROR_SAVING.
                                savePlaylist(playlist, filename2);
                            }
                        }
                    }
                }
                else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.SAVE".equals(action)) {
                    // Saves whatever currentPlaylist holds when this intent is handled; a null
                    // playlist ends in ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME"));
                }
                else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.CANCEL".equals(action)) {
                }
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel requests take effect at once instead of waiting in the work queue.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread as soon as the CANCEL intent is delivered, so it can
                // flag work already running on the worker thread.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // still running or pending.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, where a CANCEL intent does nothing
        // further.
        return super.onStartCommand(intent, flags, startId);
    }
}
