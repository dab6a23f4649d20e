/*
 * Loads, saves and expands one playlist held in a static field, running each request on an
 * IntentService worker thread one at a time. Progress is kept as a PlaylistStatus in private
 * SharedPreferences so other components can query it through the static helpers, and outcomes go
 * out as local broadcasts. LOAD reads a file into the shared playlist, SAVE writes the shared
 * playlist to a file, and EXPAND builds a larger playlist from string-array resources, replaces
 * the shared one and can then save it. CANCEL is handled in onStartCommand on the main thread, so
 * it can reach a loader or expander while another intent is still being processed.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio297887_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built from this prefix, while the extra keys below are
	 * literal strings without the numbered segment.
	 */
	public static String getPackagePrefix() {
		return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297887.PlaylistManager.";
	}

	// Action IDs
	private final static String ACTION_LOAD_ACTION = getPackagePrefix()
			+ "action.LOAD";
	private final static String ACTION_SAVE_ACTION = getPackagePrefix()
			+ "action.SAVE";
	private final static String ACTION_EXPAND_ACTION = getPackagePrefix()
			+ "action.EXPAND";
	private final static String ACTION_CANCEL_ACTION = getPackagePrefix()
			+ "action.CANCEL";

	// Parameter IDs
	private final static String EXTRA_FILENAME_PARAM = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME";

	/**
	 * A value of 0 turns the staleness check in loadPlaylist off; when the extra is absent,
	 * onHandleIntent uses one day.
	 */
	private final static String EXTRA_MAX_AGE_PARAM = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource ids of string arrays read by EXPAND; an absent extra gives 0.
	 */
	public final static String EXTRA_FILES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public final static String EXTRA_PLAYLIST_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Honoured only when the filename extra is not an empty string.
	 */
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Carries the status name in NOT_LOADED and ERROR broadcasts so receivers can tell the causes
	 * apart.
	 */
	public final static String EXTRA_STATUS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS";

	public final static String ACTION_PLAYLIST_LOADED = getPackagePrefix()
			+ "broadcast.PLAYLIST_LOADED";
	public final static String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public final static String ACTION_PLAYLIST_SAVED = getPackagePrefix()
			+ "broadcast.PLAYLIST_SAVED";
	public final static String ACTION_PLAYLIST_ERROR = getPackagePrefix()
			+ "broadcast.ERROR";
	public final static String ACTION_PLAYLIST_EXPANDED = getPackagePrefix()
			+ "broadcast.PLAYLIST_EXPANDED";

	// The shared playlist in memory
	private static Playlist sharedPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status written by setStatus, used for broadcast extras and by
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept in a field so CANCEL and onDestroy can reach the loader or saver currently in use from
	 * the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	public Audio297887_PlaylistManager() {
		super("Audio297887_PlaylistManager");
	}

	static void setSharedPlaylist(Playlist sharedPlaylist) {
		Audio297887_PlaylistManager.sharedPlaylist = sharedPlaylist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Reads the same preferences file that setStatus writes and returns UNKNOWN when no status was
	 * stored yet; a stored string that is not a constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("deprecation")
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297887.PlaylistManager",
				ContextWrapper.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Puts max age 0 so a loaded file is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_ACTION, null, context,
				Audio297887_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME_PARAM, filename);
		intent.putExtra(EXTRA_MAX_AGE_PARAM, 0L);
		return intent;
	}

	/**
	 * Returns null on a stale, failed, missing or cancelled load, leaving the reason in status.
	 * The time is taken before loading, so with a max age of 86,400,000 and a file stamped
	 * 90,000,000 ms earlier the age exceeds the limit and the result is STALE; a negative age,
	 * from a timestamp in the future, is treated as stale too.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load that did not fail leaves status at LOADING and returns null;
				// onHandleIntent then reports the cancellation.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = currentTimeMillis - loader.timestamp;
					if (maxAgeMillisecs > 0
							&& (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told of the playlist before onHandleIntent stores it as the
					// shared playlist and broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Updates the field first, then writes the name with commit, which writes synchronously so a
	 * following readStatus on any thread sees the new value.
	 */
	@SuppressWarnings("deprecation")
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297887.PlaylistManager",
				MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while saving, because savePlaylist reuses the loader field for the
	 * save.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL sets the flags at once; the
	 * intent is still passed to super and queued, and onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// kill the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends the current status name, plus filename and playlist id only when they are not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME_PARAM, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * A null playlist or null or empty filename fails at once with ERROR_SAVING. Otherwise a
	 * loader wrapping the playlist writes it, and status moves SAVING, then SAVED or ERROR_SAVING
	 * with the matching broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME_PARAM, filename);
					broadcastManager.sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Dispatches on the action; each branch sets a starting status, does its work and ends with a
	 * final status and a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME_PARAM);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_PARAM,
						86400000L);
				// Status goes LOADING then straight to ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillisecs);
					// Cancellation is checked after loading whatever the result, so a playlist
					// finished just before a cancel is discarded and not shared.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							Intent loadIntent = new Intent();
							loadIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast so receivers
							// calling getSharedPlaylist see the new one.
							setSharedPlaylist(loadedPlaylist);
							loadIntent.putExtra(EXTRA_FILENAME_PARAM, filename);
							loadIntent.putExtra(EXTRA_PLAYLIST_ID,
									loadedPlaylist.id);
							broadcastManager.sendBroadcast(loadIntent);
						} else {
							Intent loadIntent = new Intent();
							loadIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING.
							loadIntent.putExtra(EXTRA_STATUS, status.name());
							loadIntent.putExtra(EXTRA_FILENAME_PARAM, filename);
							broadcastManager.sendBroadcast(loadIntent);
						}
					}
				}
			} else if (ACTION_SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME_PARAM);
				// Saves whatever the shared playlist holds now; if nothing was loaded,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);
			} else if (ACTION_CANCEL_ACTION.equals(action)) {
				// cancelling is handled in onStartCommand
			} else if (ACTION_EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getSharedPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// The id is taken before the local variable is cleared so later error
					// broadcasts can still name the playlist.
					final String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME_PARAM);
					// An empty filename disables saving, but a null filename passes this test and
					// is then rejected by savePlaylist with ERROR_SAVING.
					final boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, getSharedPlaylist().id);
						return;
					} else {
						if (getSharedPlaylist() != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander copies folder, current index, repeat and shuffle
								// modes and position, so the expanded playlist keeps the playback
								// state. A resource id left at 0 makes getStringArray throw
								// Resources.NotFoundException, which is not caught here.
								expander = new Playlist.PlaylistExpander(
										getSharedPlaylist().id, getSharedPlaylist().title);
								if (expander != null) {
									String filesArray[] = resources
											.getStringArray(filesResId);
									String titlesArray[] = resources
											.getStringArray(titlesResId);
									String descriptionsArray[] = resources
											.getStringArray(descriptionsResId);
									String trackTypesArray[] = resources
											.getStringArray(trackTypesResId);
									expander.folder = getSharedPlaylist().folder;
									expander.currentIndex = getSharedPlaylist().getCurrentIndex();
									expander.repeatMode = getSharedPlaylist().repeatMode;
									expander.shuffleMode = getSharedPlaylist().shuffleMode;
									expander.position = getSharedPlaylist().position;
									playlist = expander
											.addTracks(filesArray, titlesArray,
													descriptionsArray,
													trackTypesArray).build();
								}
							}
						}
					}
					// A cancel that reached the expander while it built tracks ends the request as
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Called while the shared field still holds the playlist from before
							// expansion; the replacement happens just after.
							AudioService.onPlaylistExpanded(getSharedPlaylist());
							if (playlist != null) {
								Intent loadIntent = new Intent();
								loadIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setSharedPlaylist(playlist);
								loadIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcastManager.sendBroadcast(loadIntent);
							}
							// Saving runs after the EXPANDED broadcast, so receivers get that
							// first and then SAVED or an error, and the final status is SAVED or
							// ERROR_SAVING.
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							// A null result here means resources were unavailable or the shared
							// playlist was gone.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			}
		}
	}
}
