package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's SHOUTcast status page, scheme://host:port/7.html of the stream URI given to execute, and
 * reads its seven values: current listeners, stream status, peak, max and unique listeners, bitrate, song title.
 */
final class HtmlFetchTask extends TrackInfoTask<String, TrackResult> {
    /** Gets the status; on a failure onError comes first, then onLoaded with TrackResult.empty(). */
    interface LoadCallback {
        void onLoaded(TrackResult result);

        /** url: the stream URI given to execute. */
        void onError(String url, int code);
    }

    /** The page could not be fetched. */
    static final int ERROR_FETCH = -1;
    /** The page does not hold the seven values. */
    static final int ERROR_PARSE = -3;

    // SHOUTcast v1 servers send the audio stream instead of the page to clients not named Mozilla.
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android)";
    private static final int TIMEOUT_MS = 15000;
    // 7.html is one short line; this much is read at most.
    private static final int MAX_PAGE = 8192;

    private final LoadCallback callback;
    private String url;
    private int error;

    HtmlFetchTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackResult doInBackground(String... uris) {
        url = uris[0];
        String page;
        try {
            page = fetch(new URL(new URL(url), "/7.html"));
        } catch (IOException | RuntimeException e) {
            error = ERROR_FETCH;
            return TrackResult.empty();
        }
        TrackResult result = parse(page);
        if (result == null) {
            error = ERROR_PARSE;
            return TrackResult.empty();
        }
        return result;
    }

    @Override
    protected void onPostExecute(TrackResult result) {
        if (error != 0) {
            callback.onError(url, error);
        }
        callback.onLoaded(result);
    }

    private static String fetch(URL page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            while (text.length() < MAX_PAGE && (n = in.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** The values of the page's body text, e.g. "1,1,5,100,3,128,Artist - Song", or null. */
    private static TrackResult parse(String page) {
        String[] values = Html.fromHtml(page).toString().trim().split(",", 7);
        if (values.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(values[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new TrackResult(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], values[6].trim());
    }
}
