package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.net.Uri;

/** Tests and display forms of the links that the web screens route. */
public class UriUtils {
    /** The scheme of links that open a screen of this app, e.g. mivorio://Html98539/index.html. */
    static final String APP_SCHEME = "mivorio";
    private static final int MAX_DISPLAY_LENGTH = 40;

    static boolean isAppUri(Uri uri) {
        return APP_SCHEME.equals(uri.getScheme());
    }

    /** A link that stays in the WebView even when links are forced outside: bundled and inline pages. */
    static boolean isInternalUri(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
    }

    static String getDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    static String shortenDisplayString(String text) {
        return text.length() <= MAX_DISPLAY_LENGTH ? text : text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }

    /** The dial form of a tel: link, without the spaces and separators a page may write. */
    static Uri normalizeTelUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceAll("[^0-9+*#,;]", ""), null);
    }
}
