/*
 * Runs each screen named by screens() through the features a user sees on a playlist screen: the
 * track list, playback controls, shuffle and repeat, sharing, setting a track as a ringtone,
 * notification or alarm sound, the track info dialog for asset and stream tracks, the
 * AutoPlayTrack extra, and recreation. Every test loops over the screens and calls open() first.
 * open() builds a fresh AudioService and clears the AudioActivity preferences and the started
 * list. Expected values come from each screen's own resource arrays through array(), so the same
 * assertions fit every screen.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The jobs every playlist screen does, each screen reached from the start screen. A subclass that returns other
 * screens from screens() runs them all for those.
 */
public class PlaylistScreensTest extends PlaylistScreenTestSupport {
    /**
     * These three are the default set; each subclass overrides this to return three other screens.
     */
    String[] screens() {
        return new String[]{"Audio297878", "Audio297885", "Audio297886"};
    }

    @Test
    public void opensFromTheStartScreenAndListsItsTracks() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            // The expected title is the string resource named "<screen>_activity_title".
            assertEquals(app.getString(app.getResources().getIdentifier(screen + "_activity_title", "string", app.getPackageName())),
                    activity.getTitle().toString());
            String[] titles = array("track_titles");
            assertEquals(screen, titles.length, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.row_title)).getText().toString());
            }
            // Before anything is played, the track title view shows the no_track text.
            assertEquals(string(R.string.no_track), text(R.id.track_title));
        }
    }

    @Test
    public void aTapPlaysTheTrackAndMovesSeekBarAndTimes() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            // Row 1 is the second track. Rows 1 and 0 are both checked, so a playing indicator on
            // the wrong row is caught.
            tapRow(1);
            assertEquals(screen, AudioService.PlaybackState.Playing, audioService.getState());
            assertEquals(array("track_files")[1], audioService.getCurrentItem().uri);
            assertEquals(array("track_titles")[1], text(R.id.track_title));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
            assertEquals(View.VISIBLE, row(1).findViewById(R.id.row_state).getVisibility());
            assertEquals(View.INVISIBLE, row(0).findViewById(R.id.row_state).getVisibility());
            // 1100 ms of looper time carries playback past 1000 ms. The current time then formats
            // as "0:01", and the 2000 ms DURATION formats as "0:02".
            idleFor(1100);
            SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            assertEquals(DURATION, seekBar.getMax());
            assertTrue(seekBar.getProgress() >= 1000);
            assertEquals("0:01", text(R.id.time_current));
            assertEquals("0:02", text(R.id.time_total));
        }
    }

    @Test
    public void pausesSkipsNextAndPreviousAndStops() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            tapRow(1);
            click(R.id.pause);
            assertEquals(screen, AudioService.PlaybackState.Paused, audioService.getState());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
            click(R.id.play);
            assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
            // Starting from track 1, next reaches track 2, and two prev clicks bring it back to
            // track 0.
            click(R.id.next);
            assertEquals(array("track_titles")[2], text(R.id.track_title));
            click(R.id.prev);
            click(R.id.prev);
            assertEquals(array("track_titles")[0], text(R.id.track_title));
            assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
            // Stop is a menu item, not a button.
            clickMenu(R.id.stop);
            assertEquals(AudioService.PlaybackState.Stopped, audioService.getState());
            assertEquals("0:00", text(R.id.time_current));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        }
    }

    @Test
    public void shuffleAndRepeatChangeByButtonWithToastsAndByMenu() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            tapRow(0);
            click(R.id.indicator_shuffle);
            assertEquals(screen, string(R.string.audio_shuffle_is_on), toast());
            assertEquals(Playlist.ShuffleMode.SHUFFLE, audioService.getShuffleMode());
            click(R.id.indicator_shuffle);
            assertEquals(string(R.string.audio_shuffle_is_off), toast());
            assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audioService.getShuffleMode());

            // The three arrays run in parallel. Each repeat click moves through ONE_TRACK,
            // ALL_TRACKS, OFF in turn, starting from the OFF mode a fresh open has. ALL_TRACKS and
            // OFF share one icon.
            int[] messages = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
            Playlist.RepeatMode[] modes = {Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF};
            int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
            for (int i = 0; i < modes.length; i++) {
                click(R.id.indicator_repeat);
                assertEquals(string(messages[i]), toast());
                assertEquals(modes[i], audioService.getRepeatMode());
                // getCreatedFromResId gives the resource the ImageView's drawable was loaded from.
                assertEquals(icons[i], shadowOf(((ImageView) activity.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
            }

            clickMenu(R.id.shuffle_mode_on);
            assertEquals(Playlist.ShuffleMode.SHUFFLE, audioService.getShuffleMode());
            clickMenu(R.id.repeat_mode_all);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getRepeatMode());
            // The menu shows no toast; the modes are kept for the next visit.
            assertEquals(string(R.string.repeat_is_off), toast());
            // The mode is stored by its enum name under REPEAT_MODE, in the same preferences
            // open() clears.
            assertEquals("ALL_TRACKS", app.getSharedPreferences(PKG + "AudioActivity", 0).getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void shareSendsTheListeningToText() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            // With no track played, the share text names the app.
            clickMenu(R.id.share);
            assertEquals(screen, string(R.string.listening_to, string(R.string.app_name)), sharedText());
            // The context menu share uses that row's title even though nothing is playing. Once a
            // track plays, the menu share uses the playing track.
            clickContextItem(2, R.string.audio_context_menu_share);
            assertEquals(string(R.string.listening_to, array("track_titles")[2]), sharedText());
            tapRow(1);
            clickMenu(R.id.share);
            assertEquals(string(R.string.listening_to, array("track_titles")[1]), sharedText());
        }
    }

    private String sharedText() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next share.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void setAsSoundAsksForPermissionsAndStartsSetRingtoneService() throws Exception {
        // items and types run in parallel: round i sets row i as types[i].
        int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String screen : screens()) {
            for (int i = 0; i < items.length; i++) {
                // Each round reopens the screen and withdraws both WRITE_SETTINGS and storage
                // permission, so the whole flow runs again.
                open(screen, null);
                setCanWriteSettings(false);
                shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                clickContextItem(i, items[i]);
                // The flow runs in this order: a dialog asks for WRITE_SETTINGS, the positive
                // button opens the settings screen for a result, the screen then requests
                // WRITE_EXTERNAL_STORAGE, and only a grant starts SetRingtoneService.
                assertEquals(string(R.string.write_settings_permission_request), dialogMessage());
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());

                setCanWriteSettings(true);
                // Result code 0 is passed while WRITE_SETTINGS is now allowed; the screen then
                // moves on to the storage request.
                shadowOf(activity).receiveResult(settings.intent, 0, null);
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
                assertTrue(started.isEmpty());
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Grant result 0 is PackageManager.PERMISSION_GRANTED.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
                deliver();

                // started holds only non-AudioService intents, so the first one is the
                // SetRingtoneService request for row i.
                Intent intent = started.get(0);
                assertEquals(screen, SetRingtoneService.class.getName(), intent.getComponent().getClassName());
                AudioItem item = intent.getParcelableExtra(PKG + "SetRingtoneService.AUDIO_ITEM");
                assertEquals(array("track_files")[i], item.uri);
                assertEquals(folder(), intent.getStringExtra(PKG + "SetRingtoneService.AUDIO_FOLDER"));
                assertEquals(types[i], intent.getIntExtra(PKG + "SetRingtoneService.RINGTONE_TYPE", 0));
            }
            // Granted at once: the service starts without asking, but not without mounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            // Both permissions are still granted from the last round, so no dialog appears. With
            // storage removed, the toast names the alarm sound instead.
            clickContextItem(0, R.string.audio_context_menu_alarm_sound);
            assertEquals(string(R.string.unable_to_set_no_external_storage, string(R.string.alarm_sound)), toast());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            clickContextItem(1, R.string.audio_context_menu_alarm_sound);
            // The last round's intent plus this mounted attempt make 2; the removed-storage
            // attempt adds none.
            assertEquals(2, started.size());
            // A device without a phone radio is offered no ringtone.
            shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            // Without a phone radio the ringtone item is left out, so notification sound moves up
            // to index 1, right after track info.
            Menu menu = contextMenu(0);
            assertEquals(string(R.string.audio_context_menu_track_info), menu.getItem(0).getTitle().toString());
            assertEquals(string(R.string.audio_context_menu_notification_sound), menu.getItem(1).getTitle().toString());
            // Restores GSM so the next screen in the loop gets the ringtone item again.
            shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        }
    }

    @Test
    public void trackInfoShowsTheAssetTagsOrOnlyTitleAndDescriptionWhenUnreadable() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(1, R.string.audio_context_menu_track_info);
            assertInfo(1, true);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(dialog().isShowing());

            // failTags makes the retriever throw for that asset, so row 2's dialog is expected to
            // show no tag rows.
            failTags(array("track_files")[2]);
            clickContextItem(2, R.string.audio_context_menu_track_info);
            assertInfo(2, false);
        }
    }

    @Test
    public void trackInfoShowsAStreamsStatusSkipsAFailedStatusPageAndShowsAMissingAsset() throws Exception {
        // Counts requests to the offline status page. It is reset per screen; the live server's
        // count is never checked.
        AtomicInteger badPages = new AtomicInteger();
        // The assertions below expect a bitrate of 128 and the song "Live song" from this page.
        // The "offline" body has none of those values.
        HttpServer live = statusServer("1,1,5,100,3,128,Live song", new AtomicInteger());
        HttpServer down = statusServer("offline", badPages);
        try {
            for (String screen : screens()) {
                // Tracks handed to open() are already held by AudioService under the screen's id:
                // two streams on the local servers, and one asset that is not shipped.
                open(screen, null, new AudioItem(streamUri(live), "Live", "On air", AudioItem.SourceType.STREAM, "", "", ""),
                        new AudioItem(streamUri(down), "Down", "Off air", AudioItem.SourceType.STREAM, "", "", ""),
                        new AudioItem("missing.mp3", "Gone", "Not shipped", AudioItem.SourceType.ASSET, "", "", ""));
                clickContextItem(0, R.string.audio_context_menu_track_info);
                awaitInfo();
                // The title row starts with the item's title and ends with the song taken from the
                // status page.
                assertTrue(screen, dialogText(R.id.title_text).startsWith("Live") && dialogText(R.id.title_text).endsWith("Live song"));
                assertTrue(screen, dialogText(R.id.shoutcast_text).contains(string(R.string.metadata_bitrate, 128)));
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);

                // A page without the values shows no status, and that stream's page is not asked for again.
                badPages.set(0);
                for (int i = 0; i < 2; i++) {
                    clickContextItem(1, R.string.audio_context_menu_track_info);
                    awaitInfo();
                    assertEquals(screen, "Down", dialogText(R.id.title_text));
                    assertEquals(screen, "", dialogText(R.id.shoutcast_text));
                    pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                }
                // Two info opens for the down stream cause only one page request.
                assertEquals(screen, 1, badPages.get());

                clickContextItem(2, R.string.audio_context_menu_track_info);
                awaitInfo();
                assertEquals(screen, "Gone", dialogText(R.id.title_text));
                assertEquals(screen, "Not shipped", dialogText(R.id.description_text));
                assertEquals(screen, "", dialogText(R.id.artist_text));
            }
        } finally {
            // stop(0) closes the servers without waiting for open exchanges.
            live.stop(0);
            down.stop(0);
        }
    }

    /** A local stream server whose status page /7.html has that body text; pages counts the requests. */
    private static HttpServer statusServer(String body, AtomicInteger pages) throws Exception {
        // Port 0 lets the system pick a free port, which streamUri reads back. Backlog 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            pages.incrementAndGet();
            byte[] page = ("<html><body>" + body + "</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String streamUri(HttpServer server) {
        // The stream is served at /live on the same host and port that serve the status page
        // /7.html.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    private void awaitInfo() throws Exception {
        // Polls until the latest dialog is showing and its layout holds the scrollview, so the
        // background tag read has filled it in.
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.scrollview) != null);
    }

    /** A text view of dialog 2, "" when hidden. */
    private static String dialogText(int id) {
        TextView view = (TextView) dialog().findViewById(id);
        // Hidden views read as "", so absent tags and the hidden status block compare with "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void theProgressDialogWithoutItsTrackClosesWithAToast() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            // As after a recreation: dialog 3 comes back without a pending track.
            ShadowToast.reset();
            // Shows dialog 3 directly, with no track chosen first.
            activity.showDialog(3);
            deliver();
            assertFalse(screen, dialog().isShowing());
            assertEquals(screen, string(R.string.unable_to_get_track_info), toast());
        }
    }

    /**
     * Waits for the tags read in the background, then checks dialog 2: track i's title and description, its ID3 tags
     * if withTags (otherwise no tag rows), and no stream status block for an asset track.
     */
    private void assertInfo(int i, boolean withTags) throws Exception {
        awaitInfo();
        // Expected tags are parsed from the asset's bytes, the same values registerTracks gave the
        // shadow retriever.
        String[] tags = id3(array("track_files")[i]);
        // tags[0], the ID3 title, is not used: the title row shows the track_titles entry. Without
        // tags, the artist, album and year rows are expected hidden. The stream status row is
        // always hidden for an asset.
        String[] expected = {array("track_titles")[i], withTags ? tags[1] : "", withTags ? tags[2] : "", withTags ? tags[3] : "",
                array("track_descriptions")[i], ""};
        int[] ids = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.description_text, R.id.shoutcast_text};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(screen, expected[k], dialogText(ids[k]));
        }
    }

    @Test
    public void gotoCurrentTrackAndTheAutoPlayTrackExtra() throws Exception {
        for (String screen : screens()) {
            // AutoPlayTrack 2 starts the third track as the screen opens.
            open(screen, new Intent().putExtra("AutoPlayTrack", 2));
            assertEquals(screen, AudioService.PlaybackState.Playing, audioService.getState());
            assertEquals(array("track_titles")[2], text(R.id.track_title));
            assertTrue(clickMenu(R.id.goto_current_track));
            assertEquals(string(R.string.no_current_track), toast());
        }
    }

    @Test
    public void rotationKeepsTheInfoDialog() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(0, R.string.audio_context_menu_track_info);
            assertInfo(0, true);
            // Kept so the test can check, after recreation, that the old dialog is closed and a
            // new one shows the same content through ManagedDialogs.
            Dialog before = dialog();
            rotate();
            assertNotSame(screen, before, dialog());
            assertFalse(before.isShowing());
            assertInfo(0, true);
        }
    }
}
