/*
 * Keeps an in-memory map of audio cache entries keyed by source URI and drives separate
 * downloader, saver, loader and updater services through intents, then reacts to their local
 * broadcasts by updating entry state and rebroadcasting results to the UI. onCreate registers the
 * four receivers and onDestroy unregisters them, then starts a save if the map changed since the
 * last confirmed save. A static registry maps cache file names to map instances; it is filled
 * before a saver starts and read when switching or merging cache files. The fields currentFile,
 * savingFile, loadingFile and pendingFile record which file is live, being saved, being loaded and
 * waiting to load. activeCount counts downloads and keeps the service in the foreground until it
 * returns to zero.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients receive a ServiceBinder wrapping this instance and call its public methods
 * directly; started clients send actions handled in onStartCommand.
 */
public class AudioCacheService extends Service implements PlaybackHolder {

    /**
     * Static, so it outlives any one service instance; it is created lazily as a ConcurrentHashMap
     * in putCacheMap and stays null until the first registration, which getCacheMap treats as "no
     * map".
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    // Broadcaster
    LocalBroadcastManager broadcaster;

    // Handlers for incoming messages from download, load, save, and update.
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Each receiver is non-null only between onCreate and onDestroy; the null checks in onCreate
     * keep a receiver from being registered twice.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    // Notifications
    private NotificationManager notificationManager;
    /**
     * Created once by getNotificationBuilder and reused, so every progress update and the
     * foreground notification share the same builder settings.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Raised by each download() call that passes the pending check and lowered by
     * onDownloadFinished; when it reaches zero the service saves if needed and leaves the
     * foreground.
     */
    private int activeCount;

    /**
     * Both timestamps start at 0, so hasChanged is false until the first markChanged; savedAt
     * advances only when the saver reports SAVED for the file in savingFile.
     */
    private long changedAt;
    private long savedAt;
    /**
     * Empty when no save is running; startSaver refuses a second save for the same name, and any
     * SAVED, CANCELLED or ERROR result for that name clears it.
     */
    private String savingFile;
    /**
     * Empty when no load is running; startLoader refuses a duplicate load of the same name, and
     * the loader receiver clears it on a matching result.
     */
    private String loadingFile;

    /**
     * Cache file the live cacheMap belongs to; empty means none chosen yet. It is the default file
     * for the save and load actions and is sent with each download so results can be matched back
     * to it.
     */
    private String currentFile = "";
    /**
     * A file to load once the current save finishes; the saver receiver starts its loader on any
     * save outcome, and startLoader clears it when it loads that name.
     */
    private String pendingFile = "";

    /**
     * Non-null from construction until onDestroy; switchCurrent and mergeAndDelete may replace it
     * with another instance but never set it to null.
     */
    AudioCacheMap cacheMap;
    /**
     * Keys of downloads this service is tracking; the set is created on the first add and reset to
     * null when emptied, so null means no tracked downloads.
     */
    private Set<String> pendingDownloads;

    /**
     * Field initializers, including deleteCallback, run before this body, so the map gets a live
     * callback; the status listener is attached later in onCreate, once broadcaster exists.
     */
    public AudioCacheService() {
        cacheMap = new AudioCacheMap(deleteCallback);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for every bind; it only wraps this service.
        return new ServiceBinder<>(this);
    }


    @Override
    public void onCreate() {
        // Order matters: the cache directory and broadcaster must be set before the map's status
        // listener, which sends broadcasts, is attached.
        super.onCreate();

        // The network checks and the download folder need a context.
        NetworkSettings.init(this);
        // Downloads go to an "audio" folder under the app's cache directory; download() creates
        // the folder on demand with mkdirs.
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio").getPath());

        // Create BroadcastManager
        broadcaster = LocalBroadcastManager.getInstance(this);

        // Used to post download progress under the same id as the foreground notification.
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26; the id "audio_cache" must match the one given to the
        // builder in getNotificationBuilder, and the channel is low importance, hidden on the lock
        // screen and without badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Create our cacheMap instance
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            // The constructor already built a map; a new one is made only when it is null or the
            // shared EMPTY instance.
            cacheMap = new AudioCacheMap(deleteCallback);
        }
        // From here on every status change marks the map changed and is rebroadcast as
        // STATUS_CHANGE.
        cacheMap.statusListener = statusListener;

        // Initialize FileDownloader receiver
        if (downloaderReceiver == null) {
            // Listens for the downloader's five result actions; registration goes through
            // LocalBroadcastManager, so only broadcasts sent inside this process arrive.
            final IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcaster.registerReceiver(downloaderReceiver, filter);
            }
        }

        // Initialize AudioCacheSaver receiver
        if (saverReceiver == null) {
            // Listens for the saver's SAVED, CANCELLED and ERROR results.
            final IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcaster.registerReceiver(saverReceiver, filter);
                // No save is treated as running when the receiver is first registered.
                savingFile = "";
            }
        }

        // Initialize AudioCacheLoader receiver
        if (loaderReceiver == null) {
            // Listens for the loader's LOADED, FILE_NOT_FOUND, CANCELLED and ERROR results, with
            // or without the merge flag.
            final IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcaster.registerReceiver(loaderReceiver, filter);
                // No load is treated as running when the receiver is first registered.
                loadingFile = "";
            }
        }

        // Initialize AudioCacheUpdater receiver
        if (updaterReceiver == null) {
            // Listens for the updater's results, which answer requestSetDownloaded for cache files
            // other than the live one.
            final IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcaster.registerReceiver(updaterReceiver, filter);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action is matched by exact string; START and SET_ITEM fall through without work,
        // and every path returns START_NOT_STICKY, so the system does not recreate the service
        // with a null intent after killing it.
        final String action = intent.getAction();

        // Starting up
        if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.START")) {
            // Nothing to do here.
        }

        // Save cache to disk
        else if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.SAVE_CACHE")) {
            // The file name extra falls back to currentFile; if both are empty, startSaver returns
            // without starting anything.
            String filter = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
            if (filter == null || filter.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filter = currentFile;
                }
            }

            // With ONLY_IF_CHANGED the save is skipped unless a change came after the last save,
            // for example changedAt 1000 and savedAt 2000 skips, while changedAt 3000 saves.
            boolean onlyIfChanged = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ONLY_IF_CHANGED", false);

            if (!onlyIfChanged || hasChanged()) {
                saveNow(filter);
            }
        }

        // Load a cache from disk
        else if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.LOAD_CACHE")) {
            // Same fallback as the save action; startLoader ignores an empty name and a name
            // already being loaded.
            String filter = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
            if (filter == null || filter.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filter = currentFile;
                }
            }

            startLoader(filter);
        }

        // Add an item to the cache
        else if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.SET_ITEM")) {
            // Not handled here.
        }

        // Download
        else if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD")) {
            // The key is the source URI; the PendingIntent is passed on to the downloader and
            // fired when the download reports DOWNLOADED with AUTOPLAY set.
            String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
            boolean overwriteExisting = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
            PendingIntent playbackIntent = (PendingIntent)intent.getParcelableExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT");

            download(key, overwriteExisting, autoplay, playbackIntent);
        }

        // Delete from cache
        else if (action.equals("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE")) {
            // delete() does nothing when the key is missing, the network check fails or the entry
            // is not marked downloaded.
            String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
            delete(key);
        }

        return Service.START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Return true to be notified when this guy rebinds
        return true;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Receivers are unregistered first so no broadcast reaches them after cacheMap becomes null
     * below.
     */
    @Override
    public void onDestroy() {

        // Free resources
        if (downloaderReceiver != null) {
            broadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            broadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }

        if (updaterReceiver != null) {
            broadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Save if anything has changed
        saveIfChanged();

        // This runs after saveIfChanged because startSaver needs a non-null map; detaching the
        // listener and callback keeps a map that stays in the static registry from calling into
        // the destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;

        super.onDestroy();
    }


    // Interface
    public boolean download(String key) {
        // No overwrite, no autoplay; returns true if the key was queued, already cached or already
        // pending.
        return download(key, false, false, null);
    }


    /**
     * Only QUEUED or DOWNLOADING entries are cancelled; the state changes later, when the
     * downloader answers with its CANCELLED broadcast.
     */
    public void cancelDownload(String key) {
        if (cacheMap != null && key != null && !key.isEmpty()) {
            final CacheItem.CacheState s = cacheMap.getState(key);
            if (s == CacheItem.CacheState.QUEUED || s == CacheItem.CacheState.DOWNLOADING) {
                final Intent svcIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TIMESTAMP", System.currentTimeMillis());
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(svcIntent);
            }
        }
    }


    /**
     * Returns true whenever the network check passes and the entry is marked downloaded, even if
     * the path is empty or the deletion is still running; the outcome arrives as a DELETED or
     * ERROR broadcast.
     */
    public boolean delete(final String key) {
        if (cacheMap != null && key != null && !key.isEmpty()) {
            if (NetworkSettings.isAvailable() && cacheMap.isDownloaded(key)) {
                final String path = cacheMap.getPath(key);
                if (path != null && path.length() > 0) {
                    final File targetFile = new File(path);
                    if (targetFile.exists()) {
                        // Deletion runs in FileDeleteTask; on success the entry is reset to not
                        // downloaded and READY before DELETED is broadcast.
                        new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    cacheMap.setDownloaded(key, false);
                                    cacheMap.setState(key, CacheItem.CacheState.READY);
                                    sendDeleted(key, path);
                                } else {
                                    sendErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        }).execute(path);
                    } else {
                        // The file is already gone, so the entry is reset directly and no DELETED
                        // broadcast is sent.
                        cacheMap.setDownloaded(key, false);
                        cacheMap.setState(key, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * After onDestroy cacheMap is null and callers get CacheItem.empty() instead of null.
     */
    public CacheItem getItem(String key) {
        if (cacheMap != null) {
            return cacheMap.getItem(key);
        }
        return CacheItem.empty();
    }


    /**
     * These lookups answer false or "" once the map has been released in onDestroy.
     */
    public boolean contains(String key) {
        if (cacheMap != null) {
            return cacheMap.contains(key);
        }
        return false;
    }


    public boolean isDownloaded(String key) {
        if (cacheMap != null) {
            return cacheMap.isDownloaded(key);
        }
        return false;
    }


    public String getPath(String key) {
        if (cacheMap != null) {
            return cacheMap.getPath(key);
        }
        return "";
    }


    /** The full path of a file name in the cache directory. */
    public String getCachePath(String fileName) {
        if (cacheMap != null) {
            return new File(cacheMap.getDirectory(), fileName).getPath();
        }
        return "";
    }


    /**
     * filter must be non-null; an empty name does nothing. The loader is asked to load the file
     * with MERGE_AND_DELETE, and its LOADED result is handled by mergeAndDelete in the loader
     * receiver.
     */
    public void mergeCacheFile(String filter) {
        if (filter.length() > 0) {
            // Determine if this file has been previously not found.
            boolean skipped = false;
            if (filter.length() > 0) {
                // A name recorded by markNotFound is skipped, so a file that was missing once is
                // never requested for merging again.
                SharedPreferences sp = getSharedPreferences(PREFERENCE, 0);
                if (sp != null) {
                    skipped = sp.getBoolean(NOT_FOUND_PREFIX +  filter, false);
                }
            }
            if (!skipped && !filter.equals(currentFile)) {
                // Start a Loader to merge into the current cacheMap and delete it.
                final Intent svcIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", filter);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.MERGE_AND_DELETE", true);
                startService(svcIntent);
            }
        }
    }


    /**
     * Three cases: no map adopts the file without merging; no current file adopts it and merges
     * the unnamed live entries into it; otherwise the live map is registered and saved under the
     * old name before switching. Example: current "a", filter "b" gives cacheMaps["a"] = live map,
     * a save of "a", then switchCurrent("b", false).
     */
    public void useCacheFile(String filter) {
        if (filter.length() > 0) {
            if (cacheMap == null) {
                switchCurrent(filter, false);
            } else if (!filter.equals(currentFile)) {
                if (currentFile == null || currentFile.length() <= 0) {
                    switchCurrent(filter, true);
                } else {
                    // Registering the old map under its name lets a later switch back to it reuse
                    // this instance instead of reloading from disk.
                    putCacheMap(currentFile, cacheMap);
                    saveNow(currentFile);
                    switchCurrent(filter, false);
                }
            }
        }
    }


    /**
     * Progress and state setters are ignored once the map has been released.
     */
    public void setProgress(String key, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(key, progress);
        }
    }


    public void setState(String key, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setState(key, state);
        }
    }


    public void setDownloaded(String key, boolean downloaded) {
        if (cacheMap != null) {
            cacheMap.setDownloaded(key, downloaded);
        }
    }


    // private
    private PlaybackHolder.StatusListener listener;

    /**
     * An empty path is ignored and a null map removes the entry for that path; otherwise the map
     * replaces any previous one under the same path.
     */
    public static void putCacheMap(String path, AudioCacheMap cacheMap) {
        if (path == null || path.length() == 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (cacheMap == null) {
            cacheMaps.remove(path);
        } else {
            cacheMaps.put(path, cacheMap);
        }
    }


    /**
     * Returns null for an empty path, before any registration, or when no map is registered under
     * the path.
     */
    public static AudioCacheMap getCacheMap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (cacheMaps == null) {
            return null;
        }
        return cacheMaps.get(path);
    }


    /**
     * Given to every map this service creates or adopts; it turns a deletion result into a DELETED
     * broadcast or an ERROR broadcast with the unable_to_delete_file text formatted with the path.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDeleted(String key, String path, boolean success) {
            if (success) {
                sendDeleted(key, path);
            } else {
                sendErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };


    /**
     * Attached to every map this service adopts; each status change marks the map changed, so the
     * next saveIfChanged persists it, then informs the UI and the player listener.
     */
    private PlaybackHolder.StatusListener statusListener = new PlaybackHolder.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState state) {
            markChanged();

            // Broadcast to the UI.
            final Intent chgIntent = new Intent();
            chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.STATUS_CHANGE");
            chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state travels as its enum name, so receivers can turn it back with
            // CacheState.valueOf.
            chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATUS", state.name());
            chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILE", key);

            broadcaster.sendBroadcast(chgIntent);

            // Notify the player
            if (listener != null) {
                listener.onStatusChanged(key, state);
            }
        }
    };


    /**
     * current is true only when the broadcast names the live cache file; events for another file
     * are still applied when the live map holds the key.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String thisAction = intent.getAction();
            final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUDIO_CACHE_FILENAME");
            // Example: a download started while "a" was live, then the service switched to "b";
            // its DOWNLOADED broadcast carries "a", so current is false, the live map is updated
            // only if it holds the key, and the updater is asked to update "a".
            final boolean current = (filterExtra != null && filterExtra.equals(currentFile));

            // Toggle from QUEUED to DOWNLOADING
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADING".equals(thisAction)) {
                String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
                if (key != null && !key.isEmpty()) {
                    // cacheMap is used without a null check because receivers are registered only
                    // while it is non-null.
                    if (current || cacheMap.contains(key)) {
                        String path = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH");

                        cacheMap.setState(key, CacheItem.CacheState.DOWNLOADING);
                        // Adding the key here lets later DOWNLOADED, CANCELLED or ERROR results
                        // for it count as tracked.
                        addPending(key);
                        sendDownloading(key, path);
                    }
                }
            }

            // Mark this key as downloaded and broadcast our DOWNLOADED message.
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADED".equals(thisAction)) {
                // This and the DOWNLOADING check test different action strings, so at most one
                // branch of the chain runs per broadcast.
                String fromUri = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
                if (fromUri != null && !fromUri.isEmpty()) {
                    // Whether to finish the count is decided before removePending clears the key,
                    // because afterwards isPending would return false.
                    boolean decrement = false;
                    if (current || cacheMap.contains(fromUri)) {
                        String path = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH");

                        // The downloaded flag is set before the state change so the state
                        // broadcast already sees the entry as downloaded.
                        cacheMap.setDownloaded(fromUri, true);
                        cacheMap.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                        // A cancelled PendingIntent is ignored; the download still counts as
                        // finished.
                        if (autoplay) {
                            PendingIntent playbackIntent = (PendingIntent)intent.getParcelableExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT");
                            if (playbackIntent != null) {
                                try {
                                    playbackIntent.send();
                                } catch (PendingIntent.CanceledException ex) {
                                }
                            }
                        }
                        // Only finish a download that this service is tracking
                        if (current || isPending(fromUri)) {
                            decrement = true;
                        }

                        // Stop tracking this download
                        removePending(fromUri);
                        sendDownloaded(fromUri, path);
                        if (decrement) {
                            // May drop the count to zero, which saves the map if changed and
                            // removes the foreground notification.
                            onDownloadFinished();
                        }
                    }

                    // Send our updated item to the main cacheMap
                    if (!current) {
                        // The file named in the broadcast records the download through the
                        // updater; requestSetDownloaded does nothing if the name, key or path is
                        // missing, and its answer finishes any tracked count.
                        String path = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH");
                        requestSetDownloaded(filterExtra, fromUri, path, intent);
                    }
                }
            }

            // Update the progress numbers
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.PROGRESS".equals(thisAction)) {
                final String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
                if (key != null && !key.isEmpty()) {
                    if (current || cacheMap.contains(key)) {
                        // The byte counts are narrowed to int for the notification; a missing
                        // total gives a max of 0, which shows no progress bar.
                        long progress = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PROGRESS_BYTES", 0L);
                        long total = intent.getLongExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TOTAL_BYTES", 0L);

                        String path = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH");
                        // Only the last path segment is shown as the notification text.
                        String fileName = (path != null) ? getFileName(path) : "";

                        // Update the progress notification
                        final Notification notification = getNotificationBuilder()
                                .setContentText(fileName)
                                .setProgress((int)total, (int)progress, false)
                                .build();
                        // Using the foreground notification id makes each update replace it rather
                        // than post a second notification.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // Mark this item as cancelled
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.CANCELLED".equals(thisAction)) {
                // An untracked key that the live map holds gets the CANCELLED state without
                // touching the count.
                String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
                if (key != null && !key.isEmpty()) {
                    boolean decrement = false;
                    if (current || cacheMap.contains(key)) {
                        cacheMap.setState(key, CacheItem.CacheState.CANCELLED);
                        if (current || isPending(key)) {
                            decrement = true;
                        }
                    }
                    if (decrement) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }

            // Mark this item as an error
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.ERROR".equals(thisAction)) {
                // With a message, the message is broadcast in the FILE extra; without one,
                // sendError broadcasts an empty FILE.
                String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI");
                if (key != null && !key.isEmpty()) {
                    boolean decrement = false;
                    if (current || cacheMap.contains(key)) {
                        cacheMap.setState(key, CacheItem.CacheState.ERROR);
                        if (current || isPending(key)) {
                            decrement = true;
                        }

                        String msg = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                        if (msg != null && !msg.isEmpty()) {
                            final Intent errIntent = new Intent();
                            errIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.ERROR");
                            errIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILE", msg);
                            broadcaster.sendBroadcast(errIntent);
                        } else {
                            sendError();
                        }
                    }
                    if (decrement) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }


    /**
     * Only the result for the name in savingFile counts; results for other names are ignored.
     * Every matching outcome clears savingFile and starts any pending load, while only SAVED
     * advances savedAt.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String thisAction = intent.getAction();

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.SAVED".equals(thisAction)) {
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                if (filterExtra != null && filterExtra.equals(savingFile)) {
                    // Mark the time we last saved
                    markSaved();

                    // Broadcast to the UI.
                    final Intent chgIntent = new Intent();
                    chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.SAVED");
                    chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", filterExtra);
                    broadcaster.sendBroadcast(chgIntent);

                    // No longer saving
                    savingFile = "";

                    // Load the pending file
                    if (pendingFile != null && pendingFile.length() > 0) {
                        // startLoader clears pendingFile itself, except when it returns early
                        // because that file is already loading, which the next line covers.
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.CANCELLED".equals(thisAction)) {
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                if (filterExtra != null && filterExtra.equals(savingFile)) {
                    sendCancelled(filterExtra);

                    // No longer saving
                    savingFile = "";
                    // Load the pending file
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheSaver.broadcast.ERROR".equals(thisAction)) {
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                if (filterExtra != null && filterExtra.equals(savingFile)) {
                    sendError();

                    // No longer saving
                    savingFile = "";
                    // Load the pending file
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }


    /**
     * A LOADED result with the merge flag folds that file into the live map; a plain LOADED result
     * for currentFile finishes the switch begun by switchCurrent, and plain results for other
     * names are ignored.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String thisAction = intent.getAction();

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.LOADED".equals(thisAction)) {
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                if (filterExtra != null && filterExtra.length() > 0) {
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // mergeAndDelete returns false when no map is registered under the name or
                        // the name is the live file; then nothing is broadcast.
                        if (mergeAndDelete(filterExtra)) {
                            markChanged();
                            sendLoaded(filterExtra);
                        }
                    } else if (filterExtra.equals(currentFile)) {
                        // Finish switching to the loaded cache
                        switchCurrent(filterExtra, true);
                        // switchCurrent merges the entries collected while loading into the
                        // registered map and adopts it.
                        if (filterExtra.equals(pendingFile)) {
                            pendingFile = "";
                        }
                        // The merged result differs from what is on disk, so it is marked changed
                        // for the next save.
                        markChanged();

                        sendLoaded(filterExtra);

                        // No longer loading
                        loadingFile = "";
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.CANCELLED".equals(thisAction)) {
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                // Only the load in progress is reported; a cancel for any other name is ignored.
                if (filterExtra != null && filterExtra.equals(loadingFile)) {
                    sendCancelled(filterExtra);

                    // No longer loading
                    loadingFile = "";
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(thisAction)) {
                // A missing merge file is recorded so mergeCacheFile skips it later; a missing
                // live file is reported as an error, and currentFile keeps the empty map
                // switchCurrent registered for it.
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // Mark this cache file as not existing, so we won't try to read it again
                    markNotFound(AudioCacheService.this, filterExtra);
                } else if (filterExtra != null && filterExtra.equals(loadingFile)) {
                    sendError();

                    // No longer loading
                    loadingFile = "";
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.ERROR".equals(thisAction)) {
                // Errors from merge loads are dropped without a broadcast and leave loadingFile
                // unchanged.
                final String filterExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete) {
                    if (filterExtra != null && filterExtra.equals(loadingFile)) {
                        sendError();

                        // No longer loading
                        loadingFile = "";
                    }
                }
            }
        }
    }


    /**
     * Answers requests from requestSetDownloaded; any result for a tracked key finishes its count,
     * and SAVED also fires autoplay and broadcasts DOWNLOADED whether or not the key was tracked.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String thisAction = intent.getAction();

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.SAVED".equals(thisAction)) {
                final String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.KEY");
                if (key != null && key.length() > 0) {
                    final String path = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent playbackIntent = (PendingIntent)intent.getParcelableExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT");
                        if (playbackIntent != null) {
                            try {
                                playbackIntent.send();
                            } catch (PendingIntent.CanceledException ex) {
                            }
                        }
                    }
                    if (isPending(key)) {
                        removePending(key);
                        sendDownloaded(key, path);
                        onDownloadFinished();
                    } else {
                        sendDownloaded(key, path);
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.CANCELLED".equals(thisAction)) {
                final String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.broadcast.ERROR".equals(thisAction)) {
                final String key = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }


    /**
     * Stores true under "notfound_" plus the name in the "AudioCacheService" preferences; apply
     * writes in the background, and an empty or null name is ignored.
     */
    private static void markNotFound(Context context, String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(NOT_FOUND_PREFIX + path, true);
                editor.apply();
            }
        }
    }


    /**
     * A key already pending returns true with no other effect. Otherwise the download is counted
     * first, and every path that does not queue work calls onDownloadFinished to undo it. Example:
     * count 0, file already cached gives count 1, foreground, ALREADY_IN_CACHE, then count 0 and
     * foreground stopped.
     */
    public boolean download(String key, boolean overwriteExisting, boolean autoplay, PendingIntent playbackIntent) {
        if (isPending(key)) {
            return true;
        }

        // Use the temp notification, so we can go foreground immediately
        Notification notification  = getNotificationBuilder().setContentText("").build();

        // Count this download
        activeCount++;
        // Going foreground before any branch uses the notification id that later progress updates
        // replace.
        startForeground(R.id.audio_download_notification, notification);

        if (cacheMap != null && key != null && key.length() > 0) {
            // A downloaded flag whose file is gone falls through and downloads the file again.
            if (!overwriteExisting && cacheMap.isDownloaded(key)) {
                String path = cacheMap.getPath(key);
                File targetFile = new File(path);
                if (targetFile.exists()) {
                    cacheMap.setState(key, CacheItem.CacheState.READY);
                    final Intent chgIntent = new Intent();
                    chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.ALREADY_IN_CACHE");
                    chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
                    chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH", path);
                    broadcaster.sendBroadcast(chgIntent);
                    onDownloadFinished();
                    return true;
                }
            }
            boolean canUse = NetworkSettings.isAvailable();
            if (canUse) {
                // QUEUED is set before the downloader starts; its DOWNLOADING broadcast later
                // moves the entry on.
                cacheMap.setState(key, CacheItem.CacheState.QUEUED);

                // Make sure the directory exists
                File targetDir = new File(cacheMap.getDirectory());
                // The result of mkdirs is not checked, and an existing folder is fine.
                targetDir.mkdirs();

                // Get the filename
                String targetFile = cacheMap.createFilename(key);

                // Store the filename for this key
                cacheMap.setFilename(key, targetFile);

                final Intent svcIntent = new Intent(AudioCacheService.this, FileDownloader.class);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH", cacheMap.getPath(key));
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ACCEPT_HEADER", "audio/*");
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", autoplay);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUDIO_CACHE_FILENAME", currentFile);
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TIMESTAMP", System.currentTimeMillis());
                if (playbackIntent != null) {
                    svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", playbackIntent);
                }
                svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.OVERWRITE", false);

                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                svcIntent.putStringArrayListExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

                // start the service
                startService(svcIntent);

                // Tracking the key makes a repeated download() call return early instead of
                // counting twice.
                addPending(key);
                return true;
            }
        }
        // Reached when the map is null, the key is empty or the network check fails; the count
        // taken above is given back.
        onDownloadFinished();
        return false;
    }


    /**
     * Strictly greater, so a change stamped in the same millisecond as the save counts as saved.
     */
    private boolean hasChanged() {
        return changedAt > savedAt;
    }


    private void markChanged() {
        changedAt = System.currentTimeMillis();
    }


    private void markSaved() {
        savedAt = System.currentTimeMillis();
    }


    /**
     * Saves under currentFile; when that is empty, startSaver returns and nothing happens.
     */
    private void saveIfChanged() {
        if (hasChanged()) {
            System.currentTimeMillis();
            startSaver(currentFile, cacheMap);
        }
    }


    /**
     * Saves without checking timestamps, under the given name.
     */
    private void saveNow(String filter) {
        startSaver(filter, cacheMap);
    }


    /**
     * A save is skipped for an empty name, a null map, or a name already being saved until its
     * result arrives.
     */
    private void startSaver(final String filter, AudioCacheMap target) {
        if (filter == null || filter.length() == 0) {
            return;
        }

        if (target == null) {
            return;
        }

        if (filter.equals(savingFile)) {
            return;
        }

        // Launch the saver
        final Intent svcIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
        // The map is registered under the file name before the saver starts.
        putCacheMap(filter, target);
        svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", filter);
        savingFile = filter;
        // ContextCompat uses startForegroundService on API 26 and later, which requires the saver
        // to enter the foreground promptly.
        ContextCompat.startForegroundService(this, svcIntent);
    }


    /**
     * Sets loadingFile before starting so a second request for the same name is ignored until a
     * result clears it.
     */
    void startLoader(final String filter) {
        if (filter == null || filter.length() == 0) {
            return;
        }
        if (filter.equals(loadingFile)) {
            return;
        }

        final Intent svcIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", filter);
        loadingFile = filter;
        startService(svcIntent);
        if (filter.equals(pendingFile)) {
            pendingFile = "";
        }
    }


    /**
     * Returns true only if a map is registered under filter and filter is not the live file. That
     * map receives the live entries through merge, becomes the live map under currentFile, and its
     * name is dropped from the registry, marked not found and its stored file deleted. Example:
     * live "main", filter "old" leaves cacheMaps["main"] = merged map, no "old" entry, and
     * notfound_old set.
     */
    private boolean mergeAndDelete(String filter) {
        if (filter == null || filter.length() == 0) {
            return false;
        }

        if (filter.equals(currentFile)) {
            return false;
        }

        boolean found = false;
        // Lookup the cacheMap by path name
        AudioCacheMap deletable = getCacheMap(filter);
        if (deletable != null) {
            if (deletable != null) {
                // The adopted map must report deletions and status changes to this service like
                // the one it replaces.
                deletable.deleteCallback = deleteCallback;
                deletable.statusListener = statusListener;
                if (deletable != cacheMap && cacheMap != null) {
                    deletable.merge(cacheMap);
                }
                cacheMap = deletable;
                putCacheMap(currentFile, cacheMap);
            }
            // The stored cache file lives in the app's files directory, not in the audio download
            // folder under the cache directory.
            File targetFile = getFileStreamPath(filter);
            String fullPath = targetFile.getAbsolutePath();
            if (targetFile.exists()) {
                // The deletion runs in the background and its result is ignored; the not-found
                // mark below is written either way.
                new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // The result of deleting the merged file is not used.
                    }
                }).execute(fullPath);
            }

            // Mark this cache file as not existing, so we won't try to read it again
            markNotFound(this, filter);

            if (filter != null && filter.length() > 0) {
                if (cacheMaps != null) {
                    cacheMaps.remove(filter);
                }
            }
            found = true;
        }
        return found;
    }


    /**
     * With no registered map, an empty map is registered under path and a loader started; the
     * loader's LOADED result then calls this again with merge true. With a registered map, it is
     * rewired to this service, optionally given the live entries and adopted. currentFile is set
     * in both cases.
     */
    private void switchCurrent(final String path, boolean merge) {
        AudioCacheMap loaded = getCacheMap(path);
        if (loaded == null) {
            cacheMap = new AudioCacheMap(deleteCallback);
            cacheMap.statusListener = statusListener;

            // Register our new cacheMap
            putCacheMap(path, cacheMap);

            // Initiate loading
            startLoader(path);
        } else {
            loaded.deleteCallback = deleteCallback;
            loaded.statusListener = statusListener;
            // When the registered map is the live map itself, merging is skipped so it is not
            // merged into itself.
            if (merge && cacheMap != null) {
                if (loaded != cacheMap) {
                    loaded.merge(cacheMap);
                }
            }
            cacheMap = loaded;
        }

        currentFile = path;
    }


    /**
     * Tells the UI that a download started, with its source and target path.
     */
    private void sendDownloading(String key, String path) {
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.DOWNLOADING");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * Used both for downloads finished in the live map and for those finished through the updater.
     */
    void sendDownloaded(String key, String path) {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.DOWNLOADED");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    void sendDeleted(String key, String path) {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.DELETED");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", key);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * Carries an empty FILE extra, so receivers cannot tell which file failed.
     */
    void sendError() {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.ERROR");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILE", "");
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * Callers pass the cache key as path; it goes in the FILE extra and the text in ERROR_MESSAGE.
     */
    void sendErrorMessage(String path, String message) {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.ERROR");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE", message);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILE", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * Sent for both plain loads and merge loads, with the file name in FILENAME.
     */
    void sendLoaded(String path) {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.LOADED");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * Used for both save and load cancels, so receivers cannot tell which operation was cancelled.
     */
    void sendCancelled(String path) {
        // Broadcast to the UI.
        final Intent chgIntent = new Intent();
        chgIntent.setAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.broadcast.CANCELLED");
        chgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        chgIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME", path);
        broadcaster.sendBroadcast(chgIntent);
    }


    /**
     * All three values are required. The downloader's extras, including AUTOPLAY and
     * AUTOPLAY_INTENT, are copied so the updater can return them, then the file name, key and path
     * are set on top.
     */
    private void requestSetDownloaded(String filter, String key, String path, Intent downloadIntent) {
        if (filter == null || filter.isEmpty() || key == null || key.isEmpty() || path == null || path.isEmpty()) {
            return;
        }
        final Intent svcIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
        if (downloadIntent != null) {
            svcIntent.putExtras(downloadIntent.getExtras());
        }

        svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUDIO_CACHE_FILENAME", filter);
        svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.KEY", key);
        svcIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PATH", path);
        ContextCompat.startForegroundService(this, svcIntent);
    }


    /**
     * Null-safe; a null set means no tracked downloads.
     */
    boolean isPending(String key) {
        return (pendingDownloads != null && key != null && pendingDownloads.contains(key));
    }


    /**
     * ArraySet keeps memory small for the few downloads usually tracked at once.
     */
    private void addPending(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(key);
    }


    /**
     * Resetting to null when empty keeps "no tracked downloads" a single state for isPending.
     */
    private void removePending(String key) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(key);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }


    // Notification manager
    private NotificationCompat.Builder getNotificationBuilder() {
        // Built once with the downloading title, ongoing and alert-once flags; because the builder
        // is shared, progress set by one update stays on later builds until changed, for example
        // when download() builds with empty text.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }


    /**
     * The count is clamped at zero so extra finish calls cannot push it negative. Example: count 1
     * goes to 0, the map is saved if changed and the foreground notification is removed.
     */
    private void onDownloadFinished() {
        activeCount--;
        if (activeCount <= 0) {
            activeCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }


    /**
     * "/x/y/song.mp3" gives "song.mp3"; a backslash is used only when no slash is found, and a
     * path without any separator is returned as is.
     */
    private static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int pos = path.lastIndexOf('/');
        if (pos < 0) {
            pos = path.lastIndexOf('\\');
        }
        if (pos >= 0) {
            path = path.substring(pos + 1);
        }
        return path;
    }


    // Preferences
    private static final String PREFERENCE = "AudioCacheService";

    // Keys
    private static final String NOT_FOUND_PREFIX = "notfound_";
}
