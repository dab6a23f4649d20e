package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/** Downloads a url to a file. */
final class DownloadHelper {

    interface Callback {
        void setTotalBytes(long totalBytes);

        /** Bytes read so far; returns true to stop the download. */
        boolean onProgress(long bytes);

        /** Bytes between two onProgress calls. */
        int getProgressInterval();
    }

    private DownloadHelper() {
    }

    /**
     * Sends acceptHeader as Accept and refuses an answer whose MIME type is in unacceptableMimeTypes with an
     * IOException, as it does an HTTP error. The body goes to dest + ".part" and becomes dest only once complete,
     * so a stopped or failed download leaves no file. callback may be null; a stop returns normally.
     */
    static void download(String fromUri, File dest, String acceptHeader, Collection<String> unacceptableMimeTypes, Callback callback) throws IOException {
        URLConnection connection = new URL(fromUri).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        File part = new File(dest.getPath() + ".part");
        boolean complete = false;
        try {
            InputStream in = connection.getInputStream();
            try {
                String type = connection.getContentType();
                if (type != null && unacceptableMimeTypes != null) {
                    String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
                    if (unacceptableMimeTypes.contains(mimeType)) {
                        throw new IOException("Refused " + mimeType + " from " + fromUri);
                    }
                }
                if (callback != null) {
                    callback.setTotalBytes(connection.getContentLength());
                }
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long bytes = 0;
                    long nextReport = callback != null ? callback.getProgressInterval() : Long.MAX_VALUE;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        bytes += n;
                        if (bytes >= nextReport) {
                            if (callback.onProgress(bytes)) {
                                return;
                            }
                            nextReport = bytes + callback.getProgressInterval();
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if ((dest.exists() && !dest.delete()) || !part.renameTo(dest)) {
                throw new IOException("Unable to write " + dest);
            }
            complete = true;
        } finally {
            if (!complete) {
                part.delete();
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
