// Stand-in for AutoLayout (com.zhy.autolayout.utils.AutoUtils): scales design pixels, taken from a
// 1080-px-wide design, to the width of this screen.
package com.zhy.autolayout.utils;

import android.content.res.Resources;

public class AutoUtils {
    private static final int DESIGN_WIDTH = 1080;

    public static int getPercentWidthSize(int val) {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return (int) (val * 1.0f / DESIGN_WIDTH * screenWidth);
    }
}
