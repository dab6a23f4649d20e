/*
 * Relays an HTML fetch outcome for one AudioItem to Audio298175: a loaded result goes to
 * showTrackInfo with that item, and onError filters error codes.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Records the URL for error types -1 and -3. Other types are ignored.
 */
final class Audio298175StatusCallback implements HtmlFetchTask.LoadCallback {
	final Audio298175 audio;
	final AudioItem item;
	
	Audio298175StatusCallback(Audio298175 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
	final public void onLoaded(final TrackResult result) {
		audio.showTrackInfo(item, result);
	}
	@Override
	final public void onError(final String url, final int errorType) {
		switch (errorType) {
		case -1:
		case -3:
			// Only the most recent URL is kept; each later -1 or -3 overwrites it.
			audio.lastCheckedUrl = url;
			break;
		default:
			break;
		}
	}
}
