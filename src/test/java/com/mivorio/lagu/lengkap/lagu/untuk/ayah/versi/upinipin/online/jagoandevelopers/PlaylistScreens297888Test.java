package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** The jobs of PlaylistScreensTest for Audio297888, Audio297890 and Audio297891. */
public class PlaylistScreens297888Test extends PlaylistScreensTest {
    String[] screens() {
        return new String[]{"Audio297888", "Audio297890", "Audio297891"};
    }
}
