/*
 * Chains the GlFilter list of a BBCImageMultiEffect into a single filter. The list is fetched
 * lazily and cached, and setUpSurface must run before draw so the FBOProvider exists. On each
 * draw, every filter but the last renders into a pooled frame buffer, and the next filter reads
 * that output. The last filter renders into renderFrameBuffer.
 */
package com.dordaren.reusable.video.filters;

import android.graphics.SurfaceTexture;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.filter.GlFilter;

import java.lang.ref.WeakReference;
import java.util.List;

import me.frontback.gpueffect.common.FBOProvider;
import me.frontback.gpueffect.common.FrameBuffer;
import me.frontback.gpueffect.common.Texture;

public class GlMultiFilter extends GlFilter {
    List<GlFilter> filterList = null;
    public WeakReference<BBCImageMultiEffect> multiEffect;
    FBOProvider provider = null;
    FrameBuffer renderFrameBuffer = null;

    public GlMultiFilter(BBCImageMultiEffect multiEffect) {
        super(multiEffect);
        this.multiEffect = new WeakReference<>(multiEffect);
    }

    public void setResolution(Resolution resolution) {
        throw null;
    }

    /**
     * Cached after the first call; release() nulls it, so the next call fetches the list again.
     */
    public List<GlFilter> getGlFilters() {
        if (filterList == null) {
            filterList = this.multiEffect.get().getGlFilters();
        }
        return filterList;
    }

    @Override
    public void setUpSurface() {
        List<GlFilter> gls = getGlFilters();

        for (int i = 0; i < gls.size(); i++) {
            GlFilter f = gls.get(i);

            // Only the first filter gets a full setUpSurface; the rest only need their programs
            // compiled.
            if (i == 0) {
                f.setUpSurface();
            } else {
                f.createProgram();
            }
        }

        if (provider == null) {
            provider = new FBOProvider();
        }
    }

    @Override
    public int getTextureId() {
        List<GlFilter> gls = getGlFilters();
        // Uses the first filter's texture, since only that filter ran setUpSurface.
        if (gls.size() > 0)
            return gls.get(0).getTextureId();
        return textureID;
    }

    @Override
    public void release() {
        // Destroys pooled buffers before the filters are released.
        if (provider != null) {
            provider.destroy();
            provider = null;
        }
        if (filterList != null) {
            for (GlFilter f : filterList) {
                f.release();
            }
            filterList.clear();
            filterList = null;
        }
        super.release();
    }

    @Override
    public void draw(final SurfaceTexture st, final float[] texMatrix, final float[] mvpMatrix) {
        List<GlFilter> gls = getGlFilters();

        boolean copyToFirst = false;
        Texture previousOutputTexture = null;
        FrameBuffer prev = null;
        for (int  i = 0; i < gls.size(); ++i) {
            GlFilter f = gls.get(i);

            // the last filter renders into the target buffer, the others into pooled FBOs
            if (i == gls.size() - 1) {
                if (renderFrameBuffer != null)
                    f.drawsInto(renderFrameBuffer);
            } else {
                if (provider != null)
                    f.drawsInto(provider.acquireFor(f));
            }

            boolean isInputUpdated = false;
            // A filter with no input of its own reads the previous filter's output texture; the
            // first filter gets null.
            if (f.input == null) {
                if (!copyToFirst) {
                    f.input = previousOutputTexture;

                    copyToFirst = true;
                } else {
                    f.input = previousOutputTexture;
                }
                isInputUpdated = true;
            }

            f.draw(st, texMatrix, mvpMatrix);

            // The input is cleared after drawing so it is filled again on the next frame.
            if (isInputUpdated) {
                previousOutputTexture = f.getOutputTexture();
                f.input = null;
            }

            // Frees the previous filter's buffer only after this filter has read it. With filters
            // A, B and C, A's buffer returns to the pool after B draws, and B's after C draws.
            if (provider != null)
                provider.release(prev);
            prev = f.renderFrameBuffer;
            // The target buffer is never handed back to the pool.
            if (prev == renderFrameBuffer)
                prev = null;
            f.renderFrameBuffer = null;
        }
    }
}
