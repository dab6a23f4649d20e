package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** The jobs of PlaylistScreensTest for Audio297895, Audio297898 and Audio298170. */
public class PlaylistScreens297895Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio297895", "Audio297898", "Audio298170"};
    }
}
