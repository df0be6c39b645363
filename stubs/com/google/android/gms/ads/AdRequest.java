// Stand-in for the ad service's AdRequest, which is not served here: it carries nothing, since no
// ad is requested from anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is dropped; the real builder marks that device as a test device.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
