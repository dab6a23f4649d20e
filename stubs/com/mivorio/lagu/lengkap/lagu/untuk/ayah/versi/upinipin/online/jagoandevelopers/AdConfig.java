// Stand-in for the ad service's settings, which is not rebuilt here: only the banner sizes the screens name.
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

public class AdConfig {
    public enum AdSize { STANDARD, BANNER, CONTENT }
}
