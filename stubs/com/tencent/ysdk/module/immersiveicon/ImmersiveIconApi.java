package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): the floating icon's features (forum "bbs", video player "vplayer"). Here each feature is only
 * logged under the tag "YSDK".
 */
public final class ImmersiveIconApi {
    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String feature) {
        Log.i("YSDK", "performFeature " + feature);
    }
}
