package com.dordaren.picstitch.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The textures the texture bar offers: the default ones shipped in the assets (ids 1..n, files
 * textures/texture_n.png) and the user's custom ones, kept in the preferences "customTextures".
 */
public class Textures {
    public static final int DEFAULT_TEXTURE_COUNT = 4;
    /** Custom texture ids start here, above the default ones. */
    private static final int CUSTOM_ID_START = 1000;
    private static final String PREFS = "customTextures";
    private static final String KEY = "list";

    public List<Texture> defaultTextureList = new ArrayList<>();
    public List<Texture> customTextureList = new ArrayList<>();

    public Textures() {
        for (int i = 1; i <= DEFAULT_TEXTURE_COUNT; i++) {
            String path = "textures/texture_" + i + ".png";
            defaultTextureList.add(new Texture(i, path, path, false));
        }
    }

    public Texture textureById(int id) {
        for (Texture texture : customTextureList) {
            if (texture.id == id) return texture;
        }
        for (Texture texture : defaultTextureList) {
            if (texture.id == id) return texture;
        }
        return null;
    }

    public void loadCustomTextures(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        customTextureList = new ArrayList<>();
        if (json != null) {
            List<Texture> list = new Gson().fromJson(json, new TypeToken<List<Texture>>() {}.getType());
            if (list != null) customTextureList.addAll(list);
        }
    }

    private void saveCustomTextures(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, new Gson().toJson(customTextureList)).apply();
    }

    /**
     * Registers a texture whose image and thumbnail files (names relative to the files dir) were
     * written by the caller.
     */
    public Texture addCustomTexture(Context context, String pathName, String thumbnailPathName) {
        int id = CUSTOM_ID_START;
        for (Texture texture : customTextureList) {
            id = Math.max(id, texture.id + 1);
        }
        Texture texture = new Texture(id, pathName, thumbnailPathName, true);
        customTextureList.add(texture);
        saveCustomTextures(context);
        return texture;
    }

    public void deleteCustomTexture(Context context, Texture texture) {
        if (texture == null || !customTextureList.remove(texture)) return;
        new File(context.getFilesDir(), texture.pathName).delete();
        new File(context.getFilesDir(), texture.thumbnailPathName).delete();
        saveCustomTextures(context);
    }
}
