// Stand-in for the ad service (not served by any reachable registry): shows and sends no ad.
package com.appsflyer.adx.custom.utils;

import android.content.Context;

public class AppUtils {

    public static void registerAdPotision(Context context, String position) {
    }
}
