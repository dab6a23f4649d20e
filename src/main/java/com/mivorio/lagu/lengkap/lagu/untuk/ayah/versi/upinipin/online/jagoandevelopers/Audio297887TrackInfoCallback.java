/*
 * Receives a track-info lookup result for one AudioItem on Audio297887, fills the title, artist,
 * album, genre, comment and description fields, and then shows dialog 2; access$5300, access$5100
 * and access$5500 run at fixed points in between.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297887TrackInfoCallback
  implements TrackInfoCallback
{
  final Audio297887 activity;
  final AudioItem item;

  Audio297887TrackInfoCallback(Audio297887 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown at the end.
    activity.removeDialog(3);
    Audio297887.access$5300(activity);
    activity.trackTitle = item.title;
    // A null trackInfo blanks artist, album and genre, so no values from an earlier track remain.
    if (trackInfo != null)
    {
      activity.trackArtist = trackInfo.artist;
      activity.trackAlbum = trackInfo.album;
      activity.trackGenre = trackInfo.genre;
    }
    else
    {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackDescription = item.description;
    Audio297887.access$5100(activity);
    // Set before access$5500 and showDialog(2) run.
    activity.trackInfoAvailable = true;
    Audio297887.access$5500(activity);
    activity.showDialog(2);
  }
}
