/*
 * Writes a track-info lookup for one AudioItem into Audio305530's trackInfo fields, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item, the tags from the result,
 * and the shoutcast field and scroll position are reset.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305530TrackInfoCallback
  implements TrackInfoCallback
{
  final Audio305530 audio;
  final AudioItem item;

  Audio305530TrackInfoCallback(Audio305530 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before any field changes.
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.artist;
      this.audio.trackInfoAlbum = trackInfo.album;
      this.audio.trackInfoYear = trackInfo.year;
    }
    else
    {
      // Null info gives empty strings rather than null, so artist, album and year are always set.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // trackInfoItem is cleared only after every field is written, while trackInfoTask was cleared
    // at the start.
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
