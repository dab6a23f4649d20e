package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305544StatusCallback implements HtmlFetchTask.LoadCallback {
    final Audio305544 activity;
    final AudioItem item;

    Audio305544StatusCallback(Audio305544 audio305544, AudioItem audioItem) {
        this.activity = audio305544;
        this.item = audioItem;
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; every other error code is ignored.
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = message;
        }
    }

    @Override
    public final void onLoaded(TrackResult trackMetadata) {
        // The received metadata is handed to showTrackInfo together with the item this listener was
        // created for.
        this.activity.showTrackInfo(this.item, trackMetadata);
    }
}
