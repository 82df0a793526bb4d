/*
 * Chooses the dexopt compiler filter for a package from system properties and a speed list, and
 * records which package was moved to a preinstalled profile during boot-time optimization.
 * getCurrentPackageCompilerFilter sets mCompilerFilter and currentProfilePkgName on each call.
 * getCurrentProfilePackage and isCurrentProfilePkgName then report the package from the most
 * recent call. The static helper lists packages that have a profile file under
 * /system/etc/profiles.
 */
package tct.performance.dexoptimize;

import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.util.ArraySet;
import android.util.Slog;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TctDexOptimizeExtImpl extends  TctDexOptimizeExt {

    private static final String TAG = "TctDexOptimize";
    private String mCompilerFilter;
    private String currentProfilePkgName = "";

    /**
     * The path is built from the package name alone, using the same pattern as
     * getPackageNamesWithProfiles.
     */
    public File getProfileFile(String packageName) {
        return new File("/system/etc/profiles/" + packageName + ".prof" );
     }

    /**
     * Checks run in order and each later match overwrites the earlier one: the speed-list and
     * package checks, then debug.speed, then the boot-time profile. A usable profile found before
     * boot completes therefore yields "speed-profile" even for a package already set to "speed".
     * speedApps must be sorted for Arrays.binarySearch to find entries. Example: before boot
     * completes, com.android.settings becomes "speed", and if its profile exists and was copied,
     * it becomes "speed-profile".
     */
    public String getCurrentPackageCompilerFilter(String[] speedApps, String packageName,
            int appUid, String targetCompilerFilter, File profileFile, boolean isCopySystemProfile) {
        mCompilerFilter = targetCompilerFilter;
        if ("1".equals(SystemProperties.get("sys.boot_completed")) &&
                !"true".equals(SystemProperties.get("ro.config.low_ram")) &&
                !"true".equals(SystemProperties.get("sys.backgrounddexopt")) &&
                !"false".equals(SystemProperties.get("debug.speed_list"))) {
            if (Arrays.binarySearch(speedApps, packageName) >= 0) {
                Slog.v(TAG, "PERF package " + packageName + " in speed-list");
                mCompilerFilter = "speed";
            }
        } else if (!"1".equals(SystemProperties.get("sys.boot_completed"))
                && packageName.equals("com.android.settings")) {
            mCompilerFilter = "speed";
        } else if ("com.android.chrome".equals(packageName) &&
                "1".equals(SystemProperties.get("sys.boot_completed")) &&
                !"true".equals(SystemProperties.get("sys.backgrounddexopt")) &&
                !"false".equals(SystemProperties.get("debug.speed_list"))){
            // This branch needs boot completed, background dexopt off and the speed list not
            // disabled while the first branch failed, which leaves only ro.config.low_ram set to
            // "true"; on such devices Chrome still gets "speed".
            mCompilerFilter = "speed";
        }
        // debug.speed names one package forced to "speed" unless background dexopt is running,
        // whatever the boot state or speed list.
        if (packageName.equals(SystemProperties.get("debug.speed")) &&
                !"true".equals(SystemProperties.get("sys.backgrounddexopt"))) {
            Slog.v(TAG, "PERF package " + packageName + " in prop debug.speed");
            mCompilerFilter = "speed";
        }
        // Cleared on every call so the recorded profile package always belongs to the latest
        // decision.
        currentProfilePkgName = "";
        //only in BootOpt, we use the tct feature
        if (!"1".equals(SystemProperties.get("sys.boot_completed"))){
            if (profileFile.exists()) {
                // The profile counts only when the caller reports it was copied; otherwise the
                // filter chosen above is kept.
                if (!isCopySystemProfile){
                    Slog.e(TAG, "PERF Installer failed to copy system profile!");
                } else {
                    Slog.i(TAG, "PERF found profile in /system/etc/profiles/"
                            + packageName + ".prof");
                    currentProfilePkgName = packageName;
                    mCompilerFilter = "speed-profile";
                }
            }
        }

        return mCompilerFilter;
    }

    public String getCurrentProfilePackage() {
        return currentProfilePkgName;
    }

    /**
     * True only when packageName equals the name recorded by the most recent
     * getCurrentPackageCompilerFilter call.
     */
    public boolean isCurrentProfilePkgName(String packageName) {
        Slog.i(TAG, "PERF skip dexopt pkg:" + packageName + " for DexFile.NO_DEXOPT_NEEDED");
        return packageName.equals(currentProfilePkgName);
    }

    /**
     * Checks each package for a file at the path getProfileFile would build and returns the names
     * found; an empty collection gives an empty set.
     */
    public static ArraySet<String> getPackageNamesWithProfiles(Collection<PackageParser.Package> packages) {
        File profileFile;
        ArraySet<String> pkgNames = new ArraySet<>();
        profileFile = null;
        List<ResolveInfo> ris = null;
        for (PackageParser.Package pkg : packages) {
                profileFile = new File("/system/etc/profiles/" + pkg.packageName + ".prof");
                if (profileFile.exists()){
                    pkgNames.add(pkg.packageName);
                    Slog.i(TAG, "PERF force dexopt pkg:" + pkg.packageName + " with profile preseted");
                }
        }
        return pkgNames;
    }
}
