/*
 * Failure path of a track-info request: dialog 3 is removed, which also discards it so a later
 * showDialog(3) builds it anew, and a long toast reports the failure.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio305479TrackInfoErrorRunnable implements Runnable {
    final Audio305479 activity;

    Audio305479TrackInfoErrorRunnable(Audio305479 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The progress dialog is closed before the toast is shown.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
