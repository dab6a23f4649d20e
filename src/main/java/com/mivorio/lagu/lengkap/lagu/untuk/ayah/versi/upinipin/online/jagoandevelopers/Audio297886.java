/*
 * Shows one fixed playlist of audio tracks in a RecyclerView above a bar of playback controls, and
 * drives playback through a bound AudioService and cache records through a bound
 * AudioCacheService. The playlist is either built from resource arrays or loaded and expanded by
 * Audio297886_PlaylistManager. The manager hands its result back through its static current
 * playlist plus PLAYLIST_* local broadcasts, which PlaylistManagerReceiver applies. Service state
 * reaches the UI through AudioServiceReceiver broadcasts and a one-second progress Runnable, and
 * bindPlaybackControls re-syncs every control from the service. Receivers and the service binding
 * are set up in onStart and torn down in onStop, while shuffle and repeat choices persist in
 * shared preferences and are pushed to both the local and the service playlist.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioService.PlaybackState;
import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.CacheItem.CacheState;
import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Playlist.RepeatMode;
import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audio297886 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {
    private static boolean sDefaultEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it with the key "material".
     */
    private static MivorioActivity.ParentActivityChecker sParentChecker = new MivorioActivity.ParentActivityChecker();
    private int toolbarColor;
    /**
     * Text last passed to setTrackTitle, kept even when no title view is found. Several branches
     * compare it with the no_track string to decide whether to overwrite the title, and it is
     * saved and restored across recreation.
     */
    private String statusText;
    /**
     * Filled in onServiceConnected and set to null in onDestroy; null means no service yet, and
     * almost every playback path checks it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set true by the cache connection's onServiceConnected and false by its
     * onServiceDisconnected.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only cancelled and cleared in onStop. CacheSyncTask reads everything through its activity
     * field, which must point at this activity before the task runs.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Track info dialog state (dialog id 2). showTrackInfo fills these fields, onPrepareDialog
     * renders them, and onSaveInstanceState and onCreate carry them across recreation;
     * trackInfoScrollY restores the description's scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched behind the progress dialog (id 3). Non-null means a
     * fetch is pending, and it is saved as a Parcelable so the fetch can start again after
     * recreation.
     */
    AudioItem gettingTrackItem;
    /**
     * Running fetch task; cancelled by the progress dialog's cancel listener and by onDestroy, and
     * cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewHtml: onPrepareDialog starts an HTML fetch for a live stream only when its
     * URI differs from this value. It is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand; it
     * enables loading in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks the first point where both a service and a playlist exist to start track 0; cleared
     * once consumed.
     */
    private boolean pendingAutoPlay;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-spinner request made before the options menu created refreshMenuItem;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Playlist shown in the list. After onServiceConnected it can be the very instance the service
     * plays, so changes to it reach the service directly.
     */
    private Playlist currentPlaylist;
    private PlaybackHolder playbackHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    int appNameRes;
    /**
     * Menu sound code (1 ringtone, 2 notification, 3 alarm) and list position waiting on a
     * permission dialog; -1 in both means nothing is pending.
     */
    private int pendingPermissionRequest;
    private int pendingTrackPosition;
    /**
     * Replaced from PodcastPreferences in every onStart.
     */
    private PlayerType playerType;
    private Toast toast;
    /**
     * Tints for the controls; both start at the same value and are recomputed by applyThemeColors.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * serviceBound marks an established connection and serviceBindRequested a bindService call not
     * yet answered. onStart skips binding when either is set, and onStop unbinds and clears both
     * when either is set.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    private boolean showRingtoneItem;
    private boolean showNotificationItem;
    private boolean showAlarmItem;
    private boolean showShareItem;
    private boolean showShareAction;
    private boolean timeVisible;
    /**
     * Created on the thread that constructs the activity and used to post track-info UI work from
     * fetch callbacks.
     */
    private final Handler handler;
    private int lastRotation;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1 for none. Whichever of
     * onServiceConnected or refreshPlaylistView first has both a service and a playlist consumes
     * it.
     */
    private int autoPlayTrack;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Toggles the current-time view while playback is paused; started on the Paused state and
     * stopped by stopBlink.
     */
    private BlinkController blinkController;
    /**
     * Self-rescheduling seek-bar updater posted by bindPlaybackControls.
     */
    private Runnable progressRunnable;

    /**
     * Its onReceive has an empty body, so any intent delivered to it changes nothing.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies results of the playlist manager service. A loaded or expanded playlist replaces
     * currentPlaylist, a missing saved playlist triggers expansion, and an expansion error stops
     * the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist playlist;
            PlaylistStatus playlistStatus;
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before currentPlaylist is replaced. It is true when a service is bound
                // and has either no playlist or the same playlist, and false when it plays a
                // different one, so another playlist is not taken over. Example: a service idle
                // with a null playlist gives true.
                boolean syncPlayer = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)));
                // The saved preference modes override whatever the loaded file carried, so the
                // user's last choice wins.
                repeatMode = loadRepeatMode();
                shuffleMode = loadShuffleMode();
                playlist = Audio297886_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // Must run before refreshPlaylistView so the adapter receives a list whose
                    // current index and player state already match the service.
                    applyLoadedPlaylist(currentPlaylist);
                    refreshPlaylistView();
                    applyShuffleIcon(loadShuffleMode());
                    applyRepeatIcon(loadRepeatMode());
                    // Writes the loaded list back through the manager. The expanded branch below
                    // skips this step, since expansion is requested with SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (syncPlayer) {
                        // Each setPlaylist call in this class is followed by resetting startIndex
                        // to 0.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                    // Resyncs the controls with the new playlist and restarts the blink when the
                    // service is paused on it, as onServiceConnected does.
                    bindPlaybackControls();
                    if (audioService != null && isPlaybackActive() && audioService.getState() == PlaybackState.Paused && blinkController != null) {
                        blinkController.start();
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt by expansion; a
                // PLAYLIST_EXPANDED or ERROR broadcast follows.
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, without the save and without the control
                // resync.
                boolean syncPlayer = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)));
                repeatMode = loadRepeatMode();
                shuffleMode = loadShuffleMode();
                playlist = Audio297886_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(currentPlaylist);
                    refreshPlaylistView();
                    applyShuffleIcon(loadShuffleMode());
                    applyRepeatIcon(loadRepeatMode());
                    if (syncPlayer) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs even when the manager returned no playlist, so the spinner does not stay on
                // after an expansion ends.
                stopRefreshProgress();
            } else if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        playlistStatus = PlaylistStatus.valueOf(statusString);
                        switch (playlistStatus) {
                            case ERROR_SAVING:
                            case ERROR_LOADING:
                                break;
                            case ERROR_EXPANDING:
                                stopRefreshProgress();
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors service broadcasts into the controls bar. Every broadcast is ignored unless the
     * service plays the same playlist this activity shows, so another playlist's events cannot
     * move this seek bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlaybackActive()) {
                String newState;
                int position;
                String message;
                if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                    // Enum.valueOf below throws NullPointerException if the STATE extra is
                    // missing.
                    newState = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                    intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(newState)) {
                        // A new track is starting: take its text, show the pause button, and reset
                        // the seek bar and time label to zero.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            stopBlink();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        case Stopped:
                            // onStop sets seekBar to null, so it is looked up again here.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            stopBlink();
                            // Clears the title after a stop but leaves the no_track text in place.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Playing:
                            // Re-reads duration, position and title from the service and restarts
                            // the progress Runnable.
                            bindPlaybackControls();
                            updatePlayPauseButtons(true);
                            stopBlink();
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            // Only Paused starts the blink of the current-time view; Preparing,
                            // Stopped and Playing stop it.
                            if (blinkController != null) {
                                blinkController.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Redraws every row so the adapter can show the new state; recyclerView is set
                    // in onCreate and used here without a null check.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position extra defaults to 0 and is formatted by TimeFormatter for
                        // the time label.
                        position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. Non-empty text is blanked while the service is
                    // stopped and the title already shows something other than no_track, matching
                    // the Stopped case above.
                    if (message == null || message.length() == 0) {
                        message = getString(R.string.no_track);
                    } else if ((audioService != null && audioService.getState() == PlaybackState.Stopped) && (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                        message = "";
                    }
                    setTrackTitle(message);
                } else if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
                    if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                        message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                        if (message != null) {
                            setTrackTitle(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reconciles the cache service's record for each playlist item with the files on disk and with
     * what the service is playing, then redraws the list if any record changed. It runs off the
     * main thread and its loops stop as soon as it is cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio297886 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Every field comes through activity, which has to be assigned before execute.
            Playlist playlist = activity.currentPlaylist;
            boolean changed = false;

            if (playlist != null && activity.audioCacheService != null) {

                // Read once per run; while storage is unavailable every cached record is treated
                // as missing its file.
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean downloadQueued = NetworkSettings.isQueueEnabled();

                if (activity.audioService != null) {
                    AudioItem nowPlaying;
                    // Only when the service plays this same playlist can one of its items be the
                    // now-playing one; otherwise an empty item stands in for the comparison.
                    boolean nowPlayingMatches = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    if (nowPlayingMatches) {
                        nowPlaying = activity.audioService.getCurrentItem();
                    } else {
                        nowPlaying = AudioItem.empty();
                    }

                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String id = item.uri;
                            boolean isNowPlayingItem = item.isSameAs(nowPlaying);
                            if (activity.audioCacheService.contains(id)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(id);
                                // A record marked cached whose storage or file is gone is marked
                                // not downloaded.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(id, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(id, true);
                                    } else {
                                        activity.audioCacheService.setState(id, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.state;
                                // While queueing is enabled, QUEUED items are handed to the
                                // downloader again, skipping items that are not cacheable and live
                                // streams.
                                if (downloadQueued && cacheState == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!nowPlayingMatches || !isNowPlayingItem)) {
                                    activity.audioCacheService.setState(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track is set to STREAMING or PLAYING while the service
                            // plays and to PAUSED while it is paused; in any other service state
                            // its record is left as it is.
                            if (nowPlayingMatches && isNowPlayingItem) {
                                CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheState.STREAMING;
                                    } else {
                                        newState = CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    newState = CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                activity.audioCacheService.setState(id, newState);
                                changed = true;
                            }
                        }
                    }
                } else {

                    // Without a bound audio service only the file checks run, and play states are
                    // left untouched.
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String id = item.uri;
                            if (activity.audioCacheService.contains(id)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(id);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(id, false);
                                } else {
                                    if (cacheItem.state != CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(id, true);
                                    } else {
                                        activity.audioCacheService.setState(id, CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The result is unboxed in onPostExecute, which redraws the list only when something
            // changed and the task was not cancelled.
            return new Boolean(changed);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for an item. Example: title Song, album A, empty artist and year 1999
     * give Song (A, 1999), and a remote item then gets a space and its URI appended. With no title
     * only the URI is used, and the result is passed through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    text = item.uri;
                }
            } else {
                boolean validAlbum;
                boolean validArtist;
                boolean validShoutcast;
                String album = item.album;
                String artist = item.artist;
                // Named shoutcast but read from item.year.
                String shoutcast = item.year;
                if (album == null || album.length() <= 0) {
                    validAlbum = false;
                } else {
                    validAlbum = true;
                }
                if (artist == null || artist.length() <= 0) {
                    validArtist = false;
                } else {
                    validArtist = true;
                }
                if (shoutcast == null || shoutcast.length() <= 0) {
                    validShoutcast = false;
                } else {
                    validShoutcast = true;
                }
                // The parenthesised part lists the non-empty fields in album, artist, year order,
                // joined by a comma and a space.
                if (validAlbum || validArtist || validShoutcast) {
                    title = title + " (";
                    if (validAlbum) {
                        title = title + album;
                        if (validArtist) {
                            title = title + ", " + artist;
                        }
                        if (validShoutcast) {
                            title = title + ", " + shoutcast;
                        }
                    } else if (validArtist) {
                        title = title + artist;
                        if (validShoutcast) {
                            title = title + ", " + shoutcast;
                        }
                    } else if (validShoutcast) {
                        title = title + shoutcast;
                    }
                    title = title + ")";
                }
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.uri;
                }
                text = title;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Maps the setAsSound type codes 1, 2 and 4 to display names; any other value throws
     * IllegalArgumentException. prepareSoundSet turns menu code 3 into 4 before calling
     * setAsSound.
     */
    private String soundTypeName(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    public Audio297886() {
        // -1 marks unset values: appNameRes is resolved in onCreate, and pending permission,
        // pending track, rotation and autoPlayTrack mean "none".
        this.appNameRes = -1;
        this.pendingPermissionRequest = -1;
        this.pendingTrackPosition = -1;
        // Default only; onStart replaces it from PodcastPreferences.
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        // Both tints start equal and are replaced by applyThemeColors, called from onCreate and
        // onToolbarSwatchReady.
        this.activeColor = -536870913;
        this.inactiveColor = -536870913;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.showRingtoneItem = true;
        this.showNotificationItem = true;
        this.showAlarmItem = true;
        this.showShareItem = true;
        this.showShareAction = true;
        this.timeVisible = false;
        // Created on the thread running the constructor, which is the main thread for an activity.
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        // Runs when a bindService call from onStart or playTrack succeeds.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the app's ServiceBinder; serviceRef.get() can yield null,
                // which the null checks below allow for.
                audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                serviceBound = true;
                // Syncs the controls first, then restarts the pause blink if the service is paused
                // on this playlist.
                bindPlaybackControls();
                if (audioService != null && isPlaybackActive() && audioService.getState() == PlaybackState.Paused && blinkController != null) {
                    blinkController.start();
                }
                if (currentPlaylist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // An idle service with no tracks receives this playlist without autoplay.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                    } else if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                        currentPlaylist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            ((PlaylistAdapter) adapter).setPlaylist(servicePlaylist);
                        }
                    }
                    // A pending AutoPlayTrack takes priority over pendingAutoPlay, and both are
                    // cleared so the start happens once.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                    } else if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
                // The icons are refreshed from preferences once a service exists, whether or not a
                // playlist is present.
                applyShuffleIcon(loadShuffleMode());
                applyRepeatIcon(loadRepeatMode());
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
                cacheServiceBound = true;
                audioCacheService.mergeCacheFile("audio_cache.dat");
                audioCacheService.useCacheFile("Audio297886_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                cacheServiceBound = false;
                // playbackHolder is cleared when the cache service goes away.
                playbackHolder = null;
            }
        };
        this.blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                // Alternates between VISIBLE (0) and INVISIBLE (4); timeVisible holds the
                // visibility to apply on the next tick.
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(timeVisible ? 0 : 4);
                    timeVisible = !timeVisible;
                }
            }
        });
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                // getCurrentPosition returns -1 when no position is known, and the label then
                // shows 0:00. The Runnable reposts itself every 1000 ms only while the service is
                // playing, so a pause or stop ends the loop.
                if (audioService != null && seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Looks the view up lazily because onStop and layout changes can leave it null; a missing view
     * is ignored.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * True only when a service is bound, a playlist is loaded, and the service plays from that
     * same playlist; this gates every control that drives the service.
     */
    private boolean isPlaybackActive() {
        return (this.audioService == null || this.currentPlaylist == null || !this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * Null before refreshPlaylistView installs the adapter; the cast assumes a PlaylistAdapter.
     */
    private PlaylistAdapter getAdapter() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        return adapter != null ? (PlaylistAdapter) adapter : null;
    }

    /**
     * Null when no adapter is set; the position is passed to the adapter without a range check.
     */
    private AudioItem getAudioItemAt(int position) {
        PlaylistAdapter adapter = getAdapter();
        return adapter != null ? (AudioItem) adapter.getItem(position) : null;
    }

    /**
     * True for a non-null string that differs from lastBadHtml.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Stores the first fully visible row in the activity-private preferences, using 0 when none is
     * (-1). When a playlist exists it also stores the player state and current index;
     * refreshPlaylistView later scrolls back to listIndex.
     */
    private void savePlaylistState() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.currentPlaylist != null) {
                        editor.putString("playerState", this.currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it active; SEQUENTIAL and any other value
     * reset the drawable and tint it inactive.
     */
    private void applyShuffleIcon(ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveColor;
                    break;
                case SHUFFLE:
                    color = this.activeColor;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist, shuffling it on SHUFFLE, then to the service's
     * playlist. It then persists the mode under PLAYLIST_MODE and toasts msg when it is non-empty.
     */
    private void setShuffleMode(ShuffleMode mode, String msg) {
        Playlist servicePlaylist = null;
        if (this.currentPlaylist != null) {
            this.currentPlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                this.currentPlaylist.shuffle();
            }
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's playlist is shuffled only when no local playlist exists or when
            // hasSameOrder reports an order different from the local one.
            if (mode == ShuffleMode.SHUFFLE && (this.currentPlaylist != null ? !servicePlaylist.hasSameOrder(this.currentPlaylist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        applyShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Named preferences that hold PLAYLIST_MODE and REPEAT_MODE, separate from the
     * getPreferences(0) file used for list position and player state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", 0);
    }

    private ShuffleMode loadShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A stored name the enum lacks makes valueOf throw IllegalArgumentException. The
            // playlist and service fallbacks below are reached only when getPrefs returns null.
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (this.currentPlaylist != null) {
                return this.currentPlaylist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            mode = ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * ONE_TRACK gets the repeat-one drawable and the other modes the plain repeat drawable. The
     * final tint is activeColor for ONE_TRACK and ALL_TRACKS and inactiveColor for OFF.
     */
    private void applyRepeatIcon(RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            int color;
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeColor;
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.activeColor;
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service first and then to the local playlist. It updates the icon,
     * persists REPEAT_MODE and toasts msg when it is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.repeatMode = mode;
        }
        applyRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * From API 23, changing system settings such as ringtones needs the WRITE_SETTINGS access that
     * the user grants; earlier releases grant it through the manifest.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Records the pending sound and position, then asks the user. Positive (-1) opens the system
     * write-settings screen for this package with request code 50, handled in onActivityResult;
     * negative (-2), any other button, or cancel clears both pending values.
     */
    private void requestWriteSettings(int typeCode, int listIndex) {
        this.pendingPermissionRequest = typeCode;
        this.pendingTrackPosition = listIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case -2:
                        pendingPermissionRequest = -1;
                        pendingTrackPosition = -1;
                        return;
                    case -1:
                        intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionRequest = -1;
                        pendingTrackPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackPosition = -1;
            }
        });
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE, a device without telephony; a missing TelephonyManager
     * counts as having a phone. Ringtone items depend on this.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
        return telephony == null || telephony.getPhoneType() != 0;
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise sets
     * startProgressWhenReady so onCreateOptionsMenu starts it later.
     */
    private void startRefreshProgress() {
        boolean progress = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            progress = false;
        }
        this.startProgressWhenReady = progress;
    }

    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * The same listener receives both buttons and tells them apart by its which argument.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * statusText is updated even when no title view is found, so later comparisons see the
     * intended text.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * The pause button shows only when isPlaying is true and this playlist is the one playing, and
     * the play button gets the opposite. 8 is GONE and 0 is VISIBLE.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlaybackActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(showPause ? 8 : 0);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(showPause ? 0 : 8);
        }
    }

    /**
     * Leaves the view visible after stopping; does nothing if the time view was never found.
     */
    private void stopBlink() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses a single Toast, so a new message replaces the one showing instead of queueing behind
     * it.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * sound is a type code 1, 2 or 4. The request needs mounted external storage, a playlist, a
     * valid index and an item that is not a live stream, and ringtones are refused without phone
     * service. If all checks pass, SetRingtoneService is started with the item, the playlist
     * folder and the type.
     */
    private void setAsSound(int filePosition, int sound) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.currentPlaylist != null) {
                AudioItem item = this.currentPlaylist.isValidIndex(filePosition) ? this.currentPlaylist.getItem(filePosition) : null;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(sound)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && sound == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
                        setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", sound);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(sound)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * sound is the menu code 1, 2 or 3. With storage permission granted (0 is PERMISSION_GRANTED),
     * setAsSound runs at once with code 3 turned into type 4, and the pending values are cleared.
     * Otherwise they stay set for onRequestPermissionsResult, which receives the menu code as its
     * request code.
     */
    private void prepareSoundSet(final int sound, int filePosition) {
        this.pendingPermissionRequest = sound;
        this.pendingTrackPosition = filePosition;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            switch (sound) {
                case 1:
                    setAsSound(filePosition, 1);
                    break;
                case 2:
                    setAsSound(filePosition, 2);
                    break;
                case 3:
                    setAsSound(filePosition, 4);
                    break;
                default:
                    break;
            }
            this.pendingPermissionRequest = -1;
            this.pendingTrackPosition = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case -2:
                            pendingPermissionRequest = -1;
                            pendingTrackPosition = -1;
                            return;
                        case -1:
                            ActivityCompat.requestPermissions(Audio297886.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionRequest);
                            return;
                        default:
                            pendingPermissionRequest = -1;
                            pendingTrackPosition = -1;
                            return;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingPermissionRequest = -1;
                    pendingTrackPosition = -1;
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, sound);
        }
    }

    /**
     * Marks the index locally, gives the service this playlist and starts it with a play intent
     * carrying TRACK_INDEX. titleView is set to null so it is looked up again. If no connection
     * exists yet, the same intent is used to bind, and onServiceConnected then syncs the controls.
     */
    private void playTrack(int filePosition) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(filePosition);
        }
        // Nothing is sent when the adapter has no item at this position or no service is bound,
        // though the local current index has already moved.
        AudioItem audioItem = getAudioItemAt(filePosition);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", filePosition);
            startService(playIntent);
            this.titleView = null;
            if (this.serviceBound) {
                bindPlaybackControls();
                return;
            }
            this.serviceBindRequested = true;
            bindService(playIntent, this.audioServiceConnection, 1);
        }
    }

    /**
     * The group ids here are the codes onContextItemSelected dispatches on, and the item id
     * carries the list position. Track info (group 6) is offered only for a non-null item, and the
     * ringtone item also needs phone service.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
            AudioItem item = this.currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.showRingtoneItem && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationItem) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmItem) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareItem) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Requests a rebuild of the playlist from the resource arrays. A playlist carrying the folder,
     * source, modes and id is built and set as the manager's current playlist before the intent
     * starts. SAVE_AFTER_EXPANDING has the manager save the result, and completion arrives as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio297886_PlaylistManager.class);
        Playlist.PlaylistExpander loader = new Playlist.PlaylistExpander(this);
        loader.folder = "Audio297886/playlist_779847_647135_297886";
        loader.source = Playlist.PlaylistSource.AUTOMATIC;
        loader.shuffleMode = loadShuffleMode();
        loader.repeatMode = loadRepeatMode();
        // The activity's class name serves as the playlist id.
        loader.id = getClass().getName();
        Audio297886_PlaylistManager.setCurrentPlaylist(loader.build());
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio297886_track_files);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio297886_track_titles);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio297886_track_descriptions);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio297886_track_types);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297886_playlist.json");
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        // The spinner is stopped by PLAYLIST_EXPANDED, by an ERROR_EXPANDING error, or by onStop.
        startRefreshProgress();
    }

    /**
     * Asks the manager to read the saved playlist file, passing maxAgeMillisecs through unchanged;
     * onCreate and onRestart pass 86400000 (24 hours). The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent playlistIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.action.LOAD", null, this, Audio297886_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297886_playlist.json");
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(playlistIntent);
    }

    /**
     * Called when a fetch finishes, with mt possibly null or TrackResult.empty(). The task
     * references are cleared at once; the handler then closes the progress dialog, fills the info
     * fields and shows dialog 2.
     */
    void showTrackInfo(final AudioItem item, final TrackResult mt) {

        this.trackInfoTask = null;
        this.gettingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    if (mt == null || mt == TrackResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String s = System.getProperty("line.separator");
                        // Example: item title Radio with song title Tune gives Radio, a blank
                        // line, then Tune, using the platform line separator.
                        if (mt.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + s + s + mt.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status of 0 shows offline and any other value online; the listener,
                        // peak, maximum and bitrate lines follow, one per line.
                        trackInfoShoutcast = getString(mt.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + s + getString(R.string.metadata_current_listeners, mt.currentListeners, mt.uniqueListeners) + s + getString(R.string.metadata_peak_listeners, mt.peakListeners) + s + getString(R.string.metadata_max_listeners, mt.maxListeners) + s + getString(R.string.metadata_bitrate, mt.bitrate);
                    }
                    // Artist, album and year are cleared here, so onPrepareDialog hides those
                    // sections for results shown by this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Re-syncs the whole controls bar with the service. Without an active service playlist it
     * disables and zeroes every control and shows no_track. Otherwise it enables the bar, loads
     * duration, position and title, starts the progress Runnable when playing, and installs a seek
     * listener.
     */
    private void bindPlaybackControls() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlaybackActive()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            this.seekBar.setEnabled(true);
            // Without a loaded track the bar stays enabled at 0 and the duration is not read.
            if (this.audioService.hasTrack()) {
                String formattedTime;
                this.seekBar.setMax(this.audioService.getDuration());
                // Only a missing title view or a null or no_track status is replaced, so a title
                // set earlier, such as an error message, is kept while the view is known.
                if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int seekPosition = this.audioService.getCurrentPosition();
                if (seekPosition != -1) {
                    this.seekBar.setProgress(seekPosition);
                    formattedTime = TimeFormatter.format(seekPosition);
                } else {
                    this.seekBar.setProgress(0);
                    formattedTime = "0:00";
                }
                setCurrentTime(formattedTime);
                // The variable is reused for the duration; -1 again falls back to 0:00.
                seekPosition = this.audioService.getDuration();
                if (seekPosition != -1) {
                    formattedTime = TimeFormatter.format(seekPosition);
                } else {
                    formattedTime = "0:00";
                }
                setTotalTime(formattedTime);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The seek is sent only while this playlist is the one
                    // playing, but the time label follows the thumb either way.
                    if (fromUser && audioService != null) {
                        if (isPlaybackActive()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself travels through the manager's
     * static current playlist, so that is set before the service starts.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.action.SAVE", null, this, Audio297886_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297886_playlist.json");
        Audio297886_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);
        startService(playlistIntent);
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track and state.
    private void applyLoadedPlaylist(Playlist playlist) {
        // Does nothing until both a service and a playlist exist; both callers pass the object
        // already stored in currentPlaylist.
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist equals currentPlaylist, no index fix-up is needed.
                // Otherwise, if the service plays a different playlist, the method returns without
                // handing anything over.
                if (!servicePlaylist.isEqualTo(this.currentPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the service's current
                    // item. Otherwise the method looks for that item in the new list, first by
                    // equality and then by URI, and gets -1 if neither matches or nothing is
                    // current. Example: a current item moved from 3 to 5 gives index 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's own current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service state so the list can show which track is playing or paused.
                playlist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the
     * service's cache path for that name.
     */
    private boolean cachedFileExists(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getCachePath(fileName)).exists();
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; any other row starts playing through playTrack.
        if (position >= 0) {
            playTrack(position);
            eventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Handles the controls bar. Play, pause and stop go to the service as intents. Prev and next
     * use the service when it plays this playlist and otherwise only move the local selection, and
     * the shuffle and repeat indicators cycle the saved modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.currentPlaylist);
                        this.audioService.startIndex = 0;
                        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        // Resumes from the local current index, or from 0 when no playlist exists.
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", this.currentPlaylist != null ? this.currentPlaylist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        eventName();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlaybackActive()) {
                        startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.currentPlaylist != null) {
                        // Moves only the highlighted track; nothing plays until play is pressed.
                        this.currentPlaylist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.next:
                    if (isPlaybackActive()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.currentPlaylist != null) {
                        this.currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.indicator_shuffle:
                    // Toggles from the saved preference, not from the playlist's own field.
                    if (loadShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                    // step.
                    RepeatMode currentMode = loadRepeatMode();
                    switch (currentMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * The item id is the list position set by onCreateContextMenu, and -1 means an item with no
     * position, which goes to the superclass. The group id picks the action, and every handled
     * group returns true even when its checks fail.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        Intent shareIntent;
        Intent playbackIntent;
        AudioItem audioItem;
        Intent downloadIntent;
        switch (item.getGroupId()) {
            // Groups 1 to 3 set a ringtone, a notification sound or an alarm sound; without
            // write-settings access the request detours through requestWriteSettings and resumes
            // in onActivityResult.
            case 1:
                if (this.showRingtoneItem) {
                    if (canWriteSettings()) {
                        prepareSoundSet(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                return true;
            case 2:
                if (this.showNotificationItem) {
                    if (canWriteSettings()) {
                        prepareSoundSet(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                return true;
            case 3:
                if (this.showAlarmItem) {
                    if (canWriteSettings()) {
                        prepareSoundSet(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                return true;
            case 4:
                if (this.showShareItem) {
                    shareIntent = null;
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem2 = this.currentPlaylist.getItem(index);
                        if (audioItem2 != null) {
                            String message = buildNowPlayingText(audioItem2);
                            // Falls back to the app name when the built text is empty.
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appNameRes));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            case 6:
                if (this.currentPlaylist != null) {
                    audioItem = this.currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        audioItem.source.isLiveStream();
                        this.gettingTrackItem = audioItem;
                        // Showing dialog 3 triggers onPrepareDialog, which starts the fetch for
                        // gettingTrackItem.
                        showDialog(3);
                    }
                }
                return true;
            // Downloads the item and plays it once cached. Two request codes from
            // RequestCodes.next keep the play and load PendingIntents distinct, since
            // PendingIntents with equal intents and equal codes are shared.
            case 11:
                if (this.currentPlaylist != null) {
                    audioItem = this.currentPlaylist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.currentPlaylist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio297886_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                        }
                        // The load intent for Audio297886_playlist.json travels inside the play
                        // intent as its own PendingIntent.
                        Intent loadIntent = Audio297886_PlaylistManager.createLoadIntent(this, "Audio297886_playlist.json");
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // Goes through the bound cache service when available; otherwise it
                            // starts the cache service with a DOWNLOAD intent carrying the same
                            // URI and autoplay PendingIntent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                downloadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                            return true;
                        }
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return true;
            // A plain download without autoplay, through the bound service or a DOWNLOAD intent,
            // skipping items that are not cacheable and live streams.
            case 12:
                if (this.currentPlaylist != null) {
                    AudioItem download = this.currentPlaylist.getItem(index);
                    if (download != null && download.isCacheable() && !download.source.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(download.uri);
                            return true;
                        }
                        downloadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", download.uri);
                        downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                        return true;
                    }
                }
                return true;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (this.currentPlaylist != null && this.audioCacheService != null) {
                    AudioItem cancelItem = this.currentPlaylist.getItem(index);
                    if (cancelItem != null) {
                        this.audioCacheService.cancelDownload(cancelItem.uri);
                        return true;
                    }
                }
                return true;
            case 14:
            case 15:
                playTrack(index);
                eventName();
                getActivityTitleForAnalytics();
                return true;
            case 16:
                // Pause (16) and stop (17) act only on the row that is the service's current track
                // in this same playlist.
                if (this.audioService != null && this.currentPlaylist != null
                        && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    playbackIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(playbackIntent);
                    return true;
                }
                return true;
            case 17:
                if (this.audioService != null && this.currentPlaylist != null
                        && this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    playbackIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(playbackIntent);
                    return true;
                }
                return true;
            case 18:
                // Restarts from zero: seeks the service when the row is the playing one, and
                // resets the stored progress in the cache service either way. The list is redrawn
                // when anything changed.
                if (this.audioService != null && this.currentPlaylist != null) {
                    boolean changed = false;
                    if (this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(index)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.currentPlaylist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.currentPlaylist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                return true;
            case 19:
                // Deletes the cached file through the bound service or a DELETE intent.
                if (this.currentPlaylist != null) {
                    AudioItem deleteItem = this.currentPlaylist.getItem(index);
                    if (deleteItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.delete(deleteItem.uri);
                            return true;
                        }
                        Intent deleteCacheIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteCacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", deleteItem.uri);
                        startService(deleteCacheIntent);
                        return true;
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Installs the adapter on the first call and swaps its playlist afterwards, scrolls to the
     * saved listIndex, then consumes any pending autoplay.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_audio297886));
        } else {
            PlaylistAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.currentPlaylist);
            }
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
        if (this.currentPlaylist != null && this.audioService != null) {
            // Autoplay starts only when the service is stopped, or paused on another playlist, so
            // current playback of this list is not interrupted. autoPlayTrack is cleared even when
            // nothing was started.
            if (this.autoPlayTrack >= 0) {
                boolean isSamePlaylist = this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingAutoPlay) {
                    return;
                }
                boolean isSamePlaylist = this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            }
            this.pendingAutoPlay = false;
        }
    }

    /**
     * Same lookup as loadShuffleMode, reading REPEAT_MODE with OFF as the default.
     */
    private RepeatMode loadRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (this.currentPlaylist != null) {
                return this.currentPlaylist.repeatMode;
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            mode = RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If access was granted and both pending
     * values are set, the sound request resumes through prepareSoundSet; if access is still
     * missing, both are cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingPermissionRequest == -1 || this.pendingTrackPosition == -1)) {
                    prepareSoundSet(this.pendingPermissionRequest, this.pendingTrackPosition);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires the controls and restores dialog and playlist state, then obtains the playlist in one
     * of three ways: wait for a manager that is already loading, ask the manager to load the saved
     * file, or build the playlist from resources at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio297886_activity_title);
        // The controls layout is inflated into the stub; an inflated id of -1 is View.NO_ID, so
        // the inflated layout keeps its own root id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The RecyclerView is assumed present; several methods later use recyclerView without a
        // null check.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameRes == -1) {
            this.appNameRes = ThemeHelper.getAppNameRes(this);
        }
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // A saved in-flight fetch also counts as pending track info, which makes the playlist
            // load below pass an age of 0.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.gettingTrackItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // -1 when the extra is absent.
            this.autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        this.pendingAutoPlay = false;
        // A manager already at work will broadcast its result, so no new request is sent. On a
        // fresh start the expandable flags are recomputed; otherwise the restored values stand.
        if (Audio297886_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio297886_track_types, R.array.Audio297886_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio297886_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio297886_track_types, R.array.Audio297886_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours; 0 is passed instead when a track info dialog is showing
                // or pending.
                loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Playlists that need no expansion are built from the resource arrays
                // synchronously and shown at once, without the manager.
                Playlist.PlaylistExpander loader = new Playlist.PlaylistExpander(this);
                loader.folder = "Audio297886/playlist_779847_647135_297886";
                Playlist.PlaylistExpander playlistExpander = loader.fromResources(this, R.array.Audio297886_track_files, R.array.Audio297886_track_titles,
                        R.array.Audio297886_track_descriptions, R.array.Audio297886_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = loadShuffleMode();
                playlistExpander.repeatMode = loadRepeatMode();
                playlistExpander.id = getClass().getName();
                this.currentPlaylist = playlistExpander.build();
                refreshPlaylistView();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume.
        setVolumeControlStream(3);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 means no recommended color, so the tints come from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info and clears showingTrackInfo when closed. Dialog 3 is the progress
     * shown while fetching; cancelling it cancels the task and removes the dialog so it is rebuilt
     * next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * 2 is SHOW_AS_ACTION_ALWAYS. The refresh item is kept only when needRefreshAction is set, and
     * a spinner requested earlier is started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem menuItemShare = menu.findItem(R.id.share);
            if (menuItemShare != null) {
                menuItemShare.setShowAsAction(2);
                if (menuItemShare != null) {
                    menuItemShare.setShowAsAction(2);
                    menuItemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Cancels a running fetch and drops the service reference; unbinding happens in onStop.
     */
    @Override
    protected void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A true success ends handling here; otherwise the superclass gets the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                success = true;
                break;
            case R.id.refresh:
                // The list position is saved before expansion so refreshPlaylistView can scroll
                // back afterwards.
                savePlaylistState();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                success = true;
                break;
            case R.id.repeat_mode_single:
                if (this.currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    success = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    success = true;
                    break;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    success = true;
                    break;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                success = true;
                break;
            case R.id.share:
                String message = "";
                // Prefers what the service is playing: its now-playing text unless empty or
                // no_track, plus the URI for remote items. Without a loaded service track it falls
                // back to the local current item, and then to the app name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + audioItem.uri;
                    }
                } else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
                    message = buildNowPlayingText(this.currentPlaylist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appNameRes));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", message);
                startActivity(shareIntent);
                success = true;
                break;
            default:
                break;
        }
        if (success || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Saves the list position on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistState();
        this.retainingInstance = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or for the progress dialog starts the fetch
     * that fits gettingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or null title shows the track_has_no_title text.
                    titleTextView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // The heading, divider and text of each section are hidden together when its field
                // is empty and shown otherwise; artist, album, year, shoutcast and description
                // follow the same pattern.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    // Returning here also skips the scroll restore, which only the description
                    // section performs.
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll is applied after the layout pass for the newly set
                        // text.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.gettingTrackItem;
            if (item != null) {
                // A live stream starts an HtmlFetchTask on its URI unless that URI matches
                // lastBadHtml, in which case an empty result is shown at once.
                if (item.source.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.gettingTrackItem = item;
                        HtmlFetchTask htmlTask = new HtmlFetchTask(new TrackLoadListener(this, item));
                        this.trackInfoTask = htmlTask;
                        htmlTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackResult.empty());
                    return;
                }
                this.gettingTrackItem = item;
                // Asset and other non-live items share one listener that reports back to this
                // activity.
                TrackInfoCallback listener = new TrackInfoLoadListener(this, item);
                // Asset tracks are read from the playlist folder inside the APK. An asset that
                // cannot be opened shows the item's title and description.
                if (item.isAsset()) {
                    AssetInfoLoader assetLoader = new AssetInfoLoader(listener);
                    this.trackInfoTask = assetLoader;
                    try {
                        String fileName = item.uri;
                        // Falls back to the playlist's built-in folder when no playlist exists;
                        // with an empty folder the bare file name is used.
                        String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : "Audio297886/playlist_779847_647135_297886";
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.gettingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new ShowTrackDetailsRunnable(this, item));
                        }
                        return;
                    }
                }
                // Items that are neither live streams nor assets have their metadata fetched from
                // their URI.
                MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                this.trackInfoTask = fetchTask;
                fetchTask.execute(new String[]{item.uri});
                return;
            }
            // A progress dialog that exists with no item to fetch, for example after recreation,
            // is closed with a toast.
            if (this.handler != null) {
                this.handler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the sub-menu entries that match the saved shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int selectedId;
                if (loadShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    selectedId = R.id.shuffle_mode_off;
                } else {
                    selectedId = R.id.shuffle_mode_on;
                }
                MenuItem selectedItem = subMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode currentMode = loadRepeatMode();
                int selectedId = R.id.repeat_mode_off;
                switch (currentMode) {
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selectedItem = subMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are the menu codes passed by prepareSoundSet and map to types 1, 2
     * and 4; a grantResults[0] of 0 is PERMISSION_GRANTED. The pending values are cleared whatever
     * the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingTrackPosition, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingTrackPosition, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingTrackPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingTrackPosition = -1;
    }

    /**
     * Marks a configuration-change restart; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only expandable playlists refresh here: an EXPANDED status expands again, and a SAVED status
     * reloads with a 24-hour age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio297886_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
     * Stores the in-flight fetch item, the info dialog fields, the refresh and expansion flags,
     * and statusText; onCreate reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        View view;
        super.onSaveInstanceState(outState);
        if (this.gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll position is captured only while the info dialog is showing; otherwise the
        // last stored value is kept.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the service with a START intent when it is neither bound nor binding (flag 1 is
     * BIND_AUTO_CREATE). Each receiver is registered once with the local broadcast manager, and
     * then the controls are synced.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(startIntent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            // The filter lists every action AudioServiceReceiver checks; with DEFAULT added,
            // intents that carry that category still match.
            IntentFilter playbackFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            playbackFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            playbackFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, playbackFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297886.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        bindPlaybackControls();
    }

    /**
     * Saves an expandable playlist unless the manager is saving, loading or expanding. It then
     * cancels the sync task, unbinds, unregisters all three receivers and drops view references,
     * so onStart rebuilds everything.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio297886_PlaylistManager.isSaving(this) && !Audio297886_PlaylistManager.isLoading(this) && !Audio297886_PlaylistManager.isExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound || this.serviceBindRequested) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // These views are looked up again lazily on their next use.
        this.titleView = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    /**
     * -1 means no dark swatch, so the controls bar background is left unchanged; the tints are
     * recomputed in every case.
     */
    @Override
    protected void onToolbarSwatchReady(int rgbDark, int recommendedControlColor) {
        if (rgbDark != -1) {
            this.toolbarColor = rgbDark;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(recommendedControlColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio297886_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * activeColor comes from the recommended color or, with -1, from the toolbar theme's primary
     * text color, and inactiveColor is derived from it through the theme. Play, pause, prev, next
     * and the time and title texts get the active tint, while shuffle and repeat start inactive
     * until their apply methods run.
     */
    private void applyThemeColors(int recommendedControlColor) {
        if (recommendedControlColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                this.activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            this.activeColor = recommendedControlColor;
        }
        this.inactiveColor = this.activeColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), this.activeColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.activeColor);
        }
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(this.activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(this.activeColor);
        }
    }

    /**
     * Registered in onStart for RINGTONE_SET and ERROR; its onReceive compares the action and
     * changes no state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
