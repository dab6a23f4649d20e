/*
 * Shows dialog 2 for one AudioItem with no lookup result. It fills Audio305479's trackInfo fields
 * from the item's title and description and blanks every tag field.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305479TrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio305479 activity;

    Audio305479TrackInfoRunnable(Audio305479 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // Unlike the callback, the task and pending item are both cleared before the fields are
        // written.
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
