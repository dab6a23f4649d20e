/*
 * Fallback for Audio297890 that opens dialog 2 with the item's title and description and blank
 * artist, album, year and shoutcast, matching the null path of Audio297890TrackInfoCallback.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297890TrackInfoRunnable implements Runnable {
	
	final AudioItem item;
	
	Audio297890TrackInfoRunnable(Audio297890 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.gettingTrackItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// trackInfoScrollY restarts at 0 for each item shown.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio297890 activity;

}
