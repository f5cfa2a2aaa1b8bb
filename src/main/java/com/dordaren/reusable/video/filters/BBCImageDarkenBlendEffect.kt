/*
 * Blends a second image over the first input using a per-channel minimum (darken) rule, then fades
 * the result back toward the first input by two strength factors. The effect class drives a
 * two-input shader program whose uniform locations are looked up once the program is initialized,
 * and its property setters push new values to those locations. For video encoding it builds a
 * GlFilter wrapper that carries its own vertex and fragment shaders. On setup the wrapper loads
 * the second image's bitmap into a texture, and on every draw it binds that texture and copies
 * both strength values from the effect.
 */
package com.dordaren.reusable.video.filters

import android.opengl.GLES20
import androidx.annotation.CallSuper
import com.daasuu.mp4compose.filter.GlFilter
import com.daasuu.mp4compose.utils.GlUtils
import me.frontback.gpueffect.common.BitmapTexture
import me.frontback.gpueffect.common.Texture
import me.frontback.gpueffect.effects.TwoInputEffect

/**
 * Constructor values are stored in the properties' backing fields without running their setters.
 * They reach the shader only when onInit reassigns them. texture becomes the second input, sampled
 * as inputImageTexture2.
 */
open class BBCImageDarkenBlendEffect @JvmOverloads constructor(
    texture: Texture? = null,
    intensity: Float = 1.0f,
    effectIntensity: Float = 1.0f
) : TwoInputEffect<BBCImageDarkenBlendEffect.Program>(
    texture,
    BBCImageDarkenBlendEffect.Program(F_SHADER)
) {
    /**
     * Each call builds a new filter with hTex at -1, so each wrapper loads its own copy of the
     * overlay bitmap on its first setUpSurface.
     */
    override fun getGlFilterWrapper(
        isExternalVertex: Boolean,
        isExternalFragment: Boolean
    ): GlFilter? {
        return BBCImageDarkenBlendGlFilter(this, isExternalVertex, isExternalFragment)
    }

    /**
     * The backing field is updated before the uniform is written, so the GlFilter wrapper, which
     * reads this property on every frame, sees the new value even if the program has not been
     * initialized yet.
     */
    var intensity = intensity
        set(value) {
            field = value
            setFloat(program.intensityLocation, value)
        }

    var effectIntensity = effectIntensity
        set(value) {
            field = value
            setFloat(program.effectIntensityLocation, value)
        }

    @CallSuper
    override fun onInit() {
        super.onInit()
        // Assigning each property to itself reruns its setter. That sends the constructor values
        // to the uniform locations that super.onInit has just resolved, which were 0 until then.
        intensity = this.intensity
        effectIntensity = this.effectIntensity
    }

    /**
     * The default shader samples only the first input and copies it through. The effect itself
     * always passes F_SHADER.
     */
    open class Program @JvmOverloads constructor(
        fragmentShader: String = """
            varying highp vec2 textureCoordinate;

            uniform sampler2D inputImageTexture;

            void main() {
                 gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
            }"""
    ) : TwoInputEffect.Program(fragmentShader) {
        /**
         * Both stay 0 until onInitialized looks them up by the uniform names in the companion
         * object, so setFloat calls made before that point target location 0.
         */
        var intensityLocation = 0
            private set
        var effectIntensityLocation = 0
            private set

        @CallSuper
        override fun onInitialized(programId: Int) {
            super.onInitialized(programId)
            intensityLocation = loadUniformLocation(INTENSITY)
            effectIntensityLocation = loadUniformLocation(EFFECTINTENSITY)
        }
    }

    companion object {
        const val INTENSITY = "intensity"
        const val EFFECTINTENSITY = "effectIntensity"
        /**
         * Same math as F_SHADER, but the first input is read through samplerExternalOES, as
         * required for external image textures.
         */
        const val EXT_F_SHADER = "" +
                """
            #extension GL_OES_EGL_image_external : require

            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform samplerExternalOES inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);
                base.r = clamp(base.r, 0.0, 1.0);
                base.g = clamp(base.g, 0.0, 1.0);
                base.b = clamp(base.b, 0.0, 1.0);
                base.a = clamp(base.a, 0.0, 1.0);

                lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);
                overlayer.r = clamp(overlayer.r, 0.0, 1.0);
                overlayer.g = clamp(overlayer.g, 0.0, 1.0);
                overlayer.b = clamp(overlayer.b, 0.0, 1.0);
                overlayer.a = clamp(overlayer.a, 0.0, 1.0);

                lowp vec4 effectColor = (effectIntensity * (vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0))) + (1.0-effectIntensity)*base;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*base);
            }
        """

        /**
         * Both inputs are clamped to 0..1. Color is min(over*baseA, base*overA) + over*(1-baseA) +
         * base*(1-overA), and its alpha is forced to 1. For example, with base 0.8 and overlay
         * 0.4, both opaque, the blend is 0.4. The result equals base +
         * intensity*effectIntensity*(blend-base), so intensity 0.5 with effectIntensity 1 gives
         * 0.6. Output alpha works the same way: for an opaque base it stays 1.
         */
        const val F_SHADER = "" +
                """
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);
                base.r = clamp(base.r, 0.0, 1.0);
                base.g = clamp(base.g, 0.0, 1.0);
                base.b = clamp(base.b, 0.0, 1.0);
                base.a = clamp(base.a, 0.0, 1.0);

                lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);
                overlayer.r = clamp(overlayer.r, 0.0, 1.0);
                overlayer.g = clamp(overlayer.g, 0.0, 1.0);
                overlayer.b = clamp(overlayer.b, 0.0, 1.0);
                overlayer.a = clamp(overlayer.a, 0.0, 1.0);

                lowp vec4 effectColor = (effectIntensity * (vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0))) + (1.0-effectIntensity)*base;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*base);
            }
        """
    }

    /**
     * In the external-vertex variant, uSTMatrix transforms only the first input's coordinates. The
     * overlay uses the raw coordinates, so the overlay is not transformed by that matrix. The
     * fragment source is picked by isExternalFragment and matches F_SHADER or EXT_F_SHADER.
     */
    class BBCImageDarkenBlendGlFilter(
        val videoEffect: BBCImageDarkenBlendEffect,
        val isExternalVertex: Boolean,
        val isExternalFragment: Boolean,
        private var hTex: Int = -1
    ) :
        GlFilter(
            if (isExternalVertex)
                "" +
                        " uniform mat4 uMVPMatrix;\n" +
                        " uniform mat4 uSTMatrix;\n" +
                        " attribute vec4 aPosition;\n" +
                        " attribute vec4 inputTextureCoordinate;\n" +
                        " varying vec2 textureCoordinate;\n" +
                        " varying vec2 textureCoordinate2;\n" +
                        " void main() {\n" +
                        "   gl_Position = uMVPMatrix * aPosition;\n" +
                        "   textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;\n" +
                        "   textureCoordinate2 = inputTextureCoordinate.xy;\n" +
                        " }"
            else
                """
            attribute vec4 aPosition;
            attribute vec4 inputTextureCoordinate;

            varying vec2 textureCoordinate;
            varying vec2 textureCoordinate2;

            void main() {
                gl_Position = aPosition;
                textureCoordinate = inputTextureCoordinate.xy;
                textureCoordinate2 = inputTextureCoordinate.xy;
            }""",
            if (isExternalFragment)
                "" +
                        """
            #extension GL_OES_EGL_image_external : require

            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform samplerExternalOES inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);
                base.r = clamp(base.r, 0.0, 1.0);
                base.g = clamp(base.g, 0.0, 1.0);
                base.b = clamp(base.b, 0.0, 1.0);
                base.a = clamp(base.a, 0.0, 1.0);

                lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);
                overlayer.r = clamp(overlayer.r, 0.0, 1.0);
                overlayer.g = clamp(overlayer.g, 0.0, 1.0);
                overlayer.b = clamp(overlayer.b, 0.0, 1.0);
                overlayer.a = clamp(overlayer.a, 0.0, 1.0);

                lowp vec4 effectColor = (effectIntensity * (vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0))) + (1.0-effectIntensity)*base;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*base);
            }
        """
            else
                "" +
                        """
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);
                base.r = clamp(base.r, 0.0, 1.0);
                base.g = clamp(base.g, 0.0, 1.0);
                base.b = clamp(base.b, 0.0, 1.0);
                base.a = clamp(base.a, 0.0, 1.0);

                lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);
                overlayer.r = clamp(overlayer.r, 0.0, 1.0);
                overlayer.g = clamp(overlayer.g, 0.0, 1.0);
                overlayer.b = clamp(overlayer.b, 0.0, 1.0);
                overlayer.a = clamp(overlayer.a, 0.0, 1.0);

                lowp vec4 effectColor = (effectIntensity * (vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0))) + (1.0-effectIntensity)*base;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*base);
            }
        """
        ) {

        override fun setUpSurface() {
            super.setUpSurface()
            // -1 marks the overlay as not yet uploaded, so repeated surface setups reuse the
            // existing texture instead of loading it again.
            if(hTex == -1)
                // texture2 must be a BitmapTexture. Any other Texture makes this cast throw a
                // ClassCastException.
                hTex = GlUtils.loadTexture((videoEffect.texture2 as BitmapTexture).bitmap, -1, false)
        }

        override fun onDraw() {
            super.onDraw()
            // The sampler handle is fetched by name on every frame rather than cached.
            val hTex2 = getHandle("inputImageTexture2")
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hTex) // Texture index 3 within TEXTURE0 index
            // The sampler uniform takes the unit index (3), not the texture name, matching the
            // GL_TEXTURE3 unit that was made active above.
            GLES20.glUniform1i(hTex2, 3)
            // Both strengths are read from the effect on every draw, so a change made through its
            // setters shows up on the next frame of this filter.
            GLES20.glUniform1f(getHandle(BBCImageDarkenBlendEffect.INTENSITY), videoEffect.intensity)
            GLES20.glUniform1f(getHandle(BBCImageDarkenBlendEffect.EFFECTINTENSITY), videoEffect.effectIntensity)
        }
    }
}
