/*
 * Routes an HtmlFetchTask outcome for one AudioItem to Audio297891: a loaded result goes to
 * showTrackInfo, and some errors store their text.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297891StatusCallback implements HtmlFetchTask.LoadCallback {
	final Audio297891 activity;
	final AudioItem item;

	Audio297891StatusCallback(final Audio297891 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackResult trackResult) {
		activity.showTrackInfo(this.item, trackResult);
	}

	@Override
	public final void onError(final String s, final int n) {
		// Only codes -3 and -1 overwrite lastBadHtml; other codes do nothing.
		if (n == -3 || n == -1) {
			activity.lastBadHtml = s;
		}
	}
}
