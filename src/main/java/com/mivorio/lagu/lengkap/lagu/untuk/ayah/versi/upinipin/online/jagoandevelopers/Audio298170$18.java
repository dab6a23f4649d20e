package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Fills the same fields as the null-info path of Audio298170$17, using only the item's title and
 * description, then shows dialog 2.
 */
final class  Audio298170$18 implements Runnable {
	final Audio298170 outer;
	final AudioItem item;

	Audio298170$18(Audio298170 audio, AudioItem audioitem) {
		super();
		outer = audio;
		item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audio298170.access$5300(outer);
		Audio298170.access$5500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audio298170.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
