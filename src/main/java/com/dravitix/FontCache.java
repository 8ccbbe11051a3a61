/*
 * Holds BitmapFont objects keyed by int beside an IntArray of keys; both start empty.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

public class FontCache {

    public final IntMap<BitmapFont> fontCache = new IntMap<>();

    public final IntArray keyList = new IntArray();

}
