package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** One track of a playlist: a bundled asset, a remote file or a live stream. */
public class AudioItem implements Parcelable {
    /** Where a track comes from; its name, in lower case, is the track's entry in R.array.*_track_types. */
    public enum SourceType {
        ASSET, REMOTE, STREAM;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type a track-types entry ("asset", "remote" or "stream") names, or null for any other entry. */
        static SourceType of(String name) {
            for (SourceType type : values()) {
                if (type.name().toLowerCase(Locale.US).equals(name)) return type;
            }
            return null;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.ASSET, "", "", "");

    public final String uri;
    public final String title;
    public final String description;
    public final SourceType source;
    public final String album;
    public final String artist;
    public final String year;

    AudioItem(String uri, String title, String description, SourceType source, String album, String artist, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    /** The shared stand-in that matches no real track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == SourceType.ASSET;
    }

    /** A remote file, which can be downloaded into the cache. */
    public boolean isCacheable() {
        return source == SourceType.REMOTE;
    }

    /** A track whose uri is an internet address, which share texts show. */
    public boolean isRemote() {
        return source != SourceType.ASSET;
    }

    /** The same track: the same uri and source, whichever playlist instance holds it. */
    public boolean isSameAs(AudioItem other) {
        return other != null && this != EMPTY && other != EMPTY && source == other.source && uri.equals(other.uri);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uri", uri).put("title", title).put("description", description)
                .put("type", source.name().toLowerCase(Locale.US)).put("album", album).put("artist", artist).put("year", year);
    }

    static AudioItem fromJson(JSONObject json) throws JSONException {
        SourceType source = SourceType.of(json.getString("type"));
        if (source == null) throw new JSONException("Unknown track type: " + json.getString("type"));
        return new AudioItem(json.getString("uri"), json.optString("title"), json.optString("description"), source,
                json.optString("album"), json.optString("artist"), json.optString("year"));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(source.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), SourceType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
