/*
 * Builds GPU colour effects from one fragment shader template. Each subclass supplies uniform
 * declarations and the body of effect(src), and fragmentShader splices them between the input
 * sampler, the blend code and main. Each parameter is a property whose setter stores the value and
 * sends it to its uniform. Subclass onInit overrides call super first and then assign each
 * property to itself. In main, the source and effect colours are each clamped to 0..1, blended by
 * blendMode, and mixed with the source by effectIntensity, keeping the source alpha.
 */
package com.dordaren.reusable.video.filters

import android.graphics.PointF
import androidx.annotation.CallSuper
import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect

/**
 * Base of the still/video colour effects that [FilterParser] builds. Each effect computes an
 * effect colour from the source pixel (the GLSL body of `effect(src)`), which is blended over the
 * source by the blend mode set with one of the set<Name>Blend(1) calls (normal when none is set),
 * then mixed with the source by [effectIntensity].
 * @param externalSurface true when the input is an external OES texture (video frames)
 */
open class BBCImageBlendEffect(
    val externalSurface: Boolean,
    uniforms: String,
    body: String
) : GPUEffect<BBCImageBlendEffect.Program>(Program(fragmentShader(externalSurface, uniforms, body))) {

    /**
     * 1 shows the blended colour fully and 0 gives back the source; 0.5 averages the two.
     */
    var effectIntensity: Float = 1.0f
        set(value) {
            field = value
            setFloat(program.loadUniformLocation(EFFECTINTENSITY), value)
        }

    /**
     * Only changed through blend(), by way of the set...Blend calls.
     */
    var blendMode: Int = BLEND_NORMAL
        private set(value) {
            field = value
            setInteger(program.loadUniformLocation(BLENDMODE), value)
        }

    fun setNormalBlend(on: Int) = blend(on, BLEND_NORMAL)
    fun setOverlayBlend(on: Int) = blend(on, BLEND_OVERLAY)
    fun setMultiplyBlend(on: Int) = blend(on, BLEND_MULTIPLY)
    fun setDarkenBlend(on: Int) = blend(on, BLEND_DARKEN)
    fun setHardBlend(on: Int) = blend(on, BLEND_HARDLIGHT)
    fun setSoftBlend(on: Int) = blend(on, BLEND_SOFTLIGHT)
    /**
     * setSoftBlend and setSoftLightBlend select the same mode, BLEND_SOFTLIGHT.
     */
    fun setSoftLightBlend(on: Int) = blend(on, BLEND_SOFTLIGHT)
    fun setLightenBlend(on: Int) = blend(on, BLEND_LIGHTEN)
    fun setScreenBlend(on: Int) = blend(on, BLEND_SCREEN)
    fun setColorBlend(on: Int) = blend(on, BLEND_COLOR)

    private fun blend(on: Int, mode: Int) {
        // A nonzero flag selects the mode. A zero flag returns to normal only when that mode is
        // current, so setOverlayBlend(0) after setMultiplyBlend(1) leaves multiply in place.
        if (on != 0) blendMode = mode else if (blendMode == mode) blendMode = BLEND_NORMAL
    }

    /**
     * Looks the name up in this effect's own program, so subclass setters can address the uniforms
     * they declared.
     */
    protected fun uniform(name: String): Int = program.loadUniformLocation(name)

    /** Re-sends the stored values once the program exists. */
    @CallSuper
    override fun onInit() {
        effectIntensity = effectIntensity
        blendMode = blendMode
    }

    class Program(fragmentShader: String) : GLSLProgram(fragmentShader = fragmentShader)

    companion object {
        const val EFFECTINTENSITY = "effectIntensity"
        const val BLENDMODE = "blendMode"
        const val BLEND_NORMAL = 0
        const val BLEND_OVERLAY = 1
        const val BLEND_MULTIPLY = 2
        const val BLEND_DARKEN = 3
        const val BLEND_HARDLIGHT = 4
        const val BLEND_SOFTLIGHT = 5
        const val BLEND_LIGHTEN = 6
        const val BLEND_SCREEN = 7
        const val BLEND_COLOR = 8

        /**
         * The OES extension line must come first in the source, so it is prepended outside the
         * template, and the sampler type changes to match. The body must return a vec3 and may
         * read src, W, textureCoordinate and inputImageTexture. In blendColors, b is the source
         * and e is the effect colour. Overlay picks its formula by whether b is at least 0.5, hard
         * light by e. Mode 8 keeps the effect's colour but moves its W-weighted brightness to the
         * source's. Any other blendMode returns e unchanged.
         */
        fun fragmentShader(externalSurface: Boolean, uniforms: String, body: String): String =
            (if (externalSurface) "#extension GL_OES_EGL_image_external : require\n" else "") + """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform ${if (externalSurface) "samplerExternalOES" else "sampler2D"} inputImageTexture;
            uniform lowp float $EFFECTINTENSITY;
            uniform int $BLENDMODE;
            const vec3 W = vec3(0.2125, 0.7154, 0.0721);
            $uniforms

            vec3 effect(vec4 src) {
                $body
            }

            vec3 blendColors(vec3 b, vec3 e) {
                if ($BLENDMODE == 1) return mix(2.0 * b * e, 1.0 - 2.0 * (1.0 - b) * (1.0 - e), step(0.5, b));
                if ($BLENDMODE == 2) return b * e;
                if ($BLENDMODE == 3) return min(b, e);
                if ($BLENDMODE == 4) return mix(2.0 * b * e, 1.0 - 2.0 * (1.0 - b) * (1.0 - e), step(0.5, e));
                if ($BLENDMODE == 5) return (1.0 - 2.0 * e) * b * b + 2.0 * e * b;
                if ($BLENDMODE == 6) return max(b, e);
                if ($BLENDMODE == 7) return 1.0 - (1.0 - b) * (1.0 - e);
                if ($BLENDMODE == 8) return clamp(e - dot(e, W) + dot(b, W), 0.0, 1.0);
                return e;
            }

            void main() {
                vec4 src = clamp(texture2D(inputImageTexture, textureCoordinate), 0.0, 1.0);
                vec3 blended = blendColors(src.rgb, clamp(effect(src), 0.0, 1.0));
                gl_FragColor = vec4(mix(src.rgb, blended, $EFFECTINTENSITY), src.a);
            }"""
    }
}

/** Adds [brightness] (-1..1) to each channel. */
class BBCImageBrightnessEffect @JvmOverloads constructor(externalSurface: Boolean = false, brightness: Float = 0.0f) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float brightness;", "return src.rgb + vec3(brightness);") {
    /**
     * 0 leaves the picture as is. For example, 0.2 lifts a 0.5 channel to 0.7, and the shader
     * clamps results to 1.
     */
    var brightness: Float = brightness
        set(value) { field = value; setFloat(uniform("brightness"), value) }

    override fun onInit() { super.onInit(); brightness = brightness }
}

/** Scales each channel's distance from mid grey by [contrast] (0..2, 1 = as is). */
class BBCImageContrastEffect @JvmOverloads constructor(externalSurface: Boolean = false, contrast: Float = 1.0f) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float contrast;", "return (src.rgb - vec3(0.5)) * contrast + vec3(0.5);") {
    /**
     * For example, contrast 2 moves 0.75 to 1.0 and 0.25 to 0.0, while 0.5 stays at 0.5.
     */
    var contrast: Float = contrast
        set(value) { field = value; setFloat(uniform("contrast"), value) }

    override fun onInit() { super.onInit(); contrast = contrast }
}

/** Mixes between grey (0) and the colour (1), or beyond it up to 2. */
class BBCImageSaturationEffect @JvmOverloads constructor(externalSurface: Boolean = false, saturation: Float = 1.0f) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float saturation;", "return mix(vec3(dot(src.rgb, W)), src.rgb, saturation);") {
    /**
     * 0 gives the grey from the weights W, and values above 1 push each channel away from that
     * grey.
     */
    var saturation: Float = saturation
        set(value) { field = value; setFloat(uniform("saturation"), value) }

    override fun onInit() { super.onInit(); saturation = saturation }
}

/** Warms or cools the picture: [temperature] in kelvin (5000 neutral), [tint] green-magenta. */
class BBCImageWhiteBalanceEffect @JvmOverloads constructor(externalSurface: Boolean = false, temperature: Float = 5000f, tint: Float = 0f) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float temperature; uniform lowp float tint;", """
        vec3 warm = vec3(0.93, 0.54, 0.0);
        vec3 warmed = mix(2.0 * src.rgb * warm, 1.0 - 2.0 * (1.0 - src.rgb) * (1.0 - warm), step(0.5, src.rgb));
        return mix(src.rgb, warmed, temperature) + vec3(tint, -tint, tint) * 0.05;""") {
    var temperature: Float = temperature
        set(value) {
            field = value
            // Maps kelvin to the shader's mix factor, with a steeper slope below 5000. 4000 gives
            // -0.4, 5000 gives 0 (no warming) and 6000 gives 0.06. A negative factor moves the
            // colour away from the warmed one.
            setFloat(uniform("temperature"), if (value < 5000f) 0.0004f * (value - 5000f) else 0.00006f * (value - 5000f))
        }
    var tint: Float = tint
        set(value) { field = value; setFloat(uniform("tint"), value / 100f) }

    override fun onInit() { super.onInit(); temperature = temperature; tint = tint }
}

/** A colour laid over the picture, fading from [start] to [end] (distance from [center]). */
class BBCImageColorSpotEffect @JvmOverloads constructor(externalSurface: Boolean = false) :
    BBCImageBlendEffect(externalSurface, "uniform vec2 center; uniform float start; uniform float end; uniform vec4 color;", """
        float amount = clamp((distance(textureCoordinate, center) - start) / (end - start), 0.0, 1.0);
        return mix(src.rgb, color.rgb, amount * color.a);""") {
    /**
     * In texture coordinates, where (0.5, 0.5) is the middle.
     */
    var center: PointF = PointF(0.5f, 0.5f)
        set(value) { field = value; setPoint(uniform("center"), value) }
    /**
     * With start 0.2 and end 0.6, pixels closer than 0.2 to center keep their colour. At 0.4, half
     * of color's alpha is applied, and from 0.6 outwards all of it.
     */
    var start: Float = 0.0f
        set(value) { field = value; setFloat(uniform("start"), value) }
    var end: Float = 1.0f
        set(value) { field = value; setFloat(uniform("end"), value) }
    /**
     * RGBA; the alpha scales how strongly the colour covers.
     */
    var color: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)
        set(value) { field = value; setFloatVec4(uniform("color"), value) }

    override fun onInit() { super.onInit(); center = center; start = start; end = end; color = color }
}

/** Unsharp mask over the four neighbours; [sharpness] -4..4, 0 = as is. */
class BBCImageSharpenEffect @JvmOverloads constructor(externalSurface: Boolean = false) :
    BBCImageBlendEffect(externalSurface, "uniform float sharpness; uniform vec2 texelSize;", """
        vec3 around = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;
        return src.rgb + (src.rgb - around) * sharpness;""") {
    /**
     * Positive values push each pixel away from the average of its four neighbours, and negative
     * values pull it towards that average.
     */
    var sharpness: Float = 0.0f
        set(value) { field = value; setFloat(uniform("sharpness"), value) }

    override fun setOutputSize(width: Int, height: Int) {
        super.setOutputSize(width, height)
        // One pixel in texture coordinates, such as 1/1080 for a width of 1080. Non-positive sizes
        // are skipped to avoid dividing by zero. Until a size is set, the neighbour samples read
        // the pixel itself, so sharpness has no effect.
        if (width > 0 && height > 0) setPoint(uniform("texelSize"), PointF(1f / width, 1f / height))
    }

    override fun onInit() { super.onInit(); sharpness = sharpness }
}

/** Maps each channel through a 256-entry table of 0..255 values. */
class BBCImageIntensityMapEffect @JvmOverloads constructor(externalSurface: Boolean = false) :
    BBCImageBlendEffect(externalSurface, "uniform float newR[256]; uniform float newG[256]; uniform float newB[256];", """
        return vec3(newR[int(src.r * 255.0)], newG[int(src.g * 255.0)], newB[int(src.b * 255.0)]) / 255.0;""") {
    /**
     * A channel value v reads entry int(v * 255), so 0.5 reads entry 127, and the entry is divided
     * by 255. Each table therefore needs all 256 entries.
     */
    var red: FloatArray = FloatArray(0)
        set(value) { field = value; setFloatArray(uniform("newR"), value) }
    var green: FloatArray = FloatArray(0)
        set(value) { field = value; setFloatArray(uniform("newG"), value) }
    var blue: FloatArray = FloatArray(0)
        set(value) { field = value; setFloatArray(uniform("newB"), value) }

    override fun onInit() { super.onInit(); red = red; green = green; blue = blue }
}

/** Raises each channel to the power [gamma]. */
class BBCImageGammaEffect @JvmOverloads constructor(externalSurface: Boolean = false) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float gamma;", "return pow(src.rgb, vec3(gamma));") {
    /**
     * Values above 1 darken mid tones and values below 1 lighten them. For example, gamma 2 turns
     * 0.5 into 0.25.
     */
    var gamma: Float = 1.0f
        set(value) { field = value; setFloat(uniform("gamma"), value) }

    override fun onInit() { super.onInit(); gamma = gamma }
}

/** Multiplies the colour by a 4x4 matrix and adds [colorOffset]; [intensity] mixes the result in. */
class BBCImageColorMatrixEffect @JvmOverloads constructor(externalSurface: Boolean = false, intensity: Float = 1.0f, colorMatrix: FloatArray = IDENTITY) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float colorMatrix[16]; uniform lowp vec4 colorOffset; uniform lowp float intensity;", """
        // The 16 floats arrive as a plain array and fill the matrix column by column.
        mat4 m = mat4(colorMatrix[0], colorMatrix[1], colorMatrix[2], colorMatrix[3], colorMatrix[4], colorMatrix[5],
            colorMatrix[6], colorMatrix[7], colorMatrix[8], colorMatrix[9], colorMatrix[10], colorMatrix[11],
            colorMatrix[12], colorMatrix[13], colorMatrix[14], colorMatrix[15]);
        return mix(src.rgb, (src * m + colorOffset).rgb, intensity);""") {
    /**
     * This mix happens inside effect(), before the effectIntensity mix, so the two factors
     * multiply.
     */
    var intensity: Float = intensity
        set(value) { field = value; setFloat(uniform("intensity"), value) }
    /**
     * Because src multiplies the matrix from the left, each group of four entries yields one
     * output channel: red is src.rgba dotted with entries 0 to 3, green with entries 4 to 7.
     */
    var colorMatrix: FloatArray = colorMatrix
        set(value) { field = value; setFloatArray(uniform("colorMatrix"), value) }
    /**
     * RGBA, added after the matrix product.
     */
    var colorOffset: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)
        set(value) { field = value; setFloatVec4(uniform("colorOffset"), value) }

    override fun onInit() { super.onInit(); intensity = intensity; colorMatrix = colorMatrix; colorOffset = colorOffset }

    companion object {
        /**
         * The identity matrix returns each channel as it came in.
         */
        val IDENTITY = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
    }
}
