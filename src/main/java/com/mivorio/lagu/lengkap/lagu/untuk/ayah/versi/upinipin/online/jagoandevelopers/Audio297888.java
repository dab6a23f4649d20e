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

/**
 * Implements three callbacks: View.OnClickListener for the control bar buttons,
 * PlaylistItemListener for row taps (onItemClick), and PlaylistContextMenuListener, whose
 * onCreateContextMenu receives the row position that onContextItemSelected later reads back as the
 * menu item id.
 */
public class Audio297888 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.PlaylistItemListener,
        PlaylistAdapter.PlaylistContextMenuListener {
    /**
     * Managed dialog ids used with showDialog, onCreateDialog and onPrepareDialog; preparing the
     * progress dialog is what starts the metadata fetch, and the info dialog is shown once that
     * fetch reports back through showTrackInfo.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettings;
     * onActivityResult matches on it to resume the pending ringtone request.
     */
    private static final int SYSTEM_SETTING_REQUEST_CODE = 50;
    /**
     * Equal to 24 hours in milliseconds; sent as the MAX_AGE_MILLISECS extra of the manager's LOAD
     * intent, except when track info must be restored after recreation, in which case 0 is sent.
     */
    private static final long PLAYLIST_EXPAND_FREQUENCY_MSECS = 86400000L;
    /**
     * Keys in the getPrefs file holding the enum name() of the repeat and shuffle modes;
     * getRepeatMode and getShuffleMode turn them back with valueOf, so a renamed enum constant
     * would make reading a stored value throw.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Intent extra naming a track index to start once both the playlist and the bound service are
     * available; -1 or absent means nothing is started.
     */
    private static final String AUTO_PLAY_TRACK = "AutoPlayTrack";

    private static boolean trackInfoEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be
     * navigated to.
     */
    private static ParentActivityChecker parentActivityChecker = new ParentActivityChecker();

    /**
     * Obtained in onCreate and used for all receiver registration, so the broadcasts heard here
     * are the app's in-process local broadcasts only.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled with interruption and cleared in onStop so a reconcile pass does not outlive the
     * visible screen.
     */
    private CacheSyncTask cacheSyncTask;

    private int toolbarColor;
    private PlaybackHolder cacheController;

    /**
     * Last text handed to setTrackTitle, kept even when the title view cannot be found; saved as
     * "StatusText" and compared with the no_track string to decide whether a fresh service title
     * may overwrite what is shown.
     */
    private String statusText;
    /**
     * The refresh action from the options menu, or null while the menu is not built or has no
     * refresh entry; startRefreshAnimation uses it to expand the progress action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when a refresh spinner was asked for before refreshItem existed; onCreateOptionsMenu
     * starts the spinner and this flag is then cleared, and it survives recreation through the
     * saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh entry; true only when the playlist has expandable
     * sections.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is meant to be visible; cleared by its OK button and by
     * cancel, saved across recreation so onCreate can ask for a fresh load.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState and
     * re-applied by onPrepareDialog after the description text is laid out; reset to 0 for each
     * new info display.
     */
    int trackInfoScrollY;
    /**
     * Display strings for the info dialog, filled by fillTrackInfo and saved one by one in
     * onSaveInstanceState so the dialog can be rebuilt after recreation without refetching.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose metadata is being fetched; non-null from the context-menu choice until
     * showTrackInfo, a failed asset open, or cancelling the progress dialog clears it, and saved
     * as a Parcelable so a restart can resume the fetch.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task (asset, remote metadata or status page fetch); cancelled with
     * interruption when the progress dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;

    /**
     * The address whose status page was last remembered as unreadable; a live-stream info request
     * for that same address skips the network and shows an empty result. Marked volatile so a
     * write from any thread is visible to the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe expandable playlist sections; then the playlist comes
     * from the manager service and is saved on stop and rechecked on restart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * serviceBound is set only by the connection callback, while bindRequested is set as soon as
     * bindService is called, so onStart does not bind twice while a connection is still pending
     * and onStop unbinds in either case.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private TextView trackTitleView;
    /**
     * The playlist this screen shows; it may be replaced by the service's own instance when both
     * describe the same playlist, so changes to its index are then seen by the player too.
     */
    private Playlist currentPlaylist;
    /**
     * Taken from the binder on connection and cleared in onDestroy; most control paths do nothing
     * while it is null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Switches for the context menu entries; each is checked both when the entry is added and
     * again when it is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * -1 until onCreate reads the app name's resource.
     */
    int appNameRes = -1;

    /**
     * Each receiver is created and registered in onStart only when the field is null, and
     * unregistered and nulled in onStop, so every start pairs with exactly one stop.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Toggles the current time view to make it blink while paused
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                // Uses blinkOn before flipping it, so with blinkOn starting false the first tick
                // hides the current time and the next shows it again; stopBlink forces it back to
                // visible.
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    private boolean blinkOn = false;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * that thread's looper; showTrackInfo and the track-info error paths use it to move dialog
     * work out of the current call.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Copied from the AUTO_PLAY_TRACK extra in onCreate and reset to -1 once used, so a track is
     * auto-started at most once per launch.
     */
    private int autoPlayTrack = -1;

    /**
     * Placeholder colours until applyToolbarColors runs; when no toolbar theme attribute resolves,
     * activeColor keeps this value and inactiveColor is set equal to it.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * The ringtone request (1 ringtone, 2 notification, 3 alarm) and playlist index waiting on the
     * write-settings screen or the storage permission prompt; -1 in both means nothing is pending,
     * and every decline, cancel or permission result resets them.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Reacts to the player service's local broadcasts: state changes redraw the buttons, seek bar,
     * title and blink, position updates move the seek bar, title changes update the text, and
     * errors replace the title with the message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlayingThisPlaylist is also false while no service is bound, so broadcasts that
            // arrive before the connection callback are ignored as well.
            if (!isPlayingThisPlaylist()) {
                // It's not us
                return;
            }
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // Enum valueOf turns the state name into a constant; a missing extra or an unknown
                // name throws instead of reaching the default branch.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Preparing:
                        // We're buffering a track
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button while buffering, since
                        // isPlayingThisPlaylist already holds at this point.
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Now we're ready to play
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        // We paused
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset
                        // to the start.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // A stopped player blanks the title, but leaves the no_track text in place
                        // so an empty playlist keeps its hint.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the adapter can mark the current
                // track; recyclerView is expected to exist because onCreate assigns it before any
                // receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateControls sets from getDuration, so it maps directly onto the bar.
                    int position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // An empty title becomes the no_track text; a non-empty one is blanked instead
                // when the service is stopped and a real title is already shown, matching the
                // Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the playlist manager's results; the playlist itself is not in the intent but is
     * read from Audio297888_PlaylistManager.getLoadedPlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean needSync = false;
                // Computed before currentPlaylist is replaced, so it compares the service with the
                // playlist this screen showed so far; with no service it stays false and the
                // service calls below are skipped.
                if (audioService != null) {
                    needSync = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist);
                }
                // The stored modes are read first and written onto the loaded playlist, so the
                // user's last shuffle and repeat choice wins over whatever the loaded data
                // carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audio297888_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // syncPlaylist runs before the list refresh so the new playlist already points
                    // at the service's current track when rows are drawn.
                    syncPlaylist(currentPlaylist);
                    refreshList();
                    updateIconsFromPlaylist();
                    // Only the LOADED branch saves straight away; the EXPANDED result came from an
                    // expand request sent with SAVE_AFTER_EXPANDING set to true.
                    savePlaylist();
                    if (needSync) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                    updateControls();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        // Pull in our playing status from service
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            // Start the 'pulse' animation
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports no stored playlist, a full expansion from the resource
                // arrays is started instead.
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needSync = false;
                if (audioService != null) {
                    needSync = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audio297888_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncPlaylist(currentPlaylist);
                    refreshList();
                    updateIconsFromPlaylist();
                    if (needSync) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner stops whether or not a playlist came back, so a null result does not
                // leave it running.
                stopRefreshAnimation();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Only ERROR_EXPANDING needs action here, to stop the spinner started by
                    // expandPlaylist; other statuses fall through, and an unknown name would throw
                    // in valueOf.
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs when the player service binds: takes the service, redraws controls, reconciles which
     * playlist instance both sides use, then performs any pending auto-play and refreshes the
     * shuffle and repeat icons.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            // The binder holds the service through a reference whose get() can return null, so
            // later steps check audioService before use.
            audioService = (AudioService)binder.serviceRef.get();
            // serviceBound is set before updateControls, which reads audioService and the playlist
            // state to decide whether the controls are enabled.
            serviceBound = true;
            updateControls();
            if (audioService != null && isPlayingThisPlaylist()) {
                // Pull in our playing status from service
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    // Start the 'pulse' animation
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Connected to a service with no playlist
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                    currentPlaylist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        ((PlaylistAdapter)adapter).setPlaylist(servicePlaylist);
                    }
                }
                // A requested track wins over playing from the start; both flags are cleared so a
                // later reconnect does not restart playback. Example: launched with AutoPlayTrack
                // 3, this calls playTrack(3) and sets autoPlayTrack back to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    // Ensure that autoPlayFirst is cleared so we don't play again
                    autoPlayFirst = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service; on connect it records the service and makes two file calls
     * in a fixed order, merging the shared cache file before switching to this screen's own file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.useCacheFile("Audio297888_cache.dat");
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The cache controller is dropped together with the binding so nothing keeps using it
            // after the service goes away.
            cacheController = null;
        }
    };

    /**
     * Applies a repeat mode to the service and the shown playlist, redraws the icon, stores the
     * name in preferences with a synchronous commit, and shows the description as a toast when it
     * is non-empty; menu choices pass null to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        // Save new mode to preferences
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Reads the shuffle mode from preferences, defaulting to SEQUENTIAL when nothing is stored;
     * the fallback to the playlist, then the service, then SEQUENTIAL is reached only when
     * getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores a shuffle mode on both playlists, reorders them when switching to SHUFFLE, redraws
     * the icon and persists the choice; switching to SEQUENTIAL only changes the mode field and
     * does not reorder here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String description) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when its order differs from
                // currentPlaylist's, so an instance shared with this screen is not shuffled a
                // second time after the step above.
                if (currentPlaylist == null || !servicePlaylist.hasSameOrder(currentPlaylist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Same lookup as getShuffleMode for repeat: the stored name wins, OFF is the default, and the
     * playlist, service and OFF fallbacks apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * OFF uses the plain repeat drawable in the inactive colour, ONE_TRACK the repeat-one drawable
     * and ALL_TRACKS the plain drawable, both in the active colour applied after the switch; any
     * other value is drawn as inactive.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            int newColor;
            switch (repeatMode) {
                case OFF:
                    newColor = inactiveColor;
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    newColor = activeColor;
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    newColor = activeColor;
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE keeps whichever drawable is set and only tints it active; SEQUENTIAL resets the
     * drawable and tints it inactive.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIcon = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            int newColor;
            switch (shuffleMode) {
                case SHUFFLE:
                    newColor = activeColor;
                    break;
                case SEQUENTIAL:
                    newColor = inactiveColor;
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when playback is reported and the
     * service holds this screen's playlist, otherwise play, so another playlist's playback still
     * shows play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showAsPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showAsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showAsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the control bar from the service: when the service plays this playlist it enables
     * seeking, sets maximum, position and total time, and starts the one-second refresh; otherwise
     * it resets everything to 0:00 with the no_track title.
     */
    private void updateControls() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is written only when nothing meaningful is shown yet, so
                    // an error message from a broadcast is not overwritten by every refresh.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getCurrentPosition();
                    // The service reports -1 when it has no position; the bar and label then show
                    // the start instead.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int seekDuration = audioService.getDuration();
                    String totalTime = "0:00";
                    if (seekDuration != -1) {
                        totalTime = TimeFormatter.format(seekDuration);
                    }
                    setTotalTime(totalTime);
                    if (audioService.isPlaying()) {
                        // Starts the progressRunnable loop, which keeps reposting itself every
                        // second while the service reports playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is set on every call; it only acts on user drags, so the
                // programmatic setProgress calls above and in the loop do not seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    // The player is moved only for this screen's playlist, yet the
                                    // time label follows the drag whenever a service is bound.
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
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
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ticks about once a second while playback runs: copies the service position into the bar and
     * label, and reposts itself only while the service reports playing, so pausing or stopping
     * ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        // For -1 the bar is given the raw value while the label shows 0:00.
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the "listening to" text for one item: the title, then any of album, artist and year
     * in that order inside parentheses, then the address for remote items; with no title the
     * address alone is used. Example: title Song, artist Band and nothing else gives "Song
     * (Band)", and adding album Live gives "Song (Live, Band)".
     */
    private String getListeningText(AudioItem item) {
        String playingTesxt = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    // Append album, artist and year in parentheses
                    playingTesxt = title + " (";
                    if (hasAlbum) {
                        playingTesxt += album;
                        if (hasArtist) {
                            playingTesxt += ", " + artist;
                        }
                        if (hasYear) {
                            playingTesxt += ", " + year;
                        }
                    } else if (hasArtist) {
                        playingTesxt += artist;
                        if (hasYear) {
                            playingTesxt += ", " + year;
                        }
                    } else if (hasYear) {
                        playingTesxt += year;
                    }
                    playingTesxt += ")";
                } else {
                    playingTesxt = title;
                }
                if (item.isRemote()) {
                    // Append the track's address
                    if (playingTesxt.length() > 0) {
                        playingTesxt = playingTesxt + " ";
                    }
                    playingTesxt = playingTesxt + item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    playingTesxt = item.uri;
                }
            }
        }
        // The assembled text is always passed through the listening_to format string, even when it
        // is empty.
        return getString(R.string.listening_to, playingTesxt);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio297888_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Sets up the screen in order: inflates the control bar, wires the buttons and list, restores
     * saved state, reads the auto-play extra, then either asks the manager for the playlist or
     * builds it directly, and finally loads the ad and applies toolbar colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio297888_activity_title);

        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id its own layout gives it rather than taking
            // a new one from the stub.
            controlStub.setInflatedId(View.NO_ID);
            View controlLayout = controlStub.inflate();
            if (controlLayout == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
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
        ImageButton shuffleIcon = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setOnClickListener(this);
        }
        ImageButton repeatIcon = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once from the theme; both share paths pass it to ThemeHelper.getAppName when no
        // track text is available.
        if (appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        // Becomes true when the restored state shows track info or has a fetch in progress; the
        // playlist is then loaded with a maximum age of 0 instead of 24 hours.
        boolean fetchTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            fetchTrackInfo = fetchTrackInfo || showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            fetchTrackInfo = fetchTrackInfo || trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once so the bar is not empty until the service
            // connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // When the manager is not already loading, expandable content is requested from it
        // asynchronously with the refresh action enabled, while plain content is built here from
        // the four resource arrays and shown immediately.
        if (!Audio297888_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio297888_track_types, R.array.Audio297888_track_files);
            if (playlistExpandable) {
                // We have some expandable playlist sections
                needRefreshAction = true;
                loadPlaylist(fetchTrackInfo || showingTrackInfo ? 0 : PLAYLIST_EXPAND_FREQUENCY_MSECS);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // The assets folder of the tracks; onPrepareDialog prefixes asset addresses with
                // it and setRingtone passes it to the ringtone service.
                playlistExpander.folder = "Audio297888/playlist_779847_647135_297888";
                Playlist.PlaylistExpander trackExpander = playlistExpander.fromResources(
                        this,
                        R.array.Audio297888_track_files,
                        R.array.Audio297888_track_titles,
                        R.array.Audio297888_track_descriptions,
                        R.array.Audio297888_track_types);
                trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                trackExpander.shuffleMode = getShuffleMode();
                trackExpander.repeatMode = getRepeatMode();
                // The class name is the playlist id, the same id expandPlaylist gives its
                // playlist.
                trackExpander.id = getClass().getName();
                currentPlaylist = trackExpander.build();
                refreshList();
            }
        } else {
            // A load is already running: the expandable flags are recomputed only on a fresh
            // start, since saved state already holds them, and the spinner is shown if the manager
            // is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio297888_track_types, R.array.Audio297888_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio297888_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(
                this,
                (LinearLayout)findViewById(R.id.contentAdLayout)
        );
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyToolbarColors to derive the colours from the toolbar theme.
        applyToolbarColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(
                this,
                (LinearLayout)findViewById(R.id.contentAdLayout)
        );
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Returning from the write-settings screen: if writing is now allowed the pending request
     * moves on to the storage permission step, otherwise it is dropped.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        if (requestCode == SYSTEM_SETTING_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission (pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentActivityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Negative positions, such as the -1 a list uses for no position, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Reads the player type, binds the player service once, registers the three local receivers
     * that are not yet registered, and redraws the controls from whatever state is known.
     */
    @Override
    protected void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // Bind the player service if this is first time in activity
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and a player type of 0.
            Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }
        // Listen to broadcast from player service
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        // Listen to broadcast from ringtone service
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        // Listen to broadcast from playlist service
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateControls();
    }

    @Override
    protected void onUserLeaveHint(){
    }

    /**
     * Makes a track current in this playlist and asks the service to play it: the service receives
     * the whole playlist, then a play intent with the index is started so playback does not depend
     * on the binding. With no service only the playlist index changes.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The item is looked up through the adapter, so adapter positions are taken to be playlist
        // indices.
        AudioItem track = adapter != null ? (AudioItem) ((PlaylistAdapter) adapter).getItem(position) : null;
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", position);
                startService(playIntent);
                // Nulled so the next setTrackTitle looks the view up again.
                trackTitleView = null;
                // If not bound yet, the same play intent is also used to bind; the connection
                // callback then redraws the controls, otherwise they are redrawn now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateControls();
                }
            }
        }
    }

    /**
     * Undoes onStart in reverse: saves an expandable playlist unless a save is already running,
     * cancels the cache reconcile, unbinds, unregisters each receiver, forgets cached views and
     * stops the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean saving = Audio297888_PlaylistManager.isSaving(this);
            if (!saving) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind whose connection has not arrived yet, and both flags are
        // reset so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These views are looked up again after restart by their setters.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Cancels a running metadata fetch and drops the references before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause stores the list scroll position, player state and current track so
        // refreshList can scroll back later.
        savePosition();
        retainingInstance = false;
    }

    /**
     * Saves the track-info, title and refresh state that onCreate reads back; the info dialog's
     * scroll offset is read from the live scroll view only while it is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On return to the screen an expandable playlist is refreshed from the manager's last status:
     * EXPANDED leads to a new expansion, SAVED to a load of data up to 24 hours old, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio297888_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_EXPAND_FREQUENCY_MSECS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the options menu: share becomes an always-visible action, the refresh entry is kept
     * only when needed, and a spinner requested before the menu existed is started now that
     * refreshItem is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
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

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes before the menu
     * opens; an OFF or unknown repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem shuffleItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(itemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu; entries left unhandled, including both shuffle entries, also go to
     * super.onOptionsItemSelected and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.share:
                String nowPlaying = "";
                // The share text comes from the service's track only when one is loaded, otherwise
                // from this playlist's current item. With neither, the name from
                // ThemeHelper.getAppName is shared.
                if (audioService != null && audioService.hasTrack()) {
                    // The service's title is dropped when it is empty or equals no_track,
                    // otherwise wrapped in listening_to; a remote current item adds its address
                    // after a space.
                    nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying == null || nowPlaying.length() == 0 || nowPlaying.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    } else {
                        nowPlaying = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += nowPlayingItem.uri;
                    }
                } else  {
                    // An index of -1 means no current track, and the share text then stays empty.
                    if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                        nowPlaying = getListeningText(currentPlaylist.getCurrentItem());
                    }
                }
                // Empty text falls back to the app's name wrapped in listening_to, so the share
                // intent never carries an empty string.
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                // The repeat entries only act when a playlist exists; otherwise they are passed on
                // to super.
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                // This entry only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh: {
                // The scroll position is saved before the list is replaced by the expansion
                // result.
                savePosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default:
                break;
        }

        if (!handled) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays, save it as
     * Audio297888_playlist.json afterwards, and report back with PLAYLIST_EXPANDED; the spinner
     * runs until that broadcast or an expansion error.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio297888_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.folder = "Audio297888/playlist_779847_647135_297888";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.id = getClass().getName();

        // The manager's loaded-playlist slot is seeded with a playlist built from the expander
        // settings alone, without fromResources, carrying this screen's folder, id and current
        // modes.
        Audio297888_PlaylistManager.setLoadedPlaylist(playlistExpander.build());

        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio297888_track_files);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio297888_track_titles);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio297888_track_descriptions);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio297888_track_types);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297888_playlist.json");
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Routes control bar taps; play hands over the playlist first, while previous and next go to
     * the service only when it holds this playlist and otherwise just move this playlist's index
     * and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int index = 0;
                        if (currentPlaylist != null) {
                            // getCurrentIndex is passed on unchanged, including -1, which other
                            // code here treats as no current track.
                            index = currentPlaylist.getCurrentIndex();
                        }
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    // isPlayingThisPlaylist also guarantees audioService is non-null for the
                    // intent built below.
                    if (isPlayingThisPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else {
                        if (currentPlaylist != null) {
                            currentPlaylist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else {
                        if (currentPlaylist != null) {
                            currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // The shuffle icon toggles between the two modes, with a toast naming the new
                    // one.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // The repeat icon cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                    // a toast at each step.
                    switch (getRepeatMode()) {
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
                    break;
            }
        }
    }

    /**
     * Fills a row's context menu, encoding the action in the group id and the row position in the
     * item id: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. Nothing is
     * added for an invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, since setRingtone refuses ringtones
            // without telephony.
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

    /**
     * Decodes a context menu choice: the item id is the playlist index and the group id the
     * action. Ringtone-type actions go through the settings and permission steps, 6 starts the
     * info fetch, and 11 to 19 drive downloads, playback and the cache for that index.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                // Ringtone, notification and alarm take the same path: straight to the storage
                // permission step when system settings may be written, else through the
                // write-settings screen first.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission (1, index);
                    } else {
                        requestWriteSettings (1, index);
                    }
                    return true;
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission (2, index);
                    } else {
                        requestWriteSettings (2, index);
                    }
                    return true;
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission (3, index);
                    } else {
                        requestWriteSettings (3, index);
                    }
                    return true;
                }
                break;
            case 4:
                if (!shareEnabled) {
                    break;
                }
                // Shares one row's listening text, falling back to the app name; a missing
                // playlist or item shows a toast instead.
                Intent shareIntent = null;
                String nowPlaying = "";
                if (currentPlaylist != null) {
                    AudioItem shareItem = currentPlaylist.getItem(index);
                    if (shareItem != null) {
                        nowPlaying = getListeningText(shareItem);
                        if (nowPlaying.length() == 0) {
                            nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
                break;
            case 6:
                if (currentPlaylist != null) {
                    AudioItem item1 = currentPlaylist.getItem(index);
                    if (item1 != null) {
                        item1.source.isLiveStream();
                        // Storing the item and showing the progress dialog is enough:
                        // onPrepareDialog starts the fetch for trackInfoItem.
                        trackInfoItem = item1;
                        showDialog(TRACK_INFO_PROGRESS_DIALOG);
                    }
                }
                return true;
            // Downloads a cacheable, non-live track and plays it afterwards: a play intent with
            // the index, playlist id, manager prefix, title and a pending playlist-load intent is
            // wrapped in a PendingIntent, which the cache service receives directly when bound or
            // inside a DOWNLOAD intent.
            case 11: {
                if (currentPlaylist != null) {
                    AudioItem downloadItem = currentPlaylist.getItem(index);
                    if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.source.isLiveStream()) {
                        // Request code for the autoplay intent
                        int playCode = RequestCodes.next();
                        // The two PendingIntents get separate codes from RequestCodes.next, since
                        // PendingIntents that differ only in extras would otherwise match each
                        // other.
                        Playlist playlist = currentPlaylist;
                        String title = downloadItem.title;
                        Intent playIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio297888_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                        }
                        Intent playlistLoadIntent = Audio297888_PlaylistManager.createLoadIntent(this, "Audio297888_playlist.json");
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                        // Get the autoplay intent
                        PendingIntent pendingIntent = PendingIntent.getService(this, playCode, playIntent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", downloadItem.uri);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Queues a cacheable, non-live track for download without auto-play, either through
            // the bound cache service or a DOWNLOAD intent with AUTOPLAY false.
            case 12: {
                if (currentPlaylist != null) {
                    AudioItem queueItem = currentPlaylist.getItem(index);
                    if (queueItem != null && queueItem.isCacheable() && !queueItem.source.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(queueItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", queueItem.uri);
                            // Don't autoplay
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            case 13:
                // Cancelling needs the bound cache service; with none this choice does nothing.
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem dequeueItem = currentPlaylist.getItem(index);
                    if (dequeueItem != null) {
                        audioCacheService.cancelDownload(dequeueItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pauses only when the chosen row is the service's current track of this same
            // playlist.
            case 16:
                if (audioService != null) {
                    if (currentPlaylist != null) {
                        boolean needRestart = false;
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
                            if (currentPlaylist.isCurrentIndex(index)) {
                                needRestart = true;
                            }
                        }
                        if (needRestart) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
            // Stops under the same condition, the chosen row being the service's current track of
            // this playlist.
            case 17:
                if (audioService != null) {
                    if (currentPlaylist != null) {
                        boolean needStopAndReload = false;
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
                            if (currentPlaylist.isCurrentIndex(index)) {
                                needStopAndReload = true;
                            }
                        }
                        if (needStopAndReload) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
            // Rewinds a track: the service's current track of this playlist is sought to 0, and in
            // both cases the cache service's stored progress for the address is reset to 0 when
            // bound; rows are redrawn only when something changed.
            case 18:
                if (audioService != null) {
                    if (currentPlaylist != null) {
                        boolean needStopAndReload = false;
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(index)) {
                            needStopAndReload = true;
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            needStopAndReload = true;
                            audioCacheService.setProgress(currentPlaylist.getUri(index), 0);
                        }
                        if (needStopAndReload) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Removes the cached copy for the chosen row, through the bound service or a DELETE
            // intent to the cache service.
            case 19:
                if (currentPlaylist != null) {
                    AudioItem deleteItem = currentPlaylist.getItem(index);
                    if (deleteItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(deleteItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", deleteItem.uri);
                            startService(deleteIntent);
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
     * Creates the managed dialogs: the info dialog inflates the view kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState, and the progress dialog cancels the running fetch
     * when dismissed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from (this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both closing paths clear showingTrackInfo so a later recreation
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                return builder.create();

            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only acts while a task runs; removing the dialog makes the
                        // next showDialog create a fresh one, and preparing it starts the next
                        // fetch.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                });
                return progressDialog;
        }
        return super.onCreateDialog (id);
    }

    /**
     * Fills the info dialog from the trackInfo strings, showing each heading, divider and value
     * only when the value is non-empty, and for the progress dialog starts the metadata fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv;
                    View heading;
                    View row;
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    row = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (row != null) {
                            row.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    row = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (row != null) {
                            row.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    row = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (row != null) {
                            row.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    row = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (row != null) {
                            row.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    row = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The saved scroll offset is applied in a posted runnable, after
                                // the description text has been laid out, so the offset is not cut
                                // short by a view that has not grown yet.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (row != null) {
                            row.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case TRACK_INFO_PROGRESS_DIALOG: {
                // Every showDialog of the progress dialog starts one fetch for trackInfoItem. With
                // no item, the dialog is removed, with a toast, on a later message rather than
                // during its own preparation.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        // Live stream: read the server metadata unless this address failed before
                        if (isDifferentFromLastBadHtml(item.uri)) {
                            trackInfoItem = item;
                            HtmlFetchTask.LoadCallback callback = new Audio297888StatusCallback(this, item);
                            HtmlFetchTask task = new HtmlFetchTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            // An address remembered as unreadable gets an empty result right away,
                            // which fillTrackInfo shows as title and description only.
                            showTrackInfo(item, TrackResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback callback = new Audio297888TrackInfoCallback(this, item);
                        if (item.isAsset()) {
                            // Read the metadata from the bundled asset
                            AssetInfoLoader task = new AssetInfoLoader(callback);
                            trackInfoTask = task;
                            try {
                                String fileUri = item.uri;
                                // Asset addresses are relative to the playlist's folder; for
                                // example with folder Audio297888/playlist_779847_647135_297888
                                // and address track.mp3 the opened path is
                                // Audio297888/playlist_779847_647135_297888/track.mp3.
                                String expansionPath = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (expansionPath != null && !"".equals(expansionPath)) {
                                    fileUri = expansionPath + "/" + fileUri;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileUri)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audio297888TrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataFetchTask task = new MetadataFetchTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item the error runnable is posted, so the dialog is removed after
                    // its preparation has finished.
                    if (handler != null) {
                        handler.post(new Audio297888TrackInfoErrorRunnable(this));
                    }
                }
            }
            break;
        }
    }

    /**
     * Turns a fetch result into dialog strings: null or the empty result gives only the item title
     * and description; otherwise the song title follows the item title after a blank line, and a
     * status block lists online state, listeners, peak, maximum and bitrate, one per line. Artist,
     * album and year always end up blank here.
     */
    private void fillTrackInfo(AudioItem item, TrackResult trackMetadata) {
        // Fill the track info fields
        String br = System.getProperty("line.separator");
        // The empty result is recognised by reference against TrackResult.empty(), not by
        // contents.
        if (trackMetadata == null || trackMetadata == TrackResult.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
        } else {
            trackInfoTitle = item.title;
            if (trackMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = trackInfoTitle + br + br + trackMetadata.getSongTitle();
            }
            String beerType = getString(R.string.metadata_bitrate, trackMetadata.bitrate);
            String icyBr = getString(R.string.metadata_status_online);
            // A status of 0 is shown as offline, and any other value as online.
            if (trackMetadata.status == 0) {
                icyBr = getString(R.string.metadata_status_offline);
            }
            String currentListeners = getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners);
            String peakListeners = getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners);
            String maxListeners = getString(R.string.metadata_max_listeners, trackMetadata.maxListeners);
            trackInfoShoutcast = icyBr + br + currentListeners + br + peakListeners + br + maxListeners + br + beerType;
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
        }
        trackInfoDescription = item.description;
    }

    /**
     * Called when a fetch finishes: clears the pending task and item at once, then on the handler
     * closes the progress dialog, fills the strings, resets the scroll and shows the info dialog.
     */
    void showTrackInfo(final AudioItem item, final TrackResult trackMetadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                    fillTrackInfo(item, trackMetadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isDifferentFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Records the request, then asks for storage write permission when it is missing, first
     * showing an explanation when the system suggests one; the type is used as the permission
     * request code so onRequestPermissionsResult can route 1, 2 and 3. With permission already
     * granted the sound is set at once.
     */
    private void requestSoundPermission(final int type, final int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;

        // Check for storage write permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Check to see whether we can show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Explain why the permission is needed before requesting it
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestCode still equals type here unless another request
                                // replaced it while the explanation was shown.
                                ActivityCompat.requestPermissions(Audio297888.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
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
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Permission already granted
            switch(type) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Maps request codes 1, 2 and 3 to ringtone, notification and alarm, acting only on a grant,
     * and always clears the pending request afterwards, including for codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request and asks the user to open the system write-settings screen for this
     * package; the answer comes back through onActivityResult with SYSTEM_SETTING_REQUEST_CODE,
     * while declining or cancelling drops the request.
     */
    private void requestWriteSettings(int requestCode, int index) {
        // Remember the pending request
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                        startActivityForResult(intent, SYSTEM_SETTING_REQUEST_CODE);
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
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Validates and sends one track to SetRingtoneService: external storage must be mounted, the
     * index must hold an item, live streams are refused, and a ringtone additionally needs a phone
     * radio; each refusal is a toast naming the sound type.
     */
    private void setRingtone(int index, int type) {
        // Confirm that we have external storage
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Check to see we have an active playlist
        if (currentPlaylist != null) {
            // Check to see selected track can be retrieved
            AudioItem selectedItem = null;
            if (currentPlaylist.isValidIndex(index)) {
                selectedItem = currentPlaylist.getItem(index);
            }
            if (selectedItem == null) {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            } else if (selectedItem.source.isLiveStream()) {
                Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                        Toast.LENGTH_LONG).show();
                return;
            } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(
                        this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The service receives the item, the playlist's assets folder and the RingtoneManager
            // type; its success and error broadcasts are heard by setRingtoneReceiver.
            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", selectedItem);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", type);
            startService(serviceIntent);
        } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Sets the control colours: -1 derives the active colour from the toolbar theme's primary text
     * colour, any other value is used as is, and the inactive colour is derived from it. Buttons,
     * title and times get the active colour, while shuffle and repeat start inactive until their
     * update methods retint them.
     */
    private void applyToolbarColors(int colorOverride) {
        if (colorOverride == -1) {
            int textTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (textTheme != 0) {
                colorOverride = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, textTheme));
                activeColor = colorOverride;
            }
        } else {
            activeColor = colorOverride;
        }
        // Without a toolbar theme both colours end up the same; for example an override with no
        // theme attribute leaves inactiveColor equal to activeColor.
        inactiveColor = activeColor;
        int textTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (textTheme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, textTheme), activeColor);
        }
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextview = (TextView)findViewById(R.id.track_title);
        if (trackTitleTextview != null) {
            trackTitleTextview.setTextColor(activeColor);
        }
        TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(activeColor);
        }
        ImageView prevView = (ImageView)findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView)findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeTextView = (TextView)findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(activeColor);
        }
    }

    /**
     * A background of -1 leaves the control bar colour alone; the text colour is always applied
     * through applyToolbarColors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int primaryTextColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(primaryTextColor);
    }

    /**
     * statusText is updated even when the view cannot be found, so the text still reaches the
     * saved state and later comparisons.
     */
    private void setTrackTitle(String nowPlaying) {
        statusText = nowPlaying;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(nowPlaying);
        }
    }

    /**
     * Views are looked up once and cached; onStop clears the cached title view and seek bar, but
     * not these.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Does nothing until the time view has been looked up; afterwards it always leaves the time
     * visible, so a stop during a hidden blink phase does not leave it hidden.
     */
    private void stopBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist no older than the given age; the answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.action.LOAD", null, this, Audio297888_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297888_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Expands the refresh action's progress view, or remembers the request when the menu has not
     * been built so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            // Action doesn't exist yet
            startProgressWhenReady = true;
        }
    }

    /**
     * The pending flag is cleared as well, so a menu built later does not start a spinner that was
     * already stopped.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Stores the first fully visible row, with -1 saved as 0, together with the player state and
     * current track index, in this activity's own preferences, which are separate from the
     * getPrefs file.
     */
    private void savePosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Both icons are drawn from the stored modes rather than from the playlist fields.
     */
    private void updateIconsFromPlaylist() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // Hands the playlist to the service, keeping the track the service is on
    private void syncPlaylist(Playlist playlist) {
        // Nothing happens without a service or a playlist, so the caller's separate setPlaylist on
        // the service is the only hand-off when syncPlaylist cannot act.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list differs from currentPlaylist and is not the same
                // playlist at all, the method returns early and the service keeps its own list;
                // for the same playlist the new copy takes over the service's current track.
                if (!servicePlaylist.isEqualTo(currentPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's index does not point at the item it is playing, the item
                    // is searched in the new playlist first as an item and then by address.
                    // Example: the service plays an item at index 4 of the new copy but reports
                    // index 2, so indexOf gives 4.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.playerState = audioService.getState();
            }
            // A service with no list always receives this one. startIndex restarts at 0 with every
            // hand-off.
            audioService.setPlaylist(playlist);
            // Each hand-off restarts startIndex at 0, as the other hand-offs in this class also
            // do.
            audioService.startIndex = 0;
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself is passed through the
     * manager's static loaded-playlist slot, set just before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297888.PlaylistManager.action.SAVE", null, this, Audio297888_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297888_playlist.json");
        Audio297888_PlaylistManager.setLoadedPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * A fixed named preferences file holding the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Points the adapter at currentPlaylist, creating it on first use, scrolls back to the saved
     * row, and then performs a pending auto-play only when the service is stopped, or paused on a
     * different playlist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // Set data on the adapter and restore position
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audio297888));
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((PlaylistAdapter)adapter).setPlaylist(currentPlaylist);
            }
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
        if (currentPlaylist == null || audioService == null) {
            return;
        }
        // The auto-play request is cleared even when playback is not started, so a running or
        // paused session of this playlist is not interrupted. Example: with autoPlayTrack 2 and
        // the service paused on this same playlist, nothing plays and the request is discarded.
        if (autoPlayTrack >= 0) {
            boolean matchesPlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !matchesPlaylist)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayFirst = false;
        } else if (autoPlayFirst) {
            boolean matchesPlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !matchesPlaylist)) {
                playTrack(0);
            }
            autoPlayFirst = false;
        }
    }

    /**
     * The central gate for all playback display: false with no service, no playlist, or a service
     * holding a different playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * One Toast is reused, so rapid shuffle or repeat taps replace the text instead of queueing
     * several toasts; empty messages are skipped.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * From API 23 system settings may only be written after the user grants it in the system
     * screen; earlier versions need no grant.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return (Settings.System.canWrite(this));
        }
        return true;
    }

    /**
     * A null address counts as not different, so it never starts a status fetch.
     */
    private boolean isDifferentFromLastBadHtml(String mediaUi) {
        if (mediaUi != null && !mediaUi.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * With no TelephonyManager the device is treated as having telephony; otherwise any phone type
     * except NONE counts.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Background reconcile of the cache records with the files on disk and with playback: stale
     * cached flags are cleared, downloaded entries confirmed or reset, queued entries
     * re-submitted, and play states moved to the service's current track. The activity field must
     * be set before execute, since doInBackground reads it without a check.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio297888 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (activity.currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean queueEnabled = NetworkSettings.isQueueEnabled();
                if (activity.audioService != null) {
                    boolean servicePlaylistIsCurrent = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service holds another playlist AudioItem.empty() stands in for the
                    // current track, so no row of this playlist counts as now playing.
                    AudioItem nowPlayingTrack = servicePlaylistIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int maxIndex = activity.currentPlaylist.size();
                    for (int i = 0; i < maxIndex && !isCancelled(); ++i) {
                        AudioItem trackItem = activity.currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String key = trackItem.uri;
                            boolean isNowPlaying = trackItem.isSameAs(nowPlayingTrack);
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                // A cached entry keeps its flag only when storage is available, it
                                // has a file name and that file exists; otherwise it is marked not
                                // downloaded.
                                if (cacheItem.cached) {
                                    boolean needDelete = true;
                                    if (storageAvailable) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            // Confirm that the file exist in cache
                                            File cacheFile = new File(activity.audioCacheService.getCachePath(cacheItem.fileName));
                                            if (cacheFile.exists()) {
                                                needDelete = false;
                                            }
                                        }
                                    }
                                    if (needDelete) {
                                        activity.audioCacheService.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean needDelete = true;
                                    if (storageAvailable) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            // Confirm that the file exist in cache
                                            File cacheFile = new File(activity.audioCacheService.getCachePath(cacheItem.fileName));
                                            if (cacheFile.exists()) {
                                                needDelete = false;
                                            }
                                        }
                                    }
                                    if (needDelete) {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are handed to the downloader again only when
                                // queueing is enabled and the track is cacheable and not live.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Queue the entry if offline downloads enabled
                                    if (trackItem.isCacheable() && !trackItem.source.isLiveStream()) {
                                        activity.audioCacheService.download(trackItem.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A playing or streaming mark on any track that is not the
                                    // service's current track of this playlist becomes STOPPED.
                                    if (!servicePlaylistIsCurrent || !isNowPlaying) {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track is marked STREAMING or PLAYING while the service
                            // plays, or PAUSED while paused; a stopped service leaves its mark
                            // unchanged.
                            if (servicePlaylistIsCurrent && isNowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no player service only the file checks run; play-state marks are left
                    // untouched.
                    int maxIndex = activity.currentPlaylist.size();
                    for (int i = 0; i < maxIndex && !isCancelled(); ++i) {
                        AudioItem trackItem = activity.currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String key = trackItem.uri;
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                if (cacheItem.cached) {
                                    boolean needDelete = true;
                                    if (storageAvailable) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            // Confirm that the file exist in cache
                                            File cacheFile = new File(activity.audioCacheService.getCachePath(cacheItem.fileName));
                                            if (cacheFile.exists()) {
                                                needDelete = false;
                                            }
                                        }
                                    }
                                    if (needDelete) {
                                        activity.audioCacheService.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean needDelete = true;
                                    if (storageAvailable) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            // Confirm that the file exist in cache
                                            File cacheFile = new File(activity.audioCacheService.getCachePath(cacheItem.fileName));
                                            if (cacheFile.exists()) {
                                                needDelete = false;
                                            }
                                        }
                                    }
                                    if (needDelete) {
                                        activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the rows only for a pass that changed something and was not cancelled; the
         * result is the Boolean built by doInBackground.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!isCancelled()) {
                if (changed) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
