// Stand-in for the ad service's request (not the real ad SDK): it carries nothing, since the
// stand-in ads load without a network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The id is dropped here, while the SDK's builder adds it to the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
