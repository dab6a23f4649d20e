/*
 * Copies a track-info lookup for one AudioItem into the owning Audio297885's trackInfo fields,
 * then removes dialog 3 and shows dialog 2. Title and description come from the item; artist,
 * album and year come from the lookup result.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297885TrackInfoCallback implements TrackInfoCallback {
	
	final Audio297885 outer;
	final AudioItem item;

    Audio297885TrackInfoCallback(Audio297885 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
    }
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		this.outer.trackInfoTask = null;
		this.outer.trackInfoTitle = this.item.title;
		// With null info the three tag fields become "" instead of keeping the previous track's
		// values.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.gettingTrackInfo = null;
		this.outer.showDialog(2);
	}
}
