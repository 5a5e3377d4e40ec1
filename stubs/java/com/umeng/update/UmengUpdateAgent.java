// Stand-in for the Umeng update service, which no registry serves: every check finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update for " + context.getPackageName() + " (only on wifi: " + updateOnlyWifi + ")");
    }
}
