package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
* Listener class for handling the callback of a track load.
*/
final class TrackLoadListener implements HtmlFetchTask.LoadCallback
{
	final Audio297886 owner;
	final AudioItem item;
	/**
	 * Constructor with owner and item
	 * 
	 * @param owner
	 * @param item
	 */
	TrackLoadListener(Audio297886 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	/**
     * Called when a result is available.
     * 
     * @param result the loaded result
     */
	@Override
	public final void onLoaded(TrackResult result)
	{
		// Passes the result together with the item this listener was made for, so the owner knows
		// which track it belongs to.
		owner.showTrackInfo(item, result);
	}
	/**
     * Called when the callback should be used to return an error.
     * 
     * @param msg the error message
     * @param id the error code
     */
	@Override
	public final void onError(String msg, int id)
	{
		// Only the messages of error codes -3 and -1 are kept
		if ( id == -3 || id == -1 )
		{
			// Each kept message overwrites the previous one; this listener does not display it.
			owner.lastBadHtml = msg;
		}
	}

}
