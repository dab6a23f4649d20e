/*
 * Fills the activity's track info fields from a looked-up TrackInfo and shows dialog 2. It first
 * removes dialog 3 and clears the pending task, then always uses the item's description, blanks
 * the shoutcast field and resets the scroll position.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackInfoReadyCallback
    implements TrackInfoCallback
{

    final Audio297878 activity;
    final AudioItem item;

    TrackInfoReadyCallback(Audio297878 audio297878, AudioItem audioitem)
    {
        activity = audio297878;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        // A non-empty tag title stands in place of the item title.
        activity.infoTitle = trackinfo != null && trackinfo.title != null && trackinfo.title.length() > 0 ? trackinfo.title : item.title;
        // A null TrackInfo blanks artist, album and year rather than leaving values from an
        // earlier track.
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoShoutcast = "";
        activity.infoDescription = item.description;
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
