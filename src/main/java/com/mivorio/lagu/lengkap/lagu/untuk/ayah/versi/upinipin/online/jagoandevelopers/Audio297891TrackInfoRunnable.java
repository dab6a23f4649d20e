/*
 * Fallback for Audio297891 that shows dialog 2 with only the item's title and description,
 * matching the null-result path of Audio297891TrackInfoCallback.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297891TrackInfoRunnable implements Runnable {
	final Audio297891 activity;
	final AudioItem item;

	Audio297891TrackInfoRunnable(final Audio297891 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.currentTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = this.item.title;
		activity.trackInfoAlbum = (activity.trackInfoArtist = "");
		// Each chained assignment stores the empty string in both fields, so artist, album, year
		// and shoutcast all end up blank.
		activity.trackInfoYear = (activity.trackInfoShoutcast = "");
		activity.trackInfoDescription = this.item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
