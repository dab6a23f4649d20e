/*
 * Lists an audio playlist and drives playback through a bound AudioService, sending it play,
 * pause, stop, previous and next intents and mirroring its state on a seek bar, time labels, a
 * title and play/pause buttons. The playlist is built from resource arrays or loaded and expanded
 * by the Audio305519_PlaylistManager service, which passes it back through a static slot and
 * announces it with local broadcasts that PlaylistManagerReceiver handles. Row context menus set
 * sounds after permission steps, share text, show track info through two dialogs and drive cache
 * downloads. Binding and receivers are set up in onStart and torn down in onStop.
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
 * Besides being the screen, the activity is its own click listener for the transport buttons and
 * the row-tap and row-context-menu listener that PlaylistAdapter calls back into, so all user
 * input funnels into the methods below.
 */
public class Audio305519 extends MivorioActivity
    implements View.OnClickListener,
    PlaylistAdapter.PlaylistItemListener,
    PlaylistAdapter.PlaylistContextMenuListener {

    private static boolean initialized = true;

    /**
     * One checker is shared by every instance of this activity; isParentReachable asks it about
     * the "material" key.
     */
    private static MivorioActivity.ParentActivityChecker parentActivityChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * Stays -1 until onCreate resolves the app name resource; the share paths pass it to
     * ThemeHelper.getAppName when no track text can be built.
     */
    int appNameRes = -1;
    private int toolbarColor;

    /**
     * A set-as-sound request that is waiting for a permission step: pendingType is the context
     * menu group (1 ringtone, 2 notification, 3 alarm) and pendingPosition the row. -1 in both
     * means nothing is pending, and every accept, refuse or cancel path resets them to -1.
     */
    private int pendingType = -1, pendingPosition = -1;

    /**
     * Last text put into the track title view. It is written even when the view is missing, saved
     * in the instance state and compared against the no_track string to decide whether a real
     * title is already shown.
     */
    private String statusText;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    int trackInfoScrollY;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Colors for the control tints. Both start at the same fixed value and are replaced by
     * applyToolbarColor, which onCreate calls with -1 and onToolbarSwatchReady calls with the
     * swatch color.
     */
    private int activeColor = -536870913, inactiveColor = -536870913;

    private CacheSyncTask cacheSyncTask;
    private AudioService audioService;
    /**
     * serviceBound turns true only in onServiceConnected; serviceBinding is set just before
     * bindService so a second onStart does not bind again before the connection arrives. onStop
     * unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private PlaybackHolder cacheListener;

    /**
     * Feature switches for the row context menu: onCreateContextMenu adds an entry only when its
     * flag is on, and onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true,
        shareEnabled = true, showShareAction = true;

    /**
     * Flipped on each blink tick, so the current-time label alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private boolean playlistExpandable;
    /**
     * Set when track 0 should start as soon as both the playlist and the service are ready;
     * refreshList and onServiceConnected consume it.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    private int lastRotation = -1;

    protected LinearLayoutManager layoutManager;

    protected RecyclerView recyclerView;

    private View trackInfoView;
    /**
     * Field values shown by the track info dialog (id 2). onPrepareDialog hides any section whose
     * value is null or empty, and all of them are saved and restored across recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoShoutcast, trackInfoDescription, trackInfoYear;
    /**
     * The item whose info is being looked up; non-null from the moment dialog 3 is requested until
     * showTrackInfo or a cancel clears it. Saved as a parcelable so a recreated activity forces a
     * fresh playlist load.
     */
    AudioItem gettingTrackInfo;
    /**
     * The live-stream URI last recorded for a page fetch; isDifferentHtml compares a stream URI
     * against it to decide whether a new HtmlFetchTask is needed.
     */
    volatile String lastHtml;
    /**
     * The lookup task now running. Kept so the progress dialog's cancel and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;

    boolean showingTrackInfo;
    /**
     * Set when the refresh spinner was asked for before the options menu existed;
     * onCreateOptionsMenu starts the spinner and startRefreshProgress clears the flag.
     */
    private boolean progressPending;
    /**
     * Whether the refresh menu item is kept; true only for expandable playlists.
     */
    private boolean needRefresh;
    private MenuItem refreshMenuItem;
    private Playlist playlist;
    private ImageButton playButton, pauseButton;
    private TextView currentTimeView, totalTimeView, trackTitleView;
    private SeekBar seekBar;
    /**
     * Tick action for the blink controller while playback is paused: each run shows or hides the
     * current-time label according to blinkVisible and then flips it, so two runs make one blink.
     * Nothing happens before the label has been looked up.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second to move the seek bar. A position of -1 means the service has
     * none, so the label shows "0:00". It reposts itself only while the service reports playing,
     * so a pause ends the loop; onStop nulls seekBar, which makes the next run return early and
     * also ends it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position;

            if (audioService == null) return;

            if (seekBar == null) return;

            position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra; -1 means none. It is
     * played once service and playlist are both ready and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Builds the share sentence for one item: the title, then a parenthesised list of the
     * non-empty album, artist and year in that order, then the URI for remote items. For title
     * "T", album "B", artist "C" and no year the text is "T (B, C)". Without a title the URI alone
     * is used; for a null item or an item with neither, an empty string is formatted into
     * listening_to.
     */
    private String buildNowPlayingText(AudioItem current) {
        String nowPlaying = "";

        if (current != null) {
            if (current.title != null && current.title.length() > 0) {
                String album = current.album;
                String artist = current.artist;
                String year = current.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                nowPlaying = current.title;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) nowPlaying += ", " + artist;
                        if (hasYear) nowPlaying += ", " + year;
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) nowPlaying += ", " + year;
                    } else if (hasYear)
                        nowPlaying += year;
                    nowPlaying += ")";
                }

                if (current.isRemote())
                    nowPlaying += " " + current.uri;
            } else if (current.uri != null && current.uri.length() > 0) {
                nowPlaying = current.uri;
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Receives the AudioService from the binder's serviceRef and reconciles playlists: a service
     * with no or an empty playlist gets this one with auto-play off; a service already playing the
     * same playlist has its instance adopted here and in the adapter, so both sides share one
     * current index and order.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Called before the null check below, so the controls show the idle state if
            // serviceRef yields no service.
            refreshControls();

            // A paused track on this playlist starts the blinking time label right away, matching
            // what the Paused broadcast would do.
            if (audioService != null && isPlayingThisPlaylist())
                if (audioService.getState() == AudioService.PlaybackState.Paused)
                    if (blinkController != null) blinkController.start();

            if (playlist != null && audioService != null) {
                Playlist next = audioService.getPlaylist();
                if (next == null || next.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(next)) {
                    playlist = next;

                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(next);
                }

                // A specific track from the launching intent wins over the generic play-from-start
                // request; both flags are cleared so playback starts only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are drawn from the stored preferences, which may differ from the
            // service's own modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService still refers to the old object until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service: on connect it keeps the service reference and calls
     * mergeCacheFile with the shared cache file name before useCacheFile with this activity's file
     * name; on disconnect it drops the cache listener as well.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            audioCacheService.mergeCacheFile("audio_cache.dat");
            audioCacheService.useCacheFile("Audio305519_cache.dat");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;

            cacheListener = null;
        }
    };

    /**
     * Second permission step for setting a sound, reached after write-settings access is
     * confirmed. It stores the request, then either asks for storage access (showing an
     * explanation dialog first when Android says one is needed) or, if access is already granted,
     * sets the sound at once. When asking, the result arrives in onRequestPermissionsResult with
     * the menu group as request code.
     */
    private void requestStoragePermission(final int type, final int position) {
        this.pendingType = type;
        this.pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested again once the user accepts.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending menu group (1 to 3) doubles as the request code,
                                // which is how onRequestPermissionsResult knows which sound type
                                // to set.
                                ActivityCompat.requestPermissions(Audio305519.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                };
                showConfirmDialog(message, listener, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            }
        } else {
            // Menu groups map to sound types 1 ringtone, 2 notification and 4 alarm, the values
            // ringtoneTypeName names; group 3 is the only one that changes number.
            switch (type) {
                case 1:
                    setAsSound(position, 1);
                    break;
                case 2:
                    setAsSound(position, 2);
                    break;
                case 3:
                    setAsSound(position, 4);
                    break;
            }
            pendingType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file if it is not older than
     * maxAgeMillis; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED local
     * broadcast. A day is 1000 * 60 * 60 * 24 = 86,400,000 ms; onCreate passes 0 while track info
     * is showing or being fetched.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        // start load task
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.action.LOAD",
            null, this, Audio305519_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
            "Audio305519_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // The adapter can report -1 for a row no longer bound to a position.
        if (position < 0) return;

        playTrack(position);

        eventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, final int position) {
        AudioItem item = null;

        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);

                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Ringtone is offered only on devices with telephony (or when no TelephonyManager is
            // returned); setAsSound checks this again.
            if (ringtoneEnabled && hasPhone()) menu.add(1, position, 0, R.string.audio_context_menu_ringtone);

            // don't check for permission here, we will do it when user selects a menu item.
            if (notificationEnabled) menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled) menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio305519_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Gets the list of parent class names.
     *
     * @return A list of the parent class names.
     */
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
        // Reachability is answered by the shared static checker using the "material" key.
        return parentActivityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the system write-settings screen opened by
        // requestWriteSettingsPermission. If access was granted there, the stored request moves on
        // to the storage step; otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingPosition != -1) {
                    requestStoragePermission(pendingType, pendingPosition);
                }
            } else {
                pendingType = -1;
                pendingPosition = -1;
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
        if (view == null) return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands this playlist to the service and asks for the local current index (0
                // without a playlist) with player type 0.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                startService(intent);

                eventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(),
                    null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audio305519.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                    null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audio305519.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int track = item.getItemId();
        // Rows start at 0, so -1 cannot be a track.
        if (track == -1) return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, track);
                    } else {
                        requestWriteSettingsPermission(1, track);
                    }
                    return true;
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, track);
                    } else {
                        requestWriteSettingsPermission(2, track);
                    }
                    return true;
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, track);
                    } else {
                        requestWriteSettingsPermission(3, track);
                    }
                    return true;
                }
                break;
            // Sharing builds the same text as the options-menu share for the chosen row and hands
            // it to any app that accepts plain text; without a playlist or item a toast explains
            // why.
            case 4: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    int res = 0;
                    if (playlist != null) {
                        AudioItem current = playlist.getItem(track);

                        if (current != null) {
                            String text = buildNowPlayingText(current);
                            // Falls back to naming the app when no track text could be built.
                            if (text.length() == 0)
                                // no info on current track
                                text = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            res = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        res = R.string.error_no_playlist;
                        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
            } break;
            // Track info only records the item and shows progress dialog 3; onPrepareDialog for
            // that dialog starts the actual lookup.
            case 6:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(track);
                    if (item1 != null) {
                        item1.source.isLiveStream();
                        gettingTrackInfo = item1;
                        showDialog(3);
                    }
                }
                return true;
            // Downloads a cacheable, non-live track and starts it afterwards: the PLAY intent for
            // AudioService carries the track, playlist id, manager prefix, title and a
            // PendingIntent that reloads the playlist file, and is itself wrapped in a
            // PendingIntent handed to the download. Each PendingIntent takes its own request code
            // from RequestCodes.next().
            case 11:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(track);
                    if (item1 != null && item1.isCacheable() && !item1.source.isLiveStream()) {
                        PendingIntent pendingIntent = null;

                        int requestCode = RequestCodes.next();

                        Playlist playlist = this.playlist;
                        String title = item1.title;
                        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                            null, this, AudioService.class);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", track);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                        if (playlist != null) intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID", playlist.id);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio305519_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE", title);
                        Intent loadIntent = Audio305519_PlaylistManager.createLoadIntent(this, "Audio305519_playlist.json");
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // Goes through the bound cache service when there is one, otherwise
                            // sends a DOWNLOAD intent with the same URI and autoplay data.
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.uri, false, true, pendingIntent);
                            } else {
                                Intent intent1 = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item1.uri);
                                intent1.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", true);
                                intent1.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent1);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                }
                break;
            // Plain download of a cacheable, non-live track with autoplay off, through the bound
            // cache service or a DOWNLOAD intent.
            case 12:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(track);
                    if (item1 != null && item1.isCacheable() && !item1.source.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item1.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item1.uri);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        return true;
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing is sent.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(track);
                    if (item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                        return true;
                    }
                }
                break;
            // Both groups simply play the row.
            case 14:
            case 15:
                playTrack(track);

                eventName();
                getActivityTitleForAnalytics();
                return true;
            // Pause and stop act only when the row is the current track of the playlist the
            // service is playing; for any other row they fall through.
            case 16:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(track)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent intent
                                = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                            return true;
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(track)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            Intent intent
                                = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                            return true;
                        }
                    }
                }
                break;
            // Rewinds a track: the service's current track is also seeked to 0, while any other
            // row only has its stored progress in the cache reset. The list is redrawn so rows
            // showing progress update.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(track), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(track), 0);
                        changed = true;
                    }

                    if (changed) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            // Deletes the cached copy of the row's file, through the bound cache service or a
            // DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(track);
                    if (item1 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(item1.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI", item1.uri);
                            startService(intent);
                        }
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Groups whose conditions fail break out to here and still report the item as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio305519_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id given in its own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) button.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks the app name's resource as not yet resolved.
        if (appNameRes == -1)
            appNameRes = ThemeHelper.getAppNameRes(this);

        // Local flag, separate from the field of the same name: true when the saved state held a
        // pending lookup, which forces a fresh load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
            lastHtml = savedInstanceState.getString("LastBad7Html", null);
            this.gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = this.gettingTrackInfo != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle", null);
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum", null);
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist", null);
            trackInfoYear = savedInstanceState.getString("TrackInfoYear", null);
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast", null);
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription", null);
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText", null);
            // Re-shows the title the previous instance displayed.
            if (statusText != null) setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction", false);

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }

        // See if we are supposed to auto-play.
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is already loading, this instance waits for its broadcast instead of
        // starting another load.
        if (!Audio305519_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio305519_track_types, R.array.Audio305519_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // Max age 0 forces a fresh load while track info is showing or pending; otherwise
                // a saved playlist up to 86,400,000 ms (one day) old is accepted.
                startPlaylistLoad(showingTrackInfo || gettingTrackInfo ? 0 : (long) (1000 * 60) * 60 * 24);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audio305519/playlist_779847_647135_305519";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audio305519_track_files, R.array.Audio305519_track_titles,
                    R.array.Audio305519_track_descriptions, R.array.Audio305519_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                // The playlist id is the activity's class name, the same id expandPlaylist gives
                // its playlist.
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // After recreation the flags come from the saved state instead; on a fresh start they
            // are recomputed from the resources.
            if (savedInstanceState == null)
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio305519_track_types, R.array.Audio305519_track_files);

            if (Audio305519_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();

        // -1 tells applyToolbarColor to take the color from the toolbar theme.
        applyToolbarColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                        // Cancel cancels and forgets the lookup, then removes the dialog so the
                        // next showDialog(3) creates and prepares it again, which starts a new
                        // lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) startRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        // Cancels any track lookup and drops the service reference as the activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean handled = false;

        switch (itemId) {
            case R.id.goto_current_track:
                // This entry only shows a toast saying there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        text = getString(R.string.listening_to, title);

                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (item1.isRemote()) {
                            if (text.length() > 0)
                                text += " ";
                            text += item1.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (text.length() == 0)
                    // no info on current track
                    text = getString(R.string.listening_to, ThemeHelper.getAppName(this, appNameRes));

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);

                handled = true;
                break;
            } case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // Refresh saves the list position and player state before asking the manager to
                // rebuild the playlist from the resources.
                savePlayerState();

                expandPlaylist();

                eventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
        }

        // Anything not handled here is passed to the base activity.
        if (!handled)
            return super.onOptionsItemSelected(item) ? true : false;

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the list position and player state each time the activity leaves the foreground.
        savePlayerState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText(
                        trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));

                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                    if (artistLineView != null) artistLineView.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }

                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                    if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                    if (albumLineView != null) albumLineView.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                    if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                    if (yearLineView != null) yearLineView.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                View headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll happens after the dialog is laid out; scrolling
                            // earlier would land at the top. trackInfoScrollY holds the restored
                            // offset or 0 for a new lookup.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 is the progress dialog. Preparing it starts the lookup, and every finished
            // path removes it.
            final AudioItem audioItem = gettingTrackInfo;
            if (audioItem != null) {
                // A live stream is fetched as a page only if its URI differs from lastHtml;
                // otherwise the dialog shows at once with an empty result, which setTrackInfo
                // turns into just the item title and description.
                if (audioItem.source.isLiveStream()) {
                    if (isDifferentHtml(audioItem.uri)) {
                        gettingTrackInfo = audioItem;
                        HtmlFetchTask htmlFetchTask = new HtmlFetchTask(new AudioItemLoadCallback(this, audioItem));
                        trackInfoTask = htmlFetchTask;
                        htmlFetchTask.execute(new String[]{audioItem.uri});
                    } else {
                        showTrackInfo(audioItem, TrackResult.empty());
                    }
                } else {
                    gettingTrackInfo = audioItem;
                    TrackInfoCallback mediaInfoListener = new TrackInfoLoadCallback(this, audioItem);

                    // A packaged asset is opened from the app's assets under the playlist folder:
                    // folder "Audio305519/playlist_779847_647135_305519" and URI "t1.mp3" give
                    // "Audio305519/playlist_779847_647135_305519/t1.mp3". Any other URI goes to
                    // MetadataFetchTask.
                    if (audioItem.isAsset()) {
                        AssetInfoLoader assetInfoLoader = new AssetInfoLoader(mediaInfoListener);
                        trackInfoTask = assetInfoLoader;
                        try {
                            String path = audioItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetInfoLoader.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            // On failure the title and description are posted, so they show after
                            // onPrepareDialog has returned and not while the dialog is still being
                            // prepared.
                            if (handler != null) {
                                handler.post(new ShowDefaultTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(mediaInfoListener);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // There is no item to look up. The dismissal and its toast are posted so they do
                // not happen while the dialog is still being prepared.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleMode = shuffleModeItem.getSubMenu();
            if (shuffleMode != null) {
                MenuItem shuffleModeItemItem = shuffleMode.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleModeItemItem != null) shuffleModeItemItem.setChecked(true);
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatMode = repeatModeItem.getSubMenu();
            if (repeatMode != null) {
                MenuItem repeatModeItemItem;

                switch (getRepeatMode()) {
                    case ALL_TRACKS:
                        repeatModeItemItem = repeatMode.findItem(R.id.repeat_mode_all);
                        break;
                    case ONE_TRACK:
                        repeatModeItemItem = repeatMode.findItem(R.id.repeat_mode_single);
                        break;
                    default:
                        repeatModeItemItem = repeatMode.findItem(R.id.repeat_mode_off);
                }

                if (repeatModeItemItem != null) repeatModeItemItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingType = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Audio305519_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                startPlaylistLoad(1000 * 60 * 60 * 24);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with a retained instance; onPause clears the
        // flag.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Save current state
        super.onSaveInstanceState(bundle);

        if (gettingTrackInfo != null)
            bundle.putParcelable("GettingTrackInfo", gettingTrackInfo);

        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The player type preference is read on every start so a change made elsewhere applies
        // when returning.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent playerIntent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                null, this, AudioService.class);
            playerIntent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        refreshControls();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable)
            if (!Audio305519_PlaylistManager.isSaving(this))
                savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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

    @Override
    protected void onToolbarSwatchReady(int titleColor, int bodyColor) {
        if (titleColor != -1) {
            toolbarColor = titleColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(toolbarColor);
        }
        applyToolbarColor(bodyColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private boolean isPlayingThisPlaylist() {
        // True only when the service is bound, a playlist exists and the service's playlist is the
        // same one by isSamePlaylist; transport actions and broadcasts depend on it.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Shows the current playlist, creating the adapter the first time and swapping its playlist
     * afterwards, then scrolls to the saved "listIndex". A pending auto-play starts only when the
     * service is stopped, or paused on another playlist, so it never interrupts this playlist's
     * own playback. autoPlayTrack is cleared even when playback was not started.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                this, this, playlist, R.layout.audio_list_row_audio305519));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
        }

        int listIndex;
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            listIndex = settings.getInt("listIndex", 0); // 0 is the top of list
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                    playTrack(0);
            } else return;

            autoPlayPending = false;
        }
    }

    /**
     * Shared preference file holding the REPEAT_MODE and PLAYLIST_MODE names; it is separate from
     * the activity-private preferences that hold the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
            Context.MODE_PRIVATE);
    }

    /**
     * Reads the repeat mode from preferences, defaulting to OFF. valueOf throws
     * IllegalArgumentException for a stored string that is not a constant name, and never returns
     * null, so the playlist and service fallbacks apply only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences settings = getPrefs();

        Playlist.RepeatMode mode = null;
        if (settings != null)
            mode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE",
                Playlist.RepeatMode.OFF.name()));

        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same lookup for the shuffle mode under "PLAYLIST_MODE", defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences settings = getPrefs();

        Playlist.ShuffleMode mode = null;
        if (settings != null)
            mode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name()));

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

    /**
     * Stores the first fully visible row (0 when the list is empty, since NO_POSITION is -1) plus
     * the playlist's player state name and current index in the activity-private preferences.
     * commit writes synchronously, so the values are on disk before the activity stops.
     */
    private void savePlayerState() {
        if (layoutManager == null) return;

        // Store values between instances here
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) firstVisible = 0; // empty list

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean canWriteSettings() {
        // WRITE_SETTINGS became a special runtime grant in API 23 (M); Settings.System.canWrite
        // reports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        // below API-23 there is no such permission to deal with
        return true;
    }

    private boolean hasPhone() {
        // No TelephonyManager counts as having a phone; only PHONE_TYPE_NONE rules ringtones out.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shows the refresh spinner by expanding the refresh item's action view, or remembers the
     * request until onCreateOptionsMenu has the item.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else
            // the menu is not ready yet, start once it is
            progressPending = true;
    }

    private void stopRefreshProgress() {
        // Collapses the spinner and drops any remembered request, so a later menu rebuild does not
        // restart it.
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        progressPending = false;
    }

    /**
     * Redraws the whole control bar from the service. The seek bar is looked up again each time
     * because onStop nulls it. When this playlist is not the one being played, everything is reset
     * to zeros and the no_track title; otherwise the seek bar range, position, times and title
     * come from the service, and the once-a-second progress updater starts if it is playing.
     */
    private void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            int currentPosition;
            String positionText;

            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            }
            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());

                // The service's text replaces the title only when nothing real is shown yet, so an
                // error message or blank set by a broadcast survives a redraw.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    setTrackTitle(audioService.getNowPlayingText());

                currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    positionText = TimeFormatter.format(currentPosition);
                } else {
                    seekBar.setProgress(0);
                    positionText = "0:00";
                }
                setCurrentTime(positionText);
                currentPosition = audioService.getDuration();
                setTotalTime(currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
                if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
            } else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, and only on the playlist the service is playing;
                    // programmatic setProgress calls arrive with fromUser false and are ignored.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) audioService.seekTo(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            updateControls(audioService.isPlaying());
        }

    }

    /**
     * Names a sound type for toast messages: 1 ringtone, 2 notification, 4 alarm; any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case 1:
                typeName = getString(R.string.ringtone);
                break;
            case 2:
                typeName = getString(R.string.notification_sound);
                break;
            case 4:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * The manager service reads the playlist to save from its static slot, so the slot must be
     * filled before the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.action.SAVE",
            null, this, Audio305519_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
            "Audio305519_playlist.json");

        Audio305519_PlaylistManager.setLoadedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Applies a repeat mode to the service and the local playlist, redraws the indicator, stores
     * the name under "REPEAT_MODE" and shows the message as a toast when there is one (the menu
     * passes null).
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, final String message) {
        if (audioService != null) audioService.setRepeatMode(repeat);
        if (playlist != null) playlist.repeatMode = repeat;
        updateRepeatIndicator(repeat);

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, reshuffling both
     * for SHUFFLE, then redraws the indicator, stores the name under "PLAYLIST_MODE" and shows any
     * message.
     */
    private void setShuffleMode(Playlist.ShuffleMode playlistMode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                audioServicePlaylist.shuffleMode = playlistMode;
                if (playlistMode == Playlist.ShuffleMode.SHUFFLE)
                    // must share state with service if they are the same
                    if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))
                        audioServicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses a single Toast so a quick series of mode changes replaces the text instead of
     * queueing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private boolean isDifferentHtml(String uri) {
        // A null URI never counts as different, so no page fetch starts for it.
        return uri != null && !uri.equals(lastHtml);
    }

    /**
     * Ends a lookup: clears the task and pending item, then on the main thread's handler removes
     * the progress dialog, fills the info fields and opens dialog 2 scrolled to the top. Posting
     * keeps the dialog work on the thread that created the handler whatever thread the callback
     * arrives on.
     */
    void showTrackInfo(AudioItem audioItem, final TrackResult trackResult) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        final AudioItem item = audioItem;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    setTrackInfo(item, trackResult);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from an item and its lookup result. With a real result the title
     * becomes the item title, a blank line and the song title (if any), and the stream block
     * lists, one per line, online or offline (status non-zero means online), current and unique
     * listeners, peak, maximum and bitrate. Artist, album and year are always blanked, which hides
     * those sections.
     */
    private void setTrackInfo(AudioItem item, TrackResult trackResult) {
        String shoutcast;
        if (trackResult != null && trackResult != TrackResult.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = trackResult.getSongTitle().length() > 0 ? item.title + separator + separator + trackResult.getSongTitle() : item.title;
            shoutcast = getString(trackResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                separator + getString(R.string.metadata_current_listeners, trackResult.currentListeners, trackResult.uniqueListeners) +
                separator + getString(R.string.metadata_peak_listeners, trackResult.peakListeners) +
                separator + getString(R.string.metadata_max_listeners, trackResult.maxListeners) +
                separator + getString(R.string.metadata_bitrate, trackResult.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True only with a bound cache service and a non-empty name whose cache path exists on disk.
     */
    private boolean cachedFileExists(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
            && new File(audioCacheService.getCachePath(filename)).exists();
    }

    /**
     * Gives a freshly loaded playlist to the service while keeping the service on its track. When
     * the service's playlist differs from the activity's but is the same playlist as the loaded
     * one, the current index is carried over: taken from the service's list if the item there
     * matches the service's current item, else found in the loaded list by item and then by URI.
     * For example, a current item whose URI sits at position 5 of the loaded list sets index 5.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService == null || loadedPlaylist == null) return;

        Playlist current = audioService.getPlaylist();
        if (current != null) {
            Playlist.prepare();
            if (!current.isEqualTo(playlist)) {
                // A service playing an unrelated playlist keeps its own and is left untouched.
                if (!current.isSamePlaylist(loadedPlaylist)) return;

                // keep the track the service is on
                int index = current.getCurrentIndex();
                if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = loadedPlaylist.indexOf(currentItem);
                        if (index == -1) index = loadedPlaylist.indexOfUri(currentItem.uri);
                    } else {
                        index = -1;
                    }
                }
                if (loadedPlaylist.isValidIndex(index)) loadedPlaylist.setCurrentIndex(index);
            }
            // The loaded copy takes over the service's playback state so the list shows the right
            // play/pause status.
            loadedPlaylist.playerState = audioService.getState();
        }
        audioService.setPlaylist(loadedPlaylist);
        audioService.startIndex = 0;
    }

    private void setCurrentTime(String time) {
        // The label is looked up once and cached; the blink and stopBlink code use the same cached
        // view.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(time);
    }

    /**
     * Returns "audio_event".
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the title survives recreation
        // through the saved state.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays. An empty playlist
     * with this activity's folder, id and current modes goes into the manager's static slot first,
     * then the EXPAND intent carries the array ids, the file name and a request to save
     * afterwards. The spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio305519_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audio305519/playlist_779847_647135_305519";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audio305519_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio305519_track_files);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio305519_track_titles);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio305519_track_descriptions);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio305519_track_types);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
            "Audio305519_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(intent);

        startRefreshProgress();
    }

    /**
     * Last check before the ringtone service runs, in this order: external storage mounted, a
     * playlist, a valid item, not a live stream, and a phone when type is 1; each failure shows a
     * toast and stops. The service gets the item, the playlist folder and the sound type (1, 2 or
     * 4).
     */
    private void setAsSound(int track, final int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(track) ? playlist.getItem(track) : null;

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Check type of media
        if (item.source.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhone() && type == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * First permission step: stores the request and asks the user to open the system
     * write-settings screen for this package; the screen returns with request code 50 to
     * onActivityResult, which moves on to the storage step. Refusing or cancelling drops the
     * request.
     */
    private void requestWriteSettingsPermission(final int type, final int position) {
        this.pendingType = type;
        this.pendingPosition = position;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        };
        showConfirmDialog(message, listener, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * Both buttons share one listener, which tells them apart by the button constant; cancelling
     * goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener alertCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, listener).setOnCancelListener(alertCancelListener).create().show();
    }

    /**
     * Stops blinking and leaves the label visible, so a stop during the hidden phase does not
     * leave the time invisible.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the control bar. A baseColor of -1 takes the primary text color of the toolbar theme
     * when one is set; any other value is used as is. The inactive color is derived from it
     * through ThemeUtils, or equals it without a toolbar theme. Shuffle and repeat start inactive;
     * their indicator methods recolor them for the current mode.
     */
    private void applyToolbarColor(int baseColor) {
        if (baseColor == -1) {
            // take the color from the toolbar theme, if there is one
            final int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0) {
                activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeRes));
            }
        } else {
            activeColor = baseColor;
        }

        inactiveColor = activeColor;

        final int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeRes != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarThemeRes), activeColor);
        }

        // For those controls that do not change according to state,
        // we will just assign the same color as the active one
        ImageView img = (ImageView) findViewById(R.id.play);
        if (img != null) img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        img = (ImageView) findViewById(R.id.pause);
        if (img != null) img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(activeColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(activeColor);
        img = (ImageView) findViewById(R.id.prev);
        if (img != null) img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        img = (ImageView) findViewById(R.id.next);
        if (img != null) img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        // Shuffle and repeat indicator
        img = (ImageView) findViewById(R.id.indicator_shuffle);
        if (img != null) img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) textView.setTextColor(activeColor);
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(time);
    }

    /**
     * Shows the pause button instead of play only when animate is true and this playlist is the
     * one being played; every other case shows play.
     */
    private void updateControls(boolean animate) {
        int state = animate && isPlayingThisPlaylist() ? 1 : 0;

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility(state == 1 ? View.GONE : View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * OFF (and any unlisted mode) shows the plain repeat icon in the inactive color, ONE_TRACK the
     * repeat-one icon in the active color, ALL_TRACKS the plain icon in the active color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) return;
        switch (mode) {
            default:
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * SHUFFLE only recolors to active and keeps the current icon; SEQUENTIAL and any other mode
     * restore the shuffle icon in the inactive color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator == null) return;
        switch (mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Plays a row. The local current index is updated first even if playback then cannot start for
     * lack of an item or service. The service gets this playlist with the row's index in a play
     * intent; trackTitleView is nulled so the next refreshControls takes the title from the
     * service. Without a binding the same intent is used to bind, and onServiceConnected redraws
     * the controls.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) playlist.setCurrentIndex(trackNumber);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackNumber) : null;
        if (item == null || audioService == null) {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);

        Intent intent = new Intent(audioService.getPlayAction(), null,
            this, audioService.getClass());
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX", trackNumber);
        startService(intent);

        trackTitleView = null;

        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshControls();
        }
    }

    /**
     * Background pass that reconciles the cache service's entries for this playlist with the files
     * on disk and with what the service is playing, returning whether any entry changed so
     * onPostExecute can redraw the list. It reads the activity's fields from the worker thread,
     * and activity must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio305519 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentList = activity.playlist;
            boolean changed = false;
            if (currentList != null && activity.audioCacheService != null) {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean allowStreaming = NetworkSettings.isQueueEnabled();
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist an empty item is used for comparison
                    // instead of the service's current item.
                    AudioItem currentAudioItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentAudioItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                // An entry flagged as cached loses the flag when storage is
                                // unavailable or its file is gone.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE); // remove from cache
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when the queue setting
                                // allows it and the item is cacheable and not live.
                                if (allowStreaming && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!playingThisPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's entry follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused; a stopped service changes
                            // nothing here.
                            if (playingThisPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setState(uri, activity.audioService.isStreaming() ?
                                        CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; continue skips entries that need
                    // no change so changed stays accurate.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName)) continue;
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    else
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE); // remove from cache
                                } else continue;
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            final boolean changed = (Boolean) result;
            // A cancelled task or an unchanged cache leaves the list as it is.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's broadcasts. LOADED adopts the playlist from the manager's
         * static slot, reapplies the stored modes, syncs the service, redraws and saves;
         * NOT_LOADED starts an expansion from the resources; EXPANDED adopts the result like
         * LOADED but skips the save and stops the spinner; an ERROR with ERROR_EXPANDING also
         * stops the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced, since it compares the service's playlist
                // with the old local one; a service with no playlist also counts.
                boolean isServicePlaylist = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audio305519_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Writes the adopted playlist back through the manager so the file carries the
                    // current modes.
                    savePlaylist();
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshControls();
                    if (audioService != null && isPlayingThisPlaylist())
                        if (audioService.getState() == AudioService.PlaybackState.Paused)
                            if (blinkController != null) blinkController.start();
                }

            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isServicePlaylist = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audio305519_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshProgress();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio305519.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusString = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

                    switch (playlistStatus) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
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
            if (!"com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Follows the player service's broadcasts for the playlist shown here; broadcasts about
         * any other playlist are dropped at the first check.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts while this playlist is not the one being played
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and the pause button with the position at zero;
                // Playing redraws everything; Paused shows play and starts blinking; Stopped
                // resets position and time and blanks the title unless it is already the
                // placeholder. The list is redrawn after every state so rows reflect the new
                // state.
                switch(AudioService.PlaybackState.valueOf(name)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        stopBlink();

                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshControls();

                        updateControls(true);

                        stopBlink();
                        break;
                    case Paused:
                        updateControls(false);

                        if (blinkController != null) blinkController.start();
                        break;
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");

                        updateControls(false);
                        stopBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                }

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when the broadcast does not carry one.
                    int position = intent.getIntExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder; a real text arriving while the
                // service is stopped and a title is already shown blanks the title instead.
                if (message == null || message.length() == 0)
                    message = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                    statusText != null && !statusText.equals(getString(R.string.no_track)))
                    message = "";
                setTrackTitle(message);
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                // Service errors replace the track title; a broadcast without a message changes
                // nothing.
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
}
