// Stand-in for Umeng's update SDK, which no registry serves: no update service is asked, so no
// update is ever offered.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
