/*
 * Slider-driven colour adjustments, each one a fragment-shader body handed to the blend base class
 * along with two more uniforms, intensity and texelSize. The base class keeps intensity in a
 * Kotlin field and writes it to the shader uniform on every set. onInit sends the stored value
 * again once the program exists, and setOutputSize works out the one-pixel step that the
 * neighbourhood samples use. Subclasses differ only in their neutral value and in the GLSL
 * expression that returns the new rgb.
 */
package com.dordaren.reusable.video.filters

import android.graphics.PointF

/**
 * The user's own adjustments ("custom.custom_<name>" in the filter bar), each driven by one slider
 * value [intensity] from 0 to 1. Two-way adjustments are neutral at 0.5, one-way ones at 0.
 */
abstract class BBCImageCustomEffect(externalSurface: Boolean, val neutral: Float, body: String) :
    BBCImageBlendEffect(externalSurface, "uniform lowp float intensity; uniform vec2 texelSize;", body) {

    /**
     * Starts at the subclass's neutral value, so an untouched slider leaves the picture unchanged;
     * the setter pushes every new value straight to the uniform.
     */
    var intensity: Float = neutral
        set(value) { field = value; setFloat(uniform("intensity"), value) }

    override fun setOutputSize(width: Int, height: Int) {
        super.setOutputSize(width, height)
        // The size guard keeps 1f / 0 from producing Infinity; for 1080x1920 the step is about
        // (0.000926, 0.000521) in texture coordinates.
        if (width > 0 && height > 0) setPoint(uniform("texelSize"), PointF(1f / width, 1f / height))
    }

    /**
     * The self-assignment runs the setter after the base init, so a value set before the program
     * existed still reaches the shader.
     */
    override fun onInit() { super.onInit(); intensity = intensity }
}

/**
 * The factor is 2^((intensity - 0.5) * 4): 1/4 at 0, 1 at 0.5, 4 at 1; for example 0.75 doubles
 * every channel.
 */
class BBCImageCustomExposureEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, "return src.rgb * pow(2.0, (intensity - 0.5) * 4.0);")

/**
 * Adds (intensity - 0.5) * 0.6 to each channel, from -0.3 at 0 to +0.3 at 1.
 */
class BBCImageCustomBrightnessEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, "return src.rgb + vec3((intensity - 0.5) * 0.6);")

/**
 * Scales each channel's distance from mid-grey by 2 * intensity: 0 gives flat grey, and at 1 a
 * channel of 0.7 becomes 0.9.
 */
class BBCImageCustomContrastEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, "return (src.rgb - vec3(0.5)) * (intensity * 2.0) + vec3(0.5);")

/** Local contrast: the pixel against its wider neighbourhood. */
class BBCImageCustomStructureEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.0f, """
        vec3 around = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0) * 4.0).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0) * 4.0).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y) * 4.0).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y) * 4.0).rgb) * 0.25;
        return src.rgb + (src.rgb - around) * intensity * 2.0;""")

/** Warmth: towards orange above 0.5, towards blue below. */
class BBCImageCustomWhiteBalanceEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, "return src.rgb + vec3(1.0, 0.3, -1.0) * (intensity - 0.5) * 0.3;")

/**
 * Mixes from the luminance grey (dot with W) to the source by weight 2 * intensity: 0 is
 * greyscale, 0.5 is unchanged, and 1 pushes colours twice as far from grey.
 */
class BBCImageCustomSaturationEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, "return mix(vec3(dot(src.rgb, W)), src.rgb, intensity * 2.0);")

/** Fade: lifts the blacks and flattens the picture. */
class BBCImageCustomHazeEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.0f, "return mix(src.rgb, vec3(0.25) + src.rgb * 0.7, intensity);")

/**
 * The weight is 0 up to luminance 0.5 and rises to 1 at white, so only bright pixels move, by up
 * to ±0.5.
 */
class BBCImageCustomHighlightEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, """
        float luminance = dot(src.rgb, W);
        return src.rgb + vec3((intensity - 0.5) * smoothstep(0.5, 1.0, luminance));""")

/**
 * The mirror of highlights: the weight is 1 at black and falls to 0 at luminance 0.5, so only the
 * dark half moves.
 */
class BBCImageCustomShadowEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.5f, """
        float luminance = dot(src.rgb, W);
        return src.rgb + vec3((intensity - 0.5) * (1.0 - smoothstep(0.0, 0.5, luminance)));""")

/**
 * Darkening begins 0.3 from the centre; a corner (distance about 0.707) gets an amount of about
 * 0.975, so at intensity 1 corners drop to roughly 2.5% brightness.
 */
class BBCImageCustomVignetteEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.0f, """
        float amount = smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));
        return src.rgb * (1.0 - amount * intensity);""")

/**
 * The same unsharp step as structure, but with neighbours one texel away and gain 4, so it works
 * on fine detail rather than a wider area.
 */
class BBCImageCustomSharpenEffect(externalSurface: Boolean) :
    BBCImageCustomEffect(externalSurface, 0.0f, """
        vec3 around = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;
        return src.rgb + (src.rgb - around) * intensity * 4.0;""")
