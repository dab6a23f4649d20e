/*
 * Exercises Playlist on playlists the test builds itself, so that every track uri follows from its
 * position: list() turns track types into tracks named t0.mp3, t1.mp3 and so on. The tests set the
 * repeatMode and shuffleMode fields directly and then check the cursor, the track order and
 * lookups. The JSON test saves with one PlaylistLoader and reads back with a new one through the
 * application's private files. The bad-input test writes its own malformed file the same way.
 * arrays() swaps in Resources with chosen string arrays so that isExpandable can be checked
 * against them.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Playlist.AdvanceReason;
import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Playlist.RepeatMode;
import com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.Playlist.ShuffleMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The playlist rules: cursor bounds, repeat and shuffle, the JSON file and bad input. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Robolectric's application; openFileOutput, save and load all go through its private file
     * area, so a file written earlier in a test can be read later in it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one track per type and returns whatever build() gives, null included. The same array
     * is passed three times to addTracks, so for list("asset", "remote") the uris, titles and
     * files are t0.mp3 and t1.mp3.
     */
    static Playlist list(String... types) {
        String[] files = new String[types.length];
        for (int i = 0; i < files.length; i++) files[i] = "t" + i + ".mp3";
        return new Playlist.PlaylistExpander("owner", "Title").addTracks(files, files, files, types).build();
    }

    /**
     * count copies of "asset", for lists whose track types don't matter.
     */
    private static String[] assets(int count) {
        String[] types = new String[count];
        Arrays.fill(types, "asset");
        return types;
    }

    @Test
    public void cursorStaysInBoundsAndMovesByRepeatMode() {
        // Three tracks, indices 0 to 2; a new playlist has no current track, reported as -1.
        Playlist p = list("asset", "remote", "stream");
        assertEquals(-1, p.getCurrentIndex());
        assertNull(p.getItem(-1));
        assertNull(p.getItem(3));
        // Index 3 is out of range, so the cursor must stay at -1 instead of moving.
        p.setCurrentIndex(3);
        assertEquals(-1, p.getCurrentIndex());
        // From no current track, a manual next lands on the first track.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertTrue(p.isCurrentIndex(0));
        p.setCurrentIndex(2);
        // OFF: the cursor stays on the last track.
        assertFalse(p.next(AdvanceReason.TRACK_ENDED));
        assertEquals(2, p.getCurrentIndex());
        // ONE_TRACK repeats a finished track; a manual next still does not wrap.
        p.repeatMode = RepeatMode.ONE_TRACK;
        assertTrue(p.next(AdvanceReason.TRACK_ENDED));
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.next(AdvanceReason.MANUAL));
        p.repeatMode = RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS, next from index 2 wraps to 0, and previous from 0 wraps back to 2.
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        p.repeatMode = RepeatMode.OFF;
        // Back on OFF, previous at index 0 fails and leaves the cursor where it is.
        p.setCurrentIndex(0);
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
        // Lookups: by track (another instance of the same track matches), then by uri.
        assertEquals(2, p.indexOf(list("asset", "remote", "stream").getItem(2)));
        // This list's third track is also t2.mp3 but is remote rather than a stream, and it does
        // not match index 2, so matching uses more than the uri.
        assertEquals(-1, p.indexOf(list("asset", "remote", "remote").getItem(2)));
        // An empty item matches no track.
        assertEquals(-1, p.indexOf(AudioItem.empty()));
        assertEquals(1, p.indexOfUri("t1.mp3"));
        assertEquals(-1, p.indexOfUri("t9.mp3"));
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndSequentialRestoresTheOrder() {
        // With 20 tracks a shuffle has little chance of reproducing the built order, which the
        // assertFalse on hasSameOrder below needs.
        Playlist p = list(assets(20));
        Playlist built = list(assets(20));
        p.setCurrentIndex(5);
        // Kept so that assertSame can show the same object is still current after the shuffle
        // moves it.
        AudioItem current = p.getCurrentItem();
        p.shuffleMode = ShuffleMode.SHUFFLE;
        p.shuffle();
        assertSame(current, p.getCurrentItem());
        // The order now differs, yet the same tracks still count as the same playlist; isEqualTo
        // fails, so it looks at more than the set of tracks.
        assertFalse(p.hasSameOrder(built));
        assertTrue(p.isSamePlaylist(built));
        assertFalse(p.isEqualTo(built));
        assertFalse(p.isSamePlaylist(null));
        // Setting the field back with no further call restores both the built order and index 5,
        // so shuffling does not lose the sequential order.
        p.shuffleMode = ShuffleMode.SEQUENTIAL;
        assertTrue(p.hasSameOrder(built));
        assertEquals(5, p.getCurrentIndex());
    }

    @Test
    public void jsonRoundTripKeepsTracksOrderAndMetadata() throws Exception {
        // Six tracks give the shuffle room; the third, t2.mp3, is the only stream.
        Playlist p = list("asset", "remote", "stream", "asset", "asset", "asset");
        p.folder = "Audio297878/playlist_779847_647135_297878";
        p.genre = "Anak";
        p.repeatMode = RepeatMode.ALL_TRACKS;
        p.shuffleMode = ShuffleMode.SHUFFLE;
        // Shuffling before setCurrentIndex(4) means index 4 is read in shuffled order, and it must
        // still be 4 after loading.
        p.shuffle();
        p.setCurrentIndex(4);
        new Playlist.PlaylistLoader(p).save(context, "p.json");
        // A new loader, so every value checked below comes from the file and not from p.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "p.json");
        Playlist q = loader.createPlaylist(context);
        assertEquals(p.timestamp, loader.timestamp);
        assertTrue(q.hasSameOrder(p));
        assertTrue(q.isSamePlaylist(p));
        assertEquals(4, q.getCurrentIndex());
        // The title comes from the builder, and author was never set, so it loads as null.
        assertEquals(Arrays.asList("Title", p.folder, "Anak", null, RepeatMode.ALL_TRACKS),
                Arrays.asList(q.title, q.folder, q.genre, q.author, q.repeatMode));
        // The stream type survives the file: the track found by its uri is still a live stream
        // wherever the shuffle put it.
        assertTrue(q.getItem(q.indexOfUri("t2.mp3")).source.isLiveStream());
        // After loading, switching to SEQUENTIAL gives back the order the builder made.
        q.shuffleMode = ShuffleMode.SEQUENTIAL;
        assertTrue(q.hasSameOrder(list("asset", "remote", "stream", "asset", "asset", "asset")));
    }

    @Test
    public void badInputGivesNoPlaylist() throws Exception {
        // The unknown type "mp3" makes build() return null.
        assertNull(list("asset", "mp3"));
        // Arrays of lengths 2, 1, 2 and 2 don't line up, which also gives null.
        assertNull(new Playlist.PlaylistExpander("owner", "Title").addTracks(new String[2], new String[1], new String[2], assets(2)).build());
        // A builder cancelled before build() is no longer pending and builds nothing.
        Playlist.PlaylistExpander cancelled = new Playlist.PlaylistExpander("owner", "Title").addTracks(new String[1], new String[1], new String[1], assets(1));
        cancelled.cancel();
        assertFalse(cancelled.isPending());
        assertNull(cancelled.build());

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            // A file that was never written makes load throw FileNotFoundException rather than
            // mark the loader failed.
            loader.load(context, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try (FileOutputStream out = context.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            // The only track has type "video"; load returns normally, but hasFailed is true and no
            // playlist is created.
            out.write("{\"timestamp\": 1, \"tracks\": [{\"uri\": \"a.mp3\", \"type\": \"video\"}]}".getBytes("UTF-8"));
        }
        loader = new Playlist.PlaylistLoader();
        loader.load(context, "bad.json");
        assertTrue(loader.hasFailed());
        assertNull(loader.createPlaylist(context));
        loader = new Playlist.PlaylistLoader();
        // A loader already CANCELLED stays cancelled, and loading a missing file throws nothing,
        // unlike the call above.
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        loader.load(context, "missing.json");
        assertTrue(loader.isCancelled());

        // Only a remote file or a stream makes a list expandable; an unknown type counts as neither.
        assertFalse(Playlist.isExpandable(context, R.array.Audio297878_track_types, R.array.Audio297878_track_files));
        // The wrapped context returns the given types for array 1 and same-length arrays for any
        // other id, such as 2.
        assertTrue(Playlist.isExpandable(arrays("asset", "remote"), 1, 2));
        assertTrue(Playlist.isExpandable(arrays("stream"), 1, 2));
        // "http" is not a known type, so asset plus http is not expandable.
        assertFalse(Playlist.isExpandable(arrays("asset", "http"), 1, 2));
    }

    /** A context whose array 1 holds the given track types and whose other arrays have the same length. */
    private Context arrays(final String... types) {
        Resources app = context.getResources();
        // Built from the application's real assets, metrics and configuration, so only
        // getStringArray differs.
        final Resources resources = new Resources(context.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // Any other id gets an array of nulls as long as types, so length checks against
                // the types array still pass.
                return id == 1 ? types : new String[types.length];
            }
        };
        // Wraps the real context, so everything except getResources still reaches the application.
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
