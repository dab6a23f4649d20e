package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
* Runnable class for handling display of track details dialog.
*/
final class ShowTrackDetailsRunnable implements Runnable
{
	final Audio297886 owner;
	final AudioItem item;
	/**
	 * Constructor with owner and item
	 * 
	 * @param owner
	 * @param item
	 */
	ShowTrackDetailsRunnable(Audio297886 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	/**
     * Display the track details dialog.
     */
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		// Unlike TrackInfoLoadListener, cacheData runs here before the detail fields are set.
		owner.gettingTrackItem = null;
		owner.trackInfoTitle = item.title;
		// No track info is used; only the title and description come from the item.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
