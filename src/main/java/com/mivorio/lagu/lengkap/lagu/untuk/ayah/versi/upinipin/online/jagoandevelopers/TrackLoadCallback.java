/*
 * Forwards a fetched track result to the activity's showTrackInfo for this item. On error it keeps
 * the returned text in lastBadHtml only for codes -3 and -1; other codes are ignored.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackLoadCallback
    implements HtmlFetchTask.LoadCallback
{

    final Audio297878 activity;
    final AudioItem item;

    TrackLoadCallback(Audio297878 audio297878, AudioItem audioitem)
    {
        activity = audio297878;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackResult trackresult)
    {
        activity.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }
}
