/*
 * Turns on every performance flag before the classes load, then checks what the Impl variants do
 * with them. Covers wallpaper recycling timed on the main looper, process and provider policies,
 * dex compiler-filter choice driven by properties, shortened orientation windows, and the rotation
 * and locale features. Tests share the one ext made in setUp. Within a test, properties set
 * earlier stay set for the checks that follow, so the order of steps matters.
 */
package tct.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.Surface;

import com.android.internal.app.LocaleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.LocalePickerShadow;
import standin.StandIns;
import tct.TctFrameWorksExtFactroy;
import tct.performance.dexoptimize.TctDexOptimizeExt;
import tct.performance.dexoptimize.TctDexOptimizeExtImpl;
import tct.performance.windoworientation.TctWindowOrientationExt;
import tct.performance.windoworientation.TctWindowOrientationExtImpl;
import tct.performancefeature.TctPerformanceFeature;

/**
 * The TctPerformanceExt flags are static finals read from system properties when the class
 * loads. Instrumenting this package gives these tests a sandbox of their own, where the class
 * loads only after setUp has turned the flags on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tct.performance")
public class PerformanceFlagsOnTest {
    private Context context;
    private TctPerformanceExt ext;

    @Before
    public void setUp() {
        // "def.settings.locale.summary" is set along with the flags and read by the locale checks
        // in the last test.
        for (String flag : new String[] {"TCT_FEATURE_PERFORMANCE_SUPPORT", "MEMORY_OPTIMIZE", "LOW_MEMORY_OPTIMIZE",
            "IS_CTS_GTS_OPTIMIZE", "WINDOW_OPTIMIZE", "PERF_DEX_OPT_ENABLE", "PERF_ROTATION_ENABLE",
            "def.settings.locale.summary"}) {
            SystemProperties.set(flag, "true");
        }
        StandIns.registerAll();
        context = RuntimeEnvironment.getApplication();
        // Made only after the properties are set, so the flag classes load already seeing them on.
        ext = TctFrameWorksExtFactroy.getInstance().makeTctPerformanceExt();
    }

    @Test
    public void featureOnReachesServiceStatus() {
        // systemReady comes before trackJob, and the status then names the one tracked job.
        StandIns.performance.systemReady();
        StandIns.performance.trackJob("com.example.sync");
        assertEquals("running tracking 1 [com.example.sync]",
                ext.getTctPerformanceManager().getServiceStatus());
    }

    @Test
    public void performanceExtRecyclesWallpaperAndAppliesPolicies() {
        assertTrue(ext instanceof TctPerformanceExtImpl);
        Bitmap wallpaper = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ext.setImageWallpaperBitmap(wallpaper);
        ext.imageWallpaperonDrawFrame();
        // The recycle is scheduled 20000 ms after a frame: at 19999 ms the bitmap is intact, and
        // one more millisecond recycles it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19999));
        assertEquals(false, ext.isRecycled(wallpaper));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(true, ext.isRecycled(wallpaper));

        ProviderInfo ota = new ProviderInfo();
        ota.name = "com.tcl.ota.provider.OtaProvider";
        // The same provider that stays put in the flags-off test is released here.
        assertEquals(true, ext.isProviderNeedRelease(ota, true));
        // A caller whose name starts with "android.app.cts" is forbidden, while an ordinary
        // package is not.
        assertEquals(true, ext.isAppForbiddenChange("android.app.cts.stub", "com.example", 900, 10001, 0));
        assertEquals(false, ext.isAppForbiddenChange("com.example", "com.example.client", 900, 10001, 0));
        assertEquals(true, ext.isServiceInactivity(true, 5000, 1000, 3000, 900, 900));
        assertEquals(true, ext.isTctClient(true, 1000, "com.ralsalia.gallery", 905, 900));
        assertEquals(1, ext.isLongPressPowerKeyBehavior(context));
        assertEquals(com.android.internal.R.drawable.default_wallpaper, ext.getDefaultWallpaperId());
        assertTrue(ext.makeTctDexOptimizeExt() instanceof TctDexOptimizeExtImpl);
        assertTrue(ext.makeTctWindowOrientationExt() instanceof TctWindowOrientationExtImpl);
    }

    @Test
    public void wallpaperAndProcessPolicyRules() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ext.setImageWallpaperBitmap(first);
        // Setting the same bitmap again does not recycle it.
        ext.setImageWallpaperBitmap(first);
        assertEquals(false, ext.isRecycled(first));
        ext.setImageWallpaperBitmap(second);
        // Replacing the wallpaper recycles the previous bitmap at once.
        assertEquals(true, ext.isRecycled(first));
        // each frame pushes the recycle back
        ext.imageWallpaperonDrawFrame();
        // Two frames 15 s apart: 30 s pass in total, but only 15 s since the last frame, which is
        // short of the 20 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ext.imageWallpaperonDrawFrame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(false, ext.isRecycled(second));
        // Destroy recycles the current bitmap without waiting for the delay.
        ext.imageWallpaperonDestroy();
        assertEquals(true, ext.isRecycled(second));
        // A null bitmap reports false instead of throwing.
        assertEquals(false, ext.isRecycled(null));

        ProviderInfo other = new ProviderInfo();
        other.name = "com.example.Provider";
        assertEquals(false, ext.isProviderNeedRelease(other, true));
        other.name = "com.ralsalia.privacymode.PrivacyModeProvider";
        // A listed provider is released only when the second argument is true.
        assertEquals(false, ext.isProviderNeedRelease(other, false));
        assertEquals(true, ext.isProviderNeedRelease(other, true));
        // A null provider is never released.
        assertEquals(false, ext.isProviderNeedRelease(null, true));

        // "system" is forbidden here with 1000 in the fourth argument.
        assertEquals(true, ext.isAppForbiddenChange("system", "com.example.client", 900, 1000, 0));
        // With 0 and 100 in the third and fifth arguments, a "com.ralsalia." client is allowed
        // while a plain client of the same package is forbidden.
        assertEquals(false, ext.isAppForbiddenChange("com.example", "com.ralsalia.client", 0, 10001, 100));
        assertEquals(true, ext.isAppForbiddenChange("com.example", "com.example.client", 0, 10001, 100));
        // Lowering the second argument from 5000 to 4000, 899 against 900 in the last two, or
        // false first each turns the true case false.
        assertEquals(false, ext.isServiceInactivity(true, 4000, 1000, 3000, 900, 900));
        assertEquals(false, ext.isServiceInactivity(true, 5000, 1000, 3000, 899, 900));
        assertEquals(false, ext.isServiceInactivity(false, 5000, 1000, 3000, 900, 900));
        // 899 against 900 in the last two arguments, or the package "system", makes isTctClient
        // false.
        assertEquals(false, ext.isTctClient(true, 10001, "com.example", 899, 900));
        assertEquals(false, ext.isTctClient(true, 1000, "system", 905, 900));
        // Tracking starts for the background dexopt job's component name, and null is refused.
        assertEquals(true, ext.maybeStartTrackingJob("android/com.android.server.pm.BackgroundDexOptService"));
        assertEquals(false, ext.maybeStartTrackingJob(null));
        assertEquals(false, ext.isConsiderCharging(30));
        // Charging is considered only above 30: 30 is false, 31 true.
        assertEquals(true, ext.isConsiderCharging(31));
        // Twelve hours in milliseconds: 12 * 3600 * 1000 = 43200000.
        assertEquals(12 * 3600 * 1000L, ext.getOptimizationPeriod());
        assertEquals(true, ext.isEnableTctPerformanceExt());
        assertEquals(true, ext.isLowMemoryOptimize());
        assertEquals(true, ext.isWindowOptimize());
        assertEquals(true, ext.isDexOptimizeEnable());
    }

    @Test
    public void dexOptimizeFilterRulesAndProfiles() throws Exception {
        TctDexOptimizeExt dex = ext.makeTctDexOptimizeExt();
        String[] speedApps = {"com.a", "com.b"};
        File none = new File("/nonexistent/com.a.prof");
        // Profiles are looked up as /system/etc/profiles/<package>.prof.
        assertEquals("/system/etc/profiles/com.a.prof", dex.getProfileFile("com.a").getPath());

        // The settings package gets "speed" even with no profile file.
        assertEquals("speed", dex.getCurrentPackageCompilerFilter(speedApps, "com.android.settings", 10001,
                "verify", none, true));
        File profile = File.createTempFile("com.a", ".prof");
        profile.deleteOnExit();
        // An existing profile with false last gives the default filter and leaves no current
        // profile package.
        assertEquals("verify", dex.getCurrentPackageCompilerFilter(speedApps, "com.a", 10001, "verify", profile, false));
        assertEquals("", dex.getCurrentProfilePackage());
        // With true last the same profile gives "speed-profile" and records com.a as the current
        // profile package.
        assertEquals("speed-profile", dex.getCurrentPackageCompilerFilter(speedApps, "com.a", 10001, "verify",
                profile, true));
        assertEquals(true, dex.isCurrentProfilePkgName("com.a"));

        // After boot completes, listed com.b gets "speed" and the current profile package is
        // cleared.
        SystemProperties.set("sys.boot_completed", "1");
        assertEquals("speed", dex.getCurrentPackageCompilerFilter(speedApps, "com.b", 10001, "verify", profile, true));
        assertEquals("", dex.getCurrentProfilePackage());
        // An unlisted package keeps the default.
        assertEquals("verify", dex.getCurrentPackageCompilerFilter(speedApps, "com.c", 10001, "verify", none, true));
        // debug.speed names one package that should get "speed".
        SystemProperties.set("debug.speed", "com.c");
        assertEquals("speed", dex.getCurrentPackageCompilerFilter(speedApps, "com.c", 10001, "verify", none, true));
        // With low RAM, listed com.a falls back to "verify", but chrome still gets "speed".
        SystemProperties.set("ro.config.low_ram", "true");
        assertEquals("verify", dex.getCurrentPackageCompilerFilter(speedApps, "com.a", 10001, "verify", none, true));
        assertEquals("speed", dex.getCurrentPackageCompilerFilter(speedApps, "com.android.chrome", 10001,
                "verify", none, true));
        // During background dexopt, even the debug.speed package gets the default.
        SystemProperties.set("sys.backgrounddexopt", "true");
        assertEquals("verify", dex.getCurrentPackageCompilerFilter(speedApps, "com.c", 10001, "verify", none, true));

        // A bare package named com.a yields no package names with profiles.
        assertEquals(0, TctDexOptimizeExtImpl.getPackageNamesWithProfiles(
                Collections.singletonList(new PackageParser.Package("com.a"))).size());
    }

    /**
     * Nanoseconds per millisecond; every timestamp below is in nanoseconds.
     */
    private static final long MS = 1000000;

    @Test
    public void windowOrientationLockShortensTheWindows() {
        TctWindowOrientationExt wo = ext.makeTctWindowOrientationExt();
        assertEquals(true, wo.isWindowOrientationOptEnabled());
        // now is 1000 ms, and every call passes 300 ms and 500 ms as the two window lengths.
        long now = 1000 * MS;
        // turning from rotation 0 toward 1: angles 0, 20, 40
        wo.updateTimestamp(0, 10, 1, 0, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        wo.updateTimestamp(20, 10, 1, 0, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        wo.setSwingTimestampChange(true);
        // After the turn 0 to 20 to 40, the swing timestamp moves back to now - 200 ms, while the
        // acceleration timestamp stays at the now - 50 ms passed in.
        wo.updateTimestamp(40, 10, 1, 0, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        assertEquals(now - 200 * MS, wo.getSwingTimestampNanos());
        assertEquals(now - 50 * MS, wo.getAccelerationTimestampNanos());

        // held still at rotation 1 (88, 90, 92): each window shrinks by its length less 100 ms
        wo.resetOrientationAngleHistory();
        wo.updateTimestamp(88, 10, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        wo.updateTimestamp(90, 10, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        wo.setSwingTimestampChange(true);
        wo.setAccelerationTimestampChange(true);
        // With 50 as the second argument nothing is shortened; the flags stay set for the next
        // call.
        wo.updateTimestamp(92, 50, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        assertEquals(now - 50 * MS, wo.getSwingTimestampNanos());
        wo.updateTimestamp(92, 10, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now - 50 * MS, -1, 0);
        // The 300 ms window: -50 - (300 - 100) = -250 ms; the 500 ms window: -50 - (500 - 100) =
        // -450 ms.
        assertEquals(now - 250 * MS, wo.getSwingTimestampNanos());
        assertEquals(now - 450 * MS, wo.getAccelerationTimestampNanos());

        // moving, but a rotation predicted for over 150 ms
        wo.setSwingTimestampChange(true);
        // A rotation predicted 151 ms ago leaves the swing timestamp where it was.
        wo.updateTimestamp(150, 10, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now, 2, now - 151 * MS);
        assertEquals(now - 250 * MS, wo.getSwingTimestampNanos());
        wo.setSwingTimestampChange(true);
        wo.updateTimestamp(210, 10, 1, 1, 300 * MS, 500 * MS, now, now - 50 * MS, now, 2, now - 100 * MS);
        // A prediction only 100 ms old resets it to the now - 50 ms passed in.
        assertEquals(now - 50 * MS, wo.getSwingTimestampNanos());
    }

    @Test
    @Config(shadows = LocalePickerShadow.class)
    public void performanceFeatureRotationLanguageAndLocaleLists() {
        TctPerformanceFeature feature = TctFrameWorksExtFactroy.getInstance().makeTctPerformanceFeature();
        ContentResolver resolver = context.getContentResolver();
        feature.forceToPortrait(context);
        // Forcing portrait freezes rotation 0 and turns auto-rotate off.
        assertEquals(Surface.ROTATION_0, StandIns.window.getFrozenRotation());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        feature.restoreRotation(context);
        // Restore brings back auto-rotate and clears the force_to_portrait flag.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(0, Settings.System.getInt(resolver, "force_to_portrait", -1));
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        feature.forceToPortrait(context);
        feature.restoreRotation(context);
        // Auto-rotate was off before forcing, so restore leaves it off: the previous value is put
        // back, not a fixed one.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));

        SystemProperties.set("def_add_US_as_second_default_language", "2");
        feature.setSecondLanguage(context);
        // With the property at "2" no observer is registered for setup completion.
        assertEquals(false, shadowOf(resolver).getContentObservers(SETUP).iterator().hasNext());
        SystemProperties.set("def_add_US_as_second_default_language", "1");
        SystemProperties.set("persist.sys.locale", "zh-Hans-CN");
        feature.setSecondLanguage(context);
        // A notification before setup completes changes nothing.
        resolver.notifyChange(SETUP, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.Global.getInt(resolver, "set_two_language", 0));
        Settings.Secure.putInt(resolver, Settings.Secure.USER_SETUP_COMPLETE, 1);
        resolver.notifyChange(SETUP, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.Global.getInt(resolver, "set_two_language", 0));
        // After setup completes, en-US is appended to the current locale, the flag is stored, and
        // the observer unregisters itself.
        assertEquals("zh-Hans-CN,en-US", LocalePickerShadow.updated.toLanguageTags());
        assertEquals(false, shadowOf(resolver).getContentObservers(SETUP).iterator().hasNext());

        Set<LocaleStore.LocaleInfo> options = new LinkedHashSet<>();
        for (String tag : new String[] {"es-ES", "es-MX", "es", "af", "ga", "fr"}) {
            options.add(LocaleStore.getLocaleInfo(Locale.forLanguageTag(tag)));
        }
        List<String> kept = new ArrayList<>();
        for (LocaleStore.LocaleInfo li : feature.updateLocaleOptions(options)) {
            kept.add(li.getLocale().toLanguageTag());
        }
        // Region variants es-ES and es-MX, plus af and ga, are dropped; es and fr are kept in
        // input order.
        assertEquals(Arrays.asList("es", "fr"), kept);

        LocaleStore.LocaleInfo es = LocaleStore.getLocaleInfo(Locale.forLanguageTag("es-ES"));
        LocaleStore.LocaleInfo fr = LocaleStore.getLocaleInfo(Locale.FRANCE);
        assertEquals(false, feature.skipRegion(es));
        // skipRegion keeps state: the first query for es is false and the next is true, until
        // restoreRegion resets it.
        assertEquals(true, feature.skipRegion(es));
        assertEquals(false, feature.skipRegion(fr));
        feature.restoreRegion();
        assertEquals(false, feature.skipRegion(es));
        assertEquals(false, feature.skipLanguage(context, es));
        Settings.Global.putInt(resolver, "es_in_language_list", 1);
        // Spanish is skipped only once es_in_language_list is 1, and French never is.
        assertEquals(true, feature.skipLanguage(context, es));
        assertEquals(false, feature.skipLanguage(context, fr));
        // The display name comes from the last locale and starts with a capital letter: "Español",
        // and "français" becomes "Français".
        assertEquals("Espa\u00f1ol", feature.getDisplayName(false, "Spanish", Locale.US, new Locale("es")));
        assertEquals("Fran\u00e7ais", feature.getDisplayName(true, "fran\u00e7ais", Locale.FRANCE, Locale.FRANCE));
    }

    /**
     * Static, so it is set when the class initialises and is ready before any test runs.
     */
    private static final Uri SETUP = Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE);
}
