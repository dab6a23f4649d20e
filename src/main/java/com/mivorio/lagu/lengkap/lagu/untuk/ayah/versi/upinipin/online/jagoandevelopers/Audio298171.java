/*
 * Runs an audio playlist screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * controls playback by binding to AudioService and sending it action intents. The service reports
 * back through local broadcasts that AudioServiceReceiver turns into seek bar, time, title and
 * button updates. Loading, expanding and saving of the playlist run in
 * Audio298171_PlaylistManager, which passes the result through its static current-playlist slot
 * and announces completion to PlaylistManagerReceiver. Shuffle and repeat modes are kept in shared
 * preferences and pushed to both the local playlist and the service's playlist. Context-menu
 * actions set a track as ringtone, notification or alarm sound through a chain of permission
 * steps, share text, fetch track info into a dialog, and drive AudioCacheService downloads.
 * Binding and receiver registration happen in onStart and are undone in onStop, so broadcasts are
 * only handled between those two calls.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class Audio298171 extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.PlaylistItemListener,
        PlaylistAdapter.PlaylistContextMenuListener {
    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent
     * activity can be reached.
     */
    private static MivorioActivity.ParentActivityChecker parentActivityChecker = new MivorioActivity.ParentActivityChecker();
    private static boolean enabled = true;
    /**
     * Resource id of the app name used in the fallback share text; -1 means not yet resolved, and
     * onCreate fills it from ThemeHelper.
     */
    int defaultNameRes = -1;
    private LocalBroadcastManager localBroadcast;
    /**
     * The trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast and trackDescription
     * strings are the contents of the track info dialog (id 2): showTrackInfo fills them,
     * onPrepareDialog copies them into views, and onSaveInstanceState and onCreate carry them
     * across recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Root of the inflated track info layout, created in onCreateDialog(2) and searched for child
     * views by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) is up; it is saved under
     * "GettingTrackInfo", so after recreation a non-null value marks a fetch that was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * Scroll offset of the info dialog's ScrollView, read in onSaveInstanceState and reapplied by
     * a posted scroll in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The running fetch, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with an item's URI by isNewBadHtml to decide whether a live stream needs a fresh
     * HTML fetch; volatile makes a write from any thread visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * A set-sound request waiting on a permission step: pendingType is 1, 2 or 3 for ringtone,
     * notification or alarm, and pendingTrackIndex is the playlist position; both go back to -1
     * when the request finishes or is declined.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so each new message updates the same Toast instead of
     * creating another.
     */
    private Toast toast = null;
    /**
     * Tints for enabled and disabled controls; applyColors recomputes both from the theme or from
     * the toolbar swatch.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    /**
     * serviceBound is true from onServiceConnected until disconnect or onStop. bindRequested is
     * set as soon as bindService is called, so onStart and playTrack do not bind a second time
     * before the connection arrives, and onStop still unbinds when the connection has not arrived
     * yet.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches checked by onCreateContextMenu before adding each entry and again by
     * onContextItemSelected before acting on it.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu pins the share item to the toolbar or removes it.
     */
    private boolean showShareAction = true;
    /**
     * Visibility the blink runnable applies next to the current-time text; it flips on every run,
     * so consecutive runs alternate visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created during construction, so it posts to the UI thread; fetch callbacks use it to run
     * dialog work there.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1; the first of
     * onServiceConnected or setupList that has both a playlist and a service consumes it and
     * resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Reacts to the audio service binding: refreshes the controls, reconciles the service's
     * playlist with this screen's playlist, runs any pending auto-play and re-tints the mode
     * indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Unwraps the service object held by the binder and calls it directly from then on,
            // rather than through intents alone.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;

            // Refresh first so the seek bar, times and buttons match the service state at the
            // moment of connecting.
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrent()) {
                // Blink the current time while playback is paused.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }

            // If the service already holds this same playlist, the service's instance is adopted
            // so both sides share one current index and order; if the service has none or an empty
            // one, this screen's playlist is handed over. Either way auto-play is switched off so
            // nothing starts by itself.
            if (currentPlaylist != null && audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() != 0) {
                    if (currentPlaylist.isSamePlaylist(activePlaylist)) {
                        currentPlaylist = activePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(activePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // A specific track from the launching intent wins over the plain pendingAutoPlay
                // request for track 0; each request is used once and then cleared.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            // Modes are read back from preferences, so the indicators show the stored choice even
            // if the service reported something else.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    /**
     * cacheBound and cacheService track the AudioCacheService connection; cacheService stays null
     * until connected, and the context-menu actions fall back to starting the service with intents
     * while it is null.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * On connect, entries from the shared "audio_cache.dat" file are merged in before this
     * screen's own "Audio298171_cache.dat" is selected as the file in use.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            cacheService.mergeCacheFile("audio_cache.dat");
            cacheService.useCacheFile("Audio298171_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // A lost connection also drops cacheController.
            cacheController = null;
        }
    };
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Each run toggles the current-time text, which makes it blink while playback is paused; it
     * does nothing until currentTimeView has been looked up.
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
     * Set when startRefreshAnimation is called before the options menu exists; onCreateOptionsMenu
     * replays it once the refresh item is available. Saved across recreation.
     */
    private boolean startProgressPending;
    /**
     * Whether the refresh item stays in the options menu; onCreate sets it for expandable
     * playlists.
     */
    private boolean needsRefresh;
    /**
     * True when Playlist.isExpandable reports that the resource track list needs expanding by the
     * playlist manager; it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Polls the service once a second while it is playing, moving the seek bar and current-time
     * text. It stops rescheduling itself once isPlaying returns false; updatePlaybackUi posts it
     * again when playback resumes.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int i = audioService.getCurrentPosition();
                // The service reports -1 when it has no position; the text then shows "0:00"
                // rather than a formatted negative time.
                if (i != -1) {
                    seekBar.setProgress(i);
                    setCurrentTime(TimeFormatter.format(i));
                } else {
                    seekBar.setProgress(i);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    };
    /**
     * True while the track info dialog should be open; its button and cancel listener clear it,
     * and it is saved so onPrepareDialog only fills the dialog after recreation when it is meant
     * to be shown.
     */
    boolean showingTrackInfo;
    /**
     * Cleared when the cache service disconnects.
     */
    private PlaybackHolder cacheController;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Playlist shown in the list; after onServiceConnected or a playlist broadcast it can be the
     * same object the service plays from.
     */
    private Playlist currentPlaylist;
    /**
     * Set only in onServiceConnected and cleared in onDestroy; callers check it for null or go
     * through isPlayingCurrent, which is false while it is null.
     */
    private AudioService audioService;
    /**
     * View references are looked up lazily on first use; onStop clears trackTitleView and seekBar
     * so they are found again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private MenuItem refreshItem;
    /**
     * Last text passed to setTrackTitle. It is compared with the no_track string to decide whether
     * a title may be overwritten, and saved under "StatusText" so the title returns after
     * recreation.
     */
    private String statusText;
    private int musicControlsColor;
    /**
     * Request to start track 0 once both service and playlist are ready; onCreate resets it to
     * false.
     */
    private boolean pendingAutoPlay;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Builds the "listening to" share text: the title, then a parenthesised list of whichever of
     * album, artist and year are non-empty, then the URI for remote items; with no title only the
     * URI is used. Example: title "Song", album "A", artist "B", no year, remote URI "u" gives
     * "Song (A, B) u", formatted into the listening_to string.
     */
    private String getListeningText(AudioItem audioItem) {
        String string = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean useAlbum = album != null && album.length() > 0;
                boolean useArtist = artist != null && artist.length() > 0;
                boolean useYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one detail exists, and ", " goes only
                // between details that are present, so no empty slots show up.
                if (useAlbum || useArtist || useYear) {
                    String desc = title + " (";
                    if (useAlbum) {
                        desc += album;
                        if (useArtist) {
                            desc += ", " + artist;
                        }
                        if (useYear) {
                            desc += ", " + year;
                        }
                    } else if (useArtist) {
                        desc += artist;
                        if (useYear) {
                            desc += ", " + year;
                        }
                    } else if (useYear) {
                        desc += year;
                    }
                    desc += ")";
                    title = desc;
                }

                String listenTo = "";
                // Remote items get their URI appended after a space so the shared text points to
                // the stream itself.
                if ((audioItem).isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    listenTo = title + audioItem.uri;
                } else {
                    listenTo = title;
                }
                string = listenTo;
            } else {
                // Untitled items fall back to the URI; if that is empty too, an empty string is
                // formatted into listening_to.
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    string = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, string);
    }

    /**
     * Second step of the set-sound chain, after the write-settings check: storage write permission
     * is needed. When it is already granted the sound is set at once; otherwise the permission is
     * requested with the type itself as request code, so onRequestPermissionsResult can tell which
     * sound was asked for. The rationale dialog comes first when the platform asks for one.
     */
    private void requestRingtone(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(
                this, permission) != PackageManager.PERMISSION_GRANTED) {
            // In the rationale dialog only the positive button continues to the real permission
            // request; the negative button or a cancel abandons the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio298171.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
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
            } else {
                ActivityCompat.requestPermissions(
                        Audio298171.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Menu types 1, 2 and 3 become setAsSound types 1, 2 and 4. Example: the alarm entry
            // passes type 3, which becomes setAsSound(position, 4), the code getSoundName maps to
            // alarm_sound.
            switch (type) {
                case 1:
                    setAsSound(trackIndex, 1);
                    break;
                case 2:
                    setAsSound(trackIndex, 2);
                    break;
                case 3:
                    setAsSound(trackIndex, 4);
                    break;
                default:
                    break;
            }
            // The request is finished, so the stored type and position are cleared.
            pendingType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved "Audio298171_playlist.json", passing
     * maxAgeMillis along as an extra. The answer comes back to PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes it expand the playlist from
     * resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.LOAD",
                null, this, Audio298171_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio298171_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Result target for the info fetch tasks. It clears the task and pending item first, so the
     * progress dialog's cancel listener no longer treats a fetch as running, then posts the dialog
     * work to the handler so it runs on the UI thread whichever thread delivers the result.
     */
    void showTrackInfo(final AudioItem item, final TrackResult metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed before the info dialog opens, so the two
                    // never show together.
                    removeDialog(3);
                    String metadataText = "";

                    // TrackResult.empty() is compared by identity, so listener statistics are
                    // shown only for a real result object, not for the shared empty one.
                    if (metadata != null && metadata != TrackResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            // When the stream reports a current song, it is placed below the item
                            // title after a blank line.
                            trackTitle = item.title + newline + newline + metadata.getSongTitle();
                        } else {
                            trackTitle = item.title;
                        }
                        // A non-zero status counts as online.
                        int statusString = metadata.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline;
                        // The listener block is built as separate lines joined with the platform
                        // line separator: status, current and unique listeners, peak, maximum and
                        // bitrate.
                        metadataText = getString(statusString)
                                + newline
                                + getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners)
                                + newline
                                + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                + newline
                                + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                + newline
                                + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackTitle = item.title;
                    }
                    trackShoutcast = metadataText;
                    // Album, artist and year are blanked on this path, so onPrepareDialog hides
                    // those three sections.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon,
     * stores it under "PLAYLIST_MODE" and shows the message if one is given; menu callers pass
     * null to skip the toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist playlist = audioService != null
                ? audioService.getPlaylist()
                : null;
        // The service playlist is reshuffled only when its order differs from the freshly shuffled
        // local one, so when both hold the same object or order the shuffle happens once and the
        // two stay aligned.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean sameTracks = currentPlaylist != null
                        ? playlist.hasSameOrder(currentPlaylist)
                        : false;
                if (!sameTracks) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit stores the value before returning, and getShuffleMode reads it back from
                // these same preferences, so the next toggle sees the new mode.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL resets the icon and tints it inactive; SHUFFLE keeps the current icon and tints
     * it active; any other value resets the icon, tints it inactive and returns early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            int color = inactiveColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;

                case SHUFFLE:
                    color = activeColor;
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the repeat mode to the service and the local playlist, updates the icon, stores it
     * under "REPEAT_MODE" and shows the message if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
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
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive tint, ONE_TRACK the repeat-one icon in the
     * active tint, ALL_TRACKS the plain icon in the active tint; the shared tint is applied after
     * the switch.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color = inactiveColor;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); back or an outside touch goes to the cancel listener
     * instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, confirmListener)
                .setNegativeButton(android.R.string.no, confirmListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows exactly one of play and pause: pause only when the service says it is playing and its
     * playlist is this screen's playlist, so playback of another playlist leaves this screen
     * showing play.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingCurrent();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; a null URI always gives false, which
     * makes onPrepareDialog show empty info instead of fetching.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * First step of the set-sound chain on devices where WRITE_SETTINGS is not granted: an
     * explanation dialog, then the system settings screen for this package with request code 50.
     * The type and position are stored first so onActivityResult(50) can resume through
     * requestRingtone.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers"));
                                startActivityForResult(intent, 50);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Null or empty messages are ignored; the Toast is created lazily on the first real message.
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
     * A value of -1 means the active tint comes from the toolbar theme's primary text color; any
     * other value is used as the active tint directly. The inactive tint is then derived from the
     * active one through the toolbar theme. Example: onCreate passes 0xffffffff, which as a Java
     * int equals -1, so it takes the theme branch.
     */
    private void applyColors(int themeMainColor) {
        if (themeMainColor == -1) {
            int tbt = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // When the toolbar theme attribute resolves to 0, activeColor keeps its previous
            // value.
            if (tbt != 0) {
                Context tbs = ThemeUtils.getThemedContext(this, tbt);
                activeColor = ThemeUtils.getPrimaryTextColor(tbs);
            }
        } else {
            activeColor = themeMainColor;
        }
        inactiveColor = activeColor;
        int tbt = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (tbt != 0) {
            Context tbs = ThemeUtils.getThemedContext(this, tbt);
            inactiveColor = ThemeUtils.getInactiveColor(tbs, activeColor);
        }

        // Playback buttons, title and both times take the active tint; shuffle and repeat start
        // inactive until their update methods re-tint them for the current mode.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }


        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Sets a playlist item as ringtone (1), notification sound (2) or alarm sound (4). Checks run
     * in order: storage mounted, playlist present, item found at the position, not a live stream,
     * and for ringtones a phone radio. The work itself happens in SetRingtoneService, whose result
     * broadcasts go to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (currentPlaylist != null) {
                AudioItem item = currentPlaylist.isValidIndex(position)
                        ? currentPlaylist.getItem(position)
                        : null;
                if (item != null) {
                    // Live streams have no fixed file to copy, so they are refused with a message
                    // naming the sound kind.
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only ringtones need canSetRingtone; notification and alarm sounds pass on
                    // devices without a phone radio.
                    if (canSetRingtone() || type != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.AUDIO_FOLDER",
                                currentPlaylist.folder);
                        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the total-time view lazily and keeps it for later calls.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Moves the local cursor first, then, when the adapter has an item at the index and the
     * service is known, hands the whole playlist to the service and starts it with TRACK_INDEX.
     * Without an item or a service only the local index changes.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? (AudioItem) adapter.getItem(index)
                : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                        index);
                startService(intent);
                // Dropping the cached title view makes the next setTrackTitle look it up again.
                trackTitleView = null;
                // When not yet bound, binding with the same intent lets onServiceConnected refresh
                // the UI; when bound, the UI is refreshed right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_" + "event";
    }

    /**
     * Maps the setAsSound codes 1, 2 and 4 to display names; any other code throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getSoundName(int type) {
        int stringResId;
        switch (type) {
            case 1:
                stringResId = R.string.ringtone;
                break;
            case 2:
                stringResId = R.string.notification_sound;
                break;
            case 4:
                stringResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringResId);
    }

    /**
     * statusText is recorded even when the view is not found, so the text survives until the view
     * is available or the activity is recreated.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Puts a playlist skeleton (folder, modes, id, built without the resource arrays) into the
     * manager's static slot, then sends EXPAND with the four resource arrays so the service builds
     * the tracks and saves them to the JSON file afterwards. The result arrives as
     * PLAYLIST_EXPANDED, which stops the refresh animation started here, or as ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio298171_PlaylistManager.class);
        Playlist.PlaylistExpander expander = (new Playlist.PlaylistExpander(this));
        // Same folder and id as the playlist onCreate builds, so both paths describe the same
        // playlist; the asset info loader prefixes file names with this folder.
        expander.folder = "Audio298171" + "/" + "playlist_779847_647135_298171";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audio298171_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio298171_track_files);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio298171_track_titles);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio298171_track_descriptions);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio298171_track_types);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio298171_playlist.json");
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and swaps the playlist into it afterwards, scrolls to
     * the row saved by saveListIndex (0 by default), then handles any pending auto-play. Returns
     * at once while the RecyclerView is missing.
     */
    private void setupList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(
                            this,
                            this,
                            this,
                            currentPlaylist,
                            R.layout.audio_list_row_audio298171));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }

        // getPreferences is the activity's own private file, separate from getPrefs, which holds
        // the modes.
        SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        if (currentPlaylist != null && audioService != null) {
            // Auto-play starts only if the service reports itself stopped, or paused on another
            // playlist. A pause on this same playlist is kept rather than replaced by a fresh
            // start. Either way the request is used up.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                pendingAutoPlay = false;
            } else if (pendingAutoPlay) {
                boolean samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Named preference file that holds the shuffle and repeat modes; the list position lives in
     * the activity's own preferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored name with OFF as default; a stored name that is not a RepeatMode constant
     * makes valueOf throw IllegalArgumentException. The fallback chain of playlist, then service,
     * then OFF is reached only when the preferences object itself is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;
        SharedPreferences prefs = getPrefs();
        repeatMode = prefs != null
                ? Playlist.RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
        if (repeatMode == null) {
            repeatMode = currentPlaylist != null
                    ? currentPlaylist.repeatMode
                    : audioService != null
                    ? audioService.getRepeatMode()
                    : Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode, with SEQUENTIAL as default and "PLAYLIST_MODE" as key.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        SharedPreferences prefs = getPrefs();
        shuffleMode = prefs != null
                ? Playlist.ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
        if (shuffleMode == null) {
            shuffleMode = currentPlaylist != null
                    ? currentPlaylist.shuffleMode
                    : audioService != null
                    ? audioService.getShuffleMode()
                    : Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Stores the first fully visible row plus the playlist's player state and current track.
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, which is
     * stored as 0. Example: with row 7 the first complete row, "listIndex" becomes 7 and setupList
     * later scrolls back to 7.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            firstItem = firstItem != -1 ? firstItem : 0;
            SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstItem);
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
     * True whenever the service holds the same playlist as this screen, whatever its playback
     * state; AudioServiceReceiver ignores every broadcast while this is false.
     */
    private boolean isPlayingCurrent() {
        boolean isPlaying = false;
        if (audioService != null && currentPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (currentPlaylist.isSamePlaylist(activePlaylist)) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * Before Android M the permission is granted at install, so only M and later ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing manager
     * leaves the answer true.
     */
    private boolean canSetRingtone() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        boolean canSet = true;
        if (telephonyManager != null) {
            phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                canSet = false;
            }
        }

        return canSet;
    }

    /**
     * Expands the refresh item's action view when the menu already exists; otherwise only sets
     * startProgressPending so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation() {
        boolean setPending = true;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            setPending = false;
        }
        startProgressPending = setPending;
    }

    /**
     * Clears the pending flag even when the menu does not exist, so a later onCreateOptionsMenu
     * does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressPending = false;
    }

    /**
     * Rebuilds the playback controls from the service. When this playlist is active it enables the
     * seek bar, sets its range to the duration, fills the title only if none or no_track is shown,
     * shows position and total, polls while playing and installs the seek listener. Otherwise it
     * resets everything to the idle state and redraws the list.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service title replaces only an empty or no_track title, so newer text
                    // from NOW_PLAYING_TEXT_CHANGED or an error message is not overwritten.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();

                    // A duration of -1 from the service shows as "0:00".
                    setTotalTime(duration != -1
                            ? TimeFormatter.format(duration)
                            : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // User drags seek the service only while this playlist is still active; the
                // current-time text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrent()) {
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

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The current playlist goes into the manager's static slot before SAVE is sent, since the
     * service saves whatever that slot holds under the given file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.action.SAVE",
                null, this, Audio298171_PlaylistManager.class);
        intent.putExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.FILENAME",
                "Audio298171_playlist.json");
        Audio298171_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Stops the blink and forces the text visible, since the blink can stop on an invisible step.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the cache service for the full path of a cached file name; false without a cache
     * service or for a null or empty name.
     */
    private boolean fileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachePath(path)).exists();
    }

    // Adjusts the new playlist so that it matches the playlist active in the service.
    private void syncWithActivePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                // When the service already holds a playlist equal to the current one, the index is
                // left alone and only the player state is copied before the hand-over.
                if (!activePlaylist.isEqualTo(currentPlaylist)) {
                    // A different playlist in the service means something else is playing, so it
                    // is left untouched and the new playlist is not handed over.
                    if (!activePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The active index is kept if its item is what the service is playing;
                    // otherwise the playing item is looked up in the new playlist, first as an
                    // item and then by URI. Example: the service plays item X while its playlist
                    // says index 3, and X sits at 5 in the new playlist, so the new index is 5.
                    int currentIndex = activePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.areSame(activePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                playlist.playerState = audioService.getState();
            }
            // Reached also when the service had no playlist at all, in which case the new playlist
            // is handed over unchanged.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Negative positions are ignored; any other row tap plays that track.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        String eventName = getEventName();
        String activityTitle = getActivityTitleForAnalytics();
    }

    /**
     * The group id of each entry encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm,
     * 4 share) and the item id carries the row position, which onContextItemSelected reads back.
     * Nothing is added for invalid positions, and the info entry needs an item at the position.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && canSetRingtone()) {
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio298171_activity_title);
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
     * Parent class names come from a string-array resource.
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
        // Delegates to the shared checker with the "material" key.
        return parentActivityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettings. When the
     * permission is now granted the pending set-sound request resumes through requestRingtone,
     * which may go on to ask for storage permission; otherwise the request is dropped.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    // Both values must still be set; a declined dialog has already reset them to
                    // -1.
                    if (pendingType != -1 && pendingTrackIndex != -1) {
                        requestRingtone(pendingType, pendingTrackIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons: play, pause and stop go to the service as action intents; prev
     * and next either go to the service or move only the local cursor; the indicators toggle
     * shuffle and cycle repeat.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The playlist is handed over before the play action, so the service plays from
                // this screen's list at its current index, or 0 without a playlist.
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this, audioService.getClass());
                intent.putExtra(
                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                        currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra(
                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                        0);
                startService(intent);

                String eventName = getEventName();
                String activityTitle = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When this playlist is not active in the service, prev only moves the local cursor
            // and redraws the list to show the new selection; no playback starts. isPlayingCurrent
            // being true also guarantees audioService is non-null here.
            if (isPlayingCurrent()) {
                startService(new Intent(
                        audioService.getPrevAction(),
                        null,
                        this,
                        audioService.getClass()));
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
        } else if (id == R.id.next) {
            if (isPlayingCurrent()) {
                startService(new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass()));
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
        } else if (id == R.id.indicator_shuffle) {
            // Anything other than SEQUENTIAL counts as shuffle on, so a press always lands on one
            // of the two modes.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * The item id is the row position and the group id the action, as set up in
     * onCreateContextMenu; an id of -1 or an unknown group goes to the superclass. Handled groups
     * return true.
     */
    @Override
    public boolean onContextItemSelected(
            android.view.MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            AudioItem selected;
            switch (item.getGroupId()) {
                case 1:
                    // The set-sound entries first need WRITE_SETTINGS: when granted the chain
                    // continues at requestRingtone, otherwise requestWriteSettings asks for it and
                    // onActivityResult resumes later.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestRingtone(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestRingtone(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestRingtone(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Builds a plain-text share intent for the chosen row; a missing playlist
                        // or item shows an error and no chooser is started.
                        Intent sendIntent = null;
                        if (currentPlaylist != null) {
                            selected = currentPlaylist.getItem(position);
                            if (selected != null) {
                                String textToShare = getListeningText(selected);
                                if (textToShare.length() == 0) {
                                    textToShare = getString(
                                            R.string.listening_to,
                                            ThemeHelper.getAppName(this, defaultNameRes));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (currentPlaylist != null) {
                        selected = currentPlaylist.getItem(position);
                        if (selected != null) {
                            selected.source.isLiveStream();
                            // The item is stored before showDialog(3), because onPrepareDialog(3)
                            // reads it to start the fetch.
                            pendingTrackItem = selected;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (currentPlaylist != null) {
                        selected = currentPlaylist.getItem(position);
                        // Download then play: only cacheable, non-live items. A play intent for
                        // this position is wrapped in a PendingIntent and given to the cache
                        // service, which can fire it once the download is done.
                        if (selected != null && selected.isCacheable() && !selected.source.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist playlist = currentPlaylist;
                            String title = selected.title;
                            Intent playIntent =
                                    new Intent(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.PLAY",
                                            null,
                                            this,
                                            AudioService.class);

                            playIntent.putExtra(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TRACK_INDEX",
                                    position);
                            playIntent.putExtra(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                                    0);
                            if (playlist != null) {
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_ID",
                                        playlist.id);
                            }
                            playIntent.putExtra(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio298171_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TITLE",
                                        title);
                            }
                            // A second PendingIntent that reloads this screen's saved playlist
                            // travels inside the play intent, so the service can restore the
                            // playlist before playing.
                            Intent loadIntent =
                                    Audio298171_PlaylistManager.createLoadIntent(
                                            this,
                                            "Audio298171_playlist.json");
                            PendingIntent loadPIntent =
                                    PendingIntent.getService(
                                            this,
                                            RequestCodes.next(),
                                            loadIntent,
                                            0);
                            playIntent.putExtra(
                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYLIST_LOAD_INTENT",
                                    loadPIntent);
                            // Each PendingIntent gets its own code from RequestCodes.next(), so
                            // intents for different rows do not share one PendingIntent.
                            PendingIntent pIntent =
                                    PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pIntent != null) {
                                // With the cache service bound the download is requested directly;
                                // otherwise the service is started with a DOWNLOAD action carrying
                                // the URI, AUTOPLAY true and the play intent.
                                if (cacheService != null) {
                                    cacheService.download(
                                            selected.uri,
                                            false,
                                            true,
                                            pIntent);
                                } else {
                                    Intent intent =
                                            new Intent(
                                                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                            selected.uri);
                                    intent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                            true);
                                    intent.putExtra(
                                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY_INTENT",
                                            pIntent);
                                    startService(intent);
                                }
                                String eventName = getEventName();
                                String activityTitle = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(
                                        Audio298171.this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Download only: same checks as above, with AUTOPLAY false and no play intent.
                case 12:
                    if (currentPlaylist != null) {
                        selected = currentPlaylist.getItem(position);
                        if (selected != null && selected.isCacheable() && !selected.source.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.uri);
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        selected.uri);
                                intent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it the entry does nothing.
                case 13:
                    if (currentPlaylist != null && cacheService != null) {
                        selected = currentPlaylist.getItem(position);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.uri);
                        }
                    }
                    break;

                // Both groups simply play the row.
                case 14:
                case 15: {
                    playTrack(position);
                    String eventName = getEventName();
                    String activityTitle = getActivityTitleForAnalytics();
                    break;
                }

                // Pause acts only when the row is the current track of the playlist the service is
                // playing, so pausing another row cannot stop unrelated playback.
                case 16:
                    if (audioService != null
                            && currentPlaylist != null
                            && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                // Stop follows the same rule as pause.
                case 17:
                    if (audioService != null
                            && currentPlaylist != null
                            && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                // Restarts a track from the beginning: the current track is sought to 0 in the
                // service and its stored cache progress reset; for other rows only the cache
                // progress is reset, which needs the cache service. The list is redrawn only when
                // something changed.
                case 18:
                    if (audioService != null && currentPlaylist != null) {
                        boolean playListIsActive = currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                                && currentPlaylist.isCurrentIndex(position);
                        boolean tracksHaveChanged = false;
                        if (playListIsActive) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        currentPlaylist.getUri(position),
                                        0);
                            }
                            tracksHaveChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(
                                    currentPlaylist.getUri(position),
                                    0);
                            tracksHaveChanged = true;
                        }
                        if (tracksHaveChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy of the row's file, directly or through a DELETE intent
                // when the cache service is not bound.
                case 19:
                    if (currentPlaylist != null) {
                        selected = currentPlaylist.getItem(position);
                        if (selected != null) {
                            if (cacheService != null) {
                                cacheService.delete(selected.uri);
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
                                        selected.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the music controls, wires the buttons, restores saved dialog and menu state, then
     * gets a playlist in one of three ways: wait for a manager already loading or expanding, build
     * it straight from resources when no expansion is needed, or ask the manager to load the saved
     * JSON.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio298171_activity_title);

        // The controls live in a ViewStub; NO_ID keeps the inflated view's own id, which
        // onToolbarSwatchReady later looks up as R.id.music_controls.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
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

        ImageButton tmpView = (ImageButton) findViewById(R.id.prev);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }
        tmpView = (ImageButton) findViewById(R.id.next);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }
        tmpView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }
        tmpView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (tmpView != null) {
            tmpView.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // improves performance if changes do not modify the size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultNameRes == -1) {
            defaultNameRes = ThemeHelper.getAppNameRes(this);
        }

        // Local copies used below to choose the load age; the field showingTrackInfo gets the same
        // restored value.
        boolean showingTrackInfo = false, viewingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo =
                    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match those written in onSaveInstanceState, including the
            // "LastBad7Html" spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            viewingTrackInfo = pendingTrackItem != null;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // An intent may ask to auto-play a track; the index waits in autoPlayTrack until a
            // playlist and service both exist.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // While the manager is busy, no second request is sent; on a fresh start the screen still
        // learns whether the playlist is expandable, and the refresh animation shows only while
        // expanding.
        if (Audio298171_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio298171_track_types,
                        R.array.Audio298171_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Audio298171_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio298171_track_types,
                    R.array.Audio298171_track_files);
            // A playlist that needs no expansion is built directly from the four resource arrays
            // with the stored modes, and the list is set up at once.
            if (!playlistExpandable) {
                Playlist.PlaylistExpander expander = (new Playlist.PlaylistExpander(this));
                expander.folder = "Audio298171" + "/" + "playlist_779847_647135_298171";
                Playlist.PlaylistExpander trackExpander = expander.fromResources(
                        this,
                        R.array.Audio298171_track_files,
                        R.array.Audio298171_track_titles,
                        R.array.Audio298171_track_descriptions,
                        R.array.Audio298171_track_types);
                trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                trackExpander.shuffleMode = getShuffleMode();
                trackExpander.repeatMode = getRepeatMode();
                trackExpander.id = getClass().getName();
                currentPlaylist = trackExpander.build();
                setupList();
            } else {
                // The saved playlist may be up to 1000 * 60 * 60 * 24 = 86,400,000 ms (one day)
                // old; when track info was showing or being fetched, 0 is passed instead.
                long maxAgeMillis = !showingTrackInfo && !viewingTrackInfo
                        ? 1000 * 60 * 60 * 24
                        : 0;
                needsRefresh = true;
                loadPlaylist(maxAgeMillis);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // initially, no custom color has yet been loaded,
        // so use any custom color that can be set at this point
        applyColors(0xffffffff);
    }

    /**
     * Dialog 2 is the track info dialog built on the audio_track_info layout, dialog 3 an
     * indeterminate progress dialog shown while info is fetched; onPrepareDialog fills both each
     * time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info,
                        null);
                return new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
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

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog so
                        // the next showDialog(3) builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Keeps or removes the share and refresh items according to showShareAction and needsRefresh,
     * and picks up the refresh item so a pending animation can start now.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            android.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists; a refresh animation requested
        // before the menu existed starts here.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(
                inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info fetch and drops the service reference, since the connection callbacks no
     * longer apply.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu; items that leave optionSelected false are also passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean optionSelected = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh saves the scroll position first, then rebuilds the playlist from
                // resources through the manager.
                saveListIndex();
                expandPlaylist();
                String eventName = getEventName();
                String activityTitle = getActivityTitleForAnalytics();
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // Share prefers the service's now-playing text plus the stream URI for remote items,
            // then the local current item, and finally the app name when nothing else produced
            // text.
            case R.id.share:
                String textToShare = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        textToShare = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (textToShare.length() > 0) {
                            textToShare = textToShare + " ";
                        }
                        textToShare = textToShare + audioItem.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    textToShare = getListeningText(currentPlaylist.getCurrentItem());
                }

                if (textToShare.length() == 0) {
                    textToShare = getString(
                            R.string.listening_to,
                            ThemeHelper.getAppName(this, defaultNameRes));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(intent);
                break;


            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            Audio298171.this,
                            audioService.getClass()));
                }
                break;

            // The shuffle entries set the mode but leave optionSelected false, so the superclass
            // also sees the selection.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                optionSelected = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                optionSelected = false;
                break;

            case R.id.repeat_mode_off:
                // The repeat entries act only with a playlist; without one they fall through to
                // the superclass.
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    optionSelected = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    optionSelected = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    optionSelected = false;
                }
                break;

            default:
                optionSelected = false;
                break;
        }
        if (optionSelected) {
            return true;
        }
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * The scroll position is saved on every pause so setupList can return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveListIndex();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the track* fields, hiding each optional section whose text is empty, and
     * for dialog 3 starts the right info fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // After recreation the dialog can be restored while showingTrackInfo is false;
                // then it is left as it is.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(trackTitle != null && trackTitle.length() > 0
                            ? trackTitle
                            : getString(R.string.track_has_no_title));
                }

                // Each section has a heading, a divider line and a text view; all three are shown
                // for non-empty text and hidden with GONE otherwise, so empty sections take no
                // space.
                View viewHeading = trackInfoView.findViewById(R.id.artist_heading);
                View viewLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                viewHeading = trackInfoView.findViewById(R.id.album_heading);
                viewLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                viewHeading = trackInfoView.findViewById(R.id.year_heading);
                viewLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                viewHeading = trackInfoView.findViewById(R.id.description_heading);
                viewLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.VISIBLE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text has been laid out;
                        // scrolling earlier would be clamped to the old content height.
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
                    if (viewHeading != null) {
                        viewHeading.setVisibility(View.GONE);
                    }
                    if (viewLine != null) {
                        viewLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    // Non-live items get file metadata: assets through AssetInfoLoader on an asset
                    // file descriptor, anything else through MetadataFetchTask on the URI.
                    if (!item.source.isLiveStream()) {
                        pendingTrackItem = item;
                        TrackInfoCallback resultHandler = new TrackInfoLoadedCallback(this, item);

                        if (item.isAsset()) {
                            AssetInfoLoader task = new AssetInfoLoader(resultHandler);
                            trackInfoTask = task;
                            try {
                                String filename = item.uri;
                                String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                                // Asset names are relative to the playlist folder. Example: folder
                                // "F" and URI "a.mp3" open "F/a.mp3"; an empty or missing folder
                                // opens the URI as is.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }

                                task.execute(getAssets().openFd(filename));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataFetchTask task = new MetadataFetchTask(resultHandler);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }
                    } else if (!isNewBadHtml(item.uri)) {
                        showTrackInfo(item, TrackResult.empty());
                    } else {
                        pendingTrackItem = item;
                        HtmlFetchTask.LoadCallback resultHandler = new TrackResultListener(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(resultHandler);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                } else {
                    // Without a pending item, for instance after recreation with nothing saved,
                    // only a toast runnable is posted.
                    if (handler != null) {
                        handler.post(new TrackInfoToastRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        android.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // OFF and any unlisted mode check the repeat-off entry.
                int repeatModeItemId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        repeatModeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeItemId = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(repeatModeItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 come from requestRingtone; as there, they map to setAsSound types
     * 1, 2 and 4, and the stored position is used. A denied or empty result sets nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared for every code, granted or not.
        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable playlists the manager's last status decides the refresh on return: EXPANDED
     * expands again, SAVED reloads the JSON allowing one day of age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audio298171_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back; the info dialog's scroll offset is taken from its
     * ScrollView only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START action, registers the three local receivers once each,
     * then refreshes the controls. The null checks keep a repeated onStart from registering a
     * receiver twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The audio receiver listens for state, now-playing text, position, track and error
        // broadcasts from the service.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = (new AudioServiceReceiver());
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // The playlist receiver listens for loaded, not loaded, saved, expanded and error
        // broadcasts from this screen's playlist manager.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = (new PlaylistManagerReceiver());
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves the playlist if needed, cancels the cache sync, unbinds, unregisters every receiver
     * and drops cached views so onStart starts clean.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding, so two writes of the
        // JSON file do not run at once.
        if (playlistExpandable && !Audio298171_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding also covers a bind that was requested but never connected; both flags reset so
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * A dominant color of -1 leaves the controls' background as it is; the selected color, or -1
     * for the theme tint, goes to applyColors.
     */
    @Override
    protected void onToolbarSwatchReady(int dominantColor, int selectedColor) {
        if (dominantColor != -1) {
            musicControlsColor = dominantColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(musicControlsColor);
            }
        }
        applyColors(selectedColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Background pass that reconciles the cache service's records with files on disk and with what
     * the service is playing, returning whether the list needs redrawing. The activity field must
     * be set before execute, since doInBackground reads it without a null check.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio298171 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updateList = false;
            // Nothing is checked without a playlist and a bound cache service; the result is then
            // false.
            if (activity.currentPlaylist != null && activity.cacheService != null) {
                boolean storageAvailable = NetworkSettings.isStorageAvailable();
                boolean canDownload = NetworkSettings.isQueueEnabled();
                if (activity.audioService != null) {
                    // Playback state applies only when the service plays this playlist; otherwise
                    // currentItem is the empty item, so no row counts as current.
                    boolean usePlayList = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = usePlayList
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.cacheService.contains(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                // A record marked cached whose file is gone, or whose storage is
                                // unavailable, is marked not downloaded; a DOWNLOADED record that
                                // is not marked cached becomes cached when its file exists, or
                                // NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!storageAvailable || !activity.fileExists(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(url, false);
                                        updateList = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (storageAvailable && activity.fileExists(cacheItem.fileName)) {
                                            activity.cacheService.setDownloaded(url, true);
                                        } else {
                                            activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                        }
                                        updateList = true;
                                    }
                                }

                                CacheItem.CacheState state;
                                state = cacheItem.state;
                                // Queued items start downloading only when queueing is enabled and
                                // the item is cacheable and not live; PLAYING or STREAMING on any
                                // row that is not the current one becomes STOPPED.
                                if (canDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!usePlayList || !isCurrentItem) {
                                        activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        updateList = true;
                                    }
                                }
                            }

                            // The current row takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused.
                            if (usePlayList && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    CacheItem.CacheState state = activity.audioService.isStreaming()
                                            ? CacheItem.CacheState.STREAMING
                                            : CacheItem.CacheState.PLAYING;
                                    activity.cacheService.setState(url, state);
                                    updateList = true;
                                } else if (activity.audioService.isPaused()) {
                                    CacheItem.CacheState state = CacheItem.CacheState.PAUSED;
                                    activity.cacheService.setState(url, state);
                                    updateList = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file reconciliation runs; rows whose
                    // record already matches the disk are skipped with continue.
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.cacheService.contains(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.fileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.fileExists(cacheItem.fileName)) {
                                        activity.cacheService.setDownloaded(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                updateList = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(updateList);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only when the pass changed something and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object object) {
            Boolean activity_ = (Boolean) object;
            if (!isCancelled() && activity_.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the playlist manager's results: a loaded or expanded playlist replaces the current
     * one, takes the stored modes, is synced with the service and shown; a failed load falls back
     * to expanding; an expand error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Measured before the playlist is replaced: true when the service has no playlist
                // or holds the old current one, so the new playlist can take its place there.
                boolean wasPlaying = audioService != null
                        ? audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(currentPlaylist)
                        : false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audio298171_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    // Syncing first lets the new playlist take the service's current index and
                    // state before the list is drawn from it.
                    syncWithActivePlaylist(currentPlaylist);
                    setupList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // A freshly loaded playlist is written back at once with its synced state.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    // A paused track restarts the blink, since updatePlaybackUi only handles
                    // position and buttons.
                    if (audioService != null && isPlayingCurrent()) {
                        // Blink the current time while playback is paused.
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlaying = audioService != null
                        ? audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(currentPlaylist)
                        : false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio298171_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncWithActivePlaylist(currentPlaylist);
                    setupList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (wasPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh animation stops whether or not a playlist was delivered.
                stopRefreshAnimation();
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing for this message
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Audio298171.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant; a name that is not one makes
                // valueOf throw IllegalArgumentException.
                String result = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.PlaylistManager.extra.STATUS");
                if (result != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(result);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies service broadcasts to the controls; every broadcast is ignored while the service
     * plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts that do not concern the current playlist.
            if (!isPlayingCurrent()) {
                return;
            }

            int seekPosition;
            if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.STATE_CHANGED".equals(action)) {
                // update UI
                String state = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must name a PlaybackState; a null or unknown name makes valueOf
                // throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Stopped resets the seek bar, time and buttons and blanks a track title,
                    // keeping a no_track title as it is.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Preparing already shows pause and the new title, with the position reset to
                    // zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        // Blink the current time while playback is paused.
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;

                    // Playing rebuilds the controls, which also restarts the one-second position
                    // polling.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;

                    default:
                        break;
                }

                // The list is redrawn after every state change so the rows show the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates only move the seek bar and time; a missing SEEK_POSITION extra
                // counts as 0.
                if (seekBar != null) {
                    seekPosition = intent.getIntExtra(
                            "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while the service is stopped, new text blanks a shown
                // track title instead, matching what the Stopped state does.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing for this message
            } else if ("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without one changes nothing.
                String errorMessage = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
}
