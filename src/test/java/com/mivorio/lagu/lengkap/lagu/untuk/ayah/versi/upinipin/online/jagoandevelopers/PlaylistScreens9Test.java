package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Playlist screens Audio298171, Audio298175 and Audio305479 do every job of PlaylistScreensTest. Their track info
 * differs: only Audio298175 shows the tags; the other two show title and description (their showTrackInfo blanks
 * artist, album and year), and only Audio298175 tells of a lookup it cannot start.
 */
public class PlaylistScreens9Test extends PlaylistScreensTest {
    private static final String TAGGED = "Audio298175";

    @Override
    String[] screens() {
        return new String[]{"Audio298171", "Audio298175", "Audio305479"};
    }

    @Override
    @Test
    public void trackInfoShowsTheAssetTagsOrOnlyTitleAndDescriptionWhenUnreadable() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(1, R.string.audio_context_menu_track_info);
            assertInfo(1, screen.equals(TAGGED));
            assertEquals(View.GONE, dialog().findViewById(R.id.shoutcast_text).getVisibility());
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);

            failTags(array("track_files")[2]);
            clickContextItem(2, R.string.audio_context_menu_track_info);
            assertInfo(2, false);

            // The progress dialog back without its track, as after a recreation, closes; Audio298175 says why.
            ShadowToast.reset();
            activity.showDialog(3);
            deliver();
            assertFalse(screen, dialog().isShowing());
            assertEquals(screen.equals(TAGGED) ? string(R.string.unable_to_get_track_info) : null, toast());
        }
    }

    @Override
    @Test
    public void rotationKeepsTheInfoDialog() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(0, R.string.audio_context_menu_track_info);
            assertInfo(0, screen.equals(TAGGED));
            Dialog before = dialog();
            rotate();
            assertInfo(0, screen.equals(TAGGED));
            assertNotSame(screen, before, dialog());
            assertFalse(before.isShowing());
        }
    }

    /** Waits for dialog 2 and checks it shows track i's title and description, and its ID3 tags if withTags. */
    private void assertInfo(int i, boolean withTags) throws Exception {
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.scrollview) != null);
        String[] tags = id3(array("track_files")[i]);
        String[] expected = {array("track_titles")[i], withTags ? tags[1] : "", withTags ? tags[2] : "", withTags ? tags[3] : "",
                array("track_descriptions")[i]};
        int[] ids = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.description_text};
        for (int k = 0; k < ids.length; k++) {
            TextView view = (TextView) dialog().findViewById(ids[k]);
            assertEquals(screen, expected[k], view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
    }
}
