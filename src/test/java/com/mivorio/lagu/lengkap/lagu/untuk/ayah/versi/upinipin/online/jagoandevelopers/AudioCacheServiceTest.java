/*
 * Tests AudioCacheService by calling onStartCommand, useCacheFile and its query methods on one
 * service instance. The IntentServices that instance starts are taken one by one off Robolectric's
 * shared started-service queue and run by hand through start(nextStarted()). Each test must
 * therefore take those intents in the order the service queues them. A local HttpServer on a free
 * port serves three files, one of them throttled by two latches. A local broadcast receiver
 * appends each broadcast's action, minus PKG, to received, which await polls while idling the main
 * looper.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** AudioCacheService's intents through FileDownloader, the loader and the saver, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name; the receiver strips it, so received holds entries
     * such as "AudioCache.broadcast.SAVED".
     */
    static final String PKG = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.";
    private static final String CACHE = "test_cache.dat";
    private static final byte[] SONG = "ID3 a short song".getBytes();

    /**
     * A pool that grows on demand, so a /long.mp3 handler blocked on sendRest does not hold up a
     * /song.mp3 request queued behind it in the cancel test.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    /**
     * Accept header of the latest /song.mp3 request, written on a server thread and read after the
     * download has been awaited.
     */
    private String accept;
    /**
     * Counted down once /long.mp3 has flushed its first MiB; sendRest releases the other 2 MiB.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch sendRest = new CountDownLatch(1);
    private final List<String> received = new ArrayList<>();
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/song.mp3", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            answer(exchange, "audio/mpeg", SONG);
        });
        server.createContext("/page.mp3", exchange -> answer(exchange, "text/html; charset=utf-8", "<html></html>".getBytes()));
        // 3 MiB, sent 1 MiB first and the rest once the test lets it: the downloader checks for a cancel every 2 MiB.
        server.createContext("/long.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The declared length is 3 << 20 = 3,145,728 bytes, matching the 1 << 20 sent first
            // plus the 2 << 20 sent after sendRest.
            exchange.sendResponseHeaders(200, 3 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1 << 20]);
                out.flush();
                firstPartSent.countDown();
                // The 10 s bound keeps a handler whose test never counts down from blocking
                // forever; tearDown also counts down.
                sendRest.await(10, TimeUnit.SECONDS);
                out.write(new byte[2 << 20]);
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction().substring(PKG.length()));
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.SAVED", "FileDownloader.broadcast.CANCELLED"}) {
            filter.addAction(PKG + action);
        }
        // Adds the default category so that broadcasts carrying it still match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        // Puts null under CACHE before each service is created, so the service does not start with
        // a map an earlier test built.
        AudioCacheService.putCacheMap(CACHE, null);
        startCacheService();
    }

    @After
    public void tearDown() {
        // Releases any /long.mp3 handler still waiting before the server stops; shutdownNow
        // interrupts the remaining handler threads.
        sendRest.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Sends a fixed Content-Length equal to the body, so the client reads exactly body.length
        // bytes.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void startCacheService() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    /** Starts the service an intent names, as the system would; IntentServices then work on their own thread. */
    static ServiceController<? extends Service> start(Intent intent) throws ClassNotFoundException {
        // asSubclass fails with ClassCastException if the intent's component is not a Service;
        // startCommand(0, 1) passes flags 0 and start id 1.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    static Intent nextStarted() {
        // getNextStartedService removes the intent from the queue, so each call yields the next
        // service the code under test started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Each round idles the main looper so broadcasts sent from worker threads reach the receiver,
     * then polls every 10 ms and fails after 10 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void startCommand(String action, String uri) {
        // Calls onStartCommand on the same instance instead of going through start, so the service
        // keeps its map and state between commands.
        service.onStartCommand(new Intent(PKG + "AudioCache.action." + action).putExtra(PKG + "extra.FROM_URI", uri), 0, 1);
    }

    /** A DOWNLOAD into the cache file CACHE, then the save that follows it. Returns the url. */
    private String downloadAndSave() throws Exception {
        // Switching the cache file queues the loader first, then DOWNLOAD queues the downloader,
        // and the save is queued once DOWNLOADED arrives; the three start calls follow that order.
        service.useCacheFile(CACHE);
        start(nextStarted()); // the loader: no saved map yet
        String url = base + "/song.mp3";
        startCommand("DOWNLOAD", url);
        start(nextStarted());
        await(() -> received.contains("AudioCache.broadcast.DOWNLOADED"));
        start(nextStarted());
        await(() -> received.contains("AudioCache.broadcast.SAVED"));
        return url;
    }

    @Test
    public void downloadEndsWithTheFileInTheCacheFolderAndTheMapSaved() throws Exception {
        String url = downloadAndSave();
        File file = new File(service.getPath(url));
        assertEquals(new File(service.getCacheDir(), "audio"), file.getParentFile());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertEquals("audio/*", accept);
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(url).state);
        assertTrue(service.getFileStreamPath(CACHE).exists());
        // Asked again, it is already in the cache, and the service leaves the foreground at once.
        assertTrue(service.download(url));
        // After the download above, the service leaves the foreground without keeping its
        // notification.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aNewServiceLoadsTheSavedMap() throws Exception {
        String url = downloadAndSave();
        String path = service.getPath(url);
        // Destroys the first service so the second one must rebuild its state from the saved CACHE
        // file.
        controller.destroy();
        AudioCacheService.putCacheMap(CACHE, null);

        startCacheService();
        service.useCacheFile(CACHE);
        start(nextStarted());
        // The saved map is read back by the loader on a worker thread, so the test polls until the
        // url shows as downloaded.
        await(() -> service.isDownloaded(url));
        assertEquals(path, service.getPath(url));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(url).state);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        String url = downloadAndSave();
        File file = new File(service.getPath(url));
        startCommand("DELETE", url);
        await(() -> received.contains("AudioCache.broadcast.DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(url));
    }

    @Test
    public void aDownloadForTheCacheFileLeftMeanwhileIsRecordedInThatFile() throws Exception {
        // left.dat has no saved map yet, so its loader is queued and then dropped unstarted.
        service.useCacheFile("left.dat");
        nextStarted(); // its loader: no saved map
        String url = base + "/song.mp3";
        startCommand("DOWNLOAD", url);
        Intent download = nextStarted();
        // Switching files before the download runs queues the save of left.dat and the loader of
        // CACHE; both are dropped, leaving only the download to run.
        service.useCacheFile(CACHE);
        nextStarted(); // the save of left.dat
        nextStarted(); // the loader of CACHE
        start(download);
        // Peeks without removing, so the updater queued after the download is still there for the
        // next line.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        start(nextStarted()); // AudioCacheUpdater
        await(() -> received.contains("AudioCache.broadcast.DOWNLOADED"));
        // The url is found in left.dat, the file active when the download was asked for, and not
        // in the CACHE map now in use.
        AudioCacheMap left = AudioCacheMap.read(service, "left.dat");
        assertTrue(left.isDownloaded(url));
        assertArrayEquals(SONG, Files.readAllBytes(new File(left.getPath(url)).toPath()));
        assertFalse(service.contains(url));
    }

    @Test
    public void anHtmlAnswerIsRefused() throws Exception {
        String url = base + "/page.mp3";
        startCommand("DOWNLOAD", url);
        // /page.mp3 answers with text/html, which ends in ERROR and leaves no file on disk.
        start(nextStarted());
        await(() -> received.contains("AudioCache.broadcast.ERROR"));
        assertEquals(CacheItem.CacheState.ERROR, service.getItem(url).state);
        assertFalse(new File(service.getPath(url)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String url = base + "/long.mp3";
        startCommand("DOWNLOAD", url);
        // The downloader controller is kept so later intents reach the same instance, as the
        // system would deliver further starts.
        ServiceController<? extends Service> downloader = start(nextStarted());
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
        // Waits for the first MiB and for DOWNLOADING, so the cancel lands mid-download while the
        // server holds back the rest.
        await(() -> service.getItem(url).state == CacheItem.CacheState.DOWNLOADING);

        service.cancelDownload(url);
        // Delivers the CANCEL intent the service queued to the running downloader with start id 2;
        // CANCELLED arrives while the rest of the body is still held back.
        downloader.withIntent(nextStarted()).startCommand(0, 2);
        await(() -> received.contains("FileDownloader.broadcast.CANCELLED"));
        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
        // The downloader goes on with the downloads queued behind the cancelled one.
        assertFalse(shadowOf(downloader.get()).isStoppedBySelf());
        String queued = base + "/song.mp3";
        startCommand("DOWNLOAD", queued);
        // Start id 3 queues a second download behind the cancelled one on the same downloader.
        downloader.withIntent(nextStarted()).startCommand(0, 3);

        // Lets the remaining 2 MiB flow, so the running download reaches its next 2 MiB check.
        sendRest.countDown();
        // The running download sees the cancel at its next progress check and reports it again.
        await(() -> received.lastIndexOf("FileDownloader.broadcast.CANCELLED") > received.indexOf("FileDownloader.broadcast.CANCELLED"));
        File file = new File(service.getPath(url));
        assertFalse(file.exists());
        // Neither the final file nor its ".part" file is left behind.
        assertFalse(new File(file.getPath() + ".part").exists());
        // The queued CANCEL intent is no download of its own, and the next download is not taken for cancelled.
        await(() -> received.contains("AudioCache.broadcast.DOWNLOADED"));
        assertTrue(service.isDownloaded(queued));
        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
    }
}
