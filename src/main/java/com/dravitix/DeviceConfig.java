package com.dravitix;

/**
 * Build switches for the road and hero art: tuning marks, road decorations and the alternative
 * promo label style.
 */
public class DeviceConfig {
    public static boolean tuneEnabled = false;
    public static boolean tuningMode = false;
    public static boolean roadDecorations = true;
    public static boolean altPromoStyle = false;
}
