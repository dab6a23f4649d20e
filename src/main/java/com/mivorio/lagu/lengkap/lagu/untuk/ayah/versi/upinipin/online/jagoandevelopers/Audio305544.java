/*
 * Shows a playlist of audio tracks and controls their playback through a bound AudioService,
 * keeping the seek bar, time labels, title and play/pause buttons in step with the local
 * broadcasts that service sends. The playlist is either built at once from resource arrays or,
 * when expandable, loaded, expanded and saved by the Audio305544_PlaylistManager service, which
 * reports each result by broadcast to PlaylistManagerReceiver. onStart binds the audio service and
 * registers the receivers, and onStop unbinds and unregisters them, so service-driven updates only
 * reach the screen between those calls. Shuffle and repeat modes are stored in shared preferences
 * and pushed to both the activity's playlist and the service's playlist. Per-track context menu
 * actions cover track info dialogs, setting a track as a sound behind permission checks, sharing,
 * and cache download, cancel and delete requests.
 */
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
import android.graphics.PorterDuff;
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

public class Audio305544 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. DIALOG_INFO shows the
     * gathered track details, and DIALOG_INFO_WAIT is the indeterminate progress dialog whose
     * preparation starts the fetch of those details.
     */
    private static final int DIALOG_INFO = 2;
    private static final int DIALOG_INFO_WAIT = 3;
    /**
     * Request code given to startActivityForResult for the system write-settings screen.
     * onActivityResult matches it to resume a pending ringtone, notification or alarm request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Lowercases the type name and adds a suffix, so "Audio" yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Background color taken from the toolbar swatch and painted on the music controls layout. It
     * is only replaced when the swatch reports a color other than -1.
     */
    private int toolbarColor;

    /**
     * String resource id of the app name, used in share text. -1 means it has not been resolved
     * yet, and onCreate then resolves it through ThemeHelper.
     */
    int appNameRes = -1;

    /**
     * True while the track info dialog is open. It is saved with the instance state, and onCreate
     * uses it to skip the cached-playlist reuse window so the list reloads with no age allowance.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's scroll view. onSaveInstanceState reads it from
     * the live view, and onPrepareDialog scrolls back to it after layout. showTrackInfo resets it
     * to 0 for new details.
     */
    int trackInfoScrollY;
    /**
     * Section texts for the info dialog, filled by showTrackInfo and restored from the saved
     * state. In onPrepareDialog a null or empty value hides that section's heading, divider line
     * and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose details the wait dialog is fetching. The context menu sets it before
     * showDialog(DIALOG_INFO_WAIT), onPrepareDialog reads it to pick a loader, and it is cleared
     * when results arrive, on cancel, on load failure and in onDestroy. It is parcelled into the
     * saved state so a fetch in progress is noticed after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running detail fetch, kept so that cancelling the wait dialog or destroying the activity
     * can call cancel(true) on it. showTrackInfo clears it once a result is handled.
     */
    TrackInfoTask pendingTask;
    /**
     * A live-stream URI equal to this value is not fetched again; isNewHtml compares against it
     * and the wait dialog then shows an empty result instead. Being volatile, a write from any
     * thread is seen by the UI thread. It survives recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    /**
     * Whether the refresh item stays in the options menu. It is set when the playlist comes from
     * the playlist manager and is saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * The refresh menu item, whose action view is expanded as a busy indicator. It is null before
     * the menu exists or when the item has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was requested before the menu existed. onCreateOptionsMenu then
     * starts the indicator once refreshItem is found.
     */
    private boolean progressPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in the next onPause.
     */
    private boolean retainingInstance;
    /**
     * True when Playlist.isExpandable reports that the track arrays need expansion by the playlist
     * manager. It decides whether onStop saves the playlist, whether onRestart re-checks the
     * manager's status, and whether onCreate loads a file or builds the list in place.
     */
    private boolean playlistExpandable;
    /**
     * Requests that track 0 play once the service and playlist are both ready. It only takes
     * effect when autoPlayIndex is negative, and both onServiceConnected and refreshAdapter clear
     * it after use.
     */
    private boolean autoPlayPending;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlaybackHolder playlistSync;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private String statusText;
    /**
     * Context menu request waiting on a permission step: 1 ringtone, 2 notification sound, 3
     * alarm. The value doubles as the runtime permission request code. -1 means nothing is
     * pending.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist position for the pending sound request, or -1. It is cleared together with
     * pendingPermissionType whenever a dialog is declined or a request completes.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast created on first use by showToast and reused, so a new message replaces the text
     * of the earlier one.
     */
    private Toast toast = null;
    /**
     * Tint for the active controls and for indicators whose mode is on. applyThemeColors replaces
     * this starting value from the theme or the toolbar swatch.
     */
    private int activeColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators when their mode is off. It equals activeColor
     * unless the toolbar theme yields a distinct inactive color.
     */
    private int inactiveColor = -536870913;
    /**
     * Background cache reconciliation task. onStop cancels it and drops the reference.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * True between onServiceConnected and onServiceDisconnected or onStop. playTrack checks it to
     * decide between binding and an immediate UI refresh.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection arrives, so onStart does not
     * bind a second time. onStop unbinds when either flag is set and then resets both.
     */
    private boolean serviceBindRequested = false;
    /**
     * True while the cache service connection is up.
     */
    private boolean cacheBound;
    /**
     * Each flag gates one context menu entry and its handler: ringtone, notification sound, alarm
     * sound and share.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When true the share item is shown as a toolbar icon if there is room; when false it is
     * removed from the options menu.
     */
    private boolean showShareIcon = true;
    /**
     * Next visibility for the current time label during blinking. The blink runnable flips it on
     * each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Handler on the thread that creates the activity, used to post dialog work so that it runs
     * after the current dialog callback has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Content view of the info dialog, inflated in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, played once both the service
     * and the playlist are ready. -1 means no automatic start.
     */
    private int autoPlayIndex = -1;

    /**
     * Bound-service callbacks. On connect, the service is picked up, the controls are refreshed,
     * the two playlists are reconciled, and only then does any pending automatic start run,
     * because playTrack needs audioService and the final playlist.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service instance comes from the binder's serviceRef. Later steps check
            // audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Runs before playlist reconciliation, so it judges isPlayingCurrentPlaylist against
            // the activity's own playlist object.
            updatePlaybackUi();
            // If the service is paused on this playlist, the current time starts blinking straight
            // away, the same as when a Paused broadcast arrives.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }
            // An empty service gets the activity's playlist with autoplay off and start index 0.
            // If the service already holds the same list, the activity adopts the service's
            // instance, so current index and state match what is playing, and the adapter is
            // pointed at it. A different non-empty service playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);   // service playlist is null or empty, so copy activity playlist
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        // sync the adapter data
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // An explicit index wins over autoPlayPending, and both are cleared so the start
                // happens once. For example, "AutoPlayTrack" 3 leads to playTrack(3), then
                // autoPlayIndex goes back to -1.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The indicators are redrawn from the stored preferences, not from the service.
            updateShuffleIndicator(getPlaylistMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared. serviceBindRequested stays set, so onStart will not
            // bind again until onStop has unbound and reset it.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service. Once audioCacheService is set, the cache context menu
     * items call it directly; while it is null they start AudioCacheService with an intent or do
     * nothing.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The shared cache file is merged before this activity's own cache file is selected,
            // so both calls act on the same service in that order.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.useCacheFile("Audio305544_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The playback holder is dropped together with the connection.
            playlistSync = null;
        }
    };

    /**
     * Tick action for the blink controller. Each tick toggles the current time label between
     * visible and invisible. Starting with titleBlinkVisible false, the first tick hides the label
     * and the next shows it. stopBlinking stops the ticks and forces the label visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // -1 means the swatch has no background color, so the controls keep their background and
        // only the text-based tints are recomputed.
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        // A textColor of -1 makes applyThemeColors fall back to the toolbar theme's primary text
        // color.
        applyThemeColors(textColor);
    }

    // Sets the text with the track's title.
    private void setTrackTitle(String title) {
        // statusText is recorded even when no view is found, so the saved state and the
        // comparisons against the no-track message still see the latest title. The view is looked
        // up lazily, and playTrack and onStop null it to force a fresh lookup.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Runnable to update the seek bar progress
    private Runnable progressRunnable = new Runnable() {
        // Moves the seek bar and current time from the service position once a second. It posts
        // itself again only while the service is playing, so a pause or stop ends the chain. A
        // position of -1 shows 0:00, and SeekBar clamps the -1 progress to its minimum.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int msecs = audioService.getCurrentPosition();
                    if (msecs != -1) {
                        seekBar.setProgress(msecs);
                        setCurrentTime(TimeFormatter.format(msecs));
                    } else {
                        seekBar.setProgress(msecs);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    // Updates the UI on the audio service's playback state.
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Drops every broadcast unless the service is playing this activity's playlist, so
         * playback started from another list does not change these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                // The state name comes from an extra. Enum valueOf throws if the extra is null or
                // names no PlaybackState constant.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE"));
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                switch (state) {
                    // A new track is starting: show its now-playing text, show the pause button,
                    // stop any blinking and reset the seek bar and time to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break; // Preparing
                    case Playing:
                        // A full refresh reads duration and position and restarts the
                        // once-a-second progress updates.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break; // Playing
                    case Paused:
                        // Show the play button and blink the current time to mark the pause.
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break; // Paused
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared only when it shows something other than the
                        // no-track message, so that message is kept after a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break; // Stopped
                    default:
                        break;
                }
                // Rows are redrawn after every state change so that each row shows the current
                // track's state. playlistView is set in onCreate and is not checked for null here.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in milliseconds and drives both the seek bar and the time
                    // label.
                    final int position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track message. With the service stopped and the title
                // showing something other than that message, the new text is replaced by an empty
                // title. Otherwise the text is shown as sent.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                // An error message takes the title slot; a broadcast without a message leaves the
                // title unchanged.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both outcomes of SetRingtoneService are received and change nothing on screen.
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A saved playlist was read. isPlaying is computed against the old playlist before it
            // is replaced: it is true when the service has no playlist or is playing the list this
            // activity showed. The stored shuffle and repeat modes override those in the file, the
            // result is merged into the service, shown, written back, and handed to the service if
            // it was playing it.
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Audio305544_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeLoadedPlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writing back the loaded list keeps the file in step with the stored modes
                    // just applied.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    // As on connect, a service paused on this playlist makes the current time
                    // blink.
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The load gave no playlist, so the playlist is rebuilt from the track arrays
                // instead; expandPlaylist also shows refresh progress until PLAYLIST_EXPANDED or
                // an error arrives.
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, except no save is requested, since the expand
                // request already asked the manager to save. Refresh progress stops whether or not
                // a playlist came back.
                boolean isPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Audio305544_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeLoadedPlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshProgress();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant, and valueOf throws on any
                // other name. Only an expansion error ends refresh progress; loading and saving
                // errors change nothing here.
                String playlistExtra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (playlistExtra != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistExtra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared static checker with the "material"
        // key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() { return false; }
    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onPause() {
        // Saving here records the list scroll position, player state and current track before the
        // activity may be stopped or killed.
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
    private static boolean sEnabled = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps enough to reopen the info dialog or resume a pending fetch after recreation. The
        // scroll offset is read from the live dialog only while it is showing; otherwise the last
        // stored value is not written. Each key must match the one onCreate reads.
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DIALOG_INFO inflates a fresh content view and stores it in trackInfoView so
        // onPrepareDialog can fill it. Closing it either way clears showingTrackInfo so it is not
        // reopened after recreation. Cancelling DIALOG_INFO_WAIT stops the fetch and removes the
        // managed dialog, but only when a task is actually running.
        switch (id) {
            case DIALOG_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

            case DIALOG_INFO_WAIT:
                ProgressDialog infoWait = new ProgressDialog(this);
                infoWait.setMessage(getString(R.string.getting_track_info));
                infoWait.setIndeterminate(true);
                infoWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_INFO_WAIT);
                        }
                    }
                });
                return infoWait;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        {
            // Shuffle modes
            MenuItem item = menu.findItem(R.id.shuffle_mode);
            if (item != null) {
                SubMenu submenu = item.getSubMenu();
                if (submenu != null) {
                    Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                    item = submenu.findItem((shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                            ? R.id.shuffle_mode_off
                            : R.id.shuffle_mode_on);
                    if (item != null) item.setChecked(true);
                }
            }
        }

        {
            // Repeat modes
            MenuItem item = menu.findItem(R.id.repeat_mode);
            if (item != null) {
                SubMenu submenu = item.getSubMenu();
                if (submenu != null) {
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    int id = R.id.repeat_mode_off;
                    switch (repeatMode) {
                        case ALL_TRACKS:
                            id = R.id.repeat_mode_all;
                            break;
                        case ONE_TRACK:
                            id = R.id.repeat_mode_single;
                            break;
                        default:
                            break;
                    }
                    item = submenu.findItem(id);
                    if (item != null) item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For DIALOG_INFO, fills the title and toggles five sections; each section's heading,
        // divider and text are shown only for a non-empty value. For DIALOG_INFO_WAIT, it starts
        // the matching fetch for pendingTrackItem, since this runs on every showDialog of the wait
        // dialog.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_INFO) {
            TextView textView;
            // The fields are filled only while showingTrackInfo is set; otherwise the view keeps
            // whatever it held before.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title shows the generic no-title text instead of a blank
                        // line.
                        textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the newly visible
                                // description has been laid out; scrolling earlier would be
                                // limited by the old content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_INFO_WAIT) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams get their details from an HTML status page. A URI equal to
                // lastBadHtml is not fetched again and shows an empty result, which gives only the
                // item's title and description.
                if (item.source.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingTrackItem = item;
                        // The callback carries this activity and the item so the result can be
                        // matched to the request. The task is kept in pendingTask so the cancel
                        // listener and onDestroy can stop it.
                        final HtmlFetchTask.LoadCallback listener = new Audio305544StatusCallback(this, item);
                        HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
                        pendingTask = htmlTask;
                        htmlTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    final TrackInfoCallback listener = new Audio305544TrackInfoCallback(this, item);
                    // Bundled assets are read through a file descriptor instead of a URI, so they
                    // need their own loader.
                    if (item.isAsset()) {
                        AssetInfoLoader assetLoader = new AssetInfoLoader(listener);
                        pendingTask = assetLoader;
                        try {
                            String uri = item.uri;
                            // The playlist folder is the asset directory of the track files, so it
                            // must be combined with the URI before openFd.
                            String folder = playlist != null ? playlist.folder : null;
                            // For example, folder "music" and URI "a.mp3" give "music/a.mp3". A
                            // null or empty folder uses "a.mp3" as is.
                            String path = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;
                            // openFd throws IOException when the path cannot be opened as an
                            // uncompressed asset. The catch below then clears the pending state
                            // and reports the failure through a posted runnable.
                            assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                // Posting defers the report until after this preparation returns,
                                // so it does not act on the wait dialog while it is still being
                                // shown.
                                handler.post(new Audio305544TrackInfoRunnable(this, item));
                            }
                        }
                        // Returns so that the URI-based metadata fetch below is not also started
                        // for an asset.
                        return;
                    }
                    // Remaining items are fetched by URI, and the callback reports the result.
                    MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
                    pendingTask = metadataTask;
                    metadataTask.execute(new String[]{item.uri});
                }
            } else {
                // With no item to fetch, the wait dialog is removed, with a toast, in a posted
                // runnable, after showDialog has finished showing it.
                if (handler != null) {
                    handler.post(new Audio305544TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private boolean isNewHtml(String toFetchPath) {
        // A null URI never counts as new. For example, with lastBadHtml "x", the URI "x" gives
        // false and "y" gives true.
        return (toFetchPath != null) && (!toFetchPath.equals(lastBadHtml));
    }

    void showTrackInfo(final AudioItem item, final TrackResult result) {
        // The pending state is cleared at once, and the dialog work is posted to the handler, so
        // it runs on the handler's thread even when this is called from a background callback.
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutCast, artist, album, year;
                    // The wait dialog is removed first so the info dialog appears in its place.
                    removeDialog(DIALOG_INFO_WAIT);
                    shoutCast = "";
                    artist = "";
                    album = "";
                    year = "";
                    // The result is compared by identity with the TrackResult.empty() sentinel;
                    // the sentinel or null shows only the item's title and description.
                    if ((result != null) && (result != TrackResult.empty())) {
                        String lineSeparator = System.getProperty("line.separator");
                        StringBuilder builder = new StringBuilder();
                        if (result.getSongTitle().length() > 0) {
                            // A non-empty song title is added below the item title after a blank
                            // line. For example, item "A" with song "B" gives A, an empty line,
                            // then B.
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Five lines: online or offline status (status 0 means offline), current
                        // and unique listeners, peak listeners, maximum listeners and bitrate.
                        // They are joined with the platform line separator and have no trailing
                        // separator.
                        builder.append(getString((result.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_bitrate, result.bitrate));
                        shoutCast = builder.toString();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutCast;
                    // Artist, album and year are set to empty strings here, so onPrepareDialog
                    // hides those three sections.
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog so that onPrepareDialog fills the fields.
                    showingTrackInfo = true;
                    showDialog(DIALOG_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void playTrack(int index) {
        // The playlist's current index is moved even when the service is not yet known, so the
        // rows and the play button still use this track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        int position = index;
        // The item is taken from the adapter by position, so the adapter and playlist indices must
        // line up. With no adapter or no item, nothing is played.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;
        if (item != null) {
            // Without a service reference nothing is started; only the autoplay fields can then
            // start playback after the connection arrives.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                // The play intent carries the chosen index and goes to the service's own class and
                // play action, after the service has been given this playlist.
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio305544.this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", position);
                startService(serviceIntent);
                trackTitleView = null;  // force looking up the title view again in setTrackTitle
                // If the connection is not up, the same intent is used to bind, and
                // onServiceConnected refreshes the controls. Otherwise the refresh happens now.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // Handles the music control buttons.
    @Override
    public void onClick(View v) {
        // Play restarts the service on the playlist's current index, or 0 without a playlist.
        // Pause and stop need the service reference. Previous and next go through the service when
        // it plays this list and otherwise only move the local cursor. Shuffle toggles between two
        // modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio305544.this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Audio305544.this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio305544.this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.prev) {
            // isPlayingCurrentPlaylist also guarantees that audioService is not null for the
            // intent below.
            if (isPlayingCurrentPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getPrevAction(), null, Audio305544.this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    // Without playback, only the highlighted position moves, and the rows are
                    // redrawn to show it.
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio305544.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, Audio305544.this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio305544.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();
            // Any mode other than SEQUENTIAL, including SHUFFLE, switches back to SEQUENTIAL.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    break;
                case SHUFFLE:
                default:
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;
            }
        }
        else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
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
                default:
                    break;
            }
        }
    }

    // Updates the play and pause buttons given the audio service's state.
    private void updatePlayPauseButtons(boolean isControlling) {
        // The pause button shows only when the caller reports playback and the service is playing
        // this playlist; otherwise the play button shows. For example, isControlling true while
        // the service plays another list still shows play. Each button is looked up once and then
        // cached.
        boolean isPlaying = isControlling && isPlayingCurrentPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    // Stops blinking the current time and shows it.
    private void stopBlinking() {
        // Does nothing before the time label has been looked up. Forcing it visible afterwards
        // keeps a blink that stopped mid-hide from leaving the time hidden.
        if ((blinkController != null) && (currentTimeView != null)) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Sets the current time text.
    private void setCurrentTime(String text) {
        // The label is looked up lazily and cached.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Sets the total time text.
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

            broadcastManager = LocalBroadcastManager.getInstance(this);

            setToolbarTitle(R.string.Audio305544_activity_title);

            // The controls layout is inflated into the stub. An inflated id of -1 (View.NO_ID)
            // keeps the inflated layout's own id instead of giving it the stub's id.
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                stub.setInflatedId(-1);
                View inflated = stub.inflate();
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                }
            }

            // The play, pause, previous, next, shuffle and repeat buttons all share onClick, which
            // tells them apart by view id.
            if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null) playButton.setOnClickListener(this);

            if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) pauseButton.setOnClickListener(this);

            ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
            if (prevButton != null) prevButton.setOnClickListener(this);

            ImageButton nextButton = (ImageButton) findViewById(R.id.next);
            if (nextButton != null) nextButton.setOnClickListener(this);

            ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
            if (shuffleButton != null) shuffleButton.setOnClickListener(this);

            ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
            if (repeatButton != null) repeatButton.setOnClickListener(this);

            // The recycler view must exist in the layout; later code calls getAdapter on it
            // without a null check.
            playlistView = (RecyclerView) findViewById(R.id.recycler);
            playlistView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            playlistView.setLayoutManager(layoutManager);
            if (appNameRes == -1) {
                appNameRes = ThemeHelper.getAppNameRes(this);
            }
            boolean showInfo = false;
            // showInfo is true when the info dialog was open or a fetch was pending. It then sets
            // the playlist reload's maximum age to 0 instead of a day.
            if (savedInstanceState != null) {
                showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                lastBadHtml = savedInstanceState.getString("LastBad7Html");
                pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
                showInfo = showingTrackInfo || (pendingTrackItem != null);
                trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
                trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
                trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
                trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
                statusText = savedInstanceState.getString("StatusText");
                // Puts the saved title back on the screen before any service update arrives.
                if (statusText != null) setTrackTitle(statusText);
                progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
                playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            }

            Intent startIntent = getIntent();
            if (startIntent != null) {
                // Playlist item to start playing automatically after the audio service is bound.
                autoPlayIndex = startIntent.getIntExtra("AutoPlayTrack", -1);
                startIntent.getBooleanExtra("fromNotification", false);
            }

            // Cleared on every creation, so only autoPlayIndex from the intent can start playback
            // automatically.
            autoPlayPending = false;

            // A load already running, for example one started before a rotation, is not started
            // again; its result arrives through PlaylistManagerReceiver.
            if (!Audio305544_PlaylistManager.isLoading(this)) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio305544_track_types, R.array.Audio305544_track_files);
                if (playlistExpandable) {
                    // Reload a playlist up to a day old, unless track info is being shown or fetched
                    long maxAgeMillis = (!showInfo) ? 86400000L : 0L;
                    // The refresh item is offered whenever the playlist comes from the manager.
                    refreshNeeded = true;
                    loadPlaylistFile(maxAgeMillis);
                } else {
                    // A playlist that needs no expansion is built here from four parallel resource
                    // arrays and the asset folder. Its source, modes and id are set the same way
                    // expandPlaylist sets them.
                    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                    expander.folder = "Audio305544/playlist_779847_647135_305544";
                    Playlist.PlaylistExpander trackExpander = expander.fromResources(this,
                            R.array.Audio305544_track_files,
                            R.array.Audio305544_track_titles,
                            R.array.Audio305544_track_descriptions,
                            R.array.Audio305544_track_types);
                    trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                    trackExpander.shuffleMode = getPlaylistMode();
                    trackExpander.repeatMode = getRepeatMode();
                    trackExpander.id = getClass().getName();
                    // The built playlist is shown at once; no manager broadcast follows on this
                    // path.
                    playlist = trackExpander.build();
                    refreshAdapter();
                }
            } else {
                // On a fresh start the flags are recomputed; after recreation the saved values
                // from the bundle are kept.
                if (savedInstanceState == null) {
                    refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio305544_track_types, R.array.Audio305544_track_files);
                }
                if (Audio305544_PlaylistManager.isExpanding(this)) {
                    updateRefreshProgress();    // in case progress is busy from last time
                }
            }

            // set the volume controls to stream music
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

            // The display rotation is recorded once per creation.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                displayRotation = display.getRotation();
            }

            // -1 selects the toolbar theme's primary text color until the swatch reports a color.
            applyThemeColors(-1);
        }

    private void applyThemeColors(int textColor) {
        // With textColor -1, activeColor comes from the toolbar theme; if that theme attribute
        // does not resolve, the earlier value is kept. inactiveColor starts equal to activeColor
        // and is replaced by the theme's inactive color when the attribute resolves. The playback
        // buttons, title and times take activeColor; the shuffle and repeat indicators take
        // inactiveColor until their update methods recolor them.
        if (textColor == -1) {
            // Styled Android theme -- use the toolbar theme's primary color as activeColor
            int themeResource = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResource != 0) {
                int primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeResource));
                activeColor = primaryColor;
            }
        } else {
            activeColor = textColor;
        }
        inactiveColor = activeColor;
        // Set inactive color based on current theme attribute "toolbar_theme"
        int themeResource = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResource != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeResource), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio305544_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private void updatePlaybackUi() {
        // Looks the seek bar up again each time, since onStop clears it. With the service playing
        // this playlist, the bar is enabled, sized to the track duration, set to the current
        // position, and its listener is installed. Otherwise the bar is disabled, the times read
        // 0:00, the title shows the no-track message and any blinking stops.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                final int indicatorMessage = R.string.no_track;
                // With no track loaded, the bar is only zeroed; duration and times are left as
                // they were.
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view has not been found yet, no title
                    // was recorded, or the no-track message is showing, so an error message or
                    // live now-playing text is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(indicatorMessage))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String currentTime = "0:00";
                    int msecs = audioService.getCurrentPosition();
                    // -1 means the position is unknown and shows 0:00 with the bar at zero; a
                    // duration of -1 likewise shows 0:00.
                    if (msecs != -1) {
                        seekBar.setProgress(msecs);
                        currentTime = TimeFormatter.format(msecs);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    setTotalTime((duration != -1) ? TimeFormatter.format(duration) : "0:00");
                    // Starts the once-a-second progress updates only while the service is actually
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The fromUser check keeps the progress set by the code from feeding back
                        // into seeks. Dragging while the service plays another list only moves the
                        // time label.
                        if (fromUser && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            String currentTime = TimeFormatter.format(progress);
                            setCurrentTime(currentTime);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // Passing isPlaying shows the play button while the service is paused on this
                // playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                final String currentTime = "0:00";
                final String totalTime = "0:00";
                final String trackMessage = getString(R.string.no_track);
                setCurrentTime(currentTime);
                setTotalTime(totalTime);
                setTrackTitle(trackMessage);
                stopBlinking();
                // The rows are redrawn so none of them keeps a playing marker.
                final RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The fetch is cancelled so its result does not arrive after destruction, and the service
        // reference is dropped with the activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        // For an expandable playlist the manager's last status decides what happens: EXPANDED runs
        // expansion again, SAVED reloads the file if it is up to a day old, and any other status
        // does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio305544_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onStart() {
        // Binds once per start: serviceBindRequested blocks a second bind until onStop resets it.
        // The three receivers are created and registered only if onStop has cleared them, so one
        // of each is active at a time. The controls are refreshed at the end, showing the no-track
        // state until the connection arrives.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to audioService
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The START action with player type 0 is used for binding; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");

            // This will make the receiver work only for Intents with the DEFAULT category
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");

            // This will make the receiver work only for Intents with the DEFAULT category
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.broadcast.ERROR");

            // This will make the receiver work only for Intents with the DEFAULT category
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Until onServiceConnected runs, audioService may be null here, which sends
        // updatePlaybackUi down its disabled branch.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        // An expandable playlist is saved unless the manager is already saving it. Then the cache
        // task is cancelled, the service is unbound, and all three receivers are unregistered.
        // Cached views are dropped so they are looked up again on return; with seekBar null, the
        // pending progress runnable does no further work.
        super.onStop();
        if (playlistExpandable) {
            if (!Audio305544_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        stopRefreshProgress();
    }
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        // SHUFFLE keeps the current icon and tints it active; SEQUENTIAL and any other value set
        // the shuffle icon tinted inactive.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    // Off
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    // Shuffle
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        // OFF and any unlisted value show the repeat icon inactive, ALL_TRACKS shows it active,
        // and ONE_TRACK switches to the repeat-one icon tinted active.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                default:
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // A negative index means no row was resolved and is ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // Make a context menu with default Audio song options.
    @Override
    public void onCreateContextMenu(ContextMenu menu, int selected) {
        // Make the context menu for audio tracks.
        if ((playlist != null) && playlist.isValidIndex(selected)) {
            // Menu items use the track position as item id and the action as group id: 6 info, 1
            // ringtone (only on devices with telephony), 2 notification sound, 3 alarm sound, 4
            // share. onContextItemSelected dispatches on the group. An invalid position adds
            // nothing.
            AudioItem item = playlist.getItem(selected);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                final String gotoInfo = getString(R.string.audio_context_menu_track_info);
                menu.add(6, selected, 0, gotoInfo);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                String ringtone = getString(R.string.audio_context_menu_ringtone);
                menu.add(1, selected, 0, ringtone);
            }
            if (notificationEnabled) {
                String notificationSound = getString(R.string.audio_context_menu_notification_sound);
                menu.add(2, selected, 0, notificationSound);
            }
            if (alarmEnabled) {
                String alarmSound = getString(R.string.audio_context_menu_alarm_sound);
                menu.add(3, selected, 0, alarmSound);
            }
            if (shareEnabled) {
                String share = getString(R.string.audio_context_menu_share);
                menu.add(4, selected, 0, share);
            }
        }
    }

    private void setAsRingtone(int pos, int ringtoneType) {
        // Don't set ringtone when no SD card mounted.
        boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // External storage must be mounted first; the message names the sound type through
        // getRingtoneTypeName.
        if (!mediaMounted) {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
            if (audioItem != null) {
                // Live streams and, on devices without telephony, ringtones are refused with a
                // toast. Any other item is passed to SetRingtoneService with its folder and the
                // RingtoneManager type, and the service reports back through the RINGTONE_SET or
                // ERROR broadcast.
                if (audioItem.source.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                }
                else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", audioItem);
                    serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(serviceIntent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to display names. Any other value throws
        // IllegalArgumentException, so callers pass only those constants.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    // Handles the track context menu actions.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position, and -1 goes to the base class. Groups 1 to 3 either
        // go to the storage step when settings may be written, or first ask for the write-settings
        // permission. Group 4 shares, 6 shows info, 11 downloads then plays, 12 downloads, 13
        // cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds, and 19 deletes the
        // cached copy. A case that breaks out still reaches the final return true.
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                    return true;
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                    return true;
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                    return true;
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The share text comes from describeTrack, which wraps the track
                            // details in the listening-to format.
                            String message = describeTrack(audioItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;

            case 6: {
                if (playlist != null) {
                    AudioItem item4 = playlist.getItem(position);
                    if (item4 != null) {
                        item4.source.isLiveStream();
                        // The wait dialog's onPrepareDialog reads pendingTrackItem to choose and
                        // start the fetch, so it must be set before showDialog.
                        pendingTrackItem = item4;
                        showDialog(DIALOG_INFO_WAIT);
                    }
                }
                return true;
            }

            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.source.isLiveStream()) {
                                // Two separate request codes from RequestCodes.next keep the play
                                // PendingIntent and the playlist-load PendingIntent distinct,
                                // since extras do not count when PendingIntents are matched.
                                int requestId = RequestCodes.next();
                                Playlist playPlaylist = playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                                if (playPlaylist != null) {
                                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", playPlaylist.id);
                                }
                                playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio305544_PlaylistManager.getPackagePrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                                }
                                // The nested load intent lets the receiving side reload this
                                // activity's saved playlist file.
                                Intent requestIntent = Audio305544_PlaylistManager.createLoadIntent(this, "Audio305544_playlist.json");
                                playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), requestIntent, 0));
                                PendingIntent playIntentPending = PendingIntent.getService(this, requestId, playIntent, 0);
                                if (playIntentPending != null) {
                                    // With the cache service bound, the download is requested
                                    // directly with the play PendingIntent. Otherwise a DOWNLOAD
                                    // intent carries the URI, the autoplay flag and the same
                                    // PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, playIntentPending);
                                    } else {
                                        Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", playIntentPending);
                                        startService(i);
                                    }
                                    getAnalyticsEventName();
                                    getActivityTitleForAnalytics();
                                    return true;
                                } else {
                                    Toast.makeText(Audio305544.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.source.isLiveStream()) {
                                // Same download request without autoplay, either directly or
                                // through an intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri);
                                } else {
                                    Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                                    i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                                return true;
                            }
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; there is no intent-based fallback for
                // it.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                        return true;
                    }
                }
                break;
            }
            case 14:
            case 15: {
                // Playing and resuming both restart the track at this position through playTrack.
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                return true;
            }
            case 16: {
                // Pause
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                    return true;
                }
                break;
            }
            case 17: {
                // Stop
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                    return true;
                }
                break;
            }
            case 18: {
                if ((audioService != null) && (playlist != null)) {
                    boolean shouldUpdate = false;
                    // For the current track of the playing list, the service seeks to 0 and the
                    // cache service's saved progress is cleared if it is bound. For any other
                    // track only the saved progress is cleared, and only with a bound cache
                    // service. The rows are redrawn when something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        shouldUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            shouldUpdate = true;
                        }
                    }
                    if (shouldUpdate) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deleting the cached copy goes to the bound service, or otherwise to a
                        // DELETE intent carrying the URI.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                            startService(i);
                        }
                        return true;
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item becomes a toolbar icon when room allows, or is removed. The refresh item
        // is kept only when refreshNeeded is set, and a progress request made before the menu
        // existed starts now that refreshItem is known.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareIcon) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                updateRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem popupMenu) {
        // Returns true when the item was handled here, otherwise defers to the base class. The
        // shuffle items and the repeat items with no playlist set handled to false so the base
        // class also sees them.
        boolean handled = true;

        switch (popupMenu.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the no-current-track message.
                Toast.makeText(Audio305544.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                else handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.refresh:
                // The scroll position and player state are saved before expansion replaces the
                // playlist.
                savePlaybackState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio305544.this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.share: {
                // With a loaded service track, the text is the listening-to format with the
                // now-playing text, followed by the URI for remote items. Otherwise the playlist's
                // current item is described. If the text is still empty, the app name is used.
                String message = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackName);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                        message = describeTrack(playlist.getCurrentItem());
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                break;
            }
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(popupMenu);
    }

    private void refreshAdapter() {
        // Creates the adapter on first use and otherwise swaps its playlist, then scrolls to the
        // saved "listIndex". A pending automatic start runs only when the service is stopped, or
        // paused on a different list, so playback of this list is not interrupted. The automatic
        // start request is cleared either way.
        if (playlistView == null) return;
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio305544));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                // Start playing now
                boolean sameTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
                // For example, with autoPlayIndex 2 and the service paused on this same list,
                // nothing is played and the index is still reset to -1.
                if (audioService.isStopped() || (audioService.isPaused() && !sameTrackList)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                // Start playing now
                boolean sameTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameTrackList)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    private void loadPlaylistFile(long maxAgeMillis) {
        // Asks the manager to read the saved playlist file, giving it the maximum age allowed. The
        // outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.LOAD", null, this, Audio305544_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio305544_playlist.json");
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    private void savePlaylist() {
        // The intent carries only the file name, so the playlist is handed to the manager through
        // its static current playlist before the service starts.
        Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.SAVE", null, this, Audio305544_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio305544_playlist.json");
        Audio305544_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private void updateRefreshProgress() {
        // The refresh item's expanded action view serves as the busy indicator. With no item yet,
        // progressPending makes onCreateOptionsMenu start it later.
        progressPending = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            progressPending = true;
        }
    }

    private void stopRefreshProgress() {
        // Collapses the indicator if the item exists and always clears the pending request.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    private void setRepeatMode(Playlist.RepeatMode newMode, String showText) {
        // The mode goes to the service, the playlist, the indicator and the preferences. commit
        // writes synchronously, so getRepeatMode sees it right away. A null or empty text shows no
        // toast.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        updateRepeatIndicator(newMode);
        SharedPreferences preferences = getPlaybackPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((showText != null) && (showText.length() > 0)) {
            showToast(showText);
        }
    }

    private void setPlaylistMode(Playlist.ShuffleMode newMode, String showText) {
        // Choosing SHUFFLE reshuffles the activity playlist. The service playlist gets the mode as
        // well, but is shuffled only when hasSameOrder reports an order different from the
        // activity playlist; with no activity playlist it is always shuffled. The choice is then
        // stored and shown.
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean notSamePlaylist = (playlist != null) ? (!servicePlaylist.hasSameOrder(playlist)) : true;
                if (notSamePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences preferences = getPlaybackPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((showText != null) && (showText.length() > 0)) {
            showToast(showText);
        }
    }

    private SharedPreferences getPlaybackPrefs() {
        // Preference file that holds the "REPEAT_MODE" and "PLAYLIST_MODE" entries.
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Reads the stored name, defaulting to OFF; valueOf throws if the stored name is not a
        // RepeatMode constant. The fallbacks through the playlist, then the service, then OFF are
        // used only if no preferences object is returned.
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getPlaybackPrefs();
        if (preferences != null) {
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            // Preference missing, so get the current repeat mode.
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

    private Playlist.ShuffleMode getPlaylistMode() {
        // Same lookup for the shuffle mode with SEQUENTIAL as default; an unknown stored name
        // makes valueOf throw.
        Playlist.ShuffleMode playlistMode = null;
        SharedPreferences preferences = getPlaybackPrefs();
        if (preferences != null) {
            playlistMode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            // Preference missing, so get the current mode.
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    private void savePlaybackState() {
        // Stores the first fully visible row, using 0 when none is fully visible and the call
        // returns -1, plus the player state and current track when a playlist exists.
        // refreshAdapter reads "listIndex" back to restore the scroll.
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void showToast(String message) {
        // A null or empty message is ignored.
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void expandPlaylist() {
        // Stores an empty playlist with the folder, modes and id already set as the manager's
        // current playlist, then passes the four track resource array ids so the manager fills it.
        // SAVE_AFTER_EXPANDING asks for the result to be written to the playlist file. Progress
        // shows until PLAYLIST_EXPANDED or an expansion error arrives.
        Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305544.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio305544_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audio305544/playlist_779847_647135_305544";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audio305544_PlaylistManager.setCurrentPlaylist(expander.build());
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio305544_track_files);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio305544_track_titles);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio305544_track_descriptions);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio305544_track_types);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio305544_playlist.json");
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        updateRefreshProgress();
    }

    private boolean isPlayingCurrentPlaylist() {
        // Shared gate for most UI updates: true only when the service exists, a playlist is
        // loaded, and the two playlists match by isSamePlaylist.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 the write-settings permission comes with installation, so only later
        // versions ask Settings.System.canWrite.
        return (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this));
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
        // absent.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private String describeTrack(AudioItem item) {
        // Builds title plus details. For example, title "T" with artist "A" and album "B" gives "T
        // (A, B)", and a title with only a year gives the title and year in parentheses. Remote
        // items get their URI appended after a space. Without a title the URI alone is used. The
        // text is then put into the listening-to format, even when empty.
        String message = "";
        if ((item != null)) {
            String trackName = item.title;
            if (trackName != null && trackName.length() > 0) {
                String trackArtist = item.artist;
                String trackAlbum = item.album;
                String trackYear = item.year;
                boolean hasArtist = ((trackArtist != null) && (trackArtist.length() > 0));
                boolean hasAlbum = ((trackAlbum != null) && (trackAlbum.length() > 0));
                boolean hasYear = ((trackYear != null) && (trackYear.length() > 0));
                if (hasArtist || hasAlbum || hasYear) {
                    message = trackName + " (";
                    if (hasArtist) {
                        message += trackArtist;
                        if (hasAlbum) {
                            message += ", " + trackAlbum;
                        }
                        if (hasYear) {
                            message += ", " + trackYear;
                        }
                    } else {
                        if (hasAlbum) {
                            message += trackAlbum;
                            if (hasYear) {
                                message += ", " + trackYear;
                            }
                        } else {
                            if (hasYear) {
                                message += trackYear;
                            }
                        }
                    }
                    message += ")";
                } else {
                    message = trackName;
                }
                if (item.isRemote()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.uri;
                }
            } else {
                String httpUri = item.uri;
                if (httpUri != null && httpUri.length() > 0) {
                    message = item.uri;
                }
            }
        }
        message = getString(R.string.listening_to, message);
        return message;
    }

    private void requestStorageAndSet(int requestType, int position) {
        // The request is recorded first so the dialog callbacks and onRequestPermissionsResult can
        // find it. If storage permission is missing, a rationale dialog or the system request
        // follows, with requestType (1 to 3) as the request code. If it is granted, the sound is
        // set at once and the pending request cleared.
        pendingPermissionType = requestType;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The pending type serves as the request code, so
                                        // onRequestPermissionsResult maps it back to the sound
                                        // type.
                                        ActivityCompat.requestPermissions(Audio305544.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        } else {
            switch (requestType) {
                case 1:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons, which tell themselves apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void requestWriteSettings(int requestType, int position) {
        // The request is recorded, then the user is asked whether to open the system
        // write-settings screen for this package. Declining or cancelling clears the request.
        pendingPermissionType = requestType;
        pendingTrackIndex = position;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                                // The outcome is checked in onActivityResult under
                                // REQUEST_WRITE_SETTINGS.
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission is checked again instead of using resultCode. If it is now granted and a
        // complete request is still pending, the storage permission step runs next; otherwise the
        // request is dropped.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) && (pendingTrackIndex != -1)) {
                        requestStorageAndSet(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request codes 1 to 3 equal the context menu groups. An empty grantResults array
        // counts as denied. The pending request is cleared in every case, including after the base
        // class handles other codes.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    // Hands the loaded playlist to the audio service, keeping its current track when it plays the same list.
    private void mergeLoadedPlaylist(Playlist loadedPlaylist) {
        // Callers assign the loaded playlist to the playlist field first, so the comparison below
        // is made against the loaded list itself.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds some other playlist that is not the same list as the
                // loaded one, the method returns without touching the service.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // For example, if the service index is 2 but its item there differs from the
                    // service's current item, the loaded list is searched for that item, then for
                    // its URI. A result of -1 leaves the loaded list's index unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The loaded list takes the service's playback state before it replaces the
                // service's playlist.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Background pass that matches the cache entries of this playlist's tracks to the files on
     * disk and to the service's playback state, then redraws the rows if any entry changed. The
     * activity field must be set before execute, since the pass reads the activity's fields from
     * the worker thread.
     */
    final class CacheUpdateTask extends AsyncTask {
        Audio305544 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Storage and auto-download settings are read once per pass, and each loop stops early
            // when the task is cancelled, as onStop does.
            boolean entryChanged = false;
            if ((activity.playlist != null) &&
                    (activity.audioCacheService != null)) {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean autoDownload = NetworkSettings.isQueueEnabled();
                if (activity.audioService != null) {
                    boolean sameTrackList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, an empty item stands in as the current
                    // track, so no row counts as current.
                    AudioItem currentTrack = sameTrackList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                            // A cached entry is unmarked when storage is unavailable, the file
                            // name is empty, or the file is gone. A DOWNLOADED entry is marked as
                            // downloaded when its file exists and reset to NONE otherwise; either
                            // way it counts as changed.
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // keepCached is cleared unless storage is readable and the cached file
                                // still exists on disk.
                                if (cacheItem.cached) {
                                    if (!storageAvailable || (activity.audioCacheService == null) || (cacheItem.fileName == null) ||
                                            (cacheItem.fileName.length() == 0) ||
                                            !(new File(activity.audioCacheService.getCachePath(cacheItem.fileName)).exists())) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        entryChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded file is pinned when storage is readable and the
                                    // file exists. Otherwise the entry is reset to NONE.
                                    if (!storageAvailable || (activity.audioCacheService == null) || (cacheItem.fileName == null) ||
                                            (cacheItem.fileName.length() == 0) ||
                                            !(new File(activity.audioCacheService.getCachePath(cacheItem.fileName)).exists())) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    }
                                    entryChanged = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued entries for cacheable items that
                                // are not live streams start downloading.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    // Playing or streaming marks left on rows other than the
                                    // current track of this list are reset to STOPPED.
                                    if (!sameTrackList || !isCurrentTrack) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        entryChanged = true;
                                    }
                                }
                            }
                            // The current track's entry follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. A stopped service leaves the
                            // entry as it is.
                            if (sameTrackList && isCurrentTrack) {
                                boolean isPlaying = activity.audioService.isPlaying();
                                if (isPlaying) {
                                    boolean isStreaming = activity.audioService.isStreaming();
                                    activity.audioCacheService.setState(uri, (isStreaming)
                                            ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    entryChanged = true;
                                } else {
                                    boolean isPaused = activity.audioService.isPaused();
                                    if (isPaused) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        entryChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the file checks run; playback states are
                    // left alone.
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (!storageAvailable || (activity.audioCacheService == null) || (cacheItem.fileName == null) ||
                                            (cacheItem.fileName.length() == 0) ||
                                            !(new File(activity.audioCacheService.getCachePath(cacheItem.fileName)).exists())) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        entryChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!storageAvailable || (activity.audioCacheService == null) || (cacheItem.fileName == null) ||
                                            (cacheItem.fileName.length() == 0) ||
                                            !(new File(activity.audioCacheService.getCachePath(cacheItem.fileName)).exists())) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    }
                                    entryChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The flag is returned boxed, because the task's generic types are raw Objects.
            return new Boolean(entryChanged);
        }

        @Override
        protected final void onPostExecute(Object param) {
            // The rows are redrawn only when the task was not cancelled and at least one entry
            // changed.
            Boolean entryChanged = (Boolean) param;
            if (!isCancelled() && entryChanged) {
                if (activity.playlistView != null) {
                    RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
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
