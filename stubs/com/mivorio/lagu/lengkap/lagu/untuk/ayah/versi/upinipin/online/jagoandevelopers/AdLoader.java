// Stand-in for the ad service, which is not rebuilt here: it loads no ads and leaves the ad layout empty.
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader {
    static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdSize size) {
    }

    static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    static void refresh() {
    }
}
