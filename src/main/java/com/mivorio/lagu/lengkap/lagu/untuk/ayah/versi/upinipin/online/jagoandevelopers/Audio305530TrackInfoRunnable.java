/*
 * Shows dialog 2 for one AudioItem without lookup data. It fills Audio305530's trackInfo fields
 * from the item's title and description, blanks the rest and resets the scroll position.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305530TrackInfoRunnable
  implements Runnable
{
  final Audio305530 audio;
  final AudioItem item;

  Audio305530TrackInfoRunnable(Audio305530 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Used when no track info is available, so artist, album, year and shoutcast are blank.
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    // Task and pending item are both cleared before the fields are written, the reverse of the
    // callback's order.
    this.audio.trackInfoItem = null;
    this.audio.trackInfoTitle = this.item.title;
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
