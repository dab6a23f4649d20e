/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio298170: a loaded result goes to
 * showTrackInfo, and some errors keep their text.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class  Audio298170StatusCallback implements HtmlFetchTask.LoadCallback {
	final Audio298170 outer;
	final AudioItem item;

	Audio298170StatusCallback(Audio298170 audio, AudioItem audioitem) {
		super();
		outer = audio;
		item = audioitem;
	}

	@Override
	public final void onLoaded(TrackResult trackResult) {
		outer.showTrackInfo(item, trackResult);
	}

	@Override
	public final void onError(String html, int code) {
		// Only -1 and -3 overwrite lastHtml; other codes do nothing.
		switch (code) {
		case -1:
		case -3: 
			outer.lastHtml = html;
			break;
		}
	}
}
