/*
 * Tests AudioService on one instance by calling onStartCommand directly and idling the main looper
 * by fixed amounts. ShadowMediaPlayer gives the stream URL a length of 3,600,000 ms and every
 * other source 3000 ms, each with a 100 ms preparation delay. A local HttpServer serves the
 * stream, answering each request with 1 KiB and closing. A local broadcast receiver reduces each
 * broadcast to a short token such as "Playing", "text X" or "error X". send returns the tokens one
 * command produced, so each assertion compares exact sequences.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AudioService plays, pauses, skips and stops an asset track and a local HTTP stream, and tells the screens. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PKG = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.";
    /**
     * Asset folder the playlists' files are resolved in.
     */
    private static final String FOLDER = "Audio297878/playlist_779847_647135_297878";
    private static final String TRACK_1 = "lagu_untuk_ayah_1.mp3", TRACK_2 = "lagu_untuk_ayah_2.mp3";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<String>();
    private HttpServer server;
    private String streamUrl;
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Length 0 makes the response chunked; the handler writes 1 KiB and closes.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[1024]);
                exchange.close();
            }
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo takes the duration and the preparation delay; the 100 ms delay fits
                // inside send's 100 ms idle, so "Playing" follows "Preparing" within one send.
                return new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(streamUrl)) ? 3600000 : 3000, 100);
            }
        });
        // The receiver registers for the five broadcasts the way the screens do (Audio297878.onStart).
        IntentFilter filter = new IntentFilter(PKG + "broadcast.STATE_CHANGED");
        for (String name : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(PKG + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Strips everything up to the last dot, e.g. PKG + "broadcast.STATE_CHANGED"
                // becomes "STATE_CHANGED".
                String name = intent.getAction().replaceAll(".*\\.", "");
                if (name.equals("STATE_CHANGED")) name = intent.getStringExtra(PKG + "extra.STATE");
                if (name.equals("NOW_PLAYING_TEXT_CHANGED")) name = "text " + intent.getStringExtra(PKG + "extra.NOW_PLAYING_TEXT");
                if (name.equals("ERROR")) name = "error " + intent.getStringExtra(PKG + "extra.ERROR_MESSAGE");
                // Position broadcasts repeat while time passes, so they are dropped to keep the
                // expected lists fixed.
                if (!name.equals("POSITION_CHANGED")) received.add(name);
            }
        }, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    /**
     * Takes file and type pairs, e.g. (TRACK_1, "asset", streamUrl, "stream") gives files
     * [TRACK_1, streamUrl] and types ["asset", "stream"]; each file also serves as title and
     * description.
     */
    private Playlist playlist(String... filesAndTypes) {
        String[] files = new String[filesAndTypes.length / 2], types = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            files[i] = filesAndTypes[2 * i];
            types[i] = filesAndTypes[2 * i + 1];
        }
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(PKG + "Audio297878", "Lagu").addTracks(files, files, files, types);
        expander.folder = FOLDER;
        return expander.build();
    }

    private List<String> send(String action, int index) {
        // Clears first, so only the broadcasts of this command and of the 100 ms idle after it are
        // returned.
        received.clear();
        Intent intent = new Intent(action, null, context, AudioService.class);
        // -2 stands for no TRACK_INDEX extra at all, as with pause, next, prev and stop.
        if (index != -2) intent.putExtra(PKG + "extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return new ArrayList<String>(received);
    }

    @Test
    public void playsPausesSkipsAndStopsAnAssetAndAStream() {
        service.setPlaylist(playlist(TRACK_1, "asset", streamUrl, "stream"));
        assertEquals(Arrays.asList("TRACK_CHANGED", "text " + TRACK_1, "Preparing", "Playing"), send(service.getPlayAction(), 0));
        assertEquals(Arrays.asList(3000, TRACK_1, false), Arrays.asList(service.getDuration(), service.getCurrentItem().uri, service.isStreaming()));
        // With the 3000 ms asset playing, 1000 ms of idle moves the position to exactly 1000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, service.getCurrentPosition());
        assertEquals(Arrays.asList("Paused"), send(service.getPauseAction(), -2));
        assertTrue(service.isPaused());
        // Play on a paused track resumes it, so only "Playing" is broadcast, with no track change
        // or preparation.
        assertEquals(Arrays.asList("Playing"), send(service.getPlayAction(), 0));
        assertEquals(Arrays.asList("TRACK_CHANGED", "text " + streamUrl, "Preparing", "Playing"), send(service.getNextAction(), -2));
        assertTrue(service.isStreaming());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // Repeat OFF: no next track past the last one; prev goes back to the asset.
        assertEquals(Arrays.asList(), send(service.getNextAction(), -2));
        assertEquals(Arrays.asList("TRACK_CHANGED", "text " + TRACK_1, "Preparing", "Playing"), send(service.getPrevAction(), -2));
        // Stop clears the now-playing text, so "text " carries an empty string.
        assertEquals(Arrays.asList("Stopped", "text "), send(service.getStopAction(), -2));
        assertTrue(service.isStopped());
        // Once stopped, position and duration read -1 and there is no current track.
        assertEquals(Arrays.asList(-1, -1, false), Arrays.asList(service.getCurrentPosition(), service.getDuration(), service.hasTrack()));
        assertNull(service.getCurrentItem());
    }

    @Test
    public void aFinishedTrackGoesOnByRepeatModeAndABadTrackReportsAnError() {
        Playlist playlist = playlist(TRACK_1, "asset", "missing.mp3", "asset");
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 0);
        received.clear();
        // The asset ends after 3 s; the next track cannot be opened.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Arrays.asList("TRACK_CHANGED", "text missing.mp3", "Preparing", "Stopped", "text ", "error Unable to play missing.mp3"), received);
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        send(service.getPlayAction(), 0);
        received.clear();
        // With ONE_TRACK, the same track is prepared and played again; the text broadcast is
        // absent here and the index stays 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Arrays.asList("TRACK_CHANGED", "Preparing", "Playing"), received);
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aPlayRequestFromADownloadWaitsForItsPlaylist() {
        Intent load = Audio297878_PlaylistManager.buildLoadIntent(context, "Audio297878_playlist.json");
        // A play request carrying a playlist id and a PendingIntent that loads that playlist, as a
        // download screen would send.
        Intent play = new Intent(service.getPlayAction(), null, context, AudioService.class)
                .putExtra(PKG + "extra.TRACK_INDEX", 1)
                .putExtra(PKG + "extra.PLAYLIST_ID", PKG + "Audio297878")
                .putExtra(PKG + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, 0));
        service.onStartCommand(play, 0, 1);
        // With no playlist for that id, the service fires the load intent and holds off playing.
        assertEquals(load.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertFalse(service.hasTrack());
        // The manager reports the screen's list, built from the shipped arrays.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context).fromResources(context, R.array.Audio297878_track_files,
                R.array.Audio297878_track_titles, R.array.Audio297878_track_descriptions, R.array.Audio297878_track_types);
        expander.id = PKG + "Audio297878";
        expander.folder = FOLDER;
        // Hands over the screen's playlist; the waiting request then plays index 1, whose title is
        // the second entry in the shipped arrays.
        AudioService.onPlaylistLoaded(expander.build());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(service.isPlaying());
        assertEquals("Lagu Untuk Ayah 2", service.getNowPlayingText());
    }
}
