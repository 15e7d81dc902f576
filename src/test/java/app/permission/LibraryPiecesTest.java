/*
 * Checks PackageChecker and InstantAppDetector against Robolectric's package manager. The tests
 * cover permission lookups for another installed package, label and package-info lookups, whether
 * a uid belongs to a package, permission checks on the calling process and instant-app detection
 * for the caller. install adds one package that requests two permissions, grants only the first,
 * and can mark the package instant. The last test shows InstantAppDetector keeps its first answer
 * for the process.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * The privateFlags bit these tests set and clear to mark an application as instant.
     */
    private static final int INSTANT = 1 << 7;
    private static final String CAMERA = "android.permission.CAMERA", AUDIO = "android.permission.RECORD_AUDIO";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private final PackageChecker checker = new PackageChecker(app);

    private void install(boolean instant) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Other";
        info.applicationInfo.privateFlags = instant ? INSTANT : 0;
        info.requestedPermissions = new String[] {CAMERA, AUDIO};
        // Flags pair with requestedPermissions by index: CAMERA is granted, while RECORD_AUDIO is
        // requested but not granted.
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0};
        packages.installPackage(info);
    }

    @Test
    public void checkerLooksUpAnInstalledPackage() throws Exception {
        install(false);
        assertEquals(PackageManager.PERMISSION_GRANTED, checker.checkPermission(CAMERA, "com.example.other"));
        assertEquals("Other", checker.getApplicationLabel("com.example.other").toString());
        // Own uid and own package match. The next test shows the same uid is refused for another
        // package and for one that isn't installed.
        assertTrue(checker.isCallerPackage(Process.myUid(), app.getPackageName()));
        assertFalse(checker.isCallerInstantApp());
    }

    @Test
    public void deniedAndUnknownLookUpsAndOtherCallers() {
        install(true);
        assertEquals(PackageManager.PERMISSION_DENIED, checker.checkPermission(AUDIO, "com.example.other"));
        assertThrows(PackageManager.NameNotFoundException.class, () -> checker.getPackageInfo("com.example.missing", 0));
        assertFalse(checker.isCallerPackage(Process.myUid(), "com.example.other"));
        assertFalse(checker.isCallerPackage(Process.myUid(), "com.example.missing"));
        // The calling process is this app, which hasn't been granted CAMERA yet; granting it
        // through the application shadow turns the answer to granted.
        assertEquals(PackageManager.PERMISSION_DENIED, checker.checkCallingPermission(CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, checker.checkCallingPermission(CAMERA));

        // Uid 10123 is mapped to the instant package installed above, while 10999 has no name, so
        // only the first caller counts as instant.
        packages.setNameForUid(10123, "com.example.other");
        try {
            ShadowBinder.setCallingUid(10123);
            assertTrue(checker.isCallerInstantApp());
            ShadowBinder.setCallingUid(10999);
            assertFalse(checker.isCallerInstantApp());
        } finally {
            // Resetting restores the real calling uid, so later tests don't run as a foreign
            // caller.
            ShadowBinder.reset();
        }
    }

    @Test
    public void instantAppDetectorAnswersForTheAppAndKeepsItsAnswer() {
        ApplicationInfo own = packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        own.privateFlags |= INSTANT;
        assertTrue(InstantAppDetector.isInstantApp(app));
        // With the calling uid left at the app's own, the checker sees the app itself as the
        // caller.
        assertTrue(checker.isCallerInstantApp());
        own.privateFlags &= ~INSTANT;
        // The flag is cleared, yet the answer stays true, so the detector keeps its first result
        // rather than asking again.
        assertTrue(InstantAppDetector.isInstantApp(app));
    }
}
