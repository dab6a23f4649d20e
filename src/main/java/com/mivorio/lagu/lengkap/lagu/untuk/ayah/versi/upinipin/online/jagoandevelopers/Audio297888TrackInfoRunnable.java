package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fallback that shows dialog 2 with only the title and description, every other field blank.
 */
final class Audio297888TrackInfoRunnable implements Runnable {
	final Audio297888 audio;

	@Override
	public final void run() {
        audio. removeDialog(3);
        audio.trackInfoTask = null;
        // Task and pending item are both cleared so no late result shows the dialog a second time.
        audio.trackInfoItem = null;
        audio. trackInfoTitle = this.item .title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this. item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio. showDialog(2);
	}

    final AudioItem item;
	Audio297888TrackInfoRunnable(Audio297888 audio,AudioItem item2) {
       this.audio=audio;
        this.item =item2;
	}
}
