/*
 * Fallback for an item without fetched track info: dialog 2 opens with the item's title and
 * description and blank artist, album, year and shoutcast.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio298177TrackInfoRunnable implements Runnable {
    final Audio298177 owner;
    final AudioItem item;

    Audio298177TrackInfoRunnable(Audio298177 optionsactivity, AudioItem audioitem) {
        owner = optionsactivity;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfoViews();
        // Unlike the callback, the display is refreshed here before the fields are filled.
        owner.updateTrackInfoDisplay();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoFields();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
