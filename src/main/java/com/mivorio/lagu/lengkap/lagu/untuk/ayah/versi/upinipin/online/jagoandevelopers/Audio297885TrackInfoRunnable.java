/*
 * Shows dialog 2 for an item without any lookup result: title and description come from the item,
 * while artist, album, year and shoutcast are blanked.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297885TrackInfoRunnable implements Runnable {
	
	final Audio297885 outer;
	final AudioItem item;

    Audio297885TrackInfoRunnable(Audio297885 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
    }
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.trackInfoTask = null;
		this.outer.gettingTrackInfo = null;
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		// trackInfoScrollY restarts at 0 for each item shown.
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
