/*
 * Registers the stand-ins of the vendor's system services (stubs/server) under the names their
 * managers look up, as the system server would. Used by the launcher and the tests.
 */
package standin;

import android.content.Context;

import org.robolectric.shadows.ShadowServiceManager;

import tct.appclone.IPackageCloneManager;
import tct.appclone.PackageCloneManager;

public final class StandIns {
    // The managers keep their service in static fields, which outlive a test in Robolectric's
    // sandbox: each stand-in is made once, and registerAll() empties it again.
    public static final PackageCloneService packageClone = new PackageCloneService();
    public static final AudioService audio = new AudioService();
    public static final WindowManagerService window = new WindowManagerService();

    private StandIns() {
    }

    /** Registers every stand-in service; call once per test or run, before the managers are used. */
    public static void registerAll() {
        packageClone.clear();
        ShadowServiceManager.addBinderService(PackageCloneManager.CLONE_SERVICE,
                IPackageCloneManager.class, packageClone);
        audio.clear();
        ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, android.media.IAudioService.class, audio);
        window.clear();
        window.register();
    }
}
