/*
 * Runs each request on the IntentService's single worker thread, one after another. onHandleIntent
 * reads the extras and hands them to setSound, then always sends exactly one broadcast:
 * RINGTONE_SET on success, ERROR when setSound throws an IOException or RuntimeException. setSound
 * maps the type to a storage folder, opens the source, fills the MediaStore row, writes the sound
 * through MediaStore (Android Q and later) or as a file (earlier), and only then sets it as the
 * default. Its finally block closes the source and removes any downloaded copy, on success or
 * failure.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Makes a track the default ringtone, notification sound or alarm (RINGTONE_TYPE 1, 2 or 4). The track (AUDIO_ITEM:
 * an asset under AUDIO_FOLDER, or a file downloaded from its url) is copied into the external storage folder of that
 * sound type, added to MediaStore as that type and set with RingtoneManager. Answers RINGTONE_SET or ERROR by local
 * broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extras and result actions are all this prefix plus a short name, such as PREFIX +
     * "AUDIO_ITEM", so senders and receivers must build them the same way.
     */
    private static final String PREFIX = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts as success and is switched only by a caught exception; the broadcast below then
        // goes out in either case.
        String result = "RINGTONE_SET";
        try {
            // A missing RINGTONE_TYPE reads as 0, which matches none of the three types, so
            // setSound throws and ERROR is sent.
            setSound((AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"), intent.getStringExtra(PREFIX + "AUDIO_FOLDER"),
                    intent.getIntExtra(PREFIX + "RINGTONE_TYPE", 0));
        } catch (IOException | RuntimeException e) {
            Log.w("SetRingtoneService", e);
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        // TYPE_RINGTONE is 1, TYPE_NOTIFICATION 2 and TYPE_ALARM 4; any other value, such as 3,
        // maps to null and is refused just below.
        String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : null;
        if (item == null || directory == null) {
            throw new IOException(getString(R.string.error_invalid_parameters));
        }
        String name;
        InputStream in;
        File download = null;
        // An asset keeps the last segment of its path as the file name and is opened under the
        // folder when one is given.
        if (item.isAsset()) {
            name = new File(item.uri).getName();
            in = getAssets().open(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
        } else {
            // The file name is guessed from the URL; the download goes into the cache directory
            // under that name and is deleted in the finally block.
            name = URLUtil.guessFileName(item.uri, null, null);
            download = new File(getCacheDir(), name);
            DownloadHelper.download(item.uri, download, "audio/*", Collections.singletonList("text/html"), null);
            in = new FileInputStream(download);
        }
        try {
            // The extension is the text after the last dot, lower-cased; for example "Tune.MP3"
            // gives "mp3" and audio/mpeg. A name with no dot uses the whole name, and an unknown
            // type falls back to audio/mpeg.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(item.title) ? name : item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
            // Exactly one of the three flags is true, matching the chosen type, and the track is
            // marked as not music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            ContentResolver resolver = getContentResolver();
            Uri uri;
            // The row is inserted before the data is written; if the copy fails, the row is
            // deleted so no empty entry remains.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // MediaStore places the file in the sound type's folder and hands out its stream.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore did not add " + name);
                }
                try {
                    copy(in, resolver.openOutputStream(uri));
                } catch (IOException e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
            } else {
                // Before Q, the file is written straight into the public folder, created if
                // needed, and then registered by its absolute path.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Unable to create " + dir);
                }
                File file = new File(dir, name);
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                if (uri == null) {
                    throw new IOException("MediaStore did not add " + file);
                }
            }
            // Runs only after the sound is stored and registered, so the default never points at a
            // missing entry.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } finally {
            in.close();
            if (download != null) {
                download.delete();
            }
        }
    }

    /**
     * Closes the output even when a read or write fails; the input is left open, because setSound
     * closes it.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
