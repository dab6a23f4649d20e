/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio305479: a loaded result goes to
 * showTrackInfo, and some errors keep their text.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305479StatusCallback implements HtmlFetchTask.LoadCallback {
    final AudioItem item;
    final Audio305479 activity;

    Audio305479StatusCallback(Audio305479 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackResult result) {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String badHtml, int errorCode) {
        // Codes other than -3 and -1 leave lastBadHtml unchanged.
        if ((errorCode == -3) || (errorCode == -1)) {
            activity.lastBadHtml = badHtml;
        }
    }
}
