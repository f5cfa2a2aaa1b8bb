/*
 * Performs a 64-step colour cube lookup. The blue channel picks two neighbouring 64x64 tiles, red
 * and green give the position inside each tile, and the two samples are blended by the fractional
 * part of blue. The Kotlin side only builds the shader text for plain or external-OES input and
 * keeps intensity in step with its uniform.
 */
package com.dordaren.reusable.video.filters

import me.frontback.gpueffect.common.Texture
import me.frontback.gpueffect.effects.TwoInputEffect

/**
 * Colour lookup through a 512x512 LUT image (8x8 tiles of 64x64, the second input), mixed with the
 * source by [intensity].
 * @param externalSurface true when the input is an external OES texture (video frames)
 */
class BBCImageLookupEffect @JvmOverloads constructor(val externalSurface: Boolean = false, lookup: Texture? = null) :
    TwoInputEffect<BBCImageLookupEffect.Program>(lookup, Program(shader(externalSurface))) {

    /**
     * 1 means the full lookup colour and 0 the clamped source; every set writes the uniform
     * through the program's location lookup.
     */
    var intensity: Float = 1.0f
        set(value) { field = value; setFloat(program.loadUniformLocation(INTENSITY), value) }

    /**
     * Re-sends the stored value once the program exists.
     */
    override fun onInit() { intensity = intensity }

    class Program(fragmentShader: String) : TwoInputEffect.Program(fragmentShader)

    companion object {
        /**
         * The same name is used in the GLSL declaration and in the setter's lookup, so the two
         * cannot drift apart.
         */
        const val INTENSITY = "intensity"

        /**
         * For b = 0.5, blueColor is 31.5: tile 31 (x 7, y 3) and tile 32 (x 0, y 4) are mixed half
         * and half. The 0.5/512 offset and the 0.125 - 1/512 span keep red and green samples on
         * texel centres inside a tile, so filtering does not bleed into the next tile.
         */
        fun shader(externalSurface: Boolean): String =
            (if (externalSurface) "#extension GL_OES_EGL_image_external : require\n" else "") + """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform ${if (externalSurface) "samplerExternalOES" else "sampler2D"} inputImageTexture;
            uniform sampler2D inputImageTexture2;
            uniform lowp float $INTENSITY;
            void main() {
                highp vec4 textureColor = clamp(texture2D(inputImageTexture, textureCoordinate), 0.0, 1.0);
                highp float blueColor = textureColor.b * 63.0;
                highp vec2 quad1;
                quad1.y = floor(floor(blueColor) / 8.0);
                quad1.x = floor(blueColor) - (quad1.y * 8.0);
                highp vec2 quad2;
                quad2.y = floor(ceil(blueColor) / 8.0);
                quad2.x = ceil(blueColor) - (quad2.y * 8.0);
                highp vec2 texPos1 = (quad1 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.rg);
                highp vec2 texPos2 = (quad2 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.rg);
                lowp vec4 newColor = mix(texture2D(inputImageTexture2, texPos1), texture2D(inputImageTexture2, texPos2), fract(blueColor));
                gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.a), $INTENSITY);
            }"""
    }
}
