package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fallback that shows dialog 2 with only the title and url, every other field blank.
 */
final class Audio297888$18 implements Runnable {
	final Audio297888 audio;

	@Override
	public final void run() {
        audio. removeDialog(3);
        audio.cancelTrackInfoRequest();
        // Request and timeout are both cleared so no late result shows the dialog a second time.
        audio.removeTrackInfoTimeout();
        audio. infoTitle = this.item .title;
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoDescription = "";
        audio.infoComment = "";
        audio.infoUrl = this. item.url;
        audio.updateTrackInfo();
        audio.trackInfoDialogShown = true;
        audio. showDialog(2);
	}

    final AudioItem item;
	Audio297888$18(Audio297888 audio,AudioItem item2) {
       this.audio=audio;
        this.item =item2;
	}
}
