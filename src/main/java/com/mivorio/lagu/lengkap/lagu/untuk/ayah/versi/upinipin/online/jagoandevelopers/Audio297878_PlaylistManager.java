package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * Results go out as local broadcasts, and the status is persisted so other components can query it
 * through the static readers without an instance.
 */
public class Audio297878_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.";

	// Extras use a prefix without the "Audio297878." part:
	private static final String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public Audio297878_PlaylistManager() {
		super("Audio297878_PlaylistManager");
	}

	// Actions:
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	// Broadcasts:
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extra fields:
	private static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	// Member fields:

	// To broadcast results and status messages:
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	// Represents our current status:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Playlist that we have most recently loaded or expanded:
	private static Playlist currentPlaylist;

	// Used to load or save the current playlist:
	private volatile Playlist.PlaylistLoader loader;

	// Used to expand the template playlist that we have just loaded:
	private volatile Playlist.PlaylistExpander expander;

	// Used to flag cancellation:
	private volatile boolean cancelled;


	/**
	 * Reads the status last stored in the shared preferences.
	 *
	 * @param context : Context from which this is invoked in order
	 *        to access shared preferences of this app
	 * @return current status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// An absent key yields UNKNOWN. A stored value must be a PlaylistStatus name, because
		// valueOf throws on any other string.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String s = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(s);
			}
		}
		return result;
	}


	/**
	 * @param context : Context from which this is invoked in order
	 *        to access shared preferences of this app
	 * @return TRUE if currently EXPANDING, FALSE otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		// Reads the persisted status rather than the field, so this works from outside the
		// service.
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}


	/**
	 * @param context : Context from which this is invoked in order
	 *        to access shared preferences of this app
	 * @return TRUE if currently LOADING or EXPANDING, FALSE otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}


	/**
	 * @param context : Context from which this is invoked in order
	 *        to access shared preferences of this app
	 * @return TRUE if currently SAVING or EXPANDING, FALSE otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}


	/**
	 * Creates an intent for loading the playlist from the file with the
	 * filename specified. The maximum age is set to zero, so the loaded
	 * playlist is never considered stale.
	 *
	 * @param context : required by the calling activity
	 * @param filename : name of the playlist file to load
	 * @return Intent that can be used with startService()
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audio297878_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// Zero turns off the staleness check in loadPlaylist. Without this extra, onHandleIntent
		// defaults to 86400000 ms, which is one day.
		result.putExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 0L);
		return result;
	}


	/**
	 * Static, so the playlist outlives this service instance. It stays null until a load or expand
	 * succeeds or a caller sets it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replaces the current playlist.
	 *
	 * @param playlist : the new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// The worker thread's broadcasts rely on this being set before onHandleIntent runs.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle the "cancel" action here, outside the worker thread that runs
		// onHandleIntent(), so that it affects a load or expand in progress.
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread while onHandleIntent may be busy on the worker. The
			// flags set here are checked by the worker once load or expand returns. Super still
			// queues the intent, and onHandleIntent then ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// A loader that is saving is left alone; any other pending or running
		// loader or expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				String filename;
				long maxAge;
				Playlist template;
				// Written before validation, so isLoadingOrExpanding reports true for the whole
				// load.
				writeStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS,
						86400000L);
				// A null or empty filename is reported as ERROR_LOADING without touching the
				// loader.
				if ((filename == null) || ("".equals(filename))) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					template = loadPlaylist(filename, maxAge);
					// Cancellation is checked after loadPlaylist returns. A cancelled load
					// therefore never replaces currentPlaylist, even if it produced a playlist.
					if ((cancelled)
							|| ((loader != null) && (loader.isCancelled()))
							|| ((expander != null) && (expander.isCancelled()))) {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (template != null) {
						if (template != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful, uncancelled load.
							currentPlaylist = template;
							intent2.putExtra(EXTRA_FILENAME, filename);
							intent2.putExtra(EXTRA_PLAYLIST_ID, template.id);
							broadcaster.sendBroadcast(intent2);
						}
					} else {
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the STALE, NOT_FOUND or ERROR_LOADING status that loadPlaylist
						// wrote.
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(intent2);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist template, expanded = null;
				String templateId = "";
				int filesResId;
				int titlesResId;
				int  descriptionsResId;
				int trackTypesResId;
				writeStatus(PlaylistStatus.EXPANDING);
				// The template is whatever was last loaded. With none, the expand fails with
				// ERROR_EXPANDING and no ids in the broadcast.
				template = currentPlaylist;
				if (template != null) {
					templateId = template.id;
					// All four array ids must be supplied, since 0 is not a valid resource id for
					// getStringArray.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!("".equals(filename)))
							&& (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.id);
						return;
					} else if (template != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is stored in the field so onStartCommand can cancel it
							// from the main thread.
							expander = new Playlist.PlaylistExpander(template.id, template.title);
							if (expander != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypesString = resources.getStringArray(trackTypesResId);
								// The expander gets only the id and name through its constructor,
								// so the remaining metadata is copied from the template.
								expander.folder = template.folder;
								expander.author = template.author;
								expander.imageUrl = template.imageUrl;
								expander.description = template.description;
								expander.copyright = template.copyright;
								expanded = expander.addTracks(filenames, titles, descriptions,
										trackTypesString).build();
							}
						}
					}
					// An expander cancellation wins even when a built playlist exists.
					if ((expander != null) && (expander.isCancelled())) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
					} else if (expanded != null) {
						writeStatus(PlaylistStatus.EXPANDED);
						// Called with the template, before currentPlaylist is switched to the
						// expanded playlist.
						AudioService.onPlaylistExpanded(template);
						if (expanded != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							intent2.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(intent2);
						}
						// Saving comes after the EXPANDED broadcast. The persisted status then
						// moves on to SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				} else {
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				writeStatus(PlaylistStatus.SAVING);
				// Saves whatever is current when this intent is handled; a null playlist gives
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do: cancellation is handled in onStartCommand().
			}
		}
	}


	/**
	 * Loads the playlist from the file with the given name.
	 *
	 * @param filename : name of the playlist file to load
	 * @param maxAge : if positive and the time elapsed since the playlist was
	 *        last checked is negative or more than maxAge, then return
	 *        immediately with STALE status. If zero, the playlist is never
	 *        considered stale.
	 * @return the loaded playlist or null on failure or stale
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist template = null;
		// Assigned to the field before load so a cancel from onStartCommand reaches it.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		} else {
			long timeNow;
			long timeLastChecked;
			long msDuration;
			boolean proceed;
			try {
				// Taken before the load, so the age is measured from when the load started.
				timeNow = System.currentTimeMillis();
				loader.load(Audio297878_PlaylistManager.this, filename);
				proceed = (!loader.isCancelled() && !loader.hasFailed());
				if (proceed) {
					timeLastChecked = loader.timestamp;
					msDuration = timeNow - timeLastChecked;
					// For example, with maxAge 86400000 and a last check 90000000 ms earlier, the
					// playlist is STALE. A negative duration, where the clock is behind the stored
					// time, is also STALE.
					if ((maxAge > 0) &&
							((msDuration < 0) || (msDuration > maxAge))) {
						writeStatus(PlaylistStatus.STALE);
					} else {
						template = loader.createPlaylist(Audio297878_PlaylistManager.this);
						writeStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(template);
					}
				} else if (!loader.isCancelled()) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				writeStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return template;
	}


	/**
	 * Saves the specified playlist to the file called filename.
	 *
	 * @param playlist : the Playlist to be saved
	 * @param filename : the name of the file to write out the playlist to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null)
				|| (filename == null)
				|| ("".equals(filename))) {
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			writeStatus(PlaylistStatus.SAVING);
			// Reuses the loader field; onDestroy does not cancel it while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(Audio297878_PlaylistManager.this, filename);
					writeStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					writeStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}


	private void writeStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it. commit() writes synchronously,
		// so readStatus sees the new value once this returns.
		this.status = status;
		SharedPreferences sp = getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


	private void broadcastError(String filename, String playlistId) {
		Intent intent;
		String sStatus;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must write the status before calling this.
		sStatus = this.status.name();
		intent.putExtra(EXTRA_STATUS, sStatus);
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

}
