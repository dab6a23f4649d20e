package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** How the player gets its tracks: streamed from their source. */
public enum PlayerType {
    STREAM
}
