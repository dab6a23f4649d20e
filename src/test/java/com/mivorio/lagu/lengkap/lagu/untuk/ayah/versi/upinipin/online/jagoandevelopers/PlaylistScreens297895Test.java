package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * The jobs of PlaylistScreensTest for Audio297895, Audio297898 and Audio298170. Only Audio297898 shows the tags it
 * reads (the other two show the item's title and description), and Audio297895 toasts when they can't be read.
 */
public class PlaylistScreens297895Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio297895", "Audio297898", "Audio298170"};
    }

    boolean showsTags(String screen) {
        return screen.equals("Audio297898");
    }

    String tagFailureToast(String screen) {
        return screen.equals("Audio297895") ? string(R.string.error_unable_to_read_track_metadata) : null;
    }
}
