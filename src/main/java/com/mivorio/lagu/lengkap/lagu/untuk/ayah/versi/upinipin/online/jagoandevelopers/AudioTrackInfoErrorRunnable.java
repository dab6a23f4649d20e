/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; it reads no
 * track data.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class AudioTrackInfoErrorRunnable implements Runnable {

    final Audio297898 owner;
    
    AudioTrackInfoErrorRunnable(final Audio297898 owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
