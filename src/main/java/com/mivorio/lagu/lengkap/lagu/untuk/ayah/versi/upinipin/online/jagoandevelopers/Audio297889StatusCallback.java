/*
 * Handles an HtmlFetchTask outcome for one AudioItem on behalf of Audio297889: onResult passes the
 * TrackResult on with the item, and onStatus keeps the message for codes -3 and -1.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297889StatusCallback implements HtmlFetchTask.LoadCallback {
    Audio297889StatusCallback(Audio297889 audio297889, AudioItem audioItem1) {
        owner = audio297889;
        audioItem = audioItem1;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        // The owner, the item and the result are handed to access$3300 unchanged.
        Audio297889.access$3300(owner, audioItem, trackresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        switch (i) {
            case -3: 
            case -1: 
                owner.statusMessage = s;
                // fall through

            case -2: 
            default:
                return;
        }
    }

    final Audio297889 owner;
    final AudioItem audioItem;
}
