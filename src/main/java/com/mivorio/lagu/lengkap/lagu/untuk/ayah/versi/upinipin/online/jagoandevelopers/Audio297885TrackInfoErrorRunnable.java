/*
 * Handles a failed track-info lookup on Audio297885: removes dialog 3, then shows a long toast,
 * touching no track fields.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297885TrackInfoErrorRunnable implements Runnable {
	
	final Audio297885 outer;

    Audio297885TrackInfoErrorRunnable(Audio297885 outer) {
		this.outer = outer;
    }
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
