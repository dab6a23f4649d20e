package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297887TrackInfoRunnable
  implements Runnable
{
  final Audio297887 activity;
  final AudioItem item;

  Audio297887TrackInfoRunnable(Audio297887 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // This repeats the null-trackInfo path of Audio297887TrackInfoCallback, but access$5500 runs before the
    // track fields and trackInfoAvailable are set.
    activity.removeDialog(3);
    Audio297887.access$5300(activity);
    Audio297887.access$5500(activity);
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
    activity.trackDescription = item.description;
    Audio297887.access$5100(activity);
    activity.trackInfoAvailable = true;
    activity.showDialog(2);
  }
}
