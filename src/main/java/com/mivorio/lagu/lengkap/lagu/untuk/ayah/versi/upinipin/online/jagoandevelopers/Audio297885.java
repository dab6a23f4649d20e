/*
 * Shows a list of tracks with a player bar and drives a bound AudioService from it. The playlist
 * comes from one of two places. If it is not expandable, it is built directly from resource
 * arrays. Otherwise Audio297885_PlaylistManager loads, expands and saves it and reports back
 * through local broadcasts handled by PlaylistManagerReceiver. onStart binds the service and
 * registers the receivers, and onStop undoes both. Whenever the service or a new playlist arrives,
 * the activity's playlist is reconciled with the service's playlist. Shuffle and repeat modes live
 * in shared preferences and are copied into both playlists. A context menu on each row sets system
 * sounds, with permission steps, and also shares, shows track info fetched in the background, and
 * manages cached copies.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the player bar buttons and both PlaylistAdapter listener
 * interfaces. Most actions first check isPlayingPlaylist, which is true only while the bound
 * service holds a playlist that isSamePlaylist reports as this screen's playlist.
 */
public class Audio297885 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener,
		PlaylistAdapter.PlaylistContextMenuListener {
	/**
	 * Keys in the private getPreferences file of this activity, kept apart from the named file
	 * from getPrefs that stores the modes. savePosition writes all three, and refreshPlaylistView
	 * reads listIndex to restore the scroll position.
	 */
	private static final String LISTINDEX_KEY = "listIndex";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String PLAYER_STATE_KEY = "playerState";

	/**
	 * Static, so every instance shares one checker; isParentReachable asks it about this activity
	 * with the "material" argument.
	 */
	private static MivorioActivity.ParentActivityChecker themeHelper = new MivorioActivity.ParentActivityChecker();
	private static boolean enabled = true;

	private PlaylistManagerReceiver playlistManagerReceiver;
	private Playlist playlist;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * serviceBinding is set before bindService is called, so a second onStart or playTrack does
	 * not bind again while a connection is still pending. onStop unbinds when either flag is set
	 * and then clears both.
	 */
	private boolean serviceBound;
	private boolean serviceBinding = false;
	/**
	 * The order inside onServiceConnected matters. The bar is refreshed, the blink is resumed if
	 * paused, the playlists are reconciled, any pending auto-play runs, and the mode indicators
	 * are redrawn last.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder hands back the service through serviceRef; the null checks that follow
			// cover a null from serviceRef.get().
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceRef.get();
			serviceBound = true;

			// This runs before the playlists are reconciled. If the service does not hold this
			// playlist yet, the bar shows the no-track state until a later refresh.
			refreshPlayerUi();

			if (audioService != null) {
				// A paused track on this playlist is shown by blinking the current time, so the
				// blink is resumed after a reconnect.
				if (isPlayingPlaylist()) {
					AudioService.PlaybackState state = audioService.getState();
					if (state == AudioService.PlaybackState.Paused) {
						if (blinkController != null) {
							blinkController.start();
						}
					}
				}
			}

			// If the service playlist is empty, this playlist is handed over without auto-play. If
			// it is the same playlist, the service's instance is adopted so its current index and
			// player state show in the list. If it is a different, non-empty playlist, both are
			// left alone.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}

				// A track requested through the AutoPlayTrack intent extra wins over
				// autoPlayFirst. Both are cleared once used, so a later reconnect does not start
				// playback again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy sets it
			// to null.
			serviceBound = false;
		}
	};
	private AudioService audioService;
	/**
	 * On connect, the shared cache file is merged first and the cache file for this screen is
	 * selected after it. A disconnect also drops playbackHolder.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceRef.get();
			cacheBound = true;
			audioCacheService.mergeCacheFile("audio_cache.dat");
			audioCacheService.useCacheFile("Audio297885_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			playbackHolder = null;
		}
	};
	private AudioCacheService audioCacheService;
	private LocalBroadcastManager broadcastManager;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false again in each onPause.
	 */
	private boolean retaining;
	private PlaybackHolder playbackHolder;
	private boolean playlistExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private SeekBar seekBar;
	private CacheSyncTask cacheSyncTask;
	/**
	 * The last text put in the title slot by setTrackTitle. It is saved with the instance state
	 * and compared against the no_track string to tell the placeholder from real text.
	 */
	private String statusText;
	private MenuItem refreshItem;
	/**
	 * Set when startRefreshAnimation runs before the options menu has given it refreshItem.
	 * onCreateOptionsMenu then starts the spinner once the item exists, and the flag survives
	 * recreation through the saved state.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * -1 means the app-name string resource has not been resolved yet; onCreate fills it in, and
	 * the share actions use it as a fallback title.
	 */
	int fallbackTitle = -1;
	/**
	 * Holds a set-as-sound request while a permission dialog or the system write-settings screen
	 * is in front. -1 in both means nothing is pending, and every path that finishes or refuses
	 * the request sets both back to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A track index from the launching intent that is played once the playlist and the service are
	 * both ready; -1 means none.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayFirst;
	private Toast toast = null;
	/**
	 * Placeholder tints until applyThemeColor derives the active colour from the toolbar theme or
	 * palette and the inactive colour from it.
	 */
	private int colorActive = 0xdfffffff;
	private int colorInactive = 0xdfffffff;
	/**
	 * Feature switches. They decide which context menu entries are added and whether the matching
	 * actions in onContextItemSelected do anything.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareInMenu = true;
	private boolean cacheBound;
	private boolean blinkVisible = false;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted to it can
	 * touch dialogs and views.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private int themeColor;

	/**
	 * RecyclerView reports -1 for a row with no position, so negative positions are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}

		playTrack(position);
		eventName();

		getActivityTitleForAnalytics();
	}

	/**
	 * Entries are added only for a valid index. The group id names the action and the item id
	 * carries the row position, which onContextItemSelected decodes.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem curItem = playlist.getItem(position);

			if (curItem != null) {
				menu.setHeaderTitle(curItem.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, and hasTelephony counts a missing
			// TelephonyManager as present.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio297885_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 comes back from the write-settings screen opened by
		// showWriteSettingsRationale. Permission is checked again because the user may return
		// without granting it. If it was granted, the pending request goes on to the storage
		// permission step. If not, the pending request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					setAsSoundWithPermission(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the buttons wired up in onCreate. A view with no matching id falls through without
	 * effect.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		int id = view.getId();
		if (id == R.id.play) {
			// Play hands this playlist to the service again and starts it at the playlist's
			// current index, or at 0 when there is no playlist. The service then plays this list
			// even if it held another.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio297885.this, audioService.getClass());
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
				startService(intent);
				
				eventName();

				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, Audio297885.this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio297885.this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// Previous and next go through the service only when it is playing this playlist.
			// Otherwise only the local selection moves and the list is redrawn.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPrevAction(), null, Audio297885.this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio297885.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, Audio297885.this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio297885.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL counts as on, so a press turns it off.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = getRepeatMode();
			
			// Each press moves to the next mode in a cycle: OFF to ONE_TRACK, ONE_TRACK to
			// ALL_TRACKS, ALL_TRACKS back to OFF. The new mode is stored and shown in a toast.
			switch (repeatMode) {
				case OFF:														
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/**
	 * Every entry added by onCreateContextMenu carries a row position as its item id. An id of -1
	 * therefore marks an item from elsewhere, and it is handed to the base class untouched.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int track = item.getItemId();
		if (track == -1) {
			return super.onContextItemSelected(item);
		}

		// The group id names the action and the item id carries the track position. Groups 1 to 4
		// and 6 must match the menu.add calls in onCreateContextMenu. Groups 11 to 19 act on
		// the cache and playback of that track.
		switch (item.getGroupId()) {
		case 1:
			// For the three sound actions, writing system settings is the first gate. If it is
			// allowed, the storage permission step follows. If not, the user is shown an
			// explanation that can open the system settings screen.
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					setAsSoundWithPermission(SET_RINGTONE, track);
				} else {
					showWriteSettingsRationale(SET_RINGTONE, track);
				}
			}
			break;

		case 2:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					setAsSoundWithPermission(SET_NOTIFICATION, track);
				} else {
					showWriteSettingsRationale(SET_NOTIFICATION, track);
				}
			}
			break;

		case 3:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					setAsSoundWithPermission(SET_ALARM, track);
				} else {
					showWriteSettingsRationale(SET_ALARM, track);
				}
			}
			break;

		case 4:
			// Shares plain text built from the chosen track. If the built text is empty, the
			// listening_to string is used with the app name instead.
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(track);
					if (item2 != null) {
						final String text = buildNowPlayingText(item2);
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						final String playingText = text.length() != 0 ? text : getString(R.string.listening_to,
								ThemeHelper.getAppName(Audio297885.this, fallbackTitle));
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, playingText);
					} else {
						Toast.makeText(Audio297885.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();						
					}
				} else {
					Toast.makeText(Audio297885.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
			
		// Only records the item and shows the progress dialog. The fetch itself starts in
		// onPrepareDialog, where gettingTrackInfo is read back.
		case 6:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(track);
				if (item2 != null) {
					item2.source.isLiveStream();
					gettingTrackInfo = item2;
					showDialog(GETTING_TRACK_INFO_DLG);
				}
			}
			break;
			
		// Download, then play. The PLAY intent for the service carries the track index, playlist
		// id, manager prefix and title. It also carries a PendingIntent that reloads the saved
		// playlist file. The PLAY intent is itself wrapped in a PendingIntent that the cache
		// service fires when the download is done. Fresh request codes from RequestCodes.next()
		// keep each PendingIntent from matching an earlier one.
		case 11:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(track);
				if (item2 != null && item2.isCacheable() && !item2.source.isLiveStream()) {
					int pendingPlayRequest = RequestCodes.next();
					int itemPos = track;
					Playlist curPlaylist = playlist;
					String itemTitle = item2.title;
					Intent playIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
							null, Audio297885.this, AudioService.class);
					playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", itemPos);
					playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
					if (curPlaylist != null) {
						playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID",
								curPlaylist.id);
					}
					String prefix = Audio297885_PlaylistManager.getIntentPrefix();
					playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
							prefix);
					if (itemTitle != null && !itemTitle.isEmpty()) {
						playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", itemTitle);
					}
					Intent playlistLoadIntent = Audio297885_PlaylistManager.createLoadIntent(Audio297885.this, "Audio297885_playlist.json");
					int loadRequest = RequestCodes.next();
					PendingIntent loadIntent = PendingIntent.getService(Audio297885.this, loadRequest, playlistLoadIntent, 0);
					playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
							loadIntent);
					PendingIntent pcacheIntent = PendingIntent.getService(Audio297885.this, pendingPlayRequest, playIntent, 0);
					// The cache service is reached through the bound instance when there is one.
					// Otherwise a DOWNLOAD intent with the same autoplay extras starts it.
					if (pcacheIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.uri, false, true, pcacheIntent); // autoPlay true
						} else {
							Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item2.uri);
							cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
							cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT",
									pcacheIntent);
							startService(cacheIntent);
						}

						eventName();

						getActivityTitleForAnalytics();
					} else {
						// Returning true here means the item counts as handled even though nothing
						// was started.
						Toast.makeText(Audio297885.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();						
						return true;
					}
				}
			}
			break;
			
		// Download only, with no autoplay. This uses the same bound-or-intent choice as the case
		// above.
		case 12:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(track);
				if (item2 != null && item2.isCacheable() && !item2.source.isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(item2.uri);
					} else {
						Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item2.uri);
						cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
			}
			break;

		// Cancelling needs the bound cache service; without it nothing happens.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem item2 = playlist.getItem(track);
				if (item2 != null) {
					audioCacheService.cancelDownload(item2.uri);						
				}
			}
			break;
			
		// Both ids play the track in the same way.
		case 14:
		case 15:
			playTrack(track);

			eventName();

			getActivityTitleForAnalytics();
			break;
			
		// Pause and stop act only when the row is the service's current track on this same
		// playlist. Otherwise they would affect a different track.
		case 16:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio297885.this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			break;

		case 17:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio297885.this, audioService.getClass());
					startService(stopIntent);
				}
			}
			break;

		// Restart from zero. For the playing track, the service seeks to 0 and the stored progress
		// is reset. For any other track, only the stored progress is reset, and only if the cache
		// service is bound. The list is redrawn only when one of these changes was made.
		case 18:
			if (this.audioService != null && playlist != null) {
				boolean stateChanged = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(track), 0);
					}
					stateChanged = true;
				} else {
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(track), 0);
						stateChanged = true;
					}
				}

				if (stateChanged) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// Deletes the cached copy, either directly or through a DELETE intent when the cache
		// service is not bound.
		case 19:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(track);
				if (item2 != null) {
					if (audioCacheService != null) {
						audioCacheService.delete(item2.uri);
					} else {
						Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item2.uri);
						startService(cacheIntent);						
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Order in onCreate: the player bar stub is inflated before its buttons are looked up. The
	 * playlist is obtained after any saved state is read. Theme colours are applied last, once all
	 * the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio297885_activity_title);

		// The stub is replaced with the music_controls layout. An inflated id of -1 (View.NO_ID)
		// leaves the root of that layout with its own id. If inflation gives no view, the stub is
		// hidden.
		ViewStub controllerStub = (ViewStub)findViewById(R.id.music_controls);
		if (controllerStub != null) {
			controllerStub.setLayoutResource(R.layout.music_controls);
			controllerStub.setInflatedId(-1);
			View controllerView = controllerStub.inflate();
			if (controllerView == null) {
				controllerStub.setVisibility(View.GONE);
			}
		}

		// Create the UI
		if (playButton == null) {
			// The play and pause buttons are cached in fields because updatePlayPauseButtons
			// toggles them often. The other buttons are only wired to onClick.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// The layout must provide this view; it is used below without a null check.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (fallbackTitle == -1) {
			fallbackTitle = ThemeHelper.getAppNameRes(this);
		}

		boolean keepPlaylist;
		// Restoring state: keepPlaylist becomes true when the track-info dialog was showing or a
		// fetch was pending. In that case the playlist load below passes a maximum age of 0
		// instead of 86400000 ms (24 hours).
		if (savedInstanceState != null) {
			keepPlaylist = savedInstanceState.getBoolean(SHOWING_DIALOG_KEY);
			showingTrackInfo = keepPlaylist;
			lastBad7Html = savedInstanceState.getString(LAST_BAD7_KEY);
			gettingTrackInfo = savedInstanceState.getParcelable(TRACK_INFO_KEY);
			if (gettingTrackInfo != null) {
				keepPlaylist = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		} else {
			keepPlaylist = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// AutoPlayTrack is the only extra of the launching intent that is used later.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// When the manager is idle, there are two paths. An expandable playlist is requested from
		// the manager, and the refresh action is shown. Any other playlist is built here from the
		// four resource arrays with the stored modes, and shown at once.
		if (!Audio297885_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio297885_track_types, R.array.Audio297885_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				startPlaylistLoad(!showingTrackInfo && !keepPlaylist ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.folder = "Audio297885/playlist_779847_647135_297885";
				Playlist.PlaylistExpander loadedBuilder = builder.fromResources(this, R.array.Audio297885_track_files,
						R.array.Audio297885_track_titles, R.array.Audio297885_track_descriptions, R.array.Audio297885_track_types);
				loadedBuilder.source = Playlist.PlaylistSource.AUTOMATIC;

				loadedBuilder.shuffleMode = getShuffleMode();
				loadedBuilder.repeatMode = getRepeatMode();
				// The id is the class name, the same id that expandPlaylist gives its build.
				loadedBuilder.id = getClass().getName();

				playlist = loadedBuilder.build();
				refreshPlaylistView();
			}
		} else {
			// While the manager is already loading or expanding, no new request is made. On a
			// fresh start the expandable flag is still computed, and the spinner is shown if an
			// expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio297885_track_types, R.array.Audio297885_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio297885_PlaylistManager.isExpanding(Audio297885.this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 means no palette colour yet, so colours come from the toolbar theme.
		applyThemeColor(-1);
	}

	/**
	 * Managed dialogs. Each id is built once and then reused, and onPrepareDialog fills in the
	 * contents each time one is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		switch (dialogId) {
		case TRACK_INFO_DLG:
			trackInfoView = LayoutInflater.from(Audio297885.this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(Audio297885.this).setCancelable(true);
			builder.setView(trackInfoView);
			// Both confirming and cancelling clear showingTrackInfo, so a recreated activity does
			// not show the dialog again.
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			});
			return builder.create();

		case GETTING_TRACK_INFO_DLG:
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog stops the running fetch and removes the dialog, so
			// the next showDialog builds it afresh. It does nothing when no task is running.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfo = null;
						removeDialog(GETTING_TRACK_INFO_DLG);
					}
				}
			});

			return progressDialog;
		}

		return super.onCreateDialog(dialogId);
	}

	/**
	 * Share is pinned to the action bar. The refresh action is kept only for an expandable
	 * playlist, and a spinner requested earlier starts once refreshItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout);
	}

	/**
	 * The track-info fetch is cancelled here so its callback does not reach a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackInfo = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Items this method does not handle go to the base class. The method returns false only when
	 * neither handles the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
			
		// The scroll position is saved before expanding, so refreshPlaylistView can scroll back to
		// it once the new list arrives.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			
			eventName();
			
			getActivityTitleForAnalytics();
			break;
			
		// The repeat choices need a playlist; without one they are passed to the base class.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		// Share text comes first from the service's now-playing text, ignoring the no_track
		// placeholder, with the URI of a remote item added after a space. Without a track in the
		// service, the playlist's current item is used. If both give nothing, the app name is
		// used.
		case R.id.share:
			String text2 = "";
			if (audioService != null && audioService.hasTrack()) {
				final String songTitle = audioService.getNowPlayingText();
				if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
					text2 = getString(R.string.listening_to, songTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null) {
					if (audioItem.isRemote()) {
						if (text2.length() > 0) {
							text2 += " ";
						}
						text2 += audioItem.uri;
					}
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				text2 = buildNowPlayingText(audioItem);
			}

			final String playingText2 = text2.length() != 0 ? text2 : getString(R.string.listening_to,
					ThemeHelper.getAppName(Audio297885.this, fallbackTitle));
			Intent playerIntent = new Intent(Intent.ACTION_SEND);
			playerIntent.setType("text/plain");
			playerIntent.putExtra(android.content.Intent.EXTRA_TEXT, playingText2);
			startActivity(playerIntent);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio297885.this, audioService.getClass()));
			}
			break;

		default:
			handled = false;
			break;
		}

		if (!handled) {
			if (!super.onOptionsItemSelected(item)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The scroll position, player state and current index are stored on every pause, so they are
	 * on disk before the activity can be stopped or killed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		savePosition();

		retaining = false;
	}

	/**
	 * For TRACK_INFO_DLG, each section fills one header, one divider and one text view. A
	 * non-empty value shows all three, and an empty or null value hides all three.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		if (dialogId == TRACK_INFO_DLG) {
			// If the dialog is not meant to be showing, or its view was never inflated, the old
			// contents are left as they are.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}

			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleView != null) {
				titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			}

			View heading;
			View line;
			TextView text;

			heading = trackInfoView.findViewById(R.id.artist_heading);
			line = trackInfoView.findViewById(R.id.artist_line);
			text = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (text != null) {
					text.setText(trackInfoArtist);
					text.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			text = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (text != null) {
					text.setText(trackInfoAlbum);
					text.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
			text = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (text != null) {
					text.setText(trackInfoYear);
					text.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (text != null) {
					text.setText(trackInfoShoutcast);
					text.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			text = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				if (text != null) {
					text.setText(trackInfoDescription);
					text.setVisibility(View.VISIBLE);

					// The scroll offset saved in onSaveInstanceState is restored through post, so
					// it runs after the dialog has laid out its text.
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							@Override
							public final void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.GONE);
				}
			}
		} else if (dialogId == GETTING_TRACK_INFO_DLG) {
			AudioItem savedInfo = gettingTrackInfo;
			// There is nothing left to fetch, for instance after the fetch was cancelled. The
			// dialog is removed through the handler, after this callback has returned, with a toast.
			if (savedInfo == null) {
				if (handler != null) {
					handler.post(new Audio297885TrackInfoErrorRunnable(this));
				}
				return;
			}

			String source = savedInfo.uri;

			// For a live stream, status is fetched as HTML only when isNewSource says this URI
			// differs from lastBad7Html. Otherwise the dialog opens with an empty result and no
			// network call.
			if (savedInfo.source.isLiveStream()) {
				if (isNewSource(source)) {
					gettingTrackInfo = savedInfo;
					Audio297885StatusCallback callback = new Audio297885StatusCallback(this, savedInfo);
					HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
					trackInfoTask = htmlTask;
					htmlTask.execute(new String[] {source});
				} else {
					showTrackInfo(savedInfo, TrackResult.empty());
				}
			} else {
				gettingTrackInfo = savedInfo;
				Audio297885TrackInfoCallback callback = new Audio297885TrackInfoCallback(this, savedInfo);

				// An asset is opened through the asset manager and read by AssetInfoLoader. Any
				// other source is read by MetadataFetchTask from its URI.
				if (savedInfo.isAsset()) {
					AssetInfoLoader assetTask = new AssetInfoLoader(callback);
					trackInfoTask = assetTask;

					try {
						String folder = playlist != null ? playlist.folder : null;
						// A playlist folder is put in front of the asset name; for example folder
						// "f" and source "a.mp3" open "f/a.mp3".
						if (folder != null && !"".equals(folder)) {
							source = folder + "/" + source;
						}

						AssetFileDescriptor afd = getAssets().openFd(source);
						assetTask.execute(new AssetFileDescriptor[] {afd});
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						gettingTrackInfo = null;

						if (handler != null) {
							handler.post(new Audio297885TrackInfoRunnable(this, savedInfo));
						}
					}
				} else {
					MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
					trackInfoTask = metadataTask;
					metadataTask.execute(new String[] {source});
				}
			}
		}
	}

	/**
	 * Ticks the submenu entries that match the stored modes. A repeat mode other than ALL_TRACKS
	 * or ONE_TRACK ticks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem item = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				MenuItem item = null;
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					item = repeatMenu.findItem(R.id.repeat_mode_all);
					break;

				case ONE_TRACK:
					item = repeatMenu.findItem(R.id.repeat_mode_single);
					break;

				default:
					item = repeatMenu.findItem(R.id.repeat_mode_off);
					break;
				}

				if (item != null) {
					item.setChecked(true);							
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1 to 3 are the SET_ constants that setAsSoundWithPermission passes to
	 * requestPermissions. A grant maps the code to its RingtoneManager type and uses the pending
	 * track index. The pending request is cleared on every path, including denial and unrelated
	 * codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case SET_RINGTONE:
		case SET_NOTIFICATION:
		case SET_ALARM:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int type = 0;
				switch (requestCode) {
				case SET_RINGTONE:
					type = RingtoneManager.TYPE_RINGTONE;
					break;
					
				case SET_NOTIFICATION:
					type = RingtoneManager.TYPE_NOTIFICATION;
					break;

				case SET_ALARM:
					type = RingtoneManager.TYPE_ALARM;
					break;
				}

				setAsRingtone(pendingTrackIndex, type);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Coming back from the stopped state, an expandable playlist is brought up to date. EXPANDED
	 * expands again. SAVED reloads the file with a maximum age of 86400000 ms (24 hours). Any
	 * other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.refresh();

			PlaylistStatus playlistStatus = Audio297885_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause clears it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The dialog scroll offset is written only while the track-info dialog is showing. Otherwise
	 * the key is absent, and onCreate reads the default of 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gettingTrackInfo != null) {
			outState.putParcelable(TRACK_INFO_KEY, gettingTrackInfo);
		}
		outState.putString(LAST_BAD7_KEY, lastBad7Html);
		outState.putBoolean(SHOWING_DIALOG_KEY, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the player service once per start. Each receiver is created and registered only when
	 * its field is null, so onStop must unregister it and set the field to null before the next
	 * onStart can register it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The bar is drawn now, before the connection arrives, so it shows whatever state the
		// current fields allow.
		refreshPlayerUi();
	}

	/**
	 * Order in onStop: the playlist is saved unless the manager is already saving or expanding,
	 * the cache sync is cancelled, the service is unbound and the receivers are unregistered. The
	 * cached title view and seek bar are dropped so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio297885_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	} // protected void onStop()

	/**
	 * A palette colour of -1 means none, and then only the title colour step runs. applyThemeColor
	 * falls back to the toolbar theme when that is -1 too.
	 */
	@Override
	protected void onToolbarSwatchReady(int paletteColor, int paletteTitleColor) {
		if (paletteColor != -1) {
			themeColor = paletteColor;
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(themeColor);
			}
		}
		
		applyThemeColor(paletteTitleColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Handles the playlist manager broadcasts registered in onStart.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Worked out against the old playlist, before it is replaced. It is true when the
				// service has no playlist or holds this same one, and false when there is no
				// service. Only when it is true is the new playlist pushed into the service again
				// afterwards.
				boolean samePlaylist = (audioService == null ? false :
					(audioService.getPlaylist() == null ? true :
					(!audioService.getPlaylist().isSamePlaylist(playlist) ? false : true)));
				Playlist.RepeatMode repeatMode = Audio297885.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The loaded playlist takes the modes from preferences, so a saved file cannot
				// override the user's shuffle and repeat choice.
				Playlist curPlaylist = Audio297885_PlaylistManager.getCurrentPlaylist();
				if (curPlaylist != null) {
					playlist = curPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshPlaylistView();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// The loaded playlist is written back through savePlaylist, which also makes
					// it the manager's current playlist.
					savePlaylist();
					
					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
										
					refreshPlayerUi();

					if (audioService != null) {
						if (isPlayingPlaylist()) {
							AudioService.PlaybackState state = audioService.getState();
							if (state == AudioService.PlaybackState.Paused) {
								if (blinkController != null) {
									blinkController.start();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist could be loaded, so it is built again from the resource
				// arrays.
				expandPlaylist();
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same adoption as for LOADED, with two differences. savePlaylist is not called,
				// because expandPlaylist already asked the manager to save after expanding. The
				// refresh spinner stops even when no playlist came back.
				boolean samePlaylist = (audioService == null ? false :
					(audioService.getPlaylist() == null ? true :
					(!audioService.getPlaylist().isSamePlaylist(playlist) ? false : true)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist curPlaylist = Audio297885_PlaylistManager.getCurrentPlaylist();
				if (curPlaylist != null) {
					playlist = curPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshPlaylistView();

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (samePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				
				stopRefreshAnimation();
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status extra must be a PlaylistStatus name, since valueOf throws
				// IllegalArgumentException for anything else. Only ERROR_EXPANDING changes the
				// screen, by stopping the spinner.
				final String statusString = intent.getStringExtra(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
						
					case ERROR_LOADING:
						break;

					case ERROR_SAVING:
						break;
					}
				}
			}
		}
	}

	/**
	 * Every broadcast is ignored while the service is not playing this playlist. This keeps events
	 * about another screen's list out of this bar.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
				intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
				final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

				// Stopped resets the seek bar and time and shows play. It also clears the title
				// unless the no-track placeholder is shown. Preparing shows the now-playing text
				// with pause. Playing refreshes the whole bar, which also starts the once-a-second
				// progress updates. Paused shows play and starts the blink.
				switch (state) {
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeCurrent("0:00");
					
					// Change Pause button to Play
					updatePlayPauseButtons(false);
					
					stopBlink();

					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Change Play button to Pause
					updatePlayPauseButtons(true);
					
					stopBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeCurrent("0:00");
					break;

				case Playing:
					refreshPlayerUi();

					// Change Play button to Pause
					updatePlayPauseButtons(true);
					
					stopBlink();
					break;

				case Paused:
					// Change Pause button to Play
					updatePlayPauseButtons(false);
					
					if (blinkController != null) {
						blinkController.start();
					}
					break;
				}

				// The list is redrawn after each state change so the row for the playing track
				// matches the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop or before the first refresh, and position updates
				// are then dropped.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String newText = intent.getStringExtra(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string. When the service is stopped and the
				// title holds something other than the placeholder, the new text is replaced with
				// an empty string.
				if (newText != null && newText.length() != 0) {
					if (audioService != null) {
						AudioService.PlaybackState state = audioService.getState();
						if (state == AudioService.PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								newText = "";
							}
						}
					}
				} else {
					newText = Audio297885.this.getString(R.string.no_track);
				}
				
				setTrackTitle(newText);
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
				// Error messages from the service are shown in the title slot; an error without a
				// message leaves the title as it is.
				String errorText = intent.getStringExtra(
						"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
				if (errorText != null) {
					setTrackTitle(errorText);
				}
			}
		} // public void onReceive(Context context, Intent intent)
	} // public class AudioServiceReceiver extends BroadcastReceiver

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
			}
		}
	} // public class SetRingtoneReceiver extends BroadcastReceiver

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	} // public class AudioCacheServiceReceiver extends BroadcastReceiver

	/**
	 * Runs on a background thread. It checks the cache service's record for each playlist item
	 * against the files on disk and, when the service is present, against what is playing. The
	 * Boolean it returns says whether any record changed. The loop stops early once onStop cancels
	 * the task.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio297885 owner;

		@Override
		protected final Object doInBackground(Object... params) {
			boolean changed = false;
			if (owner.playlist != null && owner.audioCacheService != null) {
				boolean storageAvailable = NetworkSettings.isStorageAvailable();
				boolean cacheBackgroundDownloads = NetworkSettings.isQueueEnabled();
				
				if (owner.audioService != null) {					
					// When this playlist is not the one in the service, an empty item stands in
					// for the playing item. isPlayingCurItem is only acted on together with
					// isPlaylistCurrent.
					final boolean isPlaylistCurrent = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
					final AudioItem playingAudioItem = isPlaylistCurrent ? owner.audioService.getCurrentItem() : AudioItem.empty();
					
					final int listSize = owner.playlist.size();
					for (int i = 0; i < listSize; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem curItem = owner.playlist.getItem(i);
						if (curItem == null) {
							continue;
						}

						final String curUri = curItem.uri;
						boolean isPlayingCurItem = curItem.isSameAs(playingAudioItem);
						
						if (owner.audioCacheService.contains(curUri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(curUri);
							// Files are looked up only when the cache folder can be read. With it
							// off, fileFound stays false, so every copied entry is unmarked here
							// and every DOWNLOADED entry below goes back to NONE.
							if (cacheItem.cached) {
								// Cache item is a copy, check for missing file
								boolean fileFound = false;
								
								if (storageAvailable && owner.audioCacheService != null && cacheItem.fileName != null
										&& cacheItem.fileName.length() > 0) {
									String filename = owner.audioCacheService.getCachePath(cacheItem.fileName);
									File file = new File(filename);
									if (file.exists()) {
										fileFound = true;
									}
								}
								
								if (!fileFound) {
									owner.audioCacheService.setDownloaded(curUri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileFound = false;
								
								if (storageAvailable && owner.audioCacheService != null && cacheItem.fileName != null
										&& cacheItem.fileName.length() > 0) {
									String filename = owner.audioCacheService.getCachePath(cacheItem.fileName);
									File file = new File(filename);
									if (file.exists()) {
										fileFound = true;
									}
								}
								
								if (fileFound) {
									owner.audioCacheService.setDownloaded(curUri, true);
								} else {
									owner.audioCacheService.setState(curUri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
							
							// When background queueing is on, QUEUED items are sent to download
							// again, except items that cannot be cached and live streams. PLAYING
							// or STREAMING records for any item other than the one now playing are
							// reset to STOPPED.
							CacheItem.CacheState state = cacheItem.state;
							if (cacheBackgroundDownloads && state == CacheItem.CacheState.QUEUED) {
								if (curItem.isCacheable() && !curItem.source.isLiveStream()) {
									owner.audioCacheService.download(curItem.uri);
								}
							} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
								if (!isPlaylistCurrent || !isPlayingCurItem) {
									owner.audioCacheService.setState(curUri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// The playing item's record gets STREAMING, PLAYING or PAUSED from the
						// service. Any other service state skips to the next item without a
						// change.
						if (isPlaylistCurrent && isPlayingCurItem) {
							CacheItem.CacheState newState;
							AudioCacheService service;
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									service = owner.audioCacheService;
									newState = CacheItem.CacheState.STREAMING;
								} else {
									service = owner.audioCacheService;
									newState = CacheItem.CacheState.PLAYING;
								}
							} else if (owner.audioService.isPaused()) {
								service = owner.audioCacheService;
								newState = CacheItem.CacheState.PAUSED;
							} else {
								continue;
							}
							
							service.setState(curUri, newState);
							changed = true;
						}
					}
				} else {
					// Without the player service only the file checks run. A copy whose file is
					// present, and any record neither copied nor DOWNLOADED, skip to the next item
					// without counting as a change.
					final int listSize = owner.playlist.size();
					for (int i = 0; i < listSize; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem curItem = owner.playlist.getItem(i);
						if (curItem == null) {
							continue;
						}

						final String curUri = curItem.uri;
						if (owner.audioCacheService.contains(curUri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(curUri);
							if (cacheItem.cached) {
								// Cache item is a copy, check for missing file
								boolean fileFound = false;
								
								if (storageAvailable && owner.audioCacheService != null && cacheItem.fileName != null
										&& cacheItem.fileName.length() > 0) {
									String filename = owner.audioCacheService.getCachePath(cacheItem.fileName);
									File file = new File(filename);
									if (file.exists()) {
										fileFound = true;
									}
								}
								
								if (!fileFound) {
									owner.audioCacheService.setDownloaded(curUri, false);
								} else {
									continue;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileFound = false;
								
								if (storageAvailable && owner.audioCacheService != null && cacheItem.fileName != null
										&& cacheItem.fileName.length() > 0) {
									String filename = owner.audioCacheService.getCachePath(cacheItem.fileName);
									File file = new File(filename);
									if (file.exists()) {
										fileFound = true;
									}
								}
								
								if (fileFound) {
									owner.audioCacheService.setDownloaded(curUri, true);
								} else {
									owner.audioCacheService.setState(curUri, CacheItem.CacheState.NONE);
								}
							} else {
								continue;
							}
							
							changed = true;
						}
					}
				}
			} else if (owner.playlist != null) {
				AudioCacheService service = owner.audioCacheService;
			}
			
			return new Boolean(changed);
		} // protected final Object doInBackground(Object... params)
		
		@Override
		protected final void onCancelled() {
		}
		
		/**
		 * The list is redrawn only when the task finished uncancelled and changed at least one
		 * record.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			boolean changed = ((Boolean)result).booleanValue();
			if (!isCancelled() && changed && owner.recyclerView != null) {
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The title is followed by the non-empty parts of album, artist and year in that order, comma
	 * separated, inside brackets. For example title "T", album "A" and year "Y" give "T (A, Y)". A
	 * remote item adds a space and its URI. With no title the URI alone is used. The result is
	 * always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			if (audioItem.title != null && audioItem.title.length() > 0) {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				nowPlayingText = audioItem.title;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					
					nowPlayingText += ")";
				}
				
				if (audioItem.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.uri;
				}
			} else if (audioItem.uri != null && audioItem.uri.length() > 0) {
				nowPlayingText = audioItem.uri;
			}
		}
		
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	/**
	 * The storage permission is the second gate for setting a sound. If it is missing and a
	 * rationale should be shown, a confirm dialog asks first, and only yes requests it. If it is
	 * missing without a rationale, it is requested at once with the type as request code. If it is
	 * granted, the sound is set now and the pending request cleared.
	 */
	private void setAsSoundWithPermission(int type, int position) {
		pendingRequestCode = type;
		pendingTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				final String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audio297885.this, new String[] {
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							}, pendingRequestCode);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
							
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					} // public void onClick(DialogInterface dialog, int which)
					
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
					
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				}, type);
			}
		} else {
			switch (type) {
			case SET_RINGTONE:
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;

			case SET_NOTIFICATION:
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case SET_ALARM:
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;

			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the manager to load the saved playlist file with the given maximum age.
	 * PlaylistManagerReceiver handles what follows and falls back to expandPlaylist on
	 * PLAYLIST_NOT_LOADED.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.action.LOAD",
				null, this, Audio297885_PlaylistManager.class);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
				"Audio297885_playlist.json");
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Called when a fetch finishes. The task and pending item are cleared at once. The dialog work
	 * is posted to the handler so it runs on the main thread after the callback returns. Artist,
	 * album and year are cleared, and only the title, status lines and description are filled.
	 */
	void showTrackInfo(final AudioItem info, final TrackResult result) {

		trackInfoTask = null;
		gettingTrackInfo = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(Audio297885.GETTING_TRACK_INFO_DLG);

					String online = "";
					String curTitle;

					if (result != null && result != TrackResult.empty()) {
						String separator = System.getProperty("line.separator");

						// With a song title in the result, the title reads the item title, a blank
						// line, then the song; for example "T" and "S" give "T", an empty line and
						// "S".
						curTitle = result.getSongTitle().length() > 0 ? info.title + separator + separator + result.getSongTitle() : info.title;

						// A non-zero status selects the online text. Listener counts and bitrate
						// follow, each on its own line.
						online = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						online += separator;
						online += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
						online += separator;
						online += getString(R.string.metadata_peak_listeners, result.peakListeners);
						online += separator;
						online += getString(R.string.metadata_max_listeners, result.maxListeners);
						online += separator;
						online += getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						curTitle = info.title;
					}

					trackInfoTitle = curTitle;
					trackInfoShoutcast = online;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = info.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(TRACK_INFO_DLG);

					isNewSource(info.uri);
				} // public void run()
			}); // handler.post(new Runnable()
		} // if (handler != null)
	} // private void showTrackInfo(AudioItem info, TrackResult result)

	/**
	 * Hands newPlaylist to the service while keeping the track the service is playing selected. If
	 * the service's playlist is neither equal to the activity's playlist nor the same playlist as
	 * newPlaylist, the method returns without touching the service. Otherwise the player state is
	 * copied over and newPlaylist becomes the service's playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Keep the track that the service is playing selected in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's own current index is trusted only if it still points at the
					// item being played. Otherwise the playing item is searched for in the new
					// list, first as an item and then by URI. An index that is not found (-1)
					// leaves the new playlist's selection as it was.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							index = newPlaylist.indexOf(playingItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(playingItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and uses the active tint; every other mode resets the
	 * icon with the inactive tint.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
				
			case SHUFFLE:
				shuffleButton.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
				
			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Both playlists get the mode. The service's playlist is shuffled only when its order differs
	 * from the local one. When the two are one instance, for example after onServiceConnected
	 * adopted the service's playlist, it is not shuffled a second time. The mode is saved with
	 * commit, which writes before returning.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * ONE_TRACK swaps in the repeat-one icon. ONE_TRACK and ALL_TRACKS use the active tint, and
	 * OFF uses the inactive one.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
				
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatIndicator.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
				
			case ALL_TRACKS:									
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatIndicator.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
				
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * The service gets the mode through its setter, the local playlist through its field, and
	 * preferences keep it for the next start.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The same click listener serves both buttons and branches on the button id it receives.
	 * Dismissing the dialog without a button goes to cancelListener.
	 */
	private void showConfirmDialog(String text, DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(text);
		dialogBuilder.setPositiveButton(android.R.string.yes, okClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, okClickListener);
		dialogBuilder.setOnCancelListener(cancelListener);
		
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Pause shows only when playing is true and the service holds this playlist; in every other
	 * case play shows. Exactly one of the two is visible whenever both views exist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for a null source; otherwise true unless the source equals lastBad7Html.
	 */
	private boolean isNewSource(String curSource) {
		return curSource != null && !curSource.equals(lastBad7Html);
	}
	
	/**
	 * Yes opens the system screen for this package's write-settings permission with request code
	 * 50, which onActivityResult checks. No or cancel drops the pending request.
	 */
	private void showWriteSettingsRationale(int type, int position) {
		pendingRequestCode = type;
		pendingTrackIndex = position;

		final String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
					startActivityForResult(intent, 50);
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;

				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * One Toast is reused, so quick mode changes replace its text instead of queueing a toast for
	 * each press.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio297885.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();			
			}
		}
	}

	/**
	 * With -1, the active colour is the primary text colour of the toolbar theme. If that theme
	 * attribute does not resolve (id 0), colorActive keeps its previous value. The inactive colour
	 * is derived from the active one through the same theme, or equals it when the theme is
	 * missing.
	 */
	private void applyThemeColor(int paletteTitleColor) {
		int themeResourceId;
		if (paletteTitleColor == -1) {
			themeResourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeResourceId != 0) {
				paletteTitleColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeResourceId));
				colorActive = paletteTitleColor;
			}
		} else {
			colorActive = paletteTitleColor;
		}
		
		colorInactive = colorActive;
		
		themeResourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeResourceId != 0) {
			colorInactive = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeResourceId), colorActive);
		}
		
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(colorActive);
		}

		TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setTextColor(colorActive);
		}

		ImageView prevButton = (ImageView)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		ImageView nextButton = (ImageView)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(colorActive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(colorInactive, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		TextView timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null) {
			timeTotalView.setTextColor(colorActive);
		}
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and telephony for a ringtone. Each failure shows a toast and stops. The work is then handed
	 * to SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsRingtone(int position, int type) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					typeName), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (audioItem != null) {
				if (audioItem.source.isLiveStream()) {
					String typeName = getRingtoneTypeName(type);
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					return;
				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;					
				}

				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM",
						audioItem);
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER",
						playlist.folder);
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE",
						type);

				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up on first use and then cached in its field.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * The local current index is set even when nothing plays afterwards. Playback needs both an
	 * item from the adapter at that index and a service. Setting trackTitleView to null forces the
	 * next refreshPlayerUi to take the now-playing text. An unbound service is bound with the same
	 * intent, and the bar is refreshed when the connection arrives.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(index) : null;
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, Audio297885.this, audioService.getClass());
				intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);

				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlayerUi();
				}
			}
		}
	}
	
	private void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Lowercases "Audio" and appends "_event", giving "audio_event".
	 */
	private static String eventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, so callers pass only the three types used in setAsRingtone.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeName;
	}

	/**
	 * statusText is updated even when no title view exists, so the text still goes into the saved
	 * state.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The manager's current playlist is set to a build that has the folder, source, modes and id
	 * but no tracks. The four resource array ids go in the intent instead. SAVE_AFTER_EXPANDING
	 * asks the manager to write the file once it is done, and the refresh spinner runs until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio297885_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.folder = "Audio297885/playlist_779847_647135_297885";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		Audio297885_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio297885_track_files);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio297885_track_titles);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio297885_track_descriptions);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio297885_track_types);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
				"Audio297885_playlist.json");
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);

		startRefreshAnimation();
	}
	
	/**
	 * The adapter is created once and later only given the new playlist. The list then scrolls to
	 * the saved first visible row. A pending auto-play starts only if the service is stopped, or
	 * paused on another playlist. autoPlayTrack is consumed whether or not it played, while
	 * autoPlayFirst is consumed only when it was tried.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_audio297885));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt(LISTINDEX_KEY, 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() ? !samePlaylist : false)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayFirst) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() ? !samePlaylist : false)) {
					playTrack(0);
				}
			} else {
				return;
			}
		
			autoPlayFirst = false;
		}
	}

	/**
	 * A named preferences file holding the shuffle and repeat modes. It is separate from the
	 * getPreferences file that keeps the list position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
				MODE_PRIVATE);
	}
	
	/**
	 * The stored name is parsed with valueOf, which throws on a name that is not a RepeatMode. The
	 * playlist, then the service, then OFF are used only when no preferences object comes back.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String modeString = prefs.getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(modeString);
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same rules as getRepeatMode, with SEQUENTIAL as both the stored default and the last
	 * fallback.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String modeString = prefs.getString(PLAYLIST_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(modeString);
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;				
			}
		}
		
		return shuffleMode;
	}

	/**
	 * The first fully visible row is stored; -1, when no row is fully visible, becomes 0. With a
	 * playlist, its player state name and current index are stored too.
	 */
	private void savePosition() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt(LISTINDEX_KEY, position);
					if (playlist != null) {
						editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
						editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * True only when the service is present and its playlist is this screen's playlist by
	 * isSamePlaylist.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * The write-settings grant exists from API 23 onward; on older releases it is treated as
	 * always allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only an explicit PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return true;
		} else {
			return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
	}

	/**
	 * If the menu has not given refreshItem yet, the request is remembered in
	 * startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up again on each call because onStop drops it. If the service is
	 * missing or not on this playlist, the whole bar resets to the no-track state. Otherwise it
	 * mirrors the service's duration, position, title and play state.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setTimeCurrent("0:00");
				setTimeTotal("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when there is no cached view, no status text, or
					// the no_track placeholder. This keeps an error message or other text that is
					// already shown.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					String timeText = "0:00";
					int position = audioService.getCurrentPosition();
					// -1 from the service means position or duration is unknown, and the label
					// then shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						timeText = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
					}
					setTimeCurrent(timeText);

					int duration = audioService.getDuration();
					if (duration != -1) {
						timeText = TimeFormatter.format(duration);
					} else {
						timeText = "0:00";
					}
					setTimeTotal(timeText);

					if (audioService.isPlaying()) {
						// While playing, progressRunnable runs a second later and keeps
						// rescheduling itself.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// The listener is set again on each refresh. Seeking by the user reaches the
				// service only while it plays this playlist, but the time label follows the drag
				// either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							if (audioService != null) {
								if (isPlayingPlaylist()) {
									audioService.seekTo(progress);
								}
								setTimeCurrent(TimeFormatter.format(progress));
							}
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		} // if (seekBar != null)
	} // private void refreshPlayerUi()

	/**
	 * The current playlist is published to the manager first, then SAVE is started.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297885.PlaylistManager.action.SAVE",
				null, this, Audio297885_PlaylistManager.class);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
				"Audio297885_playlist.json");
		Audio297885_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Stopping the blink also makes the time visible again, since a blink can stop on its hidden
	 * phase. Nothing happens before the time view has been cached.
	 */
	private void stopBlink() {
		if (blinkController != null && timeCurrentView != null) {
			blinkController.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each run flips the current time between visible and invisible. The timing of the runs is
	 * left to BlinkController.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Moves the seek bar and time once a second. Rescheduling stops when the service is no longer
	 * playing or the seek bar has been dropped. -1 shows "0:00".
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setTimeCurrent("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Keys for the instance state bundle written in onSaveInstanceState and read in onCreate.
	 */
	private static final String SHOWING_DIALOG_KEY = "ShowingTrackInfo";
	private static final String LAST_BAD7_KEY = "LastBad7Html";
	private static final String TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * Keys in the getPrefs file; each value is an enum name.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	
	/**
	 * Dialog ids used with showDialog, removeDialog and the onCreateDialog and onPrepareDialog
	 * switches.
	 */
	private static final int TRACK_INFO_DLG = 2;
	private static final int GETTING_TRACK_INFO_DLG = 3;

	/**
	 * Request codes for the sound actions; onRequestPermissionsResult maps each to its
	 * RingtoneManager type.
	 */
	private static final int SET_RINGTONE = 1;
	private static final int SET_NOTIFICATION = 2;
	private static final int SET_ALARM = 3;

	/**
	 * Track-info state. showTrackInfo fills it, and onPrepareDialog and the progress dialog's
	 * cancel read it. Every field is saved in onSaveInstanceState and restored in onCreate.
	 */
	boolean showingTrackInfo;
	AudioItem gettingTrackInfo;
	private View trackInfoView;
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * volatile, so a write from any thread is seen by isNewSource on the main thread.
	 */
	volatile String lastBad7Html;
} // public class Audio297885 extends MivorioActivity
