/*
 * Removes dialog 3 from the owning Audio298175 and shows the unable_to_get_track_info string as a
 * long toast; no track fields change.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio298175TrackInfoErrorRunnable implements Runnable {
	final Audio298175 audio;
		
	Audio298175TrackInfoErrorRunnable(Audio298175 audio) { this.audio = audio; }
	@Override
	final public void run() {
		audio.removeDialog(3);
		Toast toast = Toast.makeText(audio, R.string.unable_to_get_track_info, 
									 Toast.LENGTH_LONG);
		toast.show();
	}
}
