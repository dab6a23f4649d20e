package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305530$18
  implements Runnable
{
  final Audio305530 audio;
  final AudioItem item;

  Audio305530$18(Audio305530 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Used when no track info is available, so artist, album, genre and description are blank.
    this.audio.removeDialog(3);
    Audio305530.access$5300(this.audio);
    Audio305530.access$5500(this.audio);
    this.audio.trackInfoTitle = this.item.title;
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoGenre = "";
    this.audio.trackInfoDescription = "";
    this.audio.trackInfoLocation = this.item.location;
    Audio305530.access$5100(this.audio);
    // Ready is set only after every field is filled, before dialog 2 is shown.
    this.audio.trackInfoReady = true;
    this.audio.showDialog(2);
  }
}
