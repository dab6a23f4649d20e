package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** The jobs of PlaylistScreensTest for Audio305519, Audio305530 and Audio305544. */
public class PlaylistScreens305519Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio305519", "Audio305530", "Audio305544"};
    }
}
