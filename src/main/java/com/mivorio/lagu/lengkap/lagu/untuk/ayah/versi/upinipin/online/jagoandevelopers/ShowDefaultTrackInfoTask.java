/*
 * Fallback that drops any pending track lookup on the owner, then fills the owner's track-info
 * fields from the item alone.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Shows dialog 2 with only the item's title and description; the other fields are blank.
 */
final class ShowDefaultTrackInfoTask implements Runnable
{
    final Audio305519 owner;
    final AudioItem item;

    ShowDefaultTrackInfoTask(Audio305519 audio305519, AudioItem audioitem)
    {
        super();
        owner = audio305519;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Both lookup references are set to null, as TrackInfoLoadCallback also does, and every
        // field is assigned before showDialog(2) is called.
        owner.trackInfoTask = null;
        owner.gettingTrackInfo = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
