/*
 * Starts SetRingtoneService with an ASSET track, its asset folder and a RingtoneManager type, then
 * waits for one of the two local broadcasts the service sends back. For each sound type, it checks
 * that the default for that type points at a media row flagged for that type only. That row's file
 * must sit in the matching public directory and hold the asset's bytes. For a missing track, ERROR
 * must come back and no default may be set. Starting the service, waiting and the package prefix
 * on every action and extra name come from AudioCacheServiceTest.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheServiceTest.PKG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** SetRingtoneService as the playlist screens start it, with a track Audio297878 ships. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Short names of the replies received, with the prefix removed, in arrival order.
     */
    private final List<String> answers = new ArrayList<>();
    private static final String FOLDER = "Audio297878/playlist_779847_647135_297878", TRACK = "lagu_untuk_ayah_1.mp3";

    /**
     * Sends one request and returns only after at least one reply has arrived, so answers holds
     * that reply.
     */
    private void setSound(String uri, int type) throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops the package prefix and class name, leaving RINGTONE_SET or ERROR.
                answers.add(intent.getAction().substring((PKG + "SetRingtoneService.").length()));
            }
        };
        IntentFilter filter = new IntentFilter(PKG + "SetRingtoneService.RINGTONE_SET");
        filter.addAction(PKG + "SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Emptied before the request, so the await below waits for this call's reply and not an
        // older one.
        answers.clear();
        // Only the uri, title and artist are filled; the uri is a file name inside FOLDER under
        // assets.
        AudioItem item = new AudioItem(uri, "Song", "", AudioItem.SourceType.ASSET, "", "Artist", "");
        AudioCacheServiceTest.start(new Intent(app, SetRingtoneService.class)
                .putExtra(PKG + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(PKG + "SetRingtoneService.AUDIO_FOLDER", FOLDER)
                .putExtra(PKG + "SetRingtoneService.RINGTONE_TYPE", type));
        AudioCacheServiceTest.await(() -> !answers.isEmpty());
        // Unregistered, so the next call's receiver is the only one adding to answers.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void setsAnAssetTrackAsRingtoneNotificationAndAlarm() throws Exception {
        byte[] asset;
        // The track's own bytes, for comparing with the copy the service writes.
        try (InputStream in = app.getAssets().open(FOLDER + "/" + TRACK)) {
            asset = in.readAllBytes();
        }
        // flags, dirs and types line up by index: entry i holds the column, the public directory
        // and the RingtoneManager type for the same sound.
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
        String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < types.length; i++) {
            setSound(TRACK, types[i]);
            // Exactly one reply per request, and it reports success.
            assertEquals(List.of("RINGTONE_SET"), answers);

            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(row.moveToFirst());
                for (int j = 0; j < flags.length; j++) {
                    // Only the flag for the requested type is 1; the other two must be 0.
                    assertEquals(flags[j], i == j ? 1 : 0, row.getInt(row.getColumnIndexOrThrow(flags[j])));
                }
                File file = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                // The written file sits directly in that type's public directory and has exactly
                // the asset's bytes.
                assertEquals(new File(Environment.getExternalStorageDirectory(), dirs[i]), file.getParentFile());
                assertArrayEquals(asset, Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void answersErrorForAMissingTrack() throws Exception {
        // An asset name that doesn't exist makes the service answer ERROR and leaves the ringtone
        // default unset.
        setSound("missing.mp3", RingtoneManager.TYPE_RINGTONE);
        assertEquals(List.of("ERROR"), answers);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
