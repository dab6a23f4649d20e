/*
 * Writes a track-info lookup for one AudioItem into Audio298175's trackInfo fields, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item, artist, album and year
 * from the result.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio298175TrackInfoCallback implements TrackInfoCallback {
	final Audio298175 audio;
	final AudioItem item;
			
	Audio298175TrackInfoCallback(Audio298175 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
	final public void onTrackInfo(final TrackInfo info) {
		audio.removeDialog(3);
		// pendingTask is cleared at the start, before any field is written.
		audio.pendingTask = null;
		audio.trackInfoTitle = item.title;
		// Null info sets the three tag fields to "".
		if (info != null) {
			audio.trackInfoArtist = info.artist;
			audio.trackInfoAlbum = info.album;
			audio.trackInfoYear = info.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		// The pending track is cleared before dialog 2 is shown.
		audio.pendingTrack = null;
		audio.showDialog(2);
	}
}
