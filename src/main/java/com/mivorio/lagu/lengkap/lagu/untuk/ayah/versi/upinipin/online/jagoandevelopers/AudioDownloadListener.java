/*
 * Forwards a fetch result for one AudioItem to its owner. onLoaded hands the TrackResult to
 * showTrackInfo, while onError keeps the message in owner.lastBadHtml only for response codes -3
 * and -1 and ignores all other codes.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class AudioDownloadListener implements HtmlFetchTask.LoadCallback {

    final Audio297898 owner;
    final AudioItem item;

    AudioDownloadListener(final Audio297898 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackResult trackResult) {
        owner.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(final String message, final int responseCode) {
        if (responseCode == -3 || responseCode == -1) {
            owner.lastBadHtml = message;
        }
    }

}
