// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: impression events.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
