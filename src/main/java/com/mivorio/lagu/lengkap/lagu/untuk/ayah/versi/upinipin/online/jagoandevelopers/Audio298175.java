/*
 * Drives a playlist screen for audio tracks: it lists the tracks in a RecyclerView, sends play,
 * pause, stop, seek, previous and next requests to a bound AudioService, and mirrors the service's
 * state back through local broadcasts. The shared playlist field is built from resource arrays or
 * delivered by the playlist manager service, whose LOADED and EXPANDED broadcasts replace it and
 * pass it on to the audio service. onStart binds the audio service and registers the three
 * receivers; onStop saves the playlist when allowed, unbinds and unregisters them, so UI updates
 * arrive only while the activity is started. Per-track context menus set a track as ringtone,
 * notification or alarm sound after settings and storage permission checks, share it, manage its
 * cached download or open a track-info dialog filled by background tasks. Shuffle and repeat
 * choices live in private preferences and are reapplied to each playlist the manager delivers.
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
 * Serves as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener; refreshPlaylistAdapter passes this activity three times into the
 * PlaylistAdapter constructor.
 */
public class Audio298175 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {

    private static boolean firstRun = true;

    /**
     * Shared by all instances of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static MivorioActivity.ParentActivityChecker mivorioHelper =
            new MivorioActivity.ParentActivityChecker();

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. Several handlers
     * compare it with the no_track string to decide whether to clear or overwrite the title, and
     * it is saved to and restored from instance state under StatusText.
     */
    private String statusText;
    /**
     * Set only from onToolbarSwatchReady when it receives a background colour other than -1, and
     * then painted on the music controls container.
     */
    private int controlsBackgroundColor;

    /**
     * Resource id of the app name used in share messages when no track text is available; -1 until
     * onCreate resolves it through ThemeHelper.
     */
    int fallbackTextRes = -1;

    /**
     * True when the track arrays describe a playlist that the manager service must expand. It
     * decides between loading and building in onCreate, gates saving in onStop and reloading in
     * onRestart, and survives recreation through instance state.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; when false the item is removed and
     * refreshMenuItem is null.
     */
    private boolean needsRefresh;
    private boolean retainingConfig;
    /**
     * Playlist shown by this screen. It may be swapped for the service's own instance when both
     * describe the same list, after which index changes made through either reference are seen by
     * both.
     */
    private Playlist playlist;

    /**
     * Sound request in progress (one of the PERMISSION_REQUEST_ codes) and the track it applies
     * to. Both return to -1 when the request completes, is refused or is cancelled, and
     * onActivityResult acts only when both differ from -1.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionTrack = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It is consumed once, by
     * whichever of onServiceConnected or refreshPlaylistAdapter first runs with both a playlist
     * and a service, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Requests playback of track 0 when no explicit index is pending; onCreate clears it and the
     * two consumers named above clear it after use.
     */
    private boolean autoPlayPending;

    /**
     * Remembers that the refresh indicator was asked for before the options menu created
     * refreshMenuItem; onCreateOptionsMenu shows the indicator when this is set, and the flag is
     * carried across recreation in instance state.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Each receiver is non-null only while registered with localBroadcastManager: onStart
     * registers those that are null and onStop unregisters and nulls them, so the null check
     * doubles as the registration flag.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Filled only by cacheConnection when the cache service binds. Every user checks it for null,
     * and several context actions fall back to starting AudioCacheService with an intent instead.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Track-info dialog state. showingTrackInfo is true from showTrackInfo until the dialog is
     * confirmed or cancelled; the text fields feed onPrepareDialog and, with the scroll offset,
     * are written in onSaveInstanceState and read back in onCreate so the dialog content survives
     * recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose information is being fetched and the task fetching it. Both are cleared when the
     * result is shown, when the progress dialog is cancelled, or in onDestroy, which also cancels
     * the task; pendingTrack is parcelled into instance state so onCreate knows a fetch was in
     * progress.
     */
    AudioItem pendingTrack;
    TrackInfoTask pendingTask;
    /**
     * URL compared by hasNewUrl and kept in instance state under LastBad7Html; volatile, so a
     * write from one thread is seen by reads on another.
     */
    volatile String lastCheckedUrl;

    /**
     * Builds the analytics event name: "Audio" lower-cased gives "audio", plus "_event", so the
     * result is "audio_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reconciles the cache service's entry for each playlist track with what is on disk and with
     * the audio service's playback state, then redraws the list if any entry changed. Its activity
     * field must be set before execute, since doInBackground dereferences it at once.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        Audio298175 activity;

        @Override
        protected final Object doInBackground(Object[] params) {

            // Becomes true as soon as any entry is written, and is the only signal onPostExecute
            // uses to decide whether to redraw the rows.
            boolean cacheChanged = false;

            // Nothing is reconciled until both the playlist and the cache service exist; otherwise
            // the task returns false.
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {

                // Read once per run, so every track in this pass is judged against the same
                // storage and queue conditions.
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean queueEnabled = NetworkSettings.isQueueEnabled();

                if (this.activity.audioService != null) {

                    // A row can be the playing one only when the service holds this same playlist;
                    // otherwise each row is compared with AudioItem.empty().
                    boolean currentTrackMatches = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = currentTrackMatches?this.activity.audioService.getCurrentItem():AudioItem.empty();

                    int trackCount = this.activity.playlist.size();

                    // isCancelled is checked on every iteration so the cancel issued in onStop
                    // ends a long pass early.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i)
                    {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String trackUrl = audioItem.uri;
                            boolean rowIsPlaying = audioItem.isSameAs(currentAudioItem);

                            // Tracks unknown to the cache service skip the file checks but can
                            // still have their playing state recorded further down.
                            if (this.activity.audioCacheService.contains(trackUrl)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUrl);
                                // A pinned entry stays pinned only while storage is readable and its file is
                                // still on disk. A downloaded, unpinned entry is pinned under
                                // those same conditions and otherwise reset to NONE.
                                if (cacheItem.cached) {
                                    boolean hasTrack = storageAvailable && this.activity.cachedFileExists(cacheItem.fileName);
                                    if (!hasTrack) {
                                        this.activity.audioCacheService.setDownloaded(trackUrl, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasTrack = storageAvailable && this.activity.cachedFileExists(cacheItem.fileName);
                                    if (hasTrack) {
                                        this.activity.audioCacheService.setDownloaded(trackUrl, true);
                                    } else {
                                        this.activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries start downloading only while online, and only
                                // when the item is downloadable and not a live stream.
                                if (queueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    boolean canDownload = audioItem.isCacheable() && !audioItem.source.isLiveStream();
                                    if (canDownload) {
                                        this.activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else {
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // service's current item of this playlist is set to STOPPED,
                                    // clearing stale live markers from other rows.
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!currentTrackMatches || !rowIsPlaying) {
                                            this.activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.STOPPED);
                                            cacheChanged = true;
                                        }
                                    }
                                }
                            }
                            // For the current row of this playlist the live state is written from
                            // the service: STREAMING or PLAYING while playing, PAUSED while
                            // paused; when neither holds, the entry is left as it is.
                            if (currentTrackMatches) {
                                if (rowIsPlaying) {
                                    AudioCacheService cs;
                                    CacheItem.CacheState cacheState;
                                    if (this.activity.audioService.isPlaying()) {
                                        if (this.activity.audioService.isStreaming()) {
                                            cs = this.activity.audioCacheService;
                                            cacheState = CacheItem.CacheState.STREAMING;
                                        } else {
                                            cs = this.activity.audioCacheService;
                                            cacheState = CacheItem.CacheState.PLAYING;
                                        }
                                        cs.setState(trackUrl, cacheState);
                                        cacheChanged = true;
                                    } else if (this.activity.audioService.isPaused()) {
                                        cs = this.activity.audioCacheService;
                                        cacheState = CacheItem.CacheState.PAUSED;
                                        cs.setState(trackUrl, cacheState);
                                        cacheChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without an audio service only the file-presence repairs run; playing states
                    // are left untouched because there is nothing to compare them with.
                    int trackCount = this.activity.playlist.size();

                    for (int i = 0; i < trackCount && !isCancelled(); ++i)
                    {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String trackUrl = audioItem.uri;

                            if (this.activity.audioCacheService.contains(trackUrl)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUrl);
                                if (cacheItem.cached) {
                                    boolean hasTrack = storageAvailable && this.activity.cachedFileExists(cacheItem.fileName);
                                    if (!hasTrack) {
                                        this.activity.audioCacheService.setDownloaded(trackUrl, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasTrack = storageAvailable && this.activity.cachedFileExists(cacheItem.fileName);
                                    if (hasTrack) {
                                        this.activity.audioCacheService.setDownloaded(trackUrl, true);
                                    } else {
                                        this.activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null)
            {
                AudioCacheService s = this.activity.audioCacheService;
            }

            // Boxed so the generic AsyncTask result can carry it to onPostExecute.
            return new Boolean(cacheChanged);
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the main thread, so the adapter may be notified here; a cancelled task or an
         * unchanged cache leaves the list as it is.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheChanged = (Boolean)result;
            if (!isCancelled() && cacheChanged &&
                    this.activity.audioList != null) {
                RecyclerView.Adapter adapter = this.activity.audioList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds share text for an item: the title, then in parentheses whichever of artist, album and
     * year are non-empty joined by ", ", then the URI for remote items. For title "Rain", artist
     * "Duo", no album and year "Y1" the text is "Rain (Duo, Y1)". An item without a title uses its
     * URI alone, a null item an empty title, and the result is always wrapped in the listening_to
     * string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String title = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0)
                title = item.title;

            if (title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String yearString = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (yearString != null && yearString.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + yearString;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + yearString;
                        }
                    } else if (hasYear) {
                        title += yearString;
                    }
                    title += ")";
                }

                // The URI is appended only for remote items, after a separating space.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            }
            else
            {
                title = item.uri != null && item.uri.length() > 0? item.uri : "";
            }
        }
        return getString(R.string.listening_to, title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; most callers check it
     * for null because binding completes asynchronously after onStart.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * Set when a bind has been requested and cleared only in onStop, so onStart and playTrack do
     * not bind a second time while a bind is pending.
     */
    private boolean serviceStarting = false;

    /**
     * Receives the audio service: on connection it refreshes the controls, reconciles the
     * service's playlist with this screen's, then runs any pending autoplay request and refreshes
     * the mode icons.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceComponentName, IBinder serviceIBinder) {
            // The service is reached through the binder's serviceRef; audioService is null-checked
            // below before use.
            ServiceBinder binder = (ServiceBinder) serviceIBinder;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null)
            {
                boolean isTrackPlaying = isCurrentPlaylistPlaying();
                if (isTrackPlaying && audioService.getState() == AudioService.PlaybackState.Paused) {
                    startTitleBlink();
                }
            }

            // If the service has no tracks it adopts this playlist. If it already holds the same
            // playlist, this screen adopts the service's instance and points the adapter at it, so
            // both sides share one current index and player state. A different non-empty service
            // playlist is left alone.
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
                    PlaylistAdapter adapter = (PlaylistAdapter) audioList.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Autoplay runs only after the reconciliation above, so playTrack hands the
                // service the playlist just settled on.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service: on connect it keeps the service, merges entries from
     * audio_cache.dat, and then switches the service to this activity's own file
     * Audio298175_cache.dat.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceComponentName, IBinder serviceIBinder) {
            ServiceBinder binder = (ServiceBinder)serviceIBinder;
            Audio298175.this.audioCacheService = (AudioCacheService)binder.serviceRef.get();
            Audio298175.this.cacheServiceBound = true;

            Audio298175.this.audioCacheService.mergeCacheFile("audio_cache.dat");
            Audio298175.this.audioCacheService.useCacheFile("Audio298175_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio298175.this.cacheServiceBound = false;
            // Losing the cache service also drops playbackHolder.
            playbackHolder = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager's broadcasts: a loaded or expanded playlist replaces the
     * current one, a failed load falls back to expanding from resources, and an expand error
     * clears the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context p_context, Intent p_intent) {
            String action = p_intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Evaluated before playlist is replaced: true when the service has no playlist or
                // still holds the old one, in which case the service is moved to the new playlist
                // below.
                boolean usingNewPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The saved shuffle and repeat modes override whatever modes the loaded playlist
                // carried.
                Playlist.RepeatMode preferredRepeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode preferredShuffleMode = getSavedShuffleMode();
                Playlist newPlaylist = Audio298175_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = preferredRepeatMode;
                    playlist.shuffleMode = preferredShuffleMode;

                    // The service is synchronised with the new list first, then the adapter and
                    // mode icons are refreshed from it, and the list is handed back to the manager
                    // to be saved.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();
                    savePlaylist();

                    if (usingNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();

                    if (audioService != null)
                    {
                        boolean isTrackPlaying = isCurrentPlaylistPlaying();
                        if (isTrackPlaying && audioService.getState() == AudioService.PlaybackState.Paused) {
                            startTitleBlink();
                        }
                    }
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be loaded, so the playlist is rebuilt by expanding the
                // resource arrays, which also raises the refresh indicator.
                expandPlaylist();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Handled like PLAYLIST_LOADED but without saving here, because expandPlaylist
                // already asks the manager to save after expanding; the refresh indicator is
                // hidden even when no playlist arrived.
                boolean usingNewPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode preferredRepeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode preferredShuffleMode = getSavedShuffleMode();
                Playlist newPlaylist = Audio298175_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = preferredRepeatMode;
                    playlist.shuffleMode = preferredShuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();

                    if (usingNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                hideRefreshIndicator();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra must name a PlaylistStatus constant, since valueOf throws
                // IllegalArgumentException for any other text. Only ERROR_EXPANDING has a visible
                // effect, hiding the refresh indicator started by expandPlaylist.
                String statusText = p_intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshIndicator();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the audio service's broadcasts onto the controls and the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent p_intent)
        {
            String action = p_intent.getAction();

            // Broadcasts arriving while the service holds a playlist other than this screen's are
            // ignored entirely, so another screen's playback does not move these controls.
            boolean isTrackPlaying = isCurrentPlaylistPlaying();
            if (!isTrackPlaying)
                return;

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = p_intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                p_intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name; valueOf throws for a
                // missing or unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state)
                {
                    // While a track prepares, the title comes from the service, the pause button
                    // shows, blinking stops and the time resets to 0:00.
                    case Preparing:
                    {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                    }
                    break;

                    case Playing:
                    {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                    }
                    break;

                    // Pausing starts the blink of the current-time text; the other states stop it.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                    }
                    break;

                    case Stopped:
                    {
                        // On stop the seek bar and time go back to zero and the title is blanked
                        // unless it is null or already reads no_track.
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                }

                // The list is redrawn after each state change so the row indicators follow the
                // service.
                RecyclerView.Adapter adapter = audioList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position extra defaults to 0; it is used both as seek bar progress and,
                    // formatted, as the current time.
                    int position = p_intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeString = TimeFormatter.format(position);

                    setCurrentTimeText(timeString);
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String message = p_intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");

                // An empty or missing text shows no_track. A non-empty text received while the
                // service is stopped becomes an empty string unless the title is null or currently
                // reads no_track, in which case the text is shown.
                if (message != null && message.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            message = "";
                        }
                    }
                }
                else
                {
                    message = getString(R.string.no_track);
                }

                setTrackTitle(message);
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action))
            {
                // A missing error message leaves the title unchanged.
                String message = p_intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");

                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Codes 1 to 3 serve both as runtime permission request codes and as the choice of sound type
     * in setSoundWithPermission and onRequestPermissionsResult; 50 identifies the return from the
     * system write-settings screen in onActivityResult.
     */
    protected final static int PERMISSION_REQUEST_WRITE_RINGTONE = 1;
    protected final static int PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND = 2;
    protected final static int PERMISSION_REQUEST_WRITE_ALARM_SOUND = 3;
    protected final static int REQUEST_WRITE_SETTINGS_INTENT = 50;

    /**
     * One Toast reused by showToast, so repeated messages replace each other's text instead of
     * queuing.
     */
    private Toast toast = null;

    /**
     * Overwritten by applyThemeColors in onCreate and again whenever the toolbar swatch arrives;
     * accentColor tints active controls and toolbarColor inactive indicators.
     */
    private int accentColor = 0xdfffffff;
    private int toolbarColor = 0xdfffffff;

    /**
     * Cleared when the cache service disconnects.
     */
    private PlaybackHolder playbackHolder;

    /**
     * Each of the first four flags gates both the context-menu entry and the handler for that
     * entry; shareMenuVisible gates the toolbar share action.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * audioList is expected to be set once onCreate has run: playTrack and several handlers call
     * getAdapter on it without a null check.
     */
    protected RecyclerView audioList;
    protected LinearLayoutManager layoutManager;

    /**
     * View references looked up lazily; titleView and seekBar are dropped in onStop, and titleView
     * also in playTrack, so the next use looks them up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;

    private TextView titleView;
    private boolean titleVisible = false;

    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Bound to the looper of the thread that constructs the activity, so runnables posted by
     * showTrackInfo and onPrepareDialog run there.
     */
    private final Handler handler = new Handler();

    // Blinks the current time while playback is paused.
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        // Each tick applies the current flag and then flips it, so the time text alternates
        // between shown and hidden; stopTitleBlink forces it visible again.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Re-posts itself every 1000 ms while the service is playing and stops rescheduling once it is
     * not; a position of -1 shows 0:00.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                }
            }
        }
    };

    /**
     * Display rotation captured in onCreate; stays -1 if no default display was returned.
     */
    private int displayRotation = -1;

    /**
     * The share item is forced into the toolbar when shareMenuVisible, otherwise removed. The
     * refresh item is kept and remembered only when needsRefresh, and an indicator requested
     * earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options)
    {
        MenuInflater menuInflater = getMenuInflater(); //Provides functionality to inflate activity menu defined in XML menu file.
        menuInflater.inflate(R.menu.audio_list_options_menu, options);

        if (shareMenuVisible) {
            MenuItem shareItem = options.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            options.removeItem(R.id.share);
        }

        if (needsRefresh) {
            refreshMenuItem = options.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            options.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, options, false);
    }

    /**
     * Checks the submenu entries from the saved preferences rather than from the playlist. For
     * example a saved REPEAT_MODE of ALL_TRACKS checks repeat_mode_all, while OFF keeps the
     * default repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu options) {
        MenuItem shuffleMenuItem = options.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
                MenuItem shuffleItem = shuffleSubMenu.findItem(
                        shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = options.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                int subItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        subItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        subItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem repeatItem = repeatSubMenu.findItem(subItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(options);
    }

    /**
     * Items handled here return true; anything left unhandled, including the shuffle items after
     * their mode is applied, is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.share:

                // Share text is chosen in order: the service's now-playing text plus the remote
                // URI, otherwise the playlist's current item, otherwise the app name.
                String message = "";

                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // A now-playing text equal to no_track is treated as no text.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ThemeHelper.getAppName(this, fallbackTextRes));
                }

                Intent messageIntent = new Intent(Intent.ACTION_SEND);
                messageIntent.setType("text/plain");
                messageIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(messageIntent);

                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item goes on to the superclass.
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

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop: {
                if (audioService != null) {
                    String intentAction = audioService.getStopAction();
                    Intent intent = new Intent(intentAction, null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            }
            break;

            // The list scroll position is saved before the expand so refreshPlaylistAdapter can
            // restore it when the new playlist arrives.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();

                String eventName = getEventName();
                String target = getActivityTitleForAnalytics();
                handled = true;
                break;
        }

        if (!handled) {
            if (super.onOptionsItemSelected(menuItem)) {
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The menu item id carries the track index and the group id picks the action; an index of -1
     * or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int trackIndex = menuItem.getItemId();

        if (trackIndex != -1) {
            switch (menuItem.getGroupId()) {
                // Sound changes need write-settings access first; only then is storage permission
                // checked, inside setSoundWithPermission.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_WRITE_RINGTONE, trackIndex);
                        } else {
                            requestWriteSettingsWithPermission(PERMISSION_REQUEST_WRITE_RINGTONE, trackIndex);
                        }
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND, trackIndex);
                        } else {
                            requestWriteSettingsWithPermission(PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND, trackIndex);
                        }
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_WRITE_ALARM_SOUND, trackIndex);
                        } else {
                            requestWriteSettingsWithPermission(PERMISSION_REQUEST_WRITE_ALARM_SOUND, trackIndex);
                        }
                    }
                    break;

                case 4:
                    if (shareAllowed) {
                        // The share intent is built only for a readable item; otherwise a toast
                        // explains and nothing starts.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedAudioItem = playlist.getItem(trackIndex);
                            if (selectedAudioItem != null) {
                                String message = buildNowPlayingText(selectedAudioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ThemeHelper.getAppName(this, fallbackTextRes));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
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
                        }
                    }
                    break;

                // Queues a download that starts playback when done; live streams and non-cacheable
                // items are skipped. Two separate request codes come from RequestCodes so the PLAY
                // and LOAD PendingIntents are not merged with other PendingIntents built from
                // equal intents.
                case 11: // Download and play
                    AudioItem selectedItem = null;
                    if (playlist != null) {
                        selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            boolean isStream = selectedItem.source.isLiveStream();
                            if (!isStream) {
                                int requestCode = RequestCodes.next();

                                Playlist currentPlaylist = playlist;
                                String autoPlayTitle = selectedItem.title;
                                Intent autoPlayIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY", null, this, AudioService.class);
                                autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
                                autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);

                                if (currentPlaylist != null) {
                                    autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX", Audio298175_PlaylistManager.getPrefix());
                                if (autoPlayTitle != null && !autoPlayTitle.isEmpty())
                                    autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", autoPlayTitle);

                                // The load intent, the playlist id, the manager prefix and the
                                // title travel inside the PLAY intent so they reach the audio
                                // service together with the track index.
                                Intent loadIntent = Audio298175_PlaylistManager.buildLoadIntent(this, "Audio298175_playlist.json");
                                autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                                PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);

                                if (autoPlayPendingIntent != null) {
                                    // With the cache service bound the download is requested
                                    // directly; otherwise a DOWNLOAD intent carries the URI, the
                                    // autoplay flag and the PendingIntent to the cache service.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.uri, false, true, autoPlayPendingIntent);
                                    } else {
                                        Intent autoPlayDownloadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        autoPlayDownloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                        autoPlayDownloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                        autoPlayDownloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                                        startService(autoPlayDownloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                // Same checks as download-and-play, but without a playback request.
                case 12: // Download
                    if (playlist != null) {
                        selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            boolean isStream = selectedItem.source.isLiveStream();
                            if (!isStream) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.uri);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop act only when the service holds this playlist and the index is
                // its current track; otherwise nothing is sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean restarted = false;
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Restarting the current track seeks to 0 and, when possible, zeros the
                        // cached progress for its URI; for any other track only the cached
                        // progress is reset. The list is redrawn only if something was reset.
                        if (sameList && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            restarted = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            restarted = true;
                        }

                        if (restarted) {
                            RecyclerView.Adapter adapter = audioList.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(selectedItem.uri);
                            } else {
                                Intent removeIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                removeIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", selectedItem.uri);
                                startService(removeIntent);
                            }
                        }
                    }
                    break;

                // Opens the progress dialog; onPrepareDialog for id 3 reads pendingTrack and
                // starts the matching info fetch.
                case 6:
                    if (playlist != null) {
                        selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.source.isLiveStream();
                            pendingTrack = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Builds the per-track menu with the group ids that onContextItemSelected switches on (6 info,
     * 1 ringtone, 2 notification, 3 alarm, 4 share), using the track index as item id. Nothing is
     * added for an invalid index, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int trackIndex) {

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Records the request, then either asks for WRITE_EXTERNAL_STORAGE (after a rationale dialog
     * when Android says one should be shown) or, if already granted, starts the sound change at
     * once and clears the record. A granted request resumes in onRequestPermissionsResult, which
     * reads the recorded track.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The stored request code is reused as the permission
                                        // request code, so onRequestPermissionsResult can tell
                                        // which sound type to set.
                                        ActivityCompat.requestPermissions(Audio298175.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case PERMISSION_REQUEST_WRITE_RINGTONE:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_WRITE_ALARM_SOUND:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Opens the system write-settings screen for this package; onActivityResult with
     * REQUEST_WRITE_SETTINGS_INTENT re-enters setSoundWithPermission if access was granted.
     * Declining or cancelling clears the recorded request.
     */
    private void requestWriteSettingsWithPermission(int requestCode, int trackIndex)
    {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                manageIntent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                                startActivityForResult(manageIntent, REQUEST_WRITE_SETTINGS_INTENT);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * One click listener serves both buttons, so it must switch on the button id it receives.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, clickListener)
                .setNegativeButton(android.R.string.no, clickListener)
                .setOnCancelListener(cancelListener).create()
                .show();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return Audio298175.mivorioHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Private preferences file holding REPEAT_MODE and PLAYLIST_MODE; separate from
     * getPreferences, which holds the list position and player state.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Defaults to OFF when nothing is saved. valueOf never returns null and throws for an unknown
     * stored name, so the fallbacks to the playlist, the service and OFF apply only if getPrefs
     * returns null.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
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
     * Applies the mode to the service and the playlist, updates the icon and persists it with
     * commit, which writes synchronously. A toast appears only when a message is given, which the
     * menu path omits.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", repeatMode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same scheme as getSavedRepeatMode, under PLAYLIST_MODE and defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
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
     * The activity's playlist is shuffled first; the service's playlist is reshuffled only when
     * there is no activity playlist or its order differs, so a service list already in the same
     * order is not shuffled a second time. Returning to SEQUENTIAL changes only the mode fields
     * here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist currentPlaylist = playlist;
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (currentPlaylist == null || !servicePlaylist.hasSameOrder(currentPlaylist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * True when the service holds this screen's playlist, whether or not it is actually playing.
     */
    private boolean isCurrentPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * When both buttons exist exactly one is visible: pause shows only when playing is reported
     * and the service holds this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on only recolours the button; shuffle off also restores the drawable before applying
     * the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One drawable and tint per repeat mode: single-track uses the repeat-one icon, all-tracks and
     * off share the repeat icon, with the accent tint for the active modes and toolbarColor for
     * off.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

        if (view != null) {
            switch (repeatMode) {
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case OFF:
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A value of -1 asks for the toolbar theme's primary text colour; without that theme attribute
     * accentColor keeps its previous value. toolbarColor starts as accentColor and becomes its
     * inactive variant when the theme exists. Play, pause, prev, next, the title and both time
     * texts then get the accent, the shuffle and repeat indicators the inactive colour.
     */
    private void applyThemeColors(int defaultColor) {
        if (defaultColor == -1) {
            int toolbarThemeResourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResourceId != 0) {
                defaultColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResourceId));
                accentColor = defaultColor;
            }
        } else {
            accentColor = defaultColor;
        }

        toolbarColor = accentColor;

        int styleResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (styleResId != 0) {
            toolbarColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, styleResId), accentColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(accentColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        shuffle = (ImageView) findViewById(R.id.indicator_repeat);
        if (shuffle != null) {
            shuffle.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }

        TextView endTimeTextView = (TextView) findViewById(R.id.time_total);
        if (endTimeTextView != null) {
            endTimeTextView.setTextColor(accentColor);
        }
    }

    /**
     * Forces the time text visible so stopping cannot leave it hidden mid-blink; nothing happens
     * before currentTimeView has been looked up.
     */
    private void stopTitleBlink()
    {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTitleBlink()
    {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Icons follow the saved preferences, not the playlist fields.
     */
    private void updateModeIcons()
    {
        updateShuffleIcon(getSavedShuffleMode());
        updateRepeatIcon(getSavedRepeatMode());
    }

    /**
     * Negative indexes from the adapter are ignored.
     */
    @Override
    public void onItemClick(int trackIndex)
    {
        if (trackIndex >= 0) {
            playTrack(trackIndex);

            String eventName = getEventName();
            String target = getActivityTitleForAnalytics();
        }
    }

    /**
     * Before Android 6.0 (API 23) write-settings access is not checked at runtime, so it counts as
     * granted.
     */
    private boolean canWriteSettings() {
        boolean hasWriteSetting = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                hasWriteSetting = false;
            }
        }
        return hasWriteSetting;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE hides
     * the ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * False without the cache service or a non-empty file name; otherwise asks the file system
     * whether the cache path exists.
     */
    private boolean cachedFileExists(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * Posts to the handler so the dialog work runs on the activity's thread. The pending fields
     * are cleared first; the posted work removes the progress dialog, fills the fields, resets the
     * scroll offset and shows the info dialog.
     */
    void showTrackInfo(AudioItem pendingTrack, TrackResult trackResult)
    {
        pendingTask = null;
        this.pendingTrack = null;
        if (this.handler != null) {
            final AudioItem item = pendingTrack;
            final TrackResult result = trackResult;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audio298175.this.removeDialog(3);

                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * With a non-empty stream result the title gains the song title after a blank line, and the
     * stream block lists status, listeners and bitrate; item title "Radio" and song "Tune" give
     * "Radio", two line separators, then "Tune". A status of 0 reads offline, any other value
     * online. Artist, album and year are always cleared.
     */
    private void fillTrackInfo(AudioItem item, TrackResult result)
    {
        if (result != null && result != TrackResult.empty()) {
            String separator = System.getProperty("line.separator");

            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            String status = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            trackInfoShoutcast =
                    status + separator +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + separator +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + separator +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + separator +
                    getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * telephony when a ringtone is asked for; each failure shows its own toast. On success
     * SetRingtoneService receives the item, the playlist folder and the sound type.
     */
    private void startSetRingtone(int trackIndex, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedAudioItem = null;
                boolean validSelection = false;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedAudioItem = playlist.getItem(trackIndex);
                }
                if (selectedAudioItem != null) {
                    validSelection = true;
                    boolean isLiveStream = selectedAudioItem.source.isLiveStream();
                    if (isLiveStream) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
                            setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", soundType);

                            startService(setRingtoneIntent);
                            return;
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                if (!validSelection) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType)
    {
        int textResId = -1;

        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                textResId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                textResId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                textResId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return this.getString(textResId);
    }

    /**
     * Records the text as statusText even when the title view cannot be found.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
     }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Ignores null or empty text.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Sets the playlist's current index, reads the item through the adapter and, if the service
     * exists, hands it this playlist and sends PLAY with the index. titleView is dropped so the
     * next title update looks it up again. Binding happens here if the service is not yet bound;
     * otherwise the controls refresh at once.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem selectedItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) audioList.getAdapter();
        if (adapter != null) {
            selectedItem = (AudioItem) adapter.getItem(trackIndex);
        }
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent autoPlayIntent = new Intent(audioService.getPlayAction(), null, Audio298175.this, audioService.getClass());
            autoPlayIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
            startService(autoPlayIntent);

            titleView = null;

            if (!serviceBound) {
                serviceStarting = true;
                bindService(autoPlayIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Points the service at the newly loaded playlist, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // If the service's playlist differs in content, the service keeps it unless isSamePlaylist
        // matches the new list; callers assign playlist before calling, so the content check is
        // against the new list. For a match, the service's current item is located in the new list
        // and becomes its current index when valid, and the player state is copied before the
        // service is switched.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is reused while it still points at the service's
                    // current item; otherwise the item is searched by equality, then by URI, and a
                    // -1 result leaves the new list's index unchanged.
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentIndex = newPlaylist.indexOf(currentAudioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentAudioItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent starts, so the
     * manager service can take it from there.
     */
    private void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.action.SAVE", null, this, Audio298175_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298175_playlist.json");

        Audio298175_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Passes the given maximum age in milliseconds to the LOAD request; 86400000 ms is 24 hours,
     * and onCreate passes 0 while track info is being restored.
     */
    private void loadPlaylistIfStale(long preferredAge)
    {
        Intent loadIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.action.LOAD", null, this, Audio298175_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298175_playlist.json");
        loadIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS", preferredAge);
        startService(loadIntent);
    }

    /**
     * Without the menu item yet, startProgressWhenReady is set so onCreateOptionsMenu can show the
     * indicator later.
     */
    private void showRefreshIndicator() {
        boolean pending = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        startProgressWhenReady = pending;
    }

    private void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True only for a non-null URL that differs from lastCheckedUrl; a null URL is never new.
     */
    private boolean hasNewUrl(String url)
    {
        return url != null && !url.equals(lastCheckedUrl);
    }

    /**
     * A skeleton playlist with folder, source, saved modes and the class name as id is stored in
     * the manager first; the EXPAND intent then names the resource arrays to fill it from and the
     * file to save to, and asks for a save afterwards. The refresh indicator stays up until the
     * EXPANDED or ERROR broadcast hides it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio298175_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audio298175/playlist_779847_647135_298175";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getSavedShuffleMode();
        expander.repeatMode = getSavedRepeatMode();
        expander.id = this.getClass().getName();
        Audio298175_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio298175_track_files);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio298175_track_titles);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio298175_track_descriptions);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio298175_track_types);
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME", "Audio298175_playlist.json");
        expandIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        showRefreshIndicator();
    }

    /**
     * Creates the adapter on first use and afterwards swaps its playlist, then scrolls to the
     * position stored under listIndex. Pending autoplay starts only if the service is stopped or
     * paused on another playlist, but the request is cleared either way.
     */
    private void refreshPlaylistAdapter() {
        if (audioList == null) {
            return;
        }

        RecyclerView.Adapter adapter = audioList.getAdapter();
        if (adapter == null) {
            audioList.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio298175));
        }
        else
        {
            adapter = audioList.getAdapter();
            if (adapter != null) {
                ((PlaylistAdapter)adapter).setPlaylist(playlist);
            }
        }

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Stores the list scroll position (0 when no item is fully visible) and, with a playlist, its
     * player state and current index in the activity's preferences. Nothing is saved before
     * layoutManager exists.
     */
    private void savePlaybackPosition() {
        int position = 0;
        if (layoutManager != null) {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor e = sp.edit();
                if (e != null) {
                    e.putInt("listIndex", position);
                    if (playlist != null) {
                        e.putString("playerState", playlist.playerState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    /**
     * Rebinds the seek bar and refreshes the controls. When the service holds this playlist and
     * has a track, the bar's maximum is the duration, the title is filled if empty or no_track,
     * times are shown (0:00 for -1) and the ticker starts while playing. Otherwise the bar is
     * disabled, times zeroed, the title set to no_track, blinking stopped and the list redrawn.
     */
    private void refreshPlaybackUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (this.titleView == null || statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getCurrentPosition();
                    String timeString = "0:00";
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        timeString = TimeFormatter.format(progress);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(timeString);

                    int endTime = audioService.getDuration();
                    timeString = "0:00";
                    if (endTime != -1) {
                        timeString = TimeFormatter.format(endTime);
                    }
                    setTotalTimeText(timeString);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // User drags seek the service only while it holds this playlist; the time text
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            boolean isTrackPlaying = isCurrentPlaylistPlaying();
                            if (isTrackPlaying) {
                                audioService.seekTo(progress);
                            }
                            String timeDisplay = TimeFormatter.format(progress);
                            setCurrentTimeText(timeDisplay);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                boolean isTrackPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isTrackPlaying);
            }
            else
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopTitleBlink();
                RecyclerView.Adapter adapter = audioList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Routes the control buttons. Play hands the service this playlist and the current index (0
     * without a playlist). Prev and next go to the service when it holds this playlist, and
     * otherwise only move the local index and redraw the list.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }

        Intent intent = null;
        String intentAction = null;
        String eventName = "";
        String target = "";

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    intentAction = audioService.getPlayAction();
                    intent = new Intent(intentAction, null, Audio298175.this, audioService.getClass());
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventName = getEventName();
                    target = getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    intentAction = audioService.getPauseAction();
                    intent = new Intent(intentAction, null, Audio298175.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    intentAction = audioService.getStopAction();
                    intent = new Intent(intentAction, null, Audio298175.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isCurrentPlaylistPlaying()) {
                    intentAction = audioService.getPrevAction();
                    intent = new Intent(intentAction, null, Audio298175.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = audioList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isCurrentPlaylistPlaying()) {
                    intentAction = audioService.getNextAction();
                    intent = new Intent(intentAction, null, Audio298175.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = audioList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            // The shuffle button flips the saved mode and announces the new one with a toast.
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step
            // announced by a toast.
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Analytics type and title for this screen; the title is the activity title string.
     */
    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Audio298175_activity_title); }

    /**
     * Reloads the content ad into the same layout used in onCreate once the base class signals a
     * delayed load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Marks that the activity is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Returning from the write-settings screen resumes the recorded sound request if access is now
     * granted and both pending values are set; otherwise the request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_INTENT) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                    setSoundWithPermission(pendingPermissionRequest, pendingPermissionTrack);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the controls, wires the buttons and list, restores saved state and reads the
     * autoplay index, then starts a playlist load, builds the playlist from resources, or waits
     * for a load already in progress. Finally sets the volume stream, loads the content ad,
     * records the rotation and applies the theme colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio298175_activity_title);

        // The stub is replaced by the music_controls layout; setInflatedId(NO_ID) keeps the
        // inflated root's own id instead of giving it the stub's.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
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

        audioList = (RecyclerView) findViewById(R.id.recycler);
        // Item changes do not change the RecyclerView's own size, which lets it skip relaying
        // itself out on adapter updates.
        audioList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        audioList.setLayoutManager(layoutManager);

        if (fallbackTextRes == -1) {
            fallbackTextRes = ThemeHelper.getAppNameRes(this);
        }

        boolean restoringTrackInfo;
        // Mirror of onSaveInstanceState; a parcelled pendingTrack also counts as restoring track
        // info.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastCheckedUrl = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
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
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra picks a track to play once service and playlist are ready;
            // -1 means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // With the manager idle, an expandable playlist is loaded from its saved file (refresh
        // action on), otherwise the playlist is built synchronously from the resource arrays. With
        // the manager busy, its broadcast delivers the playlist later; the expandable flag is
        // computed only on a fresh start, since recreation restores it.
        if (!Audio298175_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio298175_track_types, R.array.Audio298175_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // Reload a cached playlist only when no track info needs to be restored.
                loadPlaylistIfStale(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audio298175/playlist_779847_647135_298175";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audio298175_track_files,
                        R.array.Audio298175_track_titles,
                        R.array.Audio298175_track_descriptions,
                        R.array.Audio298175_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getSavedShuffleMode();
                resourceExpander.repeatMode = getSavedRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio298175_track_types, R.array.Audio298175_track_files);
            }
            if (Audio298175_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        applyThemeColors(-1);
    }

    /**
     * Id 2 is the track-info dialog, whose view is kept for onPrepareDialog and
     * onSaveInstanceState; id 3 is the indeterminate progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and clears pending state,
                        // but only when a task is running.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Cancels any running info fetch and drops the pending track and the service reference.
     */
    @Override
    protected void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the list position and player state each time the screen goes to the background.
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For id 2 each info section is shown only when its text is non-empty; a description also
     * restores the saved scroll offset, posted so it runs after layout. For id 3 the fetch follows
     * pendingTrack: a live stream with a new URL fetches the HTML status, one with an already
     * checked URL shows info at once, an asset reads its file descriptor, anything else fetches
     * media metadata.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
            }
        } else if (id == 3) {
            AudioItem track = this.pendingTrack;
            if (track != null) {
                if (track.source.isLiveStream()) {
                    if (hasNewUrl(track.uri)) {
                        this.pendingTrack = track;
                        Audio298175StatusCallback shoutcastListener = new Audio298175StatusCallback(this, track);
                        HtmlFetchTask shoutcastTask = new HtmlFetchTask(shoutcastListener);
                        pendingTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{track.uri});
                        return;
                    }
                    showTrackInfo(track, TrackResult.empty());
                    return;
                }
                this.pendingTrack = track;
                Audio298175TrackInfoCallback infoListener = new Audio298175TrackInfoCallback(this, track);
                if (track.isAsset()) {
                    AssetInfoLoader assetTask = new AssetInfoLoader(infoListener);
                    pendingTask = assetTask;
                    try {
                        String fileName = track.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path is folder plus "/" plus the track URI when the playlist
                        // has a non-empty folder, so "f" and "a.mp3" give "f/a.mp3"; otherwise the
                        // URI alone.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, pending state is cleared and a runnable
                        // posted to the handler reports on the track.
                        e.printStackTrace();
                        pendingTask = null;
                        this.pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Audio298175TrackInfoRunnable(this, track));
                        }
                        return;
                    }
                }
                MetadataFetchTask mediaTask = new MetadataFetchTask(infoListener);
                pendingTask = mediaTask;
                mediaTask.execute(new String[]{track.uri});
                return;
            }
            // Without a pending track an error runnable is posted instead.
            if (handler != null) {
                handler.post(new Audio298175TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Only the first grant result is checked, the recorded track is used, and both pending values
     * are cleared for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_WRITE_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * For an expandable playlist the ad is refreshed, then an EXPANDED status triggers a fresh
     * expand and a SAVED status a load allowing a file up to 86400000 ms (24 hours) old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio298175_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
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
     * The scroll offset is written only while the info dialog shows; otherwise the key is absent
     * and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastCheckedUrl);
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
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds with the START action unless a bind is done or pending,
     * registers any unregistered receivers for service, ringtone and playlist broadcasts, and
     * refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent startIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298175.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves the playlist when it is expandable and the manager is neither saving nor expanding,
     * cancels the cache task, unbinds if bound or binding, unregisters the receivers, drops cached
     * views and hides the refresh indicator.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio298175_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceStarting) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStarting = false;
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
        hideRefreshIndicator();
    }

    /**
     * A background of -1 leaves the controls unchanged; the foreground colour always goes to
     * applyThemeColors, where -1 again means derive it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Supplies audio_main as this activity's layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
