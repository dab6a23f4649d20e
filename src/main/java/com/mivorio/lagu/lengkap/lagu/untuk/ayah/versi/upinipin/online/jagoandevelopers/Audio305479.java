/*
 * Drives a playlist screen for audio tracks. It builds the Playlist from resource arrays or
 * receives it from the playlist-manager service, shows it in a RecyclerView through
 * PlaylistAdapter, and turns button, seek and menu actions into start intents for a bound
 * AudioService. Loading, expanding and saving run in the manager service, which hands playlists
 * over through a shared static slot and reports back with local broadcasts. Playback state comes
 * back through broadcasts and through direct queries in updatePlayerUi. onStart binds the player
 * service and registers three receivers, and onStop releases them, so they exist only while the
 * screen is visible.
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
import android.widget.AdapterView;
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
 * This activity is both the click listener for the player buttons and the receiver of both
 * PlaylistAdapter callbacks. refreshAdapter therefore passes the activity itself in three of the
 * adapter's constructor arguments.
 */
public class Audio305479 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {
    /**
     * Context-menu group ids. onCreateContextMenu stores the track position as the item id, so
     * onContextItemSelected gets the action from the group and the track from the id. The first
     * three values also serve as the runtime-permission request codes that
     * onRequestPermissionsResult switches on. requestRingtonePermission also receives them as its
     * soundType and maps them to RingtoneManager types.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_CACHE_TRACK = 12;
    private static final int MENU_GROUP_CANCEL_CACHE = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_PLAYLIST = 15;
    private static final int MENU_GROUP_PAUSE_PLAYLIST = 16;
    private static final int MENU_GROUP_STOP_PLAYLIST = 17;
    private static final int MENU_GROUP_RESTART_TRACK = 18;
    private static final int MENU_GROUP_DELETE_CACHE = 19;

    /**
     * Ids for the managed dialogs used with showDialog. Showing GETTING_TRACK_INFO_DIALOG_ID makes
     * onPrepareDialog start the metadata fetch. TRACK_INFO_DIALOG_ID then shows the result that
     * showTrackInfo stored.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches on it and then
     * continues the sound-setting flow.
     */
    private static final int PERMIT_WRITE_SYSTEM = 50;

    /**
     * Cache file name sent to the playlist manager. The same name goes into the load, expand and
     * save intents and into the reload PendingIntent attached to cache-and-play downloads.
     */
    private static final String PLAYLIST_CACHE_FILENAME = "Audio305479_playlist.json";

    private static boolean enabledByDefault = true;
    /**
     * Static, so every instance of this screen uses one checker. isParentReachable delegates to
     * it.
     */
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
    private int toolbarColor;
    /**
     * The text last passed to setTrackTitle. It is kept even when the title view is missing, saved
     * in instance state, and compared with the no_track string to decide whether a new now-playing
     * text may replace it.
     */
    private String statusText;
    /**
     * Taken from the binder in playerConnection. It stays set after unbinding and is cleared only
     * in onDestroy, so most playback paths check it for null instead of checking
     * audioServiceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the track-info dialog, inflated when that dialog is first created.
     * onPrepareDialog fills it in, and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description in the track-info dialog. showTrackInfo resets it to 0
     * for fresh results. It is saved only while the dialog is showing, and onPrepareDialog
     * reapplies it after the next layout.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose information is being fetched. It is set before the progress dialog opens and
     * parcelled into saved state, so after recreation onPrepareDialog can start the fetch again.
     * It is cleared when results arrive, on cancel, on asset I/O failure and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewTrackInfo with a live stream's uri. When they match, onPrepareDialog skips
     * the fetch and shows an empty result at once. The value survives recreation under the key
     * "LastBad7Html", which must match in onCreate and onSaveInstanceState.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources call for expansion by the playlist manager rather than an
     * inline build. It decides whether the screen offers refresh, saves the playlist in onStop,
     * and reloads in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * onCreate resets this to false. While it is true, the next service connection or
     * refreshAdapter plays track 0, and then clears it.
     */
    private boolean autoPlayPending;
    private boolean resumedFromRetain;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records a request to show refresh progress that arrived before the options menu existed.
     * onCreateOptionsMenu replays it once refreshItem has been found, and it is kept across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. onCreate sets it when the playlist is
     * expandable, and it is restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment results are shown until the track-info dialog is dismissed or
     * cancelled. onPrepareDialog fills the dialog only while it is set. After recreation, a true
     * value makes onCreate ask the manager for a zero-age reload.
     */
    boolean showingTrackInfo;
    /**
     * The screen's own playlist. It can be replaced by the service's instance when both describe
     * the same playlist, or by the shared playlist that the manager publishes.
     */
    private Playlist playlist;
    private PlaybackHolder cacheObserver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resolved in onCreate and used by ThemeHelper.getAppName to build the fallback share text.
     */
    int appNameRes = -1;
    /**
     * A sound-setting request that waits for a permission step. It holds the menu group and the
     * track position, and -1 means nothing is pending. Every completion, refusal and cancel path
     * sets both back to -1.
     */
    private int pendingSoundType = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the toast already shown
     * instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Start colours that updateControlColors replaces at the end of onCreate and again when the
     * toolbar swatch is ready. accentColor marks active controls. iconColor is the dimmed shade
     * used for inactive shuffle and repeat indicators.
     */
    private int accentColor = -536870913;
    private int iconColor = -536870913;
    /**
     * bindRequested is set as soon as bindService is called, and audioServiceBound only once the
     * connection arrives. onStart binds only when both are false, which prevents a second bind.
     * onStop unbinds when either is true, so a bind still in progress is released as well.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareInMenu = true;
    /**
     * The visibility that titleBlinker applies on its next tick.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, or -1 when there is
     * none. Whichever of onServiceConnected or refreshAdapter runs first consumes it and resets it
     * to -1, so the track plays at most once.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is a ServiceBinder that holds a reference to the service. The reference
            // can resolve to null, which is why audioService is checked again below.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;
            updatePlayerUi();
            isDebugEnabled();
            // If this screen's playlist is the one in the service and playback is paused when the
            // connection arrives, blinking resumes so the paused state shows on return.
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }

            // Reconciles the two playlists. If the service holds a non-empty playlist that
            // isSamePlaylist matches, the screen adopts the service's instance, which carries the
            // live index and state. If the service has no playlist or an empty one, it is given
            // this screen's playlist. A non-empty playlist that does not match is left in place.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Each time a playlist is handed to the service, startIndex is reset to 0
                        // and autoplay is set from the cache switch. The same pattern appears
                        // wherever the service receives a playlist.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(isCacheEnabled());
                }

                isCacheEnabled();
                // An index from the launch intent takes precedence over autoPlayPending. Both are
                // cleared afterwards so reconnecting does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Shows the shuffle and repeat modes read from preferences.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy, so
            // playTrackAt can still reach the object and rebind.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder yields the cache service through the same ServiceBinder reference as the
            // player connection.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // mergeCacheFile is called with the generic file name before useCacheFile selects this
            // screen's own file, so the merge acts on the service before the switch.
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.useCacheFile("Audio305479_cache.dat");
            isCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The observer is tied to the cache service, so it is dropped when the service
            // disconnects.
            cacheObserver = null;
            isCacheEnabled();
        }
    };

    // Toggles the current time display while playback is paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips visibility. With blinkVisible false, the first tick hides the time
            // and sets the flag to true, and the second shows it again, and so on until
            // hideTitleBlink stops the blinker.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * A self-rescheduling ticker. Each run copies the service position into the seek bar and time
     * text, then posts itself again after 1000 ms only while the service reports playing. onStop
     * nulls seekBar, so the next tick after the screen stops takes the null path and does not post
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none. The time text then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Audio305479.this.progressUpdater, 1000L);
                    }
                    return;
                }

                isDebugEnabled();
            }
        }
    };

    private static boolean isDebugEnabled() {
        return false;
    }

    private static boolean isCacheEnabled() {
        return false;
    }

    private static boolean isPlayerUiEnabled() {
        return true;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * A textColor of -1 means no swatch colour. The primary text colour of the toolbar theme is
     * then used, and if that theme attribute does not resolve, the previous accentColor is kept.
     * iconColor is accentColor dimmed through the theme, or equal to it when there is no toolbar
     * theme. The buttons, title and times take the accent colour. Shuffle and repeat start with
     * the inactive colour, and their update methods switch them to the accent colour when the mode
     * is active.
     */
    private void updateControlColors(int textColor) {
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                accentColor = textColor;
            }
        }
        else {
            accentColor = textColor;
        }

        iconColor = accentColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            iconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), accentColor);
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(accentColor);
        }

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(accentColor);
        }

        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(accentColor);
        }
    }

    /**
     * Builds the event name by lower-casing "Audio" and appending "_event", which gives
     * "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for one item. With title "Intro", artist empty, album "Live" and year
     * "1999", the text is "Intro (Live, 1999)". With only an artist it is "Intro (A)". For a
     * remote item the uri is appended after a space. An item without a title gives its uri alone,
     * and a null item gives an empty text. The result always goes through the listening_to format
     * string.
     */
    private String getListeningToText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String track = audioItem.title;
            if (track != null && track.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = track + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    track = details + ")";
                }

                text = audioItem.isRemote()
                        ? (track.length() > 0 ? track + " " : track) + audioItem.uri
                        : track;
            }
            else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the playlist manager to load the cached playlist file, passing the argument as the
     * max-age extra. onCreate passes 0 while track-info state is being restored and 86,400,000 ms,
     * which is 24 hours, otherwise. onRestart passes 24 hours.
     */
    private void refreshPlaylistCache(long minAge) {
        Intent serviceIntent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.LOAD",
                null, this, Audio305479_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                PLAYLIST_CACHE_FILENAME);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
                minAge);
        startService(serviceIntent);
    }

    /**
     * Receives the outcome of a track-info fetch. The view and dialog work is posted to a Handler
     * created with the activity, so it runs on the main thread however this method is reached.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackResult result) {
        // Clearing these first marks the fetch as done. onSaveInstanceState then no longer saves
        // the item, and the progress dialog's cancel listener finds no task left to cancel.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

                    String title;
                    String shoutCast = "";
                    // An empty result is recognised by identity with the TrackResult.empty()
                    // instance, or by null. In that case only the item title is shown, with no
                    // statistics section. Otherwise a non-empty song title is added below the item
                    // title after a blank line, and the listener, peak, maximum and bitrate lines
                    // follow the online or offline status.
                    if (result == null || TrackResult.empty() == result) {
                        title = audioItem.title;
                    }
                    else {
                        String newline = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            title = audioItem.title + newline + newline + result.getSongTitle();
                        }
                        else {
                            title = audioItem.title;
                        }

                        // A status other than 0 counts as online.
                        shoutCast = getString(
                                result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline
                        );

                        shoutCast += newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                                newline + getString(R.string.metadata_peak_listeners, result.peakListeners) +
                                newline + getString(R.string.metadata_max_listeners, result.maxListeners) +
                                newline + getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutCast;

                    // Artist, album and year are blanked, so onPrepareDialog hides those sections.
                    // Only the title, the statistics and the description can appear.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // These fields must be set before showDialog, because onPrepareDialog reads
                    // them on every show. The first show creates the dialog through
                    // onCreateDialog.
                    showDialog(TRACK_INFO_DIALOG_ID);

                    isNewTrackInfo(audioItem.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE only recolours the indicator with the accent colour and keeps its drawable.
     * SEQUENTIAL and any other mode restore the shuffle drawable and the inactive colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist. The service copy is
     * shuffled separately only when there is no local playlist or its order differs from the local
     * one. When onServiceConnected has made both the same instance, hasSameOrder holds, so the
     * list is shuffled once and not twice. The mode is then stored under PLAYLIST_MODE, which
     * getPlaylistMode reads back.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a later getPlaylistMode call already sees the
                // new mode.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. ONE_TRACK and ALL_TRACKS both end with the
     * accent colour, while OFF and any other mode use the plain repeat drawable with the inactive
     * colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(Audio305479.this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode goes to the service, to the local playlist, to the icon and to the REPEAT_MODE
     * preference, in that order. The options menu passes a null message, so it changes the mode
     * without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The same listener receives both the yes and the no button, so it must tell them apart by the
     * which argument. Dismissing with back or outside the dialog reaches onCancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * The pause button shows only when the argument is true and this screen's playlist is the one
     * loaded in the service. In every other case the play button shows. Both views are looked up
     * on first use and kept.
     */
    private void updatePlayPauseButtons(boolean didChange) {
        boolean isPlaying = (didChange && isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A cached file counts only when the cache service is bound, the name is non-empty and the
     * path the service resolves for it exists on disk. With no service, any name fails.
     */
    private boolean isCachedFileValid(String filename) {
        return cacheService != null
                && filename != null
                && filename.length() > 0
                && new File(cacheService.getCachePath(filename)).exists();
    }

    /**
     * False for null. Otherwise true when the value differs from lastBadHtml.
     */
    private boolean isNewTrackInfo(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * First stage of setting a sound when the app may not write system settings. The request is
     * recorded, and after the user agrees, the system write-settings screen for this package opens
     * with code 50. onActivityResult then picks the request up again. No, or cancelling the
     * dialog, clears the pending request.
     */
    private void requestWriteSettings(int soundType, int itemIndex) {
        pendingSoundType = soundType;
        pendingItemIndex = itemIndex;

        // Explain why we need permission before getting it.
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent permitWriteSystemIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                permitWriteSystemIntent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi." +
                                        "upinipin.online.jagoandevelopers"));
                                startActivityForResult(permitWriteSystemIntent, PERMIT_WRITE_SYSTEM);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingSoundType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Gives the service a new playlist while keeping its current track. The caller has already
     * assigned the new list to playlist, so isEqualTo compares the service list with the new one.
     * If they differ and are not the same playlist, the method returns and the service is left
     * alone. Otherwise the service's index is kept when its item is the playing one. If not, the
     * playing item is looked up in the new list by identity and then by uri. For example, an item
     * found at index 5 of the new list becomes its current index.
     */
    private void replaceClonePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto the new list before the list
                // replaces the old one.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Ignores null or empty messages.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * soundType here is a RingtoneManager type, not a menu group. The checks run in order:
     * external storage is mounted, a playlist exists, the index is valid, the item is not a live
     * stream, and, for ringtones only, the device has a phone. Each failure shows its own toast.
     * When all pass, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setSoundForItem(int itemIndex, int soundType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }

                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(
                                Audio305479.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                    else {
                        if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    Audio305479.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        else {
                            Intent serviceIntent = new Intent(Audio305479.this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);

                            startService(serviceIntent);
                        }
                    }
                }
                else {
                    Toast.makeText(
                            Audio305479.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
            else {
                Toast.makeText(
                        Audio305479.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
        else {
            Toast.makeText(
                    Audio305479.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Looks up the total-time view on first use and keeps it. Nothing happens if the view is
     * absent.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * The index becomes the playlist's current track even when nothing is started. Playback needs
     * the adapter to hold an item at that position and a service reference to exist. The service
     * then gets the playlist with autoplay off and a play intent carrying the index.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                    index);
            startService(serviceIntent);

            // Nulling titleView makes the next updatePlayerUi rewrite the title from the service's
            // now-playing text.
            titleView = null;
            // This runs only when a service reference survives but the binding is gone, for
            // example after onStop. The bind reuses the play intent, and the connection callback
            // refreshes the UI.
            if (!audioServiceBound) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
                return;
            }

            updatePlayerUi();
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted, and any other value throws
     * IllegalArgumentException. TYPE_ALARM is 4, so passing the alarm menu group value 3 here
     * would throw.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return getString(resId);
    }

    /**
     * The text is stored in statusText before the view is touched, so it survives into saved state
     * even when the title view is missing.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Registered in onStart for the two result actions of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR"
                    .equals(action)) {
            }
        }
    }

    /**
     * Applies the results of the playlist manager. A loaded or expanded playlist arrives through
     * the manager's shared static slot, not through the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean didChange = false;
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before the playlist is replaced. It is true when the service has no
                // playlist or is on the one being replaced, and only then is the new list handed
                // over unconditionally below.
                didChange = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Get repeat mode, shuffle mode before replacing playlist
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The modes come from preferences, not from the incoming list, so choices the user
                // made during the load are kept.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Audio305479_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    // Reapply repeat mode, shuffle mode
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // replaceClonePlaylist runs first and keeps the playing track's index. The
                    // unconditional setPlaylist follows only for the didChange case.
                    replaceClonePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());
                    // Only the LOADED branch saves here. The expand intent already asks the
                    // manager to save after expanding.
                    savePlaylist();

                    if (didChange) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    isPlayerUiEnabled();
                    updatePlayerUi();
                    isDebugEnabled();
                    // If playback of this list is paused, blinking restarts so the paused state
                    // stays visible after the swap.
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) {
                                    titleBlinker.start();
                                }
                            }
                        }
                    }

                    isCacheEnabled();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A failed load falls back to building the playlist again from resources through
                // the manager.
                expandPlaylist();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                didChange = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Get repeat mode, shuffle mode before replacing playlist
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Audio305479_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    // Reapply repeat mode and shuffle mode
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    replaceClonePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());

                    if (didChange) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    isCacheEnabled();
                }

                // Runs whether or not a shared playlist was found, so the refresh progress that
                // expandPlaylist started always ends.
                hideRefreshAction();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status name that PlaylistStatus lacks. Of the listed
                    // statuses only ERROR_EXPANDING acts, by stopping the refresh progress.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        case ERROR_SAVING:
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives a cache-service broadcast and calls the cache switch.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio305479_activity_title);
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
        return (this.getResources().getStringArray(R.array.activity_000_classes));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates the parent check to the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The result code from the settings screen is not used. canWriteSettings asks the system
     * again. If writing is now allowed and a request is pending, the flow continues to the
     * storage-permission stage. Otherwise the pending request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMIT_WRITE_SYSTEM) {
            if (canWriteSettings()) {
                if (pendingSoundType != -1 && pendingItemIndex != -1) {
                    requestRingtonePermission(pendingSoundType, pendingItemIndex);
                }
            }
            else {
                pendingSoundType = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        // Play hands the service this playlist and starts the current index, or index 0 when there
        // is no playlist. A player type of 0 is sent.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio305479.this, audioService.getClass());
                serviceIntent.putExtra(
                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0
                );

                serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                        0);
                startService(serviceIntent);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Audio305479.this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio305479.this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.prev) {
            // While the service plays this playlist, prev goes to the service. Otherwise only the
            // local cursor moves and the list is redrawn, so the highlight moves without starting
            // playback.
            if (isPlayingPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getPrevAction(), null, Audio305479.this, audioService.getClass());
                startService(serviceIntent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(
                        Audio305479.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
        else if (id == R.id.next) {
            // Next follows the same rule as prev, advancing the local cursor with the MANUAL
            // reason when this playlist is not playing.
            if (isPlayingPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, Audio305479.this, audioService.getClass());
                startService(serviceIntent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(
                        Audio305479.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, starting from the mode stored in
            // preferences.
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on)
                );

            }
            else {
                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off)
                );
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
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

    /**
     * Storage-permission stage of setting a sound. soundType is a menu group, which is also the
     * request code given to requestPermissions, so onRequestPermissionsResult knows the kind of
     * sound. When the permission is missing, a rationale dialog may come first. The pending fields
     * stay set until the result arrives.
     */
    private void requestRingtonePermission(int soundType, int itemIndex) {
        pendingSoundType = soundType;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(
                Audio305479.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Explain why we need permission before getting it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    Audio305479.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingSoundType holds the same group that was passed
                                        // in, since it was set at the top of this method.
                                        ActivityCompat.requestPermissions(
                                                Audio305479.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingSoundType
                                        );
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingSoundType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingSoundType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                        Audio305479.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType
                );
            }
        }
        else {
            // Maps group 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM. Any other
            // group leaves 0 and nothing is set.
            int systemSoundType = 0;
            switch (soundType) {
                case MENU_GROUP_RINGTONE:
                    systemSoundType = RingtoneManager.TYPE_RINGTONE;
                    break;

                case MENU_GROUP_NOTIFICATION_SOUND:
                    systemSoundType = RingtoneManager.TYPE_NOTIFICATION;
                    break;

                case MENU_GROUP_ALARM_SOUND:
                    systemSoundType = RingtoneManager.TYPE_ALARM;
                    break;

                default:
                    break;
            }
            if (systemSoundType != 0) {
                setSoundForItem(itemIndex, systemSoundType);
            }

            pendingSoundType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The item id is the track position from onCreateContextMenu. INVALID_POSITION, which is -1,
     * goes straight to super. Any known group that does not return earlier reaches the final
     * return true, even when its action did nothing. Only unknown groups fall through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != AdapterView.INVALID_POSITION) {
            int groupId = item.getGroupId();
            // Sets the pending item and opens the progress dialog. The fetch itself starts in
            // onPrepareDialog for that dialog.
            if (groupId == MENU_GROUP_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.source.isLiveStream();
                        pendingTrackInfoItem = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
            }
            else if (groupId == MENU_GROUP_RINGTONE) {
                // When the app may already write system settings, the flow goes straight to the
                // storage stage. Otherwise the write-settings request comes first. The same shape
                // repeats for notification and alarm sounds.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(MENU_GROUP_RINGTONE, position);
                    }
                    else {
                        requestWriteSettings(MENU_GROUP_RINGTONE, position);
                    }

                    return true;
                }
            }
            else if (groupId == MENU_GROUP_NOTIFICATION_SOUND) {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(MENU_GROUP_NOTIFICATION_SOUND, position);
                    }
                    else {
                        requestWriteSettings(MENU_GROUP_NOTIFICATION_SOUND, position);
                    }

                    return true;
                }
            }
            else if (groupId == MENU_GROUP_ALARM_SOUND) {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(MENU_GROUP_ALARM_SOUND, position);
                    }
                    else {
                        requestWriteSettings(MENU_GROUP_ALARM_SOUND, position);
                    }

                    return true;
                }
            }
            else if (groupId == MENU_GROUP_SHARE) {
                // Shares the listening-to text for the selected track as plain text. If that text
                // is empty, the app name is used instead.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String extraText = getListeningToText(audioItem);
                            if (extraText.length() == 0) {
                                extraText = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                        }
                        else {
                            Toast.makeText(
                                    Audio305479.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                    else {
                        Toast.makeText(
                                Audio305479.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
            }
            else if (groupId == MENU_GROUP_CACHE_AND_PLAY) {
                // Caches a track and starts it once cached. The play intent carries the track
                // index, the playlist id, the manager prefix, the title when present, and a nested
                // PendingIntent that reloads the playlist file. RequestCodes.next() gives each
                // PendingIntent its own request code, so the system does not merge them with
                // earlier ones that have equal intents.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                        int autoPlayRequestCode = RequestCodes.next();
                        String title = audioItem.title;
                        Intent autoPlayIntent = new Intent(
                                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                                null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                                position);
                        autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                                0);
                        if (playlist != null) {
                            autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio305479_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE",
                                    title);
                        }

                        Intent loadIntent = Audio305479_PlaylistManager.createLoadIntent(this, PLAYLIST_CACHE_FILENAME);
                        autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(
                                this,
                                autoPlayRequestCode,
                                autoPlayIntent,
                                0
                        );

                        if (autoPlayPendingIntent != null) {
                            // A bound cache service takes the download call directly. Otherwise
                            // the same request goes out as a DOWNLOAD intent with AUTOPLAY set and
                            // the PendingIntent attached.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, autoPlayPendingIntent);
                            }
                            else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                        true);
                                cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT",
                                        autoPlayPendingIntent);

                                startService(cacheIntent);
                            }

                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(
                                    Audio305479.this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        return true;
                    }
                }
            }
            else if (groupId == MENU_GROUP_CACHE_TRACK) {
                // Downloads without autoplay, by direct call or by DOWNLOAD intent. Items that
                // cannot be cached and live streams are skipped.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri);
                        }
                        else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                    audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                    false);

                            startService(cacheIntent);
                        }

                        return true;
                    }
                }
            }
            else if (groupId == MENU_GROUP_CANCEL_CACHE) {
                // Cancelling works only with a bound cache service. There is no intent fallback.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                        return true;
                    }
                }
            }
            else if (groupId == MENU_GROUP_PLAY_TRACK || groupId == MENU_GROUP_PLAY_PLAYLIST) {
                playTrackAt(position);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                return true;
            }
            else if (groupId == MENU_GROUP_PAUSE_PLAYLIST) {
                // Pause and stop apply only when the service is playing this playlist and the
                // chosen row is its current track. Otherwise the group still ends in the final
                // return true.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);

                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Audio305479.this, audioService.getClass());
                    startService(serviceIntent);
                    return true;
                }
            }
            else if (groupId == MENU_GROUP_STOP_PLAYLIST) {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);

                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio305479.this, audioService.getClass());
                    startService(serviceIntent);
                    return true;
                }
            }
            else if (groupId == MENU_GROUP_RESTART_TRACK) {
                // On the track that is playing, restart seeks the service to 0 and also clears the
                // stored cache progress. On any other row only the stored progress is reset, which
                // needs the cache service. Either change redraws the list.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }

                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
            }
            else if (groupId == MENU_GROUP_DELETE_CACHE) {
                // Deletes the cached copy, directly or through a DELETE intent when the cache
                // service is not bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.uri);
                            return true;
                        }
                        else {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                    audioItem.uri);

                            startService(deleteIntent);
                            return true;
                        }
                    }
                }
            }
            else {
                return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because onStart uses it to register the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(Audio305479.this);

        setToolbarTitle(R.string.Audio305479_activity_title);

        ViewStub topView = (ViewStub) findViewById(R.id.music_controls);
        if (topView != null) {
            topView.setLayoutResource(R.layout.music_controls);
            // With NO_ID as the inflated id, the inflated layout keeps the id from its layout
            // file, because the stub's id is not passed on.
            topView.setInflatedId(View.NO_ID);
            View inflatedView = topView.inflate();
            if (inflatedView == null) {
                topView.setVisibility(View.GONE);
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

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler. Several methods later use recyclerView without a
        // null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(Audio305479.this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means the app name's resource has not been resolved yet.
        if (appNameRes == -1) {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        // The track-info state counts as showing when the dialog was visible or a fetch was still
        // pending. Either case forces a zero-age playlist reload below.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            wasShowingTrackInfo = wasShowingTrackInfo || pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent ci = getIntent();
        if (ci != null) {
            autoPlayTrack = ci.getIntExtra("AutoPlayTrack", -1);
            ci.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the manager is not already loading, the resources decide the path. An expandable
        // playlist is loaded from the cache file through the manager. A plain one is built here at
        // once and shown.
        if (!Audio305479_PlaylistManager.isLoading(Audio305479.this)) {
            playlistExpandable = Playlist.isExpandable(
                    Audio305479.this,
                    R.array.Audio305479_track_types,
                    R.array.Audio305479_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                long expiration;
                if (showingTrackInfo || wasShowingTrackInfo) {
                    expiration = 0;
                }
                else {
                    // 24 × 60 × 60 × 1000 gives 86,400,000 ms, which is one day.
                    expiration = 24 * 60 * 60 * 1000;
                }

                refreshPlaylistCache(expiration);
            }
            else {
                // The inline build takes files, titles, descriptions and types from resource
                // arrays. It uses the modes from preferences and the activity's class name as id,
                // the same id that expandPlaylist assigns.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audio305479.this);
                expander.folder = "Audio305479/playlist_779847_647135_305479";
                Playlist.PlaylistExpander loaded = expander.fromResources(
                        Audio305479.this,
                        R.array.Audio305479_track_files,
                        R.array.Audio305479_track_titles,
                        R.array.Audio305479_track_descriptions,
                        R.array.Audio305479_track_types
                );
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getPlaylistMode();
                loaded.repeatMode = getRepeatMode();
                loaded.id = getClass().getName();
                playlist = loaded.build();

                refreshAdapter();
            }
        }
        else {
            // When the manager is still loading, for example after recreation, the flags are
            // computed only if there is no saved state, since saved state already restored them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        Audio305479.this,
                        R.array.Audio305479_track_types,
                        R.array.Audio305479_track_files
                );
                needRefreshAction = playlistExpandable;
            }

            // Show progress while loading
            if (Audio305479_PlaylistManager.isExpanding(Audio305479.this)) {
                showRefreshAction();
            }
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = ((LinearLayout) findViewById(R.id.contentAdLayout));
        AdLoader.loadContentAd(this, contentLayout);

        // Remembers the rotation of the default display.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 requests theme-derived colours until onToolbarSwatchReady supplies real ones.
        updateControlColors(-1);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog is called.
     * trackInfoView is captured at creation, and onPrepareDialog fills it on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(Audio305479.this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(Audio305479.this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so saved state no longer
                                // reopens the dialog.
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

            case GETTING_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling cancels the running fetch and removes the dialog, so the next
                        // request creates it again. If no task exists, nothing is cleared.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                });

                return progressDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Share is pinned to the action bar with an icon. The refresh item stays only when
     * needRefreshAction is true, and its reference is kept so that progress can be shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            // If set to start progress when ActionBar is ready
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentLayout = ((LinearLayout) findViewById(R.id.contentAdLayout));
        AdLoader.loadContentAd(this, contentLayout);
    }

    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The current-track item always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(
                        Audio305479.this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG
                ).show();

                handled = true;
                break;

            case R.id.refresh: {
                // Saves the list scroll before expansion replaces the adapter contents, so
                // refreshAdapter can restore it.
                savePosition();
                expandPlaylist();

                getAnalyticsEvent();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            }

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.share: {
                String title = "";
                // The share text comes from the first source that has one: the service's
                // now-playing text, followed by the uri for remote items; then the local
                // playlist's current item; and finally the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentAudioItem = audioService.getCurrentItem();
                    if (currentAudioItem != null && currentAudioItem.isRemote()) {
                        if (title.length() > 0) {
                            title += " ";
                        }

                        title += currentAudioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = getListeningToText(playlist.getCurrentItem());
                }

                if (title.length() == 0) {
                    title = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);

                startActivity(shareIntent);
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so after the mode changes the item also goes
            // to super, and super's result is returned.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio305479.this, audioService.getClass());
                    startService(serviceIntent);
                }

                handled = true;
                break;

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

    @Override
    protected void onPause() {
        super.onPause();

        // Persists the list scroll, the playlist's player state and its current index.
        savePosition();

        resumedFromRetain = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        String newline;
        super.onPrepareDialog(id, dialog);

        // Each section, whether artist, album, year, statistics or description, shows with its
        // heading and divider only when its text is non-empty, and is hidden with GONE otherwise.
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // A null or empty title shows the track_has_no_title string.
                        newline = trackInfoTitle;
                        if (newline != null && newline.length() > 0) {
                            titleTextView.setText(newline);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }

                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }

                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }

                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }

                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }

                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }

                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }

                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted because the new text is not laid out yet,
                                // and scrollTo before layout would be clamped.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });

                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }

                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
            // Chooses a fetcher for the pending item. A live stream fetches its uri with
            // HtmlFetchTask, unless isNewTrackInfo rejects it, in which case an empty result shows
            // at once. A bundled asset is read through a file descriptor. Any other item goes to
            // MetadataFetchTask. Each started task is stored in trackInfoTask so that cancel can
            // reach it.
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.source.isLiveStream()) {
                    if (isNewTrackInfo(audioItem.uri)) {
                        pendingTrackInfoItem = audioItem;
                        HtmlFetchTask.LoadCallback callback = new Audio305479StatusCallback(this, audioItem);

                        HtmlFetchTask task = new HtmlFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                    } else {
                        showTrackInfo(audioItem, TrackResult.empty());
                    }
                }
                else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new Audio305479TrackInfoCallback(this, audioItem);

                    // Read metadata of a bundled asset
                    if (audioItem.isAsset()) {
                        AssetInfoLoader task = new AssetInfoLoader(callback);
                        trackInfoTask = task;
                        try {
                            String path = audioItem.uri;

                            // Prepend the playlist folder to the filename
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor descriptor = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{descriptor});
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and a
                            // runnable is posted for this item in place of a result.
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio305479TrackInfoRunnable(this, audioItem));
                            }
                        }
                    }
                    else {
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                    }
                }
            }
            else if (handler != null) {
                handler.post(new Audio305479TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu items that match the modes stored in preferences. Repeat defaults to the
     * off item for any mode other than ONE_TRACK or ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getPlaylistMode();
                int itemId = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu group passed to requestPermissions, and the track comes from
     * pendingItemIndex. The pending fields are cleared after every result, including codes handled
     * by super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MENU_GROUP_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForItem(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case MENU_GROUP_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForItem(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case MENU_GROUP_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundForItem(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        pendingSoundType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload here. The status that the manager persisted decides the
        // action: EXPANDED expands again, and SAVED loads the cache file with a 24-hour limit.
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio305479_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                refreshPlaylistCache(24 * 60 * 60 * 1000);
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
     * Marks that the instance is being retained across a configuration change. onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        resumedFromRetain = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch is in progress, which lets onCreate and
        // onPrepareDialog restart it.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the live view only while the dialog is showing. Otherwise no
        // value is written, and onCreate falls back to 0.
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
    protected void onStart() {
        super.onStart();

        // The player type is read from preferences each time the screen starts.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindService delivers this START intent to the service's bind callback, not as a start
        // command. The actual play, pause and stop commands go through startService elsewhere.
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                    null, Audio305479.this, AudioService.class);
            startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                    0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and nulls it. This keeps one registration per start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Draws the player state at once, using any service reference kept from an earlier
        // binding, before the new connection arrives.
        updatePlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is written back unless the manager is already saving.
        if (playlistExpandable && !Audio305479_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds when the bind has completed or is still pending, so a connection in progress is
        // not leaked.
        if (audioServiceBound || bindRequested) {
            unbindService(playerConnection);
            audioServiceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling these views ends the progressUpdater loop and makes the next updatePlayerUi look
        // the views up and rewrite the title.
        titleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * -1 for the background means no swatch colour, and the controls keep their background. The
     * foreground is passed on, with -1 again meaning theme-derived colours.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        updateControlColors(foregroundColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Every item's id is the track position, which onContextItemSelected reads back. A null item
     * at a valid index still gets a menu, with the generic header and without the track-info
     * entry. Ringtone appears only on devices with a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(
                        MENU_GROUP_TRACK_INFO,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_track_info
                );
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // If we have a Phone, allow user to set Ringtone
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                        MENU_GROUP_RINGTONE,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_ringtone
                );
            }

            // Allow user to set Notification Sound
            if (notificationEnabled) {
                menu.add(
                        MENU_GROUP_NOTIFICATION_SOUND,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_notification_sound
                );
            }

            // Allow user to set Alarm Sound
            if (alarmEnabled) {
                menu.add(
                        MENU_GROUP_ALARM_SOUND,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_alarm_sound
                );
            }

            // Allow user to share track (with text)
            if (shareEnabled) {
                menu.add(
                        MENU_GROUP_SHARE,
                        position,
                        Menu.NONE,
                        R.string.audio_context_menu_share
                );
            }
        }
    }

    /**
     * Background reconciliation of cache records with the files on disk and with playback. The
     * audio field must point at the activity before execute, because doInBackground uses it
     * without a check. It returns a Boolean that says whether any record changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio305479 audio;

        @Override
        protected final Object doInBackground(Object[] aobj) {
            Playlist currentPlaylist = audio.playlist;
            boolean isChanged = false;
            // Nothing is checked without a playlist and a bound cache service.
            if (currentPlaylist != null && audio.cacheService != null) {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean queue = NetworkSettings.isQueueEnabled();
                // With a service, the playing row is the service's current item when the service
                // is on this playlist. Otherwise the empty item is used, so no row matches.
                if (audio.audioService != null) {
                    boolean isPlaylistTrack = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                    AudioItem trackItem;
                    if (isPlaylistTrack) {
                        trackItem = audio.audioService.getCurrentItem();
                    }
                    else {
                        trackItem = AudioItem.empty();
                    }

                    int size = audio.playlist.size();
                    int pos = 0;
                    while (pos < size && !isCancelled()) {
                        AudioItem item = audio.playlist.getItem(pos);
                        if (item != null) {
                            String mediaFrom = item.uri;
                            boolean atTrackItem = item.isSameAs(trackItem);
                            if (audio.cacheService.contains(mediaFrom)) {
                                CacheItem cacheItem = audio.cacheService.getItem(mediaFrom);
                                // A cached flag survives only while storage is readable and the file
                                // still exists. Otherwise it is cleared.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && audio.isCachedFileValid(cacheItem.fileName))) {
                                        audio.cacheService.setDownloaded(mediaFrom, false);
                                        isChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download is marked cached under the same storage
                                    // and file test. If the test fails the record goes back to
                                    // NONE.
                                    if (storageAvailable && audio.isCachedFileValid(cacheItem.fileName)) {
                                        audio.cacheService.setDownloaded(mediaFrom, true);
                                    }
                                    else {
                                        audio.cacheService.setState(mediaFrom, CacheItem.CacheState.NONE);
                                    }

                                    isChanged = true;
                                }

                                // The state comes from the record fetched before the updates
                                // above. With queueing on, QUEUED tracks start downloading.
                                // PLAYING or STREAMING records that are not the playing row are
                                // set to STOPPED.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (queue && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        audio.cacheService.download(item.uri);
                                    }
                                }
                                else if ((
                                        cacheState == CacheItem.CacheState.PLAYING
                                                || cacheState == CacheItem.CacheState.STREAMING
                                ) && (!isPlaylistTrack || !atTrackItem)) {
                                    audio.cacheService.setState(mediaFrom, CacheItem.CacheState.STOPPED);
                                    isChanged = true;
                                }
                            }

                            // The playing row mirrors the service: STREAMING or PLAYING while
                            // playing, and PAUSED while paused. A stopped service leaves the
                            // record unchanged.
                            if (isPlaylistTrack && atTrackItem) {
                                // Set state based on audio service state
                                if (audio.audioService.isPlaying()) {
                                    if (audio.audioService.isStreaming()) {
                                        audio.cacheService.setState(mediaFrom, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        audio.cacheService.setState(mediaFrom, CacheItem.CacheState.PLAYING);
                                    }

                                    isChanged = true;
                                }
                                else if (audio.audioService.isPaused()) {
                                    audio.cacheService.setState(mediaFrom, CacheItem.CacheState.PAUSED);
                                    isChanged = true;
                                }
                            }
                        }

                        pos++;
                    }
                }
                else {
                    // Without a player service, only the file checks run.
                    int size = audio.playlist.size();
                    int pos = 0;
                    while (pos < size && !isCancelled()) {
                        AudioItem item = audio.playlist.getItem(pos);
                        if (item != null) {
                            String mediaFrom = item.uri;
                            if (audio.cacheService.contains(mediaFrom)) {
                                CacheItem cacheItem = audio.cacheService.getItem(mediaFrom);
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && audio.isCachedFileValid(cacheItem.fileName))) {
                                        audio.cacheService.setDownloaded(mediaFrom, false);
                                        isChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && audio.isCachedFileValid(cacheItem.fileName)) {
                                        audio.cacheService.setDownloaded(mediaFrom, true);
                                    }
                                    else {
                                        audio.cacheService.setState(mediaFrom, CacheItem.CacheState.NONE);
                                    }

                                    isChanged = true;
                                }
                            }
                        }

                        pos++;
                    }
                }
            }
            else if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }

            return new Boolean(isChanged);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean isChanged = (Boolean) param;

            // The list is redrawn only when the task was not cancelled and at least one record
            // changed.
            if (!isCancelled() && isChanged && audio.recyclerView != null) {
                RecyclerView.Adapter adapter = audio.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless this screen's playlist is the one loaded in the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                        0);
                // The state extra must be present and must name a PlaybackState, because valueOf
                // throws on null or on an unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the now-playing text, the pause button and a zeroed
                    // position, and stops any blinking.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        hideTitleBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    // Stopped resets the position and buttons. It blanks the title unless the
                    // title already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        hideTitleBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:
                        isPlayerUiEnabled();
                        updatePlayerUi();

                        updatePlayPauseButtons(true);
                        hideTitleBlink();

                        break;

                    // Paused shows the play button and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();

                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so row indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates reach the bar only while a seek bar is cached. A missing extra
                // reads as 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    isDebugEnabled();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                isNowPlayingEnabled();
                // Empty text becomes the no_track string. When the service is stopped and the
                // title shows something else, the text is blanked. For example, stopped with title
                // "Song A" gives "".
                String nowPlayingText = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else {
                    if (audioService != null) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED"
                    .equals(action)) {

            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR"
                    .equals(action)) {
                // A player error message replaces the title.
                String errorMessage = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Asks the manager to expand the playlist from the resource arrays and then save it. Before
     * the service starts, a playlist built with this screen's folder, source, modes and id is
     * placed in the shared slot. The progress on the refresh item runs until the EXPANDED or error
     * broadcast hides it.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio305479_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audio305479.this);
        expander.folder = "Audio305479/playlist_779847_647135_305479";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audio305479_PlaylistManager.setSharedPlaylist(expander.build());
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio305479_track_files);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio305479_track_titles);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio305479_track_descriptions);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio305479_track_types);

        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                PLAYLIST_CACHE_FILENAME);
        serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(serviceIntent);

        showRefreshAction();
    }

    /**
     * The adapter is created once. Later calls only swap in the current playlist. The stored list
     * index then restores the scroll.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    Audio305479.this,
                    Audio305479.this,
                    Audio305479.this,
                    playlist,
                    R.layout.audio_list_row_audio305479
            ));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Reads the activity-private preferences that savePosition writes, not the file that
        // getPrefs names.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }

        // Autoplay only if the service is stopped, or paused on another playlist
        if (playlist == null) {
            return;
        }

        if (audioService == null) {
            return;
        }

        // The autoplay index plays only when the service is stopped, or paused on another
        // playlist. For example, with index 4 and the service paused on this playlist, nothing
        // starts, yet the index is still cleared.
        if (autoPlayTrack >= 0) {
            boolean isPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isPlaylistTrack)) {
                playTrackAt(autoPlayTrack);
            }

            autoPlayTrack = -1;
            autoPlayPending = false;
        }
        else if (autoPlayPending) {
            boolean isPlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isPlaylistTrack)) {
                playTrackAt(0);
            }

            autoPlayPending = false;
        }
    }

    /**
     * Named preferences that hold the shuffle and repeat modes. They are separate from the
     * activity-private file used for the scroll index.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * The stored name defaults to OFF, and valueOf throws on a name RepeatMode lacks. The
     * fallbacks to the playlist, the service or OFF apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        String savedMode = null;
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            savedMode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(savedMode);
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = null;
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            savedMode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first fully visible row, or 0 when none is, under listIndex. When there is a
     * playlist, it also stores the playlist's player state and current index. Nothing is written
     * without a layout manager.
     */
    private void savePosition() {
        int position = 0;
        if (layoutManager != null) {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * True only when the service is known and holds a playlist that isSamePlaylist matches this
     * screen's.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before API 23 apps do not need the runtime write-settings grant, so this returns true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only an explicit PHONE_TYPE_NONE counts
     * as no phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view. Before the menu exists, it only records the request,
     * which onCreateOptionsMenu replays.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The recorded request is cleared even when there is no menu item to collapse.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up if needed, then zeroes it and the time text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * The seek bar is looked up again on every call, because onStop nulls it. The bar is enabled
     * only while the service plays this playlist. Its maximum is the track duration, in the same
     * units as the position. The title is rewritten only when the view is not cached or shows
     * no_track, so a title set by a broadcast is kept. A position or duration of -1 shows as 0:00,
     * and a playing service starts the one-second ticker.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    else if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    String text = "0:00";
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    }
                    else {
                        seekBar.setProgress(0);
                    }

                    setCurrentTimeText(text);

                    int length = audioService.getDuration();
                    text = "0:00";
                    if (length != -1) {
                        text = TimeFormatter.format(length);
                    }

                    setTotalTimeText(text);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only changes made by the user seek. Programmatic progress updates also
                        // arrive here and must be filtered out, or each tick would seek.
                        if (!fromUser || audioService == null) {
                            return;
                        }

                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }

                        setCurrentTimeText(TimeFormatter.format(progress));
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
            else {
                // When this screen's playlist is not playing, every control falls back to its idle
                // state and the list is redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                hideTitleBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist is placed in the shared slot before the SAVE intent starts the manager, so the
     * manager can read it from there.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305479.PlaylistManager.action.SAVE",
                null, this, Audio305479_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                PLAYLIST_CACHE_FILENAME);
        Audio305479_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Stops the blinker only once the time view has been looked up, and forces the view visible so
     * blinking does not leave it hidden.
     */
    private void hideTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the modes stored in preferences on the shuffle and repeat indicators.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }
}
