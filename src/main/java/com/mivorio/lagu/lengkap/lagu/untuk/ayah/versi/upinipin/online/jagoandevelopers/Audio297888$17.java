package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fills the info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audio297888$17 implements TrackInfoListener {
	final Audio297888 audio;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        audio .removeDialog(3);
        audio.cancelTrackInfoRequest();
        audio.infoTitle = this.item.title;
        // Without track info the fields are blanked so values from an earlier track are not shown.
        if(trackInfo!=null)
        {
            audio.infoArtist = trackInfo.artist;
            audio.infoAlbum= trackInfo.album;
            audio.infoDescription=trackInfo.description;
        }else{
            audio.infoArtist="";
            audio.infoAlbum="";
            audio.infoDescription="";
        }
        audio.infoComment = "";
        audio.infoUrl = item.url;
        audio.updateTrackInfo();
        audio.trackInfoDialogShown = true;
        // The timeout is removed so its fallback does not also run after the info has been shown.
        audio.removeTrackInfoTimeout();
        audio.showDialog(2);
	}


	Audio297888$17(Audio297888 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
}
