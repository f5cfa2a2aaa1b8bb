// Stand-in for me.frontback.gpueffect.effects.TwoInputEffect (not served): an effect with a second
// input texture; the renderer itself is not rebuilt (see common/GPUEffect.kt).
package me.frontback.gpueffect.effects

import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect
import me.frontback.gpueffect.common.Texture

open class TwoInputEffect<P : TwoInputEffect.Program>(var texture2: Texture?, program: P) : GPUEffect<P>(program) {

    fun alsoReceives(texture: Texture): TwoInputEffect<P> {
        texture2 = texture
        return this
    }

    override fun destroy() {
        texture2?.destroy()
        super.destroy()
    }

    open class Program(fragmentShader: String) : GLSLProgram(VERTEX_SHADER, fragmentShader) {
        companion object {
            const val VERTEX_SHADER = """
                attribute vec4 position;
                attribute vec4 inputTextureCoordinate;
                attribute vec4 inputTextureCoordinate2;
                varying vec2 textureCoordinate;
                varying vec2 textureCoordinate2;
                void main() {
                    gl_Position = position;
                    textureCoordinate = inputTextureCoordinate.xy;
                    textureCoordinate2 = inputTextureCoordinate2.xy;
                }"""
        }
    }
}
