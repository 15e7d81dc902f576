/*
 * Wraps PackageManager, AppOpsManager and permission calls on one stored Context, so callers can
 * ask about packages, permissions and the identity of a Binder caller. Each method queries the
 * system anew. Only the instant-app check for this app's own uid goes through the cached
 * InstantAppDetector.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageChecker {
    private final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }


    public int checkCallingPermission(String permission) {
        // Passes if either the current IPC caller or this app itself holds the permission. It
        // returns PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkCallingOrSelfPermission(permission);
    }


    public int checkPermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }


    public ApplicationInfo getApplicationInfo(final String packageName, final int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    // Always requests the package signatures; the flags and uid arguments are not used.
    public final PackageInfo getSignedPackageInfo(String packageName, int flags, int uid) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }

    public boolean isCallerInstantApp() {
        // A caller with this app's own uid, which includes a call not made over Binder, uses the
        // cached detector. For another uid on Android O and later, the uid is mapped to a package
        // name and checked. An unknown uid or an older platform yields false.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppDetector.isInstantApp(context);
        }
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    @TargetApi(19)
    public final boolean isCallerPackage(int callingUid, String packageName) {
        // Before KitKat, the name must appear among the packages sharing the uid. A null name or a
        // null list gives false.
        if (!PlatformVersion.isAtLeastKitKat()) {
            String[] packagesForUid = getPackagesForUid(callingUid);
            if (packageName != null && packagesForUid != null) {
                for (int i = 0; i < packagesForUid.length; i++) {
                    if (packageName.equals(packagesForUid[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
        // From KitKat on, checkPackage throws SecurityException when the package does not belong
        // to the uid, which maps to false.
        try {
            ((AppOpsManager) context.getSystemService("appops")).checkPackage(callingUid,
                    packageName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }


    public final String[] getPackagesForUid(int uid) {
        return context.getPackageManager().getPackagesForUid(uid);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }


    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Looks up ApplicationInfo with no flags only to get the label. An unknown package throws
        // NameNotFoundException.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }


}
