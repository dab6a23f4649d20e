/*
 * Relays an HTML fetch outcome for one AudioItem to Audio298177: a loaded TrackResult goes to
 * showTrackInfo paired with that item, and onStatus keeps some status texts in lastCheckedUrl.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio298177StatusCallback implements HtmlFetchTask.LoadCallback {
    final Audio298177 owner;
    final AudioItem item;

    Audio298177StatusCallback(Audio298177 optionsactivity, AudioItem audioitem) {
        owner = optionsactivity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackResult trackresult) {
        owner.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only statuses -3 and -1 record the URL; all other codes are ignored.
        if (i == -3 || i == -1)
            owner.lastCheckedUrl = s;
    }
}
