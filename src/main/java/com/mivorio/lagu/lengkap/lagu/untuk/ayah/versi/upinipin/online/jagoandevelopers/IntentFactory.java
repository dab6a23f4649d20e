package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.net.Uri;

/** Turns the web screens' links into the URIs their intents carry. */
public class IntentFactory {
    /** The URI an intent of the given request code carries; every code takes the link as it is. */
    static Uri rewriteUri(Uri uri, int requestCode) {
        return uri;
    }

    /** The http(s) form of a link for a browser; throws for a link that has none. */
    static Uri toExternalUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri;
        }
        if (scheme == null) {
            return Uri.parse("http://" + uri);
        }
        throw new IllegalArgumentException("No web address for " + uri);
    }
}
