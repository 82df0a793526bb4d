package com.ralsalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The device's part: apps with a launcher activity in Robolectric's package manager. */
public final class Apps {
    private Apps() {
    }

    /** Installs pkg labelled label (appFlags such as FLAG_SYSTEM) with screen flag flag. */
    public static void install(String pkg, String label, int flag, int appFlags) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = appFlags;
        shadowOf(pm).installPackage(pi);
        // Each app gets one activity, pkg.MainActivity, and a MAIN and LAUNCHER filter on it makes
        // the activity answer launcher queries.
        ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        // StandIns.fullScreen must already be set, so callers run StandIns.registerAll first, as
        // both callers shown do.
        StandIns.fullScreen.setScreenFlagByPackage(pkg, flag);
    }
}
