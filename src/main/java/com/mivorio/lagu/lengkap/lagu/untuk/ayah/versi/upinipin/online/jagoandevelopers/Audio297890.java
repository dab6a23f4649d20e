package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.Manifest;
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
 * Serves as its own click listener for the control buttons, as the adapter's row listener through
 * onItemClick, and as its context-menu listener through onCreateContextMenu(ContextMenu, int), so
 * the adapter built in refreshPlaylistAdapter gets this activity for both listener roles.
 */
public class Audio297890 extends MivorioActivity
		implements View.OnClickListener,
		PlaylistAdapter.PlaylistItemListener,
		PlaylistAdapter.PlaylistContextMenuListener {

	// Properties
	private boolean cacheBound;
	/**
	 * Looked up in onCreate and never reset, so later methods call recyclerView.getAdapter()
	 * without a null check on the view itself.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView currentTimeView, totalTimeView;
	private ImageButton playButton, pauseButton;
	/**
	 * Last text given to setTrackTitle. It is saved under "StatusText", and refreshPlaybackUi and
	 * the Stopped branch compare it with the no_track string to decide whether the title should be
	 * replaced.
	 */
	private String statusText;
	private View trackInfoView;

	// Track info needed to recreate the track info dialog
	boolean showingTrackInfo;
	/**
	 * The trackInfo fields below hold what dialog 2 shows. showTrackInfo fills them,
	 * onPrepareDialog case 2 reads them, and onSaveInstanceState and onCreate carry them across
	 * recreation, so the dialog can be rebuilt with the same text and scroll position.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	int trackInfoScrollY;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while progress dialog 3 is up. A non-null restored value
	 * makes onCreate treat track info as still showing; it is cleared by showTrackInfo, by
	 * cancelling dialog 3, by a failed asset open and in onDestroy.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Running fetch for dialog 3; cancelling dialog 3 or destroying the activity cancels it and
	 * drops the reference.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * hasNewTrackInfo returns false for a uri equal to this value, so dialog 3 shows an empty
	 * result for that live stream instead of fetching it. Being volatile, a write from any thread
	 * is seen by the thread that reads it.
	 */
	volatile String lastBadHtml;

	/**
	 * The refresh menu item, kept only when needRefreshAction is set; null otherwise, and
	 * start/stopRefreshIndicator check for that.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when startRefreshIndicator runs before the options menu exists; onCreateOptionsMenu then
	 * starts the indicator once the refresh item is found. Saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it true for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources describe a playlist that the manager must expand. It selects
	 * the load/expand/save path in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	private boolean needsPlaylistSync;
	private boolean configChanging;
	private int toolbarColor;
	private Playlist playlist;
	/**
	 * Resource id of the app name, resolved once in onCreate; the share actions use it for the
	 * fallback message when no track text is built.
	 */
	int appId = -1;
	private PlaybackHolder pendingServiceTask;

	/**
	 * Codes 1 to 3 do double duty: they are the sound type passed to requestSetSound and the
	 * request code of the storage permission request, so onRequestPermissionsResult can map the
	 * code back to a RingtoneManager type.
	 */
	private static final int SET_RINGTONE_REQUEST_CODE = 1;
	private static final int SET_NOTIFICATION_REQUEST_CODE = 2;
	private static final int SET_ALARM_REQUEST_CODE = 3;
	/**
	 * Request code for startActivityForResult on the system write-settings screen;
	 * onActivityResult matches it to resume the pending sound request.
	 */
	private static final int SHOW_WRITE_SETTINGS_PERMISSION_DIALOG = 50;

	/**
	 * Hold the sound type and track position across the asynchronous permission and settings
	 * flows. -1 means nothing is pending, and every path that finishes or declines a request sets
	 * both back to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private LocalBroadcastManager broadcastManager;

	private Toast toast = null;

	/**
	 * Starting values only; applyThemeColors, called at the end of onCreate and from
	 * onToolbarSwatchReady, replaces both from the toolbar theme.
	 */
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;

	/**
	 * serviceBindRequested blocks a second bindService before onServiceConnected arrives, and
	 * onStop unbinds when either flag is set, so an unbind also covers a bind still in progress.
	 */
	private boolean serviceConnected = false;
	private boolean serviceBindRequested = false;

	/**
	 * All menu switches start true here. They gate the context-menu entries and the share action,
	 * and onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
    /**
     * Visibility that titleBlinker applies on its next run; each run flips it.
     */
    private boolean titleVisible = false;
	/**
	 * Created during construction on the main thread, so everything posted to it runs on the UI
	 * thread; showTrackInfo and onPrepareDialog rely on that for dialog work.
	 */
	private final Handler handler = new Handler();

	/**
	 * Cancelled and dropped in onStop so a running sync does not touch the list after the activity
	 * stops.
	 */
	private CacheSyncTask cacheSyncTask;
	private int lastRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" intent extra. It is played once both the service and a
     * playlist are ready, in onServiceConnected or refreshPlaylistAdapter, and then set back to -1
     * so it plays only once.
     */
    private int autoPlayTrack = -1;

	private static boolean initialized = true;
	private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * True only when the service is bound, a local playlist exists and the service holds the same
     * playlist by isSamePlaylist. Seek handling, button state, prev/next routing and every
     * AudioServiceReceiver update depend on it, so the screen ignores playback of some other
     * playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

	private ServiceConnection playbackConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to ServiceBinder and the service is taken from its serviceRef.
			// The result is still checked for null below before use.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceConnected = true;
			// Runs before the playlist hand-over below, so the controls first reflect whatever the
			// service already holds.
			refreshPlaybackUi();

			// A paused service playing this screen's playlist starts the blink at once, matching
			// what the Paused broadcast would do.
			if(audioService != null) {
				if(isPlayingCurrentPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (titleBlinker != null) {
							titleBlinker.start();
						}
					}
				}
			}

			if(playlist != null && audioService != null) {
				Playlist lastPlaylist = audioService.getPlaylist();
				// An empty or absent service playlist takes this activity's list, and auto-play is
				// switched off, so binding alone starts no playback.
				if (lastPlaylist == null || lastPlaylist.size() == 0) {
					// We have no playlist in the service, share ours
					audioService.setPlaylist(playlist);
                    // Every hand-over of a playlist to the service in this class also zeroes
                    // startIndex.
                    audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					// When the service already has the same playlist, this activity adopts the
					// service's copy, so the current index and player state shown come from what
					// is really playing, and the adapter is pointed at that copy.
					if (playlist.isSamePlaylist(lastPlaylist)) {
						// The service already holds this playlist, use its copy
						playlist = lastPlaylist;
                        audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(lastPlaylist);
						}
					}
				}

				// Play any track that was requested, after we've dealt with restoring the playlist
				if(autoPlayTrack >= 0) {
					// Runs only after the playlist step above, so playTrack hands the service the
					// list that was just settled.
					playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
					needsPlaylistSync = false;
				} else if(needsPlaylistSync) {
					playTrack(0);
					needsPlaylistSync = false;
				}
			}

			// Icons come from the stored preferences, not from the service, so they show the modes
			// the user last chose.
			updateShuffleIcon(loadShuffleMode());
            updateRepeatIcon(loadRepeatMode());
		}

		public void onServiceDisconnected(ComponentName className) {
			// audioService is kept; only the flag changes, so onStop still unbinds and onStart
			// will not bind again until then.
			serviceConnected = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Same binder shape as the playback service: the service comes from
			// ServiceBinder.serviceRef.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();

			cacheBound = true;

			// The shared cache file is merged in first, then this screen switches to its own file;
			// the order lets entries from the shared file land in this screen's cache.
			audioCacheService.mergeCacheFile("audio_cache.dat");
			audioCacheService.useCacheFile("Audio297890_cache.dat");
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing pendingServiceTask here drops any task that was waiting for this binding.
			cacheBound = false;
			pendingServiceTask = null;
		}
	};

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of possible parent screens come from a string-array resource rather than
		// code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if(!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			// The START action with PLAYER_TYPE 0 is the bind intent; BIND_AUTO_CREATE creates the
			// service if it is not running.
			Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}

		// Receivers go through LocalBroadcastManager, so they only receive broadcasts sent in this
		// process through the same manager, which onCreate obtains before onStart runs.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if(setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the controls even before the service connects; with no service the else branch
		// of refreshPlaybackUi shows the "no track" state.
		refreshPlaybackUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		savePlaybackState();

		configChanging = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(playlistExpandable && !Audio297890_PlaylistManager.isSaving(this)) {
			savePlaylistFile();
		}

		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if(serviceConnected || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if(audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these references makes setTrackTitle and refreshPlaybackUi look the views up
		// again on the next start.
		trackTitleView = null;
		seekBar = null;

		stopRefreshIndicator();
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;

			LinearLayout audioControls = (LinearLayout)findViewById(R.id.music_controls);
			if (audioControls != null) {
				audioControls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(textColor);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio297890_activity_title);
	}

	private static String getAnalyticsEvent() {
		// Always yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if(shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressWhenReady) {
				startRefreshIndicator();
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
		AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// Saves the current state before asking the manager for a fresh expansion, so scroll
			// position and current track are stored first.
			savePlaybackState();
			expandPlaylist();

			getAnalyticsEvent();
			getActivityTitleForAnalytics();

			handled = true;
			break;

		case R.id.share:
			// The message is built from the service's now-playing text plus the uri of a remote
			// current item, for example title T and uri U give listening_to(T) + " U". Without a
			// service track it comes from the local current item, and if still empty the app name
			// is used.
			String msg = "";

			if (audioService != null && audioService.hasTrack()) {
				String currTitle = audioService.getNowPlayingText();
				if (currTitle != null && currTitle.length() > 0 && !currTitle.equals(getString(R.string.no_track))) {
					msg = getString(R.string.listening_to, currTitle);
				}

				AudioItem currItem = audioService.getCurrentItem();

				if (currItem != null && currItem.isRemote()) {
					if (msg.length() > 0) {
						msg += " ";
					}

					msg += currItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				msg = buildNowPlayingText(playlist.getCurrentItem());
			}
			if (msg.length() == 0) {
				msg = getString(R.string.listening_to, ThemeHelper.getAppName(this, appId));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, msg);

			startActivity(intent);
			handled = true;
			break;
		}

		if(!handled) {
			return super.onOptionsItemSelected(item) ? true : false;
		}

		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	private boolean canWriteSettings() {
		// On API 23 and later, changing system sounds needs Settings.System.canWrite; below that
		// the check always passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SHOW_WRITE_SETTINGS_PERMISSION_DIALOG:
				if (canWriteSettings()) {
					if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
						requestSetSound(pendingRequestCode, pendingTrackIndex);
					}
				} else {
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case SET_RINGTONE_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case SET_NOTIFICATION_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case SET_ALARM_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				// Handle other permission requests
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Reset our pending info
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Perform any final cleanup before an activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Called when the Activity is restarted, even before it becomes visible.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(playlistExpandable) {
			AdLoader.refresh();

			PlaylistStatus status = Audio297890_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Maximum file age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
				loadPlaylistFile(1000 * 60 * 60 * 24);
			}
		}
	}

	/**
	 * Saves the track info dialog and refresh state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		// The key is spelled "LastBad7Html" here and in onCreate; both must change together.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if(showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if(v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Called when the Activity is beginning to be restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio297890_activity_title);

		// The stub is replaced by the music_controls layout. setInflatedId(-1), which is
		// View.NO_ID, lets the inflated layout keep its own root id.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(-1);
			if(controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if(btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton)findViewById(R.id.next);
		if(btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton)findViewById(R.id.indicator_repeat);
		if(btn != null) {
			btn.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		// use a vertical layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if(appId == -1) {
			appId = ThemeHelper.getAppNameRes(this);
		}

		// The local flag is also true when a fetch item was restored, while the field keeps only
		// the saved dialog flag; both feed the max-age choice below.
		boolean showingTrackInfo = false;
		if(savedInstanceState != null) {
			this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(gettingTrackItem != null) {
				showingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if(intent != null) {
			// The auto-play index is read on every creation, including a restore.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		needsPlaylistSync = false;
		// While the manager is not loading, expandability is decided from the track type and file
		// arrays. An expandable playlist is loaded from its saved file; any other is built from
		// the resources right here.
		if(!Audio297890_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio297890_track_types, R.array.Audio297890_track_files);

			if(playlistExpandable) {
				this.needRefreshAction = true;
				// With no info dialog showing or pending, a saved file up to one day (86,400,000
				// ms) old is accepted; otherwise the max age is 0.
				loadPlaylistFile(!this.showingTrackInfo && !showingTrackInfo ? 1000L * 60 * 60 * 24 : 0L);
			} else {
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.folder = "Audio297890/playlist_779847_647135_297890";
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audio297890_track_files, R.array.Audio297890_track_titles, R.array.Audio297890_track_descriptions, R.array.Audio297890_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = loadShuffleMode();
				resourceExpander.repeatMode = loadRepeatMode();
				// The class name is the playlist id, which isSamePlaylist checks may rely on when
				// comparing with the service's list.
				resourceExpander.id = getClass().getName();

				playlist = resourceExpander.build();
				refreshPlaylistAdapter();
			}
		} else {
			// A load is already running: a fresh start recomputes the flags, while a restore keeps
			// the saved ones, and an expansion in progress shows the refresh indicator.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio297890_track_types, R.array.Audio297890_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Audio297890_PlaylistManager.isExpanding(this)) {
				startRefreshIndicator();
			}
		}

		// Set the volume controls to control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}

		// Passing -1 makes applyThemeColors take the text colour from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Creates the adapter on first use or points the existing one at the current playlist, then
	 * restores the stored scroll position. A pending auto-play track is played only when the
	 * service is stopped, or paused on another playlist; in every case the request is then
	 * cleared, so it does not interrupt playback already running.
	 */
	private void refreshPlaylistAdapter() {
        if(recyclerView == null) {
            return;
        }

		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio297890));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// "listIndex" is written by savePlaybackState; 0 scrolls to the top when nothing was
			// stored.
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}

		if(playlist != null && audioService != null) {
			if(autoPlayTrack >= 0) {
				boolean isSameTrack = playlist.isSamePlaylist(audioService.getPlaylist());

				if(audioService.isStopped() ||
                        (audioService.isPaused() && !isSameTrack)) {
					playTrack(autoPlayTrack);
				}
                autoPlayTrack = -1;
				needsPlaylistSync = false;
			} else if(needsPlaylistSync) {
				boolean isSameTrack = playlist.isSamePlaylist(audioService.getPlaylist());

				if(audioService.isStopped() ||
                        (audioService.isPaused() && !isSameTrack)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			return new android.support.v7.app.AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Audio297890.this.showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Audio297890.this.showingTrackInfo = false;
						}
					})
					.create();

		// Dialog 3 is the progress shown while info is fetched. Cancelling it cancels the task and
		// calls removeDialog(3), so the next showDialog(3) builds a fresh dialog.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackItem = null;
						removeDialog(3);
					}
				}
			});
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case 2:
			if(showingTrackInfo && trackInfoView != null) {

				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if(descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if(descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new description has been laid
						// out; scrolling at once would be cut to the old content height.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, Audio297890.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if(descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if(descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if(descText != null) {
						descText.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 3:
			if(gettingTrackItem != null) {
				final AudioItem itemToGet = gettingTrackItem;

				TrackInfoCallback callback;

				// Live streams are fetched as an HTML status page unless the uri equals
				// lastBadHtml, in which case an empty result is shown at once.
				if(itemToGet.source.isLiveStream()) {
					if (hasNewTrackInfo(itemToGet.uri)) {
						gettingTrackItem = itemToGet;

						HtmlFetchTask.LoadCallback statusCallback = new Audio297890StatusCallback(this, itemToGet);

						HtmlFetchTask task = new HtmlFetchTask(statusCallback);
						trackInfoTask = task;
						task.execute(new String[]{itemToGet.uri});

					} else {
						showTrackInfo(itemToGet, TrackResult.empty());
					}
				} else {
					gettingTrackItem = itemToGet;

					callback = new Audio297890TrackInfoCallback(this, itemToGet);

					// Assets are opened as file descriptors under the playlist folder. If opening
					// fails, the fetch state is cleared and a runnable is posted so the progress
					// dialog still closes.
					if(itemToGet.isAsset()) {
						AssetInfoLoader task = new AssetInfoLoader(callback);
						trackInfoTask = task;

						String audioFilename = itemToGet.uri;
						// Assets live under playlist.folder when one is set. For example,
						// folder music and uri a.mp3 open music/a.mp3.
						if(playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
							audioFilename = playlist.folder + "/" + audioFilename;
						}
						try {
							AssetFileDescriptor fd = getAssets().openFd(audioFilename);

							task.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							gettingTrackItem = null;

							if(handler != null) {
								handler.post(new Audio297890TrackInfoRunnable(this, itemToGet));
							}
						}
					} else {
						// Any other item has its metadata read from its uri.
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;

						task.execute(new String[]{itemToGet.uri});
					}
				}
			} else {
				// With nothing to fetch, such as after a restore with no pending item, the
				// progress dialog is removed, with a toast, on a later pass of the handler.
				if(handler != null) {
					handler.post(new Audio297890TrackInfoErrorRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleMenuItem != null) {
			SubMenu menu2 = shuffleMenuItem.getSubMenu();
			if(menu2 != null) {
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				MenuItem item = menu2.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if(repeatMenuItem != null) {
			SubMenu menu2 = repeatMenuItem.getSubMenu();
			if(menu2 != null) {
				Playlist.RepeatMode repeatMode = loadRepeatMode();

				int id = R.id.repeat_mode_off;
				switch(repeatMode) {
					case ONE_TRACK: {
						id = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						id = R.id.repeat_mode_all;
						break;
					}
				}

				MenuItem item = menu2.findItem(id);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Expands the refresh item's action view as a progress indicator. Before the menu exists,
	 * refreshItem is null and the request is kept in progressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshIndicator() {
		if(refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears progressWhenReady, so a stopped refresh will not restart when the menu is
	 * created later.
	 */
	private void stopRefreshIndicator() {
		if(refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}

	/**
	 * Looks up the seek bar on each call. With our playlist in the service it fills duration,
	 * position and title from the service, then schedules progressUpdater while playing; otherwise
	 * it disables the bar, resets times to 0:00, shows the no_track title, stops blinking and
	 * redraws the list.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if(seekBar != null) {
            if(audioService != null &&
                    isPlayingCurrentPlaylist()) {

				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when no title view is cached, or
					// the current text is absent or no_track, so a title set elsewhere (such as an
					// error) stays.
					if (trackTitleView == null ||
							statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int pos = audioService.getCurrentPosition();
					// A position of -1 is shown as 0 and "0:00".
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int dur = audioService.getDuration();
					setTotalTime(dur != -1 ? TimeFormatter.format(dur) : "0:00");

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is set on each refresh. Only user drags seek, and only when the
				// service plays our playlist; the time label follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (!fromUser || audioService == null) {
							return;
						}

						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}

						setCurrentTime(TimeFormatter.format(progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);

				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));

				stopTitleBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

    /**
     * Each run flips currentTimeView between visible and invisible; titleVisible holds the state
     * for the next run. BlinkController decides when the runs happen.
     */
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
			if(currentTimeView != null) {
				if(titleVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleVisible = !titleVisible;
			}
        }
    });

	/**
	 * Does nothing until the time view has been found, so a stop that comes too early leaves the
	 * blink running.
	 */
	private void stopTitleBlink() {
		if(titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reschedules itself every 1000 ms while the service is playing. It stops when playback stops,
	 * when the seek bar reference is dropped in onStop, or when the service reference is gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(audioService != null) {
				if(seekBar != null) {

					int pos = audioService.getCurrentPosition();

					if(pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(pos);
						setCurrentTime("0:00");
					}

					if(audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * statusText is updated even when the title view cannot be found, so the text can be saved and
	 * shown later.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The view is looked up once and cached; onStop does not clear this one.
	 */
	private void setCurrentTime(String title) {
		if(currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(title);
		}
	}

	private void setTotalTime(String title) {
		if(totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(title);
		}
	}

	/**
	 * Stores the first fully visible row (0 when none, since the layout manager returns -1) as
	 * "listIndex", plus the playlist's player state name and current index. commit writes
	 * synchronously, so the values are stored before onPause returns.
	 */
	private void savePlaybackState() {
		if(layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);

					if(playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Play hands this playlist to the service and starts it at the current index (0 without a
	 * playlist). Prev and next go to the service only when it plays our playlist; otherwise they
	 * move the local cursor and redraw. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then OFF again.
	 */
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					service.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					service.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
					startService(service);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(service);
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(service);
				}
			} else if(id == R.id.prev) {
				if(isPlayingCurrentPlaylist()) {
					Intent service = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(service);
				} else {
					if(playlist != null) {
						playlist.previous();

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						return;
					}
				}
			} else if(id == R.id.next) {
				if(isPlayingCurrentPlaylist()) {
					Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(service);
				} else {
					if(playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						return;
					}
				}
			} else if(id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat) {

				Playlist.RepeatMode repeatMode = loadRepeatMode();
				switch(repeatMode) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts, then adds the uri for a
	 * remote item. For example, title T, album A and year Y give "T (A, Y)". With no title the uri
	 * alone is used. The result always passes through the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String recentlyPlayingText = "";
		if(item != null) {
			String name = item.title;
			if(name != null && name.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if(hasAlbum || hasArtist || hasYear) {
                    name += " (";
					if(hasAlbum) {
                        name += album;
						if(hasArtist) {
                            name += ", " + artist;
						}
						if(hasYear) {
                            name += ", " + year;
						}
					} else if(hasArtist) {
                        name += artist;
						if(hasYear) {
                            name += ", " + year;
						}
					} else if(hasYear) {
                        name += year;
					}
                    name += ")";
				}

				if(item.isRemote()) {
					if(name.length() > 0) {
						name += " ";
					}

					name += item.uri;
				}

				recentlyPlayingText = name;
			} else if(item.uri != null && item.uri.length() > 0) {
				recentlyPlayingText = item.uri;
			}
		}

		return getString(R.string.listening_to, recentlyPlayingText);
	}

	/**
	 * The local list is reshuffled on SHUFFLE. The service's list gets the same mode but is
	 * shuffled only when there is no local list or its order differs from the local one, so a list
	 * already in the local order is left as it is. The mode is stored under PLAYLIST_MODE.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if(serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !serviceList.hasSameOrder(playlist))) {
				serviceList.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if(msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * The stored name defaults to SEQUENTIAL; valueOf throws IllegalArgumentException for an
	 * unknown stored name. The playlist and service fallbacks are reached only when no preferences
	 * object is returned.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode temp = null;

		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			final String shuffleModeStr = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			temp = Playlist.ShuffleMode.valueOf(shuffleModeStr);
		}

		if(temp == null) {
			if(playlist != null) {
				return playlist.shuffleMode;
			}
			if(audioService != null) {
				return audioService.getShuffleMode();
			}
			temp = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return temp;
	}

	/**
	 * SHUFFLE only recolours the icon to the active colour, while SEQUENTIAL and any other value
	 * also reset the drawable and use the inactive colour.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton img = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(img != null) {
			switch(shuffleMode) {
				case SHUFFLE: {
					img.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
					break;
				}
				case SEQUENTIAL:
				default: {
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					img.setColorFilter(inactiveColor, android.graphics.PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}

	/**
	 * Pushes the mode to the service, then the local list, then the icon and the REPEAT_MODE
	 * preference; a non-empty message is toasted last.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if(playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Same lookup as loadShuffleMode: the stored name defaults to OFF, and the other fallbacks
	 * apply only when no preferences object is returned.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode temp = null;

		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			final String repeatModeStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			temp = Playlist.RepeatMode.valueOf(repeatModeStr);
		}

		if(temp == null) {
			if(playlist != null) {
				return playlist.repeatMode;
			}
			if(audioService != null) {
				return audioService.getRepeatMode();
			}
			temp = Playlist.RepeatMode.OFF;
		}

		return temp;
	}

	/**
	 * ONE_TRACK shows the repeat-one icon, ALL_TRACKS the plain repeat icon, both in the active
	 * colour; OFF and anything else show the plain icon in the inactive colour.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		final ImageView img = (ImageView)findViewById(R.id.indicator_repeat);
		if(img != null) {
			switch(repeatMode) {
				case ONE_TRACK: {
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					img.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
					break;
				}
				case ALL_TRACKS: {
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					img.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					img.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
					break;
				}
				case OFF:
				default: {
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					img.setColorFilter(inactiveColor, android.graphics.PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}

	/**
	 * The pause button shows only when playing and the service plays our playlist; in all other
	 * cases play shows. Exactly one of the two buttons is visible after each call.
	 */
	private void updatePlayPauseButtons(boolean playing) {
        if(playing && isPlayingCurrentPlaylist()) {
			playing = true;
        } else {
			playing = false;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            if (playing) {
				playButton.setVisibility(View.GONE);
            } else {
				playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
            } else {
				pauseButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * A named file shared by screens that use this name, holding PLAYLIST_MODE and REPEAT_MODE; it
	 * is separate from the activity's own getPreferences file used for scroll position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Records the request, then checks storage permission. If it is missing, either a rationale
	 * dialog asks first or the permission is requested at once with the type as request code;
	 * either way onRequestPermissionsResult finishes the work. If it is already granted, the sound
	 * is set now and the pending values are cleared.
	 */
	private void requestSetSound(int type, int position) {
		pendingRequestCode = type;
		pendingTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audio297890.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE: {
								// Reset our pending info
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}

							default:
								// Reset our pending info
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Reset our pending info
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
				return;
			}
		} else {
			// Permission has already been granted
			switch(type) {
			case SET_RINGTONE_REQUEST_CODE: {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			}

			case SET_NOTIFICATION_REQUEST_CODE: {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			case SET_ALARM_REQUEST_CODE: {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			}
			}

			// Reset our pending info
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Shows an explanation. Accepting opens the system write-settings screen for this package with
	 * request code 50, and onActivityResult then resumes through requestSetSound; declining or
	 * cancelling clears the pending values.
	 */
	private void requestWriteSettingsAndSet(int type, int position) {
		pendingRequestCode = type;
		pendingTrackIndex = position;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
								startActivityForResult(intent, SHOW_WRITE_SETTINGS_PERMISSION_DIALOG);
								break;

							case DialogInterface.BUTTON_NEGATIVE: {
								// Reset our pending info
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}

							default:
								// Reset our pending info
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Reset our pending info
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * The same click listener serves both buttons and tells them apart by the which argument.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, clickListener)
				.setNegativeButton(android.R.string.no, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	@Override
	public void onItemClick(int position) {
		if(position < 0) {
			return;
		}

		playTrack(position);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Plays a track in the mediaplayer.
	 *
	 * @param index Position of the track in the playlist adapter.
	 */
	private void playTrack(int index) {

		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = null;
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if(adapter != null) {
			item = (AudioItem) adapter.getItem(index);
		}
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
			audioService.setAutoPlay(false);

			Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			service.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);
			startService(service);

			trackTitleView = null;

			if(!serviceConnected) {
				serviceBindRequested = true;
				// The play intent doubles as the bind intent when the service is not connected;
				// onServiceConnected then refreshes the controls.
				bindService(service, playbackConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, int position) {
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				contextMenu.setHeaderTitle(item.title);

				contextMenu.add(Menu.FIRST + 5, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneMenuEnabled && isPhoneAvailable()) {
				contextMenu.add(Menu.FIRST, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}

			if(notificationMenuEnabled) {
				contextMenu.add(Menu.FIRST + 1, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if(alarmMenuEnabled) {
				contextMenu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if(shareMenuEnabled) {
				contextMenu.add(Menu.FIRST + 3, position, Menu.NONE, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * True when no TelephonyManager is available or the device reports a phone type other than
	 * NONE.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == -1) {
			return super.onContextItemSelected(menuItem);
		}

		int groupId = menuItem.getGroupId();
		switch (groupId) {
			case Menu.FIRST: {
				if(ringtoneMenuEnabled) {
					if(canWriteSettings()) {
						// We have permission to set the ringtone
						requestSetSound(SET_RINGTONE_REQUEST_CODE, id);
					} else {
						requestWriteSettingsAndSet(SET_RINGTONE_REQUEST_CODE, id);
					}
				}
				break;
			}

			case Menu.FIRST + 1: {
				if(notificationMenuEnabled) {
					if(canWriteSettings()) {
						requestSetSound(SET_NOTIFICATION_REQUEST_CODE, id);
					} else {
						requestWriteSettingsAndSet(SET_NOTIFICATION_REQUEST_CODE, id);
					}
				}
				break;
			}

			case Menu.FIRST + 2: {
				if(alarmMenuEnabled) {
					if(canWriteSettings()) {
						requestSetSound(SET_ALARM_REQUEST_CODE, id);
					} else {
						requestWriteSettingsAndSet(SET_ALARM_REQUEST_CODE, id);
					}
				}
				break;
			}

			case Menu.FIRST + 3: {
				if(shareMenuEnabled) {
					Intent intent = null;
					String msg = "";
					if(playlist != null) {
						AudioItem item = playlist.getItem(id);
						if(item != null) {
							msg = buildNowPlayingText(item);

							if(msg.length() == 0) {
								msg = getString(R.string.listening_to, ThemeHelper.getAppName(this, appId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			}

			case Menu.FIRST + 5: {
				if(playlist != null) {
					AudioItem item = playlist.getItem(id);
					if (item != null) {
						item.source.isLiveStream();

						// Setting the item before showDialog(3) lets onPrepareDialog case 3 start
						// the matching fetch.
						gettingTrackItem = item;
						showDialog(3);
					}
				}
				break;
			}

			// Downloads the track and plays it when done. A PLAY intent for this track, carrying
			// the playlist id, the manager prefix, the title and a pending playlist-load intent,
			// is wrapped in a PendingIntent and handed to the cache service.
			case Menu.FIRST + 10: {
				if(playlist != null) {
					AudioItem item = playlist.getItem(id);
					if(item != null && item.isCacheable() && !item.source.isLiveStream()) {
                        // Request codes from RequestCodes.next() keep each PendingIntent distinct.
                        // With flags 0, a second PendingIntent that differs from the first only in
                        // its extras but uses the same request code would reuse the first one's
                        // extras.
                        int contextMenuRequestCode = RequestCodes.next();

						Playlist currentPlaylist = playlist;
						String trackTitle = item.title;

						Intent play = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
						play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", id);
						play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
						if(currentPlaylist != null) {
							play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio297890_PlaylistManager.getPrefsPrefix());

						if (trackTitle != null && !trackTitle.isEmpty()) {
							play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", trackTitle);
						}

						// The nested load intent gets its own request code, so it does not collide
						// with the outer play PendingIntent.
						Intent loadService = Audio297890_PlaylistManager.createLoadIntent(Audio297890.this, "Audio297890_playlist.json");
                        play.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(Audio297890.this, RequestCodes.next(), loadService, 0)
						);

						PendingIntent service = PendingIntent.getService(Audio297890.this, contextMenuRequestCode, play, 0);
						if(service != null) {
							// When bound, the cache service is called directly; otherwise a
							// DOWNLOAD intent with the same uri, auto-play flag and pending play
							// intent is started instead.
							if (audioCacheService != null) {
								audioCacheService.download(item.uri, false, true, service);
							} else {
								Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item.uri);
								intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", service);
								startService(intent);
							}
						} else {
							Toast.makeText(Audio297890.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							return true;
						}

						getAnalyticsEvent();
						getActivityTitleForAnalytics();

						return true;
					}
				}
				break;
			}

			// Download only, without auto-play, through the bound service or a DOWNLOAD intent.
			case Menu.FIRST + 11: {
				if(playlist != null) {
					AudioItem item = playlist.getItem(id);
					if(item != null && item.isCacheable() && !item.source.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.uri);
						} else {
							Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item.uri);
							intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
							startService(intent);
						}
						return true;
					}
				}
				break;
			}

			// Cancelling needs a bound cache service; without one the selection falls through
			// unhandled.
			case Menu.FIRST + 12: {
				if(playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(id);
					if(item != null) {
						audioCacheService.cancelDownload(item.uri);
						return true;
					}
				}
				break;
			}

			case Menu.FIRST + 13:
			case Menu.FIRST + 14: {
				playTrack(id);

				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			}

			// Pause is sent only when the chosen row is the current track of the playlist the
			// service is playing.
			case Menu.FIRST + 15: {
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(service);
						return true;
					}
				}
				break;
			}

			// Same check as pause, sending the stop action instead.
			case Menu.FIRST + 16: {
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(service);
						return true;
					}
				}
				break;
			}

			// Restarts a track from the start: the current track is also seeked to 0, and in both
			// cases the cache service's stored progress for the uri is reset to 0 and the list
			// redrawn.
			case Menu.FIRST + 17: {
				if(audioService != null && playlist != null) {
					boolean requestSync = false;
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(id), 0);
						}

						requestSync = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(id), 0);

						requestSync = true;
					}

					if(requestSync) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
							return true;
						}
					}
				}
				break;
			}

			// Deletes the cached copy, through the bound service or a DELETE intent carrying the
			// uri.
			case Menu.FIRST + 18: {
				if(playlist != null) {
					AudioItem item = playlist.getItem(id);
					if(item != null) {
						if(audioCacheService != null) {
							audioCacheService.delete(item.uri);
						} else {
							Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item.uri);
							startService(intent);
						}
						return true;
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	/** Hands the given track to the ringtone service as ringtone, notification or alarm sound. */
	private void setAsSound(int position, int type) {
		if (!Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if(playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null) {
				if(item.source.isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
									getSoundTypeName(type)),
							Toast.LENGTH_LONG).show();
				} else {
					if(!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types map to a name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		int nameId;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(nameId);
	}

	/**
	 * With -1 the active colour comes from the toolbar theme's primary text colour, and if no
	 * toolbar theme is set the previous active colour stays. The inactive colour is derived from
	 * it and applied to the shuffle and repeat icons, while the other controls and labels get the
	 * active colour.
	 */
	private void applyThemeColors(int textColorHint) {
		if(textColorHint == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if(toolbarTheme != 0) {
				textColorHint = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.activeColor = textColorHint;
			}
		} else {
			this.activeColor = textColorHint;
		}

		inactiveColor = activeColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if(toolbarTheme != 0) {
			this.inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
		}

		ImageView button = (ImageView)findViewById(R.id.play);
		if(button != null) {
			button.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		button = (ImageView)findViewById(R.id.pause);
		if(button != null) {
			button.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if(textView != null) {
			textView.setTextColor(activeColor);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if(textView != null) {
			textView.setTextColor(activeColor);
		}

		button = (ImageView)findViewById(R.id.prev);
		if(button != null) {
			button.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		button = (ImageView)findViewById(R.id.next);
		if(button != null) {
			button.setColorFilter(activeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		button = (ImageView)findViewById(R.id.indicator_shuffle);
		if(button != null) {
			button.setColorFilter(inactiveColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		button = (ImageView)findViewById(R.id.indicator_repeat);
		if(button != null) {
			button.setColorFilter(inactiveColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView)findViewById(R.id.time_total);
		if(textView != null) {
			textView.setTextColor(activeColor);
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the last one instead of queueing
	 * another toast.
	 */
	private void showToast(String msg) {
		if(msg != null && msg.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * False for a null uri and for the uri stored in lastBadHtml.
	 */
	private boolean hasNewTrackInfo(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * True only with a bound cache service, a non-empty name, and a file at the cache path it
	 * gives for that name.
	 */
	private boolean cacheFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachePath(fileName)).exists();
	}

	/**
	 * Clears the fetch state at once, then posts to the UI thread to close the progress dialog and
	 * fill the info fields. A non-empty result (compared by identity with TrackResult.empty())
	 * adds the song title after two line separators and builds the stream lines; artist, album and
	 * year are blanked, so those sections stay hidden.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult metadata) {
		gettingTrackItem = null;
		trackInfoTask = null;

		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Audio297890.this.removeDialog(3);

					String shoutcast;
					if (metadata != null && metadata != TrackResult.empty()) {
						String placeholder = System.getProperty("line.separator");

						Audio297890.this.trackInfoTitle = metadata.getSongTitle().length() > 0 ?
								item.title + placeholder + placeholder + metadata.getSongTitle() : item.title;
						shoutcast =
								getString(metadata.status != 0 ?
										R.string.metadata_status_online : R.string.metadata_status_offline) +
										placeholder +
										getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
										placeholder +
										getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
										placeholder +
										getString(R.string.metadata_max_listeners, metadata.maxListeners) +
										placeholder +
										getString(R.string.metadata_bitrate, metadata.bitrate);
					} else {
						Audio297890.this.trackInfoTitle = item.title;
						shoutcast = "";
					}
					Audio297890.this.trackInfoShoutcast = shoutcast;
					Audio297890.this.trackInfoArtist = "";
					Audio297890.this.trackInfoAlbum = "";
					Audio297890.this.trackInfoYear = "";
					Audio297890.this.trackInfoDescription = item.description;

					Audio297890.this.trackInfoScrollY = 0;
					Audio297890.this.showingTrackInfo = true;
					Audio297890.this.showDialog(2);

					Audio297890.this.hasNewTrackInfo(item.uri);
				}
			});
		}
	}

	/**
	 * Gives the manager a playlist that carries this screen's folder, stored modes and id, then
	 * asks it to expand the track resources and save the result to the JSON file. Completion comes
	 * back as PLAYLIST_EXPANDED or ERROR, which stop the indicator started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio297890_PlaylistManager.class);

		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audio297890.this);
		expander.folder = "Audio297890/playlist_779847_647135_297890";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = loadShuffleMode();
		expander.repeatMode = loadRepeatMode();
		expander.id = getClass().getName();

		Audio297890_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio297890_track_files);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio297890_track_titles);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio297890_track_descriptions);
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio297890_track_types);

		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297890_playlist.json");
		intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		startRefreshIndicator();
	}

	/**
	 * The playlist is passed through the manager's static setter, not the intent, so it must be
	 * set before the SAVE intent starts.
	 */
	private void savePlaylistFile() {
		Intent loadIntent;

		loadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.SAVE", null, this, Audio297890_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297890_playlist.json");

		Audio297890_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}

	/**
	 * maxAge is in milliseconds; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
	 * and the latter triggers an expansion.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent loadIntent;

		loadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.action.LOAD", null, this, Audio297890_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297890_playlist.json");
		loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(loadIntent);
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the service's
	 * current track and player state where possible.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				// Both shown callers assign playlist = newPlaylist first, so this test and the
				// next see the same list. A service list matching it keeps the index the new list
				// already has. A list that neither matches nor isSamePlaylist the new one makes the
				// method return without handing anything over.
				if (!oldPlaylist.isEqualTo(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// When the old index is -1 or no longer points at what the service is playing,
					// the playing item is found in the new list by identity, then by uri. For
					// example, an item at old index 3 found at index 5 by uri moves the new list
					// to 5.
					int trackIndex = oldPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currItem = audioService.getCurrentItem();
						if (currItem != null) {
							trackIndex = newPlaylist.indexOf(currItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The service's player state is copied so the new list reports what is really
				// happening.
				newPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else {
				if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action)) {

				}
			}
		}
	}

	/**
	 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the manager's playlist with the stored
	 * modes, sync it to the service, refresh list and icons, and hand it over again when the
	 * service had no list or this one. Loading also saves back and refreshes the controls;
	 * expanding stops the indicator. NOT_LOADED starts an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before playlist is replaced, so it compares the service with the list
				// shown before the load.
				boolean isSameTrack = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				final Playlist deserialized = Audio297890_PlaylistManager.getCurrentPlaylist();
				if(deserialized != null) {
					playlist = deserialized;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistAdapter();

					updateShuffleIcon(loadShuffleMode());
					updateRepeatIcon(loadRepeatMode());

					savePlaylistFile();

					if(isSameTrack) {
						audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
					}

					refreshPlaybackUi();

					if(audioService != null) {
						if(isPlayingCurrentPlaylist()) {
							if (audioService.getState() == AudioService.PlaybackState.Paused) {
								if (titleBlinker != null) {
									titleBlinker.start();
								}
							}
						}
					}
				}
			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { // Expansion finished without errors
				boolean equalsPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				final Playlist deserialized = Audio297890_PlaylistManager.getCurrentPlaylist();
				if(deserialized != null) {
					playlist = deserialized;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistAdapter();

					updateShuffleIcon(loadShuffleMode());
					updateRepeatIcon(loadRepeatMode());

					if(equalsPlaying) {
						audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
					}
				}

				stopRefreshIndicator();
			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297890.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws for an unknown status name. Only ERROR_EXPANDING changes the
					// screen, by stopping the refresh indicator.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;

						case ERROR_EXPANDING:
							stopRefreshIndicator();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            if(!isPlayingCurrentPlaylist()) {
                return;
            }

			if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
				intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState; valueOf throws when it is missing or
				// unknown.
				AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);

				switch(audioState) {
				case Preparing:
					if(audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);

					stopTitleBlink();

					if(seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				case Playing:
					refreshPlaybackUi();
					updatePlayPauseButtons(true);

					stopTitleBlink();
					break;
				case Paused:
					updatePlayPauseButtons(false);

					if(titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				case Stopped:
					if(seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if(seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					stopTitleBlink();

					// Stopping blanks the title unless it already shows the no_track text.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				default:
					break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {

				if(seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);

					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. When the service is stopped and the title is not
				// already no_track, the text is blanked, the same way the Stopped case does.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				setTrackTitle(nowPlayingText);

			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {

			} else if("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Reconciles the cache service's records with the playlist off the UI thread, and owner must
	 * be set before execute. Cached entries whose file is missing, or whose caching is not
	 * allowed, are unmarked; DOWNLOADED entries are re-marked or reset. With a service, queued
	 * items are downloaded, stale PLAYING or STREAMING marks become STOPPED, and the current item
	 * gets STREAMING, PLAYING or PAUSED.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio297890 owner;

		@Override
		protected final Object doInBackground(Object[] params) {

			boolean needListRefresh = false;
			if(owner.playlist != null && owner.audioCacheService != null) {
				boolean allowCaching = NetworkSettings.isStorageAvailable();
				boolean allowLoading = NetworkSettings.isQueueEnabled();

				if(owner.audioService != null) {
					boolean isSameTrack = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());

					// When the service plays another playlist, isSameAs compares against
					// AudioItem.empty(), and no current-item marks are set.
					AudioItem currentItem = isSameTrack ? owner.audioService.getCurrentItem() : AudioItem.empty();
					int itemCount = owner.playlist.size();
					for (int i = 0; i < itemCount; ++i) {
						if(isCancelled()) {
							break;
						}

						AudioItem item = owner.playlist.getItem(i);
						if(item == null) {
							continue;
						}

						String fromUri = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);

						if(owner.audioCacheService.contains(fromUri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
							if (cacheItem.cached) {
								// Caching this item
								if (!(allowCaching && owner.cacheFileExists(cacheItem.fileName))) {
									owner.audioCacheService.setDownloaded(fromUri, false);
									needListRefresh = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								// We had cached this file
								if (allowCaching && owner.cacheFileExists(cacheItem.fileName)) {
									owner.audioCacheService.setDownloaded(fromUri, true);
								} else {
									owner.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
								}
								needListRefresh = true;
							}

							switch (cacheItem.state) {
								case QUEUED:
									if (allowLoading &&
											item.isCacheable() &&
											!item.source.isLiveStream()) {
										owner.audioCacheService.download(item.uri);
									}
									break;

								case PLAYING:
								case STREAMING:
									if (!isSameTrack || !isCurrentItem) {
										owner.audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
										needListRefresh = true;
									}
									break;
							}
						}

						if(isSameTrack && isCurrentItem) {
							if(owner.audioService.isPlaying()) {
								if(owner.audioService.isStreaming()) {
									owner.audioCacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
								} else {
									owner.audioCacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
								}
								needListRefresh = true;

							} else if(owner.audioService.isPaused()) {
								owner.audioCacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
								needListRefresh = true;
							}
						}
					}

				} else {
					int itemCount = owner.playlist.size();
					for (int i = 0; i < itemCount; ++i) {
						if(isCancelled()) {
							break;
						}

						AudioItem item = owner.playlist.getItem(i);
						if(item == null) {
							continue;
						}

						String fromUri = item.uri;
						if(owner.audioCacheService.contains(fromUri)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
							if (cacheItem.cached) {
								// Caching this item
								if (!(allowCaching && owner.cacheFileExists(cacheItem.fileName))) {
									owner.audioCacheService.setDownloaded(fromUri, false);
									needListRefresh = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								// We had cached this file
								if (allowCaching && owner.cacheFileExists(cacheItem.fileName)) {
									owner.audioCacheService.setDownloaded(fromUri, true);
								} else {
									owner.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
								}
								needListRefresh = true;
							}
						}
					}
				}
			}
			// Returns whether any record changed; onPostExecute redraws the list only then, and
			// only if the task was not cancelled.
			return new Boolean(needListRefresh);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean needRefresh = (Boolean)result;
			if(!isCancelled() && needRefresh) {
				if(owner.recyclerView != null) {
					RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
