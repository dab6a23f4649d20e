/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves playlists to files, handling each request on the IntentService worker
 * thread. Results go out as local broadcasts carrying a filename, a playlist ID or a status name.
 * The static currentPlaylist holds the result of a successful load or expand and is the input for
 * expand and save. Each status change is kept in a field and also written to shared preferences,
 * so static helpers can read it without a service instance. Cancel requests are handled in
 * onStartCommand, setting flags that the worker checks.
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

public class Audio297889_PlaylistManager extends IntentService {
	/**
	 * Set only by a cancel request and never cleared, so once true every later load or expand in
	 * this service instance reports a cancelled status.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy cancel the loader and expander while the
	 * worker thread may be using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static so it outlives one service instance; load and expand replace it on success, and
	 * expand and save read it.
	 */
	private static Playlist currentPlaylist;
	
	static private final String PACKAGE_PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.";
	static private final String ACTION_PREFIX = PACKAGE_PREFIX + "Audio297889.PlaylistManager.";
	
	/**
	 * The status is stored in this preferences file so getStatus can read it from any
	 * ContextWrapper.
	 */
	static private final String PREF_FILE = PACKAGE_PREFIX + "Audio297889.PlaylistManager";
	static private final String PREF_STATUS = "STATUS";
	
	static public final String extraFilename = PACKAGE_PREFIX + "PlaylistManager.extra.FILENAME";
	static public final String extraMaxAgeMS = PACKAGE_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	static public final String extraPlaylistID = PACKAGE_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	static public final String extraSaveAfterExpanding = PACKAGE_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static public final String extraStatus = PACKAGE_PREFIX + "PlaylistManager.extra.STATUS";
	
	/**
	 * Each of these carries a string-array resource ID for the expand action; all four are read as
	 * parallel arrays.
	 */
	static public final String extraFilesResID = PACKAGE_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	static public final String extraTitlesResID = PACKAGE_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	static public final String extraDescriptionsResID = PACKAGE_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static public final String extraTrackTypesResID = PACKAGE_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	static public final String actionLoad = ACTION_PREFIX + "action.LOAD";
	static public final String actionExpand = ACTION_PREFIX + "action.EXPAND";
	static public final String actionSave = ACTION_PREFIX + "action.SAVE";
	static public final String actionCancel = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
	 * them.
	 */
	static public final String broadcastLoaded = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static public final String broadcastNotLoaded = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static public final String broadcastExpanded = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static public final String broadcastSaved = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static public final String broadcastError = ACTION_PREFIX + "broadcast.ERROR";

	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audio297889_PlaylistManager() {
		super("Audio297889_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (actionLoad.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(extraFilename);
				// With no extra the maximum age is 24 hours, 1000 * 60 * 60 * 24 = 86,400,000 ms.
				long maxAgeMilliseconds = intent.getLongExtra(extraMaxAgeMS, 1000 * 60 * 60 * 24);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation wins even if a playlist was loaded, so currentPlaylist is not
					// replaced, though loadPlaylist may already have passed it to
					// AudioService.onPlaylistLoaded.
					if (cancelled || 
							((loader != null) && loader.isCancelled()) || 
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(broadcastLoaded);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							i.putExtra(extraFilename, filename);
							i.putExtra(extraPlaylistID, playlist.id);
							broadcaster.sendBroadcast(i);
						} 
					} else {
						// The status extra gives the reason loadPlaylist set, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent i = new Intent();
						i.setAction(broadcastNotLoaded);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(extraStatus, status.name());
						i.putExtra(extraFilename, filename);
						broadcaster.sendBroadcast(i);
					}
				}
			} else if (actionExpand.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so the rest of the expansion works on one playlist even if the
				// static field is reassigned.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String basePlaylistID = basePlaylist.id;
					Playlist expandedPlaylist = null;
					// A missing extra leaves 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four.
					int filesResID = intent.getIntExtra(extraFilesResID, 0);
					int titlesResID = intent.getIntExtra(extraTitlesResID, 0);
					int descriptionsResID = intent.getIntExtra(extraDescriptionsResID, 0);
					int trackTypesResID = intent.getIntExtra(extraTrackTypesResID, 0);
					String filename = intent.getStringExtra(extraFilename);
					// An empty filename turns off saving; a null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename)) ? false :
						intent.getBooleanExtra(extraSaveAfterExpanding, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else {
						if (basePlaylist != null) {
							Resources res = getResources(); 
							if (res != null) {
								// Stored in the field so a cancel request can reach it during
								// addTracks and build; the base playlist's folder, index, shuffle,
								// repeat and auto-play settings are copied so the expanded
								// playlist keeps them.
								expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
								if (expander != null) {
									String[] files = res.getStringArray(filesResID);
									String[] titles = res.getStringArray(titlesResID);
									String[] descriptions = res.getStringArray(descriptionsResID);
									String[] trackTypes = res.getStringArray(trackTypesResID);
									expander.folder = basePlaylist.folder;
									expander.currentIndex = basePlaylist.getCurrentIndex();
									expander.shuffleMode = basePlaylist.shuffleMode;
									expander.repeatMode = basePlaylist.repeatMode;
									expander.autoPlay = basePlaylist.autoPlay;
									expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Expander cancellation is checked before the result, so a non-null playlist
					// is discarded if cancel arrived during the build.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the base playlist before currentPlaylist is replaced
						// and the broadcast goes out.
						AudioService.onPlaylistExpanded(basePlaylist);
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction(broadcastExpanded);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							i.putExtra(extraPlaylistID, expandedPlaylist.id);
							broadcaster.sendBroadcast(i);
						} 
						// Saving runs after the expanded broadcast and moves the status from
						// EXPANDED to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						} 
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (actionSave.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(extraFilename));
			} else if (actionCancel.equals(action)) {
				// do nothing; should be processed in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, so a cancel takes effect while the
		// worker is busy; super.onStartCommand still queues the cancel intent, which
		// onHandleIntent ignores.
		if (intent != null) {
			String action = intent.getAction();
			if (actionCancel.equals(action)) {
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
		// A loader is left unmarked while the status is SAVING, since savePlaylist reuses the
		// loader field for writing.
		if ((status != PlaylistStatus.SAVING) && 
				(loader != null) && 
				(loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
    	if ((expander != null) && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	super.onDestroy();
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(actionLoad, null, context, Audio297889_PlaylistManager.class);
		intent.putExtra(extraFilename, filename);
		// A maximum age of 0 turns off the staleness check, so a file of any age is accepted.
		intent.putExtra(extraMaxAgeMS, 0l);
		return intent;
	}
	
	/**
	 * Reads the persisted status, which holds the last value written, possibly by an earlier
	 * service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context)) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE, 0);
		if ((pref != null) && (pref.contains(PREF_STATUS))) {
			// Only setStatus writes this key, always with an enum name, so valueOf gets a valid
			// constant.
			status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences pref = this.getSharedPreferences(PREF_FILE, 0);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				// commit writes synchronously, so the new status is readable through getStatus
				// once this returns.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader(); 
		if (loader != null) {
			PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
			try {
				// The time is taken before loading, so time spent reading the file is not counted
				// in the age.
				long nowMilliseconds = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load returns null and leaves the status as the caller set it; a
				// failed load returns null with ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMilliseconds = nowMilliseconds - loader.timestamp;
					// Example: with a maximum of 3,600,000 ms and a file written two hours ago the
					// age is 7,200,000 ms, so the result is STALE and no playlist is returned; a
					// timestamp in the future gives a negative age and is also STALE, and a
					// maximum of 0 or less skips this test.
					if ((maxAgeMilliseconds > 0) && ((ageMilliseconds < 0) || (ageMilliseconds > maxAgeMilliseconds))) {
						newStatus = PlaylistStatus.STALE;
						setStatus(newStatus);
					} else {
						playlist = loader.createPlaylist(this);
						newStatus = PlaylistStatus.FRESH;
						setStatus(newStatus);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					newStatus = PlaylistStatus.ERROR_LOADING;
					setStatus(newStatus);
				}
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
				setStatus(newStatus);
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(newStatus);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			String useFilename = filename;
			// the loader also writes playlists to files
			loader = new Playlist.PlaylistLoader(playlist);
			// Replacing the loader field means onDestroy sees this saving loader together with the
			// SAVING status.
			if (loader != null) {
				try {
					loader.save(this, useFilename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction(broadcastSaved);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(extraFilename, filename);
					broadcaster.sendBroadcast(i);
					// Success returns early, so the error status and broadcast below run only for
					// invalid input or an IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status extra is read from the field, so callers set the status before calling; filename
	 * and ID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent i = new Intent();
		i.setAction(broadcastError);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(extraStatus, status.name());
		if (filename != null) {
			i.putExtra(extraFilename, filename);
		}
		if (playlistID != null) {
			i.putExtra(extraPlaylistID, playlistID);
		}
		broadcaster.sendBroadcast(i);
	}
	
}
