package com.dordaren.reusable.video.filters

import com.daasuu.mp4compose.filter.GlFilter
import me.frontback.gpueffect.common.Effect
import me.frontback.gpueffect.common.Texture

/**
 * A filter as the user builds it: the chain of a base filter's effects, scaled by [intensity], and
 * after it the user's own adjustments ("custom.custom_<name>"), each switched on with
 * [setCustomActive] and set with [setCustomIntensity]. The chain's input is this effect's input.
 * @param isVideo true when the input is an external OES texture (video frames)
 */
class BBCImageMultiEffect(effects: Array<Effect>, val isVideo: Boolean) : Effect() {

    val effects: List<Effect> = effects.toList()

    /** Each base effect's own strength, as the filter's configuration set it. */
    private val baseIntensities: List<Float> = this.effects.map {
        when (it) {
            is BBCImageBlendEffect -> it.effectIntensity
            is BBCImageLookupEffect -> it.intensity
            else -> 1.0f
        }
    }

    /** The base chain's share of the result, 0 (source) to 1 (full filter). */
    var intensity: Float = 1.0f
        set(value) {
            field = value
            effects.forEachIndexed { index, effect ->
                when (effect) {
                    is BBCImageBlendEffect -> effect.effectIntensity = baseIntensities[index] * value
                    is BBCImageLookupEffect -> effect.intensity = baseIntensities[index] * value
                }
            }
        }

    private val customEffects = LinkedHashMap<String, BBCImageCustomEffect>()
    private val customIntensities = HashMap<String, Float>()
    private val customActive = LinkedHashSet<String>()

    init {
        // Only the first effect of a video chain reads the external texture.
        val external = isVideo && effects.isEmpty()
        customEffects[CUSTOM_PREFIX + "exposure"] = BBCImageCustomExposureEffect(external)
        customEffects[CUSTOM_PREFIX + "brightness"] = BBCImageCustomBrightnessEffect(external)
        customEffects[CUSTOM_PREFIX + "contrast"] = BBCImageCustomContrastEffect(external)
        customEffects[CUSTOM_PREFIX + "structure"] = BBCImageCustomStructureEffect(external)
        customEffects[CUSTOM_PREFIX + "warmth"] = BBCImageCustomWhiteBalanceEffect(external)
        customEffects[CUSTOM_PREFIX + "saturation"] = BBCImageCustomSaturationEffect(external)
        customEffects[CUSTOM_PREFIX + "fade"] = BBCImageCustomHazeEffect(external)
        customEffects[CUSTOM_PREFIX + "highlights"] = BBCImageCustomHighlightEffect(external)
        customEffects[CUSTOM_PREFIX + "shadows"] = BBCImageCustomShadowEffect(external)
        customEffects[CUSTOM_PREFIX + "vignette"] = BBCImageCustomVignetteEffect(external)
        customEffects[CUSTOM_PREFIX + "sharpen"] = BBCImageCustomSharpenEffect(external)
    }

    /** The effects that are drawn, in order: the base chain, then the active adjustments. */
    fun activeEffects(): List<Effect> = effects + customActive.mapNotNull { customEffects[it] }

    fun setCustomIntensity(name: String, value: Float) {
        customIntensities[name] = value
        customEffects[name]?.intensity = value
    }

    fun getCustomIntensity(name: String): Float =
        customIntensities[name] ?: customEffects[name]?.neutral ?: 0.0f

    fun setCustomActive(name: String, active: Boolean) {
        if (active && customEffects.containsKey(name)) customActive.add(name) else customActive.remove(name)
    }

    fun getCustomActive(name: String): Boolean = customActive.contains(name)

    fun hasCustomActive(): Boolean = customActive.isNotEmpty()

    override var rotation: Int = -1
        set(value) {
            field = value
            for (effect in effects + customEffects.values) effect.rotation = value
        }

    override fun receives(texture: Texture?): Effect {
        super.receives(texture)
        activeEffects().firstOrNull()?.receives(texture)
        return this
    }

    override fun init() {
        for (effect in activeEffects()) effect.init()
        super.init()
    }

    override fun setOutputSize(width: Int, height: Int) {
        super.setOutputSize(width, height)
        for (effect in activeEffects()) effect.setOutputSize(width, height)
    }

    override fun draw() {
        for (effect in activeEffects()) effect.draw()
    }

    override fun destroy() {
        for (effect in effects + customEffects.values) effect.destroy()
        super.destroy()
    }

    /** The chain as video composer filters, for the video path. */
    fun getGlFilters(): List<GlFilter> = activeEffects().mapIndexedNotNull { index, effect ->
        effect.getGlFilterWrapper(isVideo && index == 0, isVideo && index == 0)
    }

    companion object {
        const val CUSTOM_PREFIX = "custom.custom_"
    }
}
