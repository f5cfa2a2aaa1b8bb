package com.dordaren.picstitch;

import android.content.Context;

import com.dordaren.picstitch.layoutmanagement.CollageTexture;
import com.dordaren.picstitch.model.Texture;

/**
 * What the texture bar (CollageTexture, TextureLayoutAdapter) asks of the collage editor. The
 * implementer must be an Activity.
 */
public interface ICollageActivity {

    enum ACTIVITY_TYPE { PHONE, TABLET }

    Context getCollageActivityContext();

    ACTIVITY_TYPE getActivityType();

    /** Marks the next picked picture as a custom texture instead of a cell's photo. */
    void setImageForTexture(boolean imageForTexture);

    /** Opens the photo picker. */
    void selectPicture();

    /** Custom texture, by its texture id. */
    void updateCustomTextureBackground(int textureId);

    /** Default texture, by its 0-based index. */
    void updateTextureBackground(int index);

    /** Texture of an installed pack. */
    void updateAddonTextureBackground(CollageTexture.TextureDictionary texture);

    void deleteTexture(Texture texture);
}
