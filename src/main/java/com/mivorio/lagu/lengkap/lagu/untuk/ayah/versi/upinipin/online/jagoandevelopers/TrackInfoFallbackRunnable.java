package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Shows dialog 2 with only the item's own title and description, leaving the other fields blank.
 */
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
        Audio298171.resetTrackInfo(owner);
        // Unlike TrackInfoLoadedCallback, the menu refresh runs here before showingTrackInfo is
        // set to true.
        Audio298171.refreshTrackInfoMenu(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio298171.updateTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
