/*
 * Recolors video frames by passing each pixel's red, green and blue values through per-channel
 * 256-entry lookup tables, then blending the remapped color back with the source by two intensity
 * factors. The effect keeps its values in private fields. Its setters store a value and push it to
 * a uniform location that Program resolves once the GL program is initialized. The mp4compose
 * GlFilter wrapper takes a different route: it reads the effect's current values and uploads them
 * by uniform name on every draw. A flag selects between an external OES texture shader and a plain
 * 2D texture shader.
 */
package com.dordaren.reusable.video.filters

import android.opengl.GLES20

import androidx.annotation.CallSuper

import com.daasuu.mp4compose.filter.GlFilter

import java.nio.FloatBuffer

import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect

// Remaps each color channel through a 256-entry lookup table and blends the result with the source
open class BBCImageHistogramLookupEffect @JvmOverloads constructor(
    val externalSurface: Boolean = false,
    private var _intensity: Float = 1.0f,
    private var _red: FloatArray = floatArrayOf(),
    private var _green: FloatArray = floatArrayOf(),
    private var _blue: FloatArray = floatArrayOf(),
    private var _effectIntensity: Float = 1.0f
) : GPUEffect<BBCImageHistogramLookupEffect.Program>(Program(externalSurface)) {

    /**
     * Shader uniform variable
     */
    companion object {
        /**
         * The uniform field name of the {@link #setIntensity} value, which is used by the result of
         * `gl_FragColor`.
         */
        const val INTENSITY = "intensity"

        /**
         * Names of the three lookup arrays. Each is indexed by an 8-bit channel value, and its
         * entries are on a 0–255 scale because the shader divides each looked-up entry by 255.
         */
        const val RED = "newR"
        const val GREEN = "newG"
        const val BLUE = "newB"

        /**
         * The shader blends by effectIntensity first and then by intensity, so the remapped
         * color's final weight is the product of the two.
         */
        const val EFFECTINTENSITY = "effectIntensity"

        /**
         * Samples an external OES texture. Clamping keeps each lookup index within 0..255. The
         * index truncates, so a red of 0.5 gives int(127.5) = 127 and reads newR[127]/255. The mix
         * with factor 1.0 returns the remapped color with the source alpha. Example: source red
         * 0.2, remapped 0.6, both intensities 0.5. The blend gives 0.4, and the final red is
         * 0.5·0.4 + 0.5·0.2 = 0.3.
         */
        const val EXT_F_SHADER = """
            #extension GL_OES_EGL_image_external : require

            precision mediump float;

            varying highp vec2 textureCoordinate;

            uniform float newR[256];
            uniform float newG[256];
            uniform float newB[256];
            uniform samplerExternalOES inputImageTexture;

            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.r = clamp(textureColor.r, 0.0, 1.0);
                textureColor.g = clamp(textureColor.g, 0.0, 1.0);
                textureColor.b = clamp(textureColor.b, 0.0, 1.0);
                textureColor.a = clamp(textureColor.a, 0.0, 1.0);

                highp int rPos = int(textureColor.x*255.0);
                highp int gPos = int(textureColor.y*255.0);
                highp int bPos = int(textureColor.z*255.0);

                lowp vec4 newColor = vec4(newR[rPos]/255.0, newG[gPos]/255.0, newB[bPos]/255.0, textureColor.w);
                lowp vec4 effectColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), 1.0);

                lowp vec4 blendedColor = (effectIntensity * effectColor) + ((1.0-effectIntensity) * textureColor);
                gl_FragColor = (intensity * blendedColor) + ((1.0-intensity) * textureColor);
            }
            """

        /**
         * Same math as the external shader, but it samples a regular sampler2D and needs no
         * extension directive.
         */
        const val F_SHADER = """
            varying highp vec2 textureCoordinate;

            precision mediump float;

            uniform float newR[256];
            uniform float newG[256];
            uniform float newB[256];
            uniform sampler2D inputImageTexture;

            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.r = clamp(textureColor.r, 0.0, 1.0);
                textureColor.g = clamp(textureColor.g, 0.0, 1.0);
                textureColor.b = clamp(textureColor.b, 0.0, 1.0);
                textureColor.a = clamp(textureColor.a, 0.0, 1.0);

                highp int rPos = int(textureColor.x*255.0);
                highp int gPos = int(textureColor.y*255.0);
                highp int bPos = int(textureColor.z*255.0);

                lowp vec4 newColor = vec4(newR[rPos]/255.0, newG[gPos]/255.0, newB[bPos]/255.0, textureColor.w);
                lowp vec4 effectColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), 1.0);

                lowp vec4 blendedColor = (effectIntensity * effectColor) + ((1.0-effectIntensity) * textureColor);
                gl_FragColor = (intensity * blendedColor) + ((1.0-intensity) * textureColor);
            }
            """
    }

    /**
     * The {@link GLSLProgram} that resolves the uniform locations of this effect.
     */
    class Program(val externalSurface: Boolean = false) :
        GLSLProgram(fragmentShader = if(externalSurface) EXT_F_SHADER else F_SHADER) {

        /**
         * Each location stays 0 until onInitialized assigns it, and only Program can write it.
         */
        var intensityLocation: Int = 0
            private set
        var redLocation: Int = 0
            private set
        var greenLocation: Int = 0
            private set
        var blueLocation: Int = 0
            private set
        var effectIntensityLocation: Int = 0
            private set

        @CallSuper
        override fun onInitialized(programId: Int) {
            super.onInitialized(programId)
            // Runs after the base initialization and resolves each uniform by the same name
            // constants that the GlFilter wrapper uses.
            intensityLocation = loadUniformLocation(INTENSITY)
            redLocation = loadUniformLocation(RED)
            greenLocation = loadUniformLocation(GREEN)
            blueLocation = loadUniformLocation(BLUE)
            effectIntensityLocation = loadUniformLocation(EFFECTINTENSITY)
        }
    }

    /**
     * GlFilter wrapper that applies the effect's values on every draw.
     */
    class BBCImageHistogramLookupGlFilter(
        val videoEffect: BBCImageHistogramLookupEffect,
        val isExternalVertex: Boolean,
        val isExternalFragment: Boolean
    ) : GlFilter(
        if(isExternalVertex) """
             uniform mat4 uMVPMatrix;
             uniform mat4 uSTMatrix;
             attribute vec4 aPosition;
             attribute vec4 inputTextureCoordinate;
             varying vec2 textureCoordinate;
             void main() {
               gl_Position = uMVPMatrix * aPosition;
               textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;
             }""" else
        """
            attribute vec4 aPosition;
            attribute vec4 inputTextureCoordinate;

            varying vec2 textureCoordinate;

            void main() {
                gl_Position = aPosition;
                textureCoordinate = inputTextureCoordinate.xy;
            }""",
        // specify the fragment shader here:
        if(isExternalFragment) BBCImageHistogramLookupEffect.EXT_F_SHADER else BBCImageHistogramLookupEffect.F_SHADER
    )
    {
        /**
         * Uploads the current intensity, lookup tables and effect intensity to the shader.
         */
        public override fun onDraw() {
            // Values are read from the effect on each draw, so a setter call on the effect reaches
            // the next frame drawn by this wrapper.
            super.onDraw()

            GLES20.glUniform1f(getHandle(BBCImageHistogramLookupEffect.INTENSITY), videoEffect.getIntensity())

            // The count is the table's own length, so a 256-float table fills the whole shader
            // array. The constructor defaults are empty arrays.
            GLES20.glUniform1fv(getHandle(BBCImageHistogramLookupEffect.RED),
                videoEffect.getRed().size,
                FloatBuffer.wrap(videoEffect.getRed())
            )
            GLES20.glUniform1fv(getHandle(BBCImageHistogramLookupEffect.GREEN),
                videoEffect.getGreen().size,
                FloatBuffer.wrap(videoEffect.getGreen())
            )
            GLES20.glUniform1fv(getHandle(BBCImageHistogramLookupEffect.BLUE),
                videoEffect.getBlue().size,
                FloatBuffer.wrap(videoEffect.getBlue())
            )

            // Uploaded last, after the three tables; the shader reads it together with intensity.
            GLES20.glUniform1f(getHandle(BBCImageHistogramLookupEffect.EFFECTINTENSITY), videoEffect.getEffectIntensity())

        } // end onDraw
    }

    fun getIntensity(): Float { return _intensity }

    /**
     * Stores the value and sends it to the location that Program resolved for intensity.
     */
    fun setIntensity(value: Float) {
        _intensity = value
        setFloat(program.intensityLocation, _intensity)
    }

    fun getRed(): FloatArray { return _red }

    /**
     * Keeps the caller's array reference rather than a copy. FloatBuffer.wrap also reads that same
     * array, so later edits to it reach the wrapper's next upload.
     */
    fun setRed(value: FloatArray) {
        _red = value
        setFloatArray(program.redLocation, _red)
    }

    fun getGreen(): FloatArray { return _green }

    /**
     * Same pattern as setRed, for the green table.
     */
    fun setGreen(value: FloatArray) {
        _green = value
        setFloatArray(program.greenLocation, _green)
    }

    fun getBlue(): FloatArray { return _blue }

    /**
     * Same pattern as setRed, for the blue table.
     */
    fun setBlue(value: FloatArray) {
        _blue = value
        setFloatArray(program.blueLocation, _blue)
    }

    fun getEffectIntensity(): Float { return _effectIntensity }

    /**
     * Stores the first blend factor and sends it to its resolved location.
     */
    fun setEffectIntensity(value: Float) {
        _effectIntensity = value
        setFloat(program.effectIntensityLocation, _effectIntensity)
    }


    /**
     * Gets the GlFilter object which can be used in the Composition of GlFilterVideoFilters.
     *
     */
    override fun getGlFilterWrapper(isExternalVertex: Boolean, isExternalFragment: Boolean): GlFilter? {
        // Builds a new wrapper on each call. Every wrapper reads this effect's live fields, so
        // they all share one set of values.
        return BBCImageHistogramLookupGlFilter(this, isExternalVertex, isExternalFragment)
    }

    /**
     * Replays every stored value through its setter so that each uniform gets the current value
     * once the program exists. Subclasses overriding this must call it.
     */
    @CallSuper
    override fun onInit() {
        // push the current values to the program's uniforms
        setIntensity(getIntensity())
        setRed(getRed())
        setGreen(getGreen())
        setBlue(getBlue())
        setEffectIntensity(getEffectIntensity())
    }

}
