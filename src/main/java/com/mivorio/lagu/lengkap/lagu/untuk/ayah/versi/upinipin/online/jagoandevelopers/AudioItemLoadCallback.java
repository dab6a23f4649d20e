/*
 * Forwards a fetch result for one audio item to the owner's showTrackInfo; on error it stores the
 * message in the owner's lastHtml only for codes -3 and -1 and drops all other errors.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class AudioItemLoadCallback implements HtmlFetchTask.LoadCallback
{
    final Audio305519 owner;
    final AudioItem item;

    AudioItemLoadCallback(Audio305519 audio305519, AudioItem audioitem)
    {
        super();
        owner = audio305519;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackResult trackresult)
    {
        owner.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == -3 || code == -1)
            owner.lastHtml = message;
    }
}
