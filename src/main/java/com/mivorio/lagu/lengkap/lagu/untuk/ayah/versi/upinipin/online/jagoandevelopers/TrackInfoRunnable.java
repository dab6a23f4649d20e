/*
 * Shows dialog 2 using only the item's own title and description, with artist, album, year and
 * shoutcast blank. The result matches the ready callback when it gets no TrackInfo. It also
 * removes dialog 3 and drops the pending task and item.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackInfoRunnable
    implements Runnable
{

    final Audio297878 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio297878 audio297878, AudioItem audioitem)
    {
        activity = audio297878;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = item.description;
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
