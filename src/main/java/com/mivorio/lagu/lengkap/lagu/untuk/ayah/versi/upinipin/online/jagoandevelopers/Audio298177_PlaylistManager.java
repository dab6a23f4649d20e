/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, with onHandleIntent choosing the work by the intent's action. A CANCEL intent
 * is also caught earlier in onStartCommand on the main thread, where it sets volatile flags that
 * the worker checks after each long step. Each stage records its progress through setStatus, which
 * writes both the in-memory field and SharedPreferences, so the static getStatus helpers can
 * report progress without a service instance. Results go out as local broadcasts carrying
 * filename, playlist id or status extras. A successful load or expand stores the playlist in a
 * static field, which EXPAND and SAVE then read, so those actions need an earlier load or a
 * setPlaylist call.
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

public class Audio298177_PlaylistManager extends IntentService {
    // Last loaded or expanded playlist, shared with the rest of the app
    private static Playlist sharedPlaylist = null;
    /**
     * Assigned in onCreate, so it is null until the service has been created; every broadcast path
     * depends on that.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread; it
     * mirrors the last value persisted by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for a load and is replaced by savePlaylist for a save, so onDestroy checks
     * status to tell the two uses apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never reset here, so it stays true for the rest of this
     * instance's life and later LOAD or EXPAND work also reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio298177_PlaylistManager() {
        // The string names the worker thread that runs onHandleIntent.
        super("Audio298177_PlaylistManager");
    }

    /**
     * Returns null until a load, expand or setPlaylist call has stored a playlist.
     */
    static Playlist getPlaylist() {
        Playlist playlist = sharedPlaylist;
        return playlist;
    }

    /**
     * Lets other code provide the playlist that a later EXPAND or SAVE intent will use.
     */
    static void setPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Sets the max age to 0, and loadPlaylist skips its staleness check when the max age is not
     * positive, so any saved copy is accepted. An intent without this extra gets the one-day
     * default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.LOAD", null, context, Audio298177_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Every action and broadcast name used here starts with this prefix, followed by "action." or
     * "broadcast.".
     */
    public static String getActionPrefix() {
        return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.";
    }

    /**
     * Reads the status saved by setStatus, so any component can query progress. A missing key
     * gives UNKNOWN, and a stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager", 0);
        return (prefs == null || !prefs.contains("STATUS")) ? unknown : PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * True only while a load or expand is in progress; once either ends, the status moves to a
     * result value such as FRESH, STALE or EXPANDED.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current = getStatus(ctx);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current = getStatus(ctx);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because each result path ends in sendBroadcast
        // on this instance.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An in-progress save is left to finish, so a write is not abandoned. The loader is
        // cancelled by setting its state field directly.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the intent the worker is busy with. stopSelf
        // then asks the service to stop, which leads to onDestroy.
        if ((intent != null) && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // Passing every intent to super queues it for the worker, so CANCEL also reaches
        // onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may pass a null intent when it restarts the service.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
            long maxAgeMillisecs = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // default 1 day
            Playlist playlist = null;
            // A null or empty filename fails at once with ERROR_LOADING and no loader is created.
            if ((filename != null) && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after the load returns, so a cancel that arrived during it wins even if
                // a playlist was built. An expander cancelled during an earlier EXPAND on this
                // instance also counts.
                if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent activityIntent = new Intent();
                    activityIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    activityIntent.addCategory("android.intent.category.DEFAULT");
                    // Stored before sendBroadcast, so receivers that call getPlaylist when the
                    // broadcast arrives find the new playlist.
                    sharedPlaylist = playlist;
                    activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                    activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(activityIntent);
                }
            } else {
                // loadPlaylist has already set the reason (NOT_FOUND, STALE or ERROR_LOADING), and
                // it is sent here in the STATUS extra.
                Intent activityIntent = new Intent();
                activityIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                activityIntent.addCategory("android.intent.category.DEFAULT");
                activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", this.status.name());
                activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(activityIntent);
            }
        } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            Playlist playlist = getPlaylist();
            // There is no playlist to expand without a prior load or setPlaylist, so this fails
            // with ERROR_EXPANDING and sends no filename or id.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            // All four resource IDs default to 0 when absent, and 0 is not a valid resource id, so
            // callers must supply each one.
            int filesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
            // A null filename passes this check; savePlaylist then rejects it with ERROR_SAVING
            // after the expand has succeeded.
            boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander keeps the original id and title, and the copied metadata lets
                    // the expanded playlist keep the folder, author, link, description and image.
                    // The four arrays are passed to addTracks as parallel lists.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (this.expander != null) {
                        String[] filenames = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        this.expander.folder = playlist.folder;
                        this.expander.author = playlist.author;
                        this.expander.link = playlist.link;
                        this.expander.description = playlist.description;
                        this.expander.imageUrl = playlist.imageUrl;
                        newPlaylist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel during building overrides a built result, so newPlaylist is thrown away.
            if ((this.expander != null) && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (newPlaylist != null) {
                    Intent activityIntent = new Intent();
                    activityIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    activityIntent.addCategory("android.intent.category.DEFAULT");
                    // Published before the broadcast, for the same reason as after a load.
                    sharedPlaylist = newPlaylist;
                    activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                    this.broadcastManager.sendBroadcast(activityIntent);
                }
                // Runs after the EXPANDED broadcast, so the persisted status ends as SAVED or
                // ERROR_SAVING rather than EXPANDED.
                if (saveAfter) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is currently shared; a null playlist or a missing filename
            // ends in ERROR_SAVING.
            savePlaylist(getPlaylist(), intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME"));
        } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Returns null whenever no usable playlist results, with status already set: ERROR_LOADING for
     * a failed or throwing load, STALE for an old copy, NOT_FOUND for a missing file, and LOADING
     * left unchanged on cancel. The loader is stored in the field first so CANCEL and onDestroy
     * can reach it while load runs.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Captured before load, so age is measured from when the request started, not from
                // when reading finished.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if ((this.loader.isCancelled()) || this.loader.hasFailed()) {
                    // A cancelled load leaves the status at LOADING, and the caller's cancel check
                    // then sets CANCELLED_LOADING.
                    if (!this.loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long age = now - this.loader.timestamp;
                // A negative age (saved "in the future") is treated as stale too. Example: maxAge
                // 86,400,000 and timestamp 90,000,000 ms before now gives age 90,000,000, which is
                // more than a day, so the result is STALE.
                if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = this.loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // FRESH is set only after createPlaylist returns, so a throw from it leaves the
                // load reported as an error.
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

    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the loader is replaced, so onDestroy will not cancel the save
            // once the new loader is visible.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader with one that wraps the playlist being written.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                // The PLAYLIST_SAVED broadcast is sent only after save returns without throwing.
                setStatus(PlaylistStatus.SAVED);
                Intent activityIntent = new Intent();
                activityIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.broadcast.PLAYLIST_SAVED");
                activityIntent.addCategory("android.intent.category.DEFAULT");
                activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(activityIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // Mode 0 is private mode, and commit writes synchronously, so getStatus in another
        // component sees the new value as soon as this returns.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Takes the status from the field, so every caller sets the status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent activityIntent = new Intent();
        activityIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298177.PlaylistManager.broadcast.ERROR");
        activityIntent.addCategory("android.intent.category.DEFAULT");
        activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            activityIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(activityIntent);
    }
}
