package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305530$17
  implements TrackInfoCallback
{
  final Audio305530 audio;
  final AudioItem item;

  Audio305530$17(Audio305530 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Removes dialog 3 before filling the fields that dialog 2 shows.
    this.audio.removeDialog(3);
    Audio305530.access$5300(this.audio);
    this.audio.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.artist;
      this.audio.trackInfoAlbum = trackInfo.album;
      this.audio.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      // Null info gives empty strings rather than null, so artist, album and genre are always set.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoGenre = "";
    }
    this.audio.trackInfoDescription = "";
    this.audio.trackInfoLocation = this.item.location;
    Audio305530.access$5100(this.audio);
    // Marked ready only after every field is filled and before dialog 2 is shown.
    this.audio.trackInfoReady = true;
    Audio305530.access$5500(this.audio);
    this.audio.showDialog(2);
  }
}
