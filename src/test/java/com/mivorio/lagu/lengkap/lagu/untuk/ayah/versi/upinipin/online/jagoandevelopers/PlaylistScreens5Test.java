package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The jobs of PlaylistScreensTest for Audio305519, Audio305530 and Audio305544. Their track info differs: 305544
 * shows the asset's tags, while 305519 and 305530 drop what the tag reader gives and show only the item's title and
 * description (they blank artist, album and year, as their comments say).
 */
public class PlaylistScreens5Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio305519", "Audio305530", "Audio305544"};
    }

    @Override
    @Test
    public void trackInfoShowsTheAssetTagsOrOnlyTitleAndDescriptionWhenUnreadable() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            boolean showsTags = screen.equals("Audio305544");
            clickContextItem(1, R.string.audio_context_menu_track_info);
            String[] tags = id3(array("track_files")[1]);
            assertInfo(1, showsTags ? tags : null);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(dialog().isShowing());

            failTags(array("track_files")[2]);
            clickContextItem(2, R.string.audio_context_menu_track_info);
            assertInfo(2, null);
        }
    }

    @Override
    @Test
    public void rotationKeepsTheInfoDialog() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(0, R.string.audio_context_menu_track_info);
            assertInfo(0, screen.equals("Audio305544") ? id3(array("track_files")[0]) : null);
            rotate();
            assertInfo(0, screen.equals("Audio305544") ? id3(array("track_files")[0]) : null);
        }
    }

    /** Waits for track-info dialog 2 of the track and checks it: title and description, and the tags or no tag rows. */
    private void assertInfo(int track, String[] tags) throws InterruptedException {
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.scrollview) != null);
        View info = dialog().findViewById(R.id.scrollview);
        assertEquals(screen, array("track_titles")[track], shown(info, R.id.title_text));
        assertEquals(array("track_descriptions")[track], shown(info, R.id.description_text));
        int[] rows = {R.id.artist_text, R.id.album_text, R.id.year_text};
        for (int i = 0; i < rows.length; i++) {
            if (tags != null) {
                assertEquals(tags[i + 1], shown(info, rows[i]));
            } else {
                assertEquals(View.GONE, info.findViewById(rows[i]).getVisibility());
            }
        }
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    private static String shown(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        assertEquals(View.VISIBLE, text.getVisibility());
        return text.getText().toString();
    }
}
