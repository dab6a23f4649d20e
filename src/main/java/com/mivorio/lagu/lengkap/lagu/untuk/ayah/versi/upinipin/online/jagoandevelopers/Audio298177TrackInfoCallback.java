/*
 * Receives the track-info result for one AudioItem and shows it in the owner activity: dialog 3 is
 * removed, the owner's track-info fields are filled from the item and the result, then dialog 2 is
 * opened.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio298177TrackInfoCallback implements TrackInfoCallback {
    final Audio298177 owner;
    final AudioItem item;

    Audio298177TrackInfoCallback(Audio298177 optionsactivity, AudioItem audioitem) {
        owner = optionsactivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.clearTrackInfoViews();
        owner.trackInfoTitle = item.title;
        // A null result gives empty artist, album and year, so those fields never hold null here.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoFields();
        owner.showingTrackInfo = true;
        owner.updateTrackInfoDisplay();
        owner.showDialog(2);
    }
}
