/*
 * Shows a fixed playlist of audio tracks as a list with play, pause, seek, previous, next, shuffle
 * and repeat controls, and drives playback through a bound AudioService, using both direct calls
 * and start intents. The playlist is either built at once from array resources or loaded and
 * expanded by Audio305530_PlaylistManager, whose results arrive as local broadcasts at
 * PlaylistManagerReceiver; AudioServiceReceiver turns the player's broadcasts into seek bar, time
 * and title updates. The service connection and the playlist can arrive in either order, so
 * onServiceConnected and onPlaylistReady both reconcile the two and start any pending auto-play
 * track. A per-track context menu leads to a track-info dialog fed by background fetch tasks, to
 * sharing, and to setting a track as ringtone, notification or alarm sound after a chain of
 * permission steps. Shuffle and repeat modes persist in a named preferences file, while list
 * position and player state go to the activity's own preferences in onPause.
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
import android.graphics.PorterDuff;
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

public class Audio305530 extends MivorioActivity implements
        View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {
    private static boolean sEnabled = true;
    /**
     * Sound types passed to setTrackAsSound and named by getSoundTypeName; they take
     * RingtoneManager's values, so ringtone is 1, notification 2 and alarm 4.
     */
    private final static int SOUND_TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
    private final static int SOUND_TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    private final static int SOUND_TYPE_ALARM = RingtoneManager.TYPE_ALARM;
    /**
     * Permission request codes. They equal the context-menu group ids 1 to 3 and the requestType
     * values of requestWriteStoragePermission, so one number follows a request from the menu
     * choice to onRequestPermissionsResult.
     */
    private final static int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    private final static int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private final static int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Managed dialog ids for showDialog: 2 is the finished track-info dialog and 3 is the progress
     * dialog whose onPrepareDialog starts the fetch.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static MivorioActivity.ParentActivityChecker parentActivityChecker = new MivorioActivity.ParentActivityChecker();
    /**
     * Background colour from onToolbarSwatchReady, also painted onto the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text written by setTrackTitle. refreshPlaybackUi compares it with the no-track string
     * to decide whether to replace the title, and it is saved across recreation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background pass that reconciles cache records with files on storage; onStop cancels it.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Content view of the track-info dialog, kept from onCreateDialog so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState saves it,
     * onPrepareDialog reapplies it when a description is shown, and showTrackInfo resets it to 0
     * for a new track.
     */
    int trackInfoScrollY;
    /**
     * Texts for the info dialog's sections; a null or empty value hides its section. All of them
     * survive recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose information is being fetched. It is non-null while the progress dialog is up, so
     * onSaveInstanceState keeps it and onCreate then treats the fetch as pending.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI compared by isNewHtml before a live stream is fetched; a match skips the fetch and shows
     * an empty result. Because it is volatile, a write from any thread is visible to the main
     * thread's reads.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expanding by the playlist manager. It turns on the
     * refresh action, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are present; cleared after
     * use and set to false in onCreate.
     */
    private boolean playFirstTrack;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, null until onCreateOptionsMenu runs or when the refresh action is
     * removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was asked for before the menu item existed, so onCreateOptionsMenu
     * starts the progress then. Saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; onCreateOptionsMenu removes it when false.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open. Both close paths clear it, and onCreate reads the
     * saved value to pick a zero maximum age for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Local playlist. It can be replaced by the service's own list in onServiceConnected or by the
     * manager's list in PlaylistManagerReceiver, so the code compares playlists with
     * isSamePlaylist rather than by reference.
     */
    private Playlist playlist;
    private PlaybackHolder cacheController;
    /**
     * Views found lazily with findViewById and cached. onStop drops seekBar and titleView so they
     * are looked up again, and a null titleView also makes refreshPlaybackUi rewrite the title.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * String resource id of the app name, -1 until onCreate fills it; share text falls back to it
     * when no track text is available.
     */
    int appTitle = -1;
    /**
     * Permission step in progress: request type 1 to 3 and track index, -1 when none. They carry
     * the request across the asynchronous permission and settings screens, and each end of that
     * chain resets both to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a second message replaces the first one's text instead of
     * a new toast being made.
     */
    private Toast toast = null;
    /**
     * Tints for active controls and for inactive mode indicators; applyThemeColor replaces both.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound is true between connect and disconnect; bindRequested marks a bindService call
     * already made. onStart and playTrack check them to avoid binding twice, and onStop unbinds
     * when either is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the context menu entries and the share action; onCreateContextMenu,
     * onContextItemSelected and onCreateOptionsMenu check them.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;
    /**
     * Visibility the blink applies on its next tick, flipped each time.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. Whichever of
     * onServiceConnected and onPlaylistReady first has both a playlist and the service plays it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection to AudioService. On connect it refreshes the controls, reconciles the local and
     * service playlists and plays a pending track; the service object comes from the binder's
     * serviceRef.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name,
                                             IBinder binder) {
            Audio305530.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef
                    .get();
            Audio305530.this.serviceBound = true;
            // Refreshing first makes the seek bar, title and buttons match whatever the service is
            // already doing.
            Audio305530.this.refreshPlaybackUi();
            Audio305530.checkSeekBar();
            // A paused service on this playlist is shown by blinking the current time.
            if (Audio305530.this.audioService != null
                    && Audio305530.this.isPlayingPlaylist()
                    && Audio305530.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audio305530.this.startTitleBlink();
            }

            if (Audio305530.this.playlist != null
                    && Audio305530.this.audioService != null) {
                // A non-empty service list for the same playlist wins: the activity adopts that
                // instance, with its current index and state, and gives it to the adapter. A
                // non-empty list for another playlist stays in the service untouched.
                Playlist servicePlaylist = Audio305530.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audio305530.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audio305530.this.playlist = servicePlaylist;
                        Audio305530.this.audioService.startIndex = 0;
                        Audio305530.this.audioService.setAutoPlay(Audio305530.isCacheEnabled());
                        Audio305530.isCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) Audio305530.this.recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // With a missing or empty service list the local playlist is handed over so
                    // the service can play it.
                    Audio305530.this.audioService.setPlaylist(Audio305530.this.playlist);
                    Audio305530.this.audioService.startIndex = 0;
                    Audio305530.this.audioService.setAutoPlay(Audio305530.isCacheEnabled());
                }

                Audio305530.isCacheEnabled();
                // Play the intent's track if one is pending, otherwise track 0 if requested; both
                // flags are cleared so a later reconnect does not restart playback.
                if (Audio305530.this.autoPlayTrack >= 0) {
                    Audio305530.this.playTrack(Audio305530.this.autoPlayTrack);
                    Audio305530.this.autoPlayTrack = -1;
                    Audio305530.this.playFirstTrack = false;
                } else if (Audio305530.this.playFirstTrack) {
                    Audio305530.this.playTrack(0);
                    Audio305530.this.playFirstTrack = false;
                }
            }

            Audio305530.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old object until
            // onDestroy.
            Audio305530.this.serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; while connected, the download, cancel, reset and delete
     * menu actions call cacheService directly instead of sending intents.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name,
                                             IBinder binder) {
            Audio305530.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audio305530.this.cacheBound = true;
            Audio305530.this.cacheService.mergeCacheFile("audio_cache.dat");
            Audio305530.this.cacheService.useCacheFile("Audio305530_cache.dat");
            Audio305530.isCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audio305530.this.cacheBound = false;
            Audio305530.this.cacheController = null;
            Audio305530.isCacheEnabled();
        }
    };
    /**
     * Blink tick for the paused state: each run flips the current-time view between visible and
     * invisible. BlinkController decides the timing, and stopTitleBlink leaves the view visible
     * again.
     */
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audio305530.this.currentTimeView != null) {
                Audio305530.this.currentTimeView
                        .setVisibility(
                                Audio305530.this.titleBlinkVisible ? TextView.VISIBLE
                                        : TextView.INVISIBLE);
                Audio305530.this.titleBlinkVisible = !Audio305530.this.titleBlinkVisible;
            }

        }
    });
    /**
     * Polls the service once a second while it plays, moving the seek bar and time text. It
     * reschedules itself only while isPlaying is true, so a pause or stop ends the loop until
     * refreshPlaybackUi posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audio305530.this.audioService != null) {
                if (Audio305530.this.seekBar != null) {
                    int position = Audio305530.this.audioService.getCurrentPosition();
                    // A position of -1 means the service has none, and the time shows 0:00.
                    if (position != -1) {
                        Audio305530.this.seekBar.setProgress(position);
                        Audio305530.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audio305530.this.seekBar.setProgress(position);
                        Audio305530.this.setCurrentTimeText("0:00");
                    }

                    if (Audio305530.this.audioService.isPlaying()) {
                        Audio305530.this.seekBar.postDelayed(Audio305530.this.progressUpdater,
                                1000L);
                    }
                    return;
                }

                Audio305530.checkSeekBar();
            }

        }
    };

    /**
     * Builds share text for a track: the title, then the non-empty artist, album and year in
     * brackets, then the URI for remote items, all placed in the listening_to string. Title Song
     * with artist A gives Song (A); adding album B gives Song (A, B); album B alone gives Song
     * (B). A track without a title uses its URI, and a null item formats an empty text.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }

                // Remote tracks add a space and their URI after the built title; local tracks use
                // the title alone.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * Storage step of setting a track as a system sound. Without the storage permission it asks
     * for it, after a rationale dialog when Android says one is due, and the answer arrives in
     * onRequestPermissionsResult under the same code. With the permission already granted it sets
     * the sound at once.
     */
    private void requestWriteStoragePermission(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the permission is
        // missing.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from the field because the
                                        // dialog outlives this call.
                                        ActivityCompat
                                                .requestPermissions(
                                                        Audio305530.this,
                                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                        Audio305530.this.pendingRequestType);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining, or any other button, abandons the pending
                                        // request.
                                        Audio305530.this.pendingRequestType = -1;
                                        Audio305530.this.pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audio305530.this.pendingRequestType = -1;
                                Audio305530.this.pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestType);
            return;
        }

        // Request types map to RingtoneManager types: 1 stays 1 for ringtone, 2 stays 2 for
        // notification, 3 becomes 4 for alarm. Any other type sets nothing.
        int soundType;
        switch (requestType) {
            case 1:
                this.setTrackAsSound(trackIndex, 1);
                break;
            case 2:
                soundType = 2;
                this.setTrackAsSound(trackIndex, soundType);
                break;
            case 3:
                soundType = 4;
                this.setTrackAsSound(trackIndex, soundType);
                break;
            default:
                break;
        }

        // The immediate path is finished, so nothing is left pending.
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks Audio305530_PlaylistManager to load the saved playlist JSON with ageMillis as the
     * maximum age. onCreate and onRestart pass 86400000 ms, which is 24 hours, and onCreate passes
     * 0 while track info is showing or pending. PlaylistManagerReceiver handles the loaded and
     * not-loaded broadcasts; a not-loaded one starts expandPlaylist.
     */
    private void startPlaylistLoad(long ageMillis) {
        Intent intent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.action.LOAD",
                (Uri) null, this, Audio305530_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio305530_playlist.json");
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
                ageMillis);
        this.startService(intent);
    }

    /**
     * Metadata counts as absent when it is null or the very instance returned by
     * TrackResult.empty(), since the comparison uses !=. Artist, album and year are always
     * blanked, so only the title, stream and description sections can show.
     */
    private void setTrackInfo(AudioItem item, TrackResult metadata) {
        String shoutcastText;
        if (metadata != null && metadata != TrackResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // When the stream reports a song title it follows the track title after a blank line;
            // otherwise the track title stands alone.
            this.trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : item.title;
            // The stream section lists online or offline by status, then current and unique
            // listeners, peak listeners, maximum listeners and bitrate, one per line.
            shoutcastText = this.getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + lineSeparator
                    + this.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                    + lineSeparator
                    + this.getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                    + lineSeparator
                    + this.getString(R.string.metadata_max_listeners, metadata.maxListeners)
                    + lineSeparator
                    + this.getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }

        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description comes from the item whether or not metadata arrived.
        this.trackInfoDescription = item.description;
    }

    /**
     * Ends a fetch: it clears the task and pending item at once, then, on the main thread through
     * the handler, removes the progress dialog, fills the info fields, resets the scroll to the
     * top and shows the info dialog.
     */
    void showTrackInfo(final AudioItem item, final TrackResult trackMetadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing rather than dismissing drops the managed dialog, so the next
                    // request creates a fresh one through onCreateDialog.
                    Audio305530.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    Audio305530.this.setTrackInfo(item, trackMetadata);
                    Audio305530.this.trackInfoScrollY = 0;
                    Audio305530.this.showingTrackInfo = true;
                    Audio305530.this.showDialog(DIALOG_TRACK_INFO);
                    Audio305530.this.isNewHtml(item.uri);
                }
            });
        }

    }

    /**
     * Tints the shuffle button: plain icon in the inactive colour for sequential, active colour
     * for shuffle. The shuffle case keeps whatever icon the button already has.
     */
    private void setShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveColor;
                    break;
                case SHUFFLE:
                    color = this.activeColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the local list and the service's list, updates the button, stores
     * the mode under PLAYLIST_MODE in the named preferences and shows the toast text if any.
     * Choosing SHUFFLE reshuffles even when the list is already shuffled.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's list is shuffled only when there is no local list or hasSameOrder says
            // it differs from the local one. After onServiceConnected adopts the service's list
            // both fields hold one object, so hasSameOrder then compares that object with itself.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.setShuffleIndicator(shuffleMode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the stored mode is in place before the next
                // getSavedShuffleMode read.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Shows the repeat mode: plain icon in the inactive colour for OFF, repeat-one icon in the
     * active colour for ONE_TRACK, plain icon in the active colour for ALL_TRACKS.
     */
    private void setRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(
                            this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(
                            ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.activeColor;
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service, then on the local list, so both agree whether or not
     * they share one list object; then updates the icon, stores REPEAT_MODE and shows the toast
     * text if any.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.setRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Yes/no dialog that sends both buttons to one click listener, which tells them apart by its
     * which argument; cancelling the dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Swaps the play and pause buttons. Pause shows only when isPlaying is true and the service
     * holds this activity's playlist, so music from another playlist leaves the play button
     * showing here.
     */
    private void setPlayingControls(boolean isPlaying) {
        boolean showPause = false;
        if (isPlaying && this.isPlayingPlaylist()) {
            showPause = true;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    private static boolean shouldUpdateSeekBar() {
        return true;
    }

    /**
     * True when the cache service is bound, the name is non-empty and a file exists at the
     * service's cache path for it; CacheRefreshTask uses it to check records against storage.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getCachePath(fileName)).exists();
    }

    /**
     * False for a null URI or one equal to lastBadHtml; onPrepareDialog fetches a live stream's
     * page only when this is true.
     */
    private boolean isNewHtml(String htmlInput) {
        return htmlInput != null && !htmlInput.equals(this.lastBadHtml);
    }

    /**
     * Write-settings step, used when canWriteSettings is false, which happens only from API 23.
     * After a yes it opens the system screen for this package with request code 50, and
     * onActivityResult continues with the storage step using the pending values stored here.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(
                this.getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        "android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri
                                        .parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                                Audio305530.this.startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Audio305530.this.pendingRequestType = -1;
                                Audio305530.this.pendingTrackIndex = -1;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio305530.this.pendingRequestType = -1;
                        Audio305530.this.pendingTrackIndex = -1;
                    }
                });
    }

    // Brings the service's current track over to a newly loaded copy of the playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list equals the local one no current track is carried over;
                // when it is a different playlist altogether the method returns and the service
                // keeps its list.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is kept if it still holds the playing item;
                    // otherwise the playing item is looked up in the new list by item and then by
                    // URI. If index 4 of the service list no longer holds the playing item and the
                    // new list has it at 2, index 2 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list records the service's playback state, also when the lists were
                // equal.
                newPlaylist.playerState = this.audioService.getState();
            }
            // Unless the method returned early for a different playlist, the service ends up
            // holding the new list, including when it had none.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(toastText);
                this.toast.show();
            }
        }

    }

    private static boolean checkSeekBar() {
        return false;
    }

    /**
     * Tints the player controls. A colour of -1 means none was given: the active colour then comes
     * from the toolbar theme's primary text colour, and the previous one stays if that attribute
     * is missing. The inactive colour is derived from the active one through the toolbar theme, or
     * equals it.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.activeColor = color;
            }
        } else {
            this.activeColor = color;
        }

        this.inactiveColor = this.activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.activeColor);
        }

        // Play, pause, title, both times, prev and next take the active colour; shuffle and repeat
        // take the inactive one until their indicator methods recolour them.
        ImageView playView = (ImageView) this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.activeColor);
        }

        TextView timeCurrent = (TextView) this.findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(this.activeColor);
        }

        ImageView prevView = (ImageView) this.findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView) this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal = (TextView) this.findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.activeColor);
        }

    }

    /**
     * Final step: checks that external storage is mounted, that the index names a track, that it
     * is not a live stream and, for ringtones, that the device has telephony, then passes the
     * item, the playlist folder and the type to SetRingtoneService. Each failed check shows a long
     * toast instead.
     */
    private void setTrackAsSound(int trackIndex, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Type 1 is the ringtone, which is refused when hasTelephony is false.
                    if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM",
                            item);
                    intent.putExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER",
                            this.playlist.folder);
                    intent.putExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                        getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Finds the total-time view on first use; without that view the text is dropped.
     */
    private void setTotalTimeText(String timeString) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeString);
        }

    }

    private static boolean shouldUpdateNowPlaying() {
        return true;
    }

    /**
     * Makes a track current and asks the service to play it. The track must exist in the adapter
     * and the service must be set, otherwise only the local index moves. It hands over the local
     * list, turns auto-play off, sends the play action with the index and binds if not bound;
     * clearing titleView makes refreshPlaybackUi rewrite the title from the service.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri) null, this,
                    this.audioService.getClass());
            intent.putExtra(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                    trackIndex);
            this.startService(intent);
            this.titleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.refreshPlaybackUi();
        }
    }

    private void setCurrentTimeText(String timeStr) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeStr);
        }

    }

    private static boolean isCacheEnabled() {
        return false;
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name; any type other than ringtone, notification
     * or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int soundName;
        if (soundType != SOUND_TYPE_ALARM) {
            switch (soundType) {
                case SOUND_TYPE_RINGTONE:
                    soundName = R.string.ringtone;
                    break;
                case SOUND_TYPE_NOTIFICATION:
                    soundName = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        } else {
            soundName = R.string.alarm_sound;
        }
        return getString(soundName);

    }

    /**
     * Records the text in statusText even when the view can't be found, so saved state and later
     * comparisons still see it.
     */
    private void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.titleView == null) {
            this.titleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.titleView != null) {
            this.titleView.setText(trackTitle);
        }

    }

    /**
     * Asks the playlist manager to build the playlist from the array resources and save it to the
     * JSON file afterwards. A template list with folder, source, stored modes and this class's
     * name as id is placed in the manager first, since the intent carries only resource ids and
     * options. The refresh progress runs until PLAYLIST_EXPANDED or an expanding error reaches
     * PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.action.EXPAND",
                (Uri) null, this.getApplicationContext(),
                Audio305530_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audio305530/playlist_779847_647135_305530";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.getSavedShuffleMode();
        expander.repeatMode = this.getSavedRepeatMode();
        expander.id = this.getClass().getName();
        Audio305530_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio305530_track_files);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio305530_track_titles);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio305530_track_descriptions);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio305530_track_types);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio305530_playlist.json");
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        this.startService(intent);

        this.startRefreshProgress();
    }

    /**
     * Runs once a playlist is in place: gives the list to the adapter, creating the adapter the
     * first time, scrolls to the saved list position and, when the service is set, plays a pending
     * track.
     */
    private void onPlaylistReady() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    this.playlist, R.layout.audio_list_row_audio305530));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView
                    .getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on another playlist; a playing service, or one paused on this
                // playlist, is left alone.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                if (!this.playFirstTrack) {
                    return;
                }

                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }

            // Reached only with the service set; without it the requests wait for
            // onServiceConnected.
            this.playFirstTrack = false;
        }
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; list position and player state
     * go instead to the activity's own file from getPreferences(0).
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", 0);
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF when unset. A stored name must match a constant, as
     * Enum.valueOf throws otherwise. The playlist, service and OFF fallbacks apply only when no
     * preferences object is returned.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        Playlist.RepeatMode repeatMode;
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            repeatMode = null;
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.repeatMode;
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;
    }

    /**
     * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL when unset.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        Playlist.ShuffleMode shuffleMode;
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            shuffleMode = null;
        }

        if (shuffleMode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    /**
     * Stores the first fully visible row as listIndex, with -1 for no such row becoming 0, plus
     * the playlist's player state name and current index. onPlaylistReady scrolls back to
     * listIndex.
     */
    private void savePlaybackState() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }

        }
    }

    /**
     * True when the service holds the same playlist as this activity, judged by isSamePlaylist
     * rather than by reference; most UI updates from the service depend on it.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 writing system settings needs no runtime consent, so this returns true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * True unless the phone type is 0, PHONE_TYPE_NONE; a missing TelephonyManager also counts as
     * true.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Expands the refresh item's action view to show progress, or, when the menu isn't built yet,
     * records progressPending so onCreateOptionsMenu does it later.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }

        this.progressPending = pending;
    }

    /**
     * Moves the bar to 0 and the time to 0:00, finding the bar first if onStop dropped it.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTimeText("0:00");
    }

    /**
     * Collapses the refresh action view and clears the pending flag so a rebuilt menu doesn't
     * restart it.
     */
    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }

        this.progressPending = false;
    }

    /**
     * Brings the controls in line with the service. When the service plays this playlist the bar
     * is enabled, sized to the track duration, positioned and given its listener. Otherwise
     * everything resets to 0:00 and the no-track title, blinking stops and the list redraws.
     */
    private void refreshPlaybackUi() {
        // Looked up on every call, since onStop clears the cached bar.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // An existing title other than the no-track text is kept; only a missing view,
                    // a null text or the no-track text is replaced with the service's now-playing
                    // text.
                    if (this.titleView == null || this.statusText == null
                            || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    String timeText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }

                    this.setCurrentTimeText(timeText);
                    int duration = this.audioService.getDuration();
                    this.setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // The updater is posted only while playing, so a paused track keeps a still
                    // bar.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(
                                    SeekBar bar,
                                    int progress, boolean fromUser) {
                                // Only user drags seek. setProgress calls from the updater and
                                // receivers also reach this method, with fromUser false, and must
                                // not seek. The time text follows the drag even when the service
                                // is on another playlist.
                                if (fromUser
                                        && Audio305530.this.audioService != null) {
                                    if (Audio305530.this.isPlayingPlaylist()) {
                                        Audio305530.this.audioService.seekTo(progress);
                                    }

                                    Audio305530.this.setCurrentTimeText(TimeFormatter
                                            .format(progress));
                                }

                            }

                            @Override
                            public final void onStartTrackingTouch(SeekBar bar) {
                            }

                            @Override
                            public final void onStopTrackingTouch(SeekBar bar) {
                            }
                        });
                // isPlayingPlaylist returned true above, so audioService is non-null here.
                this.setPlayingControls(this.audioService.isPlaying());
                return;
            }

            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.setPlayingControls(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.stopTitleBlink();
            // The list is redrawn so rows pick up the reset state.
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current list to the manager through its static holder and asks it to write the
     * JSON file; the intent itself carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.action.SAVE",
                (Uri) null, this, Audio305530_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio305530_playlist.json");
        Audio305530_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * The blink animates the current-time view, not the title view.
     */
    private void startTitleBlink() {
        if (this.blinkHelper != null) {
            this.blinkHelper.start();
        }
    }

    /**
     * Stops only when the time view exists, and leaves it visible so a stop during an invisible
     * tick doesn't hide it.
     */
    private void stopTitleBlink() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws both mode buttons from the stored modes.
     */
    private void updateModeIndicators() {
        this.setShuffleIndicator(this.getSavedShuffleMode());
        this.setRepeatIndicator(this.getSavedRepeatMode());
    }

    /**
     * A tapped row plays its track; negative positions, such as RecyclerView.NO_POSITION, are
     * ignored.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        this.playTrack(trackIndex);
        getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds the per-track menu. Each entry's item id is the track index and its group id picks
     * the action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. Track info needs a
     * non-null item, the ringtone also needs telephony, and an invalid index gives an empty menu.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int indexPosition) {
        if (this.playlist != null && this.playlist.isValidIndex(indexPosition)) {
            AudioItem item = this.playlist.getItem(indexPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, indexPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.showRingtoneMenu && this.hasTelephony()) {
                menu.add(1, indexPosition, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.showNotificationMenu) {
                menu.add(2, indexPosition, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.showAlarmMenu) {
                menu.add(3, indexPosition, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.showShareMenu) {
                menu.add(4, indexPosition, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio305530_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Audio305530.parentActivityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request 50 is the return from the write-settings screen. If consent was given and a request
     * is pending, the storage step follows; if not, the pending request is dropped. Every code, 50
     * included, also goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                    this.requestWriteStoragePermission(this.pendingRequestType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the player buttons. Play hands the local list to the service and plays its
     * current index; pause and stop send service actions; prev and next go through the service
     * when it plays this playlist and otherwise only move the local index; the mode buttons cycle
     * shuffle and repeat.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startIndex = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), (Uri) null,
                            this, this.audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                            this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                            0);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(),
                            (Uri) null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri) null,
                            this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist implies audioService is non-null here.
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPrevAction(),
                            (Uri) null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(
                            this.audioService.getNextAction(), (Uri) null, this,
                            this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // The stored mode, not the list's field, decides which way the toggle goes.
                if (this.getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                // toast.
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the action chosen in a track's context menu, with the item id as track index and the
     * group id as action. Groups 1 to 3 start the permission chain ending in setTrackAsSound, 4
     * shares, 6 opens the track-info fetch, and 11 to 19 act on downloads and playback. Unknown
     * groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem clickMenuItem) {
        int itemId = clickMenuItem.getItemId();
        // An item id of -1 names no track, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(clickMenuItem);
        }

        int groupId = clickMenuItem.getGroupId();
        // Showing the progress dialog triggers onPrepareDialog, which picks the fetch for
        // trackInfoItem.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    item.source.isLiveStream();
                    this.trackInfoItem = item;
                    this.showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        outer:
        switch (groupId) {
            case 1:
                if (this.showRingtoneMenu) {
                    // Setting a system sound can need two grants: write-settings consent first
                    // when missing, then the storage permission. The chain runs
                    // requestWriteSettingsPermission, onActivityResult,
                    // requestWriteStoragePermission, onRequestPermissionsResult, setTrackAsSound,
                    // with type and index carried in the pending fields.
                    if (this.canWriteSettings()) {
                        this.requestWriteStoragePermission(1, itemId);
                        return true;
                    }
                    this.requestWriteSettingsPermission(1, itemId);
                    return true;
                }
                break;
            case 2:
                if (this.showNotificationMenu) {
                    if (this.canWriteSettings()) {
                        this.requestWriteStoragePermission(2, itemId);
                        return true;
                    }
                    this.requestWriteSettingsPermission(2, itemId);
                    return true;
                }
                break;
            case 3:
                if (this.showAlarmMenu) {
                    if (this.canWriteSettings()) {
                        this.requestWriteStoragePermission(3, itemId);
                        return true;
                    }
                    this.requestWriteSettingsPermission(3, itemId);
                    return true;
                }
                break;
            case 4:
                if (this.showShareMenu) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String nowPlaying = this.getNowPlayingText(item);
                            // An empty formatted text falls back to the listening_to string with
                            // the app's name.
                            String shareText = nowPlaying.length() == 0
                                    ? this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appTitle))
                                    : nowPlaying;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                switch (groupId) {
                    // For a cacheable, non-live track this requests a download with auto-play,
                    // passing a PendingIntent to AudioService that names the track index, player
                    // type 0, playlist id, manager prefix and title, plus a second PendingIntent
                    // that reloads the playlist file.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isCacheable() && !item.source.isLiveStream()) {
                                // With flag 0 Android matches PendingIntents by action, data,
                                // component and request code but not by extras, so taking each
                                // request code from RequestCodes.next() keeps one track's intent
                                // from being reused for another when the codes differ.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = item.title;
                                Intent playIntent = new Intent(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                                        (Uri) null, this, AudioService.class);
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                                        itemId);
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                                        0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio305530_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE",
                                            title);
                                }
                                Intent loadIntent = Audio305530_PlaylistManager.createLoadIntent(this,
                                        "Audio305530_playlist.json");
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (autoplayIntent != null) {
                                    // With the cache service bound the download is requested
                                    // directly; otherwise a DOWNLOAD intent carries the same URI
                                    // and auto-play intent to AudioCacheService.
                                    if (this.cacheService != null) {
                                        this.cacheService.download(item.uri, false, true, autoplayIntent);
                                        break;
                                    }
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                            (Uri) null, this.getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                            item.uri);
                                    downloadIntent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                                    this.startService(downloadIntent);
                                    break;
                                }
                                // A null PendingIntent means no download starts, only this toast.
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        break outer;
                    // Plain download, without auto-play, for a cacheable non-live track.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isCacheable() && !item.source.isLiveStream()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(item.uri);
                                    return true;
                                }

                                Intent downloadIntent = new Intent(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                        (Uri) null, this.getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        item.uri);
                                downloadIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                        false);
                                this.startService(downloadIntent);
                                return true;
                            }
                        }
                        break outer;
                    // Cancelling needs the bound cache service; without it the choice just returns
                    // true.
                    case 13:
                        if (this.playlist != null && this.cacheService != null) {
                            AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                this.cacheService.cancelDownload(item.uri);
                                return true;
                            }
                        }
                        break outer;
                    // Both groups play the chosen track, then reach the common return.
                    case 14:
                    case 15:
                        this.playTrack(itemId);
                        break;
                    // Pause and stop act only on the service's current track from this playlist,
                    // and turn auto-play off first.
                    case 16:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), (Uri) null,
                                    this, this.audioService.getClass()));
                            return true;
                        }
                        break outer;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), (Uri) null,
                                    this, this.audioService.getClass()));
                            return true;
                        }
                        break outer;
                    // Resets stored progress to 0: the current track also seeks to the start,
                    // while any other track only has its cache progress cleared, which needs the
                    // bound cache service. The list is redrawn when something changed.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean reset = false;
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                    && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.startIndex = 0;
                                this.audioService.setAutoPlay(false);
                                this.audioService.seekTo(0);
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                }
                                reset = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                reset = true;
                            }

                            if (reset) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    return true;
                                }
                            }
                        }
                        break outer;
                    // Deletes the cached copy, directly or through a DELETE intent when the cache
                    // service isn't bound.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                if (this.cacheService != null) {
                                    this.cacheService.delete(item.uri);
                                    return true;
                                }

                                Intent deleteIntent = new Intent(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                                        (Uri) null, this.getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        item.uri);
                                this.startService(deleteIntent);
                                return true;
                            }
                        }
                        break outer;
                    // Groups without a case here belong to the base class.
                    default:
                        return super.onContextItemSelected(clickMenuItem);
                }
                getEventName();
                this.getActivityTitleForAnalytics();
                return true;
        }

        // Known groups whose checks failed still report true, so the base class doesn't see them.
        return true;
    }

    /**
     * Sets up views and listeners, restores dialog and title state, then obtains the playlist:
     * while the manager is loading or expanding it waits for the broadcast, when the resources
     * need expanding it starts a load, and otherwise it builds the list straight from the arrays
     * and calls onPlaylistReady.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audio305530_activity_title);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton btn = (ImageButton) this.findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = (ImageButton) this.findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        // setHasFixedSize tells the RecyclerView that content changes don't resize it, which lets
        // notifyDataSetChanged skip a full relayout of the view itself.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appTitle == -1) {
            this.appTitle = ThemeHelper.getAppNameRes(this);
        }

        boolean trackInfoPending;
        // A pending fetch counts as track info in progress, like an open dialog; the flag later
        // sets a zero maximum age for the playlist load.
        if (savedState != null) {
            trackInfoPending = savedState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = savedState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                trackInfoPending = true;
            }

            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 means no track was asked for.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // No first-track auto-start is requested from onCreate.
        this.playFirstTrack = false;
        if (Audio305530_PlaylistManager.isLoadingOrExpanding(this)) {
            // With saved state the flags come from the bundle; on a fresh start they are computed
            // from the track arrays.
            if (savedState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio305530_track_types, R.array.Audio305530_track_files);
            }

            // Only an expansion shows the refresh progress; a load does not.
            if (Audio305530_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio305530_track_types, R.array.Audio305530_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum age is 86400000 ms, 24 hours, normally, and 0 while track info is
                // showing or being fetched.
                this.startPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Arrays that need no expansion become the playlist at once, with folder, stored
                // modes and this class name as id, the same template expandPlaylist sends.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audio305530/playlist_779847_647135_305530";
                Playlist.PlaylistExpander builder = expander.fromResources(
                        this, R.array.Audio305530_track_files,
                        R.array.Audio305530_track_titles,
                        R.array.Audio305530_track_descriptions,
                        R.array.Audio305530_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = this.getSavedShuffleMode();
                builder.repeatMode = this.getSavedRepeatMode();
                builder.id = this.getClass().getName();
                this.playlist = builder.build();
                this.onPlaylistReady();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
        this.setVolumeControlStream(3);
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take its colours from the toolbar theme.
        this.applyThemeColor(-1);
    }

    /**
     * Creates the two managed dialogs. The info dialog's view is kept in trackInfoView for
     * onPrepareDialog to fill, and closing it by button or cancel clears showingTrackInfo so it
     * isn't restored. Cancelling the progress dialog cancels the fetch and removes the dialog so a
     * later request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audio305530.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio305530.this.showingTrackInfo = false;
                    }
                }).create();
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audio305530.this.trackInfoTask != null) {
                            Audio305530.this.trackInfoTask.cancel(true);
                            Audio305530.this.trackInfoTask = null;
                            Audio305530.this.trackInfoItem = null;
                            Audio305530.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return dialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the options menu, pins the share action when enabled (2 is SHOW_AS_ACTION_ALWAYS)
     * and keeps the refresh item only when needRefreshAction is set, starting its progress if a
     * request came before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running fetch, allowing interruption, and drops the item and service references.
     */
    @Override
    protected void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Repeat items need a playlist; shuffle items don't and are not
     * marked handled, so they also reach the base class. Share prefers the service's now-playing
     * text plus a remote URI, then the local current item, then the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        String str;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.savePlaybackState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String) null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, (String) null);
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, (String) null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(),
                            (Uri) null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }

                handled = true;
                break;
            case R.id.share:
                handled = true;
                str = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        str = this.getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem item = this.audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (str.length() > 0) {
                            str = str + " ";
                        }

                        str = str + item.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    str = this.getNowPlayingText(this.playlist.getCurrentItem());
                }

                if (str.length() == 0) {
                    str = this.getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appTitle));
                }

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", str);
                this.startActivity(shareIntent);
                break;
            default:
                break;
        }

        // The base class is asked only when nothing here handled the item; the result is handled
        // or the base class's answer.
        return !handled && super.onOptionsItemSelected(menuItem) ? true : handled;
    }

    /**
     * Saves list position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.savePlaybackState();
        this.retainingInstance = false;
    }

    /**
     * Runs before each showing of a managed dialog. For the info dialog it fills the title and
     * shows each section only when its text is non-empty; for the progress dialog it starts the
     * fetch that suits trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the no-title string.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out,
                        // restoring the saved offset.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio305530.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live streams fetch their status page unless the URI matches lastBadHtml, in
                // which case the empty result is shown at once.
                if (item.source.isLiveStream()) {
                    if (this.isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        HtmlFetchTask.LoadCallback listener = new Audio305530StatusCallback(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    this.showTrackInfo(item, TrackResult.empty());
                    return;
                }
                this.trackInfoItem = item;
                // Other tracks read metadata: assets through an AssetFileDescriptor, everything
                // else by URI.
                TrackInfoCallback listener = new Audio305530TrackInfoCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoLoader task = new AssetInfoLoader(listener);
                    this.trackInfoTask = task;
                    try {
                        String uri = item.uri;
                        // For example, folder "sounds" and URI "a.mp3" give the asset path
                        // "sounds/a.mp3". A missing playlist or a null or empty folder uses the
                        // URI alone.
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // An asset that can't be opened clears the fetch state and posts
                        // Audio305530TrackInfoRunnable for the item.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audio305530TrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                MetadataFetchTask task = new MetadataFetchTask(listener);
                this.trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, for example a dialog restored after its fetch already
            // finished, the progress dialog is removed with a toast. The removal is posted rather
            // than done while the dialog is being prepared.
            if (this.handler != null) {
                this.handler.post(new Audio305530TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is shown; OFF and any other unmatched repeat mode check repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (this.getSavedRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage step: a grant for code 1, 2 or 3 sets the pending track as ringtone,
     * notification or alarm sound. A denial or an empty result sets nothing, and in every case the
     * pending values are cleared afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, SOUND_TYPE_RINGTONE);
                }

                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, SOUND_TYPE_NOTIFICATION);
                }

                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setTrackAsSound(this.pendingTrackIndex, SOUND_TYPE_ALARM);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * On return to a stopped activity with an expandable playlist, refreshes ads and resumes the
     * manager's work: an EXPANDED status reruns the expansion, a SAVED status reloads the file
     * with the 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio305530_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated with retained state; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back: the pending fetch item, the last skipped live-stream URI,
     * the info texts and scroll, the title text and the playlist flags. The scroll offset is
     * written only while the dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService unless a bind is pending or done, registers the player, ringtone and
     * playlist-manager receivers with the local broadcast manager, and refreshes the controls. The
     * null checks keep each receiver registered once; onStop unregisters and clears them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START action carries player type 0, and BIND_AUTO_CREATE creates the service if
            // it isn't running.
            Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            this.bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            // The player receiver listens for state, now-playing text, position, track and error
            // broadcasts.
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver,
                        audioServiceFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter setRingToneFilter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            setRingToneFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            setRingToneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver,
                        setRingToneFilter);
            }

        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver,
                        playlistManagerFilter);
            }
        }

        this.refreshPlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache pass, unbinds, unregisters the three receivers and drops cached
     * views, so the next refreshPlaybackUi looks them up and rewrites the title.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio305530_PlaylistManager
                .isSavingOrExpanding(this)) {
            this.savePlaylistToFile();
        }

        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        if (this.serviceBound || this.bindRequested) {
            // bindRequested counts too, so a bind that hasn't connected yet is still released.
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    /**
     * Applies the toolbar palette: a background other than -1 also colours the controls bar, and
     * the text colour, which may itself be -1, tints the controls through applyThemeColor.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR"
                        .equals(action);
            }
        }
    }

    /**
     * Handles the manager's results. A loaded or expanded playlist replaces the local one, takes
     * the stored modes, is synced into the service and drives onPlaylistReady and the indicators;
     * a failed load starts an expansion; an expanding error stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            if (loaded) {
                // Decided before the local playlist is replaced: the service is updated only when
                // connected and either empty or already holding this playlist, so another playlist
                // it is playing stays.
                if (Audio305530.this.audioService == null
                        || Audio305530.this.audioService.getPlaylist() != null
                        && !Audio305530.this.audioService.getPlaylist().isSamePlaylist(Audio305530.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audio305530.this.getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio305530.this.getSavedShuffleMode();
                Playlist playlist = Audio305530_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audio305530.this.playlist = playlist;
                    // The stored modes override whatever the loaded file held.
                    Audio305530.this.playlist.repeatMode = repeatMode;
                    Audio305530.this.playlist.shuffleMode = shuffleMode;
                    Audio305530.this.syncServicePlaylist(Audio305530.this.playlist);
                    Audio305530.this.onPlaylistReady();
                    Audio305530.this.updateModeIndicators();
                    // A freshly loaded list is written straight back to the file.
                    Audio305530.this.savePlaylistToFile();
                    if (updateService) {
                        Audio305530.this.audioService.setPlaylist(Audio305530.this.playlist);
                        Audio305530.this.audioService.startIndex = 0;
                    }

                    Audio305530.shouldUpdateSeekBar();
                    // Refreshing after the swap makes the controls follow the new list.
                    Audio305530.this.refreshPlaybackUi();
                    Audio305530.checkSeekBar();
                    if (Audio305530.this.audioService != null && Audio305530.this.isPlayingPlaylist()
                            && Audio305530.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audio305530.this.startTitleBlink();
                    }
                    Audio305530.isCacheEnabled();
                }
                return;
            }

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file could be loaded, so the playlist is built by expansion.
                Audio305530.this.expandPlaylist();
                return;
            }

            // Handled like a load, but without saving, since expandPlaylist already asked the
            // manager to save after expanding, and with the refresh progress stopped.
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audio305530.this.audioService == null
                        || Audio305530.this.audioService.getPlaylist() != null
                        && !Audio305530.this.audioService.getPlaylist().isSamePlaylist(Audio305530.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audio305530.this.getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio305530.this.getSavedShuffleMode();
                Playlist playlist = Audio305530_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audio305530.this.playlist = playlist;
                    Audio305530.this.playlist.repeatMode = repeatMode;
                    Audio305530.this.playlist.shuffleMode = shuffleMode;
                    Audio305530.this.syncServicePlaylist(Audio305530.this.playlist);
                    Audio305530.this.onPlaylistReady();
                    Audio305530.this.updateModeIndicators();
                    if (updateService) {
                        Audio305530.this.audioService.setPlaylist(Audio305530.this.playlist);
                        Audio305530.this.audioService.startIndex = 0;
                    }
                    Audio305530.isCacheEnabled();
                }

                Audio305530.this.stopRefreshProgress();
                return;
            }

            // Only ERROR broadcasts with a status extra reach this switch; an expanding error
            // stops the refresh progress and other statuses change nothing.
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305530.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            Audio305530.this.stopRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Audio305530.isCacheEnabled();
        }
    }

    /**
     * Turns the player service's local broadcasts into UI changes, ignoring every broadcast unless
     * the service holds this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audio305530.this.isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String stateName = intent
                        .getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title, the pause button and a zeroed position; Stopped
                // resets the bar and blanks a real title; Playing rebuilds the controls, which
                // restarts the progress updater; Paused shows play and blinks the time.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (Audio305530.this.audioService != null) {
                            Audio305530.this
                                    .setTrackTitle(Audio305530.this.audioService
                                            .getNowPlayingText());
                        }

                        Audio305530.this.setPlayingControls(true);
                        Audio305530.this.stopTitleBlink();
                        if (Audio305530.this.seekBar != null) {
                            Audio305530.this.seekBar.setProgress(0);
                        }

                        Audio305530.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Audio305530.this.resetSeekBar();
                        Audio305530.this.setPlayingControls(false);
                        Audio305530.this.stopTitleBlink();
                        // The no-track text stays; any other title is blanked.
                        if (Audio305530.this.statusText != null
                                && !Audio305530.this.statusText
                                .equals(Audio305530.this
                                        .getString(R.string.no_track))) {
                            Audio305530.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio305530.shouldUpdateSeekBar();
                        Audio305530.this.refreshPlaybackUi();
                        Audio305530.this.setPlayingControls(true);
                        Audio305530.this.stopTitleBlink();
                        break;
                    case Paused:
                        Audio305530.this.setPlayingControls(false);
                        Audio305530.this.startTitleBlink();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list rows.
                RecyclerView.Adapter adapter = Audio305530.this.recyclerView
                        .getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // Position broadcasts move the bar and time text to the reported position, 0 when the
            // extra is missing.
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (Audio305530.this.seekBar != null) {
                    int seekPosition = intent
                            .getIntExtra(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION",
                                    0);
                    Audio305530.this.seekBar.setProgress(seekPosition);
                    Audio305530.this.setCurrentTimeText(TimeFormatter
                            .format(seekPosition));
                    return;
                }
                Audio305530.checkSeekBar();
                return;
            }

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Audio305530.shouldUpdateNowPlaying();
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string; while the service is stopped a new text
                // blanks the title unless it already reads no track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Audio305530.this.audioService != null
                            && Audio305530.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audio305530.this.statusText != null
                            && !Audio305530.this.statusText
                            .equals(Audio305530.this
                                    .getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audio305530.this
                            .getString(R.string.no_track);
                }

                Audio305530.this.setTrackTitle(nowPlayingText);
                return;
            }

            // Only the error broadcast changes the title here, to its message when one is given.
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR"
                    .equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audio305530.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Background pass that brings cache records in line with storage and the player. For each
     * track with a cache record it clears a cached flag whose file is missing or storage
     * unavailable, settles DOWNLOADED records by whether the file exists, starts queued downloads
     * when allowed and marks playing or streaming records STOPPED unless current. The result says
     * whether anything changed.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
        Audio305530 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.cacheService != null) {
                boolean storageReady = NetworkSettings.isStorageAvailable();
                boolean connected = NetworkSettings.isQueueEnabled();
                if (this.activity.audioService != null) {
                    boolean playingThisPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service holds another playlist, tracks are compared with
                    // AudioItem.empty(); isCurrent only matters together with playingThisPlaylist
                    // below.
                    AudioItem currentItem = playingThisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < size && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (this.activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // A cached flag without a readable file, or with storage
                                    // unavailable, is cleared.
                                    if (!(storageReady && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads start only when NetworkSettings.isQueueEnabled
                                // is true, and only for cacheable, non-live tracks.
                                if (connected && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.source.isLiveStream()) {
                                        this.activity.cacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isCurrent)) {
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's record follows the player: STREAMING or PLAYING
                            // while it plays, PAUSED while paused; a stopped player leaves it
                            // untouched.
                            if (playingThisPlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a connected player only the file checks run.
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < size && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            if (this.activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (storageReady && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the pass changed a record and wasn't cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
