/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread. Each
 * phase is recorded as a PlaylistStatus, both in a field and in a private SharedPreferences file,
 * so other components can poll it through readStatus and its helpers. onHandleIntent handles the
 * LOAD, EXPAND and SAVE actions, and each path ends by sending a local broadcast carrying the
 * filename, the playlist id or the status name. A loaded or expanded playlist goes into a static
 * field, which EXPAND and SAVE then read. CANCEL is handled in onStartCommand on the main thread,
 * which flags the live loader or expander while a job is still running.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio298171_PlaylistManager extends IntentService {
	
	/**
	 * Last value written by saveStatus; it is volatile because onDestroy reads it on the main
	 * thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader of the current or latest load or save; onStartCommand and onDestroy reach it here
	 * to mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * The expander of the latest EXPAND job; it is kept after the job ends, so later LOAD jobs in
	 * this instance also check its cancelled state.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by CANCEL and never cleared in this class, so once set it holds for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives each service instance; it is set after a successful load or expand or
	 * through setCurrentPlaylist, and EXPAND and SAVE both read it.
	 */
	private static Playlist currentPlaylist = null;
	
	//---------------------------------------------------------------------------------------------
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	//---------------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	//---------------------------------------------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when nothing has been stored yet; the stored name comes from
		// status.name() in saveStatus, so valueOf maps it back to the same constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The file name must match the one in saveStatus or this reads a different store.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager",
				Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	//---------------------------------------------------------------------------------------------
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio298171_PlaylistManager.readStatus(context);
		
		// True for the whole span of a load or expand job, because saveStatus writes LOADING or
		// EXPANDING before any work starts.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	//---------------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio298171_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	//---------------------------------------------------------------------------------------------	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio298171_PlaylistManager.readStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	//---------------------------------------------------------------------------------------------
	static Intent createLoadIntent(Context context, String baseName) {
		// The max age of 0 makes loadPlaylist accept a file of any age, overriding the one-day
		// default used when the extra is absent.
		Intent intent = new Intent(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.LOAD",
				null, context, Audio298171_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
				baseName);
		intent.putExtra(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				0L);
		
		return intent;
	}
	
	//---------------------------------------------------------------------------------------------
	public Audio298171_PlaylistManager() {
		super("Audio298171_PlaylistManager");
	}
	
	//---------------------------------------------------------------------------------------------
	public static String getActionPrefix() {
		// Every action and broadcast name in this class starts with this string; the extra keys do
		// not, since they lack the Audio298171 segment.
		return "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.";
	}
	
	//---------------------------------------------------------------------------------------------	
	private void broadcastError(String baseName, String id) {
		// Sends the current status name, so saveStatus must be called first for receivers to see
		// why the job stopped; filename and id are added only when non-null.
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS",
				status.name());
		if (baseName != null) {
			broadcastIntent.putExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
					baseName);
		}
		if (id != null) {
			broadcastIntent.putExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID",
					id);
		}
				
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	//---------------------------------------------------------------------------------------------	
	private void saveStatus(PlaylistStatus pStatus) {
		// The field is updated before the preferences write, so it is current even if no
		// preferences or editor are returned. commit writes synchronously, so readStatus sees the
		// new value once this returns.
		status = pStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", 
						status.name());
				editor.commit();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private void savePlaylist(Playlist playlist, String baseName) {
		// A null playlist or a null or empty name fails with ERROR_SAVING without creating a
		// loader.
		if (playlist != null && baseName != null && !"".equals(baseName)) {
			saveStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets a CANCEL arriving mid-save flag this save; onDestroy does
			// not cancel it while status is SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, baseName);
					saveStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
							baseName);

					broadcastManager.sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					saveStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(baseName, null);
				}
			}
		} else {
			saveStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(baseName, null);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Returns a playlist only on the fresh path. Otherwise the status tells why: STALE,
		// NOT_FOUND or ERROR_LOADING. A cancelled load that did not fail saves nothing here and
		// leaves LOADING for onHandleIntent to replace.
		Playlist playlist = null;
		
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile != null) {
			try {
				// Taken before the load, so time spent reading the file does not count toward the
				// age.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long loadTime = playlistFile.timestamp;
					long age = now - loadTime;

					// With maxAge 86,400,000 and a file timestamp 2 hours old, age is 7,200,000
					// and the playlist is FRESH. At 25 hours old, age is 90,000,000 and it is
					// STALE. A timestamp in the future gives a negative age and STALE, unless
					// maxAge is 0 or less.
					if ((maxAge <= 0) || (age >= 0 && age <= maxAge)) {
						playlist = playlistFile.createPlaylist(this);
						saveStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						saveStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasFailed()) {
					saveStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				saveStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				saveStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager; onCreate runs before any onHandleIntent call,
		// so it is set by then.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		} else {
			return;
		}

		if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.LOAD"
				.equals(action)) {
			// Saved before the extras are read, so polling callers see LOADING for the whole job.
			saveStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
			// A missing extra falls back to one day; createLoadIntent always passes 0.
			long maxAge = intent.getLongExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					DateUtils.DAY_IN_MILLIS);

			if (filename != null && !"".equals(filename)) {
				Playlist playlist = null;
				playlist = loadPlaylist(filename, maxAge);
				
				// Checked even when a playlist came back, so a CANCEL that landed during the load
				// wins over a successful result.
				if (cancelled 
						|| (playlistFile != null && playlistFile.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					saveStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or
				// ERROR_LOADING.
				if (playlist == null) {
					Intent broadcastIntent = new Intent();

					broadcastIntent.setAction(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS",
							status.name());
					broadcastIntent.putExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
							filename);

					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				
				if (playlist != null) {
					Intent broadcastIntent = new Intent();

					broadcastIntent.setAction(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast is sent, so receivers calling getCurrentPlaylist
					// get this playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
							filename);
					broadcastIntent.putExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID",
							playlist.id);

					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				// A missing or empty filename is reported as ERROR_LOADING, and the broadcast
				// carries whatever filename was given.
				saveStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.EXPAND"
				.equals(action)) {
			saveStatus(PlaylistStatus.EXPANDING);
			
			// EXPAND needs a playlist already placed by LOAD or setCurrentPlaylist; without one it
			// fails with ERROR_EXPANDING and no id.
			Playlist playlistToExpand = currentPlaylist;
			Playlist playlist = null;
			String id = null;
			if (playlistToExpand != null) {
				id = playlistToExpand.id;
			} else {
				saveStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// All four ids must be supplied, because 0 is never a valid resource id and
			// Resources.getStringArray throws NotFoundException for one that does not exist.
			int filesResId = intent.getIntExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
					0);
			int titlesResId = intent.getIntExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
					0);
			int descriptionsResId = intent.getIntExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					0);
			int trackTypesResId = intent.getIntExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					0);
			String filename = intent.getStringExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
			boolean saveAfterExpand = intent.getBooleanExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					false);

			// Only an empty filename turns saving off. A null filename passes this test, and
			// savePlaylist then rejects it with ERROR_SAVING after the expanded broadcast.
			if (!("".equals(filename))) {
				saveAfterExpand = saveAfterExpand && true;
			} else {
				saveAfterExpand = false;
			}
			
			// A CANCEL that arrived before expansion began stops the job here, and the error
			// broadcast carries the old playlist's id.
			if (cancelled) {
				playlist = null;
				saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpand.id);
				return;
			} else if (playlistToExpand != null) {
				Resources resources = getResources();
				if (resources != null) {
					// The new playlist is built from the old one's id, title and metadata fields
					// plus tracks from four parallel resource arrays.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, 
							playlistToExpand.title);

					if (expander != null) {
						String[] assetFilenames = resources.getStringArray(filesResId);
						String[] trackTitles = resources.getStringArray(titlesResId);
						String[] trackDescriptions = resources.getStringArray(
								descriptionsResId);
						String[] trackTypeNames = resources.getStringArray(trackTypesResId);

						expander.folder = playlistToExpand.folder;
						expander.artist = playlistToExpand.artist;
						expander.album = playlistToExpand.album;
						expander.imageUrl = playlistToExpand.imageUrl;
						expander.genre = playlistToExpand.genre;
						playlist = expander.addTracks(assetFilenames, trackTitles, trackDescriptions, 
								trackTypeNames).build();
					}
				}
			}
			
			// Catches a CANCEL that arrived while the tracks were being built, and drops the
			// half-built result.
			if (expander != null && expander.isCancelled() ) {
				playlist = null;
				saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}
			
			if (playlist != null) {
				saveStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the playlist that was expanded, while currentPlaylist is
				// switched to the built one just below.
				AudioService.onPlaylistExpanded(playlistToExpand);
			} else {
				saveStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
				return;
			}
			
			if (playlist != null) {
				Intent broadcastIntent = new Intent();

				broadcastIntent.setAction(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// As with LOAD, currentPlaylist is updated before the broadcast so receivers see
				// the new playlist.
				currentPlaylist = playlist;
				broadcastIntent.putExtra(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.PLAYLIST_ID",
						playlist.id);

				broadcastManager.sendBroadcast(broadcastIntent);
			}
			
			// Saving runs after the expanded broadcast, so status moves on to SAVING and then
			// SAVED or ERROR_SAVING, with a second broadcast.
			if (saveAfterExpand) savePlaylist(playlist, filename);
		} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.SAVE"
				.equals(action)) {
			// savePlaylist sets SAVING again, then fails with ERROR_SAVING if currentPlaylist is
			// null or the filename is null or empty.
			saveStatus(PlaylistStatus.SAVING);

			String filename = intent.getStringExtra(
					"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME");
			savePlaylist(currentPlaylist, filename);
		} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.CANCEL"
				.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued, so CANCEL reaches
		// a job that is already running on the worker thread. The intent is still passed to super
		// and queued; onHandleIntent then ignores it.
		if (intent != null) {
			if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}				
				// Asks the service to stop, which leads to onDestroy and its own cancelling of
				// pending or running work.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// A loader that is pending or running is cancelled unless a save is in progress, so a save
		// that is writing its file is not flagged as cancelled.
		if (status != PlaylistStatus.SAVING
			&& playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled only while it is pending or running; a finished one is left as
		// it is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
