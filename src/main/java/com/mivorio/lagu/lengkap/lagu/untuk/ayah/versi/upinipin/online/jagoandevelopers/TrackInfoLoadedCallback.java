package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fills the owner's track info fields from a lookup result and shows dialog 2.
 */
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
        // removeDialog also discards the saved state of dialog 3, so it is rebuilt the next time
        // it is shown.
        owner.removeDialog(3);
        Audio298171.resetTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        // A null result leaves artist, album and year blank instead of keeping values from the
        // previous track.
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
        // The views are updated only after every field is set, and showingTrackInfo is true before
        // the menu refresh reads it.
        Audio298171.updateTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        Audio298171.refreshTrackInfoMenu(owner);
        owner.showDialog(2);
    }
}
