/*
 * Renders MediaPlayer video through a GPU effect chain inside a FrameLayout that hosts a
 * GLSurfaceView. The GL thread creates a texture and its SurfaceTexture, points the player at it,
 * prepares the player and installs a default opacity effect. A Choreographer callback fires on
 * every vsync and marks the texture dirty so the renderer latches a new frame and draws the
 * effect. The UI thread and the GL thread share vidEffect and its init/size flags, and lock on the
 * renderer when they touch them. Call init(MediaPlayer) before onResume, because the renderer only
 * receives the player in onResume and does nothing without one.
 */
package com.dordaren.reusable.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dordaren.reusable.video.BBCSurfaceTexture;
import com.dordaren.reusable.video.VideoEditorProtocol;
import com.dordaren.reusable.video.filters.BBCImageMultiEffect;
import com.dordaren.reusable.video.filters.BBCVideoOpacityEffect;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.frontback.gpueffect.common.Effect;

@SuppressLint("ViewConstructor")
public class BBCVideoSurfaceView extends FrameLayout implements Choreographer.FrameCallback {

    private final static String TAG = "VideoSurfaceView";

    private GLSurfaceView                   mGLSurfaceView;
    private VideoRender                     mRenderer;
    private MediaPlayer                     mMediaPlayer        = null;

    /**
     * Read only by the constructor's init, so the GL view always starts in RENDERMODE_WHEN_DIRTY.
     * Changing this field afterwards has no effect on the render mode.
     */
    public boolean renderByRequest = true;

    private boolean renderCancelled = false;

    public static class Size
    {
        public int width;
        public int height;
        public Size(int inWidth, int inHeight)
        {
            width = inWidth;
            height = inHeight;
        }
    }
    /**
     * When non-null, the inner GL view measures at exactly this size and ignores the parent's
     * specs.
     */
    public Size mForceSize = null;
    /**
     * Set on the GL thread in onSurfaceChanged. onDrawFrame reads it to size a freshly installed
     * effect.
     */
    private Size layoutSize = null;

    public class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener{
        private String TAG = "VideoRender";

        private SurfaceTexture          mSurface;
        private BBCSurfaceTexture       mTexture;
        private MediaPlayer             mMediaPlayer;
        /**
         * Raised by frameAvailable and cleared by onDrawFrame after updateTexImage latches the
         * newest video frame.
         */
        private boolean                 updateSurface=false;
        public boolean                  shouldResetEffect=false;
        /**
         * While set, onDrawFrame latches frames but draws nothing. It is cleared only when a
         * pending effect reset is processed.
         */
        public boolean                  resettingEffect = false;
        private boolean                 renderByRequest = true;

        private VideoEditorProtocol.EditCompleteCallback completeCallback;
        private VideoEditorProtocol.EditProgressCallback progressCallback;

        public void resetProgram()
        {
            synchronized (this) {
                resettingEffect = true;
            }
        }

        public void resetEffect() {
            synchronized (this) {
                shouldResetEffect = true;
            }
        }

        /**
         * Driven by the vsync loop, so a new image is latched and a render requested on every
         * display frame.
         */
        public void frameAvailable(long ts)
        {
            updateSurface = true;
            requestRender();
        }

        public void setMediaPlayer(MediaPlayer player)
        {
            mMediaPlayer = player;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (this) {
                if (mMediaPlayer == null) {
                    return;
                } else {
                    if(shouldResetEffect) {
                        setupEffect();
                        shouldResetEffect = false;
                        resettingEffect = false;
                        updateSurface = true;
                    }
                    if (updateSurface) {
                        mSurface.updateTexImage();
                        updateSurface = false;
                    }

                    if(resettingEffect)
                    {
                        return;
                    }

                    // While isSaving is true, no effect draw happens on screen.
                    if (!isSaving && vidEffect!=null) {
                        if (!isEffectInitialized) {
                            vidEffect.init();
                            isEffectInitialized = true;
                        }
                        if (! isEffectSized) {
                            vidEffect.setOutputSize(layoutSize.width, layoutSize.height);
                            isEffectSized = true;
                        }
                        vidEffect.draw();
                    }
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0,0,width, height);
            layoutSize = new Size(width, height);
            if (mSurface != null){
                mTexture.setWidth(width);
                mTexture.setHeight(height);
            }
            if (vidEffect != null) {
                vidEffect.setOutputSize(width, height);
                isEffectSized = Boolean.TRUE;
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (mMediaPlayer == null) return;
            mTexture = new BBCSurfaceTexture();
            if (!mTexture.isInitialized()){
                mTexture.init(0,0);
            }
            SurfaceTexture oldSurface = mSurface;
            mSurface = new SurfaceTexture(mTexture.getId());

            setupMediaPlayer();
            if (oldSurface != null) {
                oldSurface.release();
            }

            // Clears any stale dirty flag left over from the previous surface.
            synchronized (this) {
                updateSurface = false;
            }
        }

        public void setupMediaPlayer()
        {
            try {
                Surface surface = new Surface(mSurface);
                mMediaPlayer.setSurface(surface);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                surface.release();
                // prepare() is synchronous and happens here after every surface creation.
                mMediaPlayer.prepare();
            } catch (Exception t){
                Log.e(TAG, "media player prepare failed", t);
                BBCVideoSurfaceView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Error preparing video playback.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            setEffect(null);
            setupEffect();
        }

        public void setupEffect()
        {
            if (vidEffect != null)
            {
                vidEffect.init();
                isEffectInitialized = true;
            }
        }

        @Override
        synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            updateSurface = true;
            if (renderByRequest) requestRender();
        }

    }

    public class GPUVideoGLSurfaceView extends GLSurfaceView {
        public GPUVideoGLSurfaceView(Context context) {
            super(context);
        }
        public GPUVideoGLSurfaceView(Context c, AttributeSet attr) {
            super(c, attr);
        }


        @Override
        public void onMeasure(int widthSpec, int heightSpec)
        {
            if (mForceSize ==  null) {
                super.onMeasure(widthSpec, heightSpec);
            }
            else
            {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mForceSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mForceSize.height, MeasureSpec.EXACTLY));
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            super.surfaceCreated(holder);
            holder.setFormat(PixelFormat.TRANSLUCENT);
            // Removing the callback before posting it keeps at most one callback from this path
            // pending, so repeated surface creation does not double the frame requests.
            Choreographer.getInstance().removeFrameCallback(BBCVideoSurfaceView.this);
            Choreographer.getInstance().postFrameCallback(BBCVideoSurfaceView.this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            super.surfaceChanged(holder, format, w, h);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the vsync loop before the surface is torn down.
            Choreographer.getInstance().removeFrameCallback(BBCVideoSurfaceView.this);
            super.surfaceDestroyed(holder);
        }

        @Override
        public void onResume() {
            super.onResume();

            if (mMediaPlayer == null) {
                return;
            }
            // Hands the player to the renderer on the GL thread, so it does not race with
            // onSurfaceCreated or onDrawFrame reading it.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.setMediaPlayer(mMediaPlayer);
                }
            });
        }
    }

    /**
     * Both flags are written by setEffect on the UI thread under the renderer lock and read on the
     * GL thread in onDrawFrame.
     */
    private Boolean isEffectInitialized = false;
    private Boolean isEffectSized = false;
    private float mRatio = 0;
    public boolean isSaving=false;
    /**
     * Holds the negated degrees passed to the effect, as mapped by setRotation.
     */
    public int mRotation = 0;


    public BBCVideoSurfaceView(Context context) {
        super(context);
        init(context, null);
    }

    public BBCVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private BBCImageMultiEffect      vidEffect;

    private void init(Context context, AttributeSet attrs) {
        // The renderer is created before the GL view because setRenderer needs it, and render mode
        // may only be set after setRenderer.
        mRenderer = new VideoRender();
        mGLSurfaceView = new GPUVideoGLSurfaceView(context, attrs);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(mRenderer);
        if (renderByRequest) mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.addView(mGLSurfaceView);

        File  externalDest = context.getCacheDir();


        File outVideoTempFile = new File( externalDest, "filteredvideo"  + ".mp4" );

        // Finds the first free name in the cache directory. If filteredvideo.mp4 and
        // filteredvideo1.mp4 exist, the loop stops at filteredvideo2.mp4.
        for( int i = 1; outVideoTempFile.exists() == true ; i++ ) {
            outVideoTempFile = new File( externalDest, "filteredvideo"  + i + ".mp4" );
        }

    }

    @Override
    public void setVisibility(int visibility)
    {
        // GONE detaches and drops the GL view for good. Later VISIBLE cannot restore it, and
        // requestRender, onPause, onResume and queueEvent all become no-ops through their null
        // checks.
        if (visibility == View.GONE)
        {
            if(mGLSurfaceView != null) {
                mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.removeView(mGLSurfaceView);
                mGLSurfaceView = null;
            }
        }
        if (visibility == View.VISIBLE && mGLSurfaceView != null)
        {
            // Media-overlay z-order places this surface above other SurfaceViews in the window.
            mGLSurfaceView.setZOrderMediaOverlay(true);

        }
        super.setVisibility(visibility);
    }

    public void setRotation(int rotation)
    {
        // 90 maps to -90, and 0 maps to -1 rather than 0. Any other value leaves mRotation
        // unchanged.
        switch(rotation)
        {
            case 0:
                mRotation = -1;
                break;
            case 90:
                mRotation = -90;
                break;
            case 180:
                mRotation = -180;
                break;
            case 270:
                mRotation = -270;
                break;
            default:
        }

        // The current effect gets the new rotation now, and setEffect applies it to later effects.
        if (vidEffect != null)
        {
            vidEffect.setRotation(mRotation);
        }
    }

    public void setEffect(BBCImageMultiEffect effect) {
        // Locking the renderer keeps onDrawFrame from seeing a half-swapped effect. Clearing both
        // flags makes the next frame init and size the new effect. getTextureInput is null before
        // the GL surface exists, so a default chain built earlier reads no texture.
        synchronized (mRenderer) {
            if (effect == null)
            {
                Effect[] effects = { new BBCVideoOpacityEffect().receives(getTextureInput())};

                vidEffect =(BBCImageMultiEffect) new BBCImageMultiEffect(effects, true).receives(getTextureInput());
            }
            else
            {
                vidEffect = effect;
            }
            vidEffect.setRotation(mRotation);

            isEffectInitialized = false;
            isEffectSized = false;
        }
        this.requestRender();
    }

    public void requestRender() {
        if (mGLSurfaceView != null) mGLSurfaceView.requestRender();
    }

    public void setIntensity(float intensity) {
        // Requires vidEffect to be set, either by setEffect or by GL surface creation.
        vidEffect.setIntensity(intensity);
        this.requestRender();
    }

    public void setCustomIntensity(String intensityName, float intensity) {
        vidEffect.setCustomIntensity(intensityName, intensity);
        this.requestRender();
    }

    public void onPause() {
        if (mGLSurfaceView != null) mGLSurfaceView.onPause();
    }

    public void onResume() {
        if (mGLSurfaceView != null) mGLSurfaceView.onResume();
    }

    public void init(MediaPlayer mp) {
        // A null player shows a toast and keeps the previous player. Otherwise the player is only
        // stored here and reaches the renderer on onResume.
        if (mp==null) {
            Toast.makeText(getContext(), "Set MediaPlayer before continuing", Toast.LENGTH_LONG).show();
            return;
        }
        mMediaPlayer = mp;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        mRenderer.frameAvailable(frameTimeNanos);
        Choreographer.getInstance().postFrameCallback(BBCVideoSurfaceView.this);
    }

    public void queueEvent(final Runnable event)
    {
        if (mGLSurfaceView != null) mGLSurfaceView.queueEvent(event);
    }

    /**
     * Null until onSurfaceCreated has run with a player.
     */
    public BBCSurfaceTexture getTextureInput() {
        return mRenderer.mTexture;
    }

    public void resetProgram()
    {
        mRenderer.resetProgram();
    }

    public void resetEffect()
    {
        mRenderer.resetEffect();
    }

    public void setupMediaPlayer()
    {
        mRenderer.setupMediaPlayer();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec)
    {
        if (mRatio != 0)
        {
            int width = MeasureSpec.getSize(widthSpec);
            int height = MeasureSpec.getSize(heightSpec);

            if ((float)width / mRatio < height)
            {
                height = Math.round((float)width/mRatio);
            }
            else
            {
                width = Math.round((float)height * mRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        else
        {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

}
