package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Context;

/** Values the screens resolve once from the app, and the app's name for texts that have no other. */
public class ThemeHelper {
    /** The app label's string resource, which the screens keep for getAppName. */
    static int getAppNameRes(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    static String getAppName(Context context, int nameRes) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
