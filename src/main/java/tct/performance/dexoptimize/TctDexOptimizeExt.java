/*
 * Dex optimize hooks that change nothing: there is never a profile file or current profile
 * package, and the compiler filter passed in comes back unchanged.
 */
package tct.performance.dexoptimize;

import java.io.File;

/** Dex optimize hooks of a device without them. */
public class TctDexOptimizeExt {

    public File getProfileFile(String packageName) {
        return null;
    }

    /**
     * Every argument except targetCompilerFilter is ignored, and a null target comes back as null.
     */
    public String getCurrentPackageCompilerFilter(String[] speedApps, String packageName, int appUid,
            String targetCompilerFilter, File profileFile, boolean isCopySystemProfile) {
        return targetCompilerFilter;
    }

    public String getCurrentProfilePackage() {
        return null;
    }

    public boolean isCurrentProfilePkgName(String packageName) {
        return false;
    }
}
