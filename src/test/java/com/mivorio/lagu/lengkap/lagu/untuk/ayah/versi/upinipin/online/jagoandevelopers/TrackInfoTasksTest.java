/*
 * Drives HtmlFetchTask, MetadataFetchTask and AssetInfoLoader on input made here. A local HTTP
 * server returns a status page, ShadowMediaMetadataRetriever returns tags or throws for a url or
 * file source, and temp files supply asset descriptors. run() executes a task, waits for its
 * background work, then drains the main looper so the callbacks reach Recorder. Recorder appends
 * everything it receives to calls, and each test checks that list's contents and order.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The three track-info tasks, each on input made here, and their failure paths. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private HttpServer server;
    private String base;
    /**
     * Set by the test thread before a task runs and read on the server's handler thread, hence
     * volatile.
     */
    private volatile String page;
    /**
     * Written on the handler thread and read by the test thread once the task is done.
     */
    private volatile String userAgent;
    /**
     * Every callback argument in order: TrackResult or TrackInfo objects, null info, or "url code"
     * strings from onError.
     */
    private final List<Object> calls = new ArrayList<>();

    private final Recorder recorder = new Recorder();

    /**
     * One object serves as both callback types, so all three tasks record into the same list.
     */
    private class Recorder implements HtmlFetchTask.LoadCallback, TrackInfoCallback {
        public void onLoaded(TrackResult result) {
            calls.add(result);
        }

        public void onError(String url, int code) {
            calls.add(url + " " + code);
        }

        public void onTrackInfo(TrackInfo info) {
            calls.add(info);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths beginning /7.html are served, so the status-page tests show that
        // HtmlFetchTask requests that path on the stream's host and not the stream url itself.
        server.createContext("/7.html", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * get() returns once the background work ends, but the callbacks go through the main looper,
     * so idle() must run before calls is read.
     */
    private <P> void run(TrackInfoTask<P, ?> task, P[] input) throws Exception {
        task.execute(input).get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void statusPageGivesItsSevenValues() throws Exception {
        // Six numbers, then the title, which keeps its own comma and has &amp; decoded;
        // 3,1,10,100,2,128 map to currentListeners, status, peakListeners, maxListeners,
        // uniqueListeners and bitrate in that order.
        page = "<html><body>3,1,10,100,2,128,Artist - Song, live &amp; loud</body></html>";
        run(new HtmlFetchTask(recorder), new String[]{base + "/;stream.mp3"});
        assertEquals(1, calls.size());
        TrackResult r = (TrackResult) calls.get(0);
        assertEquals("3 1 10 100 2 128", r.currentListeners + " " + r.status + " " + r.peakListeners + " "
                + r.maxListeners + " " + r.uniqueListeners + " " + r.bitrate);
        assertEquals("Artist - Song, live & loud", r.getSongTitle());
        // The request's User-Agent must start with the prefix checked here; the header value is
        // printed if it doesn't.
        assertTrue(userAgent, userAgent.startsWith("Mozilla/"));
    }

    @Test
    public void pageThatDoesNotParseReportsMinus3AndEndsTheWait() throws Exception {
        String stream = base + "/live";
        // Neither a page with no values nor one whose third value, x, is not a number parses.
        for (String text : new String[]{"<html><body>Not found</body></html>", "1,1,x,4,5,6,Song"}) {
            calls.clear();
            page = text;
            run(new HtmlFetchTask(recorder), new String[]{stream});
            // A parse failure gives two calls: onError with code -3, then onLoaded with the shared
            // empty result, so a caller waiting for a result still gets one.
            assertEquals(2, calls.size());
            assertEquals(stream + " -3", calls.get(0));
            assertSame(TrackResult.empty(), calls.get(1));
        }
        assertEquals("", TrackResult.empty().getSongTitle());
    }

    @Test
    public void unreachableStatusPageReportsMinus1AndEndsTheWait() throws Exception {
        // With the server stopped the connection fails, which reports -1 instead of -3, again
        // followed by the empty result.
        server.stop(0);
        String stream = base + "/live";
        run(new HtmlFetchTask(recorder), new String[]{stream});
        assertEquals(stream + " -1", calls.get(0));
        assertSame(TrackResult.empty(), calls.get(1));
    }

    @Test
    public void remoteFileGivesItsTags() throws Exception {
        String url = base + "/song.mp3";
        // Tags are registered under the url string, the same source MetadataFetchTask passes to
        // the retriever.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_YEAR, "2001");
        run(new MetadataFetchTask(recorder), new String[]{url});
        TrackInfo info = (TrackInfo) calls.get(0);
        // All four tags land in the matching TrackInfo fields.
        assertEquals("Song Artist Album 2001", info.title + " " + info.artist + " " + info.album + " " + info.year);
    }

    @Test
    public void unreachableRemoteFileGivesNullInfo() throws Exception {
        String url = base + "/gone.mp3";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException());
        run(new MetadataFetchTask(recorder), new String[]{url});
        // A failing source still gives exactly one callback, with null info.
        assertEquals(1, calls.size());
        assertNull(calls.get(0));
    }

    private AssetFileDescriptor asset() throws Exception {
        // A real file gives a valid descriptor, so the test can later see whether the loader
        // closed it.
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        Files.write(file.toPath(), "ID3 test".getBytes("UTF-8"));
        // Offset 0 and the whole file length, the same values source() builds its key from.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    /**
     * Keys the shadow by descriptor, offset and length; these must equal what the loader passes to
     * setDataSource, or no tags are found.
     */
    private static DataSource source(AssetFileDescriptor afd) {
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    @Test
    public void assetGivesItsTagsAndIsClosed() throws Exception {
        AssetFileDescriptor afd = asset();
        ShadowMediaMetadataRetriever.addMetadata(source(afd), METADATA_KEY_ARTIST, "Upin");
        ShadowMediaMetadataRetriever.addMetadata(source(afd), METADATA_KEY_YEAR, "2010");
        run(new AssetInfoLoader(recorder), new AssetFileDescriptor[]{afd});
        TrackInfo info = (TrackInfo) calls.get(0);
        // Only artist and year were registered, so album comes back null.
        assertEquals("Upin 2010 null", info.artist + " " + info.year + " " + info.album);
        // The loader must close the descriptor after reading it.
        assertFalse(afd.getFileDescriptor().valid());
    }

    @Test
    public void unreadableAssetGivesNullInfoAndIsClosed() throws Exception {
        AssetFileDescriptor afd = asset();
        // A throwing source still gives one null callback, and the descriptor is closed as well.
        ShadowMediaMetadataRetriever.addException(source(afd), new RuntimeException("setDataSource failed"));
        run(new AssetInfoLoader(recorder), new AssetFileDescriptor[]{afd});
        assertEquals(1, calls.size());
        assertNull(calls.get(0));
        assertFalse(afd.getFileDescriptor().valid());
    }
}
