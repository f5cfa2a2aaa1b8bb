// Stand-in for com.daasuu.mp4compose.utils.GlUtils (not served): the GL texture upload is the
// renderer's and is not rebuilt; a texture name is handed out for the bitmap.
package com.daasuu.mp4compose.utils;

import android.graphics.Bitmap;

public class GlUtils {
    public static final int NO_TEXTURE = -1;
    private static int lastTexture = 0;

    public static synchronized int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        int id = usedTexId == NO_TEXTURE ? ++lastTexture : usedTexId;
        if (recycle && img != null) {
            img.recycle();
        }
        return id;
    }
}
