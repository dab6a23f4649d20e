/*
 * Runs a music-player screen: a RecyclerView of tracks, a bottom control bar and menus that drive
 * a bound AudioService through intents, kept in step with the service's local broadcasts. The
 * track list is either built at once from resource arrays or, when expandable, loaded or expanded
 * by Audio297878_PlaylistManager. That result arrives through PlaylistManagerReceiver and is
 * handed to the service by syncServicePlaylist. Context-menu entries play, pause, share, cache or
 * inspect a track, or set it as a ringtone, notification or alarm sound after the settings and
 * storage permissions are granted. onStart binds the service and registers the receivers; onStop
 * undoes both.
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

public class Audio297878 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.PlaylistItemListener, PlaylistAdapter.PlaylistContextMenuListener {
    private static boolean firstInstance = true;
    /**
     * State behind the track-info dialog (id 2). showTrackInfo fills these fields, onPrepareDialog
     * reads them, and onSaveInstanceState with onCreate carries them across recreation, so the
     * dialog can be rebuilt without fetching again. infoScrollY is the description's scroll
     * offset, saved only while the dialog is showing.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Track whose info is being fetched while progress dialog 3 is up. It is saved under
     * "GettingTrackInfo", so after recreation onCreate knows a fetch was under way and
     * onPrepareDialog(3) starts it again. It is cleared when results arrive, the fetch fails or
     * the dialog is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch for pendingItem. The progress dialog's cancel listener and onDestroy
     * cancel it; showTrackInfo drops it when results come in.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isNewHtml with a live stream's URI; a stream equal to this value skips the HTML
     * fetch and shows its info with an empty result. It is written from async callbacks, hence
     * volatile, and survives recreation under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is meant to be on screen. Its button and cancel listeners clear
     * it. onCreate also reads it to pass a zero max age when loading the playlist.
     */
    boolean showingTrackInfo;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's own playlist. It can be swapped for the service's instance
     * (onServiceConnected), for the manager's result (PlaylistManagerReceiver), or built directly
     * from resources in onCreate.
     */
    private Playlist playlist;
    private PlaybackHolder cacheLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not resolved yet; onCreate resolves it once through ThemeHelper. The share paths
     * use it for the app-name fallback message.
     */
    int appNameRes = -1;
    private int lastRotation = -1;
    /**
     * Track to play on launch, read from the "AutoPlayTrack" intent extra; -1 means none.
     * Whichever runs first with both playlist and service ready, onServiceConnected or
     * refreshList, consumes it and resets it to -1, so it plays at most once.
     */
    private int autoPlayIndex = -1;
    /**
     * Request to start track 0 once playlist and service are ready. onCreate sets it false;
     * onServiceConnected and refreshList clear it after acting.
     */
    private boolean autoPlayPending;
    /**
     * Sound request waiting on a permission: 1 ringtone, 2 notification, 3 alarm. The same number
     * is the permission request code, so onRequestPermissionsResult maps the grant back to the
     * sound type. Both fields return to -1 after every outcome, so no stale request fires later.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType sourceType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tints for the controls. applyToolbarTheme replaces both from the toolbar theme or swatch:
     * primaryColor for active controls, indicatorColor for inactive shuffle and repeat states.
     */
    private int primaryColor = -536870913;
    private int indicatorColor = -536870913;
    /**
     * Last text given to setTrackTitle. Code compares it with the no_track string to tell whether
     * a real title is showing.
     */
    private String statusText;
    /**
     * serviceBound is set by the connection callback. bindRequested is set as soon as bindService
     * is called, so onStart does not bind twice and onStop unbinds even if the connection has not
     * arrived yet.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Set only through cacheConnection. While cacheService is null, the cache actions in
     * onContextItemSelected send intents to AudioCacheService instead of calling it.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    /**
     * Feature switches. The first four decide which context-menu entries onCreateContextMenu adds
     * and onContextItemSelected honours; shareVisible decides whether the toolbar share action
     * stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    /**
     * Toolbar refresh item, null until onCreateOptionsMenu keeps it. startRefreshProgress sets
     * startProgressWhenReady when it has no item yet, and onCreateOptionsMenu then starts the
     * progress.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is true when the playlist is expandable
     * and is saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * Layout inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads the
     * scroll position from it.
     */
    private View infoView;
    private boolean playlistExpandable;
    /**
     * Phase of the paused-time blink. Each blink tick applies the current value and then flips it.
     */
    private boolean titleVisible = false;
    /**
     * Handler created with the activity, used to move track-info results from async callbacks onto
     * the thread that shows dialogs.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Static checker used by isParentReachable; it is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * On connect: take the service, refresh the controls, resume blinking if this playlist is
     * paused, then reconcile playlists and run any pending auto-play. Last, show the shuffle and
     * repeat modes from preferences.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to ServiceBinder and the service read from serviceRef; the null
            // checks that follow cover a service this call does not return.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) titleBlinker.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist playServicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given this activity's list, with
                // auto-play off, so the controls work at once.
                if (playServicePlaylist == null || playServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSamePlaylist(playServicePlaylist)) {
                    playlist = playServicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(playServicePlaylist);
                }
                // An explicit auto-play index wins over the generic request; both are cleared so
                // refreshList does not start playback a second time.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Icons come from preferences rather than from the service, so they show the persisted
            // choice.
            Playlist.ShuffleMode shuffleMode = getSavedPlaylistMode();
            updateShuffleIcon(shuffleMode);
            Playlist.RepeatMode repeatMode = getSavedRepeatMode();
            updateRepeatIcon(repeatMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connect it calls mergeCacheFile with the shared cache name before switching with
     * useCacheFile to this activity's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.useCacheFile("Audio297878_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // cacheService keeps its reference after disconnect; cacheLoader is dropped.
            cacheServiceBound = false;
            cacheLoader = null;
        }
    };

    // Toggles the elapsed time view so it blinks while playback is paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Each tick toggles visibility: with titleVisible false the view hides, and the flip
            // makes the next tick show it again, one step per blinker tick.
            if (currentTimeView != null) {
                if (titleVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Polls the service's position about once a second. It re-posts itself only while the service
     * reports playing, so it stops on pause or stop; refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position. SeekBar clamps the negative value to
                    // its minimum, and the time text is reset to 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private AudioService audioService;

    /**
     * First records the request, then checks storage permission. If it is missing, it either shows
     * a rationale dialog whose Yes button asks for the permission, or asks at once; type is the
     * request code, so onRequestPermissionsResult resumes the job. If it is granted, the sound is
     * set immediately, e.g. type 2 and index 5 call startSetSound(5, TYPE_NOTIFICATION).
     */
    private void setAsWithPermission(int type, int trackIndex) {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audio297878.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            }
                            default: {
                                // No, or a cancelled dialog, drops the pending request so a later
                                // permission callback cannot act on it.
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
        }
        else {
            // Dispatches on the field that was just set to type; any other value starts nothing,
            // and the pending state is cleared either way.
            switch (pendingRequestType) {
                case 1:
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist with the given maximum
     * age. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, and the latter makes it expand the playlist from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.action.LOAD",
                null, this, Audio297878_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio297878_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    @Override
    public void onItemClick(int trackIndex) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (trackIndex < 0) return;
        playTrack(trackIndex);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        // The menu group id names the action and the item id carries the track index;
        // onContextItemSelected reads both back. An invalid index leaves the menu with no entries.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
        }
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Ringtone is offered only when isMobileDevice says the device has phone capability.
        if (ringtoneEnabled && isMobileDevice())
            menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index given in onCreateContextMenu; -1 marks items that belong
        // to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            // Set as ringtone
            case 1: {
                // Setting a system sound needs WRITE_SETTINGS first. Without it the user is sent
                // to system settings, and onActivityResult (request 50) continues into the
                // storage-permission step in setAsWithPermission.
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        setAsWithPermission(1, trackIndex);
                    else
                        requestWriteSettingsPermission(1, trackIndex);
                    return true;
                }
                break;
            }
            // Set as notification sound
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings())
                        setAsWithPermission(2, trackIndex);
                    else
                        requestWriteSettingsPermission(2, trackIndex);
                    return true;
                }
                break;
            }
            // Set as alarm sound
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings())
                        setAsWithPermission(3, trackIndex);
                    else
                        requestWriteSettingsPermission(3, trackIndex);
                    return true;
                }
                break;
            }
            // Share
            case 4: {
                // Shares describeTrack's text for the chosen track, or "listening to" plus the app
                // name when that text is empty. Missing playlist or item shows an error toast
                // instead.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    int messageResId = 0;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            String message = describeTrack(selectedItem);
                            if (message.length() == 0) {
                                String name = ThemeHelper.getAppName(this, appNameRes);
                                message = getString(R.string.listening_to, name);
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        }
                        else
                            messageResId = R.string.error_could_not_get_selected_item;
                    }
                    else
                        messageResId = R.string.error_no_playlist;

                    // After an error toast the case breaks and the method still returns true at
                    // its end.
                    if (messageResId != 0)
                        Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            }

            // Track info
            case 6: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        if (selectedItem.source.isLiveStream()) {
                        }
                        else {
                        }
                        // The fetch itself starts in onPrepareDialog(3), which reads pendingItem;
                        // the branches above do nothing for either kind of source.
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                return true;
            }

            // Download and play when ready
            case 11: {
                // Downloads a cacheable, non-live track and plays it once the download finishes.
                // The cache service receives a PendingIntent wrapping a PLAY intent for
                // AudioService.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.source.isLiveStream()) {
                        // Each PendingIntent gets its own request code from
                        // RequestCodes.next(). The system treats PendingIntents that differ
                        // only in extras as the same one, so with a shared code the play intent
                        // and the load intent could replace each other.
                        int requestCode = RequestCodes.next();
                        // Extras for the deferred play: track index, player type 0, playlist id,
                        // manager action prefix, the title only when non-empty, and a
                        // PendingIntent that reloads the saved playlist file.
                        Playlist parent = playlist;
                        String title = selectedItem.title;
                        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                                trackIndex);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                                0);
                        if (parent != null)
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID",
                                    parent.id);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio297878_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE",
                                    title);
                        Intent loadIntent = Audio297878_PlaylistManager.buildLoadIntent(this, "Audio297878_playlist.json");
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with AUTOPLAY true carries the same PendingIntent to
                            // AudioCacheService.
                            if (cacheService != null) {
                                String uri = selectedItem.uri;
                                cacheService.download(uri, false, true, pendingIntent);
                            }
                            else {
                                String uri = selectedItem.uri;
                                intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        uri);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                        true);
                                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            // PendingIntent.getService returned null, so playback cannot be
                            // scheduled; the user gets an error toast.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                }
                return true;
            }

            // Download
            case 12: {
                // Plain download with no auto-play, through the bound service or a DOWNLOAD intent
                // whose AUTOPLAY is false. Live streams and non-cacheable items are ignored, and
                // the call still returns true.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.source.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selectedItem.uri);
                        }
                        else {
                            String uri = selectedItem.uri;
                            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                    uri);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                return true;
            }

            // Cancel download
            case 13: {
                // Cancelling needs the bound cache service; there is no intent fallback, so
                // without it the case breaks and still returns true.
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        String uri = selectedItem.uri;
                        cacheService.cancelDownload(uri);
                        return true;
                    }
                }
                break;
            }

            // Play
            case 14:
            case 15: {
                // Both play groups start the chosen track the same way as a list tap.
                playTrack(trackIndex);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                return true;
            }

            // Pause
            case 16: {
                // Pause, stop and rewind act on the service only when it holds this logical
                // playlist and the chosen index is its current one; otherwise the case breaks and
                // still returns true.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                }
                break;
            }

            // Stop
            case 17: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                }
                break;
            }

            // Rewind to the start
            case 18: {
                if (audioService != null && playlist != null) {
                    // For the service's current item, rewind seeks playback to 0 and resets the
                    // stored cache progress. For any other item only the stored progress is reset,
                    // which needs the bound cache service. The list is redrawn so the rows show
                    // the change.
                    boolean isSameAsServiceItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if (isSameAsServiceItem) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {String uri = playlist.getUri(trackIndex);
                            cacheService.setProgress(uri, 0);
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {adapter.notifyDataSetChanged();
                            return true; }
                    }
                    else if (cacheService != null) {
                        String uri = playlist.getUri(trackIndex);
                        cacheService.setProgress(uri, 0);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {adapter.notifyDataSetChanged();
                            return true; }
                    }
                }
                break;
            }

            // Delete downloaded file
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        // A bound cache service deletes the file directly; otherwise a DELETE
                        // intent is sent to AudioCacheService.
                        if (cacheService != null) {String uri = selectedItem.uri;
                            cacheService.delete(uri);
                            return true;}
                        else {
                            String uri = selectedItem.uri;
                            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                    uri);
                            startService(intent);
                            return true;
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every recognised group that breaks out of the switch, even when its conditions failed,
        // ends here as handled.
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private boolean canWriteSettings() {
        // Before API 23 WRITE_SETTINGS is granted at install time, so only newer versions need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        return true;
    }

    private boolean isMobileDevice() {
        // A null TelephonyManager counts as a phone; only PHONE_TYPE_NONE, as on a device without
        // phone capability, returns false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Records the request, then asks with a confirm dialog before opening the system
     * write-settings screen for this package with request code 50. onActivityResult picks the
     * request up again.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Expands the refresh action view when the menu exists; otherwise it defers through
     * startProgressWhenReady, which onCreateOptionsMenu checks and onSaveInstanceState keeps.
     */
    private void startRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    private void stopRefreshProgress() {
        if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }

    /**
     * Shuffle on is tinted with primaryColor and keeps the current drawable; sequential and any
     * other mode reset the shuffle drawable with the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS get primaryColor and
     * every other mode the inactive tint. In ALL_TRACKS the second setColorFilter replaces the
     * first.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS: {
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }

                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to service and local playlist, updates the icon and persists it as
     * REPEAT_MODE with a synchronous commit. The menu passes a null message, so only the
     * control-bar button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null)  playlist.repeatMode = mode;
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Publishes the playlist through setCurrentPlaylist before starting the SAVE intent, so the
     * manager service finds it when it handles the request.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.action.SAVE",
                null, this, Audio297878_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio297878_playlist.json");
        Audio297878_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Yes and No share one listener; callers tell them apart by comparing which with
     * BUTTON_POSITIVE. Cancelling goes to the separate cancel listener.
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
     * Called from fetch callbacks. It clears the task and pending item at once, then on the UI
     * thread removes the progress dialog, fills the info fields and shows dialog 2.
     * removeDialog(3) forces a fresh progress dialog next time.
     */
    void showTrackInfo(final AudioItem item, final TrackResult info) {
        infoTask = null;
        pendingItem = null;
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast;
                    // No result, or TrackResult.empty(), leaves only the title and an empty
                    // listener block, so that section is hidden.
                    if (info == null || info == TrackResult.empty()) {
                        shoutcast = "";
                        infoTitle = item.title;
                    }
                    else {
                        shoutcast = "";
                        String line = System.getProperty("line.separator");
                        // With a song title the header gets two line separators: item title "A"
                        // and song title "B" give "A", a blank line, then "B". Without one it is
                        // just "A".
                        infoTitle = info.getSongTitle().length() > 0? item.title + line + line + info.getSongTitle() : item.title;
                        // status != 0 reads as online; the listener counts and bitrate follow,
                        // each line ended by the platform line separator except the last.
                        shoutcast += getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line;
                        shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + line;
                        shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners) + line;
                        shoutcast += getString(R.string.metadata_max_listeners, info.maxListeners) + line;
                        shoutcast += getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    infoShoutcast = shoutcast;
                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those rows; the description comes from the item.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String html) {
        // True for a non-null URI that differs from lastBadHtml. A null URI is false, and with
        // lastBadHtml null any non-null URI is true.
        boolean len = html != null && !html.equals(lastBadHtml);
        return len;
    }

    private boolean isCachedFileAvailable(String localPath) {
        // Needs a bound cache service and a non-empty name, then checks that the file exists at
        // the path the service resolves. CacheSyncTask calls this from its background thread.
        return cacheService != null && localPath != null && localPath.length() > 0
                && new File(cacheService.getCachePath(localPath)).exists();
    }

    // Adopts the loaded playlist into the service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign playlist = newPlaylist first, so the isEqualTo check compares the
        // service's list with the new one. A service holding a different logical playlist returns
        // early and is left alone; one with no playlist just receives the new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept when it still points at its current item.
                    // Otherwise the current item is found in the new list by indexOf, then by URI.
                    // Example: current item at index 3 before and 5 in the new list gives current
                    // index 5.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                            currentIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) newPlaylist.setCurrentIndex(currentIndex);
                }
                // The service's play state is copied so the rows show it correctly.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Named preferences file holding the shuffle and repeat modes. It is distinct from the
     * per-activity getPreferences file used for list position and player state.
     */
    private  SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
                Context.MODE_PRIVATE);
        return prefs;
    }

    private void savePlaybackState() {
        if (layoutManager != null) {
            // The first fully visible row is saved so refreshList can scroll back to it;
            // NO_POSITION, e.g. an empty list, is stored as 0.
            int firstVisibleListItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleListItem == RecyclerView.NO_POSITION) firstVisibleListItem = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleListItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private Playlist.ShuffleMode getSavedPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A missing key yields SEQUENTIAL. valueOf throws IllegalArgumentException for a
            // stored name that is not a ShuffleMode constant, so the fallbacks below apply only
            // when no preferences object is returned.
            String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A missing key yields OFF. valueOf throws for an unknown stored name; the playlist,
            // service and OFF fallbacks cover only a null preferences object.
            String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private boolean isPlayingThisPlaylist() {
        // True when the service holds the same logical playlist, whatever its play state; a paused
        // or stopped service still counts.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void expandPlaylist() {
        // Builds a skeleton playlist with folder, saved modes and the class name as id, and
        // publishes it as current. It then asks the manager to expand the track resource arrays
        // and save afterwards. The refresh progress runs until PLAYLIST_EXPANDED or
        // ERROR_EXPANDING arrives.
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio297878_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audio297878/playlist_779847_647135_297878";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getSavedPlaylistMode();
        builder.repeatMode = getSavedRepeatMode();
        builder.id = getClass().getName();
        Audio297878_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio297878_track_files);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio297878_track_titles);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio297878_track_descriptions);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio297878_track_types);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio297878_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Builds the share text: the title with a bracket of whichever of album, artist and year
     * exist, plus the URI for remote items. Without a title the URI alone is used. The result is
     * always wrapped in the listening_to string. Example: title "Song", album "Live", artist "X"
     * gives "Song (Live, X)".
     */
    private String describeTrack(AudioItem item) {
        String message = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String title = item.title;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) title += ", " + artist;
                        if (haveYear) title += ", " + year;
                    }
                    else if (haveArtist) {
                        title += artist;
                        if (haveYear) title += ", " + year;
                    }
                    else if (haveYear) title += year;
                    title += ")";
                }
                message = title;
                if (item.isRemote()) {
                    if (message.length() > 0) message += " ";
                    message += item.uri;
                }
            }
            else if (item.uri != null && item.uri.length() > 0)
                message = item.uri;
        }
        message = getString(R.string.listening_to, message);
        return message;
    }

    private void refreshList() {
        // Creates the adapter on the first call, later just swaps its playlist, then scrolls to
        // the saved row. Auto-play is handled here only when the service is already bound;
        // otherwise onServiceConnected handles it.
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio297878);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int restoredIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(restoredIndex);
        }
        if (playlist != null && audioService != null) {
            // Auto-play starts only if the service is stopped, or paused on another playlist.
            // The index is consumed whether or not it played.
            if (autoPlayIndex >= 0) {
                boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying))
                    playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            }
            else {
                // Without a pending request nothing else is needed; autoPlayPending is already
                // false then.
                if (!autoPlayPending) return;
                boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying))
                    playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    private void refreshPlaybackUi() {
        // Looks the seek bar up again each time, because onStop drops the reference. When the
        // service plays this playlist it enables seeking, sets max and position from the service
        // and restarts the progress poller if playing. Otherwise it resets every control to the
        // no-track state.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text is applied only when no title view is cached
                    // or no real title is showing, so a title set by broadcasts is not
                    // overwritten.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());
                    String text;
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTime(text);
                    int duration = audioService.getDuration();
                    text = duration != -1 ?
                            TimeFormatter.format(duration) : "0:00";
                    setTotalTime(text);
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek; the programmatic setProgress calls from the
                        // poller and broadcasts pass fromUser false and so cause no seek.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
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
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service is on this playlist; playback of another list shows
        // the play button.
        if (isPlaying && !isPlayingThisPlaylist()) isPlaying = false;
        // Exactly one of play and pause is visible at a time. The buttons are looked up once and
        // then cached.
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

    private void stopTitleBlink() {
        // Forces the time view visible, since the blinker may stop during its hidden phase.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void playTrack(final int trackIndex) {
        // The local index is set even when nothing else can happen. The item is read from the
        // adapter, and only with an item and a service does playback start.
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null? (AudioItem)adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            // The service gets the playlist first, then a PLAY intent with the index. The title
            // view is dropped so the next setTrackTitle looks it up again. If not bound yet,
            // binding with the same intent lets onServiceConnected refresh the UI; otherwise
            // refreshPlaybackUi runs at once.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                    trackIndex);
            startService(intent);
            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlaybackUi();
        }
    }

    private void startSetSound(int trackIndex, int type) {
        // Needs mounted external storage. Live streams are rejected, and ringtones are refused on
        // devices without phone capability. Otherwise the item, playlist folder and sound type go
        // to SetRingtoneService, whose broadcasts SetRingtoneReceiver handles.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (!isMobileDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM",
                            item);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(intent);
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is reused, so quick successive toggles replace its text instead of
            // queueing several toasts.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void applyToolbarTheme(int color) {
        // -1 means derive the color from the toolbar theme's primary text color; if no toolbar
        // theme resolves, primaryColor is left unchanged. indicatorColor then becomes the theme's
        // inactive variant of primaryColor.
        if (color == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
                primaryColor = color;
            }
        }
        else
            primaryColor = color;

        indicatorColor = primaryColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            color = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
            indicatorColor = color;
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) text.setTextColor(primaryColor);

        text = (TextView) findViewById(R.id.time_current);
        if (text != null) text.setTextColor(primaryColor);

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);

        text = (TextView) findViewById(R.id.time_total);
        if (text != null) text.setTextColor(primaryColor);
    }

    private void setTotalTime(String message) {
        // The time and title views are looked up lazily and cached; setTrackTitle records
        // statusText even when the view is missing.
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(message);
    }

    private void setCurrentTime(String message) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(message);
    }

    private void setTrackTitle(String message) {
        statusText = message;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(message);
    }

    private String getSoundTypeName(int type) {
        int id = 0;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;

            default:
                // Only the three RingtoneManager types used by the sound actions are valid; any
                // other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(id);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio297878_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static String getAnalyticsEvent() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        return classNames;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen. The decision rests on canWriteSettings rather
        // than resultCode. When the permission is now granted and a request is pending, it
        // continues to the storage-permission step; otherwise the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                    setAsWithPermission(pendingRequestType, pendingTrackIndex);
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int textColor) {
        // -1 means no vibrant swatch, and the control bar keeps its background. textColor -1 makes
        // applyToolbarTheme derive the color from the theme.
        if (vibrantColor != -1) {
            swatchColor = vibrantColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) controlsLayout.setBackgroundColor(swatchColor);
        }
        applyToolbarTheme(textColor);
    }

    private int swatchColor;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores the dialog and menu state, reads the auto-play extra, then
        // chooses the playlist source. If the manager is idle, an expandable playlist is loaded
        // from its saved file and any other is built from resources and shown at once. If the
        // manager is busy, its broadcast will deliver the playlist.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio297878_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout instead of taking a
            // new one.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) button.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameRes == -1) appNameRes = ThemeHelper.getAppNameRes(this);

        boolean isShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a fetch was in progress, which, like an open info
            // dialog, changes the load age below.
            isShowingTrackInfo = pendingItem != null;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        if (!Audio297878_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio297878_track_types, R.array.Audio297878_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAge = 0;
                // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. The age stays 0 when the info
                // dialog is open or its fetch was pending.
                if (!showingTrackInfo && !isShowingTrackInfo) maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
            else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audio297878/playlist_779847_647135_297878";
                builder = builder.fromResources(this, R.array.Audio297878_track_files,
                        R.array.Audio297878_track_titles,
                        R.array.Audio297878_track_descriptions,
                        R.array.Audio297878_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getSavedPlaylistMode();
                builder.repeatMode = getSavedRepeatMode();
                builder.id = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        }
        else {
            // On a fresh start while the manager is busy, the expandable and refresh flags are
            // recomputed; after recreation they come from the saved state instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio297878_track_types, R.array.Audio297878_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio297878_PlaylistManager.isExpanding(this)) startRefreshProgress();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
        int color = -1;
        // -1 asks applyToolbarTheme to take the colors from the toolbar theme.
        applyToolbarTheme(color);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 2 is the track-info dialog and id 3 the indeterminate progress dialog shown while
        // info loads.
        switch (id) {
            case 2:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(infoView)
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

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and clears pendingItem, so a later recreation
                        // does not restart it; removeDialog forces a fresh dialog next time.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && infoView != null) {
                TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));

                View artistHeading = infoView.findViewById(R.id.artist_heading);
                View artistLine = infoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = infoView.findViewById(R.id.album_heading);
                View albumLine = infoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = infoView.findViewById(R.id.year_heading);
                View yearLine = infoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = infoView.findViewById(R.id.description_heading);
                View descriptionLine = infoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restoring the scroll is posted so it runs after the new text is laid
                            // out; scrolling earlier would be limited by the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch with HtmlFetchTask unless isNewHtml rejects the URI; then the
                // dialog shows at once with an empty result.
                if (item.source.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        HtmlFetchTask task = new HtmlFetchTask(new TrackLoadCallback(this, item));
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackResult.empty());
                    return;
                }
                pendingItem = item;
                TrackInfoCallback listener = new TrackInfoReadyCallback(this, item);
                // Assets are read through a file descriptor by AssetInfoLoader; every other track
                // goes to MetadataFetchTask with its URI.
                if (item.isAsset()) {
                    AssetInfoLoader task = new AssetInfoLoader(listener);
                    infoTask = task;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path joins the playlist folder and the item's URI, e.g. folder
                        // "a/b" and "t.mp3" give "a/b/t.mp3"; with no folder the URI alone is
                        // used.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        // openFd can fail, for instance on a compressed asset. The task and
                        // pending item are cleared and TrackInfoRunnable for the item is posted
                        // instead.
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (uiHandler != null) uiHandler.post(new TrackInfoRunnable(this, item));
                    }
                    return;
                }
                MetadataFetchTask task = new MetadataFetchTask(listener);
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item (for example, restored after the fetch ended), the progress
            // dialog is removed on the next loop pass and a toast tells that there is no info.
            if (uiHandler != null) uiHandler.post(new UnableToGetInfoRunnable(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the saved modes; any shuffle mode other than
        // SEQUENTIAL checks "on", and any repeat mode besides ONE_TRACK and ALL_TRACKS checks
        // "off".
        MenuItem group = menu.findItem(R.id.shuffle_mode);
        if (group != null) {
            SubMenu subMenu = group.getSubMenu();
            if (subMenu != null) {
                group = subMenu.findItem(getSavedPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (group != null) group.setChecked(true);
            }
        }
        group = menu.findItem(R.id.repeat_mode);
        if (group != null) {
            SubMenu subMenu = group.getSubMenu();
            if (subMenu != null) {
                int id;
                Playlist.RepeatMode mode = getSavedRepeatMode();
                switch(mode) {
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null) item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is either forced into the toolbar with its icon or removed. Refresh is kept only
        // when refreshNeeded, and its item is captured so deferred progress can start now.
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) startRefreshProgress();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle selections are applied but left unhandled, so they also reach the superclass.
        // Repeat selections need a playlist. Unhandled items return whatever the superclass
        // returns.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh:
                // The list position is saved first so refreshList can restore it after the
                // expansion replaces the playlist.
                savePlaybackState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.share: {
                String message = "";
                // The service's now-playing text is used unless it is empty or the no_track
                // placeholder; remote items add their URI. Without a track in the service, the
                // local current item is described, and an empty result falls back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    boolean hasTitle = title != null && title.length() > 0;
                    hasTitle = hasTitle && !title.equals(getString(R.string.no_track));
                    if (hasTitle) message = getString(R.string.listening_to, title);
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (message.length() > 0) message += " ";
                        message += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                    message = describeTrack(playlist.getCurrentItem());
                if (message.length() == 0) {
                    String name = ThemeHelper.getAppName(this, appNameRes);
                    message = getString(R.string.listening_to, name);
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            if (super.onOptionsItemSelected(item)) return true;
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onStart() {
        // Binds with a START intent and player type 0 unless already bound or requested. Each
        // receiver is registered only when its field is null, and onStop nulls them so they
        // register again. The UI refresh here uses whatever service state exists; the connection
        // callback refreshes again later.
        super.onStart();
        sourceType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                    0);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, intentFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }
        refreshPlaybackUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the list position and player state each time the activity leaves the foreground.
        savePlaybackState();
        configRetained = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio297878_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        if (cacheSyncTask != null) {cacheSyncTask.cancel(true);
            cacheSyncTask = null; }
        if (serviceBound || bindRequested) {unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false; }
        if (audioReceiver != null){broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null; }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null){broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null; }
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onDestroy() {
        // A running info fetch is cancelled so it cannot post results to a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio297878_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll offset is taken from the live dialog only while it is showing; otherwise the
        // last known value is not written.
        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the instance is kept for a configuration change; onPause resets it.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private boolean configRetained;

    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        allIds: {
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode playlistMode = getSavedPlaylistMode();
                String message;
                if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    playlistMode = Playlist.ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(playlistMode, message);
            }
            else if (id == R.id.indicator_repeat) {
                // Example: a saved ONE_TRACK becomes ALL_TRACKS with the "repeating all songs"
                // toast.
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                String message;
                switch (repeatMode) {
                    case OFF: {
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        setRepeatMode(repeatMode, message);
                        break;
                    }
                    case ONE_TRACK: {
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(repeatMode, message);
                        break allIds;
                    }
                    case ALL_TRACKS: {
                        repeatMode = Playlist.RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(repeatMode, message);
                        break;
                    }
                }
            }
        }
    }

    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        // Switching to shuffle reshuffles the activity's list. The service's list is shuffled only
        // when hasSameOrder reports a different order from the local one, and always when there is
        // no local list. The mode is then persisted as PLAYLIST_MODE.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist serviceList = audioService != null? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean needsShuffle = playlist != null? !serviceList.hasSameOrder(playlist) : true;
                if (needsShuffle) serviceList.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Local broadcasts stay inside the app's process; the three receivers below are registered
     * through it.
     */
    private LocalBroadcastManager broadcastManager;

    private AudioServiceReceiver audioReceiver;

    /**
     * Parses the service's broadcasts and updates the control bar, but only while the service
     * holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only respond if we are playing the current playlist.
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // valueOf throws when the state extra is missing or not a PlaybackState name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);

                // Play/Pause button state
                switch (playbackState) {
                    // Preparing already shows the pause button and a zeroed time; Paused starts
                    // the blink; Stopped zeroes the bar and blanks a real title. The list is
                    // redrawn after every state change.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) titleBlinker.start();
                        break;

                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        String currentText = statusText;
                        boolean hasTrack = currentText != null && !currentText.equals(getString(R.string.no_track));
                        if (hasTrack) setTrackTitle("");
                        break;
                    }
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while a seek bar is held; onStop clears it and
                // refreshPlaybackUi finds it again.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. A title arriving while the service
                // is stopped is blanked when a real title is showing, to match the Stopped state
                // handling.
                boolean hasTitle = message != null && message.length() != 0;
                if (!hasTitle) message = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    String currentText = statusText;
                    boolean hasCurrentTitle = currentText != null && !currentText.equals(getString(R.string.no_track));
                    if (hasCurrentTitle) message = "";
                }
                setTrackTitle(message);
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (message != null) setTrackTitle(message);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean success = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action);
            if (success) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Background pass that reconciles cache records with the files and with playback. The caller
     * must set activity before execute, since the task reads every input through it. The result
     * says whether anything changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio297878 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Playlist list = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;
            boolean changesMade = false;
            if (list == null || cacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cacheService1 = activity.cacheService;
                }
            }
            else {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean isOnline = NetworkSettings.isQueueEnabled();
                boolean updateStates = false;
                if (activity.audioService != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    boolean same = activity.playlist.isSamePlaylist(servicePlaylist);
                    // When another playlist is playing, items are compared with AudioItem.empty(),
                    // so no item counts as current.
                    AudioItem playbackItem = same? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(playbackItem);
                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // A cached record is unmarked when storage is unavailable or
                                    // its file is gone. A record in DOWNLOADED state is marked
                                    // cached when its file exists, otherwise reset to NONE.
                                    boolean removeItem = !(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName));
                                    if (removeItem) {
                                        cacheService.setDownloaded(uri, false);
                                        updateStates = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean markAsKeep = storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (markAsKeep)
                                        cacheService.setDownloaded(uri, true);
                                    else
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    updateStates = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With queueing enabled, queued cacheable non-live items start
                                // downloading; PLAYING or STREAMING records of anything but the
                                // service's current item become STOPPED.
                                if (isOnline && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream())
                                        cacheService.download(item.uri);
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!same || !isCurrentItem) {
                                        cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        updateStates = true;
                                    }
                                }
                            }

                            // The current item's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused.
                            if (same && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updateStates = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    updateStates = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service only the file checks run; play states are left
                    // unchanged.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean removeItem = !(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName));
                                    if (removeItem) {
                                        cacheService.setDownloaded(uri, false);
                                        updateStates = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean markAsKeep = storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (markAsKeep)
                                        cacheService.setDownloaded(uri, true);
                                    else
                                        cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    updateStates = true;
                                }
                            }
                        }
                    }
                }
                changesMade = updateStates;
            }
            return new Boolean(changesMade);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The list is redrawn only when the task was not cancelled and some record changed.
            boolean updateList = (Boolean)result;
            if (!isCancelled() && updateList) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }
    private Audio297878.CacheSyncTask cacheSyncTask;

    private Audio297878.PlaylistManagerReceiver playlistReceiver;

    /**
     * Applies the manager's results: a loaded or expanded playlist replaces the activity's, and a
     * failed load triggers an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean wasPlayingThis = true;
                // && binds tighter than ||, so wasPlayingThis turns false when there is no
                // service, or when the service has a playlist that differs from the old one. A
                // service with a null playlist keeps it true.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    wasPlayingThis = false;
                // wasPlayingThis is worked out before playlist is replaced, because it compares
                // against the old list. The new list then takes the persisted modes instead of the
                // saved file's.
                Playlist.RepeatMode savedRepeat = getSavedRepeatMode();
                Playlist.ShuffleMode savedShuffle = getSavedPlaylistMode();
                Playlist savedPlaylist = Audio297878_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = savedRepeat;
                    playlist.shuffleMode = savedShuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getSavedPlaylistMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    // The loaded list is saved again right away. After an expansion this is not
                    // done here, since the expansion request already asked the manager to save.
                    savePlaylist();
                    if (wasPlayingThis) {
                        // wasPlayingThis can only be true with a non-null service, so this call is
                        // guarded.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlaybackUi();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (titleBlinker != null) titleBlinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlayingThis = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    wasPlayingThis = false;
                Playlist.RepeatMode savedRepeat = getSavedRepeatMode();
                Playlist.ShuffleMode savedShuffle = getSavedPlaylistMode();
                Playlist newPlaylist = Audio297878_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeat;
                    playlist.shuffleMode = savedShuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getSavedPlaylistMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    if (wasPlayingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Progress stops even when the manager supplied no playlist.
                stopRefreshProgress();
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio297878.PlaylistManager.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; of
                    // the errors, only ERROR_EXPANDING has an effect, stopping the refresh
                    // progress.
                    PlaylistStatus result = PlaylistStatus.valueOf(extra);
                    switch (result) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshProgress();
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

}
