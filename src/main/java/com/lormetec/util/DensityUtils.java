/*
 * Converts dp to whole pixels by scaling with ScreenUtils.screenDensity and adding 0.5 before
 * truncating, so 3 dp at density 1.5 gives 5.
 */
package com.lormetec.util;

public class DensityUtils {


    /**
     * 根据dp转成px
     */
    public static int dpToPx(float dp) {

        return (int) (dp * ScreenUtils.screenDensity + 0.5f);

    }


}
