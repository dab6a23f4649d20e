/*
 * Lookup failure on Audio297891: removes dialog 3 and shows a long toast, leaving currentTask,
 * pendingItem and the info fields untouched.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297891TrackInfoErrorRunnable implements Runnable {
	final Audio297891 activity;

	Audio297891TrackInfoErrorRunnable(final Audio297891 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
