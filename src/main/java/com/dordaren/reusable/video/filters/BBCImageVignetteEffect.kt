/*
 * Applies a radial vignette to a texture on the GPU: each pixel is mixed toward a color by its
 * distance from a center point, optionally blended by overlay, multiply or normal rules, and then
 * faded against the original pixel. The effect class holds the parameter values and sends them to
 * uniform locations that its nested Program looks up once the shader program is initialized, and
 * onInit sends all of them again. For video, getGlFilterWrapper returns a GlFilter that uses the
 * same fragment shader with its own vertex shader and reads the effect's current properties on
 * every onDraw, so both paths share one set of values. The companion holds the uniform names that
 * are spliced into both fragment shader variants, which differ only in sampling an external OES
 * texture or a regular 2D texture.
 */
package com.dordaren.reusable.video.filters

import android.graphics.PointF
import android.opengl.GLES20
import androidx.annotation.CallSuper
import com.daasuu.mp4compose.filter.GlFilter
import java.nio.FloatBuffer
import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect

/**
 * Vignette [GPUEffect] with optional overlay, multiply or normal blending. [getGlFilterWrapper]
 * provides the matching [GlFilter] for video processing.
 * @param externalSurface Indicator if the input texture is an external OES texture
 * ([android.graphics.SurfaceTexture]) or a regular 2D texture. Default is `false`
 */
open class BBCImageVignetteEffect @JvmOverloads constructor(
    val externalSurface: Boolean = false,
    private var _center: PointF = PointF(0.5f, 0.5f),
    private var _color: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f),
    private var _intensity: Float = 1.0f,
    private var _start: Float = 0.3f,
    private var _end: Float = 0.75f,
    private var _isOverlayBlend: Int = 0,
    private var _isMultiplyBlend: Int = 0,
    private var _isNormalBlend: Int = 0,
    private var _effectIntensity: Float = 1.0f
) : GPUEffect<BBCImageVignetteEffect.Program>(
    Program(externalSurface)
) {
    /**
     * Each call builds a new wrapper around this same effect instance, so a property set here
     * reaches the wrapper's uniforms on its next draw. The two flags pick the wrapper's shaders
     * independently of externalSurface, which only governs this effect's own Program.
     */
    override fun getGlFilterWrapper(isExternalVertex: Boolean, isExternalFragment: Boolean): GlFilter? {
        return BBCImageVignetteGlFilter(this, isExternalVertex, isExternalFragment)
    }

    /**
     * Vignette center in texture coordinates, where (0.5, 0.5) is the middle of the frame; the
     * shader measures each pixel's distance from this point.
     */
    open var center: PointF
        get() = _center
        set(value) {
            _center = value
            // The backing field is stored first so the getter and the video wrapper see the new
            // value. The location comes from the Program and stays 0 until Program.onInitialized
            // has run.
            setPoint(program.centerLocation, value)
        }

    /**
     * RGBA color that outer pixels are mixed toward, per channel and including alpha. The wrapper
     * sends it as one vec4, so the array needs at least four floats.
     */
    open var color: FloatArray
        get() = _color
        set(value) {
            _color = value
            setFloatVec4(program.colorLocation, value)
        }

    /**
     * Final weight of the processed color against the untouched source in every shader branch: 1
     * gives the full effect, 0 returns the source pixel.
     */
    open var intensity: Float
        get() = _intensity
        set(value) {
            _intensity = value
            setFloat(program.intensityLocation, value)
        }

    /**
     * Distance from the center at which darkening begins. The shader computes percent =
     * smoothstep(start, end, d). With the defaults 0.3 and 0.75 and a centered vignette, the
     * corner (0, 0) has d ≈ 0.707, so t ≈ 0.904 and percent ≈ 0.97. The edge midpoint (0, 0.5) has
     * d = 0.5, so t ≈ 0.444 and percent ≈ 0.42.
     */
    open var start: Float
        get() = _start
        set(value) {
            _start = value
            setFloat(program.startLocation, value)
        }

    /**
     * Distance at and beyond which a pixel takes the vignette color fully (percent = 1). GLSL
     * smoothstep is undefined when start is not below end.
     */
    open var end: Float
        get() = _end
        set(value) {
            _end = value
            setFloat(program.endLocation, value)
        }

    /**
     * A nonzero value enables overlay blending. The value is sent with glUniform1i to a bool
     * uniform, where 0 means false and anything else means true. The shader tests this flag first,
     * so overlay wins when several flags are set. Its blended color has alpha fixed at 1.0.
     */
    open var isOverlayBlend: Int
        get() = _isOverlayBlend
        set(value) {
            _isOverlayBlend = value
            setInteger(program.isOverlayBlendLocation, value)
        }

    /**
     * Multiply blending is tested only when the overlay flag is 0. It computes effect·source +
     * effect·(1 − source alpha) + source·(1 − effect alpha). For example, opaque channels 0.8 and
     * 0.4 give 0.32.
     */
    open var isMultiplyBlend: Int
        get() = _isMultiplyBlend
        set(value) {
            _isMultiplyBlend = value
            setInteger(program.isMultiplyBlendLocation, value)
        }

    /**
     * Normal blending is tested only when overlay and multiply are both 0. Per color channel it
     * gives effect + source·source alpha·(1 − effect alpha). When all three flags are 0, the
     * shader outputs intensity·effectColor + (1 − intensity)·source with no blend step.
     */
    open var isNormalBlend: Int
        get() = _isNormalBlend
        set(value) {
            _isNormalBlend = value
            setInteger(program.isNormalBlendLocation, value)
        }

    /**
     * Inside each blend branch this sets the weight of the blended color against the source,
     * before intensity is applied. The plain branch taken when all three flags are 0 ignores it.
     */
    var effectIntensity: Float
        get() = _effectIntensity
        set(value) {
            _effectIntensity = value
            setFloat(program.effectIntensityLocation, value)
        }

    // Re-assigning each property pushes the current values to the shader uniforms
    @CallSuper
    override fun onInit() {
        // Each self-assignment runs the matching setter, which pushes the stored value to its
        // uniform.
        center = center
        intensity = intensity
        color = color
        start = start
        end = end
        isOverlayBlend = isOverlayBlend
        isMultiplyBlend = isMultiplyBlend
        isNormalBlend = isNormalBlend
        effectIntensity = effectIntensity
    }

    /**
     * Vignette Filter Wrapper. Returned by [getGlFilterWrapper] to provide [GlFilter] that will be
     * used by compositor
     * @param videoEffect Instance of [BBCImageVignetteEffect]
     * @param isExternalVertex Indicator if the vertex shader applies the surface texture transform
     * @param isExternalFragment Indicator if the fragment shader samples an external OES texture
     * @constructor Construct Vignette Filter wrapper
     */
    class BBCImageVignetteGlFilter(
        private val videoEffect: BBCImageVignetteEffect,
        val isExternalVertex: Boolean, val isExternalFragment: Boolean
    ) : GlFilter(
        if (isExternalVertex) """
             uniform mat4 uMVPMatrix;
             uniform mat4 uSTMatrix;
             attribute vec4 aPosition;
             attribute vec4 inputTextureCoordinate;
             varying vec2 textureCoordinate;
             void main() {
               gl_Position = uMVPMatrix * aPosition;
               textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;
             }""" else """
            attribute vec4 aPosition;
            attribute vec4 inputTextureCoordinate;

            varying vec2 textureCoordinate;

            void main() {
                gl_Position = aPosition;
                textureCoordinate = inputTextureCoordinate.xy;
            }""",
        if (isExternalFragment) EXT_F_SHADER else F_SHADER
    ) {

        /**
         * Get vignette effect instance
         */
        fun getVideoEffect(): BBCImageVignetteEffect {
            // Gives callers holding only the GlFilter a way back to the shared effect and its
            // parameters.
            return videoEffect
        }

        /**
         * The base onDraw runs first, and then every uniform is written from the effect's current
         * properties on each frame, so changes to the effect show up on the next frame. getHandle
         * looks uniforms up by the companion names, which match the declarations in both fragment
         * shaders.
         */
        override fun onDraw() {
            super.onDraw()
            // A fresh two-element array is built from the center's x and y on every draw.
            GLES20.glUniform2fv(getHandle(CENTER), 1, floatArrayOf(videoEffect.center.x, videoEffect.center.y), 0)
            GLES20.glUniform1f(getHandle(INTENSITY), videoEffect.intensity)

            // Plain Ints are sent to the shader's bool uniforms, where any nonzero value counts as
            // true.
            GLES20.glUniform1i(getHandle(ISOVERLAYBLEND), videoEffect.isOverlayBlend)
            GLES20.glUniform1i(getHandle(ISMULTIPLYBLEND), videoEffect.isMultiplyBlend)
            GLES20.glUniform1i(getHandle(ISNORMALBLEND), videoEffect.isNormalBlend)

            // The color array is wrapped without copying. With a count of 1, only its first four
            // floats are read.
            GLES20.glUniform4fv(getHandle(COLOR), 1, FloatBuffer.wrap(videoEffect.color))
            GLES20.glUniform1f(getHandle(START), videoEffect.start)
            GLES20.glUniform1f(getHandle(END), videoEffect.end)
            // effectIntensity is sent last. It is only read inside the overlay, multiply and
            // normal branches.
            GLES20.glUniform1f(getHandle(EFFECTINTENSITY), videoEffect.effectIntensity)

        }
    }

    /**
     * Vignette Shader Program. Handles loading of GLSL OpenGL pipeline code and uniform locations
     * @param externalSurface Indicator if the input texture is an external OES texture
     * ([android.graphics.SurfaceTexture]) or a regular 2D texture. Default is `false`
     * @constructor Construct Shader program
     */
    class Program(val externalSurface: Boolean = false) : GLSLProgram(fragmentShader = if (externalSurface) EXT_F_SHADER else F_SHADER) {
        /**
         * Uniform locations in the linked program. Each starts at 0 and is filled only by
         * onInitialized, which the effect's setters depend on.
         */
        var centerLocation: Int = 0
            private set

        var intensityLocation: Int = 0
            private set

        var colorLocation: Int = 0
            private set

        var startLocation: Int = 0
            private set

        var endLocation: Int = 0
            private set

        var isOverlayBlendLocation: Int = 0
            private set

        var isMultiplyBlendLocation: Int = 0
            private set

        var isNormalBlendLocation: Int = 0
            private set

        var effectIntensityLocation: Int = 0
            private set


        /**
         * The superclass call comes first so the program is ready before the names are resolved
         * against it.
         */
        @CallSuper
        override fun onInitialized(programId: Int) {
            super.onInitialized(programId)
            // Each location is resolved by the same companion name that the shader declares.
            // Renaming a constant changes both the lookup and the GLSL declaration together.
            centerLocation = loadUniformLocation(CENTER)
            intensityLocation = loadUniformLocation(INTENSITY)

            colorLocation = loadUniformLocation(COLOR)

            startLocation = loadUniformLocation(START)

            endLocation = loadUniformLocation(END)

            isOverlayBlendLocation = loadUniformLocation(ISOVERLAYBLEND)

            isMultiplyBlendLocation = loadUniformLocation(ISMULTIPLYBLEND)

            isNormalBlendLocation = loadUniformLocation(ISNORMALBLEND)

            effectIntensityLocation = loadUniformLocation(EFFECTINTENSITY)

        }
    }


    /**
     * The uniform names are interpolated into both shader strings, so a constant and its GLSL
     * uniform cannot drift apart. Both shaders clamp the sampled color to the range 0 to 1. They
     * then compute d = distance(texture coordinate, center) and percent = smoothstep(start, end,
     * d), and set effectColor = mix(source, color, percent) on all four channels. Blending follows
     * from there.
     */
    companion object {
        const val CENTER = "vignetteCenter"
        const val INTENSITY = "intensity"
        const val COLOR = "vignetteColor"
        const val START = "vignetteStart"
        const val END = "vignetteEnd"
        const val ISOVERLAYBLEND = "isOverlayBlend"
        const val ISMULTIPLYBLEND = "isMultiplyBlend"
        const val ISNORMALBLEND = "isNormalBlend"
        /**
         * Declared as a lowp float in the shaders, unlike intensity, which is highp.
         */
        const val EFFECTINTENSITY = "effectIntensity"
        /**
         * Vignette fragment shader source code for external (OES) textures.
         */
        const val EXT_F_SHADER = """
            #extension GL_OES_EGL_image_external : require

            uniform samplerExternalOES inputImageTexture;
            varying highp vec2 textureCoordinate;

            uniform lowp vec2 $CENTER;
            uniform lowp vec4 $COLOR;
            uniform highp float $INTENSITY;
            uniform highp float $START;
            uniform highp float $END;
            uniform bool $ISOVERLAYBLEND;
            uniform bool $ISMULTIPLYBLEND;
            uniform bool $ISNORMALBLEND;
            uniform lowp float $EFFECTINTENSITY;

            void main() {
                lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);
                sourceImageColor.r = clamp(sourceImageColor.r, 0.0, 1.0);
                sourceImageColor.g = clamp(sourceImageColor.g, 0.0, 1.0);
                sourceImageColor.b = clamp(sourceImageColor.b, 0.0, 1.0);
                sourceImageColor.a = clamp(sourceImageColor.a, 0.0, 1.0);

                lowp float d = distance(textureCoordinate, $CENTER);
                lowp float percent = smoothstep($START, $END, d);
                lowp vec4 effectColor = vec4(mix(sourceImageColor.r, $COLOR.r, percent), mix(sourceImageColor.g, $COLOR.g, percent), mix(sourceImageColor.b, $COLOR.b, percent), mix(sourceImageColor.a, $COLOR.a, percent));
                if( $ISOVERLAYBLEND ) {
                   mediump float ra;
                   if (2.0 * sourceImageColor.r < sourceImageColor.a) {
                       ra = 2.0 * effectColor.r * sourceImageColor.r + effectColor.r * (1.0 - sourceImageColor.a) + sourceImageColor.r * (1.0 - effectColor.a);
                   } else {
                       ra = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.r) * (effectColor.a - effectColor.r) + effectColor.r * (1.0 - sourceImageColor.a) + sourceImageColor.r * (1.0 - effectColor.a);
                   }
                   mediump float ga;
                   if (2.0 * sourceImageColor.g < sourceImageColor.a) {
                       ga = 2.0 * effectColor.g * sourceImageColor.g + effectColor.g * (1.0 - sourceImageColor.a) + sourceImageColor.g * (1.0 - effectColor.a);
                   } else {
                       ga = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.g) * (effectColor.a - effectColor.g) + effectColor.g * (1.0 - sourceImageColor.a) + sourceImageColor.g * (1.0 - effectColor.a);
                   }

                   mediump float ba;
                   if (2.0 * sourceImageColor.b < sourceImageColor.a) {
                       ba = 2.0 * effectColor.b * sourceImageColor.b + effectColor.b * (1.0 - sourceImageColor.a) + sourceImageColor.b * (1.0 - effectColor.a);
                   } else {
                       ba = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.b) * (effectColor.a - effectColor.b) + effectColor.b * (1.0 - sourceImageColor.a) + sourceImageColor.b * (1.0 - effectColor.a);
                   }

                   lowp vec4 blendedColor = vec4( (ra*$EFFECTINTENSITY)+(sourceImageColor.r*(1.0-$EFFECTINTENSITY)), (ga*$EFFECTINTENSITY)+(sourceImageColor.g*(1.0-$EFFECTINTENSITY)), (ba*$EFFECTINTENSITY)+(sourceImageColor.b*(1.0-$EFFECTINTENSITY)), 1.0);
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else if( $ISMULTIPLYBLEND ) {
                   lowp vec4 blendedColor = ($EFFECTINTENSITY * (effectColor * sourceImageColor + effectColor * (1.0 - sourceImageColor.a) + sourceImageColor * (1.0 - effectColor.a))) + (1.0-$EFFECTINTENSITY)*sourceImageColor;
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else if( $ISNORMALBLEND ) {
                   lowp vec4 outputColor;

                   outputColor.r = effectColor.r + sourceImageColor.r * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.g = effectColor.g + sourceImageColor.g * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.b = effectColor.b + sourceImageColor.b * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.a = effectColor.a + sourceImageColor.a * (1.0 - effectColor.a);

                   lowp vec4 blendedColor = ($EFFECTINTENSITY*outputColor) + ((1.0-$EFFECTINTENSITY)*sourceImageColor);
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else {
                   gl_FragColor = ($INTENSITY*effectColor)+ ((1.0-$INTENSITY)*sourceImageColor);
                }
            }"""

        /**
         * Vignette fragment shader source code for regular 2D textures.
         */
        const val F_SHADER = """
            uniform sampler2D inputImageTexture;
            varying highp vec2 textureCoordinate;

            uniform lowp vec2 $CENTER;
            uniform lowp vec4 $COLOR;
            uniform highp float $INTENSITY;
            uniform highp float $START;
            uniform highp float $END;
            uniform bool $ISOVERLAYBLEND;
            uniform bool $ISMULTIPLYBLEND;
            uniform bool $ISNORMALBLEND;
            uniform lowp float $EFFECTINTENSITY;

            void main() {
                lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);
                sourceImageColor.r = clamp(sourceImageColor.r, 0.0, 1.0);
                sourceImageColor.g = clamp(sourceImageColor.g, 0.0, 1.0);
                sourceImageColor.b = clamp(sourceImageColor.b, 0.0, 1.0);
                sourceImageColor.a = clamp(sourceImageColor.a, 0.0, 1.0);

                lowp float d = distance(textureCoordinate, $CENTER);
                lowp float percent = smoothstep($START, $END, d);
                lowp vec4 effectColor = vec4(mix(sourceImageColor.r, $COLOR.r, percent), mix(sourceImageColor.g, $COLOR.g, percent), mix(sourceImageColor.b, $COLOR.b, percent), mix(sourceImageColor.a, $COLOR.a, percent));
                if( $ISOVERLAYBLEND ) {
                   mediump float ra;
                   if (2.0 * sourceImageColor.r < sourceImageColor.a) {
                       ra = 2.0 * effectColor.r * sourceImageColor.r + effectColor.r * (1.0 - sourceImageColor.a) + sourceImageColor.r * (1.0 - effectColor.a);
                   } else {
                       ra = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.r) * (effectColor.a - effectColor.r) + effectColor.r * (1.0 - sourceImageColor.a) + sourceImageColor.r * (1.0 - effectColor.a);
                   }
                   mediump float ga;
                   if (2.0 * sourceImageColor.g < sourceImageColor.a) {
                       ga = 2.0 * effectColor.g * sourceImageColor.g + effectColor.g * (1.0 - sourceImageColor.a) + sourceImageColor.g * (1.0 - effectColor.a);
                   } else {
                       ga = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.g) * (effectColor.a - effectColor.g) + effectColor.g * (1.0 - sourceImageColor.a) + sourceImageColor.g * (1.0 - effectColor.a);
                   }

                   mediump float ba;
                   if (2.0 * sourceImageColor.b < sourceImageColor.a) {
                       ba = 2.0 * effectColor.b * sourceImageColor.b + effectColor.b * (1.0 - sourceImageColor.a) + sourceImageColor.b * (1.0 - effectColor.a);
                   } else {
                       ba = effectColor.a * sourceImageColor.a - 2.0 * (sourceImageColor.a - sourceImageColor.b) * (effectColor.a - effectColor.b) + effectColor.b * (1.0 - sourceImageColor.a) + sourceImageColor.b * (1.0 - effectColor.a);
                   }

                   lowp vec4 blendedColor = vec4( (ra*$EFFECTINTENSITY)+(sourceImageColor.r*(1.0-$EFFECTINTENSITY)), (ga*$EFFECTINTENSITY)+(sourceImageColor.g*(1.0-$EFFECTINTENSITY)), (ba*$EFFECTINTENSITY)+(sourceImageColor.b*(1.0-$EFFECTINTENSITY)), 1.0);
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else if( $ISMULTIPLYBLEND ) {
                   lowp vec4 blendedColor = ($EFFECTINTENSITY * (effectColor * sourceImageColor + effectColor * (1.0 - sourceImageColor.a) + sourceImageColor * (1.0 - effectColor.a))) + (1.0-$EFFECTINTENSITY)*sourceImageColor;
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else if( $ISNORMALBLEND ) {
                   lowp vec4 outputColor;

                   outputColor.r = effectColor.r + sourceImageColor.r * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.g = effectColor.g + sourceImageColor.g * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.b = effectColor.b + sourceImageColor.b * sourceImageColor.a * (1.0 - effectColor.a);
                   outputColor.a = effectColor.a + sourceImageColor.a * (1.0 - effectColor.a);

                   lowp vec4 blendedColor = ($EFFECTINTENSITY*outputColor) + ((1.0-$EFFECTINTENSITY)*sourceImageColor);
                   gl_FragColor = ($INTENSITY*blendedColor) + ((1.0-$INTENSITY)*sourceImageColor);
                }
                else {
                   gl_FragColor = ($INTENSITY*effectColor)+ ((1.0-$INTENSITY)*sourceImageColor);
                }
            }"""
    }
}
