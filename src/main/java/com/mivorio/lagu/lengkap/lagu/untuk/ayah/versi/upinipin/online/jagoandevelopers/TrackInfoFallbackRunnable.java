/*
 * Removes dialog 3, clears the owner's pending task and item, then fills its track-info fields
 * from the item's own title and description, leaves artist, album, year and shoutcast empty, and
 * shows dialog 2.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audio298171 owner;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio298171 basebuttonsactivity, AudioItem audioitem) {
        super();
        owner = basebuttonsactivity;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Unlike TrackInfoLoadedCallback, the pending item is cleared here before showingTrackInfo
        // is set to true.
        owner.pendingTrackItem = null;
        owner.trackTitle = item.title;
        // Empty strings rather than null, matching TrackInfoLoadedCallback when no TrackInfo
        // arrives.
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
