/*
 * Drives each playlist manager IntentService, found by reflection from an id in MANAGERS, with
 * EXPAND, SAVE, LOAD and CANCEL intents and checks what comes back. handle() runs one intent
 * through Robolectric's IntentServiceController, drains the main looper so local broadcasts
 * arrive, then appends the STATUS the manager stored in its shared preferences. Each expected list
 * is therefore the broadcast actions, each with its status extra, followed by the stored status.
 * The template playlist goes in through the manager's static setter and comes back through its
 * static getter. LOAD reads the JSON file named in the FILENAME extra, which EXPAND and SAVE
 * write.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 19 playlist managers, each through its own code: expand, save, load, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Ends in a dot, so class names, actions and extra keys are built by appending to it.
     */
    private static final String PKG = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.";
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    /**
     * Each id names a class Audio<id>_PlaylistManager, and the action, extra and preference
     * prefixes built in request(), listen() and handle().
     */
    private static final String[] MANAGERS = {"297877", "297878", "297885", "297886", "297887", "297888", "297889",
            "297890", "297891", "297895", "297898", "298170", "298171", "298175", "298177", "305479", "305519", "305530", "305544"};
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used as the maximum age for loads.
     */
    private static final long DAY = 86400000L;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receivers registered in listen(); handle() clears it before each intent and
     * returns a copy afterwards.
     */
    private final List<String> received = new ArrayList<String>();

    /**
     * Throws ClassNotFoundException if no manager exists for the id, and ClassCastException if the
     * class is not an IntentService.
     */
    private Class<? extends IntentService> type(String id) throws Exception {
        return Class.forName(PKG + "Audio" + id + "_PlaylistManager").asSubclass(IntentService.class);
    }

    /** The manager's static playlist getter (no argument) or setter (one Playlist). */
    private Method playlistMethod(String id, int arguments) throws Exception {
        // Only declared methods are scanned. The first static method with the wanted arity and
        // with Playlist as its parameter (setter) or return type (getter) is returned.
        // setAccessible lets private ones be invoked.
        for (Method method : type(id).getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == arguments
                    && (arguments == 1 ? method.getParameterTypes()[0] : method.getReturnType()) == Playlist.class) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(id);
    }

    private Intent request(String id, String action) throws Exception {
        // The action is "<PKG>Audio<id>.PlaylistManager.action.<ACTION>", aimed explicitly at the
        // manager class. Every request names the same file "Audio<id>_playlist.json", so a later
        // LOAD reads what EXPAND or SAVE wrote.
        Intent intent = new Intent(PKG + "Audio" + id + ".PlaylistManager.action." + action, null, context, type(id));
        return intent.putExtra(EXTRA + "FILENAME", "Audio" + id + "_playlist.json");
    }

    private Intent expand(String id, int titlesId) throws Exception {
        // Files, descriptions and types always come from Audio297878's arrays, whatever the id.
        // Only the titles array varies, so passing main_screens makes the lengths differ.
        return request(id, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio297878_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", titlesId)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio297878_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio297878_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent load(String id, long maxAge) throws Exception {
        return request(id, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** Handles the intent; returns the broadcasts (with the status they carry) and the stored status. */
    private List<String> handle(String id, Intent intent, Intent cancelFirst) throws Exception {
        received.clear();
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(type(id), intent).create();
        // The cancel intent reaches the service through onStartCommand before the main intent is
        // handled. The tests expect CANCELLED_LOADING or CANCELLED_EXPANDING when this happens.
        if (cancelFirst != null) controller.get().onStartCommand(cancelFirst, 0, 1);
        controller.handleIntent();
        // Local broadcasts are delivered on the main looper, so received holds nothing until it is
        // idled.
        shadowOf(getMainLooper()).idle();
        // Null is appended when the manager stored no status.
        received.add(context.getSharedPreferences(PKG + "Audio" + id + ".PlaylistManager", Context.MODE_PRIVATE).getString("STATUS", null));
        // A copy is returned so the next call's clear() cannot change a list already handed out.
        return new ArrayList<String>(received);
    }

    private void listen(String id) {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PKG + "Audio" + id + ".PlaylistManager.broadcast." + name);
        }
        // An intent matches a filter only if the filter holds every category the intent carries,
        // so DEFAULT is added.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each id has its own action names, so a receiver registered for one manager ignores the
        // broadcasts of the others.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // The regex strips everything up to the last dot. For example,
                // "...broadcast.PLAYLIST_NOT_LOADED" with status STALE is recorded as
                // "PLAYLIST_NOT_LOADED STALE".
                received.add(intent.getAction().replaceAll(".*\\.", "") + (status != null ? " " + status : ""));
            }
        }, filter);
    }

    private Playlist template(String id) {
        // The template sets only id, title and folder; the loaded playlist is expected to bring
        // these same three values back.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.id = PKG + "Audio" + id;
        expander.title = "Lagu";
        expander.folder = "Audio297878/playlist_779847_647135_297878";
        return expander.build();
    }

    @Test
    public void expandsSavesAndLoadsBackThePlaylist() throws Exception {
        for (String id : MANAGERS) {
            listen(id);
            Playlist template = template(id);
            playlistMethod(id, 1).invoke(null, template);
            assertEquals(id, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "SAVED"),
                    handle(id, expand(id, R.array.Audio297878_track_titles), null));
            // Clearing the static playlist means the getter below returns what LOAD read from the
            // file, not the template.
            playlistMethod(id, 1).invoke(null, (Playlist) null);
            assertEquals(id, Arrays.asList("PLAYLIST_LOADED", "FRESH"), handle(id, load(id, DAY), null));
            Playlist loaded = (Playlist) playlistMethod(id, 0).invoke(null);
            // Index 1 is the second of three tracks expanded from Audio297878's arrays.
            assertEquals(id, Arrays.asList(template.id, "Lagu", template.folder, 3, "lagu_untuk_ayah_2.mp3", "Lagu Untuk Ayah 2"),
                    Arrays.asList(loaded.id, loaded.title, loaded.folder, loaded.size(), loaded.getUri(1), loaded.getItem(1).title));
            // The screen saves a loaded list back.
            assertEquals(id, Arrays.asList("PLAYLIST_SAVED", "SAVED"), handle(id, request(id, "SAVE"), null));
        }
    }

    @Test
    public void refusesStaleMissingOrBrokenFilesWithTheirStatus() throws Exception {
        // The steps depend on order: the first load finds no file, and each later step overwrites
        // the same file.
        for (String id : MANAGERS) {
            listen(id);
            String file = "Audio" + id + "_playlist.json";
            assertEquals(id, Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "NOT_FOUND"), handle(id, load(id, DAY), null));
            Playlist playlist = template(id);
            // Two days old against a one-day maximum gives STALE.
            playlist.timestamp = System.currentTimeMillis() - 2 * DAY;
            new Playlist.PlaylistLoader(playlist).save(context, file);
            assertEquals(id, Arrays.asList("PLAYLIST_NOT_LOADED STALE", "STALE"), handle(id, load(id, DAY), null));
            // Zero turns the age check off.
            assertEquals(id, Arrays.asList("PLAYLIST_LOADED", "FRESH"), handle(id, load(id, 0), null));
            // A time in the future is stale too.
            playlist.timestamp = System.currentTimeMillis() + DAY;
            new Playlist.PlaylistLoader(playlist).save(context, file);
            assertEquals(id, Arrays.asList("PLAYLIST_NOT_LOADED STALE", "STALE"), handle(id, load(id, DAY), null));
            assertEquals(id, Arrays.asList("ERROR CANCELLED_LOADING", "CANCELLED_LOADING"), handle(id, load(id, 0), request(id, "CANCEL")));
            // A file that holds no playlist is not loaded, so the screen expands the list again.
            try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
                // "[]" is JSON text but not the saved playlist form, so the result is
                // ERROR_LOADING rather than NOT_FOUND.
                out.write("[]".getBytes("UTF-8"));
            }
            assertEquals(id, Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING", "ERROR_LOADING"), handle(id, load(id, DAY), null));
            assertEquals(id, Arrays.asList("ERROR CANCELLED_EXPANDING", "CANCELLED_EXPANDING"),
                    handle(id, expand(id, R.array.Audio297878_track_titles), request(id, "CANCEL")));
            // Arrays of different lengths, or no template, cannot be expanded.
            playlistMethod(id, 1).invoke(null, playlist);
            assertEquals(id, Arrays.asList("ERROR ERROR_EXPANDING", "ERROR_EXPANDING"), handle(id, expand(id, R.array.main_screens), null));
            playlistMethod(id, 1).invoke(null, (Playlist) null);
            // With the template cleared, even arrays of matching length give ERROR_EXPANDING.
            assertEquals(id, Arrays.asList("ERROR ERROR_EXPANDING", "ERROR_EXPANDING"), handle(id, expand(id, R.array.Audio297878_track_titles), null));
        }
    }
}
