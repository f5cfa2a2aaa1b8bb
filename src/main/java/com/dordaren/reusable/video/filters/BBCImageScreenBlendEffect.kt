/*
 * Blends a second image over each video frame with a screen blend, scaled by two strengths, for
 * both the gpueffect pipeline and the mp4compose pipeline. The effect stores both strengths and
 * pushes them to its Program's uniform locations whenever they are set, and again in onInit.
 * getGlFilterWrapper wraps the effect in a GlFilter that reads those same values on every draw.
 * That filter uploads the bitmap behind texture2 once in setUpSurface, then binds it as the second
 * input in onDraw.
 */
package com.dordaren.reusable.video.filters

import android.opengl.GLES20
import androidx.annotation.CallSuper
import com.daasuu.mp4compose.filter.GlFilter
import com.daasuu.mp4compose.utils.GlUtils
import me.frontback.gpueffect.common.BitmapTexture
import me.frontback.gpueffect.common.Texture
import me.frontback.gpueffect.effects.TwoInputEffect

class BBCImageScreenBlendEffect @JvmOverloads constructor(
    texture2: Texture? = null,
    _intensity: Float = 1.0f,
    _effectIntensity: Float = 1.0f
) : TwoInputEffect<BBCImageScreenBlendEffect.Program>(
    texture2,
    Program(
        F_SHADER
    )
) {
    /**
     * Backing fields hold the strengths even before a GL program exists, so onInit can upload them
     * later.
     */
    private var _intensity: Float = _intensity
    private var _effectIntensity: Float = _effectIntensity

    /**
     * Setting this property both stores the value and writes it to the shader uniform.
     */
    var intensity: Float
        get() = _intensity
        set(value) {
            _intensity = value
            setFloat(program.intensityLocation, value)
        }

    var effectIntensity: Float
        get() = _effectIntensity
        set(value) {
            _effectIntensity = value
            setFloat(program.effectIntensityLocation, value)
        }

    override fun getGlFilterWrapper(
        isExternalVertex: Boolean,
        isExternalFragment: Boolean
    ): GlFilter? {
        // The wrapper keeps a reference to this effect rather than a copy of its values, so later
        // property changes also reach the mp4compose filter.
        return BBCImageScreenBlendGlFilter(this, isExternalVertex, isExternalFragment)
    }

    @CallSuper
    override fun onInit() {
        super.onInit()
        // Reassigns through the setters so values given to the constructor, or set earlier, reach
        // the shader uniforms once the program is initialised.
        intensity = this._intensity
        effectIntensity = this._effectIntensity
    }



    /**
     * hTex holds the GL texture name for the overlay image, and -1 means it has not been uploaded
     * yet.
     */
    class BBCImageScreenBlendGlFilter(
        val videoEffect: BBCImageScreenBlendEffect,
        val isExternalVertex: Boolean,
        val isExternalFragment: Boolean,
        private var hTex: Int = -1
    ) : GlFilter(
        if (isExternalVertex) {
            "\n             uniform mat4 uMVPMatrix;\n             uniform mat4 uSTMatrix;\n             attribute vec4 aPosition;\n             attribute vec4 inputTextureCoordinate;\n             varying vec2 textureCoordinate;\n             varying vec2 textureCoordinate2;\n             void main() {\n               gl_Position = uMVPMatrix * aPosition;\n               textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;\n               textureCoordinate2 = inputTextureCoordinate.xy;\n             }"
        } else {
            "\n            attribute vec4 aPosition;\n            attribute vec4 inputTextureCoordinate;\n\n            varying vec2 textureCoordinate;\n            varying vec2 textureCoordinate2;\n\n            void main() {\n                gl_Position = aPosition;\n                textureCoordinate = inputTextureCoordinate.xy;\n                textureCoordinate2 = inputTextureCoordinate.xy;\n            }"
        },
        if (isExternalFragment) {
            // The external variant samples the first input through samplerExternalOES, which
            // decoded video frames use.
            EXT_F_SHADER
        } else {
            F_SHADER
        }
    ) {

        override fun setUpSurface() {
            super.setUpSurface()
            // The overlay is uploaded only once per filter, even if the surface is set up again. A
            // null or non-bitmap texture2 makes the cast throw.
            if (hTex == -1) {
                hTex = GlUtils.loadTexture((videoEffect.texture2 as BitmapTexture).bitmap, -1, false)
            }
        }

        override fun onDraw() {
            super.onDraw()
            val hTexture = getHandle("inputImageTexture2")
            // The overlay goes on texture unit 3, and the sampler uniform below must be given the
            // same unit number.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hTex)
            GLES20.glUniform1i(hTexture, 3)
            // Both strengths are read from the effect on every frame, so a change between frames
            // applies to the next frame.
            GLES20.glUniform1f(getHandle(INTENSITY), videoEffect.intensity)
            GLES20.glUniform1f(getHandle(EFFECTINTENSITY), videoEffect.effectIntensity)
        }
    }


    /**
     * The default fragment shader only copies the first input, while this effect passes F_SHADER.
     */
    open class Program(
        fragmentShader: String = "\n            varying highp vec2 textureCoordinate;\n\n            uniform sampler2D inputImageTexture;\n\n            void main() {\n                 gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n            }"
    ) : TwoInputEffect.Program(fragmentShader) {

        var intensityLocation: Int = 0
            private set
        var effectIntensityLocation: Int = 0
            private set

        @CallSuper
        override fun onInitialized(programId: Int) {
            super.onInitialized(programId)
            // Looks up the locations by the same uniform names that the GlFilter uses, so both
            // pipelines drive the same variables.
            intensityLocation = loadUniformLocation(INTENSITY)
            effectIntensityLocation = loadUniformLocation(EFFECTINTENSITY)
        }
    }


    companion object {

        const val INTENSITY = "intensity"
        const val EFFECTINTENSITY = "effectIntensity"

        /**
         * Screen blend is 1-(1-a)(1-b), mixed with the original frame by effectIntensity and then
         * again by intensity. For example, with both inputs at 0.5 the screen result is
         * 1-0.25=0.75. With effectIntensity 1 and intensity 0.5, the output is
         * 0.5*0.75+0.5*0.5=0.625. An intensity of 0 leaves the frame unchanged.
         */
        const val F_SHADER = """
            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform sampler2D inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.r = clamp(textureColor.r, 0.0, 1.0);
                textureColor.g = clamp(textureColor.g, 0.0, 1.0);
                textureColor.b = clamp(textureColor.b, 0.0, 1.0);
                textureColor.a = clamp(textureColor.a, 0.0, 1.0);

                lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);

                mediump vec4 whiteColor = vec4(1.0);
                lowp vec4 effectColor = (effectIntensity*(whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor)))) + (1.0-effectIntensity)*textureColor;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*textureColor);
            }
        """

        /**
         * Uses the same blend math as F_SHADER, but the first input is read from an external OES
         * texture.
         */
        const val EXT_F_SHADER = """
            #extension GL_OES_EGL_image_external : require

            varying highp vec2 textureCoordinate;
            varying highp vec2 textureCoordinate2;

            uniform samplerExternalOES inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float intensity;
            uniform lowp float effectIntensity;

            void main()
            {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                textureColor.r = clamp(textureColor.r, 0.0, 1.0);
                textureColor.g = clamp(textureColor.g, 0.0, 1.0);
                textureColor.b = clamp(textureColor.b, 0.0, 1.0);
                textureColor.a = clamp(textureColor.a, 0.0, 1.0);

                lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);

                mediump vec4 whiteColor = vec4(1.0);
                lowp vec4 effectColor = (effectIntensity*(whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor)))) + (1.0-effectIntensity)*textureColor;
                gl_FragColor = (intensity*effectColor) + ((1.0-intensity)*textureColor);
            }
        """
    }


}
