package com.zenbevio.secure.custom.util;

/**
 * Text sizes of the pay screens are given in pixels of their 1.5x design; a screen that scales text
 * by scaledDensity gets the same physical size.
 */
public class DensityUtils {
    private static final float DESIGN_DENSITY = 1.5f;

    public static float scaleTextSize(float designPixels, float scaledDensity) {
        return designPixels / DESIGN_DENSITY;
    }
}
