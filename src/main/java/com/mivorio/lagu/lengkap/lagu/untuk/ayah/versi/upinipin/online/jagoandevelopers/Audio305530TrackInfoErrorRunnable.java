/*
 * Failure path of a track-info request on Audio305530: dialog 3 is removed, no dialog 2 is opened,
 * and a long toast reports the failure.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

final class Audio305530TrackInfoErrorRunnable
  implements Runnable
{
  final Audio305530 audio;

  Audio305530TrackInfoErrorRunnable(Audio305530 audio)
  {
    this.audio = audio;
  }
  
  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
