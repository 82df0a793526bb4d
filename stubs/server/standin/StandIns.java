/*
 * Registers the stand-ins of the vendor's system services (stubs/server) under the names their
 * managers look up, as the system server would. Used by the launcher and the tests.
 */
package standin;

import org.robolectric.shadows.ShadowServiceManager;

import tct.appclone.IPackageCloneManager;
import tct.appclone.PackageCloneManager;
import tct.fullscreen.FullScreenManager;
import tct.fullscreen.IFullScreenManager;
import tct.lowstorage.ILowStorageManager;
import tct.onehandmode.IOneHandModeManager;
import tct.onehandmode.OneHandModeManager;

public final class StandIns {
    // The managers keep their service in static fields, which outlive a test in Robolectric's
    // sandbox: each stand-in is made once, and registerAll() empties it again.
    public static final PackageCloneService packageClone = new PackageCloneService();
    public static final FullScreenService fullScreen = new FullScreenService();
    public static final LowStorageService lowStorage = new LowStorageService();
    public static final OneHandService oneHand = new OneHandService();

    private StandIns() {
    }

    /** Registers every stand-in service; call once per test or run, before the managers are used. */
    public static void registerAll() {
        packageClone.clear();
        ShadowServiceManager.addBinderService(PackageCloneManager.CLONE_SERVICE,
                IPackageCloneManager.class, packageClone);
        // fullscreen and tct_onehand keep their state in settings and system properties.
        ShadowServiceManager.addBinderService(FullScreenManager.FULLSCREEN,
                IFullScreenManager.class, fullScreen);
        lowStorage.clear();
        ShadowServiceManager.addBinderService("tct_lowstorage", ILowStorageManager.class, lowStorage);
        ShadowServiceManager.addBinderService(OneHandModeManager.ONEHAND_NAME,
                IOneHandModeManager.class, oneHand);
    }
}
