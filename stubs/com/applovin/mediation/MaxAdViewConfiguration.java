/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    public enum AdaptiveType { ANCHORED, INLINE, NONE }
    public final AdaptiveType adaptiveType;
    private MaxAdViewConfiguration(AdaptiveType t) { adaptiveType = t; }
    public static Builder builder() { return new Builder(); }
    public static final class Builder {
        private AdaptiveType type = AdaptiveType.NONE;
        public Builder setAdaptiveType(AdaptiveType t) { type = t; return this; }
        public MaxAdViewConfiguration build() { return new MaxAdViewConfiguration(type); }
    }
}
