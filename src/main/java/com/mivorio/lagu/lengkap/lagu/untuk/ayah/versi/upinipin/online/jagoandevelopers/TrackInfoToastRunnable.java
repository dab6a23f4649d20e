/*
 * Removes dialog 3 from the owning Audio298171 screen and shows a long toast saying the track info
 * could not be read, so it must run on the screen's thread.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Audio298171 owner;

    TrackInfoToastRunnable(Audio298171 basebuttonsactivity) {
        super();
        owner = basebuttonsactivity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Toast needs a thread with a Looper to run on.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
