package app.permission;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Class to detect if the application is running as an Instant App.
 */
public class InstantAppDetector {

    /**
     * Cache keyed by application context; synchronized guards this pair of static fields together.
     */
    private static Context cachedContext = null;
    private static Boolean cachedInstantApp = null;

    /**
     * Checks if the application is running on Instant App.
     * <p><b>Note</b>: This method caches the result for the application context.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (cachedContext == null || cachedInstantApp == null || cachedContext !=
                applicationContext) {
            // Cleared first, so a throw during detection leaves no stale answer.
            cachedInstantApp = null;
            if (PlatformVersion.isAtLeastO()) {
                cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    // Older platforms: an Instant App is detected by the presence of this runtime class
                    final String instantAppsRuntime =
                            "com.google.android.instantapps.supervisor.InstantAppsRuntime";
                    // Uses the caller's class loader, not the application context's.
                    context.getClassLoader().loadClass(instantAppsRuntime);
                    cachedInstantApp = true;
                } catch (ClassNotFoundException e) {
                    cachedInstantApp = false;
                }
            }
            // Stored last, so a later call with the same application context reuses the answer.
            cachedContext = applicationContext;
        }
        return cachedInstantApp;
    }

}
