/*
 * Writes a track-info lookup for one AudioItem into Audio297895's trackInfo fields, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item, artist, album and year
 * from the result.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297895TrackInfoCallback implements TrackInfoCallback {
	
	final AudioItem item;
	final Audio297895 audio;
	
	Audio297895TrackInfoCallback(Audio297895 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.title;
		// With null info the three tag fields are set to "" rather than left from the previous
		// track.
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
		audio.trackInfoItem = null;
		audio.showDialog(2);
	}

}
