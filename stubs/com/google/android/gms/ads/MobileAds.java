// Stand-in for the ad service's start-up call, which is not served here: there is no service to
// start, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
