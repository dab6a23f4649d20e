/*
 * Failure path of a track-info request: dialog 3 is removed from the owner activity and a long
 * toast reports the failure.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio298177TrackInfoErrorRunnable implements Runnable {
    final Audio298177 owner;

    Audio298177TrackInfoErrorRunnable(Audio298177 optionsactivity) {
        owner = optionsactivity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
