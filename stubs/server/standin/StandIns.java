/*
 * Registers the stand-ins of the vendor's system services (stubs/server) under the names their
 * managers look up, as the system server would. Used by the launcher and the tests.
 */
package standin;

import android.content.Context;
import android.provider.ContactsContract;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.widget.ILockSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import tct.appclone.IPackageCloneManager;
import tct.appclone.PackageCloneManager;
import tct.applock.IAppLockService;
import tct.booster.BoosterManager;
import tct.booster.IBoosterManager;
import tct.datahub.DataHubManager;
import tct.datahub.IDataHubManager;
import tct.fullscreen.FullScreenManager;
import tct.fullscreen.IFullScreenManager;
import tct.lowstorage.ILowStorageManager;
import tct.onehandmode.IOneHandModeManager;
import tct.onehandmode.OneHandModeManager;
import tct.performance.ITctPerformanceManager;
import tct.performance.TctPerformanceManager;
import tct.screenshot2.ITctApplicationThreadService;
import tct.screenshot2.TctScreenShotManager;
import tct.ssv.ISsvService;

public final class StandIns {
    // The managers keep their service in static fields, which outlive a test in Robolectric's
    // sandbox: each stand-in is made once, and registerAll() empties it again.
    public static final PackageCloneService packageClone = new PackageCloneService();
    public static final BoosterService booster = new BoosterService();
    public static final DataHubService dataHub = new DataHubService();
    public static final SsvService ssv = new SsvService();
    public static final PerformanceService performance = new PerformanceService();
    public static final ScreenshotService screenshot = new ScreenshotService();
    public static final AppLockService appLock = new AppLockService();
    public static final StatusBarService statusBar = new StatusBarService();
    public static final LockSettingsService lockSettings = new LockSettingsService();
    public static final AudioService audio = new AudioService();
    public static final WindowManagerService window = new WindowManagerService();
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
        booster.clear();
        ShadowServiceManager.addBinderService(BoosterManager.BOOSTER_NAME, IBoosterManager.class, booster);
        dataHub.clear();
        ShadowServiceManager.addBinderService(DataHubManager.DATA_HUB_SERVICE,
                IDataHubManager.class, dataHub);
        ssv.clear();
        ShadowServiceManager.addBinderService("ssv", ISsvService.class, ssv);
        performance.clear();
        ShadowServiceManager.addBinderService(TctPerformanceManager.TCT_PERFORMANCE,
                ITctPerformanceManager.class, performance);
        screenshot.clear();
        ShadowServiceManager.addBinderService(TctScreenShotManager.SERVICE_NAME,
                ITctApplicationThreadService.class, screenshot);
        appLock.clear();
        ShadowServiceManager.addBinderService("applock", IAppLockService.class, appLock);
        statusBar.clear();
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBarService.class,
                statusBar);
        lockSettings.clear();
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, lockSettings);
        // Providers are made anew: Robolectric drops registered providers after each test.
        Robolectric.buildContentProvider(PrivacyModeProvider.class).create(PrivacyModeProvider.AUTHORITY);
        Robolectric.buildContentProvider(ContactsPhoneProvider.class).create(ContactsContract.AUTHORITY);
        audio.clear();
        ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, android.media.IAudioService.class, audio);
        window.clear();
        window.register();
        // fullscreen and tct_onehand keep their state in settings and system properties.
        ShadowServiceManager.addBinderService(FullScreenManager.FULLSCREEN,
                IFullScreenManager.class, fullScreen);
        lowStorage.clear();
        ShadowServiceManager.addBinderService("tct_lowstorage", ILowStorageManager.class, lowStorage);
        ShadowServiceManager.addBinderService(OneHandModeManager.ONEHAND_NAME,
                IOneHandModeManager.class, oneHand);
    }
}
