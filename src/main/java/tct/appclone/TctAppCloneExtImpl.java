/*
 * Adds clone-user behaviour to framework hooks. When PackageCloneManager reports the feature on,
 * user ids, icon badges, permission gids, broadcasts, provider and package lookups, and intent
 * resolution are redirected between the owner user and a single clone user whose id comes from
 * that manager. Several hooks call private framework methods by reflection and return null when
 * the call fails. Intent routing spans calls: processCloneIntent stores the requested component in
 * the "TCL_CLONE_COMPONENT" extra, rebuildList and onListRebuilt restore it and set the 0x80000000
 * flag, and queryIntentActivitiesInternal and processCloneIntent then leave flagged intents in
 * their own user.
 */
package tct.appclone;

import android.app.ActivityManagerNative;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Telephony;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.internal.app.chooser.DisplayResolveInfo;
import com.android.internal.app.chooser.TargetInfo;
import com.android.internal.telephony.SmsApplication;
import com.android.internal.util.ArrayUtils;
import com.ralsalia.internal.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TctAppCloneExtImpl extends TctAppCloneExt{
    private final static String TAG = "TctAppCloneExtImpl";
    /**
     * Static and not final; it gates every Log.i call in this class.
     */
    private static Boolean DEBUG = false;

    /**
     * Returns null when the clone feature is off. Otherwise it loads the clone badge and calls the
     * private getBadgedDrawable(icon, badge, null, true) on the manager. The null rect is passed
     * where a bounds rectangle would go.
     */
    public Drawable getUserBadgedIcon(Context context, Drawable icon,
            ApplicationPackageManager applicationPackageManager)
    {
        if (!PackageCloneManager.getInstance().isCloneEnabled()) {
            return null;
        }
        Drawable badge = context.getResources().getDrawable(
                R.drawable.ic_pkg_clone_icon_badge, null);
        try {
            // getDeclaredMethod only sees methods declared on the exact class, so findFitClass
            // first walks up from the runtime class to the framework ApplicationPackageManager
            // class that declares the method.
            Method getBadgedDrawable = findFitClass(applicationPackageManager.getClass(), "android.app.ApplicationPackageManager")
                    .getDeclaredMethod("getBadgedDrawable", Drawable.class, Drawable.class, Rect.class, boolean.class);
            getBadgedDrawable.setAccessible(true);
            return (Drawable)getBadgedDrawable.invoke(applicationPackageManager, icon, badge, null, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Both density variants pass the same badge resource to the same helper, so with the feature
     * on they return identical drawables.
     */
    public  Drawable getUserBadgeForDensity(UserHandle user, int density,
            ApplicationPackageManager applicationPackageManager)
    {
        if (!PackageCloneManager.getInstance().isCloneEnabled()) {
            return null;
        }
        return this.getManagedProfileIconForDensity(user,
                R.drawable.ic_pkg_clone_badge, density, applicationPackageManager);
    }


    public  Drawable getUserBadgeForDensityNoBackground(UserHandle user, int density,
            ApplicationPackageManager applicationPackageManager)
    {
        if (!PackageCloneManager.getInstance().isCloneEnabled()) {
            return null;
        }
        return this.getManagedProfileIconForDensity(user,
                R.drawable.ic_pkg_clone_badge, density, applicationPackageManager);
    }

    /**
     * Calls the private getProfileIconForDensity(user, badgeId, density) by reflection. Unlike
     * getUserBadgedIcon, it looks the method up on the runtime class itself, so it is found only
     * when that class declares it. Any failure yields null.
     */
    private  Drawable getManagedProfileIconForDensity(UserHandle user,
            int badgeId, int density,
            ApplicationPackageManager applicationPackageManager)
    {
        if (DEBUG) Log.i(TAG, "getManagedProfileIconForDensity: userId = " + user.getIdentifier());
        try {
            Method getManagedProfileIconForDensity = applicationPackageManager.getClass()
                    .getDeclaredMethod("getProfileIconForDensity", UserHandle.class, int.class, int.class);
            getManagedProfileIconForDensity.setAccessible(true);
            return (Drawable)getManagedProfileIconForDensity.invoke(applicationPackageManager, user, badgeId, density);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * True only when userId equals the current clone user id from the manager.
     */
    public boolean getUserBadgedLabel(int userId) {
        if (DEBUG) Log.i(TAG, "getUserBadgedLabel: userId = " + userId);
        if (this.getCloneUserId() == userId){
            return true;
        }
        return false;
    }

    /**
     * Gives a fixed external-storage directory for the clone user and null for every other user,
     * the owner included.
     */
    public File getPathForUser(int userId) {
        if (DEBUG) Log.i(TAG, "getPathForUser: userId = " + userId);
        if (this.getCloneUserId() != userId){
            return null;
        }
        return new File("/storage/emulated/0/ALCATEL_APP_CLONER/");
    }

    /**
     * Non-clone users get the same icon back. The clone user's icon goes through
     * PackageManager.getUserBadgedIcon for that user handle.
     */
    public Drawable getBadgedIcon(Drawable icon, PackageManager packageManager, int userId){
        if (this.getCloneUserId() != userId){
            return icon;
        }
        return packageManager.getUserBadgedIcon(icon, new UserHandle(userId));
    }

    @Override
    public void resolverActivityInit(){
        super.resolverActivityInit();
        this.RESOLVER_GOTO_RESOLVER = false;
        this.RESOLVER_HAVA_CHANGED = false;
    }

    public int getCloneUserId(){
        return PackageCloneManager.getInstance().getCloneUserId();
    }
    /**
     * For the clone user with the feature on, prepends the owner user's gid to the permission
     * gids. For example, {3003, 1015} becomes {ownerGid, 3003, 1015}, and a null or empty array
     * becomes {ownerGid}. Any other user, or a disabled feature, returns the same array unchanged.
     */
    public int[] addSystemGid(int[] permGids, int userId){
        if (DEBUG)Log.i(TAG, "addSystemGid: userId = " + userId);
        if (this.getCloneUserId() != userId){
            return permGids;
        }
        if (PackageCloneManager.getInstance().isCloneEnabled()) {
            int[] gids;
            if (ArrayUtils.isEmpty(permGids)) {
                gids = new int[1];
            } else {
                gids = new int[permGids.length + 1];
                System.arraycopy(permGids, 0, gids, 1, permGids.length);
            }
            gids[0] = UserHandle.getUserGid(UserHandle.USER_OWNER);
            return gids;
        }

        return permGids;

    }
    @Override
    public int[] addUserIdForBroadcast (int[] broadcastUserId, int userId){
        if (broadcastUserId == null){
            return super.addUserIdForBroadcast(broadcastUserId, userId);
        }
        boolean hasAdd = false;
        for (int id : broadcastUserId){
            if (id == this.getCloneUserId()){
                hasAdd = true;
            }
        }
        if (!hasAdd){
            return broadcastUserId;
        }
        for (int id : broadcastUserId){
            if (id == userId){
                return broadcastUserId;
            }
        }
        int[] mBroadcastUserId = new int[broadcastUserId.length + 1];
        System.arraycopy(broadcastUserId, 0, mBroadcastUserId, 1,broadcastUserId.length);
        mBroadcastUserId[0] = userId;
        return mBroadcastUserId;

    }

    /**
     * With the feature on, any action listed in GLOBAL_BROADCAST_ACTIONS is widened to USER_ALL.
     * The match is an exact equals over the array, so a null action never matches and keeps
     * userId.
     */
    public int changeToUserAll(String action, int userId){
        if (PackageCloneManager.getInstance().isCloneEnabled()){
            for (String act : GLOBAL_BROADCAST_ACTIONS){
                if (act.equals(action)){
                    return UserHandle.USER_ALL;
                }
            }
        }

        return userId;
    }

    public void onSystemReady(){
        PackageCloneManager.getInstance().systemReady();
    }

    @Override
    public Object getSystemUserContentProvider(Object providerMap, String cpr, int targetUserId){
        if( targetUserId != this.getCloneUserId()){
            return super.getSystemUserContentProvider(providerMap, cpr, targetUserId);
        }
        Object pi = null;
        try {
            Method getProviderByName = findFitClass(providerMap.getClass(), "com.android.server.am.ProviderMap")
                    .getDeclaredMethod("getProviderByName", String.class, int.class);
            getProviderByName.setAccessible(true);
            pi = getProviderByName.invoke(providerMap, cpr, UserHandle.USER_SYSTEM);
            return pi;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return pi;
    }

    @Override
    public boolean checkUidPermission(String permission){
        if (!PackageCloneManager.getInstance().isCloneEnabled()){
            return super.checkUidPermission(permission);
        }

        if (permission!= null && (permission.equals(android.Manifest.permission.INTERACT_ACROSS_USERS_FULL)
                || permission.equals(android.Manifest.permission.INTERACT_ACROSS_USERS))){
            return true;
        }

        return false;

    }

    /**
     * A package that is not cloned cannot live in the clone user, so requests for it there are
     * moved to the system user. Cloned packages keep the clone id.
     */
    public int changeUserId(String packageName, int userId){
        if (userId == this.getCloneUserId() && !PackageCloneManager.getInstance().isClonedPackage(packageName)){
            return UserHandle.USER_SYSTEM;
        }
        return userId;

    }

    private static final String[] SPECIAL_COMPONENT_NAMES = new String[] {
            "com.android.packageinstaller.permission.ui.GrantPermissionsActivity",
            "com.google.android.packageinstaller.permission.ui.GrantPermissionsActivity"
    };
    private static final String[] SPECIAL_INTENTS = new String[] {
            "android.intent.action.UNINSTALL_PACKAGE",
            "android.intent.action.MANAGE_APP_PERMISSIONS"
    };

    private static final String[] SPECIAL_PACKAGE_NAME_FOR_PENDING = new String[] {
            "com.android.packageinstaller",
            "com.google.android.packageinstaller"
    };

    private static final String ARG_PACKAGE_UID = "uid";
    /**
     * Static resolver flags, reset to false by resolverActivityInit.
     */
    private static Boolean RESOLVER_GOTO_RESOLVER = false;
    private static Boolean RESOLVER_HAVA_CHANGED = false;
    /**
     * Actions that changeToUserAll sends to all users while the feature is on.
     */
    private static final String[] GLOBAL_BROADCAST_ACTIONS = new String[] {
            Telephony.Sms.Intents.SMS_RECEIVED_ACTION,
            "android.intent.action.MULTI_TOUCH_INTERCEPT",
            "com.google.android.c2dm.intent.RECEIVE",
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Intent.ACTION_BOOT_COMPLETED,
    };

    private static final Set<String> CLONE_PACKAGE_NAME = new HashSet<String>() {{
        add("com.whatsapp");
    }};
    /**
     * Delegates to the static PackageCloneManager check of the reserved set.
     */
    public boolean isReservedClonedPkg(String packageName){
        if (PackageCloneManager.isReservedClonedPkg(packageName)){
            return true;
        }
        return false;
    }

    /**
     * Mirrors a component state change of a cloned package onto the other side of the pair: a
     * change for the owner is replayed for the clone user, and one for the clone user is replayed
     * for the owner. The -1 sentinel means any other user, so nothing is replayed. The mirrored
     * call names "android" as the calling package, and RemoteException propagates.
     */
    public void setComponentEnabledSetting(IPackageManager mPM,ComponentName componentName, int newState,
            int flags, int userId) throws RemoteException{
        if (PackageCloneManager.getInstance().isClonedPackage(componentName.getPackageName())){
            int crossUserId = -1;
            if (userId == UserHandle.USER_OWNER){
                crossUserId = this.getCloneUserId();
            }else if(userId == this.getCloneUserId()){
                crossUserId = UserHandle.USER_OWNER;
            }
            if ( crossUserId != -1){
                mPM.setComponentEnabledSetting(componentName, newState, flags, crossUserId, "android");
            }
        }
    }
    /**
     * Same mirroring as setComponentEnabledSetting, for whole-application state. Here the caller's
     * package name is passed through unchanged.
     */
    public void setApplicationEnabledSetting(IPackageManager mPM,String packageName, int newState,
            int flags, int userId, String callingPackage) throws RemoteException{

        if (PackageCloneManager.getInstance().isClonedPackage(packageName)){
            int crossUserId = -1;
            if (userId == UserHandle.USER_OWNER){
                crossUserId = this.getCloneUserId();
            }else if(userId == this.getCloneUserId()){
                crossUserId = UserHandle.USER_OWNER;
            }

            if ( crossUserId != -1){
                mPM.setApplicationEnabledSetting(packageName, newState, flags, crossUserId,
                        callingPackage);
            }
        }

    }
    /**
     * Walks up the superclass chain until it reaches the class named className. If no class
     * matches, the walk stops at the first class with no superclass (Object for an ordinary
     * class), and the later getDeclaredMethod on it fails into the callers' null path. For
     * example, a runtime subclass of ApplicationPackageManager yields ApplicationPackageManager
     * itself.
     */
    private Class findFitClass(Class sourceClass, String className){
        Class sourceTmp = sourceClass;
        while(null != sourceTmp.getSuperclass()){
            if (null != sourceTmp.getName() && sourceTmp.getName().equals(className)){
                break;
            }
            sourceTmp = sourceTmp.getSuperclass();
        }

        return sourceTmp;
    }
    /**
     * Only fills in a missing result: a non-null pi always passes through. When the lookup for the
     * clone user found nothing and the feature is on, the owner's package info is returned
     * instead.
     */
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId, PackageInfo pi, IPackageManager pm)
            throws RemoteException{

        if (pi != null){
            return pi;
        }
        if (!PackageCloneManager.getInstance().isCloneEnabled()){
            return pi;
        }
        if( userId == this.getCloneUserId()){
            return pm.getPackageInfo(packageName, flags, UserHandle.USER_OWNER);
        }

        return pi;
    }
    /**
     * Picks the lowest id in [MIN_CLONE_ID, MAX_USER_ID) that is neither an existing user key nor
     * being removed. SparseBooleanArray.get gives false for absent keys, so only ids marked as
     * removing are skipped. If every id is taken, it falls back to USER_OWNER.
     */
    public int getCreateCloneUserId(SparseArray mUsers, SparseBooleanArray mRemovingUserIds){
        int userId = UserHandle.USER_OWNER;
        for (int i=PackageCloneManager.MIN_CLONE_ID;
                i < PackageCloneManager.MAX_USER_ID; i++){
            if ( mUsers.indexOfKey(i) < 0 && !mRemovingUserIds.get(i)){
                userId = i;
                break;
            }
        }
        return userId;

    }
    /**
     * Calls the manager only while the feature is on, so a repeated call does nothing.
     */
    public void disableCloneFeature(){
        if (PackageCloneManager.getInstance().isCloneEnabled()){
            PackageCloneManager.getInstance().disableCloneFeature();
        }

    }
    public boolean isClonedPackage(String packageName){
        return PackageCloneManager.getInstance().isClonedPackage(packageName);

    }
    /**
     * Moves only the clone user with the one hard-coded account type to the owner. Every other
     * combination keeps userId.
     */
    public int changeUserIdForGoogle(String type, int userId){
        if (userId == this.getCloneUserId() && "com.google".equals(type)){
            userId = UserHandle.USER_OWNER;
        }
        return userId;
    }

    public int changeUserIdIfNeeded(int userId){
        if (userId == this.getCloneUserId()){
            userId = UserHandle.USER_OWNER;
        }
        return userId;

    }

    /**
     * Adds crossAi as an extra resolve candidate and records comp in the "TCL_CLONE_COMPONENT"
     * extra, which rebuildList later reads back. Both list and intent are changed in place.
     */
    public void processCloneIntent(Intent intent, ComponentName comp,
            List<ResolveInfo> list, ActivityInfo crossAi, int filterCallingUid, int mPackageUid){

        // The request counts as special when the caller is the same app as mPackageUid in any
        // user, or when the intent has the launcher category.
        boolean specialCase = UserHandle.isSameApp(filterCallingUid, mPackageUid);
        specialCase |= intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        boolean isAcitonShortCut = Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction());

        // The || binds loosest. An empty list therefore always gets the candidate, while a
        // non-empty list gets it only for a non-shortcut, non-special, cloned, non-reserved
        // package whose intent lacks flag 0x80000000.
        if ((!isAcitonShortCut && PackageCloneManager.getInstance().isClonedPackage(crossAi.packageName) &&
                !this.isReservedClonedPkg(crossAi.packageName) && !specialCase &&
                (intent.getFlags() & 0x80000000) == 0
                || list.size() == 0 )){
            ResolveInfo crossRi = new ResolveInfo();
            crossRi.activityInfo = crossAi;
            list.add(crossRi);
            intent.putExtra("TCL_CLONE_COMPONENT", comp.flattenToString());

        }
    }
    public List<ResolveInfo> queryIntentActivitiesInternal(Intent intent, String resolvedType,
            int flags, int userId, Object mActivities)
    {
        // Computed up front so the settings-screen extra below carries the clone id, even though
        // the resolution itself may run as the owner.
        int targetUserId = getCloneUserId();

        // Tell the app details settings screen which user is the clone user
        if ("android.settings.APPLICATION_DETAILS_SETTINGS".equals(intent.getAction())) {
            intent.putExtra("android.intent.extra.USER_ID", targetUserId);
        }

        // The launcher category, shortcut creation and the chooser action all keep the caller's
        // user during resolution.
        boolean specialCase = false;
        specialCase |= intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<String> specialCaseAction = new ArrayList<String>();
        specialCaseAction.add(Intent.ACTION_CREATE_SHORTCUT);
        specialCaseAction.add(Intent.ACTION_CHOOSER);
        specialCase |= specialCaseAction.contains(intent.getAction());


        // Unless the intent is special or carries the 0x80000000 flag, resolve it as the owner user
        if (!specialCase && (intent.getFlags() & 0x80000000) == 0) {
            // prepareToLeaveUser readies the intent for crossing out of userId before the query
            // runs as the owner.
            intent.prepareToLeaveUser(userId);
            userId = UserHandle.USER_OWNER;
        }

        List<ResolveInfo> result = null;
        try {
            // Resolves through the private queryIntent(intent, type, flags, userId) on
            // mActivities. Any reflection failure leaves result null.
            Method queryIntent = mActivities.getClass()
                    .getDeclaredMethod("queryIntent", Intent.class, String.class, int.class, int.class);
            queryIntent.setAccessible(true);
            result = (List<ResolveInfo>)queryIntent.invoke(mActivities, intent, resolvedType, flags, userId);
            if (DEBUG) Log.i(TAG, "queryIntentActivitiesInternal, result:"+result);
            return result;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return result;
    }
    /**
     * Normally returns the sentinel "init_operator_name". The empty string is returned only when a
     * clone user exists (id > 0) and the calling uid is the uid of one hard-coded package
     * installed in that clone user. Lookup errors, such as the package being absent, are swallowed
     * and keep the sentinel.
     */
    public String getNetworkOperatorName(Context mContext){
        String result = "init_operator_name";
        int cloneUserId = this.getCloneUserId();
        try {
            if (cloneUserId > 0 && mContext != null) {
                PackageManager mPm = mContext.getPackageManager();
                final ApplicationInfo appInfo = mPm.getApplicationInfoAsUser("com.facebook.orca", 0, cloneUserId);
                if ((appInfo!=null) && (appInfo.uid == Binder.getCallingUid())) {
                    result = "";
                }
            }
        } catch (Exception e) {
            //Do nothing
        }

        return result;
    }

    /**
     * For each intent, restores the component saved by processCloneIntent. It then sets flag
     * 0x80000000 when the package that launched mToken matches the intent's explicit package,
     * which keeps the later query in the caller's user.
     */
    public void rebuildList(List<Intent> mIntents, IBinder mToken){
        if (DEBUG) Log.i(TAG, "rebuildList, mIntents:"+mIntents);

        for (int i = 0, N = mIntents.size(); i < N; i++){
            Intent intent = mIntents.get(i);
            String cloneComponentName = intent.getStringExtra("TCL_CLONE_COMPONENT");
            if (cloneComponentName != null){
                intent.setComponent(ComponentName.unflattenFromString(cloneComponentName));
            }

            try{
                // Queried once per intent. A RemoteException only skips the flag for that intent,
                // and the rest of the loop continues.
                String pkgName = ActivityManagerNative.getDefault().getLaunchedFromPackage(mToken);
                if( pkgName != null && pkgName.equals(intent.getPackage())){
                    intent.setFlags(intent.getFlags() | 0x80000000);
                }
            }catch (RemoteException e){
                //do nothing
            }
        }
    }

    /**
     * Two infos match when both are null, or when their activity name and package are equal,
     * compared null-safely.
     */
    private boolean resolveInfoMatch(ResolveInfo lhs, ResolveInfo rhs) {
        return lhs == null ? rhs == null :
                lhs.activityInfo == null ? rhs.activityInfo == null :
                        Objects.equals(lhs.activityInfo.name, rhs.activityInfo.name) &&
                                Objects.equals(lhs.activityInfo.packageName, rhs.activityInfo.packageName);
    }
    /**
     * When exactly two entries resolve to the same activity, one per user, both resolved intents
     * get flag 0x80000000. The query hooks then keep each intent in its own user instead of
     * routing it to the owner.
     */
    public void onListRebuilt(List<DisplayResolveInfo> mDisplayList){
        if (DEBUG) Log.i(TAG, "onListRebuilt, mDisplayList:"+mDisplayList);

        if (mDisplayList.size() == 2 &&
                resolveInfoMatch(mDisplayList.get(0).getResolveInfo(), mDisplayList.get(1).getResolveInfo())) {

            Intent intent1 = mDisplayList.get(0).getResolvedIntent();
            intent1.addFlags(0x80000000);


            Intent intent2 = mDisplayList.get(1).getResolvedIntent();
            intent2.addFlags(0x80000000);

        }
    }

    /**
     * Returns USER_NULL and leaves the intent untouched when no clone user exists (id ≤ 0).
     * Otherwise the target user comes from the chosen activity's application uid via
     * UserHandle.getUserId. When that user differs from userId, the resolved intent is first
     * prepared to leave userId.
     */
    public int getTargetUserId(TargetInfo cti, int userId){
        int targetUserId = UserHandle.USER_NULL;
        if (getCloneUserId() > 0) {
            ResolveInfo ri = cti.getResolveInfo();
            targetUserId = UserHandle.getUserId(ri.activityInfo.applicationInfo.uid);
            if (targetUserId != userId) {
                cti.getResolvedIntent().prepareToLeaveUser(userId);
            }
        }
        return targetUserId;
    }

    /**
     * Returns the first SMS application that is not com.facebook.orca.
     */
    public SmsApplication.SmsApplicationData getApplication(Collection<SmsApplication.SmsApplicationData> applications){
        // Stays null for an empty collection or one holding only the excluded package.
        SmsApplication.SmsApplicationData applicationData = null;
        for (final SmsApplication.SmsApplicationData data : applications) {
            if (!data.mPackageName.equals("com.facebook.orca")) {
                applicationData = data;
                break;
            }
        }
        return applicationData;
    }


}
