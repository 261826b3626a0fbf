package com.zenbevio.secure.custom.widget;

import java.util.List;

public class LLLockPatternUtils {

    /** A gesture as the pay server takes it: the numbers of its points in order, "1478". */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder text = new StringBuilder();
        for (Cell cell : pattern) {
            text.append(cell.number());
        }
        return text.toString();
    }
}
