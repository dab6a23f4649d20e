/*
 * Removes dialog 3 from the owning Audio297888 and shows the unable_to_get_track_info string as a
 * long toast, leaving every track field untouched.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297888TrackInfoErrorRunnable implements Runnable {
	final Audio297888 audio;

	@Override
	public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audio297888TrackInfoErrorRunnable(Audio297888 audio) {
		this.audio = audio;
	}
}
