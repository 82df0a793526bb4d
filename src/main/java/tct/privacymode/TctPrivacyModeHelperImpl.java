/*
 * Keeps privacy-mode state in Settings.System and serves it to callers: whether the feature is on,
 * which mode the phone is in, the encoded passwords and their quality, and the auto-exit flag.
 * Private apps are rows in a content provider keyed by package name. Private files are locked
 * through FileLock and flagged in the MediaStore files table. Password reads and writes take
 * effect only in the system uid. Mode switches go through PrivateModeServiceProxy, and only while
 * privacy mode is enabled.
 */
package tct.privacymode;

import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.widget.LockPatternUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import tct.util.privacymode.TctPrivacyModeHelper;

/**
 * TctPrivacyModeHelperImpl is the implementation of the TctPrivacyModeHelper which provides the
 * interface to use functions of the private mode.
 */
public class TctPrivacyModeHelperImpl extends TctPrivacyModeHelper {

    /**
     * Settings.System keys; the integer flags among them treat 1 as on and any other value as off.
     */
    public static final String TCT_PRIVACY_MODE_PASSWORD_QUALITY = "tct_privacy_mode_password_quality";
    public static final String AUTO_EXIT_PRIVATE_MODE = "auto_exit_private_mode";
    public static final String SWITCH_TO_NORMAL_MODE_TIMESTAMP = "switch_to_normal_mode_timestamp";
    public static final String PRIVACY_MODE_ON = "privacy_mode_on";
    public static final String CURRENT_PHONE_MODE = "current_phone_mode";
    public static final String NORMAL_MODE_PASSWORD = "normal_mode_password";
    public static final String PRIVACY_MODE_PASSWORD = "privacy_mode_password";

    private static final String TAG = "TctPrivacyModeHelper";
    private static final String PACKAGE_NAME = "package_name";
    private static final String TCT_IS_PRIVATE = "tct_is_private";
    /**
     * MediaStore files table on the external volume, whose rows setFilePrivateFlag matches by
     * their data path.
     */
    private static final Uri FILE_URI = MediaStore.Files.getContentUri("external");
    /**
     * Provider holding one row per private app, queried and changed by package_name.
     */
    private static final Uri PRIVATE_APP_CONTENT_URI =  Uri.parse("content://com.ralsalia.privacymode.provider/privacy_apps");

    private Context mContext;

    public TctPrivacyModeHelperImpl(Context context) {
        super(context);
        mContext = context;
    }

    private boolean isSystemProcess() {
        return android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
    }

    /**
     * Returns "" unless privacy mode is enabled and the caller runs as the system uid; otherwise
     * decodes the stored setting with DESUtil.DEFAULT_KEY.
     */
    public String getPrivacyPassword() {
        if (isPrivacyModeEnable() && isSystemProcess()) {
            String encode = Settings.System.getString(mContext.getContentResolver(),
                    PRIVACY_MODE_PASSWORD);
            return DESUtil.decode(DESUtil.DEFAULT_KEY, encode);
        }
        return "";
    }

    public void setPrivacyPassword(String password) {
        if (isSystemProcess()) {
            String encode = DESUtil.encode(DESUtil.DEFAULT_KEY, password);
            Settings.System.putString(mContext.getContentResolver(),
                    PRIVACY_MODE_PASSWORD, encode);
        }
    }

    /**
     * Unlike getPrivacyPassword, this does not require privacy mode to be enabled, only the system
     * uid.
     */
    public String getNormalPassword(){
        if (isSystemProcess()) {
            String encode = Settings.System.getString(mContext.getContentResolver(),
                    NORMAL_MODE_PASSWORD);
            return DESUtil.decode(DESUtil.DEFAULT_KEY, encode);
        }
        return "";
    }

    public void saveNormalPassword(String password) {
        if (isSystemProcess()) {
            String encode = DESUtil.encode(DESUtil.DEFAULT_KEY, password);
            Settings.System.putString(mContext.getContentResolver(),
                    NORMAL_MODE_PASSWORD, encode);
        }
    }
    
    /**
     * Has no uid check; a null decode result always yields false.
     */
    public boolean verifyPrivacyPassword(String password) {
        String encode = Settings.System.getString(mContext.getContentResolver(),
                PRIVACY_MODE_PASSWORD);
        String decode 
            = DESUtil.decode(DESUtil.DEFAULT_KEY,encode);
        if (null != decode && decode.equals(password)) {
            return true;
        }
        return false;
    }

    /**
     * Only the value 1 means privacy mode; a missing setting reads as 0, which is normal mode.
     */
    @Override
    public boolean isInPrivacyMode() {
        int mode = Settings.System.getInt(mContext.getContentResolver(),
                CURRENT_PHONE_MODE, 0); 
        return mode == 1;
    }

    public boolean isPrivacyModeEnable() {
        int mode = Settings.System.getInt(mContext.getContentResolver(),
                PRIVACY_MODE_ON, 0);
        return mode == 1;
    }
    
    /**
     * Example: feature on and phone in normal mode gives true; feature on and phone in privacy
     * mode gives false; feature off always gives false.
     */
    public boolean shouldHidePrivateContents() {
        return isPrivacyModeEnable() && !isInPrivacyMode();
    }

    /**
     * True when at least one provider row matches the package; a null cursor leaves the result
     * false.
     */
    public boolean isPrivateApp(String packageName) {
        boolean isPrivate = false;
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(PRIVATE_APP_CONTENT_URI, null, PACKAGE_NAME+"=?",
                new String[] {packageName}, null);
        if (c != null) {
             try {
                isPrivate = c.getCount() > 0;
            } finally {
                c.close();
            }
        }
        return isPrivate;
    }

    /**
     * The projection holds only package_name, so column 0 is that name; a null cursor yields an
     * empty list.
     */
    public ArrayList<String> getAllPrivateApp() {
        ArrayList<String> packageNameList = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(PRIVATE_APP_CONTENT_URI,
                new String[] {PACKAGE_NAME}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    packageNameList.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return packageNameList;
    }

    public void setAppAsPrivate(String packageName) {
        setAppPrivateFlag(packageName, true);
    }
    
    public void setAppAsNormal(String packageName) {
        setAppPrivateFlag(packageName, false);
    }

    /**
     * A null or empty package name is ignored; marking private inserts a row, and marking normal
     * deletes every row with that name.
     */
    public void setAppPrivateFlag(String packageName, boolean isPrivate) {
        ContentResolver cr = mContext.getContentResolver();
        if (!StringIsNullOrEmpty(packageName)){
            if (isPrivate) {
                ContentValues values = new ContentValues(1);
                values.put(PACKAGE_NAME, packageName);
                cr.insert(PRIVATE_APP_CONTENT_URI, values);
            } else {
                cr.delete(PRIVATE_APP_CONTENT_URI, PACKAGE_NAME + "=?",
                    new String[]{packageName});
            }
        }
    }

    private boolean StringIsNullOrEmpty(String string) {
       if ( null == string || string.isEmpty() ) {
        return true;
       } else {
        return false;
       }
    }

    public long getSwitchToNormalModeTimestamp() {
        return Settings.System.getLong(mContext.getContentResolver(),
                SWITCH_TO_NORMAL_MODE_TIMESTAMP, 0);
    }

    /**
     * Reports locked only when checkFileState returned a result with exec result 0; any other
     * outcome counts as not private.
     */
    public boolean isPrivateFile(String path) {
        FlOperationResult flor = new FileLock().checkFileState(path);
        if (flor != null && flor.getExecResult() == 0) {
            return flor.isFileLocked();
        }
        return false;
    }

    @Override
    public boolean isPrivateModeFeatureOn() {
        // This implementation always reports the feature as off.
        return false;
    }

    public void setPrivacyPasswordQuality(int quality) {
        Settings.System.putInt(mContext.getContentResolver(), TCT_PRIVACY_MODE_PASSWORD_QUALITY,
                quality);
    }

    private int getPrivacyPasswordQuality() {
        return Settings.System.getInt(mContext.getContentResolver(), TCT_PRIVACY_MODE_PASSWORD_QUALITY, 0);
    }

    /**
     * Compares raw quality values, so NUMERIC and NUMERIC_COMPLEX differ here, unlike
     * isChangedTheUnlockScreenType.
     */
    public boolean isSameAsPrivacyPasswordQuality(int normalPasswordQuality) {
        int privacyPasswordQuality = getPrivacyPasswordQuality();
        return privacyPasswordQuality == normalPasswordQuality;
    }

    public boolean isPrivacyPasswordQualitySameAsNormalPasswordQuality() {
        LockPatternUtils utils = new LockPatternUtils(mContext);
        int normalPasswordQuality = utils.getKeyguardStoredPasswordQuality(getEffectiveUserId(mContext));
        return isSameAsPrivacyPasswordQuality(normalPasswordQuality);
    }

    public void setPrivacyPassword(String password, int quality) {
        // The quality is stored for any caller, while setPrivacyPassword stores the password only
        // from the system uid.
        setPrivacyPasswordQuality(quality);
        setPrivacyPassword(password);
    }

    /**
     * True when the auto-exit setting is 1 or the privacy unlock type no longer matches the
     * keyguard's.
     */
    public boolean autoExitPrivateMode() {
        return (Settings.System.getInt(mContext.getContentResolver(),
                AUTO_EXIT_PRIVATE_MODE, 0) == 1)  || isChangedTheUnlockScreenType();
    }

    /**
     * Resolves the user whose credentials the keyguard quality belongs to, falling back to the
     * calling user when no UserManager is available.
     */
    private int getEffectiveUserId(Context context) {
        UserManager um = UserManager.get(context);
        if (um != null) {
            return um.getCredentialOwnerProfile(UserHandle.myUserId());
        } else {
            return UserHandle.myUserId();
        }
    }

    private enum UNLOCK_SET_TYPE {
        PATTERN,PIN,PASSWORD,NONE
    }

    /**
     * Groups qualities into unlock types, for example ALPHABETIC and ALPHANUMERIC both become
     * PASSWORD; unknown values become NONE.
     */
    private UNLOCK_SET_TYPE getUnlockSetTypeByPasswordQuality(int quality) {
        switch (quality) {
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:            
                return UNLOCK_SET_TYPE.NONE;
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                return UNLOCK_SET_TYPE.PATTERN;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                return UNLOCK_SET_TYPE.PIN;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                return UNLOCK_SET_TYPE.PASSWORD;
            default :
                return UNLOCK_SET_TYPE.NONE;
        }
    }


    /**
     * Compares unlock types, not raw qualities: privacy NUMERIC against normal NUMERIC_COMPLEX is
     * PIN against PIN, so false; SOMETHING against ALPHABETIC is PATTERN against PASSWORD, so
     * true.
     */
    public boolean isChangedTheUnlockScreenType(int normalPasswordQuality) {       
        UNLOCK_SET_TYPE privateType
                    = getUnlockSetTypeByPasswordQuality(getPrivacyPasswordQuality());
        UNLOCK_SET_TYPE normalType
                    = getUnlockSetTypeByPasswordQuality(normalPasswordQuality);       

        return privateType != normalType;
    }

    public boolean isChangedTheUnlockScreenType() {
        LockPatternUtils utils = new LockPatternUtils(mContext);
        int normalPasswordQuality = utils.getKeyguardStoredPasswordQuality(getEffectiveUserId(mContext));        
        return isChangedTheUnlockScreenType(normalPasswordQuality);
    }

    /**
     * Case-insensitive exact match against the privacy mode package name.
     */
    public boolean isPrivacyModeService(String name) {
        return name.compareToIgnoreCase("com.ralsalia.privacymode") == 0;
    }

    public void resetAllFilePrivateFlag() {
        // The reset runs in PrivacyModeService, reached by an explicit intent, so it finishes
        // after this call returns.
        Intent intent = new Intent("com.ralsalia.privacymode.action.RESET_ALL_FILE_PRIVATE_FLAG");
        intent.setClassName("com.ralsalia.privacymode", "com.ralsalia.privacymode.PrivacyModeService");
        mContext.startService(intent);
    }

    public void setFilePrivateFlag(ArrayList<String> paths, boolean isPrivate) {
        // An empty list returns before any FileLock is created.
        if (paths.size() < 1) {
            return;
        }
        FileLock fileLock = new FileLock();
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(TCT_IS_PRIVATE, isPrivate ? 1 : 0);
        final int MAX_OPS = 200;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (String path : paths) {
            try {
                // A lock or unlock exception is only logged; the MediaStore update below is still
                // queued for that path.
                if (isPrivate) {
                    fileLock.lockFile(path);
                } else {
                    fileLock.unLockFile(path);
                    // gif files are opened and closed once after unlocking
                    if (isGifFile(path)) {
                        FileInputStream fis = new FileInputStream(new File(path));
                        fis.close();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "hide/show file = " + path + ", isPrivate = "
                        + isPrivate + ", " + e);
            }
            // Sets tct_is_private to 1 or 0 on rows whose data column equals the path.
            ops.add(ContentProviderOperation
                    .newUpdate(FILE_URI)
                    .withSelection(MediaStore.MediaColumns.DATA + "=?",
                            new String[] { path }).withValues(values).build());

            // The batch is flushed once it exceeds MAX_OPS, so 450 paths go out as batches of 201,
            // 201 and 48; a failed batch is logged and cleared without retry.
            if (ops.size() > MAX_OPS) {
                try {
                    cr.applyBatch(MediaStore.AUTHORITY, ops);
                } catch (Exception e) {
                    Log.e(TAG, "update db isPrivate1 = " + isPrivate
                            + ", error = " + e);
                }
                ops.clear();
            }
        }
        // Flushes whatever the loop left below the threshold.
        if (ops.size() > 0) {
            try {
                cr.applyBatch(MediaStore.AUTHORITY, ops);
            } catch (Exception e) {
                Log.e(TAG,
                        "update db isPrivate1 = " + isPrivate + ", error = " + e);
            }
        }
    }

    /**
     * The package name plays no part in the result.
     */
    public boolean isPrivateFile(String packageName, String data) {
        return isPrivateFile(data);
    }

    @Override
    public boolean enterPrivacyMode(boolean isPrivacy){
        if (!isPrivacyModeEnable()) {
            return false;
        }
        if(isPrivacy){
            // A new proxy per call; the enabled check above is the only gate.
            new PrivateModeServiceProxy().enterPrivacyMode(mContext);
        }else{
            new PrivateModeServiceProxy().enterNormalMode(mContext);
        }
        return true;
    }

    /**
     * Same effect as enterPrivacyMode(boolean); its result is discarded.
     */
    public void enterPrivacyMode(boolean isPrivacy, TctPrivacyModeHelper.OnResultListener resultListener){
        enterPrivacyMode(isPrivacy);
    }

    /**
     * The package name plays no part; the paths go straight to setFilePrivateFlag.
     */
    public void setFilePrivateFlag(String packageName, ArrayList<String> data, boolean isPrivate){
        setFilePrivateFlag(data, isPrivate);
    }

    /**
     * Returns the lowercased text after the last dot, or null for a null name or a name without a
     * dot.
     */
    private static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        String extension = null;
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot >= 0) {
            extension = fileName.substring(lastDot + 1).toLowerCase();
        }
        return extension;
    }

    /**
     * A null extension never equals "gif", so names without a dot are not treated as GIFs.
     */
    private static boolean isGifFile(String path) {
        return "gif".equalsIgnoreCase(getFileExtension(path));
    }

    public int getCurrentMode(){
        // Returns the stored value as is, unlike isInPrivacyMode, which reduces it to a boolean.
        return Settings.System.getInt(mContext.getContentResolver(), CURRENT_PHONE_MODE, 0);
    }
    public void setCurrentMode(int mode){
        // Normalizes the input, so 2 or -1 is stored as 0.
        Settings.System.putInt(mContext.getContentResolver(), CURRENT_PHONE_MODE, (mode == 1)?1:0);
    }

    public void setSwitchToNormalModeTimestamp(long time) {
        Settings.System.putLong(mContext.getContentResolver(),
                SWITCH_TO_NORMAL_MODE_TIMESTAMP, time);
    }

    public boolean isFileLockServiceStarted(){
        try{
           FileLock f = new FileLock();
           // A result of 0 means the service is running; any Throwable, including a failure to
           // create FileLock, gives false.
           return (f.checkFileLockService() == 0);
        }catch(Throwable t){
           return false; 
        }
    }

    /**
     * Same test as isPrivateFile, but any Throwable also yields false instead of reaching the
     * caller.
     */
    public boolean isFileLocked(String path){
        try{
            FileLock f = new FileLock();
            FlOperationResult flor = f.checkFileState(path); 
            if(flor == null || flor.getExecResult() != 0 || !flor.isFileLocked())
                return false;
            return true;
        }catch(Throwable t){
           return false;
        }
    }
    
}
