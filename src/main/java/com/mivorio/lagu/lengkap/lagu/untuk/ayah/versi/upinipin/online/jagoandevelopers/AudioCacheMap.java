package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by track uri. Shared through AudioCacheService's registry and touched
 * from the loader, saver and updater threads, so every access holds the map's lock. A file is stored as a JSON
 * object: uri -> {cached, fileName, state, progress}.
 */
public class AudioCacheMap {

    interface DeleteCallback {
        void onDeleted(String key, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    /** Downloads go here; AudioCacheService.onCreate sets it. */
    private static String directory = "";

    public PlaybackHolder.StatusListener statusListener;
    public DeleteCallback deleteCallback;

    private final Map<String, CacheItem> items = new HashMap<>();

    public AudioCacheMap(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    static void setDirectory(String directory) {
        AudioCacheMap.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** The entry itself, or a fresh empty one when the key is not held. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.CacheState getState(String key) {
        return getItem(key).state;
    }

    public boolean isDownloaded(String key) {
        return getItem(key).cached;
    }

    /** The full path of the key's file, or "" before a file name is set. */
    public String getPath(String key) {
        String fileName = getItem(key).fileName;
        return fileName.length() > 0 ? new File(directory, fileName).getPath() : "";
    }

    /** A file name of its own for the key: its hash, then the name the url suggests. */
    public String createFilename(String key) {
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    public synchronized void setFilename(String key, String fileName) {
        entry(key).fileName = fileName;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).cached = downloaded;
    }

    public synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    /**
     * Reports the change to statusListener. NONE removes the entry from the cache, and its file with it; the delete
     * is reported to deleteCallback.
     */
    public void setState(final String key, CacheItem.CacheState state) {
        CacheItem removed = null;
        synchronized (this) {
            if (state == CacheItem.CacheState.NONE) {
                removed = items.remove(key);
            } else {
                entry(key).state = state;
            }
        }
        if (removed != null && removed.fileName.length() > 0) {
            final String path = new File(directory, removed.fileName).getPath();
            if (new File(path).exists()) {
                new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (deleteCallback != null) {
                            deleteCallback.onDeleted(key, path, success);
                        }
                    }
                }).execute(path);
            }
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    /** Copies other's entries into this map; they replace entries under the same keys. */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new HashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(copy);
        }
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /** Reads the app-private file; a missing file throws FileNotFoundException. File access holds the class lock. */
    static synchronized AudioCacheMap read(Context context, String filename) throws IOException {
        String text = Playlist.readPrivateFile(context, filename);
        AudioCacheMap map = new AudioCacheMap(null);
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.cached = entry.getBoolean("cached");
                item.fileName = entry.getString("fileName");
                item.state = CacheItem.CacheState.valueOf(entry.getString("state"));
                item.progress = entry.getInt("progress");
                map.items.put(key, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable cache file " + filename, e);
        }
        return map;
    }

    /** Writes the app-private file through a temporary one, so a reader never sees half a file. */
    void write(Context context, String filename) throws IOException {
        JSONObject json = new JSONObject();
        try {
            synchronized (this) {
                for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                    CacheItem item = e.getValue();
                    json.put(e.getKey(), new JSONObject().put("cached", item.cached).put("fileName", item.fileName)
                            .put("state", item.state.name()).put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String temp = filename + ".tmp";
        synchronized (AudioCacheMap.class) {
            OutputStream out = context.openFileOutput(temp, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!context.getFileStreamPath(temp).renameTo(context.getFileStreamPath(filename))) {
                throw new IOException("Unable to write " + filename);
            }
        }
    }
}
