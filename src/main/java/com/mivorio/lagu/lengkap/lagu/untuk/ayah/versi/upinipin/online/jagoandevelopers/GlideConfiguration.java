package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module whose only setting is the ARGB_8888 decode-format preference.
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder downloadBuilder) {
        downloadBuilder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
