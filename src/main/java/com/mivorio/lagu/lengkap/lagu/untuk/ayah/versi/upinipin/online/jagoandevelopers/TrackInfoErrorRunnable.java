package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.widget.Toast;

/**
* Runnable class for handling track info errors.
*/
final class TrackInfoErrorRunnable implements Runnable
{
	final Audio297886 owner;
	/**
	 * Constructor with owner
	 * 
	 * @param owner
	 */
	TrackInfoErrorRunnable(Audio297886 owner)
	{
		this.owner = owner;
	}
	/**
	 * Error message display
	 */
	@Override
	public final void run()
	{
		// Removes dialog 3 as the success paths do, but shows a toast instead of dialog 2.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
