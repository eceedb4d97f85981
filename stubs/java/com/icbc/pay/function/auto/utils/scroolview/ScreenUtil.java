// Stand-in for the ICBC pay SDK (com.icbc.pay.function.auto.utils.scroolview.ScreenUtil): screen
// sizes from the system display metrics.
package com.icbc.pay.function.auto.utils.scroolview;

import android.content.res.Resources;

public class ScreenUtil {
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
