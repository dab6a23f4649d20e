/*
 * Failure path for a track-info lookup on Audio297889; it leaves every info field and
 * trackInfoRequested unchanged.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

/**
 * Replaces dialog 3 with a toast instead of the info dialog.
 */
final class Audio297889TrackInfoErrorRunnable
    implements Runnable
{

    Audio297889TrackInfoErrorRunnable(Audio297889 audio297889)
    {
        owner = audio297889;
    }

    @Override
    public final void run()
    {
        // Runs before the toast, so dialog 3 is gone when the toast appears.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio297889 owner;
}
