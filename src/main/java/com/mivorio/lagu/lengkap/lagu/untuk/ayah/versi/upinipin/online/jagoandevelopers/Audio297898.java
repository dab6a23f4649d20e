/*
 * Drives a music-player screen that lists a playlist in a RecyclerView and controls playback
 * through a bound AudioService. Playlists come either straight from resource arrays or, when
 * expandable, from Audio297898_PlaylistManager through LOAD and EXPAND service intents. Their
 * results return as local broadcasts to PlaylistManagerReceiver, which replaces currentPlaylist,
 * reconciles it with the service's playlist and refreshes the list and controls. Playback changes
 * return through AudioServiceReceiver, which updates the seek bar, title and play/pause buttons
 * only while the service plays this screen's playlist. Context-menu actions set ringtone-type
 * sounds after a write-settings then storage-permission chain, share text, manage cached downloads
 * and open a track-info dialog fed by background fetch tasks. Binding and receiver registration
 * happen in onStart and are undone in onStop, while shuffle and repeat modes persist in a named
 * preferences file.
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
 * Implements the control-button click listener and the adapter's item and context-menu callbacks,
 * so PlaylistAdapter reports row taps and context-menu creation back to this activity, which owns
 * the playlist and the service connection.
 */
public class Audio297898 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {
 	/**
 	 * Text shown in the track-info dialog (id 2). showTrackInfo fills these fields and
 	 * onPrepareDialog reads them; they are also written to and read from the saved instance state,
 	 * so a recreated activity can rebuild the dialog with the same content.
 	 */
 	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from showTrackInfo until the dialog's OK button or a cancel; onPrepareDialog leaves the
     * dialog unfilled while it is false, and onSaveInstanceState only captures the scroll position
     * while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the dialog's scroll view. onSaveInstanceState reads it from the live
     * view, onCreate restores it, showTrackInfo resets it to 0, and onPrepareDialog reapplies it
     * with a posted scrollTo.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Stream URI compared by isNewHtml: a live stream whose URI equals this value opens the info
     * dialog without a metadata fetch. Declared volatile, so a write made on one thread is visible
     * to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * The running metadata fetch, cancelled by the progress dialog's cancel listener and in
     * onDestroy. pendingTrackItem is the item that fetch is for; it is saved across recreation,
     * and a restored value makes onCreate treat track info as being restored.
     */
    TrackInfoTask trackInfoTask;
    AudioItem pendingTrackItem;

	/**
	 * Static, so every instance of this screen shares one checker; isParentReachable passes it
	 * this activity and the "material" key.
	 */
	private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * Keys in the named preferences file returned by getPrefs; the stored values are enum constant
     * names that the load methods turn back into constants with valueOf.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * pending sound assignment.
     */
    private static final int WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and playlist position waiting on a
     * permission step, with -1 meaning nothing is pending. requestWriteSettings and
     * setSoundWithPermission set them, and declining a dialog, cancelling it or finishing a
     * permission result clears them again.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    private Playlist currentPlaylist;
	private int toolbarColor;
    /**
     * Resolved once in onCreate while still -1; the share actions use it to name the app when no
     * track text is available.
     */
    int appLabelId = -1;	// for share action
    private AudioService audioService;
    /**
     * serviceBound is set when the connection callback arrives, while serviceBinding marks a
     * bindService call in flight; together they keep onStart from binding twice and let onStop
     * unbind even if the connection never completed.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
	/**
	 * Set by cacheConnection. While cacheService is null, the context-menu cache actions fall back
	 * to starting AudioCacheService with DOWNLOAD or DELETE intents, and CacheSyncTask skips its
	 * reconciliation.
	 */
	private boolean cacheBound;
	private AudioCacheService cacheService;

    /**
     * All four start true; each flag gates both adding its context-menu entry and acting on that
     * entry when it is selected.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
	private PlaybackHolder cacheController;
	private CacheSyncTask cacheSyncTask;

    private SeekBar seekBar;

    /**
     * A single Toast kept for showToast so repeated messages reuse one instance.
     */
    private Toast toast = null;

    private boolean blinkOn = false;
    /**
     * Each run flips the current-time label between visible and invisible. blinkOn starts false,
     * so the first run hides the label and sets blinkOn, and the second run shows it again.
     * Started when playback pauses on this playlist; resetBlink stops it and forces the label
     * visible.
     */
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Created with the activity, so Runnables posted to it run on the thread that created the
     * activity; showTrackInfo uses it to move dialog work there.
     */
    private final Handler handler = new Handler();
	/**
	 * Polls the service once a second while it plays: it copies the position into the seek bar and
	 * time label, then re-posts itself only if isPlaying is still true, so pausing or stopping
	 * ends the chain. The chain also ends when onStop nulls seekBar or the service reference is
	 * gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }

			// -1 from getCurrentPosition means there is no position; the bar is given -1, which
			// ProgressBar clamps into its range, and the label falls back to 0:00.
			int currentTime = audioService.getCurrentPosition();
            if (currentTime != -1) {
                seekBar.setProgress(currentTime);
                setCurrentTime(TimeFormatter.format(currentTime));
            } else {
                seekBar.setProgress(currentTime);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
		}
	};

    /**
     * activeColor tints enabled controls and mode indicators whose mode is on; inactiveColor tints
     * indicators whose mode is off. applyColors recomputes both from the toolbar theme or the
     * swatch color.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * Result of Playlist.isExpandable over the track types and files arrays. It decides between
     * manager load/expand and building the playlist directly from resources, enables saving in
     * onStop and reloading in onRestart, and is saved across recreation.
     */
    private boolean playlistExpandable;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
    private boolean retainingInstance;
	/**
	 * When true, track 0 is played once the service connects or the list refreshes with a service
	 * present; onCreate always sets it false.
	 */
	private boolean playFirstOnConnect;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none. It is consumed,
	 * reset to -1, the first time it is acted on, either in the service connection callback or in
	 * refreshList.
	 */
	private int autoPlayTrack = -1;
    private int lastRotation = -1;
    private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text put in the title label, stored even when the label is absent. It is saved and
	 * restored so the title survives recreation, and several handlers compare it with the no_track
	 * string to tell a real title from the placeholder.
	 */
	String statusText;
    /**
     * startProgressWhenReady records a spinner request made before the refresh menu item existed;
     * needRefreshAction decides whether onCreateOptionsMenu keeps that item at all. Both are saved
     * across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

	protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio297898_activity_title);
    }

    /**
     * The same literal, lowercased, forms the event name in analyticsEventName.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The service, ringtone and playlist receivers are registered on this in-process manager
		// in onStart and unregistered in onStop.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio297898_activity_title);

        // Inflates the control bar into the stub. setInflatedId(-1) passes View.NO_ID, so the
        // inflated root keeps the id from its own layout; if inflation yields nothing the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // Set click listeners for music control buttons
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that item changes never change the RecyclerView's own
        // size, so it can skip relayout of itself on adapter updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The app-name resource is looked up only once per instance.
        if (appLabelId == -1)
            appLabelId = ThemeHelper.getAppNameRes(this);

        boolean restoringTrackInfo = false;
        // Restores dialog text, title and spinner flags written by onSaveInstanceState. A saved
        // pendingTrackItem means a track-info fetch was under way, which also counts as restoring
        // track info for the max-age choice below.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key spelled LastBad7Html must match the one onSaveInstanceState writes, or the
            // stream URI is lost on recreation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title straight back into the label; setTrackTitle looks the label up
            // on first use.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which means no autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
        }
		playFirstOnConnect = false;

        // Chooses the playlist source. If the manager is idle, an expandable playlist is loaded
        // from its saved JSON file, and a load failure arrives as PLAYLIST_NOT_LOADED, which
        // starts an expansion; a playlist that is not expandable is built synchronously from the
        // resource arrays. If the manager is busy, this instance waits for its broadcast instead
        // of starting another request.
        if (!Audio297898_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio297898_track_types, R.array.Audio297898_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is one day on a normal start, 24*60*60*1000 = 86,400,000 ms, and 0 while
                // the track-info dialog is showing or being restored.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 24 * 60*60*1000 : 0;
                loadPlaylist(maxAge);
            } else {
                // Builds the playlist from four parallel resource arrays (files, titles,
                // descriptions, types), takes shuffle and repeat modes from preferences, and uses
                // the class name as the playlist id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audio297898/playlist_779847_647135_297898";
                Playlist.PlaylistExpander tracks = expander.fromResources(this, R.array.Audio297898_track_files,
                    R.array.Audio297898_track_titles,
                    R.array.Audio297898_track_descriptions,
                    R.array.Audio297898_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = loadShuffleMode();
                tracks.repeatMode = loadRepeatMode();
                tracks.id = getClass().getName();
                currentPlaylist = tracks.build();
                refreshList();
            }
        } else {
            // Only a fresh start recomputes expandability here; after recreation the saved value
            // already stands, and needRefreshAction was restored with it.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio297898_track_types, R.array.Audio297898_track_files);
            }

            if (Audio297898_PlaylistManager.isExpanding(this)) {
                // Add progress spinner to action bar
                startProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // lastRotation records the display rotation at creation when a display is available.
        Display display = wm.getDefaultDisplay();
        if (display != null)
        lastRotation = display.getRotation();

        // -1 makes applyColors take its colors from the toolbar theme until onToolbarSwatchReady
        // supplies a foreground color.
        applyColors(-1);
	}

    /**
     * Stores the first fully visible row, the playlist's player state name and its current index
     * in the activity's own preferences; refreshList scrolls back to listIndex. A -1 from the
     * layout manager, meaning no row is fully visible, is stored as 0.
     */
    private void savePosition() {
        if (layoutManager != null){
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1)
                firstVisibleItem = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before this returns.
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Saving on every pause lets a later refreshList, even in a new instance, restore the
        // scroll position.
        savePosition();

		retainingInstance = false;
	}

    @Override
 	protected void onResume () {
        super.onResume();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set during recreation for a configuration change; the next onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same container onCreate used.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        // Cancels any running track-info fetch and drops the service reference, so a
        // progressUpdater run that is still posted returns at its null check.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // -1 means the swatch supplied no background; the control bar then keeps its background,
        // but colors are still reapplied, and a -1 foreground falls back to the theme.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }
        applyColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Evaluates to "audio_event": "Audio" lowercased to "audio", plus the "_event" suffix.
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * With -1, the active color is the toolbar theme's primary text color; if the theme attribute
     * does not resolve, activeColor keeps its previous value, which starts at 0xdfffffff. The
     * inactive color is derived from the active one through the same theme, or equals it when
     * there is no theme.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int tbtRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (tbtRes != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, tbtRes));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;

        int toolbarTextRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTextRes != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTextRes), activeColor);
        }

        // Transport buttons, title and time labels take the active tint; the shuffle and repeat
        // indicators start with the inactive tint until updateShuffleIndicator and
        // updateRepeatIndicator retint them by mode.
        ImageView ib = (ImageView) findViewById(R.id.play);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView) findViewById(R.id.pause);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null)
            tv.setTextColor(activeColor);

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(activeColor);

        ib = (ImageView) findViewById(R.id.prev);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView) findViewById(R.id.next);
        if (ib != null)
            ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView) findViewById(R.id.indicator_shuffle);
        if (ib != null)
            ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        ib = (ImageView) findViewById(R.id.indicator_repeat);
        if (ib != null)
            ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(activeColor);
    }

    /**
     * A named preferences file shared by every instance of this screen, holding the shuffle and
     * repeat modes. It is separate from getPreferences, which savePosition and refreshList use for
     * scroll and player state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The playlist is handed to the manager through its static setter before the SAVE intent is
     * started, so it is already in place when the request is handled; the outcome comes back as
     * PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.action.SAVE",
                null, this, Audio297898_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297898_playlist.json");
        Audio297898_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(saveIntent);
    }

    /**
     * Asks the manager to load the saved JSON file, passing maxAge in milliseconds. Success comes
     * back as PLAYLIST_LOADED and failure as PLAYLIST_NOT_LOADED, which makes the receiver call
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.action.LOAD",
                null, this, Audio297898_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297898_playlist.json");
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Seeds the manager with an empty playlist that carries only folder, source, modes and id,
     * then passes the resource ids of the four track arrays and the file name, with
     * SAVE_AFTER_EXPANDING true. The refresh spinner starts here and stops on PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent loadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio297898_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audio297898/playlist_779847_647135_297898";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = loadShuffleMode();
        expander.repeatMode = loadRepeatMode();
        expander.id = getClass().getName();
        Audio297898_PlaylistManager.setCurrentPlaylist(expander.build());
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio297898_track_files);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio297898_track_titles);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio297898_track_descriptions);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio297898_track_types);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio297898_playlist.json");
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(loadIntent);

        startProgress();
    }

    /**
     * Expands the refresh item's action view as the busy indicator. Before the options menu exists
     * refreshItem is null, so the request is parked in startProgressWhenReady and replayed by
     * onCreateOptionsMenu; with the item present the flag is cleared.
     */
    private void startProgress() {
        boolean notYet = false;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        } else {
            notYet = true;
        }

        startProgressWhenReady = notYet;
    }

    /**
     * Collapses the indicator if the item exists and always clears any parked request, so a menu
     * created later starts idle.
     */
    private void stopProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Creates the adapter on the first call and otherwise swaps its playlist, then scrolls to the
     * row saved by savePosition, or row 0 when nothing was saved.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audio297898));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(currentPlaylist);
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }

        // With both playlist and service available, consumes a pending autoplay. A track starts
        // only if the service is stopped, or is paused on a different playlist; paused on this
        // same playlist leaves it paused. Example: autoPlayTrack 2 with the service paused on this
        // playlist plays nothing, and autoPlayTrack still becomes -1.
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // A new playlist was loaded, auto-play the selected track if appropriate
                boolean canAutoAdvance = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !canAutoAdvance)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstOnConnect) {
                // Do different things depending on player state
                boolean canAutoAdvance = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !canAutoAdvance)) {
                    playTrack(0);
                }
            } else {
                // Nothing pending: leaves early without touching playFirstOnConnect, which is
                // already false on this path.
                return;
            }
			playFirstOnConnect = false;
        }
    }

    /**
     * Reads the stored repeat mode, OFF when the key is absent. valueOf throws
     * IllegalArgumentException for a name that is not a RepeatMode constant and never returns
     * null, so the playlist, service and OFF fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeName = prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null) {
            if (currentPlaylist != null)
                repeatMode = currentPlaylist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same scheme as loadRepeatMode for the shuffle mode, defaulting to SEQUENTIAL; the fallback
     * chain again runs only when no preferences object is available.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleModeName = prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }
        if (shuffleMode == null) {
            if (currentPlaylist != null)
                shuffleMode = currentPlaylist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Builds the long-press menu for a row. Each entry's group id selects the action (0x6 track
     * info, 0x1 ringtone, 0x2 notification, 0x3 alarm, 0x4 share) and its item id carries the
     * playlist position that onContextItemSelected decodes. An invalid position gets an empty
     * menu, and a null item still gets the sound and share entries under a generic header, but no
     * track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null) {
            if (currentPlaylist.isValidIndex(position)) {
                AudioItem item = currentPlaylist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(0x6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio; hasPhoneRadio counts a missing
                // TelephonyManager as having one.
                if (ringtoneMenuEnabled && hasPhoneRadio()){
                    menu.add(0x1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled){
                    menu.add(0x2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled){
                    menu.add(0x3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled){
                    menu.add(0x4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Ignores null or empty text. The Toast is created on first use and reused afterwards, with
     * its text replaced before each show.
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
     * Yes and No share one listener, which tells them apart by its which argument; the cancel
     * listener covers dismissal by back or an outside touch, when neither button fires.
     */
    private void showConfirmDialog(String confirm, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
        .setMessage(confirm)
        .setPositiveButton(android.R.string.yes, onClickListener)
        .setNegativeButton(android.R.string.no, onClickListener)
        .setOnCancelListener(onCancelListener)
        .create()
        .show();
    }

    /**
     * Maps a RingtoneManager type to its label for error toasts; any other value throws
     * IllegalArgumentException, so callers pass only the three RingtoneManager types.
     */
    private String typeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION :
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM :
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the system write-settings screen. The permission is checked again rather
        // than read from resultCode; if granted and a request is pending, the flow continues to
        // the storage-permission step, otherwise the pending request is dropped.
        if (requestCode == WRITE_SETTINGS_PERMISSION) {
            boolean allowed = canWriteSettings();
            if (allowed) {
                if ((pendingType != -1) && (pendingTrackIndex != -1)) {
                    setSoundWithPermission(pendingType, pendingTrackIndex);
                }
            } else {
                pendingType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1, 2 and 3 are the sound types that setSoundWithPermission passed to
     * requestPermissions, so each maps back to its RingtoneManager type. Only a grant of the first
     * permission proceeds, and an empty grantResults array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared whatever the outcome, including request codes handled by
        // the superclass.
        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Final step of a sound assignment. It checks in order that external storage is mounted, a
     * playlist exists, the position is valid, the item is not a live stream and, for ringtones,
     * that the device has a phone radio. Each failure shows a long toast; success hands the item,
     * the playlist folder and the type to SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
        } else if (currentPlaylist != null) {
            AudioItem item = currentPlaylist.isValidIndex(trackIndex) ? currentPlaylist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
                    return;
                } else if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when the device reports a phone type other than PHONE_TYPE_NONE, and also when no
     * TelephonyManager is available, so a missing manager does not hide the ringtone option.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephony == null) || (telephony.getPhoneType() !=TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Starts binding to AudioService with BIND_AUTO_CREATE unless it is already bound or binding,
     * then registers the three local receivers. Each receiver is created only while its field is
     * null, so a repeated start does not register a second copy.
     */
    @Override
    protected void onStart() {
		super.onStart();

        // playerType is refreshed from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null,
	                this, AudioService.class);
            startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter playerFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, playerFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

		// Runs now with whatever service reference survives, then again from the connection
		// callback once binding completes.
		refreshPlaybackUi();
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed when returning from stopped. Manager status
        // EXPANDED triggers a new expansion and SAVED a load with a one-day max age (86,400,000
        // ms); any other status leaves the current playlist alone.
        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Audio297898_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60*60*1000);
            }
        }
    }

    /**
     * Saves everything onCreate reads back: pending track-info item, last failed stream URI,
     * dialog state and text, title, spinner flags and expandability. The keys must stay identical
     * to those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
        if (pendingTrackItem != null)
            outstate.putParcelable("GettingTrackInfo", pendingTrackItem);
        outstate.putString("LastBad7Html", lastBadHtml);
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // the key is omitted and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);
        outstate.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outstate.putBoolean("NeedRefreshAction", needRefreshAction);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outstate.putString("StatusText", statusText);
	}

    /**
     * Mirrors onStart: saves an expandable playlist unless the manager is saving or expanding,
     * cancels the cache sync, unbinds, and unregisters all three receivers. Nulling seekBar ends
     * progressUpdater at its next run, and nulling trackTitleView forces a fresh lookup on the
     * next title update.
     */
    @Override
	protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Save the playlist unless the playlist manager is busy
            if (!Audio297898_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
		trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * Below API 23 there is no runtime check for this, so it reports true; from API 23 on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= 23) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * Records the pending request, then asks the user before opening the system write-settings
     * screen for this package with request code WRITE_SETTINGS_PERMISSION; onActivityResult
     * resumes from there. Declining or cancelling the dialog clears the pending values.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                            startActivityForResult(intent, WRITE_SETTINGS_PERMISSION);
                            return;
                        }

                        case DialogInterface.BUTTON_NEGATIVE :
                        default : {
                            pendingType = -1;
                            pendingTrackIndex = -1;
                            return;
                        }
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    pendingType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    /**
     * Second step of a sound assignment, which needs WRITE_EXTERNAL_STORAGE. Without it, a
     * rationale dialog comes first when the system advises one, otherwise the permission is
     * requested at once, with the sound type as request code so onRequestPermissionsResult can
     * resume. With it, types 1, 2 and 3 go to setRingtone, and any other type does nothing.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        String permissionNeeded = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permissionNeeded) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionNeeded)) {
                // Explain to the user why storage access is needed
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // pendingType holds the same value as the type passed to this
                                    // method, set at its top, so the request code still names the
                                    // sound type.
                                    ActivityCompat.requestPermissions(Audio297898.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                    return;
                                }

                                case DialogInterface.BUTTON_NEGATIVE :
                                default : {
                                    pendingType = -1;
                                    pendingTrackIndex = -1;
                                    return;
                                }
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            pendingType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
                return;
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            return;
        }

        // Permission has already been granted
        switch (type) {
            case 1 : {
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }

            case 2 : {
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }

            case 3 : {
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
        }
        // The pending values stay set while a permission request is outstanding and are cleared
        // only after a direct dispatch.
        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Decodes a context-menu entry: the group id is the action and the item id the playlist
     * position, with -1 passed to the superclass. Sound entries check write-settings access first
     * and ask for it when missing. Groups 11 to 19 drive caching and playback, and unknown groups
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int position = item.getItemId();

        // Per-item actions
        if (position != -1) {
            switch (groupId) {
                // Stores the item and shows progress dialog 3; onPrepareDialog for that dialog
                // starts the metadata fetch, and showTrackInfo later swaps it for dialog 2.
                case 0x6 : {
                    // Show track information
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.source.isLiveStream();
                            pendingTrackItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 0x1 : {
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                }
                case 0x2 : {
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                }
                case 0x3 : {
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                }
                // Shares describeItem's text for the row as plain text, using the app name instead
                // if that text is empty. A missing playlist or item shows an error toast and sends
                // nothing.
                case 0x4 : {
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (currentPlaylist != null) {
                            AudioItem selectedItem = currentPlaylist.getItem(position);
                            if (selectedItem != null) {
                                String text = describeItem(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ThemeHelper.getAppName(this, appLabelId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }
                // Downloads the item into the cache and arranges playback afterwards. A PLAY
                // intent for AudioService carrying position, player type 0, playlist id, manager
                // prefix and title is wrapped in a PendingIntent, together with a PendingIntent
                // that reloads the saved playlist. Items that are not cacheable and live streams
                // are ignored.
                case 11: {
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.source.isLiveStream()) {
                            int uniqueId = RequestCodes.next();

                            Playlist playlist = currentPlaylist;
                            String trackTitle = selectedItem.title;

                            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", position);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);

                            if (playlist != null)
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", playlist.id);

                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio297898_PlaylistManager.getActionPrefix());

                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", trackTitle);
                            }

                            // The reload intent targets the same JSON file that savePlaylist and
                            // loadPlaylist use.
                            Intent loadPlaylistIntent = Audio297898_PlaylistManager.buildLoadIntent(this, "Audio297898_playlist.json");
                            PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);

                            // Each play request gets a fresh request code from RequestCodes. With
                            // flags 0, PendingIntent.getService returns any existing match, and
                            // matching ignores extras. Reusing a code could therefore hand the
                            // cache service an earlier intent that still carries another track's
                            // TRACK_INDEX and TITLE.
                            PendingIntent pendingIntent = PendingIntent.getService(this, uniqueId, intent, 0);
                            if (pendingIntent != null) {
                                // With the cache service bound the download is requested directly;
                                // otherwise AudioCacheService is started with DOWNLOAD, AUTOPLAY
                                // and the PendingIntent as extras.
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent startIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                    startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                    startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(startIntent);
                                }
                                analyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return true;
                }

                // Queues a download without autoplay, under the same cacheable and non-live
                // conditions, either directly or through a DOWNLOAD intent with AUTOPLAY false.
                case 12: {
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }

                // Cancelling needs the bound cache service; without it this entry does nothing.
                case 13: {
                    if (currentPlaylist != null && cacheService != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    return true;
                }

                case 14: // Fall through for implicit "Play" action
                case 15: {
                    // Playing from the menu behaves like a row tap: playTrack makes this list the
                    // service's playlist.
                    playTrack(position);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    return true;
                }

                // Pausing also requires the row to be the current index of the service's playlist;
                // any other row leaves playback untouched. startIndex and autoplay are reset
                // before the pause intent is sent.
                case 16: {
                    boolean canPause = false;
                    if (audioService != null && currentPlaylist != null) {
                        // Can only pause if it's the same playlist
                        Playlist activePlaylist = audioService.getPlaylist();
                        canPause = currentPlaylist.isSamePlaylist(activePlaylist);
                        if (canPause) {
                            canPause = currentPlaylist.isCurrentIndex(position);
                        }
                    }
                    if (canPause) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                        startService(intent);
                    }
                    return true;
                }

                // Same test as pause: the stop intent is sent only for the current row of the
                // playlist the service is playing.
                case 17 : {
                    boolean stopThisTrack = false;
                    if (audioService != null && currentPlaylist != null) {
                        // Can stop the track if it's in the current "active" playlist
                        Playlist activePlaylist = audioService.getPlaylist();
                        stopThisTrack = currentPlaylist.isSamePlaylist(activePlaylist);
                        if (stopThisTrack) {
                            stopThisTrack = currentPlaylist.isCurrentIndex(position);
                        }
                    }
                    if (stopThisTrack) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    return true;
                }

                // For the current row of the playing playlist, seeks to 0 and resets that URI's
                // stored cache progress. For any other row only the cache progress is reset, and
                // only while the cache service is bound. The list is redrawn in both cases.
                case 18 : {
                    if (audioService != null && currentPlaylist != null) {
                        // Restart the track from the beginning
                        boolean restartPlaybackNow = false;
                        Playlist activePlaylist = audioService.getPlaylist();
                        restartPlaybackNow = currentPlaylist.isSamePlaylist(activePlaylist);
                        if (restartPlaybackNow)
                            restartPlaybackNow = currentPlaylist.isCurrentIndex(position);
                        if (restartPlaybackNow) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(currentPlaylist.getUri(position), 0);
                            }
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(currentPlaylist.getUri(position), 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }

                // Deletes the cached copy through the bound service or, when unbound, through a
                // DELETE intent.
                case 19 : {
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(selectedItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Reached only by the track-info, sound and share groups, which break out of the switch
        // instead of returning.
        return true;
    }

    /**
     * Builds share text: the title, then in parentheses whichever of album, artist and year are
     * non-empty, then the URI for remote items, all placed into the listening_to string. Example:
     * title "Intro", album "Live", artist "Band", no year, not remote gives "Intro (Live, Band)".
     * With no title the URI alone is used, and a null item gives an empty description.
     */
    private String describeItem(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            itemDescription = item.title;
            if (itemDescription != null && itemDescription.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    itemDescription += " (";
                    if (hasAlbum) {
                        itemDescription += album;
                        if (hasArtist) itemDescription += ", " + artist;
                        if (hasYear) itemDescription += ", " + year;
                    } else if (hasArtist) {
                        itemDescription += artist;
                        if (hasYear) itemDescription += ", " + year;
                    } else if (hasYear) {
                        itemDescription += year;
                    }
                    itemDescription += ")";
                }
                if (item.isRemote()) {
                    if (itemDescription.length() > 0)
                        itemDescription += " ";
                    itemDescription += item.uri;
                }
            } else {
                String file = item.uri;
                if (file != null && file.length() > 0) {
                    itemDescription = item.uri;
                } else {
                    itemDescription = "";
                }
            }
        }
        return getString(R.string.listening_to, itemDescription);
    }

	/**
	 * The refresh menu item, null before the menu exists or when needRefreshAction removed it;
	 * startProgress and stopProgress expand and collapse its action view.
	 */
	private MenuItem refreshItem;

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            playTrack(position);
            String event = analyticsEventName();
            String label = getActivityTitleForAnalytics();
        }
    }

    /**
     * The share item is forced into the bar (2 is MenuItem.SHOW_AS_ACTION_ALWAYS). The refresh
     * item is kept only when needRefreshAction is set, and keeping it also replays a spinner
     * request parked by startProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        boolean showShareAction = true;
        if (showShareAction) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                mi.setShowAsAction(2);
                if (mi != null) {
                    mi.setShowAsAction(2);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
		if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startProgress();
		} else {
            refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
        result = super.onCreateOptionsMenu(inflater, menu, false) && result;

		return result;
	}

    /**
     * Checks the submenu entries that match the stored modes each time the menu opens: SEQUENTIAL
     * checks shuffle_mode_off and any other shuffle mode shuffle_mode_on, while ALL_TRACKS and
     * ONE_TRACK pick their entries and OFF keeps the default repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if (shuffleSubmenu != null) {
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                MenuItem subItem = shuffleSubmenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubmenu = repeatItem.getSubMenu();
            if (repeatSubmenu != null) {
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                int subItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS : subItemId = R.id.repeat_mode_all; break;
                    case ONE_TRACK : subItemId = R.id.repeat_mode_single; break;
                }
                MenuItem subItem = repeatSubmenu.findItem(subItemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // sentAction marks items fully handled here; every other item, including the shuffle
        // entries and repeat entries chosen without a playlist, is also passed to the superclass,
        // whose result is returned.
        boolean result = true;
        boolean sentAction = false;
        switch (item.getItemId()) {
            case R.id.share : {
                // Prefers the service's now-playing text, skipping the no_track placeholder, and
                // appends the URI when the current item is remote. Without a loaded service track
                // it describes the playlist's selected item, and empty text falls back to the app
                // name.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String text1 = audioService.getNowPlayingText();
                    if (text1 != null && text1.length() > 0 && !text1.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, text1);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (text.length() > 0)
                            text += " ";
                        text += item1.uri;
                    }
                } else {
                    if (currentPlaylist != null) {
                        if (currentPlaylist.getCurrentIndex() != -1) {
                            // There is a playlist or a selected item
                            AudioItem selectedItem = currentPlaylist.getCurrentItem();
                            text = describeItem(selectedItem);
                        }
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ThemeHelper.getAppName(this, appLabelId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                sentAction = true;
                break;
            }
            case R.id.shuffle_mode_on : {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off : {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off : {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    sentAction = true;
                }
                break;
            }
            case R.id.repeat_mode_single : {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    sentAction = true;
                }
                break;
            }
            case R.id.repeat_mode_all : {
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    sentAction = true;
                }
                break;
            }
            // Saves the scroll position first so the rebuilt list can return to it, then starts a
            // new expansion.
            case R.id.refresh : {
                savePosition();
				expandPlaylist();
                String event = analyticsEventName();
                String label = getActivityTitleForAnalytics();
                sentAction = true;
                break;
            }
            // This entry always reports that there is no current track.
            case R.id.goto_current_track : {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                sentAction = true;
                break;
            }
			case R.id.stop : {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                sentAction = true;
                break;
            }
        }
        if (!sentAction)
            result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Replaces the progress dialog with the info dialog once a fetch finishes, taking
     * TrackResult.empty() when there is no metadata. The fetch counts as finished at once, so
     * trackInfoTask and pendingTrackItem are cleared before the dialog work is posted to the
     * activity's Handler.
     */
    void showTrackInfo(final AudioItem trackItem, final TrackResult metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Metadata is used only when present and not the shared empty instance,
                    // compared by reference. The stream block is one fact per line: status 0 gives
                    // the offline line and any other value the online line, followed by current
                    // and unique listeners, peak, maximum and bitrate.
                    if (metadata != null && metadata != TrackResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = trackItem.title;

                        // The song title follows the item title after a blank line made of two
                        // line separators.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle += lineSeparator + lineSeparator + metadata.getSongTitle();
                        }

                        // Stream status and listener statistics
                        trackInfoShoutcast = getString(metadata.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online);
                        trackInfoShoutcast += lineSeparator;
                        trackInfoShoutcast += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        trackInfoShoutcast += lineSeparator;
                        trackInfoShoutcast += getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        trackInfoShoutcast += lineSeparator;
                        trackInfoShoutcast += getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        trackInfoShoutcast += lineSeparator;
                        trackInfoShoutcast += getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = trackItem.title;
                        // No metadata status to display
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always blank here, so onPrepareDialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    // Dialog 2 is then filled by onPrepareDialog from the fields set above.
                    showDialog(2);
                    isNewHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * Managed dialogs: 2 is the track-info view and 3 the progress dialog shown while metadata
     * loads. The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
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
                }).create();
                break;
            }
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and forgets the item, so the
                // next preparation of dialog 3 has nothing pending.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel showing progress dialog for track info
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * Runs each time a managed dialog is about to show: for 2 it copies the trackInfo fields into
     * the view, and for 3 it starts the fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                if (!showingTrackInfo || trackInfoView == null)
                    return;
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0)
                        title = getString(R.string.track_has_no_title);
                    tv.setText(title);
                }
                // Each section (artist, album, year, stream status, description) shows its
                // heading, rule and text together when its text is non-empty and hides all three
                // otherwise.
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View vw = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (vw != null)
                        vw.setVisibility(View.VISIBLE);
                    if (tv != null){
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (vw != null)
                        vw.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                labelView = trackInfoView.findViewById(R.id.album_heading);
                vw = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (vw != null)
                        vw.setVisibility(View.VISIBLE);
                    if (tv != null){
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (vw != null)
                        vw.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                vw = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (vw != null)
                        vw.setVisibility(View.VISIBLE);
                    if (tv != null){
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (vw != null)
                        vw.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                vw = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (vw != null)
                        vw.setVisibility(View.VISIBLE);
                    if (tv != null){
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (vw != null)
                        vw.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                vw = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (vw != null)
                        vw.setVisibility(View.VISIBLE);
                    if (tv != null){
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // scrollTo is posted so it runs after the new description has been laid
                        // out, restoring the offset saved before recreation.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (vw != null)
                        vw.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                // Chooses how to fetch metadata for pendingTrackItem. Live streams go through
                // HtmlFetchTask unless their URI matches lastBadHtml, in which case the dialog
                // opens without metadata; assets go through AssetInfoLoader on an
                // AssetFileDescriptor and other files through MetadataFetchTask. Whichever task
                // starts becomes trackInfoTask.
                AudioItem trackItem = pendingTrackItem;
                if (trackItem != null) {
                    boolean liveStream = trackItem.source.isLiveStream();
                    if (liveStream) {
                        if (isNewHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;

                            AudioDownloadListener callback = new AudioDownloadListener(this, trackItem);
                            HtmlFetchTask streamInfoTask = new HtmlFetchTask(callback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{trackItem.uri});
                        } else {
                            // This stream failed before; show the item without metadata
                            showTrackInfo(trackItem, TrackResult.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;

                        AudioTrackInfoCallback callback = new AudioTrackInfoCallback(this, trackItem);
                        if (trackItem.isAsset()) {
                            AssetInfoLoader assetTask = new AssetInfoLoader(callback);
                            trackInfoTask = assetTask;
                            try {
                                // Asset paths are relative to the playlist folder when one is set:
                                // folder "music" and URI "a.mp3" open "music/a.mp3", while a null
                                // or empty folder leaves the URI as it is.
                                String filename = trackItem.uri;
                                String baseFolder = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (baseFolder != null && !"".equals(baseFolder))
                                    filename = baseFolder + "/" + filename;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException ioex) {
                                // If the asset cannot be opened, the fetch is abandoned and
                                // AudioShowInfoRunnable is posted for the item instead.
                                ioex.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null)
                                    handler.post(new AudioShowInfoRunnable(this, trackItem));
                            }
                        } else {
                            MetadataFetchTask streamTask = new MetadataFetchTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    // pendingTrackItem is null here, as it is after showTrackInfo or a cancel, so
                    // the error Runnable is posted.
                    if (handler != null)
                        handler.post(new AudioTrackInfoErrorRunnable(this));
                }
                break;
            }
        }
    }

    /**
     * The label is looked up once and cached; if it is absent the call does nothing. setTotalTime
     * works the same way for the total-time label.
     */
    private void setCurrentTime(String timeStr) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeStr);
    }

    private void setTotalTime(String timeStr) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(timeStr);
    }

    /**
     * True when the URI differs from lastBadHtml. A null URI counts as not new, and while
     * lastBadHtml is null every non-null URI is new.
     */
    private boolean isNewHtml(String trackUri) {
        boolean newHtml = false;
        if (trackUri != null) {
            newHtml = !trackUri.equals(lastBadHtml);
        }
        return newHtml;
    }

    /**
     * Gate used throughout the screen: true only when a service is connected and its playlist is
     * the same playlist as the one shown, per isSamePlaylist. Broadcast handling, seeking,
     * play/pause button state and prev/next routing all depend on it.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && currentPlaylist != null &&
               currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * SHUFFLE keeps the current icon and tints it active; every other mode resets the shuffle icon
     * and tints it inactive.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            switch (mode) {
                case SHUFFLE: {
                    ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL : {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the shown playlist and to the service's playlist, then persists it and
     * optionally shows a toast. The shown playlist is shuffled first, so if the service's list
     * already has the same order afterwards it keeps that order instead of being shuffled again.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String infoString) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Only reshuffle if the lists are different, otherwise preserve the same shuffled sequence
                boolean reshuffle = (currentPlaylist != null ? !activePlaylist.hasSameOrder(currentPlaylist) : true);
                if (reshuffle) {
                    activePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (infoString != null && infoString.length() > 0) {
            showToast(infoString);
        }
    }

    /**
     * Pushes the mode to the service and the shown playlist, retints the indicator and stores it.
     * A toast appears only for non-empty text, and the menu paths pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String infoString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (infoString != null && infoString.length() > 0) {
            showToast(infoString);
        }
    }

	/**
	 * Re-reads the seek bar and syncs the whole control bar with the service. Seeking is enabled
	 * only while the service plays this playlist: the bar's max becomes the duration, position and
	 * labels are copied, and progressUpdater starts if playing. Otherwise the bar is disabled and
	 * reset to 0:00 with the no_track title, the blink is stopped and the list redrawn.
	 */
	private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean enableSeek = (audioService != null && isPlayingPlaylist());
            if (enableSeek) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int maxTime = audioService.getDuration();
                    // The bar's range is the track duration, and the progress values use the same
                    // units as getCurrentPosition.
                    seekBar.setMax(maxTime);

                    // The title is taken from the service only when no label is cached, no title
                    // is stored, or the stored title is the no_track placeholder, so a title set
                    // by a broadcast is kept.
                    if ((trackTitleView == null) || statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getCurrentPosition();
                    String currentTimeStr = "0:00";
                    // -1 from the service means no position or duration; either case shows 0:00.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        currentTimeStr = TimeFormatter.format(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeStr = "0:00";
                    }
                    setCurrentTime(currentTimeStr);
                    int totalTime = audioService.getDuration();
                    String totalTimeStr = "0:00";
                    if (totalTime != -1) {
                        totalTimeStr = TimeFormatter.format(totalTime);
                    } else {
                        totalTimeStr = "0:00";
                    }
                    setTotalTime(totalTimeStr);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every refresh. Only user drags seek, and only
                // while this playlist is playing; the time label follows the thumb whenever a
                // service exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!fromUser)
                            return;

                        if (audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                // audioService is non-null here because enableSeek required it.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // No service, or not attached to service
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * statusText is updated even when the label cannot be found, so the title still reaches the
     * saved state.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Moves the playlist's selection to the index even if playback cannot start, then requires an
     * adapter row and a service. The service gets this playlist with startIndex 0 and autoplay off
     * before the PLAY intent names the track. If not yet bound it binds with the same intent and
     * the connection callback refreshes the UI; otherwise the UI refreshes now.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }

        AudioService audioService = this.audioService;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (trackItem == null) return;
        if (audioService == null) return;

        audioService.setPlaylist(currentPlaylist);
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Cleared so the next title update looks the label up again.
        trackTitleView = null;
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }
	}

    /**
     * Exactly one of play and pause is visible: pause only when playing and the service's playlist
     * is this one, so a service playing another playlist shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingPlaylist();
        // Belt and braces to ensure the UI is present
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility( showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility( showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * ALL_TRACKS and OFF use the plain repeat icon and ONE_TRACK the repeat-one icon; modes that
     * are on take the active tint and OFF the inactive one. In ALL_TRACKS the second
     * setColorFilter replaces the first, so the active color is what shows.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this,
                    R.attr.colorPrimary));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case OFF : {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default : {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Routes control-bar taps. Play and pause go to the service whatever playlist it holds, and
     * play first installs this playlist and names its current index, or 0 without a playlist. Prev
     * and next go to the service only while it plays this playlist; otherwise they just move the
     * list's selection and redraw it.
     */
    @Override
	public void onClick(View view) {
		if (view == null) return;

        if (view.getId() == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                startService(intent);

                String event = analyticsEventName();
                String label = getActivityTitleForAnalytics();

            } else {
                return;
            }
        } else if (view.getId() == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                return;
            }
        } else if (view.getId() == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                return;
            }
        } else if (view.getId() == R.id.prev) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (view.getId() == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (currentPlaylist != null) {
                    currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (view.getId() == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF to ONE_TRACK to
            // ALL_TRACKS and back to OFF, each with a toast naming the new mode.
            if (loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (view.getId() == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = loadRepeatMode();
            switch (repeatMode) {
                case OFF : {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK : {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS : {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
	}

    // Carries the selected track and player state over from the playlist the service is playing
    private void restorePlaylistState(Playlist playlist) {
        // Does nothing without a service or playlist. When the service's playlist differs from the
        // shown one in content but is the same playlist, the selection is realigned to the item
        // the service actually holds. On every path that continues, the service's state is copied
        // into the playlist and the service is handed that playlist.
        if (audioService != null && playlist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                if (!activePlaylist.isEqualTo(currentPlaylist)) {
                    // When the service is playing some other playlist, this returns before
                    // setPlaylist. The service therefore keeps its playlist, and startIndex is
                    // left as it was.
                    if (!activePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = activePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the service's current
                    // item; otherwise the item is searched in the new playlist, first as an item
                    // and then by URI, giving -1 if absent or if the service has no current item.
                    if (index == -1 || !AudioItem.areSame(activePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            // Look it up by the item itself or by its file
                            index = playlist.indexOf(activeItem);
                            if (index == -1)
                                index = playlist.indexOfUri(activeItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index leaves the new playlist's selection as loaded.
                    if (playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                playlist.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes the bar and the time label.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

	/**
	 * Completes binding: stores the service, refreshes the controls and resumes the pause blink. A
	 * service with no playlist, or an empty one, is given this playlist; one holding the same
	 * playlist makes this screen adopt the service's instance and switch the adapter to it. A
	 * pending autoplay or first-track request then runs, and the mode indicators are redrawn from
	 * preferences.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			//get service
			audioService = (AudioService)binder.serviceRef.get();
			serviceBound = true;
			refreshPlaybackUi();
            if (audioService != null) {
                if (isPlayingPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                    if (blinkHelper != null)
                        blinkHelper.start();
                }

				if (currentPlaylist != null && audioService != null) {
					Playlist playlist = audioService.getPlaylist();
					if (playlist == null || playlist.size() == 0) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
					} else if (currentPlaylist.isSamePlaylist(playlist)) {
						// If the playlists are semantically identical, use the service's playlist (it may have changed shuffle mode)
						currentPlaylist = playlist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = ((PlaylistAdapter) recyclerView.getAdapter());
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
					if (autoPlayTrack >= 0) {
						playTrack(autoPlayTrack);
						autoPlayTrack = -1;
						playFirstOnConnect = false;
					} else if (playFirstOnConnect) {
						playTrack(0);
						playFirstOnConnect = false;
					}
				}
            }

            updateShuffleIndicator(loadShuffleMode());
            updateRepeatIndicator(loadRepeatMode());
		}

        @Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag drops; audioService keeps its last reference until onDestroy
			// clears it.
			serviceBound = false;
		}
	};

    /**
     * Stores the cache service, then calls mergeCacheFile with "audio_cache.dat" before
     * useCacheFile with "Audio297898_cache.dat". On disconnect only the flag and cacheController
     * are cleared, and cacheService keeps its reference.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.useCacheFile("Audio297898_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheController = null;
        }
    };

	private static boolean useCache = true;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions that SetRingtoneService
     * broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles manager results. LOADED and EXPANDED both adopt the manager's current playlist,
     * override its modes with the stored ones, realign it with the service, refresh the list and
     * indicators and hand it to the service when allowed; LOADED also saves it, refreshes the
     * controls and resumes the pause blink. NOT_LOADED starts an expansion, ERROR stops the
     * spinner only for ERROR_EXPANDING, and PLAYLIST_SAVED matches no branch.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Hand the new playlist to the service only if it plays this playlist or none yet
                boolean canAutoAdvance = audioService != null &&
                    (audioService.getPlaylist() == null ||
                     audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                // canAutoAdvance is computed before currentPlaylist is replaced, so it compares
                // the service's playlist with the one shown until now; the modes come from
                // preferences so the stored choice overrides whatever the file held.
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();

                Playlist newPlaylist = Audio297898_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;

                    // Save repeat and shuffle mode
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    restorePlaylistState(currentPlaylist);

                    refreshList();

                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());

                    // Writes the playlist back with its merged modes and selection.
                    savePlaylist();

                    if (canAutoAdvance) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlayingPlaylist() &&
                        (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkHelper != null)
                            blinkHelper.start();
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Hand the new playlist to the service only if it plays this playlist or none yet
                boolean canAutoAdvance = audioService != null &&
                    (audioService.getPlaylist() == null ||
                     audioService.getPlaylist().isSamePlaylist(currentPlaylist));

                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();

                // The EXPANDED path repeats the LOADED adoption steps but neither saves nor
                // refreshes the controls.
                Playlist newPlaylist = Audio297898_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;

                    // Save repeat and shuffle mode
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    restorePlaylistState(currentPlaylist);

                    refreshList();

                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());

                    if (canAutoAdvance) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner stops even when the manager returns no playlist.
                stopProgress();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297898.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds a PlaylistStatus constant name; without it the broadcast
                // is ignored.
                String status = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                        case ERROR_LOADING : {
                            break;
                        }

                        case ERROR_SAVING : {
                            break;
                        }

                        case ERROR_EXPANDING : {
                            stopProgress();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors service playback into the controls, but only while the service plays this screen's
     * playlist; broadcasts arriving while another playlist plays are dropped after the action is
     * read.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) return;

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);

                // Preparing shows the pause button and zeroes the time ahead of playback; Playing
                // does a full refresh, which also restarts progressUpdater; Paused shows play and
                // starts the blink; Stopped resets progress and blanks a real title. Every state
                // change redraws the list.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing : {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    }

                    case Playing : {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    }

                    case Paused : {
                        updatePlayPauseButtons(false);

                        if (blinkHelper != null)
                            blinkHelper.start();
                        break;
                    }

                    case Stopped : {
                        resetProgress();

                        updatePlayPauseButtons(false);

                        resetBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                // A seek reported by the service moves the bar and the label; the position
                // defaults to 0 when the extra is missing.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Null or empty text shows the no_track placeholder. Real text arriving while the
                // service is stopped and a real title is shown becomes blank instead.
                String s = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                if (s != null && s.length() > 0) {
                    if (audioService != null && (audioService.getState() == AudioService.PlaybackState.Stopped) && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        s = "";
                    }
                } else {
                    s = getString(R.string.no_track);
                }
                setTrackTitle(s);
            } else if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Stops the blink and forces the time label visible, because a stop can land on the hidden
     * phase. Nothing happens until the label has been looked up.
     */
    private void resetBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background pass that reconciles the cache record of every playlist item with the files on
     * disk and with what the service is playing. owner must be assigned before execute, as nothing
     * in the task sets it. The loops check isCancelled, so onStop's cancel ends them early.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio297898 owner;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updated = false;
            if (owner.currentPlaylist != null && owner.cacheService != null) {
                // With storage unavailable every cached file counts as missing; downloadOn gates
                // re-queuing of queued items.
                boolean cacheOn = NetworkSettings.isStorageAvailable();
                boolean downloadOn = NetworkSettings.isQueueEnabled();

                if (owner.audioService != null) {
                    boolean activePlaylist = owner.currentPlaylist.isSamePlaylist(owner.audioService.getPlaylist());
                    // Outside the active playlist currentTrack is the empty item, so no row counts
                    // as active.
                    AudioItem currentTrack = activePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem ai = owner.currentPlaylist.getItem(i);
                        if (ai != null) {
                            String uri = ai.uri;
                            boolean active = ai.isSameAs(currentTrack);
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                // Marked cached but file missing: the downloaded flag is cleared.
                                // State DOWNLOADED without the flag: the flag is set if the file
                                // exists, otherwise the state becomes NONE, and either outcome
                                // counts as a change.
                                if (cacheItem.cached) {
                                    boolean cached = (cacheOn && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) ?
                                        new File(owner.cacheService.getCachePath(cacheItem.fileName)).exists() :
                                        false;
                                    if (!cached) {
                                        owner.cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = (cacheOn && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) ?
                                        new File(owner.cacheService.getCachePath(cacheItem.fileName)).exists() :
                                        false;
                                    if (cached) {
                                        owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are requested again while downloads are enabled;
                                // items marked PLAYING or STREAMING that are not the service's
                                // current item become STOPPED.
                                if (downloadOn && state == CacheItem.CacheState.QUEUED) {
                                    if (ai.isCacheable()) {
                                        // Bump it back up in the download queue
                                        if (!ai.source.isLiveStream())
                                            owner.cacheService.download(ai.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                           state == CacheItem.CacheState.STREAMING) &&
                                           (!activePlaylist || !active)) {
                                    // Mark items that are no longer playing as stopped
                                    owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; in any other state its record is left as it
                            // is.
                            if (activePlaylist && active) {
                                CacheItem.CacheState cacheStateOfCurrentItem = (owner.audioService.isPlaying()) ?
                                    (owner.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING) :
                                    (owner.audioService.isPaused() ? CacheItem.CacheState.PAUSED : null);
                                if (cacheStateOfCurrentItem != null) {
                                    owner.cacheService.setState(uri, cacheStateOfCurrentItem);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service: only check the cached files
                    int count = owner.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem ai = owner.currentPlaylist.getItem(i);
                        if (ai != null) {
                            String uri = ai.uri;
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean cached = (cacheOn && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) ?
                                        new File(owner.cacheService.getCachePath(cacheItem.fileName)).exists() :
                                        false;
                                    if (!cached) {
                                        owner.cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = (cacheOn && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) ?
                                        new File(owner.cacheService.getCachePath(cacheItem.fileName)).exists() :
                                        false;
                                    if (cached) {
                                        owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.currentPlaylist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            // true when any record changed, which decides whether onPostExecute redraws the list.
            return Boolean.valueOf(updated);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Boolean comes from doInBackground; a cancelled task never redraws, and nothing
            // happens without a RecyclerView or adapter.
            Boolean isUpdated = (Boolean) result;
            if (!isCancelled()) {
                if (isUpdated && owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
