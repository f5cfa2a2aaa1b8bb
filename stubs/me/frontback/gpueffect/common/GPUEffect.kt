// Stand-in for me.frontback.gpueffect (GPUEffect, a GPUImage port; not served by any registry):
// GL rendering is a renderer and is not rebuilt here. Effects, programs and textures keep their
// state (inputs, sizes, uniform values by location) so the project's code runs; nothing is drawn,
// and getBitmap() hands back the unrendered input pixels.
package me.frontback.gpueffect.common

import android.graphics.Bitmap
import android.graphics.PointF
import com.daasuu.mp4compose.filter.GlFilter

abstract class Texture {
    var id: Int = 0
    var width: Int = 0
    var height: Int = 0
    var isInitialized: Boolean = false
        protected set

    open fun init(width: Int, height: Int) {
        if (width > 0) this.width = width
        if (height > 0) this.height = height
        isInitialized = true
    }

    open fun destroy() {
        isInitialized = false
    }
}

open class BitmapTexture(val bitmap: Bitmap, val recycleOnDestroy: Boolean = false) : Texture() {
    init {
        width = bitmap.width
        height = bitmap.height
    }

    override fun destroy() {
        super.destroy()
        if (recycleOnDestroy && !bitmap.isRecycled) bitmap.recycle()
    }
}

/** The input slot of an effect. */
class Input(val texture: Texture?) {
    fun destroy() {
        texture?.destroy()
    }
}

class FrameBuffer(val texture: Texture)

/** Hands out frame buffers (pooled) for chained filters. */
class FBOProvider {
    private val pool = ArrayList<FrameBuffer>()

    fun acquireFor(filter: GlFilter): FrameBuffer {
        return if (pool.isEmpty()) FrameBuffer(object : Texture() {}) else pool.removeAt(pool.size - 1)
    }

    fun release(buffer: FrameBuffer?) {
        if (buffer != null) pool.add(buffer)
    }

    fun destroy() {
        pool.clear()
    }
}

open class GLSLProgram(
    val vertexShader: String = DEFAULT_VERTEX_SHADER,
    val fragmentShader: String = DEFAULT_FRAGMENT_SHADER
) {
    private val locations = LinkedHashMap<String, Int>()
    var programId: Int = 0
        private set

    fun init() {
        onInitialized(1)
    }

    open fun onInitialized(programId: Int) {
        this.programId = programId
    }

    fun loadUniformLocation(name: String): Int = locations.getOrPut(name) { locations.size + 1 }

    companion object {
        const val DEFAULT_VERTEX_SHADER = """
            attribute vec4 position;
            attribute vec4 inputTextureCoordinate;
            varying vec2 textureCoordinate;
            void main() {
                gl_Position = position;
                textureCoordinate = inputTextureCoordinate.xy;
            }"""
        const val DEFAULT_FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            void main() {
                gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
            }"""
    }
}

abstract class Effect {
    var input: Input? = null
        protected set
    /** Upstream Rotation values: -1 none, -90/-180/-270 the upside-down turns. */
    open var rotation: Int = -1
    var outputWidth: Int = 0
        private set
    var outputHeight: Int = 0
        private set
    var isInitialized: Boolean = false
        private set

    open fun receives(texture: Texture?): Effect {
        input = Input(texture)
        return this
    }

    open fun receives(bitmap: Bitmap): Effect = receives(BitmapTexture(bitmap))

    open fun init() {
        isInitialized = true
        onInit()
    }

    open fun onInit() {}

    open fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    /** Renderer stand-in: nothing is drawn. */
    open fun draw() {}

    open fun destroy() {
        isInitialized = false
    }

    /** Renderer stand-in: the unrendered input pixels, as a new bitmap. */
    open fun getBitmap(): Bitmap? {
        val texture = input?.texture
        return if (texture is BitmapTexture) texture.bitmap.copy(Bitmap.Config.ARGB_8888, true) else null
    }

    open fun getGlFilterWrapper(isExternalVertex: Boolean, isExternalFragment: Boolean): GlFilter? = null
}

open class GPUEffect<P : GLSLProgram>(val program: P) : Effect() {
    /** Uniform values by location, as they would be uploaded. */
    val uniforms = HashMap<Int, Any>()

    override fun init() {
        program.init()
        super.init()
    }

    fun setFloat(location: Int, value: Float) { uniforms[location] = value }
    fun setFloatArray(location: Int, value: FloatArray) { uniforms[location] = value }
    fun setFloatVec4(location: Int, value: FloatArray) { uniforms[location] = value }
    fun setPoint(location: Int, value: PointF) { uniforms[location] = value }
    fun setInteger(location: Int, value: Int) { uniforms[location] = value }
}
