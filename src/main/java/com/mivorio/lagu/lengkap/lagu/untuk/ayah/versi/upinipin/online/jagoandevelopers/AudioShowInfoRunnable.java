package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Shows dialog 2 with only the item's title and description. All other fields are blanked so
 * nothing from a previous item carries over.
 */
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

        owner.clearTrackInfoRequest();
        owner.removeInfoDialog();

        owner.infoTitle = item.title;

        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;

        owner.updateInfoDialog();
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
