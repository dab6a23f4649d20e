/*
 * Lookup failure on Audio297895: removes dialog 3 and shows a long toast without touching
 * trackInfoTask, trackInfoItem or the info fields.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297895TrackInfoErrorRunnable implements Runnable {

	final Audio297895 audio;

	Audio297895TrackInfoErrorRunnable(Audio297895 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
