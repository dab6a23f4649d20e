/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio297890: a loaded result goes to
 * showTrackInfo, and some errors record their text.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297890StatusCallback implements HtmlFetchTask.LoadCallback {

	final AudioItem item;
	
	Audio297890StatusCallback(Audio297890 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackResult trackResult) {
		activity.showTrackInfo(item, trackResult);
	}

	@Override
	public final void onError(String html, int resultCode) {
		// Codes other than -3 and -1 leave the switch with no effect.
		switch (resultCode) {
			case -3:
			case -1:
				activity.lastBadHtml = html;
				break;
		}
	}
	final Audio297890 activity;

}
