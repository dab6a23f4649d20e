package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of PlaylistScreensTest for Audio298171, Audio298175 and Audio305479. Only Audio298175 shows the tags (the
 * other two blank artist, album and year), and only it tells of a lookup it cannot start.
 */
public class PlaylistScreens298171Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio298171", "Audio298175", "Audio305479"};
    }

    boolean showsTags(String screen) {
        return screen.equals("Audio298175");
    }

    @Test
    public void theProgressDialogWithoutItsTrackCloses() throws Exception {
        for (String screen : screens()) {
            open(screen, null);
            // As after a recreation: dialog 3 comes back without a pending track.
            ShadowToast.reset();
            activity.showDialog(3);
            deliver();
            assertFalse(screen, dialog().isShowing());
            assertEquals(screen.equals("Audio298175") ? string(R.string.unable_to_get_track_info) : null, toast());
        }
    }
}
