package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

final class Audio297885$18 implements Runnable {
	
	final Audio297885 outer;
	final AudioItem item;

    Audio297885$18(Audio297885 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
    }
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audio297885.access$5300(this.outer);
		Audio297885.access$5500(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoYear = "";
		this.outer.infoShoutcast = "";
		this.outer.infoDescription = this.item.description;
		Audio297885.access$5100(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
