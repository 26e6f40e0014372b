// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: the placement an ad
// was shown for.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
