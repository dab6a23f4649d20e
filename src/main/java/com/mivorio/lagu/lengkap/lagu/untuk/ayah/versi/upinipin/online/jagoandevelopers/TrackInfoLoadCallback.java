package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fills the track info fields from a lookup result and shows dialog 2.
 */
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
        owner.cancelTrackInfoLookup();
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.path;
        owner.updateTrackInfo();
        // Set before refreshControls so the controls see the info as shown.
        owner.trackInfoShown = true;
        owner.refreshControls();
        owner.showDialog(2);
    }
}
