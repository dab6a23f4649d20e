/*
 * Shows the track-info dialog using only the item's own title and description. It removes dialog
 * 3, clears the pending task and item, blanks artist, album, year and shoutcast, resets the scroll
 * to the top, sets showingTrackInfo and then shows dialog 2.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class AudioShowInfoRunnable implements Runnable {
    final Audio297898 owner;
    final AudioItem item;
    
    AudioShowInfoRunnable(final Audio297898 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;

        owner.trackInfoTitle = item.title;

        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
