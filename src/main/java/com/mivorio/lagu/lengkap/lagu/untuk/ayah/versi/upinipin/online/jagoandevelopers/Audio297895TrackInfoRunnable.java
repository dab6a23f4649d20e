/*
 * Fallback for Audio297895 that clears trackInfoTask and trackInfoItem, fills the info fields from
 * the item's title and description with the rest blank, and opens dialog 2.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297895TrackInfoRunnable implements Runnable {
	
	final AudioItem item;
	final Audio297895 audio;
	
	Audio297895TrackInfoRunnable(Audio297895 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		// trackInfoScrollY restarts at 0 for each item.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
