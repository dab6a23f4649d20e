package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297885$17 implements TrackInfoCallback {
	
	final Audio297885 outer;
	final AudioItem item;

    Audio297885$17(Audio297885 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
    }
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audio297885.access$5300(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null trackInfo blanks artist, album and year. Title and description always come from
		// the item.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoYear = trackInfo.year;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoYear = "";
		}
		this.outer.infoShoutcast = "";
		this.outer.infoDescription = this.item.description;
		Audio297885.access$5100(this.outer);
		// Set before the dialog is shown.
		this.outer.showingTrackInfo = true;
		Audio297885.access$5500(this.outer);
		this.outer.showDialog(2);
	}
}
