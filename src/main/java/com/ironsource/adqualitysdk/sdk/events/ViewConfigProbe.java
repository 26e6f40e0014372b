/*
 * Holds no state. The constructor reads the application context, and the static initializer calls
 * a few framework static methods and computes values from branchSeed, discarding every result.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class ViewConfigProbe {
    private static int branchSeed;

    public ViewConfigProbe(Context context) {
        context.getApplicationContext();
    }

    static void initStatics() {
    }

    static {
        initStatics();
        ExpandableListView.getPackedPositionForGroup(0);
        ViewConfiguration.getPressedStateDuration();
        int i = branchSeed + 3;
        int i1 = i % 128;
        int i2 = i % 2;
    }
}
