/*
 * Gives callers access to the tct_package_clone binder service through a process-wide singleton
 * whose binder reference is held in a static field. Clone state comes from the
 * persist.sys.clone.id property: a positive value means cloning is enabled and is taken as the
 * clone user id. Remote calls are forwarded to the service, and any exception is logged or
 * swallowed and becomes false or no action. A fixed static list marks packages that count as
 * reserved.
 */
package tct.appclone;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;

public class PackageCloneManager {
    public static final String TAG = "PackageCloneManager";

    public static final String TAG_CLONE = "PackageCloneManager";
    public static final String CLONE_SERVICE = "tct_package_clone";
    public static final String CLONED_USER_NAME = "CLONED APPS";
    public static final String SYSTEM_PROP_CLONE = "persist.sys.clone.id";
    public static final String FOREGROUND_USER_ID_PROP = "sys.foreground.userid";
    public static final String CLONED_APP_DATA_PATH="/storage/emulated/0/ALCATEL_APP_CLONER/";
    public static final String PACKAGE_CLONE_FLAG = "this.flag.is.for.reserved.packages";
    public static final String EXTRA_CLONE_COMPONENT = "TCL_CLONE_COMPONENT";

    public static final int MIN_CLONE_ID = 100;
    /**
     * Example: with PER_USER_RANGE at 100000, this is 2147483647 / 100000 = 21474.
     */
    public static final int MAX_USER_ID = Integer.MAX_VALUE/UserHandle.PER_USER_RANGE; //maxUserId = (N*100000)

    private static PackageCloneManager mInstance;
    /**
     * Static, so all instances share it, and each constructor call replaces it once the service is
     * found.
     */
    private static IPackageCloneManager mService;

    public PackageCloneManager() {
        // If the service is not registered yet, mService stays null and getInstance tries the
        // lookup again later.
        IBinder b = ServiceManager.getService(CLONE_SERVICE);
        if (b != null) {
            mService = IPackageCloneManager.Stub.asInterface(b);
        }
    }

    public static PackageCloneManager getInstance() {
        if (null == mInstance) {
             mInstance = new PackageCloneManager();
        }

        // The lookup is retried on every getInstance call while mService is null; asInterface
        // returns null for a null binder, so the field stays null until the service appears.
        if (mService == null) {
            IBinder b = ServiceManager.getService(CLONE_SERVICE);
            mService = IPackageCloneManager.Stub.asInterface(b);
        }
        return mInstance;
    }

    public boolean isCloneEnabled() {
        // An unset property reads as -100, so both an unset property and 0 mean disabled; for
        // example, 11 means enabled.
        return SystemProperties.getInt(SYSTEM_PROP_CLONE, -100) > 0;
    }

    /**
     * Filled once at class load and not changed anywhere in this class; the check is an exact
     * string match.
     */
    private static ArrayList<String> reservedClonedPkgs = new ArrayList<String>();
    static {
         reservedClonedPkgs.add("android");
         reservedClonedPkgs.add("com.android.keychain");
         reservedClonedPkgs.add("com.google.android.webview");
         reservedClonedPkgs.add("com.google.android.gms");
         reservedClonedPkgs.add("com.google.android.gsf");
         reservedClonedPkgs.add("com.facebook.services");
         reservedClonedPkgs.add("com.android.printspooler");
    }
    public static boolean isReservedClonedPkg(String pkgName){
        return reservedClonedPkgs.contains(pkgName);
    }

    public int getCloneUserId(){
       // Uses the same property and -100 default as isCloneEnabled, so the result is a usable user
       // id only when that method returns true.
       return SystemProperties.getInt(SYSTEM_PROP_CLONE, -100);
    }

    public boolean isClonedPackage(String pkgName){
        try{
            // Any exception, including a failed remote call, is treated as not cloned and returns
            // false.
            return mService.isClonedPackage(pkgName);
        }catch(Exception e){
            // treat any failure as not cloned
        }
       return false;
    }
     /* ----------------------------- for PackageClone ----------- */
    public boolean enableCloneFeature(){
        boolean result = false;
        try {
            // result stays false if the remote call throws.
            result = mService.enableCloneFeature();
        } catch (Exception e) {
            Log.e(TAG_CLONE, "enableCloneFeature(),exception():"+e);
            e.printStackTrace();
        }
        return result;
    }

    public void disableCloneFeature(){
        try {
            mService.disableCloneFeature();
        } catch (Exception e) {
            Log.e(TAG_CLONE, "disableCloneFeature(),exception():"+e);
            e.printStackTrace();
        }
    }

    public void systemReady(){
        try {
            // Only turns the feature on; when the property is not positive, nothing is disabled
            // here.
            if( isCloneEnabled() )
                enableCloneFeature();
        } catch (Exception e) {
            Log.e(TAG_CLONE, "systemReady(),exception():"+e);
            e.printStackTrace();
        }
    }
}
