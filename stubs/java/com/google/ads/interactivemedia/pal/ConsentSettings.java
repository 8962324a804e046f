// Stand-in for Google's Programmatic Access Library (com.google.ads.interactivemedia.pal, play-services-pal),
// which no registry serves: the user's consent that a nonce loader works under. The stand-in keeps nothing on
// the device, so whether storage is allowed changes nothing.
package com.google.ads.interactivemedia.pal;

public class ConsentSettings {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder allowStorage(boolean allowStorage) {
            return this;
        }

        public ConsentSettings build() {
            return new ConsentSettings();
        }
    }
}
