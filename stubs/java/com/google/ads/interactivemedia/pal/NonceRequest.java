// Stand-in for PAL's NonceRequest (com.google.ads.interactivemedia.pal, not served; see ConsentSettings): the
// player and session signals a nonce is made for.
package com.google.ads.interactivemedia.pal;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects nonce signals by name in a TreeMap, so their text lists them in name order; build()
 * copies the map, so later builder calls leave a built request unchanged, and NonceLoader hashes
 * that text.
 */
public class NonceRequest {

    /** The signals by name, in a fixed order. */
    final Map<String, Object> signals;

    NonceRequest(Map<String, Object> signals) {
        this.signals = signals;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> signals = new TreeMap<>();

        private Builder put(String name, Object value) {
            signals.put(name, value);
            return this;
        }

        public Builder descriptionURL(String descriptionURL) { return put("descriptionURL", descriptionURL); }
        public Builder playerType(String playerType) { return put("playerType", playerType); }
        public Builder playerVersion(String playerVersion) { return put("playerVersion", playerVersion); }
        public Builder omidVersion(String omidVersion) { return put("omidVersion", omidVersion); }
        public Builder omidPartnerName(String omidPartnerName) { return put("omidPartnerName", omidPartnerName); }
        public Builder omidPartnerVersion(String omidPartnerVersion) { return put("omidPartnerVersion", omidPartnerVersion); }
        public Builder ppid(String ppid) { return put("ppid", ppid); }
        public Builder supportedApiFrameworks(Set<Integer> frameworks) { return put("supportedApiFrameworks", frameworks); }
        public Builder videoPlayerHeight(Integer height) { return put("videoPlayerHeight", height); }
        public Builder videoPlayerWidth(Integer width) { return put("videoPlayerWidth", width); }
        public Builder sessionId(String sessionId) { return put("sessionId", sessionId); }
        public Builder willAdAutoPlay(Boolean willAdAutoPlay) { return put("willAdAutoPlay", willAdAutoPlay); }
        public Builder willAdPlayMuted(Boolean willAdPlayMuted) { return put("willAdPlayMuted", willAdPlayMuted); }

        public NonceRequest build() {
            return new NonceRequest(new TreeMap<>(signals));
        }
    }
}
