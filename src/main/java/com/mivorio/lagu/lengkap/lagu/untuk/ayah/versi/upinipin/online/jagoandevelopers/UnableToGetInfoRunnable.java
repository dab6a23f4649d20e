/*
 * Removes dialog 3 on the activity and shows a long toast with the unable_to_get_track_info
 * message in place of any track info.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class UnableToGetInfoRunnable
    implements Runnable
{

    final Audio297878 activity;

    UnableToGetInfoRunnable(Audio297878 audio297878)
    {
        activity = audio297878;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
