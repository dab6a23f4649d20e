package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * The jobs of PlaylistScreensTest for Audio305519, Audio305530 and Audio305544. Only Audio305544 shows the asset's
 * tags; 305519 and 305530 show the item's title and description (they blank artist, album and year).
 */
public class PlaylistScreens305519Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio305519", "Audio305530", "Audio305544"};
    }

    boolean showsTags(String screen) {
        return screen.equals("Audio305544");
    }
}
