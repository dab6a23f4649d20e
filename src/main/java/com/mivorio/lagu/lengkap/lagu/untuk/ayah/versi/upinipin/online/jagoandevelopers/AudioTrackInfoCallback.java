package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * A null trackInfo leaves artist, album and year blank. The info dialog then shows only the item's
 * title and description.
 */
final class AudioTrackInfoCallback implements TrackInfoCallback {
    final Audio297898 owner;
    final AudioItem item;
    
    AudioTrackInfoCallback(final Audio297898 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request cleared before the fields are filled.
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }

        owner.infoComment = "";
        owner.infoDescription = item.description;

        owner.updateInfoDialog();
        // infoReady is set after updateInfoDialog and before dialog 2 is shown.
        owner.infoReady = true;
        owner.removeInfoDialog();
        owner.showDialog(2);
    }
}
