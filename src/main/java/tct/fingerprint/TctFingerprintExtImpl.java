/*
 * Keeps an in-memory index that tags each enrolled fingerprint (common or private mode), stored as
 * JSON in the "fingerprint_data" system setting, and maps fingerprint gesture key codes to device
 * actions. initFingerArrayFromDb loads the index, saveFingerprintData writes it back after the add
 * and remove notifications, and a content observer reloads it when the setting changes. Tag
 * queries first compare the index with the framework's enrolled list and reconcile it when their
 * sizes differ. init(Context) must run first, because most methods log "not init" and return a
 * default while mContext is null. isInterceptFingerprintKey returns 0 to consume a gesture key and
 * otherwise passes the caller's result through.
 */
package tct.fingerprint;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.Slog;
import android.util.SparseArray;

import com.android.internal.statusbar.IStatusBarService;
import com.ralsalia.internal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tct.fingerprint.TctFingerprintUtils.FingerprintData;
import tct.util.privacymode.TctPrivacyModeHelper;

/**
 * Extends TctFingerprintExt; both init overloads call super.init before storing the context that
 * the methods below depend on.
 */
public class TctFingerprintExtImpl extends TctFingerprintExt {

	private static final String TAG = "TctFingerprintExtImpl";
	
	private static final boolean DEBUG = true;
	
	/**
	 * Raw SparseArray keyed by biometric fingerprint id with FingerprintData values, so every read
	 * casts. It mirrors the JSON in the fingerprint_data setting and initFingerArrayFromDb clears
	 * and refills it as a whole.
	 */
	private SparseArray mSparseArray = new SparseArray();
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * built on a thread that has one; observer callbacks are delivered there.
	 */
	private Handler mHandler = new Handler();
	
	private FingerprintManager mFingerprintManager;
	
	private TelecomManager mTelecomManager;
	
	private ContentResolver mContentResolver;
	
	protected Context mContext;
	
	/**
	 * Only reported by getTctEnrolledFingerprintsLimit; nothing in this class checks it when a
	 * fingerprint is added.
	 */
	private static final int SUPPORT_FINGERPRINTS_SUM = 7;
	
	private static final String SYS_UI_PACKGES = "com.android.systemui";

	private static final String TCT_CAMERA_PACKGES = "com.tcl.camera";
	
	/** Temp for set tag. */
	private int mTag = 0;
	
	/**
	 * Action of the broadcast built in sendTouchFingerprintBroadcast; receivers must hold the
	 * permission below.
	 */
	private static final String FINGERPRINT_SENSOR_TOUCH_KEY_ACTION = "com.ralsalia.fingerprint.sensor.touch";
	
    private static final String FINGERPRINT_SENSOR_TOUCH_KEY_PERMISSION = "com.ralsalia.fingerprint.permission.SENSOR_TOUCH";
	
	private static final String PRIVATE_MODE_PACKAGE_NAME = "com.ralsalia.privacymode";
	/**
	 * Fingerprint db changed observer, 1.Register when init. 2.Unregister when
	 * destroyed.
	 * **/
	private final class FingerprintDataObserver extends ContentObserver {

		/**
		 * The same setting key that saveFingerprintData writes, so any save of the index triggers
		 * onChange in registered observers.
		 */
		private final Uri FINGERPRINT_DATA_URI = Settings.System
				.getUriFor("fingerprint_data");
		
		/**
		 * Registered with notifyForDescendants false, so only notifications on the bare contacts
		 * authority URI arrive, not those on its child paths.
		 */
		private final Uri CONTACT_DATA_URI = ContactsContract.AUTHORITY_URI;

		FingerprintDataObserver() {
			super(mHandler);
		}
		
		/**
		 * Compares against the outer instance's mRegistered and returns early when already in the
		 * requested state, so repeated register or unregister calls do nothing.
		 */
		public void register(Context context, boolean register) {
			ContentResolver cr = context.getContentResolver();
			if (mRegistered == register) {
				return;
			}
			if (register) {
				if(DEBUG) Slog.d(TAG, "Register a Observer");
				// Registration failures are caught and logged, and mRegistered is still updated
				// afterwards.
				try {
					// 1.fingerprint data db
					cr.registerContentObserver(FINGERPRINT_DATA_URI, false, this);
					// 2.contact data db
					cr.registerContentObserver(CONTACT_DATA_URI, false, this);
				} catch (Exception e) {
					if(DEBUG) Slog.e(TAG, "Register a Observer error");
					e.printStackTrace();
				}
			} else {
				if(DEBUG) Slog.d(TAG, "Unregister Observer");
				// One observer instance serves both URIs, so this single call removes both
				// registrations.
				cr.unregisterContentObserver(this);
			}
			mRegistered = register;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			if (FINGERPRINT_DATA_URI.equals(uri) && !selfChange) {
				if(DEBUG) Slog.d(TAG, "Sync data;App :" + mContext.getPackageName());
				initFingerArrayFromDb();
			} else if (CONTACT_DATA_URI.equals(uri)) {
				if(DEBUG) Slog.d(TAG, "Contact data changed" + mContext.getPackageName());
				if (mContext.getPackageName().equals(SYS_UI_PACKGES)) {
					// Quick launch counts as enabled only when the setting is exactly 1; the
					// default of 0 leaves it off.
					boolean isTctFpLaunchAppEnabled = (Settings.System.getInt(mContext.getContentResolver(),
					            "tct_fingerprint_quick_launch_func", 0) == 1);
					if (isTctFpLaunchAppEnabled) {
						TctFingerprintLaunchApp.dbChanged(mContext);
					}
				}
			} else {
				if(DEBUG) Slog.d(TAG, "Self change data");
			}
		}
	}
	/**
	 * Field initializers run in declaration order, so mHandler is already assigned when this inner
	 * observer's constructor passes it to ContentObserver.
	 */
	private FingerprintDataObserver mFingerprintDataObserver = new FingerprintDataObserver();	
	/**
	 * Starts false; it is read by the observer's register and by unregisterDataObserver to avoid a
	 * redundant unregister.
	 */
	private boolean mRegistered;
	
	@Override
	public void init(Context context) {
		super.init(context);
		mContext = context;
		mContentResolver = context.getContentResolver();
		mTelecomManager = getTelecommService();
		// init finger data list
		initFingerArrayFromDb();
	}
	
	/**
	 * The observer is registered only when hardware is detected; that check also caches
	 * mFingerprintManager for later calls.
	 */
	public void init(Context context, boolean registerDataObserver) {
	    super.init(context);
	    init(context);
		if (registerDataObserver) {
			if (isFingerprintHardwareDetected()) {
				mFingerprintDataObserver.register(mContext, true);
			}
		}
	}
	
	/**
	 * Afterwards mContext and mContentResolver are null, so most methods return defaults until
	 * init runs again. The cached mFingerprintManager and mTelecomManager remain set.
	 */
	public void unregisterDataObserver() {
		try {
			if (mRegistered) {
				mFingerprintDataObserver.register(mContext, false);
			}
			mContext = null;
			mContentResolver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @hide
	 */
	public synchronized void setTag(int tag) {
		// Persists the requested tag to "fingerprint_temp_tag", which notifyAddFingerprint reads
		// back when the next fingerprint is added.
		mTag = tag;
		Settings.System.putInt(mContentResolver, "fingerprint_temp_tag", mTag);
	}
	
	/** Get current finger array from local db. */
	private void initFingerArrayFromDb(){
		// Uses the same monitor as the synchronized methods; getFingerprintDataList is also
		// synchronized, which is fine because the lock is reentrant. If the JSON holds a
		// fingerprint id twice, the later entry wins.
		synchronized (this) {
			mSparseArray.clear();
			for (FingerprintData data : getFingerprintDataList()) {
				mSparseArray.put(data.getFingerprintId(), data);
			}
		}
	}
	
	/** Save finger data to local db. */
	private synchronized void saveFingerprintData(){
		// SparseArray iterates by ascending key, so entries are encoded in fingerprint-id order.
		// The full list is rewritten on every save, which also notifies the FINGERPRINT_DATA_URI
		// observers.
		if(DEBUG) Slog.d(TAG, "Save data to db, num:" + mSparseArray.size());
		ArrayList<FingerprintData> temps = new ArrayList<FingerprintData>();
		int nSize = mSparseArray.size();
		for(int i = 0; i < nSize; i++) {
			FingerprintData data = (FingerprintData) mSparseArray.valueAt(i);
			temps.add(data);
		}
		Settings.System.putString(mContentResolver, "fingerprint_data", TctFingerprintUtils.encodeJson(temps));
	}
	
	/** Get finger data form local db. */
	private synchronized ArrayList<FingerprintData> getFingerprintDataList(){
		// This yields null when the setting has never been written; the decoding is left to
		// TctFingerprintUtils.parseJson.
		String json = Settings.System.getString(mContentResolver, "fingerprint_data");
		ArrayList<FingerprintData> result = TctFingerprintUtils.parseJson(json);
		if(DEBUG) Slog.d(TAG, "Get data form db, num:" + result.size());
		return result;
	}
	
	/**
	 * Returns the framework items whose index entry carries fpTag, in framework order; the
	 * reconciled index stays in memory and is not saved here. Example: index {1:common, 2:private,
	 * 3:common}, items [1,2], fpTag private. After the reload the index is still larger, id 3 is
	 * dropped, and [fp2] is returned.
	 */
	private synchronized List<Fingerprint> getFingerprintForTag(List<Fingerprint> items, int fpTag) {
		List<Fingerprint> resultItems = new ArrayList<Fingerprint>();
		
		// We always believe the data recorded in db, frameworks data(items) is something which cannot be trusted.
		if (mSparseArray.size() != items.size()) {
			if(DEBUG) {
				Slog.w(TAG, "Data record error, mSparseArray.size:" + mSparseArray.size() + "items.size" + items.size());
				Slog.d(TAG, "Get db data,db data always to be believed");
			}
			initFingerArrayFromDb();
			
			// Sync the db data list with the frameworks list.
			try {
				if (mSparseArray.size() > items.size()) {// Record >  return
					if(DEBUG) Slog.v(TAG,"Local user data > frameworks data");
					List<Integer> unKnownDataKey = new ArrayList<Integer>();
					for (int i = 0; i < mSparseArray.size(); i++) {
						int fpId = mSparseArray.keyAt(i);
						// 0 marks "not found", so an index entry with id 0 is always treated as
						// unknown; notifyAddFingerprint never stores id 0.
						int tempId = 0;
						for (Fingerprint fingerprint : items) {
							int fingerprintId = fingerprint.getBiometricId();
							if (fpId == fingerprintId) {
								tempId = fingerprintId;
								break;
							}
						}
						if (tempId == 0) {
							if(DEBUG) Slog.v(TAG, "unkonw " + fpId);
							unKnownDataKey.add(fpId);
						}
					}
					if (unKnownDataKey.size() > 0) {
						for (int i = 0; i < unKnownDataKey.size(); i++) {
							int fpId = unKnownDataKey.get(i);
							if(DEBUG) Slog.v(TAG, "Remove un know data:" + fpId);
							mSparseArray.remove(fpId);
						}
					}
				} else if (mSparseArray.size() < items.size()) { // Frameworks > record
					if(DEBUG) Slog.v(TAG, "local user data < framework data");
					// Only the first private entry's id survives the rebuild. Example: index
					// {2:private}, items [2,5] gives 2 as private and 5 as common; a second
					// private id would become common.
					int privateFpId = 0;
					for (int i = 0; i < mSparseArray.size(); i++) {
						FingerprintData fpData = (FingerprintData) mSparseArray.valueAt(i);
						if (fpData != null && (fpData.getTag() == TctFingerprintConstants.FP_TAG_PRIVATE_MODE)) {
							privateFpId = fpData.getFingerprintId();
							if(DEBUG) Slog.v(TAG, "sync list find a private data");
							break;
						}
					}
					mSparseArray.clear();
					for (Fingerprint fp : items) {
						int fpId = fp.getBiometricId();
						FingerprintData data = new FingerprintData();
						if (fpId == privateFpId) {
							data.setTag(TctFingerprintConstants.FP_TAG_PRIVATE_MODE);
						} else {
							data.setTag(TctFingerprintConstants.FP_TAG_COMMON);
						}
						// Rebuilt entries take the foreground user, even when the caller asked
						// about another user through getTctEnrolledFingerprints(user, tag).
						data.setUserId(ActivityManager.getCurrentUser());
						data.setFingerprintId(fpId);
						mSparseArray.put(fpId, data);
					}
				}
			} catch (Exception e) {
				// Any exception leaves the index as far as the sync got, and the filtering below
				// still runs on it.
				if(DEBUG) Slog.e(TAG, "Data record error, sync list error" + e.getMessage());
			}
		}
		
		for(int i = 0; i < items.size(); i++) {
			Fingerprint item = items.get(i);
			// Fingerprints without local data are skipped
			FingerprintData data = (FingerprintData) mSparseArray.get(item.getBiometricId());

			if (data != null) {
				if (data.getTag() == fpTag) {
					resultItems.add(item);
				}
			}
		}
		
		if (resultItems != null) {
			if(DEBUG) Slog.d(TAG, "Get data list,resultItems count:" + resultItems.size());
		}
		
		return resultItems;
	}
	
	/**
	 * @description: When you add a new fp, remember to invoke this.
	 */
	public synchronized void notifyAddFingerprint(int fpId) {
		// Fetches FingerprintManager lazily, which needs a prior init; without a context the add
		// is dropped.
		if (mFingerprintManager == null) {
			if (mContext == null) {
				Slog.e(TAG, "Add data error TctFingerprintExt not init");
				return;
			} else {
				mFingerprintManager = mContext.getSystemService(FingerprintManager.class);
			}
		}
		// Id 0 is ignored here and never indexed.
		if (fpId == 0) {
			return;
		}
		// When add a fp, index the fp in local db.
		try {
			int userId = ActivityManager.getCurrentUser();
			FingerprintData data = new FingerprintData();
			// The persisted temp tag wins, and the in-memory mTag is used only when the setting is
			// absent.
			mTag = Settings.System.getInt(mContentResolver, "fingerprint_temp_tag", mTag);
			if(DEBUG) Slog.d(TAG,"Add data tag: " + mTag);
			data.setTag(mTag);
			data.setUserId(userId);
			data.setFingerprintId(fpId);
			mSparseArray.put(fpId, data);
			saveFingerprintData();
			// If adding a private fp, give it the private fp name.
			if (mTag == TctFingerprintConstants.FP_TAG_PRIVATE_MODE && mFingerprintManager != null) {
				String name = mContext.getString(R.string.fingerprint_private_name);
				mFingerprintManager.rename(fpId, userId, name);
			}
			// Resetting to common in memory and in the setting means the next enrollment is common
			// unless setTag is called again. An exception earlier in this block skips the reset.
			mTag = TctFingerprintConstants.FP_TAG_COMMON;
			Settings.System.putInt(mContentResolver, "fingerprint_temp_tag", mTag);
		} catch (Exception e) {
			if(DEBUG) Slog.e(TAG, "Add user data error:" + e.getMessage());
		}
	}

	/**
	 * @description: When you remove a fp, remember to invoke this.
	 */
	public synchronized void notifyRemoveFingerprint(int fpId) {
		if (mFingerprintManager == null) {
			if (mContext == null) {
				Slog.e(TAG, "Remove error TctFingerprintExt not init");
				return;
			} else {
				mFingerprintManager =  mContext.getSystemService(FingerprintManager.class);
			}
		}
		if (fpId == 0) {
			return;
		}
		// When remove a fp, remove the indexed fp in local db.
		try {
			Slog.w(TAG, "Remove fpid:" + fpId);
			mSparseArray.remove(fpId);
			saveFingerprintData();
			
			// Once the framework reports no enrollments, the whole index is cleared so entries for
			// other ids don't linger; in that case the index is saved twice.
			if (!mFingerprintManager.hasEnrolledFingerprints()) {
				mSparseArray.clear();
				saveFingerprintData();
			}
		} catch (Exception e) {
			if(DEBUG) Slog.e(TAG, "Remove data db error id:" + fpId + ",error :" + e.getMessage());
		}
	}

	/**
	 * A true hardware check guarantees mFingerprintManager is set. With no hardware the result is
	 * an empty immutable list.
	 */
	public List<Fingerprint> getTctEnrolledFingerprints(int user, int tag) {
		if (isFingerprintHardwareDetected()) {
			List<Fingerprint> fpItems = mFingerprintManager.getEnrolledFingerprints(user);

			if(DEBUG) Slog.v(TAG, "Get data list" + (fpItems != null ? fpItems.size():"null"));
			return getFingerprintForTag(fpItems, tag);
		} else {
			if(DEBUG) Slog.e(TAG,"Not fingerprint support");
		}

		return Collections.emptyList();
	}
	
	/**
	 * Same as the overload above, but for the foreground user and without the error log.
	 */
	public List<Fingerprint> getTctEnrolledFingerprints(int tag) {
		if (isFingerprintHardwareDetected()) {
			List<Fingerprint> fpItems = mFingerprintManager.getEnrolledFingerprints(ActivityManager.getCurrentUser());

			if(DEBUG) Slog.v(TAG, "Get data list" + (fpItems != null ? fpItems.size():"null"));
			return getFingerprintForTag(fpItems, tag);
		}

		return Collections.emptyList();
	}
	
	public int getTctFingerprintTagById(int fpId) {
		int result = 0;
		if (isFingerprintHardwareDetected()) {
			List<Fingerprint> fpItems = mFingerprintManager.getEnrolledFingerprints(ActivityManager.getCurrentUser());
			// Only reloads from the setting when sizes differ; unlike getFingerprintForTag, it
			// never reconciles against the framework ids.
			if (fpItems != null && fpItems.size() != mSparseArray.size()) {
				if(DEBUG) Slog.v(TAG, "Get data tag by id, sync fp list");
				initFingerArrayFromDb();
			}
			// The result stays 0 when there is no hardware, the id has no entry, or the lookup
			// throws.
			try {
			synchronized (this) {
				FingerprintData data = (FingerprintData)mSparseArray.get(fpId);
				if (data != null) {
					result = data.getTag();
				}
			}
			} catch (Exception e) {
			}
		} else {
			if(DEBUG) Slog.e(TAG,"getTctFingerprintTagById not fingerprint support");
		}

		return result;
	}

	public int getTctEnrolledFingerprintsLimit() {
		return SUPPORT_FINGERPRINTS_SUM;
	}

	
	/**
	 * The manager is fetched and cached on the first call; after that only isHardwareDetected is
	 * asked, on every call.
	 */
	private boolean isFingerprintHardwareDetected() {
		if (mFingerprintManager == null) {
			if (mContext != null) {
				mFingerprintManager =  mContext.getSystemService(FingerprintManager.class);
				return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
			} else {
				Slog.e(TAG, "isFingerprintHardwareDetected error TctFingerprintExt not init");
				return false;
			}
		} else {
			return mFingerprintManager.isHardwareDetected();
		}
		
		
	}
	
	/**
	 * Class name of the top activity of the most recent running task, or null. Its only caller is
	 * isSettingsFingerprintManagerPage.
	 */
	private String getTopActivity() {
		if (mContext == null) {
			Slog.e(TAG, "getTopActivity error TctFingerprintExt not init");
			return null;
		}
		
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = (am != null) ? am.getRunningTasks(1) : null;
		String result = null;
		if(tasks != null && tasks.size() > 0) {
		    ComponentName cn = tasks.get(0).topActivity;
		    if (cn != null) {
		        result = cn.getClassName();
		        if(DEBUG) Slog.d(TAG, "top activity is " + result);
		    }
		}
		return result;
	}
	
	/**
	 * @description: Returns true if the fingerprint is a private one and the user
	 * 				has not allowed private fingerprints to unlock the screen.
	 */
	public boolean isPrivateFingerprintAndNotAllowUnlock(int fingerId) {
		if (mContext == null) {
			Slog.e(TAG, "isPrivateFingerprintAndNotAllowToUnlock error TctFingerprintExt not init");
			return false;
		}
		
		boolean result = false;
		
		// fpItems is only logged; the decision uses the index as it stands, without reconciling.
		if (isFingerprintHardwareDetected()) {
			// Get finger list from framewroks.
			List<Fingerprint> fpItems = mFingerprintManager.getEnrolledFingerprints(ActivityManager.getCurrentUser());
			if(DEBUG) Slog.v(TAG, "private mode allow ? get fp list" + (fpItems != null ? fpItems.size():"null"));
			int tag = 0;
			FingerprintData data = (FingerprintData) mSparseArray.get(fingerId, null);
			if (null != data) {
				tag = data.getTag();
			}
			// Example: a private-tagged id gives true (block the unlock) while the unlock-screen
			// setting is 0, and false once it is 1. Non-private or unknown ids always give false.
			if (TctFingerprintConstants.FP_TAG_PRIVATE_MODE == tag) {
				// If user open the screen function in private mode settings, can unlock
				// screen using fp.
				result  = !(Settings.System.getInt(mContext.getContentResolver(), 
				        "tct_private_fingerprint_unlock_screen", 0)== 1);
				if(DEBUG) Slog.d(TAG, "private mode switch " + !result);
			}
		}
		
		return result;
	}
	
	public boolean isSettingsFingerprintManagerPage(String pkg) {
		// pkg must be non-null. The result is true only when it is the settings package and the
		// top activity is the fingerprint settings page.
		if (pkg.equals("com.android.settings")
				&& "com.android.settings.fingerprint.FingerprintSettings".equals(getTopActivity())) {
			return true;
		}
		return false;
	}

	/**
	 * Package-private; it returns null before init, and init calls it only after mContext is set.
	 */
	TelecomManager getTelecommService() {
	    if (mContext == null) {
            Slog.e(TAG, "getTelecommService error TctFingerprintExt not init");
            return null;
        }
        return (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
    }

	boolean isUserSetupComplete() {
	    if (mContext == null) {
            Slog.e(TAG, "isUserSetupComplete error TctFingerprintExt not init");
            return false;
        }
		// Reads the current user's Secure setup flag with default 0, so it stays false until setup
		// has finished.
		return Settings.Secure.getIntForUser(mContext
				.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0,
				UserHandle.USER_CURRENT) != 0;
	}

	IStatusBarService getStatusBarService() {
		// ServiceManager.getService gives null when the service isn't registered, and asInterface
		// then returns null.
		return IStatusBarService.Stub.asInterface(ServiceManager
				.getService(Context.STATUS_BAR_SERVICE));
	}
	
	/**
	 * @hide
	 * @description: Intercept fingerprint key.
	 */
	public int isInterceptFingerprintKey(int result, int keyCode, boolean keyguardActive, 
	        boolean down, PowerManager powerManager) {
		// Only the fingerprint gesture key codes 286..292 are handled here.
		if (keyCode != TctFingerprintConstants.KEYCODE_FP_LONGPRESS  
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_CLICK
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_DOUBLE_CLICK
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_RIGHT
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_LEFT
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_UP
				&& keyCode != TctFingerprintConstants.KEYCODE_FP_DOWN) {
			// Key codes other than the seven fingerprint gestures return the caller's result
			// unchanged.
			return result;
		}
		
		if (mContext == null) {
			Slog.e(TAG, "isInterceptFingerprintKey error TctFingerprintExt not init");
			return result;
		}
		
		if (!isFingerprintHardwareDetected()) {
			return result;
		}
		
		// Handled gestures return 0 to consume the key; the one exception is a click while the
		// camera package is on top, which returns 1 to deliver it.
		switch (keyCode) {
		case TctFingerprintConstants.KEYCODE_FP_LONGPRESS:  
			// With either camera app on top or the keyguard showing, the long press is consumed
			// without going home.
			if (judgeTopAppByPackageName(TCT_CAMERA_PACKGES)
					|| keyguardActive
					|| judgeTopAppByPackageName("com.android.camera2")) {
				if(DEBUG) Slog.d(TAG, "Now the top activity is camera or Keyguard is active, so don't go back to Launcher.");
				return 0;
			}
			if (Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_back_to_home", 0) == 1) {
				// Home is launched only on key-up, but the down event is consumed too, so neither
				// half reaches other handlers.
				if (!down) {
					Intent homeIntent = new Intent(
							Intent.ACTION_MAIN, null);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
			        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                // Goes through the private wrapper, which skips the launch while user setup is
	                // incomplete.
	                startActivityAsUser(homeIntent, UserHandle.CURRENT);
				}
				result = 0;
			} else {
				if(DEBUG) Slog.d(TAG, "fingerprint back to home is disabled");
				result = 0;
			}
	        break;
		case TctFingerprintConstants.KEYCODE_FP_CLICK:
			 // Reports user activity first, so the screen's idle timeout restarts before any other
			 // handling.
			 if (powerManager != null) {
				 powerManager.userActivity(SystemClock.uptimeMillis(), false);
			 }
			// Answering a ringing call takes priority and consumes the key at once. Pick-up
			// defaults to off.
			if (Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_pick_up_call", 0) == 1) {
				if (mTelecomManager != null && mTelecomManager.isRinging()) {
					if(DEBUG) Slog.d(TAG, "accept ringing call.");
					mTelecomManager.acceptRingingCall();
					return 0;
				} else {
					if(DEBUG) Slog.d(TAG, "no call is ringing.");
				}
			} else {
				if(DEBUG) Slog.d(TAG, "fingerprint pick up call is disabled");
			}

			// Unlike pick-up, photo capture defaults to enabled (1).
			if (!(Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_take_photo", 1) == 1)) {
				if (DEBUG) Slog.d(TAG, "fingerprint take photo is disabled");
				result = 0;
				break;
			}

			boolean isCamera = judgeTopAppByPackageName(TCT_CAMERA_PACKGES);
			if (isCamera) {
				if(DEBUG) Slog.d(TAG, "Now the top activity is Camera, so deliver the key.");
				result = 1;
			} else {
				if(DEBUG) Slog.d(TAG, "Now the top activity isn't Camera, so intercept the key.");
				result = 0;
			}
			break;
		case TctFingerprintConstants.KEYCODE_FP_RIGHT:
		case TctFingerprintConstants.KEYCODE_FP_LEFT:
			// Left and right swipes are always consumed with no action.
			return 0;  
		case TctFingerprintConstants.KEYCODE_FP_UP:  
		case TctFingerprintConstants.KEYCODE_FP_DOWN: 
			if (judgeTopAppByPackageName(TCT_CAMERA_PACKGES)
					|| keyguardActive
					|| judgeTopAppByPackageName("com.android.camera2")) {
				if(DEBUG) Slog.d(TAG, "Now the top activity is Camera or keyGuard is on, so don't expand NotificationPanel.");
				return 0;
			}

			// Showing notifications defaults to enabled.
			if (!(Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_show_notification", 1)== 1)) {
				if(DEBUG) Slog.d(TAG, "fingerprint show notification is disabled");
				return 0;
			}

			// On key-up, a down swipe expands and an up swipe collapses the panel. Nothing happens
			// during a call, and both key-down and key-up return 0.
			if (!down) {
				if (mTelecomManager != null && !mTelecomManager.isInCall() ) {//in order to keep ui while in calling
					IStatusBarService service = getStatusBarService();
					if (service != null) {
						try {
							if (keyCode == TctFingerprintConstants.KEYCODE_FP_DOWN) {
								service.expandNotificationsPanel();
							} else {
								service.collapsePanels();
							}
						}catch (RemoteException ex) {
                            // do nothing.
						}
					}
				}
				result = 0;
			} else {
				result = 0;
			}
			
			break;
		case TctFingerprintConstants.KEYCODE_FP_DOUBLE_CLICK:
			// Clearing notifications defaults to enabled and applies to the foreground user.
			if (Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_clear_notification", 1)
					== 1) {
				IStatusBarService service = getStatusBarService();
				try {
					if(DEBUG) Slog.d(TAG, "clear all notifications");
					service.onClearAllNotifications(ActivityManager.getCurrentUser());
				} catch (RemoteException e) {
				    if(DEBUG) Slog.d(TAG, "clear all notifications failed :" + e.getMessage());
				}
			} else {
				if(DEBUG) Slog.d(TAG, "TCT_FINGERPRINT_CLEAR_NOTIFICATION is disabled");
			}
			
			// Switch back to normal mode with the key.
			if (Settings.System.getInt(mContext.getContentResolver(), "tct_fingerprint_switch_normal_mode",
					0) == 1) {
				TctPrivacyModeHelper privateModeHelper;
				try {
					privateModeHelper = TctPrivacyModeHelper.createHelper(mContext);
					if (privateModeHelper.isPrivateModeFeatureOn()
							&& privateModeHelper.isInPrivacyMode()) {
						privateModeHelper.enterPrivacyMode(false);
						if(DEBUG) Slog.d(TAG, "exit private mode");
					} else {
						if(DEBUG) Slog.d(TAG, "not in private mode");
					}
				} catch (Exception e) {
					if(DEBUG) Slog.e(TAG,"exit private mode catch by:");
					e.printStackTrace();
				}
			} else {
				if(DEBUG) Slog.d(TAG, "fingerprint switch normal is disabled");
			}
			// The double click is always consumed, whatever the two settings say.
			result = 0;
			break;
		default:
			break;
		}
		
		return result;
	}
	

	/**
	 *  Sends the fingerprint sensor touch broadcast.
	 */
	private void sendTouchFingerprintBroadcast() {
		try {
			// Broadcasts to all users, and only receivers holding
			// FINGERPRINT_SENSOR_TOUCH_KEY_PERMISSION get it.
			if (mContext == null) {
				Slog.e(TAG, "setTouchFingerprintBroadcast error TctFingerprintExt not init");
				return;
			}
			
	        Intent intent = new Intent();
	        intent.setAction(FINGERPRINT_SENSOR_TOUCH_KEY_ACTION);
	        mContext.sendBroadcastAsUser(intent, UserHandle.ALL, FINGERPRINT_SENSOR_TOUCH_KEY_PERMISSION);
		} catch (Exception e) {
			Slog.e(TAG, "setTouchFingerprintBroadcast error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the package of the most recent task's top activity. The result is false before init
	 * or when no task is returned.
	 */
	private boolean judgeTopAppByPackageName(String packageName) {
		if (mContext == null) {
			Slog.e(TAG, "judgeTopAppByPackageName error TctFingerprintExt not init");
			return false;
		}
		
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = (am != null) ? am.getRunningTasks(1) : null;
		ComponentName cn = null;
		if(tasks != null && tasks.size() > 0) {
			cn = tasks.get(0).topActivity;
		}
		
		return (cn != null) && cn.getPackageName().equals(packageName);
	}
	

	/**
	 * Wraps Context.startActivityAsUser so that nothing starts before init or during setup.
	 */
	private void startActivityAsUser(Intent intent, UserHandle handle) {
		if (mContext == null) {
			Slog.e(TAG, "startActivityAsUser error TctFingerprintExt not init");
			return;
		}
		
		if (isUserSetupComplete()) {
			mContext.startActivityAsUser(intent, handle);
		} else {
			Slog.i(TAG, "Not starting activity because user setup is in progress: " + intent);
		}
	}
	
	public void launchAppByFingerprint(int fpId) {
		if (mContext == null) {
			Slog.e(TAG, "LaunchAppByFingerprint error TctFingerprintExt not init");
			return;
		}
		
		if (!isFingerprintHardwareDetected()) {
			if(DEBUG) Slog.e(TAG, "LaunchAppByFingerprint error not fingerprint support");
			return;
		}
		
		// Runs only after the context and hardware checks; the lookup and launch are left to
		// TctFingerprintLaunchApp.
		TctFingerprintLaunchApp.launchFingerprintApp(mContext, fpId);
	}
	
	public boolean isPrivateModeUseFingerprint(String pkg) {
		// Calling equals on the constant makes a null pkg return false instead of throwing.
		return PRIVATE_MODE_PACKAGE_NAME.equals(pkg);
	}
	
	
	
}
