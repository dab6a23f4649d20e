package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
    implements Runnable
{

    ShowTrackInfoErrorTask(Audio305519 audio305519)
    {
        super();
        owner = audio305519;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio305519 owner;
}
