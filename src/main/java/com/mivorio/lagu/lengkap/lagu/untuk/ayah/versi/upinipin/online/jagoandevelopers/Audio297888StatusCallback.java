/*
 * Passes an HtmlFetchTask outcome for one AudioItem to the owning Audio297888: a loaded
 * TrackResult goes to showTrackInfo with the item, and an error may record its message.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297888StatusCallback implements HtmlFetchTask.LoadCallback {
	final Audio297888 audio;
	final AudioItem item;

	@Override
	public final void onLoaded(TrackResult metadata) {
        audio.showTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String message, int code) {
        // only codes -3 and -1 keep their message
        switch (code)
        {
            case -3:
            case -1:
                audio.lastBadHtml = message;
                break;
            // Any other code, such as -2, leaves lastBadHtml as it was.
            default:
                break;
        }
	}

	Audio297888StatusCallback(Audio297888 audio, AudioItem item) {
        this.audio = audio;this.item = item;
	}
}
