/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio305530: a loaded result goes to
 * showTrackInfo, and some error messages are kept.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305530StatusCallback implements com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.HtmlFetchTask.LoadCallback {
	final Audio305530 audio;
	final AudioItem item;

	Audio305530StatusCallback(Audio305530 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackResult trackResult) {
		// The result is shown for the item this callback was built with, not for whatever item is
		// current.
		audio.showTrackInfo(item, trackResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 update lastBadHtml; all other codes are ignored.
		if ((code == -3) || (code == -1)) {
			audio.lastBadHtml = message;
		}
	}
}
