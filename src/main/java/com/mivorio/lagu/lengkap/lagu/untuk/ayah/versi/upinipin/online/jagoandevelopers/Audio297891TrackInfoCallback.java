/*
 * Applies a lookup result for one AudioItem to Audio297891: it removes dialog 3, drops
 * currentTask, fills the track info fields from the result or the item, and opens dialog 2.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297891TrackInfoCallback implements TrackInfoCallback {
	final Audio297891 activity;
	final AudioItem item;

	Audio297891TrackInfoCallback(final Audio297891 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.currentTask = null;
		activity.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			// Chained assignment: trackInfoArtist is set to the empty string first, and that value
			// is then stored in trackInfoAlbum, so both end up blank.
			activity.trackInfoAlbum = (activity.trackInfoArtist = "");
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = this.item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The pending request is cleared before dialog 2 opens. Shoutcast text is always empty
		// here.
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
