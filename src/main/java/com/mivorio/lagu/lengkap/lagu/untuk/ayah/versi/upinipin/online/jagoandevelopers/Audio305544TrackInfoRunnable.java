/*
 * Fallback for an item with no fetched track info: both pending request fields on the activity are
 * cleared, the track-info fields come from the item alone, and dialog 2 is opened.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305544TrackInfoRunnable implements Runnable {
    final Audio305544 activity;
    final AudioItem item;

    Audio305544TrackInfoRunnable(Audio305544 audio305544, AudioItem audioItem) {
        this.activity = audio305544;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same display path as a track-info callback with no info, but pendingTrackItem is cleared here
        // before the fields are filled.
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        this.activity.pendingTrackItem = null;
        // The title always comes from the item here, whereas the callback prefers a non-empty tag
        // title.
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
