/*
 * Writes a track-info lookup for one AudioItem into Audio305544's trackInfo fields, then removes
 * dialog 3 and shows dialog 2. Unlike the other callbacks, the title may come from the result; the
 * description always comes from the item.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305544TrackInfoCallback implements TrackInfoCallback {
    final Audio305544 activity;
    final AudioItem item;

    Audio305544TrackInfoCallback(Audio305544 audio305544, AudioItem audioItem) {
        this.activity = audio305544;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // For the title below: info titled "Live" gives "Live", while an empty title, a null title
        // or null info all give item.title.
        this.activity.pendingTask = null;
        // A non-empty tag title stands in place of the item's own title.
        this.activity.trackInfoTitle = trackInfo != null && trackInfo.title != null && trackInfo.title.length() > 0
                ? trackInfo.title : this.item.title;
        // With non-null info, artist, album and year are copied as they are, even when null; only
        // null info turns them into "".
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // pendingTrackItem is cleared only after every field is set, while pendingTask was cleared
        // at the start.
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
