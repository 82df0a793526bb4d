/*
 * Runs the app-clone hooks of TctAppCloneExt under Robolectric with cloning switched on. setUp
 * writes the clone user id property, registers the StandIns objects, marks WA as cloned and only
 * then builds the extension through the factory. Each test calls hooks directly and checks how
 * user ids, gids, broadcast targets, enabled states, content provider lookups, intents and
 * resolver lists are rewritten for the clone user. The second test clears the property after setUp
 * and gets unchanged inputs back, so the extension reads the property on each call rather than
 * once when it is made.
 */
package tct.hooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Telephony;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.internal.app.chooser.DisplayResolveInfo;
import com.android.internal.telephony.SmsApplication.SmsApplicationData;
import com.android.server.am.ActivityManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.ActivityResolver;
import standin.StandIns;
import standin.UserPackageManager;
import tct.TctFrameWorksExtFactroy;
import tct.appclone.TctAppCloneExt;

@RunWith(RobolectricTestRunner.class)
public class AppCloneTest {
    /**
     * User id of the clone, written to the property as "100"; getCreateCloneUserId also starts its
     * search at this value.
     */
    private static final int CLONE = 100;
    private static final String WA = "com.whatsapp";
    /**
     * A new extension for every test, made after the property and registrations exist.
     */
    private TctAppCloneExt ext;

    @Before
    public void setUp() {
        SystemProperties.set("persist.sys.clone.id", String.valueOf(CLONE));
        StandIns.registerAll();
        // WA is the only cloned package, so hooks given "com.other" act as they would for an app
        // that is not cloned.
        StandIns.packageClone.addClonedPackage(WA);
        ext = TctFrameWorksExtFactroy.getInstance().makeTctAppCloneExt();
    }

    /**
     * Builds an activity whose application uid belongs to userId. For userId 100,
     * UserHandle.getUid(100, 10050) = 100 * 100000 + 10050 = 10010050, and
     * UserHandle.getUserId(10010050) gives 100 back. The resolver and target-user checks below use
     * this to tell owner entries from clone entries.
     */
    private static ActivityInfo activity(String pkg, String name, int userId) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = name;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        ai.applicationInfo.uid = UserHandle.getUid(userId, 10050);
        return ai;
    }

    @Test
    public void cloneUserHooksRewriteUsersAndMirrorState() throws Exception {
        assertEquals(CLONE, ext.getCloneUserId());
        // A package that is not cloned and asks as the clone user is sent to the owner, user 0,
        // while the cloned WA keeps CLONE.
        assertEquals(0, ext.changeUserId("com.other", CLONE));
        assertEquals(CLONE, ext.changeUserId(WA, CLONE));
        assertEquals(0, ext.changeUserIdIfNeeded(CLONE));
        assertEquals(0, ext.changeUserIdForGoogle("com.google", CLONE));
        // For the clone user the owner's user gid is put in front of the gids that were passed in.
        assertArrayEquals(new int[] {UserHandle.getUserGid(0), 3003}, ext.addSystemGid(new int[] {3003}, CLONE));
        // The owner, 0, is put in front of a broadcast aimed at the clone user, so both users
        // receive it.
        assertArrayEquals(new int[] {0, CLONE}, ext.addUserIdForBroadcast(new int[] {CLONE}, 0));
        // The SMS-received action is widened to all users.
        assertEquals(UserHandle.USER_ALL, ext.changeToUserAll(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, 0));
        assertTrue(ext.checkUidPermission(Manifest.permission.INTERACT_ACROSS_USERS_FULL));
        assertTrue(ext.isClonedPackage(WA));

        UserPackageManager pm = new UserPackageManager();
        ComponentName cn = new ComponentName(WA, WA + ".Main");
        // Disabling a component of the cloned WA for user 0 must show up for CLONE in the same
        // manager. The application setting written for CLONE at the next step must show up for
        // user 0, so state is mirrored both ways.
        ext.setComponentEnabledSetting(pm, cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(cn, CLONE));
        ext.setApplicationEnabledSetting(pm, WA, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, CLONE, "x");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting(WA, 0));

        PackageInfo owners = new PackageInfo();
        owners.packageName = "com.other";
        pm.install(owners, 0);
        // The package is installed only for user 0, yet asking as CLONE returns that same
        // PackageInfo object.
        assertSame(owners, ext.getPackageInfoAsUser("com.other", 0, CLONE, null, pm));
    }

    @Test
    public void withoutCloneUserTheHooksKeepTheirInput() throws Exception {
        // The extension was already made in setUp with cloning on, and from here it must act as if
        // cloning were off.
        SystemProperties.set("persist.sys.clone.id", null);
        UserPackageManager pm = new UserPackageManager();
        PackageInfo owners = new PackageInfo();
        owners.packageName = "com.other";
        pm.install(owners, 0);
        // Without a clone user there is no fallback to the owner's package, so the lookup returns
        // null.
        assertNull(ext.getPackageInfoAsUser("com.other", 0, CLONE, null, pm));
        assertFalse(ext.checkUidPermission(Manifest.permission.INTERACT_ACROSS_USERS));
        assertEquals(0, ext.changeToUserAll(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, 0));
        // -100 is the user id that getCloneUserId reports once cloning is disabled, and for it the
        // gids come back unchanged.
        assertArrayEquals(new int[] {3003}, ext.addSystemGid(new int[] {3003}, -100));
        assertFalse(ext.isClonedPackage(WA));
        Context c = RuntimeEnvironment.getApplication();
        // With cloning off a null icon stays null, whereas with cloning on a real icon comes back
        // non-null.
        assertNull(ext.getUserBadgedIcon(c, null, (ApplicationPackageManager) c.getPackageManager()));
    }

    @Test
    public void rulesOfTheCloneUserHooks() {
        // Only INTERACT_ACROSS_USERS(_FULL) is granted while cloning is on.
        assertFalse(ext.checkUidPermission(Manifest.permission.CAMERA));
        // Broadcasts: added only where the clone user is a target, once.
        assertArrayEquals(new int[] {5}, ext.addUserIdForBroadcast(new int[] {5}, 0));
        // The owner is already a target, so it is not added a second time.
        assertArrayEquals(new int[] {0, CLONE}, ext.addUserIdForBroadcast(new int[] {0, CLONE}, 0));
        // A null target array is passed through as null rather than replaced by a new array.
        assertNull(ext.addUserIdForBroadcast(null, 0));
        // Only the SMS-received action is widened, so ACTION_VIEW keeps user 0.
        assertEquals(0, ext.changeToUserAll(Intent.ACTION_VIEW, 0));
        // A null gid array still gets the owner gid and becomes an array of length one.
        assertArrayEquals(new int[] {UserHandle.getUserGid(0)}, ext.addSystemGid(null, CLONE));
        assertTrue(ext.isReservedClonedPkg("com.google.android.gms"));
        assertFalse(ext.isReservedClonedPkg(WA));
        // The first free id from 100 that is neither used nor being removed.
        SparseArray<Object> users = new SparseArray<>();
        users.put(0, "owner");
        users.put(100, "clone");
        SparseBooleanArray removing = new SparseBooleanArray();
        removing.put(101, true);
        // Trace: 100 is taken by "clone" and 101 is still being removed, so 102 is the first id
        // that qualifies.
        assertEquals(102, ext.getCreateCloneUserId(users, removing));
        // Enabled state of a package that is not cloned is not mirrored.
        UserPackageManager pm = new UserPackageManager();
        ComponentName cn = new ComponentName("com.other", "com.other.Main");
        try {
            // The test method declares no checked exception, so the checked exception is rethrown
            // as an AssertionError, which fails the test.
            ext.setComponentEnabledSetting(pm, cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // CLONE stays at DEFAULT because "com.other" is not cloned.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(cn, CLONE));
        // After disableCloneFeature the clone id reads -100, the same value the gid check above
        // used as "no clone user".
        ext.disableCloneFeature();
        assertEquals(-100, ext.getCloneUserId());
    }

    @Test
    public void badgesAndPathOfTheCloneUser() {
        Context c = RuntimeEnvironment.getApplication();
        // The badged label applies only to the clone user.
        assertTrue(ext.getUserBadgedLabel(CLONE));
        assertFalse(ext.getUserBadgedLabel(0));
        // Only the clone user has a path, a fixed folder under /storage/emulated/0, and user 0
        // gets null.
        assertEquals("/storage/emulated/0/ALCATEL_APP_CLONER", ext.getPathForUser(CLONE).getPath());
        assertNull(ext.getPathForUser(0));
        Drawable icon = new BitmapDrawable(c.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // For user 0 the very same Drawable object is returned without badging.
        assertSame(icon, ext.getBadgedIcon(icon, c.getPackageManager(), 0));
        assertNotNull(ext.getUserBadgedIcon(c, icon, (ApplicationPackageManager) c.getPackageManager()));
    }

    @Test
    public void systemUserProviderFromTheProviderMap() throws Exception {
        // The framework's own ProviderMap and ContentProviderRecord (package-private, so by reflection).
        Constructor<?> make = Class.forName("com.android.server.am.ProviderMap")
                .getDeclaredConstructor(ActivityManagerService.class);
        make.setAccessible(true);
        // The cast to Object makes newInstance receive one null argument for the
        // ActivityManagerService parameter, instead of a null varargs array.
        Object providerMap = make.newInstance((Object) null);
        Class<?> recordClass = Class.forName("com.android.server.am.ContentProviderRecord");
        Constructor<?> record = recordClass.getDeclaredConstructor(ActivityManagerService.class,
                ProviderInfo.class, ApplicationInfo.class, ComponentName.class, boolean.class);
        record.setAccessible(true);
        ProviderInfo info = new ProviderInfo();
        ApplicationInfo ai = new ApplicationInfo();
        ai.uid = 10050;
        // uid 10050 belongs to user 0, so this is the owner's provider record.
        Object owners = record.newInstance(null, info, ai, new ComponentName(WA, "P"), false);
        Method put = providerMap.getClass().getDeclaredMethod("putProviderByName", String.class, recordClass);
        put.setAccessible(true);
        // The record is registered under its authority name, which is the key the extension later
        // looks up.
        put.invoke(providerMap, "com.whatsapp.provider", owners);
        // Asking as CLONE returns the owner's record for the same authority, and an unknown
        // authority gives null.
        assertSame(owners, ext.getSystemUserContentProvider(providerMap, "com.whatsapp.provider", CLONE));
        assertNull(ext.getSystemUserContentProvider(providerMap, "com.missing", CLONE));
    }

    @Test
    public void cloneIntentsAndResolverLists() {
        ActivityInfo cloneAi = activity(WA, WA + ".Share", CLONE);
        ComponentName comp = new ComponentName(WA, WA + ".Share");
        List<ResolveInfo> list = new ArrayList<>();
        list.add(new ResolveInfo());
        Intent send = new Intent(Intent.ACTION_SEND);
        // For a SEND intent an entry holding cloneAi is appended to the list. The flattened
        // component is stored in the intent's TCL_CLONE_COMPONENT extra, which rebuildList reads
        // further down.
        ext.processCloneIntent(send, comp, list, cloneAi, 1000, 10050);
        assertEquals(2, list.size());
        assertSame(cloneAi, list.get(1).activityInfo);
        assertEquals(comp.flattenToString(), send.getStringExtra("TCL_CLONE_COMPONENT"));
        // Launcher intents and reserved packages keep the list, unless it is empty.
        ext.processCloneIntent(new Intent().addCategory(Intent.CATEGORY_LAUNCHER), comp, list, cloneAi, 1000, 10050);
        assertEquals(2, list.size());
        List<ResolveInfo> empty = new ArrayList<>();
        // The activity belongs to the "android" package and the list starts empty, so exactly one
        // entry is added.
        ext.processCloneIntent(new Intent(Intent.ACTION_SEND), comp, empty, activity("android", "A", CLONE), 1000, 10050);
        assertEquals(1, empty.size());

        // The resolver list is queried as the owner unless the intent is special or flagged.
        ActivityResolver resolver = new ActivityResolver();
        IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
        // The same activity is registered for user 0 and for CLONE under one filter, so the
        // resolver holds both.
        resolver.addActivity(activity(WA, WA + ".Share", 0), sendFilter);
        resolver.addActivity(cloneAi, sendFilter);
        // Queried as CLONE with a plain SEND intent, only the owner's entry comes back: its uid
        // maps to user 0.
        List<ResolveInfo> asOwner = ext.queryIntentActivitiesInternal(new Intent(Intent.ACTION_SEND), null, 0, CLONE, resolver);
        assertEquals(1, asOwner.size());
        assertEquals(0, UserHandle.getUserId(asOwner.get(0).activityInfo.applicationInfo.uid));
        // Integer.MIN_VALUE is bit 31 of the intent flags, and with that bit set the query returns
        // the clone's own entry.
        Intent flagged = new Intent(Intent.ACTION_SEND).addFlags(Integer.MIN_VALUE);
        List<ResolveInfo> asClone = ext.queryIntentActivitiesInternal(flagged, null, 0, CLONE, resolver);
        assertSame(cloneAi, asClone.get(0).activityInfo);
        // The app-details settings intent is tagged with the clone user id in an extra even when
        // it is queried as user 0.
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        ext.queryIntentActivitiesInternal(details, null, 0, 0, resolver);
        assertEquals(CLONE, details.getIntExtra("android.intent.extra.USER_ID", -1));

        // rebuildList restores the clone component.
        List<Intent> intents = new ArrayList<>();
        intents.add(send);
        // send still carries the component extra written at the first processCloneIntent call, and
        // rebuildList sets that component back on the intent.
        ext.rebuildList(intents, null);
        assertEquals(comp, send.getComponent());

        // Two entries of the same activity (owner and clone) are both flagged; the target user comes from the uid.
        ResolveInfo owner = new ResolveInfo();
        owner.activityInfo = activity(WA, WA + ".Share", 0);
        ResolveInfo clone = new ResolveInfo();
        clone.activityInfo = cloneAi;
        // Two entries with the same activity name for different users, to check that duplicates
        // are both marked and not merged.
        DisplayResolveInfo d1 = new DisplayResolveInfo(new Intent(Intent.ACTION_SEND), owner, new Intent(Intent.ACTION_SEND), null);
        DisplayResolveInfo d2 = new DisplayResolveInfo(new Intent(Intent.ACTION_SEND), clone, new Intent(Intent.ACTION_SEND), null);
        List<DisplayResolveInfo> shown = new ArrayList<>(List.of(d1, d2));
        ext.onListRebuilt(shown);
        assertTrue((d1.getResolvedIntent().getFlags() & Integer.MIN_VALUE) != 0);
        assertTrue((d2.getResolvedIntent().getFlags() & Integer.MIN_VALUE) != 0);
        // The target user is derived from the entry's uid: 10010050 gives 100 for the clone entry,
        // and 10050 gives 0 for the owner entry.
        assertEquals(CLONE, ext.getTargetUserId(d2, 0));
        assertEquals(0, ext.getTargetUserId(d1, 0));
    }

    @Test
    public void smsAppSkipsMessengerAndOperatorName() {
        // The messenger package is skipped and the next entry in the list is chosen.
        List<SmsApplicationData> apps = List.of(new SmsApplicationData("com.facebook.orca", 1),
                new SmsApplicationData("com.android.messaging", 2));
        assertEquals("com.android.messaging", ext.getApplication(apps).mPackageName);
        // When the messenger is the only entry, no SMS app is returned.
        assertNull(ext.getApplication(List.of(new SmsApplicationData("com.facebook.orca", 1))));
        Context c = RuntimeEnvironment.getApplication();
        // With no messenger installed, the operator name is read from the context.
        assertEquals("init_operator_name", ext.getNetworkOperatorName(c));
        PackageInfo orca = new PackageInfo();
        orca.packageName = "com.facebook.orca";
        orca.applicationInfo = new ApplicationInfo();
        orca.applicationInfo.packageName = orca.packageName;
        // The package is given whatever uid Binder.getCallingUid reports here, so the caller is
        // seen as the messenger and gets an empty operator name.
        orca.applicationInfo.uid = Binder.getCallingUid(); // the clone user's messenger asks
        shadowOf(c.getPackageManager()).installPackage(orca);
        assertEquals("", ext.getNetworkOperatorName(c));
    }
}
