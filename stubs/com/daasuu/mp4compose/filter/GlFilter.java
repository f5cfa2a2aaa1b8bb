// Stand-in for com.daasuu.mp4compose.filter.GlFilter (Mp4Composer fork tied to the gpueffect fork;
// not served): a filter of the video composer. GL rendering is a renderer and is not rebuilt: the
// shader sources, handles, input and output are kept, nothing is drawn.
package com.daasuu.mp4compose.filter;

import android.graphics.SurfaceTexture;

import java.util.HashMap;

import me.frontback.gpueffect.common.Effect;
import me.frontback.gpueffect.common.FrameBuffer;
import me.frontback.gpueffect.common.Texture;

public class GlFilter {
    public static final String DEFAULT_VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "gl_Position = aPosition;\n"
            + "textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    public static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform lowp sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    protected final String vertexShaderSource;
    protected final String fragmentShaderSource;
    protected Effect effect;
    public Texture input;
    public FrameBuffer renderFrameBuffer;
    protected int textureID = -1;
    private final HashMap<String, Integer> handleMap = new HashMap<>();
    private boolean programCreated;

    public GlFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(final String vertexShaderSource, final String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    public GlFilter(Effect effect) {
        this();
        this.effect = effect;
    }

    public void setUpSurface() {
        createProgram();
    }

    /**
     * Only marks the program as made; the library's filter compiles and links a GL program from
     * both shader sources.
     */
    public void createProgram() {
        programCreated = true;
    }

    public int getTextureId() {
        return textureID;
    }

    public void drawsInto(FrameBuffer frameBuffer) {
        renderFrameBuffer = frameBuffer;
    }

    public Texture getOutputTexture() {
        return renderFrameBuffer != null ? renderFrameBuffer.getTexture() : input;
    }

    public void draw(final SurfaceTexture surfaceTexture, final float[] stMatrix, final float[] mvpMatrix) {
        onDraw();
    }

    protected void onDraw() {
    }

    /**
     * Numbers names 1, 2, 3 by first request, where the library asks the GL program for each
     * location.
     */
    protected final int getHandle(final String name) {
        Integer value = handleMap.get(name);
        if (value == null) {
            value = handleMap.size() + 1;
            handleMap.put(name, value);
        }
        return value;
    }

    public void release() {
        programCreated = false;
        handleMap.clear();
    }
}
