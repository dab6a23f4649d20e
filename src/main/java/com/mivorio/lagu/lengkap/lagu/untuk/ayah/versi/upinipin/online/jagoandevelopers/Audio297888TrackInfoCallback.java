/*
 * Fills Audio297888's trackInfo fields from a track-info lookup for one AudioItem, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item, the tag fields from the
 * result, and the shoutcast field and scroll position are reset.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297888TrackInfoCallback implements TrackInfoCallback {
	final Audio297888 audio;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        audio .removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = this.item.title;
        // Null info resets artist, album and year to "" so no stale tags remain.
        if(trackInfo!=null)
        {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum= trackInfo.album;
            audio.trackInfoYear=trackInfo.year;
        }else{
            audio.trackInfoArtist="";
            audio.trackInfoAlbum="";
            audio.trackInfoYear="";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
                // The pending item is cleared only after every field is written.
                audio.trackInfoItem = null;
        audio.showDialog(2);
	}


	Audio297888TrackInfoCallback(Audio297888 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
}
