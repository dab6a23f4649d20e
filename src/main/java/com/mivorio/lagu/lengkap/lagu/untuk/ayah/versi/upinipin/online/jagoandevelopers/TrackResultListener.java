/*
 * Links an HtmlFetchTask for one item to its owner: a loaded TrackResult is handed with the item
 * to showTrackInfo, and the html of some errors is kept in lastBadHtml.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class TrackResultListener implements HtmlFetchTask.LoadCallback {
    final com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171 owner;
    final AudioItem item;

    TrackResultListener(com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171 basebuttonsactivity, AudioItem audioitem) {
        super();
        owner = basebuttonsactivity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackResult trackresult) {
        owner.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String html, int error) {
        switch (error) {
            // Only error codes -1 and -3 record the html; any other code changes nothing.
            case -1:
            case -3:
                owner.lastBadHtml = html;
                break;

            default:
                break;
        }
    }
}
