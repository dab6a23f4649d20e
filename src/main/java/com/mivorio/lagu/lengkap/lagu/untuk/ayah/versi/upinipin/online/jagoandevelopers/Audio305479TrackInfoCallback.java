/*
 * Writes a track-info lookup for one AudioItem into Audio305479's trackInfo fields, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item, artist, album and year
 * from the result, and the shoutcast field and scroll position are reset.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305479TrackInfoCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audio305479 activity;

    Audio305479TrackInfoCallback(Audio305479 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // Null info resets the three tag fields to "" so no stale values remain.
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
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The pending item is cleared only after every field is set.
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
