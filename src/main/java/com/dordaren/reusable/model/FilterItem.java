/*
 * Plain data holders for filter configs. Each FilterConfig subclass carries one processor type's
 * settings as public fields, and FilterColor, FilterShape and HistMap are reused inside them.
 * Field initialisers are the values a config keeps when a field is never assigned. Fields without
 * an initialiser stay null, so readers must allow for that.
 */
package com.dordaren.reusable.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The processors of a filter pack's filter, as FilterParser reads them from the pack's JSON. Each
 * config becomes one or more effects in FilterParser.effectsFromConfig.
 */
public class FilterItem {

    /** Base of every processor config. */
    public static class FilterConfig {
        /** Thumbnail path of a custom adjustment's button. */
        public String customThumbnail;
        /** An additive config adds to the selected filter instead of replacing it. */
        public boolean isAdditive = false;
    }

    /**
     * Starts as opaque black: alpha 255, red, green and blue 0.
     */
    public static class FilterColor {
        public Integer a = 255;
        public Integer r = 0;
        public Integer g = 0;
        public Integer b = 0;
    }

    /**
     * Only vignetteScale has a default (1); the offsets, shapeMode and scaling stay null until
     * assigned.
     */
    public static class FilterShape {
        public Float dx;
        public Float dy;
        public Float vignetteScale = 1f;
        public String shapeMode;
        public String scaling;
    }

    /** Per-channel tables of 0..255 values. */
    public static class HistMap {
        /**
         * The tables start empty rather than null, so a config with no tables yields zero-length
         * arrays.
         */
        public float[] r = new float[0];
        public float[] g = new float[0];
        public float[] b = new float[0];
    }

    public static class LookupFilter extends FilterConfig {
        public String imageLookupFileName;
        public String videoLookupFileName;
        public Float intensity = 1f;
        /**
         * Holds a decoded bitmap next to the file names; nothing here fills it.
         */
        public Bitmap imageLookupBitmap;
    }

    public static class AdjustmentsFilter extends FilterConfig {
        public Float alpha = 1f;
        /**
         * Brightness, contrast and saturation start at 50 and warmth at 55, while alpha starts at
         * 1.
         */
        public Float brightness = 50f;
        public Float contrast = 50f;
        public Float saturation = 50f;
        public Float warmth = 55f;
        public String blendMode;
    }

    public static class VignetteFilter extends FilterConfig {
        public String blendMode;
        public FilterColor color = new FilterColor();
        public FilterShape shape = new FilterShape();
    }

    public static class BlendWithColorFilter extends FilterConfig {
        public Float alpha = 1f;
        public String blendMode;
        public FilterColor color = new FilterColor();
    }

    public static class IntensityMapFilter extends FilterConfig {
        public Float alpha = 1f;
        public String blendMode;
        public HistMap histMap = new HistMap();
    }

    public static class HistogramMappingFilter extends FilterConfig {
        public HistMap histMap = new HistMap();
    }

    public static class SharpnessFilter extends FilterConfig {
        public Float alpha = 1f;
        /**
         * The amount starts at 0.
         */
        public Float amount = 0f;
        public String blendMode;
    }

    public static class GammaFilter extends FilterConfig {
        /**
         * Starts at 1, the exponent that leaves values unchanged.
         */
        public Float gamma = 1f;
    }

    public static class NoiseFilter extends FilterConfig {
        public Float intensity = 0f;
    }

    public static class ContrastFilter extends FilterConfig {
        public Float value = 1f;
    }

    /** Operations by name: a Float (saturation, brightness, contrast, gain) or a List of Float (hardSet). */
    public static class ColorMatrixTransform extends FilterConfig {
        public String blendMode;
        /**
         * Values are untyped, so a reader has to check each one's type: a Float, or a List of
         * Float for hardSet.
         */
        public Map<String, Object> operations = new HashMap<>();
    }

    public static class FlareFilter extends FilterConfig {
        public String blendMode;
        public String type;
        public FilterColor color = new FilterColor();
        /**
         * The four offsets have no default and stay null unless set; fScale starts at 1.
         */
        public Float dsx;
        public Float dsy;
        public Float dx;
        public Float dy;
        public Float fScale = 1f;
    }

    /**
     * This class and the BBCCustom classes after it add no fields. The class itself names the
     * adjustment, and only customThumbnail and isAdditive come from the base.
     */
    public static class BBCCustomExposureFilter extends FilterConfig {
    }

    public static class BBCCustomBrightnessFilter extends FilterConfig {
    }

    public static class BBCCustomContrastFilter extends FilterConfig {
    }

    public static class BBCCustomStructureFilter extends FilterConfig {
    }

    public static class BBCCustomWarmthFilter extends FilterConfig {
    }

    public static class BBCCustomSaturationFilter extends FilterConfig {
    }

    public static class BBCCustomFadeFilter extends FilterConfig {
    }

    public static class BBCCustomHighlightsFilter extends FilterConfig {
    }

    public static class BBCCustomShadowsFilter extends FilterConfig {
    }

    /**
     * Unlike VignetteFilter, this class carries no color or shape of its own.
     */
    public static class BBCCustomVignetteFilter extends FilterConfig {
    }

    public static class BBCCustomSharpenFilter extends FilterConfig {
    }
}
