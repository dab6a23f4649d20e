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
		owner.clearData();
		// Unlike TrackInfoLoadListener, cacheData runs here before the detail fields are set.
		owner.cacheData();
		owner.detailsTitle = item.title;
		// No track info is used; only the title and URL come from the item.
		owner.detailsArtist = "";
		owner.detailsAlbum = "";
		owner.detailsYear = "";
		owner.detailsComment = "";
		owner.detailsUrl = item.url;
		owner.generateFinalSizes();
		owner.trackDetailsReady = true;
		owner.showDialog(2);
	}
}
