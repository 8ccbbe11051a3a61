/*
 * Loads texture atlases into one shared map from region name to Sprite, sizes BodyPart actors from
 * those sprites, and keeps a small cache of standalone textures. loadAtlases must run before
 * anything else here: it picks the "hd" or "sd" art set, sets the matching density scale, and
 * creates the sprites map that loadAtlas fills and getSprite reads. loadTexture also reads
 * densitySuffix to build its file name. cacheTexture holds up to 16 textures and uses textureOrder
 * to drop keys in the order they were added.
 */
package com.dravitix;

import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayDeque;

public class GameAssets {
    /**
     * Density factor applied by sizeActor on top of the grid sizes. loadAtlases sets it to 0.75
     * for "hd" art and 1.5 for "sd" art.
     */
    public static float scale = 0.75f;
    /**
     * Null until loadAtlases runs, so any lookup before then fails.
     */
    public static ObjectMap<String, Sprite> sprites;
    public static String densitySuffix;
    public static final ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
    /**
     * Keys of the texture cache in insertion order. The head of the deque is the next key to be
     * evicted.
     */
    public static final ArrayDeque<String> textureOrder = new ArrayDeque<String>(16);


    public static void loadAtlases() {
        // A low-RAM device gets the "sd" art even on tablets.
        if (Dimens.isTablet && LocalSettings.instance.isLowRamDevice() == false) {
            densitySuffix = "hd";
            scale = 0.75f;
        } else {
            densitySuffix = "sd";
            scale = 1.5f;
        }
        // A fresh map on each call, so reloading drops sprites from earlier loads.
        sprites = new ObjectMap<String, Sprite>();
        loadAtlas("image/a_bg_snails_" + densitySuffix + ".atlas");
        loadAtlas("image/a_" + densitySuffix + "_gui_btns.atlas");
        loadAtlas("image/a_" + densitySuffix + "_gui_game.atlas");
        loadAtlas("image/a_" + densitySuffix + "_gui_menu.atlas");
        loadAtlas("image/a_" + densitySuffix + "_gui_shop.atlas");
        loadAtlas("image/a_" + densitySuffix + "_maze.atlas");
        loadAtlas("image/a_" + densitySuffix + "_runers.atlas");
        loadAtlas("image/a_" + densitySuffix + "_runers_faces.atlas");
        loadAtlas("image/a_" + densitySuffix + "_popups.atlas");
        loadAtlas("image/a_" + densitySuffix + "_popups_help.atlas");
        // These atlases have no density suffix and are loaded whatever the device.
        loadAtlas("image/world_map.atlas");
        loadAtlas("image/main_map.atlas");
        loadAtlas("image/level_maps.atlas");
        loadAtlas("image/progress_map.atlas");
        loadAtlas("image/fail_map.atlas");
        loadAtlas("image/top_p.atlas");
        loadAtlas("image/settings_map.atlas");
        loadAtlas("image/character_map.atlas");
        loadAtlas("image/run_players.atlas");
        loadAtlas("image/char_faces.atlas");
        loadAtlas("image/road_map.atlas");
        loadAtlas("image/tutorial_map.atlas");
        loadAtlas("image/dialog_u_char.atlas");
        loadAtlas("image/dialog_world_u.atlas");
    }

    /**
     * Regions are added in atlas order. A later atlas can reuse a name, and that clash is resolved
     * by the suffix scheme below.
     */
    public static void loadAtlas(String filePath) {
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(filePath));
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            Sprite sprite = toSprite(region);

            // Duplicate region names get numbered suffixes (_0, _1, _2, ...)
            if (sprites.containsKey(region.name)) {
                if (sprites.containsKey(region.name + "_0")) {
                    int num = 2;
                    while (sprites.containsKey(region.name + "_" + num)) num++;
                    sprites.put(region.name + "_" + num, sprite);
                } else {
                    sprites.put(region.name + "_0", sprites.get(region.name));
                    sprites.put(region.name + "_1", sprite);
                }
            } else {
                sprites.put(region.name, sprite);
            }
        }
    }

    /**
     * A region whose packed size equals its original size had no whitespace stripped, so a plain
     * Sprite is enough. Otherwise AtlasSprite is used because it keeps the original size and the
     * packing offsets.
     */
    public static Sprite toSprite(TextureAtlas.AtlasRegion region) {
        if (region.packedWidth == region.originalWidth && region.packedHeight == region.originalHeight) {
            if (!region.rotate) return new Sprite(region);
            // The packer stored this region turned sideways. Width and height are swapped and the
            // texture coordinates are turned 90 degrees so it draws upright.
            Sprite s = new Sprite(region);
            s.setBounds(0, 0, region.getRegionHeight(), region.getRegionWidth());
            s.rotate90(true);
            return s;
        }
        return new TextureAtlas.AtlasSprite(region);
    }

    public static void sizeActor(BodyPart group, String path, float scale, boolean isGridBased) {
        sizeActor(group, path, scale, isGridBased, 0.5f, 0.5f);
    }

    /**
     * The region's own size is scaled on both axes by the scale argument and the density scale.
     * Width is also multiplied by the grid unit and height by the lane height. With "hd" (0.75)
     * and scale 1, a width w becomes w × gridUnit × 0.75.
     */
    public static void sizeActor(BodyPart group, String path, float scale, boolean isGridBased, float originX, float originY) {
        group.setRegionByName(path);
        group.setOriginRatio(originX, originY);
        group.setWidth(group.getWidth() * scale * Dimens.gridUnit * GameAssets.scale);
        group.setHeight(group.getHeight() * scale * Dimens.laneHeight * GameAssets.scale);
    }

    public static Sprite getSprite(String name) {
        return sprites.get(name);
    }

    public static Sprite findSprite(String name) {
        return getSprite(name);
    }

    public static void cacheTexture(String key, Texture texture) {
        // While 16 keys are stored, the oldest key is removed from both the map and the deque
        // before the new texture is added.
        while (textureOrder.size() >= 16) {
            if (Build.VERSION.SDK_INT >= 9) {
                textures.remove(textureOrder.getFirst());
                textureOrder.removeFirst();
            }
        }
        textures.put(key, texture);
        if (Build.VERSION.SDK_INT >= 9) textureOrder.addLast(key);
    }

    public static Texture getCachedTexture(String key) {
        // Returns null when the key is not cached.
        return textures.get(key, null);
    }

    public static Texture loadTexture(String path) {
        try {
            // Path "bg" on "sd" art opens "image/bg_sd.png". Linear filtering smooths the texture
            // when it is drawn at a scaled size.
            Texture t = new Texture(Gdx.files.internal("image/" + path + "_" + densitySuffix + ".png"));
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return t;
        } catch (Exception e) {
            // On failure the error is logged and null is returned, so callers must check the
            // result.
            GameLog.logError("Cannot dpGet: " + path, e);
            return null;
        }
    }
}
