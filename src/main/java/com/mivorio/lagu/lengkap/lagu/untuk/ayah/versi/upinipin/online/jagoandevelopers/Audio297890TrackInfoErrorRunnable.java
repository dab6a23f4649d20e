/*
 * Failure path for a lookup on Audio297890: it shows a long toast and leaves trackInfoTask,
 * gettingTrackItem and all info fields as they were.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297890TrackInfoErrorRunnable implements Runnable {

	Audio297890TrackInfoErrorRunnable(Audio297890 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the failure toast appears.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio297890 activity;

}
