/*
 * Background service that downloads one URL at a time to a file and reports each stage as an
 * in-process local broadcast. Download intents are queued and run on the IntentService worker
 * thread through onHandleIntent. That path resolves the target file, holds a Wi-Fi lock and hands
 * a ProgressListener to DownloadHelper.download. Cancel intents are handled on the main thread in
 * onStartCommand, which sets the volatile cancelled flags on the service and on the current
 * listener. Every broadcast copies the request's extras so receivers can match it to the request.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * The keys are fully qualified to keep them namespaced. EXTRA_TIMESTAMP lets a cancel apply
     * only to a download stamped no later than the cancel itself.
     */
    public static final String
            ACTION_CANCEL = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.action.CANCEL",
            BROADCAST_CANCELLED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.CANCELLED",
            BROADCAST_DOWNLOADING = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADING",
            BROADCAST_DOWNLOADED = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.DOWNLOADED",
            BROADCAST_ERROR = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.ERROR",
            BROADCAST_PROGRESS = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.FileDownloader.broadcast.PROGRESS",
            EXTRA_ERROR_MESSAGE = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ERROR_MESSAGE",
            EXTRA_PROGRESS_BYTES = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.PROGRESS_BYTES",
            EXTRA_TOTAL_BYTES = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TOTAL_BYTES",
            EXTRA_FROM_URI = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FROM_URI",
            EXTRA_TO_PATH = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TO_PATH",
            EXTRA_ACCEPT_HEADER = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.ACCEPT_HEADER",
            EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.UNACCEPTABLE_MIME_TYPES",
            EXTRA_OVERWRITE = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.OVERWRITE",
            EXTRA_TIMESTAMP = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.TIMESTAMP";

    /**
     * Written by onStartCommand and onDestroy on the main thread, and read and reset for each
     * download by the worker, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Timestamp of the running download's intent, or 0 when none was given; onStartCommand
     * compares it with a cancel's timestamp.
     */
    private volatile long timestamp;
    /**
     * URL of the running download; a cancel that names a URL takes effect only when it equals
     * this.
     */
    private volatile String downloadUrl;

    android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Turns DownloadHelper's callbacks for one download into progress broadcasts, and holds its
     * own cancel flag that it passes back to the helper as the onProgress return value.
     */
    private final class ProgressListener implements DownloadHelper.Callback {

        private long totalBytes;
        /**
         * Set on the main thread by onStartCommand or onDestroy while the worker reads it in
         * onProgress.
         */
        volatile boolean cancelled;
        private String fromUri;
        private Intent originalIntent;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long bytes) {
            // No progress broadcast is sent once cancelled, and the true return tells
            // DownloadHelper about the cancel.
            if (!this.cancelled) {
                FileDownloader.this.sendProgress(fromUri, bytes, totalBytes, originalIntent);
            }
            return this.cancelled;
        }

        @Override
        public final int getProgressInterval() {
            // Interval is 5% of the total with a 2*1024*1024 floor. A 100 MiB total gives 5 MiB,
            // while a 10 MiB total gives 512 KiB, so the 2 MiB floor applies.
            return Math.max((int) (totalBytes * 0.05), 2*1024*1024);
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Destroying the service mid-download flags both the service and the listener as
        // cancelled, the same as a cancel intent does.
        this.cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are handled in onStartCommand and carry no download.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Reset for each download so that a cancel aimed at an earlier download does not carry
        // over.
        cancelled = false;
        downloadUrl = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        if (downloadUrl != null && toPath != null) {
            File destinationFile = downloadFile(downloadUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Cancellation is checked first because downloadFile still returns the file after a
            // cancelled transfer. A null result with no cancel means downloadFile has already
            // broadcast the error.
            if (cancelled) {
                sendCancelled(downloadUrl, intent); // cancelled
            } else if (destinationFile != null) {
                sendDownloaded(downloadUrl, destinationFile.getAbsolutePath(), intent); // success
            }
        } else {
            // A missing source URL or target path fails before any file or network work.
            sendError(downloadUrl, getString(R.string.error_invalid_parameters), intent); // failure
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel older than the running download is stale. With this.timestamp 1000, a
                // cancel stamped 900 is ignored, while 1000 or 1200 applies; zero on either side
                // skips the check.
                boolean valid = (timestamp == 0 || this.timestamp == 0) || (timestamp >= this.timestamp);
                // A null URL cancels whatever is running and then stops the service, and an empty
                // URL never matches. Otherwise the URL must equal downloadUrl and pass the
                // timestamp check.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(downloadUrl) && valid)) {
                    this.cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }

                    sendCancelled(downloadUrl, intent);
                    if (fromUri == null) {
                        stopSelf();
                    }
                }
            }
        }
        // The superclass still queues the cancel intent, which is why onHandleIntent returns early
        // on ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

     /**
      * Listener of the current download, held here so the main thread can flag it as cancelled.
      */
     volatile ProgressListener progressListener;

    private File downloadFile(final String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        File f = new File(toPath);
        // A directory target gets a file name guessed from the URL. The IllegalArgumentException
        // thrown when that returns null is not caught here.
        if (f.isDirectory()) {
            String fn = URLUtil.guessFileName(fromUri, null, null);
            if (fn == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            f = new File(f, fn);
        }

        // With overwrite off, an existing file is returned as is, with no downloading broadcast
        // and no network access.
        if (!overwrite && f.exists()) {
            return f;
        }

        final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // The lock is not reference counted, so the single release in finally frees it.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // A failure to acquire is only logged, and the download goes ahead without the
                    // lock.
                    e.printStackTrace();
                }
            }

            // send downloading
            String path = f.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null) {
                intent.putExtras(originalIntent.getExtras());
            }
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            // This carries the resolved path, which differs from the requested EXTRA_TO_PATH when
            // that named a directory.
            intent.putExtra(EXTRA_TO_PATH, path);
            localBroadcastManager.sendBroadcast(intent);

            // The listener gets its own copy of the request intent. Assigning it before the
            // transfer starts lets a cancel that arrives during the transfer reach it.
            progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
            DownloadHelper.download(fromUri, f, acceptHeader, unacceptableMimeTypes, progressListener);

            return f;
        } catch (IOException ex) {
            ex.printStackTrace();
            // I/O failures become an error broadcast and a null return; any other exception
            // propagates after the lock is released.
            sendError(fromUri, ex.getMessage(), originalIntent);
        } finally {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return null;
    }

    private void sendError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request's extras are copied first, so the keys set after them overwrite any values
        // with the same name.
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendDownloaded(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Extras are copied only when present. This is called from onStartCommand with the cancel
        // intent and from onHandleIntent with the download intent.
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        // The progress and total byte counts are the values DownloadHelper reported through the
        // listener.
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        localBroadcastManager.sendBroadcast(intent);
    }

}
