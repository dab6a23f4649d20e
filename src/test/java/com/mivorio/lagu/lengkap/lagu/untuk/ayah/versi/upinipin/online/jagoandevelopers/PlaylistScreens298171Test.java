package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** The jobs of PlaylistScreensTest for Audio298171, Audio298175 and Audio305479. */
public class PlaylistScreens298171Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio298171", "Audio298175", "Audio305479"};
    }
}
