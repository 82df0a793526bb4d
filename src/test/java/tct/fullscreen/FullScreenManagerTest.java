/*
 * Tests that FullScreenManager reports the feature as supported only for "ro.fullscreen.support"
 * equal to "1", and that once supported it stores one flag value per package.
 */
package tct.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FullScreenManagerTest {
    @Test
    public void supportedManagerStoresFlagPerPackage() {
        StandIns.registerAll();
        SystemProperties.set("ro.fullscreen.support", "true");
        // "true" does not count as supported. Only "1" does.
        assertFalse(FullScreenManager.isFullScreenFeatureSupport());
        SystemProperties.set("ro.fullscreen.support", "1");
        assertTrue(FullScreenManager.isFullScreenFeatureSupport());

        // The manager binds "fullscreen" once, on its first use, when the feature is supported.
        FullScreenManager manager = FullScreenManager.getInstance();
        // A package that has never been set reads 0.
        assertEquals(0, manager.getScreenFlagByPackage("com.example.a"));
        manager.setScreenFlagByPackage("com.example.a",
                FullScreenManager.FLAG_16_9_PARSE | FullScreenManager.FLAG_SHOW_NOTCH);
        // FLAG_16_9_PARSE | FLAG_SHOW_NOTCH is stored and returned as 5, and no other package is
        // affected.
        assertEquals(5, manager.getScreenFlagByPackage("com.example.a"));
        assertEquals(0, manager.getScreenFlagByPackage("com.example.b"));
    }
}
