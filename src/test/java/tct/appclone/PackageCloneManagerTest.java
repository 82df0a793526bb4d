/*
 * Tests PackageCloneManager against the clone service StandIns registers before every test. It
 * covers turning the clone feature on and off and how cloned packages are looked up, and shows
 * that the reserved package list matches exact names only. It also checks that the clone user id
 * comes from the SYSTEM_PROP_CLONE property, bounded by MAX_USER_ID.
 */
package tct.appclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PackageCloneManagerTest {

    @Before
    public void register() {
        StandIns.registerAll();
    }

    @Test
    public void enableCloneAndDisableThroughService() {
        PackageCloneManager manager = PackageCloneManager.getInstance();
        manager.systemReady();
        assertFalse(manager.isCloneEnabled());
        // After systemReady with the feature off, the clone user id reads −100 and cloning is
        // reported disabled.
        assertEquals(-100, manager.getCloneUserId());

        assertTrue(manager.enableCloneFeature());
        assertTrue(manager.isCloneEnabled());
        // Enabling uses MIN_CLONE_ID as the clone user.
        assertEquals(PackageCloneManager.MIN_CLONE_ID, manager.getCloneUserId());
        StandIns.packageClone.addClonedPackage("com.example.chat");
        assertTrue(manager.isClonedPackage("com.example.chat"));
        assertFalse(manager.isClonedPackage("com.example.mail"));

        manager.disableCloneFeature();
        assertFalse(manager.isCloneEnabled());
        // Once the feature is disabled, a package added earlier is no longer reported as cloned.
        assertFalse(manager.isClonedPackage("com.example.chat"));
    }

    @Test
    public void reservedPackagesAreExactNames() {
        assertTrue(PackageCloneManager.isReservedClonedPkg("android"));
        assertTrue(PackageCloneManager.isReservedClonedPkg("com.google.android.gms"));
        // A longer name that starts with a reserved one does not match, and null returns false
        // rather than throwing.
        assertFalse(PackageCloneManager.isReservedClonedPkg("com.google.android.gms.ads"));
        assertFalse(PackageCloneManager.isReservedClonedPkg(null));
    }

    @Test
    public void cloneUserIdRange() {
        PackageCloneManager manager = PackageCloneManager.getInstance();
        int max = PackageCloneManager.MAX_USER_ID;
        // max is the largest id whose product with 100000 still fits in an int. Since
        // Integer.MAX_VALUE / 100000 is about 21474.8, max must be 21474, and 21474 × 100000 =
        // 2,147,400,000.
        assertTrue(max * 100000L <= Integer.MAX_VALUE && (max + 1) * 100000L > Integer.MAX_VALUE);
        SystemProperties.set(PackageCloneManager.SYSTEM_PROP_CLONE, String.valueOf(max));
        // The clone user id is read back from the property, so writing it directly moves the id
        // and turns the feature on.
        assertEquals(max, manager.getCloneUserId());
        assertTrue(manager.isCloneEnabled());
        SystemProperties.set(PackageCloneManager.SYSTEM_PROP_CLONE, "0");
        // A property value of "0" means cloning is off.
        assertFalse(manager.isCloneEnabled());
    }
}
