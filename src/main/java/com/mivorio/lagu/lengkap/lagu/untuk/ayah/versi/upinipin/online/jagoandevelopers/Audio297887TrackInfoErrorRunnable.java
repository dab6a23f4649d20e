/*
 * Handles a failed lookup on Audio297887 by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio297887TrackInfoErrorRunnable
  implements Runnable
{
  final Audio297887 activity;

  Audio297887TrackInfoErrorRunnable(Audio297887 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // No track fields are changed on this path.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
