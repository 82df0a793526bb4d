package tct.booster;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Base class and no-op fallback in one: every query returns false, null or an empty dump. Callers
 * get this behaviour whenever the booster service cannot be reached at startup.
 */
public class BoosterManager {
    protected static final String TAG = "BoosterManager";
    
    public static final String BOOSTER_NAME = "tct_booster";
    public static final String JRD_POWER_SAVER_MODE = "persist.sys.powersaver.mode";
    public static final String SUPER_MODE = "super_mode";
    public static final String SMART_MODE = "smart_mode";
    public static final String NORMAL_MODE = "normal_mode";

    /**
     * Resolved once, when the class loads, and never reassigned. If the service registers later,
     * this process keeps the fallback.
     */
    private  static BoosterManager sInstance = create();

    /** 
     * Get BoosterManager instance
     */
    public static BoosterManager getInstance() {
    	return sInstance;
    }

    /** 
     * Restrict the package which is the RestrictedApp
     * @param packageName package name
     * @param restrict
     */
    public boolean setPackageRestricted(String packageName, boolean restrict) {
    	return false;
    }
    
    /** 
     * Check whether the package is in the RestrictedApp list or not
     * @param packageName package name
     */
    public boolean isPackageRestricted(String packageName) {
    	return false;
    }
    
    /** 
     * Get RestrictedApp list
     */
    public List<String> getPackagesRestricted() {
    	// The list getters return null rather than an empty list, so callers must null-check.
    	return null;
    }
    
    /** 
     * Get the package names of the RestrictedApp 
     * which were used in the launcher
     */
    public List<String> getPackagesUsedInLauncher() {
    	return null;
    }
    
    /** 
     * Get the package names of the RestrictedApp
     * which were held wake lock 
     */
    public List<String> getPackagesHeldWakeLock() {
    	return null;
    }
    
    /** 
     * Get the package names of the RestrictedApp with process adj
     */
    public List<String> getPackagesWithAdj() {
    	return null;
    }
    
    /** 
     * Get the package names of the RestrictedApp which are in recording
     */
    public List<String> getPackagesBeingRecording() {
    	return null;
    }
    
    /** 
     * Set Power Save Mode
     * @param mode  smart power saver mode | super power saver mode  
     */
    public void setPowerSaveMode(String mode) {
		// Any string is stored, not only the three mode constants. The "persist." property keeps
		// the value across reboots.
		SystemProperties.set(JRD_POWER_SAVER_MODE, mode);
    }
    
    /** 
     * Get Power Save Mode
     * smart power saver mode | super power saver mode 
     */
    public String getPowerSaveMode() {
    	// An unset property reads as SMART_MODE.
    	return SystemProperties.get(JRD_POWER_SAVER_MODE,SMART_MODE);
    }
    
    /** 
     * Whether the mode powersaver mode is super powersaver mode or not
     */
    public static boolean isSuperSaveMode(){
    	// Static, so it needs no instance. An unset property counts as not super mode.
    	return SUPER_MODE.equals(SystemProperties.get(JRD_POWER_SAVER_MODE));
    }
    
    protected void debug(boolean enabled) {
    }
  
    protected String dump() {
    	return "";
    }

	/**
	 * Any failure to load, find the IBinder constructor, build or cast BoosterManagerImpl falls
	 * back to the no-op base class. The implementation must keep a public constructor taking an
	 * IBinder.
	 */
	private static BoosterManager create() { 
		IBinder service = ServiceManager.getService(BOOSTER_NAME);
		if(null != service)
		{
			try { 
				Class<?> boosterManagerImplClazz = Class.forName(
						"tct.booster.BoosterManagerImpl");
				Constructor<?> c = 
					boosterManagerImplClazz.getConstructor(IBinder.class);
				return (BoosterManager) c.newInstance(service); 
			} catch (Exception e) { 
				Log.w(TAG, "create # cannot find booster service.");
			}
		}
		return new BoosterManager();
    } 
	
	/**
	 * Protected, so instances come from getInstance or subclasses.
	 */
	protected BoosterManager() {
	}

}
