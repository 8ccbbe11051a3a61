package com.dravitix;

/**
 * Device-dependent switches of the road and the runners. Nothing turns them on, so the plain
 * look is kept.
 */
public class DeviceConfig {
    public static boolean tuneEnabled = false;
    public static boolean tuningMode = false;
    public static boolean roadDecorations = false;
    public static boolean altPromoStyle = false;
}
