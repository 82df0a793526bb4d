/*
 * Decides whether opening a package must first pass through an app-lock screen, then shows that
 * screen and keeps its settings. It holds two in-memory lists: locked packages, copied from a
 * content provider, and packages the user has already unlocked. The locked list loads once after
 * the user-unlocked broadcast and is refreshed by a ContentObserver on a background HandlerThread.
 * That observer also turns the apps_lock_on setting on or off depending on whether the list is
 * empty. The password hash, the fingerprint flag and the lock switch live in Settings.System. A
 * binder registered with the system "applock" service lets other processes ask the same questions
 * and mark packages as unlocked.
 */
package tct.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import tct.appclone.PackageCloneManager;
import tct.util.applock.AppLockHelper;

public class AppLockHelperImpl extends AppLockHelper{
	private static String TAG = "AppLock";

	/**
	 * Settings.System key holding 1 when app lock is on and 0 when off; a missing key reads as 0
	 * through the default passed to getInt.
	 */
	private final static String APPS_LOCK_ON = "apps_lock_on";
	private final static String APPS_LOCK_FINGERPRINT_UNLOCK = "apps_lock_fingerprint_unlock";

	/**
	 * Provider tables: one row per locked package, and one row of launch counts per package, both
	 * keyed by the package_name column.
	 */
	private final static Uri APPS_LOCK_CONTENT_URI = Uri.parse("content://com.ralsalia.privacymode.provider/apps_lock");
	private final static Uri APPS_FREQUENCE_CONTENT_URI = Uri.parse("content://com.ralsalia.privacymode.provider/apps_frequence");
	private final static String PACKAGE_NAME = "package_name";

	/**
	 * Packages unlocked since the last clear, guarded by synchronizing on the list itself; emptied
	 * on screen off, by clearAllAuthedActivity or by the delayed clear message.
	 */
	private List<String> mAuthedApps = new ArrayList<>();

	/**
	 * Empty until loadAllLockedAppsIfNeeded runs, so until then no package counts as locked; the
	 * observer replaces the whole list rather than editing it.
	 */
	private ArrayList<String> mLockedApps = new ArrayList<String>();

	private Context mContext;

	private boolean mIsInit = false;
	/**
	 * Static, so every instance shares it; countAppsFrequence treats null as "not loaded yet" and
	 * skips counting.
	 */
	private static HandlerThread mAppsLockHandlerThread; // use for count apps frequence
	private LockedAppsObserver mLockedAppsObserver;

	@Override
	public boolean shouldLaunchAppsLock(String packageName){
		boolean isLocked = isLockedApp(packageName);
		if(isLocked){
			boolean authed;
			synchronized (mAuthedApps){
				authed = mAuthedApps.contains(packageName);
			}
			if(!authed){
				return true;
			}
		}

		return false;
	}

	@Override
	public void setAuthedActivity(String packageName) {
		Log.d(TAG, "privateMode setAuthedActivity"+packageName);
		synchronized (mAuthedApps){
			mAuthedApps.add(packageName);
		}
	}

	public AppLockHelperImpl(Context context){
		super(context);
		mContext = context;
	}

	/**
	 * Screen off drops every unlock, so each locked app asks again, and it starts the lock service
	 * with reason "screen_off".
	 */
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			synchronized (mAuthedApps){
				mAuthedApps.clear();
			}
			Intent serviceIntent = new Intent("com.ralsalia.privacymode.action.AppLockService").
					setPackage("com.ralsalia.privacymode");
			serviceIntent.putExtra("reason", "screen_off");
			context.startService(serviceIntent);
		}
	};

	/**
	 * register BroadcastReceiver to handle screen off
	 */
	public void registerAppLockScreenOffAction(){
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenOffReceiver,filter);

		// load the locked apps once the user is unlocked
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// Exceptions are logged and not rethrown, so a failed load cannot take down
					// the receiver's process.
					loadAllLockedAppsIfNeeded(); //may throw exception
				} catch (Exception e) {
					Log.e(TAG, "ACTION_USER_UNLOCKED loadAllLockedAppsIfNeeded error-"+e.getMessage());
				}
			}
		}, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
	}

	/**
	 * Collects the package of every launcher activity; a package with several launcher activities
	 * appears more than once, which only matters to contains checks.
	 */
	private List<String> getPersonalApps(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> allApps = mContext.getPackageManager().queryIntentActivities(mainIntent,0);
		List<String> personalApps = new ArrayList<String>();
		for (ResolveInfo info : allApps) {
			personalApps.add(info.activityInfo.applicationInfo.packageName);
		}
		return personalApps;
	}

	/**
	 * Runs on the AppsLock thread and counts only launcher apps other than Settings. A new package
	 * gets a row with time 1; an existing row with time 3 is updated to 4. These counts feed
	 * getRecommendedApps.
	 */
	private void _countAppsFrequence(String packageName){
		int count = 0;
		List<String> personalApps = getPersonalApps();
		if(personalApps.contains(packageName)&&!packageName.equalsIgnoreCase("com.android.settings")){
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(APPS_FREQUENCE_CONTENT_URI, null, PACKAGE_NAME + "=?", new String[]{packageName}, null);
			if (c != null) {
				if(c.getCount()==0){
					try {
						ContentValues values = new ContentValues(2);
						values.put(PACKAGE_NAME, packageName);
						values.put("time", 1);
						cr.insert(APPS_FREQUENCE_CONTENT_URI, values);
					} finally {
						c.close();
					}
				}else{
					try {
						// Moves onto the first row; only the first matching row is read and
						// updated.
						c.moveToNext();
						count = c.getInt(c.getColumnIndex("time"));
						count++;
						ContentValues values = new ContentValues(1);
						values.put("time", count);
						cr.update(APPS_FREQUENCE_CONTENT_URI, values, PACKAGE_NAME+"=?", new String[]{c.getString(c.getColumnIndex(PACKAGE_NAME))});
					}  finally {
						c.close();
					}
				}
			}
		}
	}

	@Override
	public void countAppsFrequence(String packageName) {
		// Launches reported before the thread exists are not counted.
		if(null != mAppsLockHandlerThread) {
			class CountAppsFrequenceRunnable implements Runnable{
				String _packageName;
				public CountAppsFrequenceRunnable(String packageName){
					// The runnable keeps its own copy of the name for the later run.
					_packageName = new String(packageName);
				}
				@Override
				public void run() {
					_countAppsFrequence(_packageName);
				}

			}
			// Each call builds a new Handler, but all share one looper, so counts are applied one
			// at a time in the order they were posted.
			new Handler(mAppsLockHandlerThread.getLooper()).post(new CountAppsFrequenceRunnable(packageName));
		}
	}

	@Override
	public void clearAllAuthedActivity(){
		synchronized (mAuthedApps){
			mAuthedApps.clear();
		}
	}

	@Override
	public boolean isLockedApp(String packageName){
		// Checks the cached list only, with no provider query; before loading this is always
		// false.
		synchronized (mLockedApps){
			return mLockedApps.contains(packageName);
		}
	}

	@Override
	public ArrayList<String> getAllLockedApps() {
		ArrayList<String> lockedApps = new ArrayList<String>();
		Cursor cursor = mContext.getContentResolver().query(APPS_LOCK_CONTENT_URI, new String[]{PACKAGE_NAME}, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(0);
					lockedApps.add(packageName);
				}
			} finally {
				cursor.close();
			}
		}

		return lockedApps;
	}

	public ArrayList<String> getRecommendedApps(){
		ArrayList<String> recommendedApps = new ArrayList<String>();
		// LIMIT is appended to the sort order, so at most five packages come back, the
		// most-launched first.
		Cursor cursor = mContext.getContentResolver().query(APPS_FREQUENCE_CONTENT_URI, new String[] { PACKAGE_NAME }, null, null, "time DESC LIMIT 5");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(0);
					recommendedApps.add(packageName);
				}
			} finally {
				cursor.close();
			}
		}
		return recommendedApps;
	}

	/**
	 * Order matters: the thread is started before its looper feeds the observer's handler, and the
	 * list is loaded before the observer starts reporting changes.
	 */
	public void loadAllLockedAppsIfNeeded() {
		if(!mIsInit){
			mAppsLockHandlerThread = new HandlerThread("AppsLock");
			mAppsLockHandlerThread.start();
			mLockedApps = getAllLockedApps();
			mLockedAppsObserver = new LockedAppsObserver(new Handler(mAppsLockHandlerThread.getLooper()));
			mLockedAppsObserver.observer();
			mIsInit = true;
		}
	}

	/**
	 * Because its handler is built on the AppsLock looper, onChange runs on that background
	 * thread.
	 */
	private class LockedAppsObserver extends ContentObserver {
		LockedAppsObserver(Handler handler) {
			super(handler);
		}

		void observer(){
			ContentResolver contentResolver = mContext.getContentResolver();
			// With notifyForDescendants false, only changes to the exact table URI are reported,
			// for all users.
			contentResolver.registerContentObserver(APPS_LOCK_CONTENT_URI, false, this, UserHandle.USER_ALL);
		}

		@Override
		public void onChange(boolean selfChange,Uri uri){
			update(uri);
		}

		/**
		 * Other URIs are ignored. A reload that yields an empty list writes apps_lock_on = 0, and
		 * any entry writes 1, so inserting or deleting packages also switches the feature.
		 */
		public void update(Uri uri){
			if(APPS_LOCK_CONTENT_URI.equals(uri)) {
				synchronized (mLockedApps) {
					mLockedApps = getAllLockedApps();
					if( 0 == mLockedApps.size() ){
						setAppsLockEnable(false);
					}else{
						setAppsLockEnable(true);
					}
				}
			}
		}

		@Override
		protected void finalize() throws Throwable {
			if(null != mContext) {
				mContext.getContentResolver().unregisterContentObserver(this);
			}
			super.finalize();
		}
	}

	public boolean isAppsLockEnable() {
		int mode = Settings.System.getInt(mContext.getContentResolver(), APPS_LOCK_ON, 0);
		return (mode == 1);
	}

	public void setAppsLockEnable(boolean enable) {
		Settings.System.putInt(mContext.getContentResolver(), APPS_LOCK_ON, enable ? 1 : 0);
	}

	public void setAppsLockPassword(String password){
		// Stores the hex digest from md5, never the plain text; a null or empty password is stored
		// as an empty string.
		Settings.System.putString(mContext.getContentResolver(), "apps_lock_password", md5(password));
	}

	public boolean shouldSetAppsLockPassword(){
		// True only when the key is absent; a stored empty string counts as set.
		String passworld = Settings.System.getString(mContext.getContentResolver(), "apps_lock_password");
		if(null == passworld){
			return true;
		}else {
			return false;
		}
	}

	public boolean authenticateAppsLockPassword(String password){
		// Reads the value stored for USER_OWNER, whatever the calling user is.
		String _passworld = Settings.System.getStringForUser(mContext.getContentResolver(), "apps_lock_password", UserHandle.USER_OWNER);
		if(null == _passworld){
			return false;
		}
		// Exact match of the hex strings. Success resets the counter to 0 and failure adds one;
		// after six failures it is 6, and getAppsLockLockoutTimeOut returns 30000.
		boolean result = (0 == _passworld.compareTo(md5(password)));
		mNumWrongConfirmAttempts = result ? 0 : mNumWrongConfirmAttempts+1;
		return result;
	}

	public boolean isFingerprintUnlockAppsLockEnable() {
		int mode = Settings.System.getInt(mContext.getContentResolver(), APPS_LOCK_FINGERPRINT_UNLOCK, 0);
		return (mode == 1);
	}

	public void setFingerprintUnlockAppsLockEnable(boolean enable) {
		Settings.System.putInt(mContext.getContentResolver(), APPS_LOCK_FINGERPRINT_UNLOCK, enable ? 1 : 0);
	}

	public void insertAppsLockPackPackage(String packageName) {
		ContentValues values = new ContentValues();
		values.put(PACKAGE_NAME, packageName);
		mContext.getContentResolver().insert(APPS_LOCK_CONTENT_URI, values);
		// notifyChange wakes LockedAppsObserver, which reloads the list and updates apps_lock_on.
		mContext.getContentResolver().notifyChange(APPS_LOCK_CONTENT_URI, null);
	}

	public void deleteAppsLockPackage(String packageName) {
		mContext.getContentResolver().delete(APPS_LOCK_CONTENT_URI, PACKAGE_NAME + "=?", new String[]{packageName});
		mContext.getContentResolver().notifyChange(APPS_LOCK_CONTENT_URI, null);
	}

	/**
	 * Activity class names for which confirmScreenLock does nothing.
	 */
	static final List<String> sAppsLockWhitelist = new ArrayList<String>();
	static {
		sAppsLockWhitelist.add("com.android.incallui.InCallActivity");
	}

	/**
	 * Checks run in order: a whitelisted activity returns at once, multi-window uses the lock
	 * activity, a clone user starts the service as UserHandle.CURRENT, and otherwise the service
	 * starts in the caller's user. Multi-window wins even inside a clone user.
	 */
	public void confirmScreenLock(String packageName) {
		if(mContext instanceof Activity) {
			String className = ((Activity) mContext).getComponentName().getClassName();
			if(sAppsLockWhitelist.contains(className)){
				return;
			}
		}

		boolean isCloneApp = UserHandle.myUserId() == PackageCloneManager.getInstance().getCloneUserId();
		boolean isInMultiWindowMode = false;
		if(mContext instanceof Activity) {
			isInMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();
		}
		Log.d(TAG, "isCloneApp-"+isCloneApp+"; isInMultiWindowMode-" + isInMultiWindowMode);

		if(isInMultiWindowMode) {
			confirmScreenLockWithActivity(packageName);
		}else if (isCloneApp) {
			confirmScreenLockWithViewAsUser(packageName, UserHandle.CURRENT);
		}else {
			confirmScreenLockWithView(packageName);
		}
	}

	/*show the lock screen as an activity*/
	private void confirmScreenLockWithActivity(String packageName){
		Intent intent = new Intent("com.ralsalia.privacymode.action.APPS_LOCK");
		intent.putExtra( PACKAGE_NAME, packageName);
		mContext.startActivity(intent);
	}

	private void confirmScreenLockWithView(String packageName){
		Intent serviceIntent = new Intent("com.ralsalia.privacymode.action.AppLockService").
				setPackage("com.ralsalia.privacymode");
		serviceIntent.putExtra( PACKAGE_NAME, packageName);
		mContext.startService(serviceIntent);

	}
	private void confirmScreenLockWithViewAsUser(String packageName, UserHandle user){
		Intent serviceIntent = new Intent("com.ralsalia.privacymode.action.AppLockService").
				setPackage("com.ralsalia.privacymode");
		serviceIntent.putExtra( PACKAGE_NAME, packageName);
		mContext.startServiceAsUser(serviceIntent, user);
	}

	/**
	 * The flags start the lock screen in a fresh, cleared task that is kept out of recents;
	 * startAgain travels under the "intent" extra.
	 */
	public void confirmScreenLock(String packageName, Intent startAgain) {
		Intent intent = new Intent("com.ralsalia.privacymode.action.APPS_LOCK");
		intent.putExtra(PACKAGE_NAME, packageName);
		intent.putExtra("intent", startAgain);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Counted only by authenticateAppsLockPassword and kept in memory; it reaches Settings only
	 * through dispose.
	 */
	private int mNumWrongConfirmAttempts = 0;
	private static final int MAX_FAILED_ATTEMPTS = 5;

	public void resetAppsLockWrongConfirmAttempts(){
		mNumWrongConfirmAttempts = 0;
	}

	private void setAppsLockWrongConfirmAttempts(){
		// Writes the counter under the key exactly as spelled.
		Settings.System.putInt(mContext.getContentResolver(),"apps_lock_wr0ng_confirm_attempts", mNumWrongConfirmAttempts);
	}

	@Override
	public void dispose() {
		setAppsLockWrongConfirmAttempts();
	}

	@Override
	public int getAppsLockLockoutTimeOut() {
		// The test is strictly greater than: five failures give 0, a sixth gives 30000.
		return mNumWrongConfirmAttempts > MAX_FAILED_ATTEMPTS ? 30000 : 0;
	}

	/**
	 * Null or empty input gives "", and a missing MD5 algorithm returns the input unchanged. Each
	 * byte is masked with 0xff to stop sign extension and padded to two digits, so byte 0x0a
	 * becomes "0a" and the result is 32 lowercase hex characters. getBytes uses the platform
	 * default charset.
	 */
	private String md5(String code){
		if(null == code || code.length() == 0 ){
			return "";
		}

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG,e.getMessage());
			return code;
		}

		byte[] bytes = md5.digest(code.getBytes());
		String result = "";
		for (byte b : bytes){
			String temp = Integer.toHexString(b & 0xff);
			if(1 == temp.length()){
				temp = "0"+temp;
			}
			result += temp;
		}
		return result;
	}

	/**
	 * use for store intent which call startIntentSenderForResult()
	 */
	public void confirmScreenLockForIntentSender(String packageName,
			IIntentSender target, IBinder whitelistToken,
			Intent fillInIntent, int flagsMask, int flagsValues,
			Bundle bOptions){

		// Packs the IntentSender and its launch arguments into one intent under fixed keys, and
		// passes it as startAgain.
		final Intent startAgain = new Intent("com.ralsalia.privacymode.action.APPS_LOCK.forIntentSender");
		startAgain.putExtra("intentSender", new IntentSender(target, whitelistToken));
		startAgain.putExtra("opt", bOptions);
		startAgain.putExtra("flagsMask", flagsMask);
		startAgain.putExtra("flagsValues", flagsValues);
		startAgain.putExtra("fillInIntent", fillInIntent);
		Log.d(TAG,"confirmScreenLockForIntentSender");
		confirmScreenLock(packageName, startAgain);
	}

	static final List<String> sLauncherList = new ArrayList<String>();
	static {
		sLauncherList.add("com.ralsalia.launcher");
		sLauncherList.add("com.tcl.simplelauncher");
	}
	/**
	 * True only when a process with this pid has one of the listed launcher names; an empty
	 * process list gives false.
	 */
	public boolean isLauncherPid(int pid,List<ActivityManager.RunningAppProcessInfo> runningProcess){
		boolean ret = false;
		for(ActivityManager.RunningAppProcessInfo amProcess : runningProcess) {
			if(amProcess.pid == pid && sLauncherList.contains(amProcess.processName)){
				ret = true;
				break;
			}
		}
		return ret;
	}

	public boolean shouldLaunchAppsLockForIntentSender(String packageName, int pid, List<ActivityManager.RunningAppProcessInfo> runningProcess, int requestCode) {
		boolean should = shouldLaunchAppsLock(packageName);
		boolean isLauncher = isLauncherPid(pid,runningProcess);

		// All three must hold: the package is locked and not unlocked, the caller is a listed
		// launcher, and requestCode is zero or below.
		return should && isLauncher && (requestCode <= 0);
	}

	private static HandlerThread sClearThread ;
	private ClearAuthedActivityHandler mClearAuthedActivityHandler;
	/**
	 * Must run before send/removeClearAllAuthedActivityMessage, which use the handler. The static
	 * thread is created only once, but each call makes a new handler on it and registers the
	 * binder again.
	 */
	public void ClearAuthedActivityThreadInit() {
		if(null == sClearThread){
			sClearThread = new HandlerThread(TAG+":appsLockClear");
			sClearThread.start();
		}

		mClearAuthedActivityHandler = new ClearAuthedActivityHandler(sClearThread.getLooper());

		registerAppLockManager();
	}

	final class ClearAuthedActivityHandler extends Handler{

		public static final int CLEAR_MSG = 5000;

		private ClearAuthedActivityHandler(Looper looper){
			// The third argument makes the handler asynchronous, so its messages are not held back
			// by sync barriers on that looper.
			super(looper,null,true);
		}

		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case CLEAR_MSG:{
					Log.d(TAG,"handle clearAllAuthedActivity message");
					clearAllAuthedActivity();
					break;
				}
				default:{
					super.handleMessage(msg);
				}
			}
		}
	}

	public void sendClearAllAuthedActivityMessage(){
		Log.d(TAG,"sendClearAllAuthedActivityMessage");
		// The 500 ms delay leaves room for removeClearAllAuthedActivityMessageIfNeeded to cancel
		// it; if it is not cancelled, every unlock is cleared.
		mClearAuthedActivityHandler.sendEmptyMessageDelayed(ClearAuthedActivityHandler.CLEAR_MSG, 500);
	}

	public void removeClearAllAuthedActivityMessageIfNeeded(){
		Log.d(TAG,"removeClearAllAuthedActivityMessageIfNeeded");
		mClearAuthedActivityHandler.removeMessages(ClearAuthedActivityHandler.CLEAR_MSG);
	}

	/**
	 * Example: for a locked package that is not unlocked, a from_fingerprint extra of 1 gives
	 * false, requestCode 5 gives false, and requestCode -1 with no extra gives true. Packages that
	 * need no lock give false whatever the intent.
	 */
	public boolean shouldLaunchAppsLockWhenStartActivity(String packageName, String callingPackage, String homeActivity, int requestCode, Intent intent) {
		boolean shouldLaunchAppsLock = shouldLaunchAppsLock(packageName);
		if(shouldLaunchAppsLock) {
			// Extras are read from a clone, so the caller's intent is left as it was; a failure
			// while reading is logged and the check carries on.
			Intent clonedIntent = (Intent) intent.clone();

            //a launch marked 'from_fingerprint' has already been checked,
            //so don't check it again
            boolean fromFingerprintLaunchApp = false;
			try {
                fromFingerprintLaunchApp = clonedIntent.getIntExtra("from_fingerprint", 0) == 1;
                if(fromFingerprintLaunchApp){
                    return false;
                }
			}catch (Exception e){
				Log.e(TAG,"getIntExtra from_fingerprint error " + e.getMessage());
			}

			// only starts without a result request (requestCode -1) are locked
			if(-1 != requestCode){
				return false;
			}

		}

		return shouldLaunchAppsLock;
	}

	private static final String APPLOCK_SERVICE = "applock";
	/**
	 * Makes this instance's local checks callable by the system service. Calls arrive on binder
	 * threads, which is why the synchronized blocks matter.
	 */
	private IAppLockManager mBinder = new IAppLockManager.Stub(){

		@Override
		public boolean shouldLockActivity(String packageName) {
			return shouldLaunchAppsLock(packageName);
		}

		@Override
		public void setAuthedPackage(String packageName){
			setAuthedActivity(packageName);
		}
	};
	/**
	 * Cached proxy shared by all instances; the death recipient sets it to null, so the next
	 * getService looks it up again.
	 */
	private static IAppLockService sService ;

	/**
	 * May return null when the service is absent; null is not cached, so the next call tries
	 * again.
	 */
	private static IAppLockService getService(){
		if(sService != null){
			return sService;
		}
		IBinder b = ServiceManager.getService(APPLOCK_SERVICE);
		sService = IAppLockService.Stub.asInterface(b);
		return sService;
	}

	private class AppLockServiceDeathRecipient implements IBinder.DeathRecipient {
		public void binderDied() {
			sService = null;
		}
	}

	private void registerAppLockManager(){
		IAppLockService service = getService();
		try {
			if (null == service) {
				Log.e(TAG,"get applock service fail , may be SELinux : avc error pls check");

				return;
			}
			// The death recipient is linked before registering, so a later service death resets
			// the cache.
			service.asBinder().linkToDeath(new AppLockServiceDeathRecipient(), 0);
			service.registerAppLockManager(mBinder);
		} catch (RemoteException e){
			Log.e(TAG,"registerAppLockManager Error, ",e);
		}
	}

	/**
	 * Remote query; a missing service or a RemoteException gives false, meaning no lock.
	 */
	public boolean shouldLockActivity(String packageName) {
		IAppLockService service = getService();
		try {
			if (null == service) {
				Log.e(TAG,"get applock service fail , may be SELinux : avc error pls check");
				return false;
			}
			return service.shouldLockActivity(packageName);
		} catch (RemoteException e){
			Log.e(TAG,"shouldLockActivity("+packageName+ ") Error, "+ e.getMessage());
			return false;
		}
	}

	public void setAuthedPackage(String packageName){
		IAppLockService service = getService();
		try {
			if (null == service) {
				Log.e(TAG,"get applock service fail , may be SELinux : avc error pls check");
				return;
			}
			service.setAuthedPackage(packageName);
		} catch (RemoteException e){
			Log.e(TAG,"setAuthedPackage Error, "+ e.getMessage());
		}
	}

	@Override
	public void hideNotificationContent(
			Notification notification,
			String msg){
		try {
			Log.d(TAG, "hideNotificationContent");
			// Must be read before the extras are replaced on the next line.
			ApplicationInfo appInfo = (ApplicationInfo) notification.extras.getParcelable("android.appInfo");//keep 'android.appInfo'
			notification.extras = new Bundle();
			notification.extras.putParcelable("android.appInfo", appInfo);
			notification.extras.putCharSequence("android.text",Notification.safeCharSequence(msg));
			notification.contentView = null;
			notification.bigContentView = null;
			notification.actions = new Notification.Action[0];
			if (null != notification.getLargeIcon()) {
				try {
					Class<?> clazz = notification.getClass();
					Field[] fields = clazz.getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
						fields[i].setAccessible(true);
						if ("mLargeIcon".equals(fields[i].getName())) {
							fields[i].set(notification, null);
							break;
						}
					}
				} catch (Exception e) {
					Log.e("AppsLock","set mLargeIcon null fail, e-"+e.getMessage());
				}
			}

		} catch (Exception e){
			Log.e("AppsLock","hideNotificationContent fail, e-"+e.getMessage());
		}
	}

}
