package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio305544$18 implements Runnable {
    final Audio305544 activity;
    final AudioItem item;

    Audio305544$18(Audio305544 audio305544, AudioItem audioItem) {
        this.activity = audio305544;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same display path as a track-info callback with no info, but access$5500 runs here
        // before the fields are filled.
        this.activity.removeDialog(3);
        Audio305544.access$5300(this.activity);
        Audio305544.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audio305544.access$5100(this.activity);
        this.activity.showingInfoDialog = true;
        this.activity.showDialog(2);
    }
}
