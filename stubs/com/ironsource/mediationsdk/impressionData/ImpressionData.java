// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: the data of one
// ad impression, as the SDK reports it when an ad is shown.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public JSONObject getAllData() {
        return allData;
    }
}
