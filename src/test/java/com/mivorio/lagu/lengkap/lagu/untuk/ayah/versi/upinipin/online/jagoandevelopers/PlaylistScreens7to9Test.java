package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The playlist jobs on Audio297895, Audio297898 and Audio298170. Their track info differs: only Audio297898 shows the
 * tags it reads (the other two show the item's title and description), and Audio297895 toasts when they can't be read.
 */
public class PlaylistScreens7to9Test extends PlaylistScreensTest {
    @Override
    String[] screens() {
        return new String[] {"Audio297895", "Audio297898", "Audio298170"};
    }

    @Override
    @Test
    public void trackInfoShowsTheAssetTagsOrOnlyTitleAndDescriptionWhenUnreadable() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            boolean tagsShown = screen.equals("Audio297898");
            clickContextItem(1, R.string.audio_context_menu_track_info);
            View info = awaitInfoDialog();
            assertEquals(screen, array("track_titles")[1], text(info, R.id.title_text));
            assertEquals(array("track_descriptions")[1], text(info, R.id.description_text));
            assertEquals(tagsShown ? View.VISIBLE : View.GONE, info.findViewById(R.id.artist_text).getVisibility());
            if (tagsShown) assertEquals(id3(array("track_files")[1])[2], text(info, R.id.album_text));
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);

            failTags(array("track_files")[2]);
            clickContextItem(2, R.string.audio_context_menu_track_info);
            if (screen.equals("Audio297895")) {
                // The progress dialog goes and a toast tells why.
                await(() -> !dialog().isShowing());
                assertEquals(string(R.string.error_unable_to_read_track_metadata), toast());
            } else {
                info = awaitInfoDialog();
                assertEquals(array("track_titles")[2], text(info, R.id.title_text));
                assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
            }
        }
    }

    @Override
    @Test
    public void rotationKeepsTheInfoDialog() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            clickContextItem(0, R.string.audio_context_menu_track_info);
            awaitInfoDialog();
            Dialog before = dialog();
            rotate();
            assertNotSame(screen, before, dialog());
            assertEquals(array("track_titles")[0], text(awaitInfoDialog(), R.id.title_text));
        }
    }

    private View awaitInfoDialog() throws InterruptedException {
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.scrollview) != null);
        return dialog().findViewById(R.id.scrollview);
    }

    private static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        assertEquals(View.VISIBLE, text.getVisibility());
        return text.getText().toString();
    }
}
