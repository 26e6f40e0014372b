// Stand-in for support.app.core.base.context.install.ContextInstaller (not served), which makes the
// code and resources of the app's installed split APKs reachable from an activity's context.
package support.app.core.base.context.install;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ContextInstaller {
    /** True when the context's app has split APKs installed; a single-APK app has nothing to add. */
    public static boolean install(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && info.splitSourceDirs != null && info.splitSourceDirs.length > 0;
    }
}
