/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the action. LOAD
 * goes through loadPlaylist. EXPAND builds a larger playlist from four string-array resources and
 * may then call savePlaylist. SAVE writes the current shared playlist. Every state change goes
 * through setStatus, which keeps the status in a field and also commits it to private preferences,
 * so the static readStatus and is* helpers can query it from any context. The static
 * sharedPlaylist carries the result of a LOAD or EXPAND to later EXPAND or SAVE requests and to
 * callers of getSharedPlaylist.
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

public class  Audio305479_PlaylistManager extends IntentService
{
    /**
     * Set in onCreate, which runs before any intent reaches onHandleIntent, so every broadcast
     * sent below can use it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so once true it turns any later
     * LOAD or EXPAND handled by this instance into a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * This field and the loader below are written on the worker thread and read from
     * onStartCommand and onDestroy on the main thread, which is why they are volatile.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * In-memory copy of the last status; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status;

    public Audio305479_PlaylistManager()
    {
        super("Audio305479_PlaylistManager");
        // Only the field is set here; the preferences keep their previous value until the first
        // setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    static Intent createLoadIntent(Context context, String fileName)
    {
        // The zero maximum age means loadPlaylist accepts the saved file however old it is;
        // without this extra, onHandleIntent would fall back to its own default.
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.LOAD", null, context, Audio305479_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, too old, unreadable, or the store reports cancelled
     * or failed. A cancelled store leaves the status at LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist = null;
        // The loader is stored in the field before load() starts, so a CANCEL or onDestroy
        // arriving during the load can mark this same loader cancelled.
        playlistStore = new Playlist.PlaylistLoader();
        if (null != playlistStore)
        {
            try
            {
                // Taken before load() so the time spent opening does not count toward the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    // If timestamp is later than now, age is negative and a positive maximum rejects
                    // it. Example: maxAgeMillis 1000 with timestamp 1500 ms ago gives age 1500, so
                    // the status is STALE and the result is null.
                    long age = now - playlistStore.timestamp;
                    // A non-positive maximum age accepts a saved playlist of any age.
                    if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)
                    {
                        playlist = playlistStore.createPlaylist(this);
                        // FRESH is recorded and AudioService notified here, before onHandleIntent
                        // checks for cancellation, so a cancel arriving after load() still leaves
                        // AudioService holding this playlist while the final status becomes
                        // CANCELLED_LOADING.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught ahead of IOException, of which it is a subclass, so receivers can tell
                // NOT_FOUND apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * Reads the status last committed by setStatus from the same preferences file in private mode,
     * so no running service is needed; UNKNOWN is returned when nothing was stored yet. The stored
     * value outlives the service, so after a finished request it holds the final status, such as
     * SAVED or CANCELLED_LOADING.
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager", 0);
        if (null != sharedpreferences && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A missing playlist or a null or empty file name is reported as ERROR_SAVING without
        // touching storage; broadcastError then gets the file name as given, possibly null.
        if (null == playlist || null == fileName || fileName.equals(""))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The new loader is held in the shared field, where onDestroy can see it; onDestroy skips
        // cancelling it while the status is SAVING.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (null == playlistStore)
            return;
        try
        {
            playlistStore.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            // PLAYLIST_SAVED is sent only after SAVED has been committed, so a receiver that calls
            // readStatus already sees SAVED.
            Intent intent = new Intent();
            intent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(intent);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached only when save() threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field is updated first, then the preferences are written with commit(), which writes
     * synchronously on this worker thread, so the static helpers see the new status before any
     * broadcast that follows.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager", 0);
        if (null != sharedpreferences)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (null != editor)
            {
                editor.putString("STATUS", playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests work on.
     */
    static void setSharedPlaylist(Playlist playlist)
    {
        sharedPlaylist = playlist;
    }

    /**
     * Sends the ERROR broadcast with the current status as its reason; the file name and playlist
     * id extras are added only when non-null. Every caller sets the status first, so STATUS names
     * the failure, for example ERROR_EXPANDING or CANCELLED_LOADING.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist()
    {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return PlaylistStatus.EXPANDING == readStatus(contextwrapper);
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both helpers report true
     * while an expansion runs; isExpanding matches EXPANDING alone.
     */
    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return PlaylistStatus.LOADING == playliststatus || PlaylistStatus.EXPANDING == playliststatus;
    }

    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return PlaylistStatus.SAVING == playliststatus || PlaylistStatus.EXPANDING == playliststatus;
    }

    /**
     * The action and broadcast names and the preferences file name all start with this string; the
     * extra keys do not.
     */
    public static String getPrefix()
    {
        return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is marked cancelled only when no save is under way, while the expander is
        // cancelled whenever it is pending or running.
        if (PlaylistStatus.SAVING != status && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Playlist currentPlaylist;
        if (null != intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is committed before the file name is validated, so even an empty name
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                // This default is used only when the extra is missing; createLoadIntent always
                // supplies 0, which accepts any age.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if (fileName == null || fileName.equals(""))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checked after loadPlaylist returns, so the CANCEL flag, a cancelled loader, or
                // an expander left cancelled by an earlier expansion overrides any result,
                // including a playlist already loaded.
                if (cancelled || null != playlistStore && playlistStore.isCancelled() || null != playlistExpander && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The loaded playlist becomes the shared one before the broadcast goes
                        // out, so receivers can fetch it with getSharedPlaylist.
                        sharedPlaylist = playlist;
                        loadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else
                {
                    // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS", status.name());
                    notLoadedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            } else
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever LOAD or setSharedPlaylist left in sharedPlaylist; if
                // there is none, it ends at ERROR_EXPANDING with neither a file name nor an id.
                currentPlaylist = sharedPlaylist;
                if (null != currentPlaylist)
                {
                    String playlistId = currentPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent, and all four arrays
                    // are read unconditionally below.
                    int filesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null file name passes this test, so a save can still be requested with no
                    // name; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName))
                    {
                        boolean saveRequested = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        saveAfterExpanding = false;
                        if (saveRequested)
                            saveAfterExpanding = true;
                    }
                    Playlist expanded;
                    // Only the CANCEL flag is checked before the arrays are read; cancellation of
                    // the expander itself is checked after build().
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        expanded = null;
                        return;
                    } else
                    if (currentPlaylist != null)
                    {
                        Resources resources = getResources();
                        expanded = null;
                        if (resources != null)
                        {
                            // The expander is stored in the field before the work starts, so
                            // CANCEL or onDestroy on the main thread can cancel it midway.
                            playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (null != playlistExpander)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // Metadata is copied from the current playlist; the id and title
                                // were already passed to the constructor.
                                playlistExpander.folder = currentPlaylist.folder;
                                playlistExpander.artist = currentPlaylist.artist;
                                playlistExpander.album = currentPlaylist.album;
                                playlistExpander.imageUrl = currentPlaylist.imageUrl;
                                playlistExpander.genre = currentPlaylist.genre;
                                expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else
                    {
                        expanded = null;
                    }
                    // Checked even when build() returned a playlist, so a cancel during expansion
                    // discards the result and leaves sharedPlaylist unchanged.
                    if (null != playlistExpander && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (null != expanded)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion;
                        // sharedPlaylist is switched to the expanded one just after.
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (expanded != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            sharedPlaylist = expanded;
                            expandedIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // Saving comes after the EXPANDED status and broadcast, so receivers learn
                        // of the expansion first; the save then writes the expanded playlist and
                        // reports on its own.
                        if (saveAfterExpanding)
                            savePlaylist(expanded, fileName);
                        return;
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist commits SAVING again unless its inputs are invalid, in which case
                // the status goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist, intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME"));
                return;
            } else
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.CANCEL".equals(action))
                return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Handled here on the main thread, ahead of the queue, so a CANCEL reaches a load or
        // expansion still running on the worker thread; onHandleIntent does nothing with CANCEL if
        // it gets there.
        if (null != intent && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (null != playlistStore)
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (null != playlistExpander)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so it outlives any one service instance and the result of a LOAD or EXPAND stays
     * available to later requests and to getSharedPlaylist.
     */
    private static Playlist sharedPlaylist;
}
