package com.dravitix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Fonts for TextLabels drawn by libGDX: one BitmapFont per font name, kept in a FontCache. The
 * fonts are libGDX's built-in 15 pixel font; labels scale it to the size they ask for. A null
 * shader draws with the batch's default one.
 */
public class FontManager {
    public static FontManager instance;

    public String currentName = "Helvetica";
    public BitmapFont currentFont;
    public float currentSize = 15.0f;
    public ShaderProgram shader = null;
    public final FontCache cache = new FontCache();

    public FontManager() {
        instance = this;
    }

    public void selectFont(String name, float size) {
        int key = name.hashCode();
        BitmapFont font = cache.fontCache.get(key);
        if (font == null) {
            font = new BitmapFont();
            cache.fontCache.put(key, font);
            cache.keyList.add(key);
        }
        currentName = name;
        currentFont = font;
    }
}
