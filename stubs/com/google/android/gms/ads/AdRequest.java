/*
 * Stand-in for the ad SDK's AdRequest: ad services are not rebuilt here, and nothing sends a
 * request anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
