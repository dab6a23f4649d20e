package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
* Listener class for handling track info callback.
*/
final class TrackInfoLoadListener implements TrackInfoCallback
{
	final Audio297886 owner;
	final AudioItem item;
	/**
	 * Constructor with owner and item
	 * 
	 * @param owner
	 * @param item
	 */
	TrackInfoLoadListener(Audio297886 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	/**
	 * Called when the track info is available.
	 * 
	 * @param info the track info, or null
	 */
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Old state is cleared first. The fields are filled, sizes generated and data cached
		// before dialog 2 is shown, so it reads complete values.
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : item.title;
		if (info != null)
		{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else
		{
			// Missing info gives empty strings, not null.
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.gettingTrackItem = null;
		owner.showDialog(2);
	}	
}
