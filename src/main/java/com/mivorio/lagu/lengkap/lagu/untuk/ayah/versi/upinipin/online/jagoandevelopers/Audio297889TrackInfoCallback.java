/*
 * Fills Audio297889's info fields from a track-info lookup for one AudioItem, then removes dialog
 * 3 and shows dialog 2. It stores genre where the other callbacks store year, keeps the item's url
 * and leaves infoDescription empty.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297889TrackInfoCallback implements TrackInfoCallback {
    Audio297889TrackInfoCallback(Audio297889 audio297889, AudioItem audioItem1) {
        owner = audio297889;
        audioItem = audioItem1;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        // The owner's helpers run at fixed points: access$5300 before the fields, access$5100
        // after them, access$5500 after trackInfoRequested is set.
        Audio297889.access$5300(owner);
        owner.infoTitle = audioItem.title;
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoDescription = "";
        owner.infoUrl = audioItem.url;
        Audio297889.access$5100(owner);
        owner.trackInfoRequested = true;
        Audio297889.access$5500(owner);
        owner.showDialog(2);
    }

    final Audio297889 owner;
    final AudioItem audioItem;
}
