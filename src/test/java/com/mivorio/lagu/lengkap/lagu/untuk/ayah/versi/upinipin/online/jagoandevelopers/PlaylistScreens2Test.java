package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The jobs of PlaylistScreensTest for Audio297888, Audio297890 and Audio297891. Their track info reads the tags but
 * shows a track's title and description only (their showTrackInfo blanks artist, album and year), so the two
 * track-info tests are their own.
 */
public class PlaylistScreens2Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio297888", "Audio297890", "Audio297891"};
    }

    @Test
    @Override
    public void trackInfoShowsTheAssetTagsOrOnlyTitleAndDescriptionWhenUnreadable() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            failTags(array("track_files")[2]);
            for (int i = 1; i <= 2; i++) {
                clickContextItem(i, R.string.audio_context_menu_track_info);
                View info = awaitInfo();
                assertEquals(screen, array("track_titles")[i], shown(info, R.id.title_text));
                assertEquals(array("track_descriptions")[i], shown(info, R.id.description_text));
                // No stream status block for an asset track.
                assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                assertFalse(dialog().isShowing());
            }
        }
    }

    @Test
    @Override
    public void rotationKeepsTheInfoDialog() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(0, R.string.audio_context_menu_track_info);
            awaitInfo();
            Dialog before = dialog();
            rotate();
            assertNotSame(screen, before, dialog());
            assertEquals(array("track_titles")[0], shown(awaitInfo(), R.id.title_text));
        }
    }

    private View awaitInfo() throws InterruptedException {
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.scrollview) != null);
        return dialog().findViewById(R.id.scrollview);
    }

    private static String shown(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        assertEquals(View.VISIBLE, text.getVisibility());
        return text.getText().toString();
    }
}
