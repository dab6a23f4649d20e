/*
 * Relays an HTML fetch outcome for one AudioItem to Audio297885: a loaded TrackResult goes to
 * showTrackInfo, and onError filters error codes.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297885StatusCallback implements HtmlFetchTask.LoadCallback {
	
	final Audio297885 outer;
	final AudioItem item;

    Audio297885StatusCallback(Audio297885 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
    }
	
	@Override
	public final void onLoaded(TrackResult trackResult) {
		// Pairs the result with the item fixed at construction.
		this.outer.showTrackInfo(this.item, trackResult);
	}
	
	@Override
	public final void onError(String url, int loadResult) {
		// Both -3 and -1 record the url as lastBadHtml; every other result is ignored.
		if (loadResult == -3) {
			this.outer.lastBad7Html = url;
		} else if (loadResult == -1) {
			this.outer.lastBad7Html = url;
		}
	}
}
