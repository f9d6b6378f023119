/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation;

public final class MaxReward {
    public final int amount; public final String label;
    private MaxReward(int amount, String label) { this.amount = amount; this.label = label; }
    public static MaxReward create(int amount, String label) { return new MaxReward(amount, label); }
}
