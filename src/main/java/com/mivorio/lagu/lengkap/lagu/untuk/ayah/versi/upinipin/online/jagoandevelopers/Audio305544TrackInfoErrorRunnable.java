/*
 * Failure path of a track-info request on Audio305544; unlike the fallback runnable, it leaves
 * pendingTask, pendingTrackItem and every track-info field untouched.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio305544TrackInfoErrorRunnable implements Runnable {
    final Audio305544 activity;

    Audio305544TrackInfoErrorRunnable(Audio305544 audio305544) {
        this.activity = audio305544;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is dismissed, and no info dialog is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
