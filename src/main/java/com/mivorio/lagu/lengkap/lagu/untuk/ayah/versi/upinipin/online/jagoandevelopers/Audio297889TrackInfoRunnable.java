/*
 * Fallback for Audio297889 when no lookup result is used: it fills the same fields as the
 * null-result path of Audio297889TrackInfoCallback and opens dialog 2.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Shows the info dialog using only the item's title and URL. Every other info field is cleared.
 */
final class Audio297889TrackInfoRunnable implements Runnable {
    Audio297889TrackInfoRunnable(Audio297889 audio297889, AudioItem audioItem1) {
        owner = audio297889;
        audioItem = audioItem1;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio297889.access$5300(owner);
        // Unlike in the callback, access$5500 runs here before the info fields and
        // trackInfoRequested are set.
        Audio297889.access$5500(owner);
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoDescription = "";
        owner.infoUrl = audioItem.url;
        Audio297889.access$5100(owner);
        owner.trackInfoRequested = true;
        owner.showDialog(2);
    }

    final Audio297889 owner;
    final AudioItem audioItem;
}
