package com.dravitix;

/**
 * Prices of the snail shop's two paid packs as the store gives them; null until it has.
 */
public class ShopData {
    public static final ShopData current = new ShopData();
    public String primaryLabel;
    public String secondaryLabel;
}
