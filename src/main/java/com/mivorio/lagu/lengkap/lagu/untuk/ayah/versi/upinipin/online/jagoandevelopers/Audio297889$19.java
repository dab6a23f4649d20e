package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

/**
 * Replaces dialog 3 with a toast instead of the info dialog.
 */
final class Audio297889$19
    implements Runnable
{

    Audio297889$19(Audio297889 audio297889)
    {
        owner = audio297889;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio297889 owner;
}
