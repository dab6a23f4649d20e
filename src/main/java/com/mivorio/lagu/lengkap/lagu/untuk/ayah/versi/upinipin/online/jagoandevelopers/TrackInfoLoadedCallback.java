/*
 * Takes the result of a track-info lookup for one item and shows it in the owner's dialog 2, after
 * removing dialog 3 and clearing the lookup task. Title and description come from the item, and
 * artist, album and year come from the TrackInfo when it is present.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audio298171 owner;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio298171 basebuttonsactivity, AudioItem audioitem) {
        super();
        owner = basebuttonsactivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackTitle = item.title;
        // A null trackinfo leaves artist, album and year as empty strings, the same outcome as
        // TrackInfoFallbackRunnable.
        if (trackinfo != null) {
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
            owner.trackYear = trackinfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        // The scroll offset is reset only after every field is set, and showingTrackInfo is true
        // before the pending item is cleared.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }
}
