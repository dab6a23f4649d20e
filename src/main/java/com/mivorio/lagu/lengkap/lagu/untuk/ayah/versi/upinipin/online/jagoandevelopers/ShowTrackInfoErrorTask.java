/*
 * Runnable that removes dialog 3 from the owner and shows the unable_to_get_track_info string as a
 * long toast, leaving the owner's track-info fields unchanged.
 */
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
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio305519 owner;
}
