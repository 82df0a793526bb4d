/*
 * Wraps native file lock operations behind a switch that the constructor reads once from
 * ro.filelock.enable. When the switch is off, each public operation logs and returns 0, and
 * checkFileState returns a new unlocked result. When it is on, paths are first mapped to internal
 * storage paths through the storage manager's volumes and then handed to the native method.
 * checkFileState returns the shared mOpsResult object, whose fields callbackForCheckState sets, so
 * every enabled call returns that same instance.
 */
package tct.privacymode;

import android.os.FileUtils;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;

import java.io.File;

public class FileLock {

	private final String emulatedPath = "/storage/emulated";
	private final String[] sdAliasPath = new String[]{
		"/sdcard",
		"/storage/sdcard0",
		"/storage/emulated/0",
		"/mnt/sdcard"
	};
     /**
      * One result object lives as long as this instance; callbackForCheckState overwrites it, so a
      * result a caller still holds changes on the next check.
      */
     private FlOperationResult mOpsResult ;
    private boolean mIsEnable;
    private static final String TAG = "FileLock";
	public FileLock(){
        mOpsResult = new FlOperationResult();
        if(SystemProperties.getBoolean("ro.filelock.enable", false)){
            mIsEnable = true;
            Log.e(TAG,"ro.filelock.enable = true");
        }else{
            mIsEnable = false;
            Log.e(TAG,"ro.filelock.enable = false");
        }
	}
	public final  int lockFile(String OriPath) {
        if(!mIsEnable){
            Log.e(TAG, "hello lockFile disable");
            return 0;
        }
	    return native_lockFile(translateToInternalPath(OriPath));
	    }

	public final  int unLockFile(String OriPath) {
        if(!mIsEnable){
            Log.e(TAG, "hello unlockFile disable");
            return 0;
        }
	    return native_unLockFile(translateToInternalPath(OriPath));
	    }

	public final  int hideLockFile() {
        if(!mIsEnable){
            Log.e(TAG, "hello hideLockFiles disable");
            return 0;
        }
	    return native_hideLockFile();
	}

	public final  int unHideAnyFile() {
        if(!mIsEnable){
            Log.e(TAG, "hello unHideAnyFile disable");
            return 0;
        }
	    return native_unHideAnyFile();
	}
	
	public final  int hideUnLockFile() {
        if(!mIsEnable){
            Log.e(TAG, "hello hideUnLockFile disable");
            return 0;
        }
	    return native_hideUnLockFile();
	}

	public final  FlOperationResult checkFileState(String OriPath) {
        if(!mIsEnable){
            FlOperationResult tmpOpsResult = new FlOperationResult();
            tmpOpsResult.isLocked= false;
            tmpOpsResult.retVal = 0;
            Log.e(TAG, "hello checkFileState disable");
            return tmpOpsResult;
        }
	    // The native call returns nothing; the result reaches the caller through mOpsResult.
	    native_checkFileState(translateToInternalPath(OriPath));
	    return mOpsResult;
	}
	
	/**
	 * Any nonzero state counts as locked, and result is stored unchanged as the return code.
	 */
	public  void callbackForCheckState(int result, int state) {
	    mOpsResult.retVal=result;
	    if(state==0){
	        mOpsResult.isLocked=false;
	    }else{
            mOpsResult.isLocked=true;
	    }
	}
	
	public final  int checkFileLockService( ) {
        if(!mIsEnable){
            Log.e(TAG, "hello checkFileLockService disable");
            return 0;
        }
	    return native_checkFileLockService();
	    }



	public String translateToInternalPath(String OriPath) {
		Log.e(TAG, "before translate, oriPath = " + OriPath);
		// A path under a mounted volume is rewritten to that volume's internal path; otherwise it
		// comes back unchanged and the equality test falls through to the alias handling.
		String internalPath = maybeTranslateEmulatedPathToInternalForFileLock(new File(OriPath)).getAbsolutePath();
		if (!internalPath.equals(OriPath)) {
			//external sdcard, real path
			Log.e(TAG, "0 internalPath is " + internalPath);
			return internalPath;
		}
		// The emulated root is mapped once, and the first alias that prefixes the path is swapped
		// for that root plus /0. Example: if the root does not remap, /sdcard/a.txt becomes
		// /storage/emulated/0/a.txt.
		internalPath = maybeTranslateEmulatedPathToInternalForFileLock(new File(emulatedPath)).getAbsolutePath();
		for (String str : sdAliasPath) {
			if (OriPath.startsWith(str)) {
				internalPath = OriPath.replace(str, internalPath + "/0");
				Log.e(TAG, "1 internalPath is " + internalPath);
				return internalPath;
			}
		}
		// Paths that match no volume and no alias are returned as given.
		Log.e(TAG, "could not translate , remain oriPath = " + OriPath);
		return OriPath;
	}

	/**
	 * Only readable emulated or public volumes are tried, in the order getVolumes returns them.
	 * The first rewritten path that exists on disk wins, and a rewrite to a missing file moves on
	 * to the next volume.
	 */
	private File maybeTranslateEmulatedPathToInternalForFileLock(File path) {
		IStorageManager storageManager = IStorageManager.Stub.asInterface(ServiceManager.getService("mount"));
		// Find a readable emulated or public volume that can remap the path
		// to its internal location
		try {
			final VolumeInfo[] vols = storageManager.getVolumes(0);
			for (VolumeInfo vol : vols) {
				if ((vol.getType() == VolumeInfo.TYPE_EMULATED
						|| vol.getType() == VolumeInfo.TYPE_PUBLIC)
						&& vol.isMountedReadable()) {
					File internalPath = FileUtils.rewriteAfterRename(vol.getPath(), vol.getInternalPath(), path);
					if (internalPath != null && internalPath.exists()) {
						return internalPath;
					}
				}
			}
		} catch (RemoteException e) {
			// A RemoteException becomes an unchecked exception, so callers see a failure rather
			// than an untranslated path.
			throw e.rethrowFromSystemServer();
		}
		return path;
	}

	/**
	 * Each native method that takes a path receives the one built by translateToInternalPath.
	 */
	private final native int native_lockFile(String OriPath);

	private final native int native_unLockFile(String OriPath);

	private final native int native_hideLockFile( );

	private final native int native_unHideAnyFile( );

	private final native int native_hideUnLockFile( );

	private final native void native_checkFileState(String OriPath);

	private final native int native_checkFileLockService( );


}
