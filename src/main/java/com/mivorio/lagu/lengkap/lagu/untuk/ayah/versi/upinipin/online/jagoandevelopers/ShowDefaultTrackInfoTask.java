package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Shows dialog 2 with only the item's title and path; the other fields are blank.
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
        owner.cancelTrackInfoLookup();
        owner.refreshControls();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        owner.updateTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
