/*
 * Removes dialog 3 from the owning Audio298170 and shows the unable_to_get_track_info string as a
 * long toast; no track fields change.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class  Audio298170TrackInfoErrorRunnable implements Runnable {
	final Audio298170 outer;

	Audio298170TrackInfoErrorRunnable(Audio298170 audio) {
		super();
		outer = audio;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
        Toast.makeText(outer,  
                R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
	}
}
