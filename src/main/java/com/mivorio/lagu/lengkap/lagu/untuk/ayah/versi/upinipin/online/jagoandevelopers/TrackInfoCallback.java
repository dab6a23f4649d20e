package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/** Receives the tags read by MetadataFetchTask or AssetInfoLoader, on the main thread. */
interface TrackInfoCallback {
    /** info is null when the track could not be read. */
    void onTrackInfo(TrackInfo info);
}
