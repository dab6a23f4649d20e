/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio297895: a loaded result goes to
 * showTrackInfo, and some errors keep their text.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297895StatusCallback implements HtmlFetchTask.LoadCallback {
	
	final AudioItem item;
	final Audio297895 audio;
	
	Audio297895StatusCallback(Audio297895 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackResult results) {
		audio.showTrackInfo(item, results);
	}

	@Override
	public final void onError(String html, int status) {
		// Only -1 and -3 store the text in lastBad7Html.
		switch (status) {
			case -1:
			case -3:
				audio.lastBad7Html = html;
				break;
		}
	}

}
