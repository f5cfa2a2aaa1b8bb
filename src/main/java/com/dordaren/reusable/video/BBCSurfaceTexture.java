package com.dordaren.reusable.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import me.frontback.gpueffect.common.Texture;

/**
 * An external (OES) texture that a MediaPlayer decodes into through a SurfaceTexture, used as the
 * input of a video effect chain. Must be initialised on the GL thread.
 */
public class BBCSurfaceTexture extends Texture {

    @Override
    public void init(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        setId(ids[0]);
        super.init(width, height);
    }

    @Override
    public void destroy() {
        if (isInitialized()) {
            GLES20.glDeleteTextures(1, new int[]{getId()}, 0);
        }
        super.destroy();
    }
}
