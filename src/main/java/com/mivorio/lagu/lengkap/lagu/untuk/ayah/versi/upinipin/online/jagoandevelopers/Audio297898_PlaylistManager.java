/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, reporting each outcome
 * as a local broadcast. onHandleIntent dispatches on the intent action. LOAD reads a file through
 * Playlist.PlaylistLoader and checks its age. EXPAND rebuilds the static current playlist from
 * string-array resources through Playlist.PlaylistExpander, and may then save it. SAVE writes the
 * current playlist. Progress is kept as a PlaylistStatus, both in a volatile field and in shared
 * preferences, so the static helpers can read it; a CANCEL intent is handled on the main thread in
 * onStartCommand, where it marks the loader and expander cancelled.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio297898_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions are built from this prefix plus "broadcast." and a name, and
	 * getActionPrefix exposes it.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Age limit for a loaded file: zero or less turns the check off, and when the extra is absent
	 * onHandleIntent uses one day (86400000 ms).
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";


	/**
	 * Ids of string-array resources read by EXPAND; a missing extra gives 0.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * The status name is stored in this preferences file under PREFERENCE_STATUS_KEY, so it
	 * outlives a service instance and can be read statically.
	 */
	private static final String PREFERENCE_FILE = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager";
	private static final String PREFERENCE_STATUS_KEY = "STATUS";
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Shared by all instances and callers; replaced after a successful load or expansion, and read
	 * by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; nothing in this class resets it.
	 */
	private volatile boolean cancelled; 
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio297898_PlaylistManager() {
		super("Audio297898_PlaylistManager");
	}

	/**
	 * A max age of 0 disables the age check, so any file that reads successfully is accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null,
				context, Audio297898_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**
	 * Returns a playlist only when the load completes and passes the age check; otherwise it
	 * returns null with the status set. Example: maxAgeMillis 86400000 and a file stamped two days
	 * ago gives ageMillis 172800000, which is over the limit, so the result is STALE and null. A
	 * future timestamp gives a negative age, which is also rejected unless the check is off.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so the time the load takes counts toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long timestamp = loader.timestamp; 
					long ageMillis = now - timestamp; 
					if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told here, before onHandleIntent stores the playlist as
						// current.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					} else {
						status = PlaylistStatus.STALE;
					}
				} else {
					// A stopped load leaves the status unchanged; a failed one is ERROR_LOADING.
					if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			// Reached after STALE, NOT_FOUND or an IOException.
			setStatus(status);
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted value rather than the instance field, so it works from any
	 * ContextWrapper; with no entry it gives UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains(PREFERENCE_STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sharedPref.getString(PREFERENCE_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Stores the saving loader in the field, so onDestroy can see it. That method leaves it alone
	 * while the status is SAVING. Success ends at SAVED with a PLAYLIST_SAVED broadcast that
	 * carries the filename; bad input or an IOException ends at ERROR_SAVING with an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlistToSave);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = this.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field, so each caller sets the status before calling.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers compare the stored status, so they answer without a running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	    // Every broadcast in this class goes through this manager, so onCreate must have run,
	    // which the service lifecycle ensures before any intent is handled.
	    this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left running during SAVING so a save in progress is not cut off; the expander
	 * is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
			    setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation from any of three sources wins over the load result and reports
					// CANCELLED_LOADING.
					if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) { 
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);		
						loadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(loadedIntent);
					} else {
						// This is the normal case
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);		
							// Set before the broadcast, so receivers that call getCurrentPlaylist
							// see the new playlist.
							Audio297898_PlaylistManager.currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(loadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
			    setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static current playlist, so a load or setCurrentPlaylist
				// must come first.
				Playlist playlistToExpand = Audio297898_PlaylistManager.currentPlaylist;
				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistToExpandId = playlistToExpand.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it with
				// ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				} else if (playlistToExpand != null) {
					// This is the normal case
							Resources res = getResources();
							if (res != null) {
								// Expand the playlist from the string array resources given in the intent
								expander = new Playlist.PlaylistExpander(playlistToExpand.id, 
										playlistToExpand.title);
								if (expander != null) {
									// The four arrays are passed to addTracks in this order:
									// locations, titles, descriptions, types.
									String[] fileLocations = res.getStringArray(filesResId);
									String[] trackTitles = res.getStringArray(titlesResId);
									String[] trackDescriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									Playlist.PlaylistExpander playlistExpander = expander;
									// Copies the metadata that the constructor does not take, so
									// the built playlist keeps it.
									playlistExpander.folder = playlistToExpand.folder;
									playlistExpander.description = playlistToExpand.description;
									playlistExpander.author = playlistToExpand.author;
									playlistExpander.imageUrl = playlistToExpand.imageUrl;
									playlistExpander.link = playlistToExpand.link;
									expandedPlaylist = playlistExpander
										.addTracks(fileLocations, trackTitles, trackDescriptions, trackTypes)
										.build();
								}
							}
				} 

				
				// Cancellation is checked before success, so a cancelled expansion is never
				// reported as EXPANDED.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpandId);
				} else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the playlist as it was before expansion;
						// currentPlaylist is replaced just below.
						AudioService.onPlaylistExpanded(playlistToExpand);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio297898_PlaylistManager.currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(expandedIntent);
						}
						// Saving follows the EXPANDED broadcast, so the status then moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToExpandId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself, or ERROR_SAVING when there is no current
				// playlist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audio297898_PlaylistManager.currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Currently doing nothing
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a load or expansion
	 * that is already running. stopSelf then leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		    cancelled = true;
		    if (loader != null) {
			    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    }
		    if (expander != null) {
		    	expander.cancel();
		    }
		    stopSelf();
		}
		// The CANCEL intent is still queued here, and later it reaches onHandleIntent, which does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
