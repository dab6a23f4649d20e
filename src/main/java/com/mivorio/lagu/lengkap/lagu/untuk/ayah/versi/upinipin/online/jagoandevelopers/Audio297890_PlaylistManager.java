/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. The worker records its progress as a
 * PlaylistStatus in a volatile field and also under the key STATUS in private shared preferences,
 * so static helpers such as getStatus and isLoading can read it from any component. A playlist
 * that loads or expands successfully is kept in a static field read through getCurrentPlaylist.
 * Expand and save both work on that stored playlist, so a load must succeed first. Cancel requests
 * are handled on the main thread in onStartCommand by flagging the running loader or expander.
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

public class Audio297890_PlaylistManager extends IntentService {

	/**
	 * Actions accepted by onHandleIntent; CANCEL is acted on earlier, in onStartCommand, and does
	 * nothing when it reaches the worker.
	 */
	private static final String ACTION_CANCEL = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.EXPAND";
	/**
	 * Actions of the local broadcasts that report results; each carries EXTRA_FILENAME or
	 * EXTRA_PLAYLIST_ID where known, and the error and not-loaded broadcasts also carry
	 * EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.ERROR";
	/**
	 * Name of the shared preferences file that holds the status under the key STATUS.
	 */
	private static final String PREFS_NAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager";
	public static final String EXTRA_FILENAME = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read as a long; when absent, onHandleIntent uses one day, while a value of 0 or less turns
	 * off the age check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Appends a dot to the preferences name, giving a prefix for keys built from it.
	 */
	public static String getPrefsPrefix() {
		return PREFS_NAME + ".";
	}

	/**
	 * Reads the status last written by setStatus and returns UNKNOWN when the preferences hold no
	 * STATUS key. The stored string goes through PlaylistStatus.valueOf, so it must be the exact
	 * name of a constant, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME , Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			String name = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, so both report true while
	 * an expand request runs.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * These fields are written by the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile. Loader and expander hold the most recent objects created
	 * and are not cleared when those finish.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and never reset, so every later load or expand handled by this
	 * service instance reports a cancelled status.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static so it outlives the service instance, which stops once its queue is empty; null until
	 * a load succeeds.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Convenience method to return an intent that
	 * starts the PlaylistManager to load the playlist passed in
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A maximum age of 0 disables the staleness check in loadPlaylist, so any cached file is
		// accepted.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audio297890_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	public Audio297890_PlaylistManager() {
		super("Audio297890_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts stay inside the app process; the manager is created here because every result
		// path uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request. The volatile flags set here are read by
		// the checks in onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader created by savePlaylist is left alone while status is SAVING, so destroying the
		// service during a save does not cancel the write through that loader.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// request the loader stop, unless in the middle of saving
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// cancel expander too!
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Writes the playlist through a new loader that wraps it. Success sets SAVED and broadcasts
	 * PLAYLIST_SAVED. A null playlist, a null or empty filename, or an IOException all fall
	 * through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * @param maxCacheMillis the maximum number of milliseconds since a cached version of a playlist
	 * 						 file was fetched. 0 or less disables the age check.
	 * @return the playlist to be loaded as matching the restrictions
	 */
	private Playlist loadPlaylist(String filename, long maxCacheMillis) {
		// Returns null for a cancelled, failed, stale or missing file, and status tells which one
		// occurred, except after a cancel. Only a fresh result sets FRESH and is passed to
		// AudioService.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the read, so the file's age is measured from when the
				// request started.
				long current = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed read sets ERROR_LOADING. A cancelled one returns null without changing
				// status, so the caller's cancel check decides what is reported.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				// Example: with maxCacheMillis at 86,400,000 (one day) and a timestamp 90,000,000
				// ms before current, the age exceeds the limit and the file is STALE. A timestamp
				// later than current gives a negative age and is also treated as stale.
				long age = current - loader.timestamp;
				if (    maxCacheMillis > 0 &&
						(age < 0 || age > maxCacheMillis)) {
					// stale
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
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
	 * The status goes into the field first and then into preferences with commit, which writes
	 * synchronously, so the value is stored before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// store status in the same place it can be retreived by other activities
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Puts the current status name in EXTRA_STATUS, so callers must set the error status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 *
	 * Handles loading, expanding and saving a playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before anything else, so other components see the request as
				// in progress.
				setStatus(PlaylistStatus.LOADING);
				// playlist file
				final String extraFilename = intent.getStringExtra(EXTRA_FILENAME);
				// expire cache after one day, by default
				long maxCacheMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						24 * 60 * 60 * 1000);
				Playlist playlist = null;
				// true if the name is not null and not empty
				if (extraFilename != null && !"".equals(extraFilename)) {
					playlist = loadPlaylist(extraFilename, maxCacheMillis);
					// only continue if not cancelled while loading
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						// Any of the three cancel signals overrides the load result, and a
						// returned playlist is then dropped rather than stored.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(extraFilename, null);
					} else if (playlist != null) {
						// set playlist to be used by the app
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// set the playlist to access by getCurrentPlaylist()
							setCurrentPlaylist(playlist);
							intent2.putExtra(EXTRA_FILENAME, extraFilename);
							intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intent2);
						}
					} else {
						// Stale, missing or unreadable files end up here. EXTRA_STATUS tells the
						// receiver which case applies, using the status set in loadPlaylist.
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, extraFilename);
						broadcastManager.sendBroadcast(intent2);
					}
				} else {
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(extraFilename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// playlist must already be loaded
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.id;

				// Resource ids of the string arrays holding the tracks to add; each defaults to 0
				// when its extra is absent.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfter = false;
				// A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
					saveAfter = true;
				}
				Playlist expandedPlaylist = null;
				// Checked before building, so a cancel that arrived during an earlier request
				// stops this expand at once.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander starts from the stored playlist's id and title, then copies
						// its folder, description, image, author and link, so the built playlist
						// keeps these alongside the added tracks.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] types = resources.getStringArray(typesResId);
							Playlist.PlaylistExpander currentExpander = expander;
							currentExpander.folder = playlist.folder;
							currentExpander.description = playlist.description;
							currentExpander.imageUrl = playlist.imageUrl;
							currentExpander.author = playlist.author;
							currentExpander.link = playlist.link;
							expandedPlaylist = currentExpander.addTracks(files, titles, descriptions, types).build();
						}
					}
				}
				// Cancel is checked again after building, so a cancel during addTracks or build
				// discards the result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (expandedPlaylist != null) {
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// set the playlist for use by the app
						setCurrentPlaylist(expandedPlaylist);
						intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(intent2);
					}
					// Saving runs after the expanded playlist is stored and broadcast, and its
					// outcome moves the status from EXPANDED to SAVED or ERROR_SAVING.
					if (saveAfter) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whichever playlist is stored; when none is stored, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

}
