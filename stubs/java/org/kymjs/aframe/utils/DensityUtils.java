// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.utils;

import android.content.Context;

public class DensityUtils {
    public static int dip2px(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }
}
