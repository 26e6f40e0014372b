// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: an ad the network
// filled. Only a test makes one (IronSource.giveAd); the stand-in has none of its own.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;
    private final double revenue;

    public AdInfo(String adNetwork, double revenue) {
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }
}
