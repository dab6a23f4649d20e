package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The tracks of one screen with a cursor (the current index, -1 for none) and shuffle and repeat modes.
 * A PlaylistExpander builds it from the screen's four resource arrays; a PlaylistLoader saves it as JSON in
 * the app's private files and reads it back.
 */
public class Playlist {
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** How a list was built. */
    public enum PlaylistSource { AUTOMATIC }

    /** Why the cursor moves on: a user's request, or the end of the current track. */
    public enum AdvanceReason { MANUAL, TRACK_ENDED }

    /** The owner's playlist id (the screen's class name), sent as the PLAYLIST_ID extra. */
    public String id;
    public String title;
    /** The asset folder of the asset tracks: a track opens at folder + "/" + uri, or at uri when it is empty. */
    public String folder;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public String description, author, artist, album, genre, imageUrl, link, copyright, prefix, postfix;
    /** Playback position (ms) and auto-play flag carried from a list to its expanded copy. */
    public int position;
    public boolean autoPlay;
    /** When the tracks were built from the arrays (ms since the epoch); the loader measures the age from it. */
    long timestamp;

    private List<AudioItem> items;
    // The built order while the list is shuffled; null otherwise.
    private List<AudioItem> sequence;
    private int currentIndex = -1;

    Playlist(List<AudioItem> items) {
        this.items = items;
    }

    private List<AudioItem> items() {
        // Back in SEQUENTIAL mode, a shuffled list returns to its built order and keeps its current track.
        if (sequence != null && shuffleMode != ShuffleMode.SHUFFLE) {
            if (currentIndex != -1) currentIndex = sequence.indexOf(items.get(currentIndex));
            items = sequence;
            sequence = null;
        }
        return items;
    }

    public int size() {
        return items().size();
    }

    /** The item at index, or null outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items().get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    public int getCurrentIndex() {
        items();
        return currentIndex;
    }

    /** -1 clears the cursor; an index outside the list is ignored. */
    public void setCurrentIndex(int index) {
        if (index == -1 || isValidIndex(index)) currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == getCurrentIndex();
    }

    public AudioItem getCurrentItem() {
        return getItem(getCurrentIndex());
    }

    /** The first index holding the same track (same uri and type), or -1. */
    public int indexOf(AudioItem item) {
        List<AudioItem> list = items();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSameAs(item)) return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        List<AudioItem> list = items();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uri.equals(uri)) return i;
        }
        return -1;
    }

    /** The same owner's list, whatever its instance, tracks or order. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same instance. */
    public boolean isEqualTo(Object other) {
        return this == other;
    }

    /** The same tracks in the same order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) return false;
        for (int i = 0; i < size(); i++) {
            if (!getItem(i).isSameAs(other.getItem(i))) return false;
        }
        return true;
    }

    /** Puts the tracks in a new random order; the current track stays current. */
    public void shuffle() {
        AudioItem current = getCurrentItem();
        if (sequence == null) {
            sequence = items;
            items = new ArrayList<AudioItem>(items);
        }
        Collections.shuffle(items);
        if (current != null) currentIndex = items.indexOf(current);
    }

    /**
     * Moves the cursor on. At the end of a track, ONE_TRACK repeats it. Past the last track, ALL_TRACKS wraps
     * to the first; otherwise the cursor stays and false is returned.
     */
    public boolean next(AdvanceReason reason) {
        int index = getCurrentIndex();
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && index != -1) return true;
        if (index + 1 < size()) {
            currentIndex = index + 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && size() > 0) {
            currentIndex = 0;
        } else {
            return false;
        }
        return true;
    }

    /** Moves the cursor back; before the first track, ALL_TRACKS wraps to the last, otherwise false is returned. */
    public boolean previous() {
        int index = getCurrentIndex();
        if (index > 0) {
            currentIndex = index - 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && size() > 0) {
            currentIndex = size() - 1;
        } else {
            return false;
        }
        return true;
    }

    /** True when the arrays hold an internet track (a remote file or a stream): such a list goes through its manager. */
    public static boolean isExpandable(Context context, int typesId, int filesId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesId);
        int count = Math.min(types.length, resources.getStringArray(filesId).length);
        for (int i = 0; i < count; i++) {
            AudioItem.SourceType type = AudioItem.SourceType.of(types[i]);
            if (type != null && type != AudioItem.SourceType.ASSET) return true;
        }
        return false;
    }

    /** Called by every screen before it compares its list with the service's; the comparisons need no set-up. */
    public static void prepare() {
    }

    private JSONObject toJson() throws JSONException {
        List<AudioItem> list = items();
        List<AudioItem> built = sequence != null ? sequence : list;
        JSONArray tracks = new JSONArray();
        for (AudioItem item : built) tracks.put(item.toJson());
        JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", id).put("title", title)
                .put("folder", folder).put("shuffleMode", shuffleMode.name()).put("repeatMode", repeatMode.name())
                .put("currentIndex", currentIndex).put("position", position).put("autoPlay", autoPlay)
                .put("description", description).put("author", author).put("artist", artist).put("album", album)
                .put("genre", genre).put("imageUrl", imageUrl).put("link", link).put("copyright", copyright)
                .put("prefix", prefix).put("postfix", postfix).put("tracks", tracks);
        if (sequence != null) {
            // The shuffled order, as indexes into the tracks in their built order.
            JSONArray order = new JSONArray();
            for (AudioItem item : list) order.put(sequence.indexOf(item));
            json.put("order", order);
        }
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioItem> built = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) built.add(AudioItem.fromJson(tracks.getJSONObject(i)));
        Playlist playlist = new Playlist(built);
        JSONArray order = json.optJSONArray("order");
        if (order != null) {
            if (order.length() != built.size()) throw new JSONException("Order and tracks differ in length");
            playlist.sequence = built;
            playlist.items = new ArrayList<AudioItem>();
            for (int i = 0; i < order.length(); i++) {
                int index = order.getInt(i);
                if (index < 0 || index >= built.size()) throw new JSONException("Order index out of range: " + index);
                playlist.items.add(built.get(index));
            }
        }
        playlist.timestamp = json.getLong("timestamp");
        playlist.id = string(json, "id");
        playlist.title = string(json, "title");
        playlist.folder = string(json, "folder");
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.position = json.optInt("position");
        playlist.autoPlay = json.optBoolean("autoPlay");
        playlist.description = string(json, "description");
        playlist.author = string(json, "author");
        playlist.artist = string(json, "artist");
        playlist.album = string(json, "album");
        playlist.genre = string(json, "genre");
        playlist.imageUrl = string(json, "imageUrl");
        playlist.link = string(json, "link");
        playlist.copyright = string(json, "copyright");
        playlist.prefix = string(json, "prefix");
        playlist.postfix = string(json, "postfix");
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }

    /** The UTF-8 text of an app-private file; a missing file throws FileNotFoundException. */
    static String readPrivateFile(Context context, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    /**
     * Builds a playlist from four parallel arrays: track files (asset names or URLs), titles, descriptions and
     * types (see AudioItem.SourceType). A manager runs it on its worker thread and may cancel it from another.
     */
    public static class PlaylistExpander {
        public String id, title, folder;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String description, author, artist, album, genre, imageUrl, link, copyright, prefix, postfix;
        public int currentIndex = -1;
        public int position;
        public boolean autoPlay;
        private String[] files = {}, titles = {}, descriptions = {}, types = {};
        private volatile boolean cancelled, running, finished;

        /** A screen's expander; the screen's class name is the id until the screen sets another. */
        public PlaylistExpander(Context context) {
            id = context.getClass().getName();
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                    resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            return this;
        }

        /** The playlist, or null when cancelled, when the arrays differ in length or when a type is unknown. */
        public Playlist build() {
            running = true;
            try {
                int count = files.length;
                if (titles.length != count || descriptions.length != count || types.length != count) return null;
                List<AudioItem> items = new ArrayList<AudioItem>(count);
                for (int i = 0; i < count && !cancelled; i++) {
                    AudioItem.SourceType type = AudioItem.SourceType.of(types[i]);
                    if (type == null) return null;
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type, "", "", ""));
                }
                if (cancelled) return null;
                Playlist playlist = new Playlist(items);
                playlist.timestamp = System.currentTimeMillis();
                playlist.id = id;
                playlist.title = title;
                playlist.folder = folder;
                playlist.shuffleMode = shuffleMode;
                playlist.repeatMode = repeatMode;
                playlist.description = description;
                playlist.author = author;
                playlist.artist = artist;
                playlist.album = album;
                playlist.genre = genre;
                playlist.imageUrl = imageUrl;
                playlist.link = link;
                playlist.copyright = copyright;
                playlist.prefix = prefix;
                playlist.postfix = postfix;
                playlist.position = position;
                playlist.autoPlay = autoPlay;
                playlist.setCurrentIndex(currentIndex);
                if (shuffleMode == ShuffleMode.SHUFFLE) playlist.shuffle();
                return playlist;
            } finally {
                running = false;
                finished = true;
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isRunning() {
            return running;
        }

        /** Not built yet and not cancelled. */
        public boolean isPending() {
            return !running && !finished && !cancelled;
        }
    }

    /**
     * Saves a playlist as JSON in a file of the app's private files, or loads one back. A manager cancels it
     * from another thread by setting state to CANCELLED.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded list was built from its arrays (ms since the epoch). */
        public long timestamp;
        private Playlist playlist;
        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoaderState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoaderState.class, "state");

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. FileNotFoundException means it was never saved; other read errors throw IOException.
         * A content that is no saved playlist leaves the loader failed.
         */
        public void load(Context context, String filename) throws IOException {
            if (!begin()) return;
            String text;
            try {
                text = readPrivateFile(context, filename);
            } catch (IOException e) {
                end(LoaderState.FAILED);
                throw e;
            }
            try {
                Playlist loaded = fromJson(new JSONObject(text));
                timestamp = loaded.timestamp;
                playlist = loaded;
                end(LoaderState.FINISHED);
            } catch (JSONException | IllegalArgumentException e) {
                end(LoaderState.FAILED);
            }
        }

        /** The playlist the last load read, or null. */
        public Playlist createPlaylist(Context context) {
            return hasFailed() || isCancelled() ? null : playlist;
        }

        public void save(Context context, String filename) throws IOException {
            if (!begin()) return;
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(playlist.toJson().toString().getBytes("UTF-8"));
                end(LoaderState.FINISHED);
            } catch (IOException | JSONException e) {
                end(LoaderState.FAILED);
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        private boolean begin() {
            for (LoaderState current = state; ; current = state) {
                if (current == LoaderState.CANCELLED) return false;
                if (STATE.compareAndSet(this, current, LoaderState.RUNNING)) return true;
            }
        }

        private void end(LoaderState result) {
            for (LoaderState current = state; current != LoaderState.CANCELLED; current = state) {
                if (STATE.compareAndSet(this, current, result)) return;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }
}
