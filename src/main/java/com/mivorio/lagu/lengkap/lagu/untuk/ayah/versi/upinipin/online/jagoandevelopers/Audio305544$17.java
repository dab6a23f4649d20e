package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305544$17 implements TrackInfoListener {
    final Audio305544 activity;
    final AudioItem item;

    Audio305544$17(Audio305544 audio305544, AudioItem audioItem) {
        this.activity = audio305544;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the fetched details.
        this.activity.removeDialog(3);
        Audio305544.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment field is always cleared, whether or not track info arrived.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audio305544.access$5100(this.activity);
        this.activity.showingInfoDialog = true;
        Audio305544.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
