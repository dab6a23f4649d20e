/*
 * Loads one cache file per start intent on the IntentService worker thread, one intent at a time,
 * and reports the outcome by a local broadcast.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the private cache file FILENAME and registers the map with AudioCacheService.putCacheMap before it
 * broadcasts LOADED; FILE_NOT_FOUND and ERROR otherwise. Each broadcast carries the start intent's extras.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.extra.FILENAME");
        // Stays LOADED unless read throws; the map is registered only when read returns.
        String result = "LOADED";
        try {
            AudioCacheService.putCacheMap(filename, AudioCacheMap.read(this, filename));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            Log.w("AudioCacheLoader", e);
            result = "ERROR";
        }
        // Receivers find FILENAME among the copied extras, so they can tell which file the result
        // is for.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(BROADCAST + result).addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }
}
