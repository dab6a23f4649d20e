/*
 * Fallback for Audio298175 that clears pendingTask and pendingTrack and opens dialog 2 with the
 * same field values as the null-info path of Audio298175TrackInfoCallback.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio298175TrackInfoRunnable implements Runnable {
	final Audio298175 audio;
	final AudioItem item;
	
	Audio298175TrackInfoRunnable(Audio298175 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	/**
	 * Shows the item's own title and description with every lookup field blanked.
	 */
	@Override
	final public void run() {
		audio.removeDialog(3);
		audio.pendingTask = null;
		audio.pendingTrack = null;
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		// trackInfoScrollY restarts at 0 for each item shown.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
