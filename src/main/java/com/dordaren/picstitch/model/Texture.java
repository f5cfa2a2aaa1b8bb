package com.dordaren.picstitch.model;

/**
 * A background texture. Default textures name files in the assets; custom ones (photos the user
 * picked) name files in the app's files dir.
 */
public class Texture {
    public int id;
    public String pathName;
    public String thumbnailPathName;
    public boolean isCustom;

    public Texture(int id, String pathName, String thumbnailPathName, boolean isCustom) {
        this.id = id;
        this.pathName = pathName;
        this.thumbnailPathName = thumbnailPathName;
        this.isCustom = isCustom;
    }
}
