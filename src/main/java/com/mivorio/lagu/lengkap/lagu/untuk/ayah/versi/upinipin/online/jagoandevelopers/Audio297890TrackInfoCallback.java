/*
 * Fills Audio297890's trackInfo fields from a lookup result for one AudioItem, then removes dialog
 * 3 and shows dialog 2. Title and description come from the item, the tags from the result.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297890TrackInfoCallback implements TrackInfoCallback {

	final AudioItem item;
	
	Audio297890TrackInfoCallback(Audio297890 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		// Null info resets artist, album and year to "" instead of leaving the previous track's
		// values.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Fields are all set first, so dialog 2 sees this track's values.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The pending item is cleared after the trackInfo fields are written.
		activity.gettingTrackItem = null;
		activity.showDialog(2);
	}
	final Audio297890 activity;

}
