package com.dordaren.picstitch.model;

/**
 * Border width, corner radius, background colour and texture of the collage, as the layout former
 * holds them.
 */
public class CollageBorderAttributes {
    public int Scale;
    public float CornerRadius;
    public int TextureId;
    public CollageColorAttributes Color;

    public int getConvertedScale() {
        return Scale;
    }

    public void setConvertedScale(int scale) {
        Scale = scale;
    }

    public float getConvertedCornerRadius() {
        return CornerRadius;
    }

    public void setConvertedCornerRadius(float cornerRadius) {
        CornerRadius = cornerRadius;
    }

    public int getTextureId() {
        return TextureId;
    }

    public void setTextureId(int textureId) {
        TextureId = textureId;
    }
}
