/*
 * Receives a lookup result for one item, removes dialog 3, clears the owner's lookup references
 * and opens dialog 2 with the item's title and description, plus artist, album and year from the
 * result.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackInfoLoadCallback implements TrackInfoCallback
{
    final Audio305519 owner;
    final AudioItem item;

    TrackInfoLoadCallback(Audio305519 audio305519, AudioItem audioitem)
    {
        super();
        owner = audio305519;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // A null result leaves artist, album and year empty, so the dialog then shows the same
        // values ShowDefaultTrackInfoTask sets.
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.gettingTrackInfo = null;
        owner.showDialog(2);
    }
}
