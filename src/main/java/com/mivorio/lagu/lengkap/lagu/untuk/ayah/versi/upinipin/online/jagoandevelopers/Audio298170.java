/*
 * Shows an audio playlist in a RecyclerView with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService instead of playing audio itself.
 * onCreate either builds a fixed playlist from resource arrays or asks Audio298170_PlaylistManager
 * to load or expand one, and the manager answers with local broadcasts that
 * PlaylistManagerReceiver applies to both the activity and the service. onStart binds the service
 * and registers the receivers, and onStop saves, cancels, unbinds and unregisters them, so
 * service-facing code checks audioService for null. A long press on a row offers track info,
 * sharing, and setting the track as a ringtone, notification or alarm sound; the sound actions
 * pass through the write-settings and storage-permission prompts, and pendingRequestCode and
 * pendingTrackIndex carry the choice across them. Shuffle and repeat modes are kept in shared
 * preferences and reapplied to each playlist the activity receives.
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

/**
 * Acts as its own click listener for the player buttons and as both PlaylistAdapter listener
 * types, so the adapter created in refreshPlaylistView reports row taps to onItemClick and long
 * presses to onCreateContextMenu here. audioService is assigned only when the player connection
 * completes and is cleared in onDestroy, which is why most methods guard it.
 */
public class Audio298170 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener
{
    private static boolean enabled = true;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable passes it
     * this activity and a fixed key.
     */
    private static MivorioActivity.ParentActivityChecker parentReachability = new MivorioActivity.ParentActivityChecker();

    /**
     * Resolved once in onCreate and used by both share paths as the fallback source of text
     * through ThemeHelper.getAppName.
     */
    int appNameRes = -1;

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio298170_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Lowercases the fixed type name and appends a suffix, giving "audio_event";
     * getActivityTypeForAnalytics returns the same type name before lowercasing.
     */
    private static String analyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * These codes double as runtime-permission request codes and must keep the same values as
     * MENU_GROUP_RINGTONE, MENU_GROUP_NOTIFICATION_SOUND and MENU_GROUP_ALARM_SOUND:
     * onContextItemSelected passes a menu group to saveSoundWhenPermitted, which switches on these
     * constants, and onRequestPermissionsResult matches the returned code against them. For
     * example, group 2 arrives as request code 2 and ends in setRingtone with TYPE_NOTIFICATION.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION_SOUND = 2;
    private static final int PERMISSION_REQUEST_ALARM_SOUND = 3;

    /**
     * Each context-menu item carries its action in the group id and the track position in the item
     * id, and onContextItemSelected reads both. onCreateContextMenu here adds only groups 6, 1, 2,
     * 3 and 4; onContextItemSelected also handles the cache groups 11 to 19 if items with those
     * groups reach it.
     */
    protected static final int MENU_GROUP_RINGTONE = 1;
    protected static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    protected static final int MENU_GROUP_ALARM_SOUND = 3;
    protected static final int MENU_GROUP_SHARE = 4;
    protected static final int MENU_GROUP_TRACK_INFO = 6;
    protected static final int MENU_GROUP_CACHE_START_PLAYING = 11;
    protected static final int MENU_GROUP_CACHE_START_LOADING = 12;
    protected static final int MENU_GROUP_CACHE_CANCEL_LOADING = 13;
    protected static final int MENU_GROUP_CACHE_PLAY_NOW = 14;
    protected static final int MENU_GROUP_PLAY_SINGLE_TRACK = 15;
    protected static final int MENU_GROUP_CACHE_PAUSE_PLAYING = 16;
    protected static final int MENU_GROUP_CACHE_STOP_PLAYING = 17;
    protected static final int MENU_GROUP_CACHE_REWIND = 18;
    protected static final int MENU_GROUP_CACHE_DELETE = 19;

    /**
     * Set and cleared by cacheConnection.
     */
    private boolean cacheBound;

    /**
     * Uses go through null checks or isPlayingThisPlaylist, because the reference is absent until
     * the first bind completes and after onDestroy; onServiceDisconnected leaves it set.
     */
    private AudioService audioService;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Mirrors the text last passed to setTrackTitle, even when the title view is missing, so it
     * survives recreation under the StatusText key; several paths compare it with the no_track
     * string to decide whether a real title is showing.
     */
    private String statusText;
    /**
     * onStop cancels it if set and drops the reference.
     */
    private CacheSyncTask playlistSyncTask;

    protected LinearLayoutManager trackLayoutManager;
    protected RecyclerView trackList;

    /**
     * Found in onCreateOptionsMenu only when needRefreshAction is true and set to null when the
     * item is removed; the spin helpers skip it while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh animation asked for before the menu item existed: startRefreshAnimation
     * sets it when refreshMenuItem is null, and onCreateOptionsMenu starts the animation once the
     * item is found. It is also saved across recreation.
     */
    private boolean refreshSpinning;

    /**
     * Last swatch colour from onToolbarSwatchReady, used as the player controls' background.
     */
    private int toolbarSwatchColor;

    /**
     * needRefreshAction keeps or removes the refresh menu item; playlistExpandable marks a
     * playlist that comes from Audio298170_PlaylistManager rather than straight from resource
     * arrays, which selects the load, save and restart paths.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * The playlist shown in the list. onServiceConnected may replace it with the service's own
     * instance and PlaylistManagerReceiver with the manager's copy, so an older reference can go
     * stale across those callbacks.
     */
    private Playlist playlist;

    /**
     * Carry a sound request across the write-settings and storage-permission round trips; -1 in
     * either means nothing is pending. pendingRequestCode holds one of the values 1 to 3 shared by
     * the menu groups and the permission codes.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Cleared when the cache service disconnects.
     */
    private PlaybackHolder serviceHolder;
    /**
     * Reread from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused afterwards, so a new message changes the text
     * of the same toast.
     */
    private Toast toast = null;

    /**
     * Placeholders until applyToolbarColors runs at the end of onCreate; primaryColor tints active
     * controls and secondaryColor the inactive shuffle and repeat states.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;

    /**
     * Looked up lazily and may stay null when the layout lacks the view; trackTitleView and
     * progressBar are cleared in onStop and looked up again by later calls.
     */
    private ImageButton pauseButton;
    private ImageButton playButton;
    private SeekBar progressBar;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * serviceBinding is set just before bindService and serviceBound when the connection arrives;
     * onStart binds only while both are false, and onStop unbinds if either is set, so a bind that
     * has not yet connected is still released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Set by onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * A request to start track 0 once both the playlist and the service are ready; whichever of
     * onServiceConnected or refreshPlaylistView acts on it clears it, and a pending auto-play
     * index takes precedence.
     */
    private boolean playAfterRefresh;

    /**
     * Switches for the context-menu sound and share actions and the share action bar item; the
     * menu flags are checked both when the menu is built and when an item is chosen.
     */
    private boolean notificationSoundMenuEnabled = true;
    private boolean alarmSoundMenuEnabled = true;
    private boolean ringtoneMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = true;

    /**
     * Current phase of the pause blink, flipped on every blinker tick.
     */
    private boolean titleBlinkOn = false;

    /**
     * Created along with the activity, so it posts to the thread that built the activity;
     * showTrackInfo and the track-info error paths use it to run dialog work after the current
     * call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Track to start once the service and playlist are ready, read from the AutoPlayTrack extra;
     * -1 means none, and the first consumer resets it so it plays only once.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Display rotation when onCreate ran; stays -1 if no display was returned.
     */
    private int initialRotation = -1;

    /**
     * Connects the activity to the player service; once bound, it reconciles this activity's
     * playlist with whatever the service already holds and then runs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder carries a reference to the service; the null checks that follow cover a
            // get() that yields nothing.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Brings the controls in line with the service's current state before any playlist
            // changes below.
            refreshPlayerUi();
            // A service already paused on this playlist gets the same blink that
            // AudioServiceReceiver starts on a Paused broadcast.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (titleBlinker != null)
                {
                    titleBlinker.start();
                }
            }

            // An empty service receives this playlist without auto-play. A service already holding
            // the same playlist has its instance adopted, so the list shows the service's current
            // index and state; a service playing a different playlist is left untouched.
            if (playlist != null && audioService != null)
            {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else
                {
                    if (playlist.isSamePlaylist(currentPlaylist))
                    {
                        // From here both sides point at one playlist object, so cursor and state
                        // changes made by either are visible to the other.
                        playlist = currentPlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) trackList.getAdapter();
                        if (playlistAdapter != null)
                        {
                            playlistAdapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                // The auto-play index wins over playAfterRefresh; both are cleared so a later
                // reconnect does not start playback again.
                if (autoPlayTrackIndex >= 0)
                {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    playAfterRefresh = false;   // Ignored because autoPlayTrackIndex overrides.
                }
                else if (playAfterRefresh)
                {
                    playTrack(0);
                    playAfterRefresh = false;
                }
            }

            // The icons are set from the saved preferences only after the playlist question is
            // settled.
            updateShuffleIcon(getSavedShuffleMode());
            updateRepeatIcon(getSavedRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * On connect it first merges the shared cache file and then switches to this activity's own
     * cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.useCacheFile("Audio298170_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            // Losing the cache service also drops serviceHolder.
            serviceHolder = null;
        }
    };

    // Blinks the current time while playback is paused.
    private BlinkController titleBlinker = new BlinkController(new Runnable()
    {
        @Override
        public void run()
        {
            // Each tick flips the current-time label between visible and invisible;
            // resetTitleBlink stops the ticks and forces the label visible, so it does not stay
            // hidden once playback resumes or stops.
            if (currentTimeView != null)
            {
                if (titleBlinkOn)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Toggled after the visibility is applied, so the next tick shows the opposite
                // state.
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    /**
     * Builds the screen and decides where the playlist comes from: when the manager is idle it
     * either asks it to load a saved expandable playlist or builds a fixed one from resource
     * arrays; when the manager is busy it waits for its broadcast. Service binding and receiver
     * registration are left to onStart, which runs next.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed by onStart and onStop to register and unregister the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio298170_activity_title);

        // Add the player controls layout to the main layout.
        ViewStub layoutStub = (ViewStub)findViewById(R.id.music_controls);
        // Inflates the music_controls layout in place of the stub; NO_ID leaves the inflated root
        // with the id from its own layout rather than one set by the stub.
        if (layoutStub != null)
        {
            layoutStub.setLayoutResource(R.layout.music_controls);
            layoutStub.setInflatedId(View.NO_ID);
            View inflated = layoutStub.inflate();
            if (inflated == null)
            {
                layoutStub.setVisibility(View.GONE);
            }
        }

        // The buttons may already be cached from an earlier lookup; each control routes to onClick
        // in this activity.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            repeatIndicator.setOnClickListener(this);
        }

        // Setup RecyclerView
        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter changes do not alter the RecyclerView's own size, letting it skip
        // remeasuring itself.
        trackList.setHasFixedSize(true);
        trackLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(trackLayoutManager);

        // -1 marks the app name's resource as not yet resolved.
        if (appNameRes == -1)
        {
            appNameRes = ThemeHelper.getAppNameRes(this);
        }

        // True when recreation happens while a track-info fetch was running; together with
        // showingTrackInfo it forces a fresh playlist load below.
        boolean gettingTrackInfo = false;
        // Keys mirror those written by onSaveInstanceState; a missing key yields null, false or 0.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restores the last title so the player bar shows it before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // A refresh spin pending at save time is restarted when the options menu is created.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // AutoPlayTrack selects a track to play once everything is ready; -1 when absent.
        Intent launchedBy = getIntent();
        if (launchedBy != null)
        {
            autoPlayTrackIndex = launchedBy.getIntExtra("AutoPlayTrack", -1);
            launchedBy.getBooleanExtra("fromNotification", false);
        }
        // Playback starts after a refresh only if something sets this later.
        playAfterRefresh = false;

        // 24 hours in milliseconds: 1000 × 24 × 60 × 60 = 86,400,000.
        long playlistMaxAge = 1000 * 24 * 60 * 60;  // 1 day
        // Only when the manager is neither loading nor expanding does the activity start work of
        // its own; otherwise the running job's result arrives through PlaylistManagerReceiver.
        if (!Audio298170_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio298170_track_types, R.array.Audio298170_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Normally the saved playlist may be up to one day old; while a track-info dialog
                // is showing, or its fetch was interrupted by recreation, the max age becomes 0.
                // For example, showingTrackInfo true gives requestPlaylistLoad(0).
                requestPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? playlistMaxAge : 0);
            }
            else
            {
                // A non-expandable playlist is built at once from the four resource arrays, in the
                // same folder and with the saved modes; its id is the class name, the same id
                // expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audio298170/playlist_779847_647135_298170";
                Playlist.PlaylistExpander loaded = expander.fromResources(this,
                        R.array.Audio298170_track_files, R.array.Audio298170_track_titles,
                        R.array.Audio298170_track_descriptions, R.array.Audio298170_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getSavedShuffleMode();
                loaded.repeatMode = getSavedRepeatMode();
                loaded.id = getClass().getName();
                playlist = loaded.build();

                // Shows the list and runs any pending auto-play if a service is already bound;
                // otherwise onServiceConnected handles it.
                refreshPlaylistView();
            }
        }
        else
        {
            // On a fresh start the flags are computed from the resource arrays; after recreation
            // the restored values are kept. A running expansion restarts the refresh spinner,
            // which PLAYLIST_EXPANDED or an expanding error stops.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio298170_track_types,
                        R.array.Audio298170_track_files);
            }
            if (Audio298170_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads a content ad into contentAdLayout; onDelayedAdLoad repeats this call.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            initialRotation = display.getRotation();
        }

        // -1 tells applyToolbarColors to take colours from the toolbar theme until
        // onToolbarSwatchReady supplies a text colour.
        applyToolbarColors(-1);
    }

    /**
     * Looks the view up on first use and skips the update when the layout has no such view;
     * setTotalTimeText works the same way.
     */
    private void setCurrentTimeText(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Seeds the manager with a playlist built from a fresh expander carrying this activity's
     * folder, id and saved modes, then asks the manager service to fill it from the resource
     * arrays and save the result to Audio298170_playlist.json. The reply is PLAYLIST_EXPANDED, or
     * an ERROR broadcast with ERROR_EXPANDING status; both stop the spinner started at the end.
     */
    private void expandPlaylist()
    {
        Intent intentReady = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio298170_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audio298170/playlist_779847_647135_298170";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getSavedShuffleMode();
        expander.repeatMode = getSavedRepeatMode();
        expander.id = getClass().getName();
        // Stored before startService, so it is in place by the time the intent is delivered.
        Audio298170_PlaylistManager.setCurrentPlaylist(expander.build());

        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio298170_track_files);
        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio298170_track_titles);
        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio298170_track_descriptions);
        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio298170_track_types);
        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298170_playlist.json");
        intentReady.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intentReady);

        startRefreshAnimation();
    }

    /**
     * Asks the manager to load the saved playlist file, passing how old it may be in milliseconds;
     * PLAYLIST_LOADED installs the result and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.action.LOAD",
                null, this, Audio298170_PlaylistManager.class);
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298170_playlist.json");
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Puts the playlist into the adapter, creating it on first use, scrolls to the row saved by
     * savePlaybackState, then starts a pending auto-play track or track 0. Playback begins only if
     * the service is stopped, or paused on a playlist that isSamePlaylist does not match; a
     * service paused on this same playlist is not restarted. Example: autoPlayTrackIndex 2 with
     * the service paused on another playlist plays track 2 and resets the index to -1.
     */
    private void refreshPlaylistView()
    {
        if (trackList == null)
        {
            return;
        }

        if (trackList.getAdapter() == null)
        {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio298170));
        }
        else
        {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)trackList.getAdapter();
            if (playlistAdapter != null)
            {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // listIndex lives in the activity's own preferences, not in the named file used for
        // shuffle and repeat.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (trackLayoutManager != null)
            {
                trackLayoutManager.scrollToPosition(scrollIndex);
            }
        }

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrackIndex >= 0)
            {
                boolean isNewPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isNewPlaylist))
                {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else
            {
                // With no pending request nothing plays and the method returns here.
                if (!playAfterRefresh)
                {
                    return;
                }
                boolean isNewPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isNewPlaylist))
                {
                    playTrack(0);
                }
            }
            // Cleared after any attempt, whether or not playback started.
            playAfterRefresh = false;
        }
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState still stores the
     * latest title.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the player bar from the service: with no service, or one playing another playlist,
     * everything shows zero and no_track; otherwise the seek bar takes the track's duration and
     * position, the times are formatted, and progressUpdater is scheduled a second later while the
     * service plays. The seek bar is looked up on every call because onStop clears it.
     */
    private void refreshPlayerUi()
    {
        progressBar = (SeekBar)findViewById(R.id.seekbar);

        if (progressBar == null)
        {
            return;
        }
        if (audioService == null || !isPlayingThisPlaylist())
        {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTitleBlink();

            // Redraws the rows against the reset state.
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        progressBar.setEnabled(true);
        if (audioService.hasTrack())
        {
            // The seek bar counts in the same units as getDuration and getCurrentPosition, so a
            // dragged position passes straight to seekTo.
            progressBar.setMax(audioService.getDuration());
            // The service's now-playing text replaces the title only when none is showing yet or
            // it reads no_track; playTrack nulls trackTitleView to force this replacement after a
            // track change.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int currentPosition = audioService.getCurrentPosition();
            // -1 means the service has no position yet, shown as 0:00.
            if (currentPosition != -1)
            {
                progressBar.setProgress(currentPosition);
                setCurrentTimeText(TimeFormatter.format(currentPosition));
            }
            else
            {
                progressBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int trackDuration = audioService.getDuration();
            setTotalTimeText(trackDuration != -1 ? TimeFormatter.format(trackDuration) : "0:00");

            if (audioService.isPlaying())
            {
                // Starts the once-a-second loop; progressUpdater reschedules itself only while the
                // service keeps playing.
                progressBar.postDelayed(progressUpdater, 1000);
            }
        }
        else
        {
            progressBar.setProgress(0);
        }

        // Only user drags seek; the service is moved only when it plays this playlist, but the
        // time label follows the thumb either way.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser && audioService != null)
                {
                    if (isPlayingThisPlaylist())
                    {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Last, so the play and pause buttons match the service once the bar is set up.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Needs the current-time view; without it neither the blinker nor the visibility is touched.
     */
    private void resetTitleBlink()
    {
        if (titleBlinker != null && currentTimeView != null)
        {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text for a track. With a title, any present album, artist and year follow in
     * parentheses, comma separated, and remote tracks add their URI: title "Song", album "Live",
     * artist "Band" and no year gives "Song (Live, Band)". With no title the URI alone is used.
     * The result is then wrapped in the listening_to string, even when the description is empty or
     * the item is null.
     */
    private String describeTrack(AudioItem selected)
    {
        String trackDescription = "";
        if (selected != null)
        {
            String title = selected.title;
            if (title != null && title.length() > 0)
            {
                String album = selected.album;
                String artist = selected.artist;
                String year = selected.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear)
                {
                    title += " (";
                    if (haveAlbum)
                    {
                        title += album;
                        if (haveArtist)
                        {
                            title += ", " + artist;
                        }
                        if (haveYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (haveArtist)
                    {
                        title += artist;
                        if (haveYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        title += year;
                    }
                    title += ")";
                }
                if (selected.isRemote())
                {
                    if (title.length() > 0)
                    {
                        title += " ";
                    }
                    title += selected.uri;
                }
                trackDescription = title;
            }
            else
            {
                String uri = selected.uri;
                if (uri != null && uri.length() > 0)
                {
                    trackDescription = selected.uri;
                }
            }
        }
        trackDescription = getString(R.string.listening_to, trackDescription);
        return trackDescription;
    }

    /**
     * Hands the current playlist to the manager and asks it to write Audio298170_playlist.json;
     * the manager replies with PLAYLIST_SAVED or an ERROR broadcast.
     */
    private void savePlaylist()
    {
        Intent i = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.action.SAVE",
                null, this, Audio298170_PlaylistManager.class);
        i.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298170_playlist.json");
        Audio298170_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Shuffle and repeat modes live in this named preferences file rather than in getPreferences,
     * which holds the list position and player state.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved shuffle mode, defaulting to SEQUENTIAL when none was stored. Enum.valueOf
     * never returns null and throws on an unknown name, so the fallback chain below (playlist,
     * then service, then SEQUENTIAL) is reached only when no preferences object is returned.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Same scheme as getSavedShuffleMode for the repeat mode, with OFF as the default.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Saves the first fully visible row, and the playlist's player state and current index, to the
     * activity's preferences; refreshPlaylistView scrolls back to that row. commit writes
     * synchronously, so the values are stored before the caller continues.
     */
    private void savePlaybackState()
    {
        if (trackLayoutManager == null)
        {
            return;
        }

        // NO_POSITION, as with an empty list, is stored as row 0.
        int scrollIndex = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (scrollIndex == RecyclerView.NO_POSITION)
        {
            scrollIndex = 0;
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", scrollIndex);
                if (playlist != null)
                {
                    prefsEditor.putString("playerState", playlist.playerState.name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * Refreshes the seek bar and time once per run and posts itself again a second later only
     * while the service is playing, so the loop ends on its own after a pause or stop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null)
            {
                return;
            }

            if (progressBar != null)
            {
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1)
                {
                    progressBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    progressBar.setProgress(currentPosition);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    progressBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * True only when a service is bound and holds a playlist that isSamePlaylist matches with this
     * activity's; broadcasts, the seek bar and prev/next use it to ignore other playlists.
     */
    private boolean isPlayingThisPlaylist()
    {
        if (audioService == null || playlist == null)
        {
            return false;
        }

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks for the file at the cache service's path for the name; false when the cache service
     * is not connected or the name is null or empty.
     */
    private boolean cachedFileExists(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * Applies a shuffle mode to this activity's playlist and to the service's playlist, updates
     * the icon, persists the choice and shows a toast when a message is given. Choosing SHUFFLE
     * shuffles the activity's playlist, and the service's playlist only when its order differs
     * afterwards, so one shared object is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String messageOnSet)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist currentlyPlaying = null;
        if (audioService != null)
        {
            currentlyPlaying = audioService.getPlaylist();
        }
        if (currentlyPlaying != null)
        {
            currentlyPlaying.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                // If the user reshuffles the same playlist that the service is already playing,
                // then there's nothing extra we need to do here.
                boolean sharedPlaylist = playlist != null && currentlyPlaying.hasSameOrder(playlist);
                if (!sharedPlaylist)
                {
                    // Since this is not the activity's own playlist, we need to shuffle.
                    currentlyPlaying.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);

        // Remember the user's setting across app invocations
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }

        if (messageOnSet != null && messageOnSet.length() > 0)
        {
            showToast(messageOnSet);
        }
    }

    /**
     * SHUFFLE keeps the drawable already set and only switches the tint to primaryColor; other
     * modes set the shuffle drawable with secondaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            int color;
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the repeat mode to the service and to the activity's playlist, updates the icon and
     * persists the mode in the named preferences file.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String messageOnSet)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        // Remember the user's setting across app invocations
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (messageOnSet != null && messageOnSet.length() > 0)
        {
            showToast(messageOnSet);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable and ALL_TRACKS the repeat drawable, both tinted
     * primaryColor; OFF shows the repeat drawable in secondaryColor. The final setColorFilter
     * decides the tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            int color = secondaryColor;
            switch (repeatMode)
            {
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows one of play and pause. A playing service counts only if it plays this playlist, so
     * playback started elsewhere leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a track by index: the playlist's cursor moves first, the item is read from the
     * adapter as a check, then the service receives this playlist and a play intent carrying the
     * index. If the service is not bound yet, the same intent is used to bind; otherwise the
     * player bar refreshes at once. The service is not touched when the adapter lacks the item or
     * no service reference exists.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        AudioItem newTrack = null;
        if (adapter != null)
        {
            newTrack = (AudioItem) adapter.getItem(index);
        }
        if (newTrack != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", index);
            startService(intent);

            // Forces refreshPlayerUi to take the new now-playing text instead of keeping the old
            // title.
            trackTitleView = null;
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlayerUi();
            }
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones only, that the device has telephony; each
     * failure shows a toast and returns. The work goes to SetRingtoneService with the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setRingtone(int index, int ringtoneType)
    {
        String sdState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdState))
        {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(index))
        {
            item = playlist.getItem(index);
        }
        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.source.isLiveStream())
        {
            String errorMessage = getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * ringtoneType here is a request code 1 to 3 (PERMISSION_REQUEST_*), not a RingtoneManager
     * type. It is saved as pending; without storage permission the activity asks for it, after a
     * rationale dialog when the platform wants one, and the answer arrives in
     * onRequestPermissionsResult. With permission it maps the code to a RingtoneManager type and
     * calls setRingtone directly: code 3 becomes TYPE_ALARM.
     */
    private void saveSoundWhenPermitted(final int ringtoneType, final int trackIndex)
    {
        pendingRequestCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        int permitted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permitted != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selection)
                            {
                                switch(selection)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio298170.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else
            {
                // Uses the same 1 to 3 value as request code, so onRequestPermissionsResult can
                // tell which sound was asked for.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
            // Returns with the request still pending; it is completed or cleared when the user
            // answers.
            return;
        }

        switch(ringtoneType)
        {
            case PERMISSION_REQUEST_RINGTONE:
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_ALARM_SOUND:
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Clears the pending request after direct handling.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Finishes a storage-permission request started by saveSoundWhenPermitted, using the track
     * index saved then; an empty result array, as on an interrupted request, counts as denied.
     * Pending state is cleared for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * One listener serves both yes and no, telling them apart by the button constant; closing the
     * dialog without a button calls only the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener yesNo, DialogInterface.OnCancelListener cancel)
    {
        android.support.v7.app.AlertDialog.Builder d = new android.support.v7.app.AlertDialog.Builder(this);
        d.setMessage(message)
                .setPositiveButton(android.R.string.yes, yesNo)
                .setNegativeButton(android.R.string.no, yesNo)
                .setOnCancelListener(cancel);
        android.support.v7.app.AlertDialog c = d.create();
        c.show();
    }

    /**
     * Turns a RingtoneManager type into its display name; any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int messageStringId;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                messageStringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                messageStringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                messageStringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(messageStringId);
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; otherwise a phone type of NONE means
     * the device has none.
     */
    private boolean hasTelephony()
    {
        boolean yes = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null)
        {
            yes = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return yes;
    }

    /**
     * Ignores null or empty messages.
     */
    private void showToast(String msg)
    {
        if (msg == null || msg.length() == 0)
        {
            return;
        }
        if (toast == null)
        {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null)
        {
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int itemPosition)
    {
        if (itemPosition < 0)
        {
            return;
        }

        playTrack(itemPosition);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row. Every item uses the row position as its id so
     * onContextItemSelected knows the track, and the group id names the action. Invalid positions
     * add nothing. The ringtone entry appears only on devices with telephony, matching the check
     * setRingtone makes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int itemPosition)
    {
        if (playlist == null || !playlist.isValidIndex(itemPosition))
        {
            return;
        }

        AudioItem track = playlist.getItem(itemPosition);
        if (track != null)
        {
            contextMenu.setHeaderTitle(track.title);
            contextMenu.add(MENU_GROUP_TRACK_INFO, itemPosition, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneMenuEnabled)
        {
            if (hasTelephony())
            {
                contextMenu.add(MENU_GROUP_RINGTONE, itemPosition, 0, R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationSoundMenuEnabled)
        {
            contextMenu.add(MENU_GROUP_NOTIFICATION_SOUND, itemPosition, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundMenuEnabled)
        {
            contextMenu.add(MENU_GROUP_ALARM_SOUND, itemPosition, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareMenuEnabled)
        {
            contextMenu.add(MENU_GROUP_SHARE, itemPosition, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches on the item's group id with the track position from its item id; an id of -1 goes
     * to the superclass. Sound actions first need write-settings access on API 23 and up, then
     * storage permission. A handled group returns true, and a disabled or failed group falls
     * through to the final return, which also reports true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
        {
            return super.onContextItemSelected(item);
        }

        int menuGroup = item.getGroupId();
        switch (menuGroup)
        {
            default:
                return super.onContextItemSelected(item);

            // Remembers the track and shows the progress dialog; onPrepareDialog for id 3 then
            // starts the fetch, which ends in showTrackInfo.
            case MENU_GROUP_TRACK_INFO:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null)
                        {
                            boolean selectedIsLive = selected.source.isLiveStream();

                            pendingTrackInfoItem = selected;
                            showDialog(3);
                        }
                    }
                    return true;
                }
            case MENU_GROUP_RINGTONE:
                if (ringtoneMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveSoundWhenPermitted(MENU_GROUP_RINGTONE, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MENU_GROUP_RINGTONE, trackIndex);
                    }
                    return true;
                }
                break;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationSoundMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveSoundWhenPermitted(MENU_GROUP_NOTIFICATION_SOUND, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION_SOUND, trackIndex);
                    }
                    return true;
                }
                break;
            case MENU_GROUP_ALARM_SOUND:
                if (alarmSoundMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        saveSoundWhenPermitted(MENU_GROUP_ALARM_SOUND, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(MENU_GROUP_ALARM_SOUND, trackIndex);
                    }
                    return true;
                }
                break;
            // Shares a text description of the chosen track through a plain-text ACTION_SEND
            // intent; toasts report a missing playlist or track.
            case MENU_GROUP_SHARE:
                if (shareMenuEnabled)
                {
                    String shareText = "";
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null)
                        {
                            shareText = describeTrack(trackItem);
                            if (shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                break;

            // Plays a track once downloaded. A PendingIntent for AudioService's play action
            // carries the track index, player type 0, the playlist id, the manager's action
            // prefix, the title and a nested PendingIntent that reloads the playlist file; it goes
            // to the cache service as the auto-play action. If the cache service is not bound, the
            // same request is sent as a DOWNLOAD intent with AUTOPLAY set.
            case MENU_GROUP_CACHE_START_PLAYING:
                {
                    if (playlist == null)
                    {
                        break;
                    }
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track == null || !track.isCacheable() || track.source.isLiveStream())
                    {
                        break;
                    }

                    // Separate RequestCodes.next values are used: PendingIntents whose intents
                    // differ only in extras count as equal, so with flags 0 an existing match
                    // would come back with its old extras unless the request code differs.
                    int requestCode = RequestCodes.next();

                    final Playlist nextTracks = playlist;
                    String title = track.title;
                    Intent playIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                    if (nextTracks != null)
                    {
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", nextTracks.id);
                    }
                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio298170_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty())
                    {
                        playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                    }
                    Intent loadIntent = Audio298170_PlaylistManager.createLoadIntent(this, "Audio298170_playlist.json");
                    playIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                    // A null result is reported as a failure to start the audio service.
                    PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (pendingIntent == null)
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                    }

                    if (audioCacheService != null)
                    {
                        audioCacheService.download(track.uri, false, true, pendingIntent);
                    }
                    else
                    {
                        Intent intents = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", track.uri);
                        intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                        intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(intents);
                    }

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    return true;
                }

            // Downloads without auto-play, directly through the bound cache service or by a
            // DOWNLOAD intent when it is not bound; uncacheable or live tracks fall through to the
            // final return.
            case MENU_GROUP_CACHE_START_LOADING:
                {
                    if (playlist == null)
                    {
                        break;
                    }
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track == null || !track.isCacheable() || track.source.isLiveStream())
                    {
                        break;
                    }
                    if (audioCacheService != null)
                    {
                        audioCacheService.download(track.uri);
                        return true;
                    }
                    Intent intents = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", track.uri);
                    intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                    startService(intents);
                    return true;
                }

            // Cancelling needs the bound cache service; there is no intent route.
            case MENU_GROUP_CACHE_CANCEL_LOADING:
                {
                    if (playlist == null || audioCacheService == null)
                    {
                        break;
                    }
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track == null)
                    {
                        break;
                    }
                    audioCacheService.cancelDownload(track.uri);
                    return true;
                }

            // Both actions play the track at once through playTrack.
            case MENU_GROUP_CACHE_PLAY_NOW:
            case MENU_GROUP_PLAY_SINGLE_TRACK:
                {
                    playTrack(trackIndex);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    return true;
                }

            // Pause and stop act only when the service holds this playlist and the chosen row is
            // its current track; other rows fall through unchanged.
            case MENU_GROUP_CACHE_PAUSE_PLAYING:
                {
                    if (audioService == null || playlist == null)
                    {
                        break;
                    }
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                        return true;
                    }
                }
                break;
            case MENU_GROUP_CACHE_STOP_PLAYING:
                {
                    if (audioService == null || playlist == null)
                    {
                        break;
                    }
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                        return true;
                    }
                }
                break;

            // Seeks the service to 0 when the row is the current track of this playlist, and
            // resets the cache service's saved progress for the row's URI whenever the cache
            // service is bound; the list is redrawn only if one of these happened.
            case MENU_GROUP_CACHE_REWIND:
                {
                    if (audioService == null || playlist == null)
                    {
                        break;
                    }
                    boolean started = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        started = true;
                    }
                    else
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            started = true;
                        }
                    }
                    if (started)
                    {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound cache service, or by a DELETE intent when
            // it is not bound.
            case MENU_GROUP_CACHE_DELETE:
                {
                    if (playlist == null)
                    {
                        break;
                    }
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track == null)
                    {
                        break;
                    }
                    if (audioCacheService != null)
                    {
                        audioCacheService.delete(track.uri);
                        return true;
                    }
                    Intent intents = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intents.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", track.uri);
                    startService(intents);
                    return true;
                }
        }
        // Groups that break out of the switch still report the item as handled.
        return true;
    }

    /**
     * Inflates the options menu: the share item becomes an always-shown action with its icon or is
     * removed, and the refresh item is kept only for expandable playlists, starting any spin
     * requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the radio items for the saved shuffle and repeat modes each time the menu opens, so
     * they match changes made with the indicator buttons. Any shuffle mode other than SEQUENTIAL
     * checks the on item; repeat defaults to the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
        if (submenuItem != null)
        {
            SubMenu shuffleMode = submenuItem.getSubMenu();
            if (shuffleMode != null)
            {
                MenuItem shuffleItem = null;
                Playlist.ShuffleMode setting = getSavedShuffleMode();
                if (setting == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    shuffleItem = shuffleMode.findItem(R.id.shuffle_mode_off);
                }
                else
                {
                    shuffleItem = shuffleMode.findItem(R.id.shuffle_mode_on);
                }
                if (shuffleItem != null)
                {
                    shuffleItem.setChecked(true);
                }
            }
        }

        submenuItem = menu.findItem(R.id.repeat_mode);
        if (submenuItem != null)
        {
            SubMenu repeatMode = submenuItem.getSubMenu();
            if (repeatMode != null)
            {
                MenuItem repeatModeItem = null;
                int repeatModeId = R.id.repeat_mode_off;
                Playlist.RepeatMode setting = getSavedRepeatMode();
                switch (setting)
                {
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                repeatModeItem = repeatMode.findItem(repeatModeId);
                if (repeatModeItem != null)
                {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handled stays true for actions fully dealt with here. Shuffle items, and repeat items chosen
     * without a playlist, set it false so the superclass also receives the item; these menu
     * choices show no toast, unlike the indicator buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.refresh:
            {
                // Saves the list position before expandPlaylist rebuilds the playlist.
                savePlaybackState();
                expandPlaylist();

                analyticsEventName();
                getActivityTitleForAnalytics();

                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
            }
            // Prefers the service's now-playing text plus, for remote items, the URI; without a
            // service track it describes this playlist's current item; with neither it falls back
            // to the app name.
            case R.id.share:
            {
                String shareText = "";
                if (audioService != null && audioService.hasTrack())
                {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to, trackName);
                    }

                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null)
                    {
                        if (trackItem.isRemote())
                        {
                            if (shareText.length() > 0)
                            {
                                shareText += " ";
                            }
                            shareText += trackItem.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem current = playlist.getCurrentItem();
                    shareText = describeTrack(current);
                }

                if (shareText.length() == 0)
                {
                    shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }

        if (handled)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the player buttons. Play sends this playlist and its current index to the service,
     * or 0 without a playlist; pause and stop send intents. Previous and next go through the
     * service when it plays this playlist, otherwise they only move this playlist's cursor and
     * redraw the rows. The shuffle indicator toggles two modes and the repeat indicator cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int viewId = view.getId();

        if (viewId == R.id.play)
        {
            if (audioService != null)
            {
                // The service takes this playlist even if it was playing another one.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                startService(intent);

                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (viewId == R.id.pause)
        {
            if (audioService != null)
            {
                Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(i);
            }
        }
        else if (viewId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(i);
            }
        }
        else if (viewId == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                Intent i = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(i);
            }
            else if (playlist != null)
            {
                playlist.previous();
                // The position has changed immediately, but the service hasn't noticed yet.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(i);
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                // The position has changed immediately, but the service hasn't noticed yet.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle)
        {
            Playlist.ShuffleMode currentShuffleMode = getSavedShuffleMode();
            if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat)
        {
            Playlist.RepeatMode currentRepeatMode = getSavedRepeatMode();
            switch (currentRepeatMode)
            {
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
     * Saves list position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * Expands the refresh item's action view as the spinning indicator; without the item the
     * request is kept in refreshSpinning until onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        }
        else
        {
            // Start the animation when the action is ready
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the action view if present and drops any deferred request.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Compared with a stream URI by isNewHtml and carried across recreation in the instance state.
     */
    volatile String lastHtml;

    /**
     * Text for the track-info dialog: showTrackInfo fills these fields, onPrepareDialog copies
     * them into the view, and onSaveInstanceState keeps them so the dialog can be rebuilt after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingTrackInfoItem is the track whose info is being fetched; trackInfoTask is the running
     * fetch, cancelled from the progress dialog or in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Inflated for dialog 2 in onCreateDialog; read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * False for a null URI or one equal to lastHtml, true otherwise; with lastHtml null, any
     * non-null URI is new.
     */
    private boolean isNewHtml(String uri)
    {
        return !(uri == null || (lastHtml != null && uri.equals(lastHtml)));
    }

    /**
     * Shows the result of a track-info fetch. It clears the running-task state at once, then posts
     * to handler so the dialog work runs on the activity's thread after the caller returns: the
     * progress dialog is removed, the text fields are set and dialog 2 is shown. A null or empty
     * TrackResult leaves only the track title and no stream status.
     */
    void showTrackInfo(final AudioItem selected, final TrackResult result)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(3);
                    String lineSep = System.getProperty("line.separator");

                    if (result != null && result != TrackResult.empty())
                    {
                        if (result.getSongTitle().length() == 0)
                        {
                            trackInfoTitle = selected.title;
                        }
                        else
                        {
                            trackInfoTitle = selected.title + lineSep
                                    + lineSep
                                    + result.getSongTitle();
                        }
                        // Five status lines joined by the platform line separator: online or
                        // offline from a non-zero status, current and unique listeners, peak
                        // listeners, maximum listeners, and bitrate.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSep
                                + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSep
                                + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSep
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = selected.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are blanked, so onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = selected.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(selected.uri);
                }
            });
        }
    }

    /**
     * Managed dialogs: the platform calls this once per id until removeDialog discards it, and
     * calls onPrepareDialog before every show. Id 2 is the track-info dialog built around
     * trackInfoView; id 3 is an indeterminate progress dialog whose cancel stops the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            default:
            {
                return super.onCreateDialog(id);
            }
            case 2:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder d = new android.support.v7.app.AlertDialog.Builder(this);
                d.setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Closing or cancelling clears the flag, so onPrepareDialog and
                                // the next save treat the dialog as closed.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        });
                android.support.v7.app.AlertDialog c = d.create();
                return c;
            }
            case 3:
            {
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // Acts only while a fetch exists; removing dialog 3 makes the next request
                        // build a fresh one.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return pd;
            }
        }
    }

    /**
     * True from showTrackInfo until the dialog is closed; saved in the instance state.
     */
    boolean showingTrackInfo = false;

    /**
     * For id 2, fills the track-info view from the stored fields, hiding each heading, rule and
     * text whose value is empty, and restores the description scroll after layout. For id 3,
     * starts the fetch for pendingTrackInfoItem: live streams fetch status HTML when the URI is
     * new and otherwise go straight to an empty result; other tracks read tags from the asset file
     * or from the URI.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            default:
                break;
            case 2:
            {
                if (!showingTrackInfo)
                {
                    break;
                }
                if (trackInfoView != null)
                {

                    TextView nextText;
                    View nextLine;
                    View nextHeading;

                    nextText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (nextText != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            nextText.setText(trackInfoTitle);
                        }
                        else
                        {
                            nextText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    nextHeading = trackInfoView.findViewById(R.id.artist_heading);
                    nextLine = trackInfoView.findViewById(R.id.artist_line);
                    nextText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.VISIBLE);
                        if (nextLine != null) nextLine.setVisibility(View.VISIBLE);
                        if (nextText != null)
                        {
                            nextText.setText(trackInfoArtist);
                            nextText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.GONE);
                        if (nextLine != null) nextLine.setVisibility(View.GONE);
                        if (nextText != null) nextText.setVisibility(View.GONE);
                    }

                    nextHeading = trackInfoView.findViewById(R.id.album_heading);
                    nextLine = trackInfoView.findViewById(R.id.album_line);
                    nextText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.VISIBLE);
                        if (nextLine != null) nextLine.setVisibility(View.VISIBLE);
                        if (nextText != null)
                        {
                            nextText.setText(trackInfoAlbum);
                            nextText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.GONE);
                        if (nextLine != null) nextLine.setVisibility(View.GONE);
                        if (nextText != null) nextText.setVisibility(View.GONE);
                    }

                    nextHeading = trackInfoView.findViewById(R.id.year_heading);
                    nextLine = trackInfoView.findViewById(R.id.year_line);
                    nextText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.VISIBLE);
                        if (nextLine != null) nextLine.setVisibility(View.VISIBLE);
                        if (nextText != null)
                        {
                            nextText.setText(trackInfoYear);
                            nextText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.GONE);
                        if (nextLine != null) nextLine.setVisibility(View.GONE);
                        if (nextText != null) nextText.setVisibility(View.GONE);
                    }

                    nextHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    nextLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    nextText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.VISIBLE);
                        if (nextLine != null) nextLine.setVisibility(View.VISIBLE);
                        if (nextText != null)
                        {
                            nextText.setText(trackInfoShoutcast);
                            nextText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.GONE);
                        if (nextLine != null) nextLine.setVisibility(View.GONE);
                        if (nextText != null) nextText.setVisibility(View.GONE);
                    }

                    nextHeading = trackInfoView.findViewById(R.id.description_heading);
                    nextLine = trackInfoView.findViewById(R.id.description_line);
                    nextText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.VISIBLE);
                        if (nextLine != null) nextLine.setVisibility(View.VISIBLE);
                        if (nextText != null)
                        {
                            nextText.setText(trackInfoDescription);
                            nextText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posted so the scroll runs after the new text has been laid out.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (nextHeading != null) nextHeading.setVisibility(View.GONE);
                        if (nextLine != null) nextLine.setVisibility(View.GONE);
                        if (nextText != null) nextText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3:
            {
                final AudioItem nextItem = pendingTrackInfoItem;
                if (nextItem != null)
                {
                    if (nextItem.source.isLiveStream())
                    {
                        if (isNewHtml(nextItem.uri))
                        {
                            pendingTrackInfoItem = nextItem;
                            HtmlFetchTask.LoadCallback htmlListener = new Audio298170StatusCallback(this, nextItem);
                            HtmlFetchTask fetchHtml = new HtmlFetchTask(htmlListener);
                            trackInfoTask = fetchHtml;
                            fetchHtml.execute(new String[]{nextItem.uri});
                            return;
                        }
                        else
                        {
                            showTrackInfo(nextItem, TrackResult.empty());
                            return;
                        }
                    }
                    else
                    {
                        pendingTrackInfoItem = nextItem;
                        TrackInfoCallback tagListener = new Audio298170TrackInfoCallback(this, nextItem);

                        if (nextItem.isAsset())
                        {
                            AssetInfoLoader fetchTags = new AssetInfoLoader(tagListener);
                            trackInfoTask = fetchTags;

                            try
                            {
                                String path = nextItem.uri;
                                // Asset paths are relative to the playlist folder: folder "a" and
                                // URI "b.mp3" open "a/b.mp3".
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder))
                                {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor descriptor = getAssets().openFd(path);
                                fetchTags.execute(new AssetFileDescriptor[]{descriptor});
                            }
                            catch (IOException ex)
                            {
                                // A missing asset clears the fetch state and posts
                                // Audio298170TrackInfoRunnable instead of running it inside this
                                // dialog callback.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null)
                                {
                                    handler.post(new Audio298170TrackInfoRunnable(this, nextItem));
                                }
                            }
                        }
                        else
                        {
                            MetadataFetchTask fetchTags = new MetadataFetchTask(tagListener);
                            trackInfoTask = fetchTags;
                            fetchTags.execute(new String[]{nextItem.uri});
                        }
                        return;
                    }
                }
                else
                {
                    // With no pending item the progress dialog is removed, with a toast, through a
                    // post, after the current show call completes.
                    if (handler != null)
                    {
                        handler.post(new Audio298170TrackInfoErrorRunnable(this));
                    }
                }
            }
        }
    }

    /**
     * Cancels a running track-info fetch and drops the service reference before the activity goes
     * away.
     */
    @Override
    protected void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds the player, unregisters all three receivers and
     * forgets views that later calls look up again. The receivers are nulled so onStart registers
     * fresh ones.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio298170_PlaylistManager.isSavingOrExpanding(this))
        {
            // Need to save what we have.
            savePlaylist();
        }

        if (playlistSyncTask != null)
        {
            playlistSyncTask.cancel(true);
            playlistSyncTask = null;
        }

        // Unbinds what was bound or is still binding, and clears both flags so the next onStart
        // binds again.
        if (serviceBound || serviceBinding)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * Binds the player service with the START action and registers receivers for player, ringtone
     * and playlist-manager broadcasts, each only if not already present. Binding is asynchronous,
     * so on a new bind the closing refreshPlayerUi shows the state without a service until
     * onServiceConnected refreshes again.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        refreshPlayerUi();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * On return from stopped, an expandable playlist is refreshed according to the manager's
     * status: EXPANDED expands again, SAVED reloads the file if no more than a day (86,400,000 ms)
     * old, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdLoader.refresh();
            PlaylistStatus playlistStatus = Audio298170_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(1000 * 24 * 60 * 60);  // 1 day
            }
        }
    }

    /**
     * -1 means no swatch colour, leaving the controls' background as it was; the text colour is
     * applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int bodyTextColor)
    {
        if (swatchColor != -1)
        {
            toolbarSwatchColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
            {
                layout.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyToolbarColors(bodyTextColor);
    }

    /**
     * Sets primaryColor from the given text colour, or for -1 from the toolbar theme's primary
     * text colour; secondaryColor becomes the theme's inactive shade of it, or equals primaryColor
     * when the theme attribute is missing. If bodyTextColor is -1 and no toolbar theme resolves,
     * primaryColor keeps its previous value.
     */
    private void applyToolbarColors(int bodyTextColor)
    {
        if (bodyTextColor == -1)
        {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        }
        else
        {
            primaryColor = bodyTextColor;
        }
        secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        ImageView uiButton = (ImageView)findViewById(R.id.play);
        if (uiButton != null)
        {
            uiButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        uiButton = (ImageView)findViewById(R.id.pause);
        if (uiButton != null)
        {
            uiButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView uiTextDisplay = (TextView)findViewById(R.id.track_title);
        if (uiTextDisplay != null)
        {
            uiTextDisplay.setTextColor(primaryColor);
        }
        uiTextDisplay = (TextView)findViewById(R.id.time_current);
        if (uiTextDisplay != null)
        {
            uiTextDisplay.setTextColor(primaryColor);
        }

        uiButton = (ImageView)findViewById(R.id.prev);
        if (uiButton != null)
        {
            uiButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        uiButton = (ImageView)findViewById(R.id.next);
        if (uiButton != null)
        {
            uiButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // updateShuffleIcon and updateRepeatIcon later replace these tints when an active mode
        // needs primaryColor.
        uiButton = (ImageView)findViewById(R.id.indicator_shuffle);
        if (uiButton != null)
        {
            uiButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        uiButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (uiButton != null)
        {
            uiButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        uiTextDisplay = (TextView)findViewById(R.id.time_total);
        if (uiTextDisplay != null)
        {
            uiTextDisplay.setTextColor(primaryColor);
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code of the write settings screen.
        if (requestCode == 50)
        {
            // When access was granted, the pending sound request continues with the
            // storage-permission step; otherwise it is dropped.
            if (canWriteSettings())
            {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                {
                    saveSoundWhenPermitted(pendingRequestCode, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Settings.System.canWrite exists from API 23; below that the right is granted at install
     * time, so true is assumed.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= 23)
        {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Stores the pending request and asks the user; yes opens the system write-settings screen for
     * this package with request code 50, and onActivityResult continues from there, while no or
     * cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selection)
                    {
                        switch(selection)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Stores the track-info and refresh state that onCreate reads back. The description's scroll
     * position is taken from the live view only while the dialog is showing; otherwise no scroll
     * key is written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null)
            {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receives the playlist manager's replies. LOADED and EXPANDED install the manager's current
     * playlist with the saved modes, reconcile it with the service and refresh the list; LOADED
     * also writes it back and refreshes the player bar. NOT_LOADED falls back to expanding, and an
     * ERROR with ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before playlist is replaced: true when a service is bound and either
                // holds no playlist or one matching the current playlist. A service holding
                // another playlist gives false, so it keeps what it plays.
                boolean updateAudioService = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist retrievedPlaylist = Audio298170_PlaylistManager.getCurrentPlaylist();
                if (retrievedPlaylist != null)
                {
                    playlist = retrievedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Runs after playlist already points at the new object, which
                    // applyLoadedPlaylist relies on.
                    applyLoadedPlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());

                    // Writes the loaded playlist back to its file.
                    savePlaylist();

                    if (updateAudioService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlayerUi();

                    // Same paused-blink restore as in onServiceConnected.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (titleBlinker != null)
                        {
                            titleBlinker.start();
                        }
                    }
                }
                return;
            }
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updateAudioService = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

                Playlist retrievedPlaylist = Audio298170_PlaylistManager.getCurrentPlaylist();
                if (retrievedPlaylist != null)
                {
                    playlist = retrievedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyLoadedPlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());

                    if (updateAudioService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts reach the status check; an unknown status name would make
            // valueOf throw.
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298170.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    PlaylistStatus playlistRefreshStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistRefreshStatus)
                    {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Moves the service onto a newly loaded playlist while keeping its place. Callers have already
     * set playlist to freshPlaylist, so the isEqualTo check compares the service's playlist with
     * the new one. When they differ and are not the same playlist, the service is left alone.
     * Otherwise the current index is kept if it still points at the item the service plays, or
     * else found in the new playlist by item and then by URI, and applied only when valid; the
     * service's state is copied over before the playlist is handed to it.
     */
    private void applyLoadedPlaylist(Playlist freshPlaylist)
    {
        if (audioService == null || freshPlaylist == null)
        {
            return;
        }

        Playlist audioPlaylist = audioService.getPlaylist();
        if (audioPlaylist != null)
        {
            Playlist.prepare();
            if (!audioPlaylist.isEqualTo(playlist))
            {
                if (!audioPlaylist.isSamePlaylist(freshPlaylist))
                {
                    // The user may have started playing something else, and if so, just leave it alone.
                    return;
                }

                int currentIndex = audioPlaylist.getCurrentIndex();
                // Example: the service plays item X at index 4 of its old playlist; if index 4
                // still holds X the index stays 4, otherwise X is searched for in the fresh
                // playlist.
                boolean newIsSame = currentIndex != -1
                        && AudioItem.areSame(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem());
                if (!newIsSame)
                {
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null)
                    {
                        currentIndex = freshPlaylist.indexOf(current);
                        if (currentIndex == -1)
                        {
                            currentIndex = freshPlaylist.indexOfUri(current.uri);
                        }
                    }
                    else
                    {
                        currentIndex = -1;
                    }
                }

                if (freshPlaylist.isValidIndex(currentIndex))
                {
                    freshPlaylist.setCurrentIndex(currentIndex);
                }
            }

            freshPlaylist.playerState = audioService.getState();
        }

        audioService.setPlaylist(freshPlaylist);
        audioService.startIndex = 0;
    }

    /**
     * Handles the player service's broadcasts, but only while it plays this playlist.
     * STATE_CHANGED updates buttons, blink, seek bar and title per state and redraws the list;
     * POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows
     * its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
            {
                // For now, don't do anything when other playlists trigger.
                return;
            }

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action))
            {
                String newState = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(newState))
                {
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing counts as playing for the buttons and resets the position to
                        // zero.
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if (progressBar != null)
                        {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the position and buttons; a real track title is blanked,
                    // while no_track stays.
                    case Stopped:
                        if (progressBar == null)
                        {
                            progressBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (progressBar != null)
                        {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    // Paused keeps the position and starts the blink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null)
                        {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action))
            {
                if (progressBar != null)
                {
                    int currentPosition = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String newText = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                if (newText == null || newText.length() == 0)
                {
                    newText = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track)))
                {
                    // When the service is stopped and a real title is showing, the new text shows
                    // as blank, matching the Stopped case above.
                    newText = "";
                }
                setTrackTitle(newText);
            }
            else if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Reconciles the cache service's records for this playlist's tracks with the files on disk and
     * with current playback; onPostExecute redraws the list if anything changed. activity must be
     * assigned before execute, since doInBackground dereferences it at once, and cancelling stops
     * the loops between tracks.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean>
    {
        Audio298170 activity;

        @Override
        protected Boolean doInBackground(Object... args)
        {
            Playlist tracks = activity.playlist;
            boolean cacheChanged = false;

            if (tracks != null && activity.audioCacheService != null)
            {
                // Try to make all caching states match reality
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean queueEnabled = NetworkSettings.isQueueEnabled();

                if (activity.audioService != null)
                {
                    // When the service plays another playlist, the comparison item is
                    // AudioItem.empty() rather than the service's current item.
                    boolean serviceUsingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem activePlaying = serviceUsingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                        {
                            continue;
                        }
                        String uri = track.uri;
                        boolean isActiveTrack = track.isSameAs(activePlaying);

                        // Pinned entries whose file is gone or whose storage is unavailable are
                        // unpinned; DOWNLOADED entries that are not pinned become pinned when the
                        // file exists and are otherwise reset to NONE.
                        if (activity.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.cached)
                            {
                                boolean available = storageAvailable && activity.cachedFileExists(cacheItem.fileName);
                                if (!available)
                                {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    cacheChanged = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                boolean available = storageAvailable && activity.cachedFileExists(cacheItem.fileName);
                                if (available)
                                {
                                    // Not pinned but cached: set as cached so it doesn't get deleted.
                                    activity.audioCacheService.setDownloaded(uri, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                cacheChanged = true;
                            }

                            // Reads the state from the cacheItem fetched before the changes above.
                            CacheItem.CacheState supposedState = cacheItem.state;
                            // With queueing enabled, queued cacheable non-live tracks are
                            // downloaded; PLAYING or STREAMING states on a track that is not the
                            // active one become STOPPED.
                            if (queueEnabled && supposedState == CacheItem.CacheState.QUEUED)
                            {
                                if (track.isCacheable() && !track.source.isLiveStream())
                                {
                                    activity.audioCacheService.download(track.uri);
                                }
                            }
                            else if ((supposedState == CacheItem.CacheState.PLAYING
                                    || supposedState == CacheItem.CacheState.STREAMING)
                                    && (!serviceUsingPlaylist || !isActiveTrack))
                            {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                        // The active track's state follows the service: STREAMING or PLAYING while
                        // playing, PAUSED while paused.
                        if (serviceUsingPlaylist && isActiveTrack)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                cacheChanged = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the file checks run; pinned entries whose files are
                    // present are skipped without marking a change.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                        {
                            continue;
                        }

                        String uri = track.uri;
                        if (activity.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.cached)
                            {
                                boolean availableOffline = storageAvailable && activity.cachedFileExists(cacheItem.fileName);
                                if (availableOffline)
                                {
                                    // Do nothing.  The file actually exists.
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(uri, false);
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                boolean availableOffline = storageAvailable && activity.cachedFileExists(cacheItem.fileName);
                                if (availableOffline)
                                {
                                    // Not pinned but cached: set as cached so it doesn't get deleted.
                                    activity.audioCacheService.setDownloaded(uri, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            else
                            {
                                continue;
                            }
                            cacheChanged = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return cacheChanged;
        }

        @Override
        protected void onPostExecute(Boolean cacheChanged)
        {
            // Skips the redraw after cancellation, when nothing changed, or once the list is gone.
            if (isCancelled() || !cacheChanged || activity.trackList == null)
            {
                return;
            }

            RecyclerView.Adapter adapter = activity.trackList.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

}
