package com.dordaren.reusable.video.filters

import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect

/**
 * Draws video frames (external OES texture) as they are, at the given [opacity]: the default chain
 * of the video preview.
 */
class BBCVideoOpacityEffect @JvmOverloads constructor(opacity: Float = 1.0f) :
    GPUEffect<GLSLProgram>(GLSLProgram(fragmentShader = """
        #extension GL_OES_EGL_image_external : require
        precision mediump float;
        varying highp vec2 textureCoordinate;
        uniform samplerExternalOES inputImageTexture;
        uniform lowp float $OPACITY;
        void main() {
            vec4 color = texture2D(inputImageTexture, textureCoordinate);
            gl_FragColor = vec4(color.rgb, color.a * $OPACITY);
        }""")) {

    var opacity: Float = opacity
        set(value) { field = value; setFloat(program.loadUniformLocation(OPACITY), value) }

    override fun onInit() { opacity = opacity }

    companion object {
        const val OPACITY = "opacity"
    }
}
