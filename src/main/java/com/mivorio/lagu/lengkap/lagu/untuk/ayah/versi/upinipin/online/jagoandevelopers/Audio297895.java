/*
 * Runs a playlist screen: it builds or loads a list of audio tracks, shows it in a RecyclerView
 * with play, pause, previous, next, shuffle and repeat controls, and drives playback through a
 * bound AudioService. onStart binds the service and registers three local receivers (playback,
 * playlist manager, ringtone service); onStop saves an expandable playlist, unbinds the service
 * and unregisters the receivers. The playlist field, the audioService reference and statusText are
 * shared by the receivers, the service connection and the UI helpers. Context menu entries lead
 * through permission steps to SetRingtoneService, or open a track info dialog filled by background
 * fetch tasks.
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
 * Acts as the click listener for every transport button wired in onCreate, and as the row-click
 * and context-menu-creation callback that PlaylistAdapter receives in refreshList through the
 * three `this` arguments.
 */
public class Audio297895
        extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {

    private static boolean firstRun = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * whether the parent screen named "material" can be reached.
     */
    private static MivorioActivity.ParentActivityChecker themeHelper = new MivorioActivity.ParentActivityChecker();
    /**
     * Obtained once in onCreate; onStart registers all three receivers with it, so they only hear
     * broadcasts sent inside this app process through the same LocalBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * A non-null value means the receiver is currently registered: onStart registers only when
     * this is null and onStop unregisters and then nulls it, so repeated start/stop cycles never
     * register a second copy.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Turns playback broadcasts from AudioService into updates of the title, seek bar, time
     * labels, play/pause buttons and list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs before any action is examined, so while the service is playing some other
            // playlist none of this screen's controls or rows change.
            if (!isPlayingThisPlaylist()) {
                //this notification is not for us...
                return;
            }
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant and NullPointerException when the STATE extra is missing,
                // so the sender must always include a valid state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // A new track is starting: the title comes from the service, the pause button
                    // is shown, blinking stops and the seek bar and elapsed time restart at zero
                    // before real positions arrive.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        stopBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    // The title is blanked only when it currently shows a real track name; the "no
                    // track" placeholder is kept as it is.
                    case Stopped:
                        resetSeekBar();
                        updateControls(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi recomputes the seek bar maximum, position and total time,
                    // and schedules progressUpdater because the service now reports it is playing.
                    case Playing:
                        refreshPlaybackUi();
                        updateControls(true);
                        stopBlink();
                        break;
                    // While paused the elapsed time label blinks; the blink runnable flips its
                    // visibility on each tick until stopBlink is called.
                    case Paused:
                        updateControls(false);
                        if (blinkController != null) blinkController.start();
                        break;
                    default: break;
                }
                // Every state change redraws all rows so per-row playing or paused markers drawn
                // by the adapter follow the service; recyclerView is set in onCreate and is not
                // null-checked here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is written straight into the seek bar, whose maximum
                    // refreshPlaybackUi sets from getDuration, so both values must use the same
                    // unit.
                    int secondsElapsed = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(secondsElapsed);
                    String elapsed = TimeFormatter.format(secondsElapsed);
                    setCurrentTime(elapsed);
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the "no track" string; otherwise, when
                // the service is already stopped and the title shows a real name, the text is
                // replaced by an empty string, matching the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here; the Preparing state broadcast that
                // accompanies playback of a new track refreshes the title.
                return;
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                // A null message leaves the current title untouched; any other error text replaces
                // the title and becomes statusText.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }
    /**
     * Filled by cacheConnection when that connection reports the cache service; cacheFileExists,
     * PlaylistCacheTask and several context menu groups read it and fall back to sending intents
     * when it is null.
     */
    private AudioCacheService audioCacheService;
    private PlaylistCacheTask cacheUpdateTask;
    /**
     * Set true on connect and false on disconnect of cacheConnection.
     */
    private boolean cacheServiceBound;
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * The playlist this screen shows and hands to AudioService; it may be swapped for the
     * service's own instance when both describe the same playlist, or for the playlist manager's
     * last playlist after a load or expand.
     */
    private Playlist playlist;
    private PlaybackHolder playbackHolder;
    /**
     * Binding is started in onStart and playTrack; on connect the playlist is reconciled with the
     * service and any requested autoplay is performed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is taken from the binder's serviceRef; the code below checks
            // audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist is reconciled, so the controls first reflect whatever the
            // service is doing right now.
            refreshPlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) blinkController.start();
                }
            }
            // If the service holds no playlist (or an empty one) it receives ours without
            // autoplay; if it holds the same playlist, this screen adopts the service's instance
            // so both share one current index and order; a different playlist stays in the service
            // untouched.
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl == null || pl.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else {
                    boolean samePlaylist = playlist.isSamePlaylist(pl);
                    if (samePlaylist) {
                        // From here on local shuffle or index changes act on the very object the
                        // service plays from.
                        playlist = pl;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(pl);
                    }
                }
                // An explicit AutoPlayTrack index wins over playFirstTrack; both are reset
                // afterwards so a later reconnect does not start playback again. Example: the
                // launching intent carried AutoPlayTrack 3, so the first connect calls
                // playTrack(3) and sets autoPlayTrack back to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrack = false;
                } else {
                    if (playFirstTrack) {
                        playTrack(0);
                        playFirstTrack = false;
                    }
                }
            }
            // Shuffle and repeat indicators are redrawn from the saved preferences once the
            // service is known.
            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its old reference, and onDestroy
            // is where it is set to null.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes from the same ServiceBinder pattern as the player connection.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;

            // On each connect the shared cache file is merged first and then this screen's own
            // cache file is selected, always in that order.
            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.useCacheFile("Audio297895_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // Dropping the cache service also discards playbackHolder.
            playbackHolder = null;
        }
    };
    // Toggles the visibility of the current time while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Each tick shows the time when blinkOn is true and hides it otherwise, then flips the
            // flag; blinkOn starts false, so the first tick after start hides the label and the
            // second shows it again.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Looked up lazily by resetSeekBar and refreshPlaybackUi and set to null in onStop, so
     * POSITION_CHANGED broadcasts and progressUpdater skip updates while the screen is stopped.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in onStop and playTrack so setTrackTitle looks the view up again on its next call.
     */
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Kept so saveListState can read the first fully visible row and refreshList can scroll back
     * to it.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Track index from the launching intent extra "AutoPlayTrack"; -1 means no autoplay request,
     * and it is reset to -1 once the request has been acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, the first track is played once the service and playlist are both ready; onCreate
     * sets it false and the code only clears it afterwards.
     */
    private boolean playFirstTrack;
    /**
     * Set true when a non-configuration instance is retained for recreation and back to false in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * True while the track info dialog is meant to be on screen; it is saved in the instance state
     * so the dialog content survives recreation, and the dialog's OK button and cancel set it
     * false.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll position of the description inside the track info dialog, read from the view
     * in onSaveInstanceState and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The title, album, artist, year, trackInfoShoutcast and description strings are a snapshot of
     * the dialog's content; onPrepareDialog shows each section only when its string is non-empty,
     * and all of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being fetched; a non-null value in the saved state makes onCreate
     * treat the track info as being restored, and onPrepareDialog reads it to start the fetch.
     */
    AudioItem trackInfoItem;
    /**
     * Fetch task currently running for the info dialog; cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and nulled by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The live-stream fetch is skipped when an item's uri equals this value. It is set by
     * Audio297895StatusCallback.onError and survives recreation through the saved state.
     */
    volatile String lastBad7Html;

    /**
     * True when the resource track types say the playlist has to be expanded or loaded by
     * Audio297895_PlaylistManager instead of being built inline; it decides whether onStop saves
     * and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * The refresh menu item whose action view is expanded as a progress indicator; null when the
     * menu is not yet created or the refresh action was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress request made before the menu existed; onCreateOptionsMenu replays it once
     * refreshItem is available, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action stays in the options menu; it is true for expandable playlists
     * and is saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Sound request awaiting permission: 1 ringtone, 2 notification, 3 alarm, -1 none; together
     * with pendingTrackIndex it carries the request across the write-settings screen and the
     * storage permission prompt.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast instance is reused so a new message replaces the text of the previous one instead
     * of queuing another toast.
     */
    private Toast toast = null;
    /**
     * Both colors start as the same ARGB value; applyThemeColors recomputes them from the toolbar
     * theme or the toolbar swatch, and the indicators tint with one or the other.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    /**
     * serviceBound and serviceBinding together prevent a second bindService call while a bind is
     * pending or active; onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate which sound and share entries onCreateContextMenu adds and which groups
     * onContextItemSelected acts on; all four start true.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;
    private boolean canShare = true;
    private boolean showShareAction = true;
    protected RecyclerView recyclerView;
    private boolean blinkOn = false;
    /**
     * Created with the activity on the main thread; track info callbacks post to it so dialogs are
     * shown and removed on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is compared
     * with the "no track" string to decide whether a real title is showing, and it is saved across
     * recreation.
     */
    private String statusText;
    /**
     * Display rotation recorded at creation time.
     */
    private int lastRotation = -1;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is decided by the shared static checker for the
        // "material" variant.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent screen class names come from the string array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // Sets the audio_main layout, which provides the ViewStub, recycler and ad container that
        // onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        // The superclass still sees every result, including code 50, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed on restart, according to the manager's recorded
        // status: EXPANDED re-runs the expansion, SAVED reloads the saved file accepting data up
        // to one day old, since 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio297895_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Builds the share text for an item as "title (artist, album, year)" with only the non-empty
     * parts, separated by ", ". Example: title "T", no artist, album "A", year "Y" gives "T (A,
     * Y)"; for a remote item a space and the uri follow. Without a title the uri alone is used,
     * and a null item yields the listening_to string around an empty text.
     */
    private String getListeningToText(AudioItem audioItem) {
        String msg = "";
        if (audioItem != null) {
            String mediaName = audioItem.title;
            if (mediaName != null && mediaName.length() > 0) {
                String mediaSeries = audioItem.artist;
                String mediaAlbum = audioItem.album;
                String mediaYear = audioItem.year;
                boolean hasSeries = mediaSeries != null && mediaSeries.length() > 0;
                boolean hasAlbum = mediaAlbum != null && mediaAlbum.length() > 0;
                boolean hasYear = mediaYear != null && mediaYear.length() > 0;
                if (hasSeries || hasAlbum || hasYear) {
                    String s = mediaName + " (";
                    if (hasSeries) {
                        s += mediaSeries;
                        if (hasAlbum) {
                            s += ", " + mediaAlbum;
                        }
                        if (hasYear) {
                            s += ", " + mediaYear;
                        }
                    } else {
                        if (hasAlbum) {
                            s += mediaAlbum;
                            if (hasYear) {
                                s += ", " + mediaYear;
                            }
                        } else {
                            if (hasYear) {
                                s += mediaYear;
                            }
                        }
                    }
                    s += ")";
                    mediaName = s;
                }
                // Remote items always carry their uri in the text so whoever receives the share
                // can reach the stream or file.
                if (audioItem.isRemote()) {
                    if (mediaName.length() > 0) {
                        mediaName += " ";
                    }
                    mediaName += audioItem.uri;
                }
                msg = mediaName;
            } else {
                msg = audioItem.uri != null && audioItem.uri.length() > 0 ? audioItem.uri : "";
            }
        }
        return getString(R.string.listening_to, msg);
    }

    /**
     * Returns the fixed name "audio_event"; the lowercase call acts only on a constant.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Second permission step for setting a sound, reached once system settings can be written. The
     * request is stored first so the later callbacks know which track and type to use; without
     * storage permission it either explains and asks, or asks directly, and waits for
     * onRequestPermissionsResult.
     */
    private void setAsSoundWithPermission(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        //handle permissions before
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when Android reports that an explanation should be
            // shown, typically after an earlier denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The permission request reuses the sound code 1, 2 or 3 as
                                    // its request code, which is how onRequestPermissionsResult
                                    // maps the answer back to the sound type.
                                    ActivityCompat.requestPermissions(
                                        Audio297895.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Any answer other than the positive button drops the pending
                                    // request, as does cancelling the dialog below.
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            } } },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    );
                return;
            } else {
                // The permission dialog is asynchronous; the result arrives in
                // onRequestPermissionsResult with the same request code.
                ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    requestCode
                );
                return; //wait for callback
            }
        } else {
            // With permission already granted the request is carried out immediately; unknown
            // codes do nothing, and the pending values are cleared either way.
            switch (requestCode) {
                case 1:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default: break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks Audio297895_PlaylistManager to load the saved playlist file; maxAgeMillis is passed on,
     * and the outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent load = new Intent(
            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.action.LOAD",
            null, this, Audio297895_PlaylistManager.class);
        load.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297895_playlist.json");
        load.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * Called by the fetch callbacks with the item and its result. The task and item are cleared at
     * once so a later save of the instance state no longer records a fetch in progress; all dialog
     * work is posted to the main-thread handler.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackResult trackResult) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is removed rather than dismissed, so the next request builds
                // a fresh one and onPrepareDialog starts a new fetch.
                removeDialog(Dialogs.GETTING_TRACK_INFO);
                String trackStatus;
                // With no result only the item title is shown; otherwise the reported song title
                // follows the item title after a blank line, and the status section lists online
                // state, current and unique listeners, peak and maximum listeners, and bitrate on
                // separate lines.
                if (trackResult == null || trackResult == TrackResult.empty()) {
                    trackInfoTitle = audioItem.title;
                    trackStatus = "";
                } else {
                    String crlf = System.getProperty("line.separator");
                    if (trackResult.getSongTitle().length() > 0) {
                        trackInfoTitle = audioItem.title + crlf + crlf + trackResult.getSongTitle();
                    } else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackStatus =
                            getString(trackResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                    + crlf + getString(R.string.metadata_current_listeners, trackResult.currentListeners, trackResult.uniqueListeners)
                                    + crlf + getString(R.string.metadata_peak_listeners, trackResult.peakListeners)
                                    + crlf + getString(R.string.metadata_max_listeners, trackResult.maxListeners)
                                    + crlf + getString(R.string.metadata_bitrate, trackResult.bitrate);
                }
                trackInfoShoutcast = trackStatus;
                // Artist, album and year are emptied so onPrepareDialog hides those sections for
                // this kind of result.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = audioItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                // showDialog builds the dialog through onCreateDialog the first time only;
                // onPrepareDialog then fills it from the fields set above on every showing.
                showDialog(Dialogs.TRACK_INFO);
                isNewHtml(audioItem.uri);
            }
        });
    }

    /**
     * SHUFFLE keeps the current drawable and takes the active tint; SEQUENTIAL and any other mode
     * reset the shuffle icon and take the inactive tint, applied with SRC_IN so only the icon's
     * opaque pixels are colored.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode playlistMode) {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int tint = inactiveColor;
            switch (playlistMode) {
                case SEQUENTIAL:
                    tint = inactiveColor;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    tint = activeColor;
                    break;
                default:
                    tint = inactiveColor;
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
            }
            indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, saves it under
     * PLAYLIST_MODE and shows the given text as a toast. The service list is shuffled only when
     * its order differs from the freshly shuffled local one, so when both are the same object
     * (adopted on connect) it is not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode playlistMode, String playlistModeString) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist ap = audioService != null ? audioService.getPlaylist() : null;
        if (ap != null) {
            ap.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !ap.hasSameOrder(playlist)) {
                    ap.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so getShuffleMode reads the new value immediately
                // afterwards.
                editor.commit();
            }
        }
        // Menu selections pass null and get no toast; the indicator button passes a message.
        if (playlistModeString != null && playlistModeString.length() > 0) {
            showToast(playlistModeString);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon, the other modes use the plain repeat icon;
     * ONE_TRACK and ALL_TRACKS get the active tint and OFF the inactive one, and the final
     * setColorFilter call applies that tint in every case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int tint = inactiveColor;
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = inactiveColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tint = activeColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(
                            ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tint = activeColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = inactiveColor;
                    break;
            }
            indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The mode goes to the service first, then to the local playlist, the indicator and the
     * preference REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatModeString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (repeatModeString != null && repeatModeString.length() > 0) {
            showToast(repeatModeString);
        }
    }

    /**
     * The same click listener serves both buttons, so callers distinguish yes and no through the
     * `which` argument; cancelling the dialog goes to the separate cancel listener.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible; the pause button shows only when `playing` is true
     * and the service is playing this screen's playlist. The buttons are looked up lazily if
     * onCreate did not find them.
     */
    private void updateControls(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True for any non-null uri other than the last uri whose fetch failed; while lastBad7Html is
     * null every non-null uri passes.
     */
    private boolean isNewHtml(String html) {
        return html != null && (!html.equals(lastBad7Html));
    }

    /**
     * Needs a connected cache service to turn the file name into a path; with no service or an
     * empty name the answer is false without touching the file system.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * First permission step: stores the request, explains why, and on yes opens the system screen
     * for changing system settings for this package with request code 50, which onActivityResult
     * handles.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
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
                        } } },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Empty or null messages are ignored; the shared toast is created on first use with an empty
     * text and then reused.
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
     * Checks in order: external storage mounted, playlist present, index valid and item found,
     * item not a live stream, and telephony available when a ringtone is requested; each failure
     * shows its own toast. On success SetRingtoneService receives the item, the playlist folder
     * and the RingtoneManager type.
     */
    private void setTrackAs(int trackIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        //We can't set a live stream as a sound.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The total time view is looked up once and then reused.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(time);
    }

    /**
     * -1 asks for the colors from the toolbar theme; any other value is used directly as the
     * active color. The inactive color is derived from the active one through the same theme, and
     * without a toolbar theme both colors end up equal; the controls, labels and indicators are
     * then tinted accordingly.
     */
    private void applyThemeColors(int colorPrimary) {
        int theme;
        if (colorPrimary == -1) {
            theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                colorPrimary = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, theme));
                activeColor = colorPrimary;
            }
        } else {
            activeColor = colorPrimary;
        }
        inactiveColor = activeColor;
        theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            Context themed = ThemeUtils.getThemedContext(this, theme);
            inactiveColor = ThemeUtils.getInactiveColor(themed, activeColor);
        }

        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null) playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null) pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) trackTitle.setTextColor(activeColor);
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) currentTime.setTextColor(activeColor);
        ImageView prevIcon = (ImageView)findViewById(R.id.prev);
        if (prevIcon != null) prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView nextIcon = (ImageView)findViewById(R.id.next);
        if (nextIcon != null) nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) totalTime.setTextColor(activeColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate sets up views first, then restores saved state, reads the launching intent and
        // finally decides whether to build the playlist inline or ask the playlist manager for it.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio297895_activity_title);

        // The control bar is inflated from a ViewStub; an inflated id of -1 (View.NO_ID) leaves
        // the inflated root with the id from its own layout.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(-1);
            View controlViews = musicControls.inflate();
            if (controlViews == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        // Button fields may already be set, so they are looked up only when null, and every
        // control found gets this activity as its click listener.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton btn = (ImageButton)findViewById(R.id.prev);
        if (btn != null) btn.setOnClickListener(this);
        btn = (ImageButton)findViewById(R.id.next);
        if (btn != null) btn.setOnClickListener(this);
        btn = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (btn != null) btn.setOnClickListener(this);
        btn = (ImageButton)findViewById(R.id.indicator_repeat);
        if (btn != null) btn.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The list size does not depend on its content, which lets RecyclerView skip full layout
        // passes on item changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The app name resource is resolved once per instance and used in the fallback share text.
        if (appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        boolean restoringTrackInfo;
        // Restores the dialog snapshot and flags; a saved trackInfoItem means a fetch was in
        // progress, so it also counts as restoring track info, which later makes the playlist load
        // use a max age of 0.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once instead of waiting for the service to connect.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstTrack = false;
        // When the manager is not busy loading, the resource arrays decide the path. A
        // non-expandable playlist is built inline from the file, title, description and type
        // arrays under a fixed folder, with the saved shuffle and repeat modes and the class name
        // as id; an expandable one is requested from the saved file.
        if (!Audio297895_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio297895_track_types, R.array.Audio297895_track_files);
            if (!playlistExpandable) {
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.folder = "Audio297895/playlist_779847_647135_297895";
                Playlist.PlaylistExpander tracks = pe.fromResources(
                        this,
                        R.array.Audio297895_track_files,
                        R.array.Audio297895_track_titles,
                        R.array.Audio297895_track_descriptions,
                        R.array.Audio297895_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.id = this.getClass().getName();
                playlist = tracks.build();
                refreshList();
            } else {
                needRefreshAction = true;
                long maxAge;
                // Normally a saved file up to one day old is accepted; when the track info dialog
                // is showing or being restored the max age passed is 0.
                if (!showingTrackInfo && !restoringTrackInfo) {
                    maxAge = 24 * 60 * 60 * 1000;
                } else {
                    maxAge = 0;
                }
                loadPlaylistFile(maxAge);
            }
        } else {
            // While the manager is still loading, the expandable flag is only recomputed on a
            // fresh start, because a recreated instance already restored it; an expansion in
            // progress shows the refresh progress.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio297895_track_types, R.array.Audio297895_track_files);
            if (Audio297895_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Hardware volume keys then adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The current rotation of the default display is stored in lastRotation.
            lastRotation = display.getRotation();
        }
        // Initial tinting uses the toolbar theme; onToolbarSwatchReady may later repaint with the
        // swatch color.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case Dialogs.TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .create();
            case Dialogs.GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling aborts the task and removes the dialog so that the
                                // next request creates a new one and onPrepareDialog starts a new
                                // fetch.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    trackInfoItem = null;
                                    removeDialog(Dialogs.GETTING_TRACK_INFO);
                                }
                            }
                        });
                return pd;
            default: return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is pinned to the toolbar with its own icon; when sharing is off it is
        // removed entirely.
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
        // The refresh item exists only for expandable playlists; a progress request that arrived
        // before the menu was built is replayed here because refreshItem has only just been found.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Ends through the superclass overload that also receives the inflater and a false flag.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        // A running fetch is cancelled so its callback does not post a dialog for a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean found = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                found = true;
                break;
            // Saves the list scroll position first, then rebuilds the playlist through the
            // manager; the progress indicator runs until the expansion broadcast arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                found = true;
                break;
            case R.id.stop:
                // Stopping is done by starting the service's own class with its stop action, and
                // only while a service reference exists.
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                found = true;
                break;
            // Repeat mode items act only when a playlist exists; otherwise found stays false and
            // the superclass handles the item.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    found = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    found = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    found = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // The service's now-playing text is preferred when it has a track length. Otherwise
            // the share text describes the playlist's current item. The last fallback is the name
            // from ThemeHelper.
            case R.id.share: {
                String tip = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        tip = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    // For remote items the uri is appended after the text so the shared message
                    // links to the source.
                    if (audioItem != null && audioItem.isRemote()) {
                        if (tip.length() > 0) tip += " ";
                        tip += audioItem.uri;
                    }
                } else {
                    if (playlist != null) {
                        int trackIndex = playlist.getCurrentIndex();
                        if (trackIndex != -1) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            tip = getListeningToText(audioItem);
                        }
                    }
                }
                // Ending up with an empty text falls back to "listening to" plus the app name, so
                // the share text is never empty.
                if (tip.length() == 0) {
                    tip = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, tip);
                startActivity(intent);
                found = true;
                break;
            }
        }
        if (!found)  {
            found = super.onOptionsItemSelected(item);
        }
        return found;
    }

    @Override
    protected void onPause() {
        // Each pause writes the list scroll position, player state and current track to the
        // activity preferences, so refreshList can restore the scroll after recreation.
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case Dialogs.TRACK_INFO:
                // Content is filled only while showingTrackInfo is set and the view exists; a
                // missing title is replaced by the "track has no title" string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView infoTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (infoTitle != null) {
                        infoTitle.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section has a heading, a separator line and a text view, all shown
                    // together when the value is non-empty and all hidden together otherwise; the
                    // same pattern repeats for album, year, status and description.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistLabel != null) artistLabel.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistLabel != null) artistLabel.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artist != null) artist.setVisibility(View.GONE);
                    }
                    View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumLabel != null) albumLabel.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumLabel != null) albumLabel.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (album != null) album.setVisibility(View.GONE);
                    }
                    View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearLabel != null) yearLabel.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearLabel != null) yearLabel.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (year != null) year.setVisibility(View.GONE);
                    }
                    View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                    }
                    View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionLabel != null) descriptionLabel.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            // The scroll is posted to the view so it runs after the new text is
                            // laid out; scrolling immediately would use the old content height and
                            // could clamp the saved position.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionLabel != null) descriptionLabel.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (description != null) description.setVisibility(View.GONE);
                    }
                }
                break;
            case Dialogs.GETTING_TRACK_INFO: {
                // Picks the fetch for the item: live streams go to HtmlFetchTask unless their uri
                // equals lastBad7Html, asset items to AssetInfoLoader, and everything else to
                // MetadataFetchTask.
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        if (isNewHtml(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            Audio297895StatusCallback trackInfoCallback = new Audio297895StatusCallback(this, audioItem);
                            HtmlFetchTask task = new HtmlFetchTask(trackInfoCallback);
                            trackInfoTask = task;
                            task.execute(audioItem.uri);
                        } else {
                            //can't get track info for bad html
                            showTrackInfo(audioItem, TrackResult.empty());
                        }
                    } else {
                        trackInfoItem = audioItem;
                        Audio297895TrackInfoCallback trackInfoCallback = new Audio297895TrackInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoLoader task = new AssetInfoLoader(trackInfoCallback);
                            trackInfoTask = task;
                            try {
                                // Asset paths are relative to the playlist folder when one is set.
                                // Example: folder "F" and uri "a.mp3" open "F/a.mp3" through the
                                // asset manager; with no folder "a.mp3" is opened as is.
                                String assetFile = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    assetFile = folder + "/" + assetFile;
                                }
                                task.execute(getAssets().openFd(assetFile));
                            } catch (IOException ex) {
                                // When the asset file cannot be opened the task and item are
                                // cleared and a runnable is posted instead of running a fetch.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                //can't access asset file
                                if (handler != null) handler.post(new Audio297895TrackInfoRunnable(this, audioItem));
                            }
                        } else {
                            MetadataFetchTask task = new MetadataFetchTask(trackInfoCallback);
                            trackInfoTask = task;
                            task.execute(audioItem.uri);
                        }
                    }
                } else {
                    //missing track information
                    if (handler != null) handler.post(new Audio297895TrackInfoErrorRunnable(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shuffle submenu checks "off" only for SEQUENTIAL and "on" for any other mode, both
        // read from preferences rather than from the playlist.
        MenuItem sm = menu.findItem(R.id.shuffle_mode);
        if (sm != null) {
            SubMenu smm = sm.getSubMenu();
            if (smm != null) {
                Playlist.ShuffleMode playlistMode = getShuffleMode();
                MenuItem sb = smm.findItem(playlistMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (sb != null) {
                    sb.setChecked(true);
                }
            }
        }
        sm = menu.findItem(R.id.repeat_mode);
        if (sm != null) {
            SubMenu smm = sm.getSubMenu();
            if (smm != null) {
                MenuItem sb;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Repeat mode maps to the matching submenu item, starting from the "off" item.
                int repeatItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: repeatItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK: repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS: repeatItemId = R.id.repeat_mode_all;
                        break;
                }
                sb = smm.findItem(repeatItemId);
                if (sb != null) {
                    sb.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with a retained instance; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Besides the dialog snapshot, this saves the flags and title that onCreate reads back;
        // trackInfoItem is saved only while a fetch is outstanding.
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog view because nothing else updates
        // trackInfoScrollY while the user scrolls.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollableView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollableView != null) {
                trackInfoScrollY = scrollableView.getScrollY();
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
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            // Intents broadcast with the default category still match this filter.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio297895_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        if (serviceBound || serviceBinding) {
            // unbindService is also called while only a bind is pending, so the connection is
            // released before its callback arrives.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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
        titleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (canSetRingtone && hasTelephony()) {
                    menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
                }
                if (canSetNotification) {
                    menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
                }
                if (canSetAlarm) {
                    menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (canShare) {
                    menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) return super.onContextItemSelected(item);
        boolean tracked = false;
        switch (item.getGroupId()) {
            // Sound groups first need permission to write system settings; with it the storage
            // permission step follows, without it the user is sent to the settings screen.
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(1, id);
                    } else {
                        requestWriteSettings(1, id);
                    }
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(2, id);
                    } else {
                        requestWriteSettings(2, id);
                    }
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(3, id);
                    } else {
                        requestWriteSettings(3, id);
                    }
                }
                break;
            // Shares the row's text built by getListeningToText; missing items or playlists show
            // an error toast instead.
            case 4:
                if (canShare) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String tip = getListeningToText(audioItem);
                            if (tip.length() == 0) {
                                tip = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, tip);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // The item is stored before showDialog because onPrepareDialog reads trackInfoItem to
            // start the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioItem.source.isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(Dialogs.GETTING_TRACK_INFO);
                    }
                }
                break;
            // Download then play: a PLAY intent for AudioService carrying the track index,
            // playlist id, manager prefix and title is wrapped in a PendingIntent together with a
            // second PendingIntent that reloads the playlist file, and both go to the cache
            // service, directly or through a DOWNLOAD intent with AUTOPLAY set.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isCacheable() && (!audioItem.source.isLiveStream()) ) {
                        // Each RequestCodes.next call supplies a separate request code, so the
                        // reload PendingIntent and the play PendingIntent stay distinct and
                        // neither overwrites the other.
                        int requestCode = RequestCodes.next();
                        Playlist pl = playlist;
                        String title = audioItem.title;
                        Intent intent = new Intent(
                                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", id);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        if (pl != null) {
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", pl.id);
                        }
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio297895_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio297895_PlaylistManager.createLoadIntent(this, "Audio297895_playlist.json");
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            tracked = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only: the cache service is called directly when connected, otherwise a
            // DOWNLOAD intent with AUTOPLAY false is sent; only cacheable, non-live items qualify.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isCacheable() && (!audioItem.source.isLiveStream()) ) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the connected cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both groups simply play the track at the item id and count as tracked.
            case 14:
            case 15:
                playTrack(id);
                tracked = true;
                break;
            // Pause and stop (group 17) act only when the row is the current track of the playlist
            // the service is playing; autoplay is switched off first.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // Restart from the beginning: the current track is sought to 0 and its stored progress
            // reset; any other track only has its stored progress reset, which needs the cache
            // service, and the list is redrawn when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(id), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the cached copy of the track through the cache service, or by intent when
            // the service is not connected.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        if (tracked) {
            getEventName();
            getActivityTitleForAnalytics();
        }
        return true;
    }

    /**
     * Brings the cache service's per-uri state in line with the storage and the current playback.
     * doInBackground walks the playlist and returns whether any entry changed; onPostExecute then
     * redraws the list. The outer activity is reached through owner.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Audio297895 owner;

        @Override
        protected Object doInBackground(Object[] args) {
            boolean storageAvailable;
            boolean cacheEnabled;
            Playlist playlist = owner.playlist;
            boolean dataStatusChanged = false;
            // Nothing is checked without both a playlist and a connected cache service.
            if (playlist != null && owner.audioCacheService != null) {
                storageAvailable = NetworkSettings.isStorageAvailable();
                cacheEnabled = NetworkSettings.isQueueEnabled();
                if (owner.audioService != null) {
                    boolean isPlayingThisPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    AudioItem currentAudioItem = isPlayingThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = owner.playlist.size();
                    // The loop stops early when the task is cancelled, as onStop does.
                    for (int trackIndex = 0; trackIndex < playlistSize && !isCancelled(); trackIndex++) {
                        AudioItem playlistItem = owner.playlist.getItem(trackIndex);
                        if (playlistItem != null) {
                            String playlistTrackUri = playlistItem.uri;
                            boolean isCurrentTrack = playlistItem.isSameAs(currentAudioItem);
                            if (owner.audioCacheService.contains(playlistTrackUri)) {
                                CacheItem ci = owner.audioCacheService.getItem(playlistTrackUri);
                                // Entries already available stay that way only with readable storage and
                                // their file present. Downloaded entries that are not yet
                                // available become available under the same condition; otherwise
                                // they are reset to NONE.
                                if (ci.cached) {
                                    if (!(storageAvailable && owner.cacheFileExists(ci.fileName))) {
                                        owner.audioCacheService.setDownloaded(playlistTrackUri, false);
                                        dataStatusChanged = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && owner.cacheFileExists(ci.fileName)) {
                                        owner.audioCacheService.setDownloaded(playlistTrackUri, true);
                                    } else {
                                        owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.NONE);
                                    }
                                    dataStatusChanged = true;
                                }
                                CacheItem.CacheState cacheState = ci.state;
                                // Queued entries start downloading only when the queue setting
                                // allows it and the item is cacheable and not a live stream.
                                if (cacheEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isCacheable() && !playlistItem.source.isLiveStream()) {
                                        owner.audioCacheService.download(playlistItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && ((!isPlayingThisPlaylist) || (!isCurrentTrack))) {
                                    owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.STOPPED);
                                    dataStatusChanged = true;
                                }
                            }
                            // The current track mirrors the service: STREAMING or PLAYING while it
                            // plays, PAUSED while it is paused.
                            if (isPlayingThisPlaylist && isCurrentTrack) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.PLAYING);
                                    }
                                    dataStatusChanged = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.PAUSED);
                                    dataStatusChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run; continue skips entries
                    // whose state is already correct, so dataStatusChanged is set only for entries
                    // that were rewritten.
                    int playlistSize = owner.playlist.size();
                    for (int trackIndex = 0; trackIndex < playlistSize && !isCancelled(); trackIndex++) {
                        AudioItem playlistItem = owner.playlist.getItem(trackIndex);
                        if (playlistItem != null) {
                            String playlistTrackUri = playlistItem.uri;

                            if (owner.audioCacheService.contains(playlistTrackUri)) {
                                CacheItem ci = owner.audioCacheService.getItem(playlistTrackUri);
                                if (ci.cached) {
                                    if (storageAvailable && owner.cacheFileExists(ci.fileName)) {
                                        continue;
                                    }
                                    owner.audioCacheService.setDownloaded(playlistTrackUri, false);
                                } else {
                                    if (ci.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && owner.cacheFileExists(ci.fileName)) {
                                        owner.audioCacheService.setDownloaded(playlistTrackUri, true);
                                    } else {
                                        owner.audioCacheService.setState(playlistTrackUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                dataStatusChanged = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }
            return new Boolean(dataStatusChanged);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object arg) {
            Boolean b = (Boolean)arg;
            if ((!isCancelled()) && b && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The saved preference wins, defaulting to OFF when the key is absent; an unknown saved name
     * makes valueOf throw. The playlist, then the service, is consulted only when no preferences
     * object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(
                "REPEAT_MODE",
                Playlist.RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode for the shuffle mode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode playlistMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            playlistMode = Playlist.ShuffleMode.valueOf(prefs.getString(
                "PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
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

    /**
     * Holds PLAYLIST_MODE and REPEAT_MODE in a private preferences file with a fixed name,
     * separate from the activity preferences used by saveListState.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the first fully visible row under "listIndex", using 0 when no row is fully visible
     * (NO_POSITION), plus the playlist's player state and current index in this activity's own
     * preferences; refreshList reads listIndex back.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int completelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (completelyVisible == RecyclerView.NO_POSITION) completelyVisible = 0;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", completelyVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists, a playlist is loaded and the service's playlist is the
     * same playlist; most UI updates and transport actions hinge on it.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean canWriteSettings() {
        // From API 23 writing system settings needs a grant the user gives on a system screen;
        // older versions always allow it.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; otherwise a phone type of NONE
        // means no radio.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean device_has_telephony_radio =
                tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return device_has_telephony_radio;
    }

    /**
     * Shows progress by expanding the refresh item's action view; without the item the request is
     * remembered and replayed by onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    /**
     * Collapses the progress view when the item exists and always clears the remembered request.
     */
    private void stopProgress() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }

    /**
     * Stops the blink and leaves the time label visible; without a time view the blink controller
     * is left running.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up if onStop cleared it, then both the bar and the elapsed label
     * return to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Rebinds the seek bar each call. When the service is not playing this playlist, everything
     * resets to an idle, disabled state; otherwise the bar gets the duration as maximum, the
     * current position and total time are shown, progressUpdater is scheduled one second later
     * while playing, and user drags seek the service.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if (audioService == null || (!isPlayingThisPlaylist())) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updateControls(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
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
                // The service text replaces the title only when no title view is cached or no real
                // title is showing, so a title set by a broadcast, such as an error message,
                // stays.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int secondsElapsed = audioService.getCurrentPosition();
                // A position of -1 shows zero; the same holds for a total duration of -1 below.
                if (secondsElapsed != -1) {
                    seekBar.setProgress(secondsElapsed);
                    String elapsed = TimeFormatter.format(secondsElapsed);
                    setCurrentTime(elapsed);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int secondsTotal = audioService.getDuration();
                if (secondsTotal != -1) {
                    String total = TimeFormatter.format(secondsTotal);
                    setTotalTime(total);
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar sb, int prog, boolean fromUser) {
                    // Only changes made by the user seek, so programmatic setProgress calls do not
                    // trigger a seek.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(prog);
                        }
                        String elapsed = TimeFormatter.format(prog);
                        setCurrentTime(elapsed);
                    }
                }

                public void onStartTrackingTouch(SeekBar sb) {
                }

                public void onStopTrackingTouch(SeekBar sb) {
                }
            });
            updateControls(audioService.isPlaying());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved instance state still
     * carries the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(time);
    }

    /**
     * The playlist is placed in the manager's static last-playlist slot before the SAVE action
     * starts.
     */
    private void savePlaylist() {
        Intent save = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.action.SAVE",
                null, this, Audio297895_PlaylistManager.class);
        save.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297895_playlist.json");
        Audio297895_PlaylistManager.setLastPlaylist(playlist);
        startService(save);
    }

    // Hands the newly loaded playlist to the service, keeping the current track and player state
    private void syncWithService(Playlist newPlaylist) {
        // Nothing is sent without a service or a new playlist; a service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPL = audioService.getPlaylist();
            if (currentPL != null) {
                Playlist.prepare();
                // When the service's playlist equals this screen's, only the player state is
                // copied; when it is a different playlist altogether the service is left alone.
                if (!currentPL.isEqualTo(playlist)) {
                    if (!currentPL.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The current index is trusted only when it still points at the service's
                    // current item; otherwise that item is searched in the new list, first as an
                    // item and then by uri. Example: index 4 no longer matches, the item is found
                    // at 2, so the new list's current index becomes 2.
                    int currentTrack = currentPL.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(currentPL.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentTrack = newPlaylist.indexOf(currentAudioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentAudioItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new playlist takes the service's player state so list rows show the right
                // state.
                newPlaylist.playerState = audioService.getState();
            }
            // The service's start index is reset to 0 whenever it receives the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Handles playlist manager results: LOADED and EXPANDED adopt the manager's last playlist with
     * the saved modes and resync the service, NOT_LOADED falls back to expanding from resources,
     * and an expansion error stops the progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or already plays this one, in which case the service receives the new object
                // below.
                boolean wasPlaying = audioService == null ? false : audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);

                // Modes are read from preferences before the swap so the user's choices override
                // whatever the loaded file carries.
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();

                Playlist p = Audio297895_PlaylistManager.getLastPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncWithService(playlist);

                    refreshList();
                    updateIndicators();
                    // A freshly loaded playlist is written back through the manager right away.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();
                    // After a load into a paused session, the blinking elapsed time resumes.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) blinkController.start();
                        }
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlaying = audioService == null ? false : audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);

                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();

                Playlist p = Audio297895_PlaylistManager.getLastPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncWithService(playlist);

                    refreshList();
                    updateIndicators();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Progress ends once the expansion broadcast arrives, whether or not a playlist
                // was available.
                stopProgress();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must name a PlaylistStatus constant, otherwise valueOf
                    // throws; only ERROR_EXPANDING has a visible effect here.
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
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
     * Both indicators are drawn from the saved preferences.
     */
    private void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Marks the track as current, then hands the playlist to the service and starts it with the
     * PLAY action and the index; the same intent binds the service when it is not bound, otherwise
     * the UI is refreshed at once. Without an adapter item or a service nothing is started.
     */
    private void playTrack(final int trackIndex) {
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // The title view is dropped so the next setTrackTitle looks it up again.
            titleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then scrolls to the saved
     * row. A pending autoplay runs only when the service is stopped, or paused on a different
     * playlist. Example: autoPlayTrack 2 while the service is paused on this same playlist plays
     * nothing, yet autoPlayTrack is still reset to -1.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio297895));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int restoreListIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(restoreListIndex);
        }
        if (playlist != null && audioService != null) {
            boolean playThisPlaylist;
            if (autoPlayTrack >= 0) {
                playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playThisPlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (playFirstTrack) {
                playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playThisPlaylist))
                    playTrack(0);
            } else return;
            playFirstTrack = false;
        }
    }

    /**
     * Puts an expander-built playlist with the saved modes into the manager's last-playlist slot,
     * then asks the manager to expand from the resource arrays and save the result to the JSON
     * file; progress runs until PLAYLIST_EXPANDED or an expansion error.
     */
    private void expandPlaylist() {
        Intent expand = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297895.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio297895_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.folder = "Audio297895/playlist_779847_647135_297895";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.id = this.getClass().getName();
        Audio297895_PlaylistManager.setLastPlaylist(pe.build());

        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio297895_track_files);
        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio297895_track_titles);
        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio297895_track_descriptions);
        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio297895_track_types);
        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297895_playlist.json");
        expand.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expand);
        startProgress();
    }

    /**
     * Updates the bar and elapsed label from the service once a second and reschedules itself only
     * while the service reports playing; it stops when the service is gone or seekBar was cleared
     * in onStop.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int i = audioService.getCurrentPosition();
                    if (i != -1) {
                        seekBar.setProgress(i);
                        String elapsed = TimeFormatter.format(i);
                        setCurrentTime(elapsed);
                    } else {
                        seekBar.setProgress(i);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        int msgId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: msgId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: msgId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: msgId = R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(msgId);
    }

    /**
     * Set when playerConnection connects and set to null in onDestroy; every use checks it for
     * null.
     */
    private AudioService audioService;

    /**
     * Play restarts the service on this playlist at its current index (0 without a playlist);
     * pause and stop forward actions; previous and next go through the service when it plays this
     * playlist, otherwise they only move the local current index and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(
                        audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(
                        audioService.getPrevAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(
                        audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE based on the saved mode
            // and shows a toast.
            Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
            // toast for each step.
            Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
            Playlist.RepeatMode currentRepeatMode = getRepeatMode();
            switch (currentRepeatMode) {
                case OFF:
                    newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newRepeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newRepeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    newRepeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newRepeatMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog and
     * onPrepareDialog.
     */
    private static class Dialogs {
        public static final int TRACK_INFO = 2;
        public static final int GETTING_TRACK_INFO = 3;
    }

    /**
     * Background color from the toolbar swatch, also applied to the music controls bar.
     */
    private int toolbarColor;

    /**
     * -1 means not yet resolved. onCreate fills it from ThemeHelper.
     */
    int appNameRes = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio297895_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

}
