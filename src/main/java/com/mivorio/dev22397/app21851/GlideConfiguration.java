package com.mivorio.dev22397.app21851;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements
        com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Selects the PREFER_ARGB_8888 option, which keeps four bytes per pixel.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
