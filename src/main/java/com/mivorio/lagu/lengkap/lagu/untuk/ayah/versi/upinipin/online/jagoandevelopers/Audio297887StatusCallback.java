/*
 * Relays a TrackMetadataLoader outcome for one AudioItem to Audio297887: loaded metadata is handed
 * with that item to access$3300, and onError keeps only some messages in metadataError.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297887StatusCallback
  implements TrackMetadataLoader.LoadCallback
{
  final Audio297887 activity;
  final AudioItem item;

  Audio297887StatusCallback(Audio297887 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(TrackMetadata metadata)
  {
    Audio297887.access$3300(activity, item, metadata);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 record the message. Other codes are ignored.
    if ((code == -3) || (code == -1)) {
      activity.metadataError = message;
    }
  }
}
