/*
 * Shows a settings screen of switches for cloning a fixed set of apps into a separate clone user,
 * and handles turning those switches on and off. refreshPreferences2 rebuilds the list from
 * launcher activities queried for the owner user and for the clone user id from
 * PackageCloneManager. It runs on create, on every resume, and when LauncherApps reports a package
 * added or removed for a user other than the clone user. Turning a switch on goes through
 * onPreferenceChange, which checks profiles and storage, enables the clone feature if needed and
 * installs the existing package for the clone user. Turning a switch off opens
 * RemoveDialogFragment, which deletes the package from the clone user only after the user
 * confirms.
 */
package com.ralsalia.appclone;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralsalia.internal.R;

import java.util.ArrayList;
import java.util.List;

import tct.appclone.PackageCloneManager;

public class PackageCloneFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        DialogInterface.OnDismissListener {
    /**
     * Static so RemoveDialogFragment, a static nested class, can call deletePackageAsUser; it is
     * set in onCreate.
     */
    private static PackageManager mPm;
    private LauncherApps mLm;
    /**
     * Static for the same reason: RemoveDialogFragment looks up the switch here by its package
     * key.
     */
    private static PreferenceScreen mPreferenceScreen;
    private static final String TAG = "PackageClone";
    private boolean mIsDialogShowing = false;
    /**
     * Only add and remove events are acted on; the other callbacks are empty, so package changes
     * and availability events do not refresh the list.
     */
    private final LauncherApps.Callback mLauncherAppsCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            packageChanged(packageName, user, false);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            packageChanged(packageName, user, true);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {

        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {

        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                boolean replacing) {

        }
    };

    /**
     * Clone-user events come from cloning or removing a clone, so they only get a toast on install
     * and the list is left as is; events for other users can change which listed apps are
     * installed, so the list is rebuilt.
     */
    private void packageChanged(String packageName, UserHandle user, boolean added) {
        if (user.getIdentifier() == PackageCloneManager.getInstance().getCloneUserId()) {
            if (added && getContext() != null) {
                // getContext() is null while the fragment is detached, and the toast needs a
                // context; the text comes from the static res set in onCreate.
                Toast.makeText(getContext(), res.getString(R.string.clone_app_installed),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            /* update clonable app list */
            refreshPreferences2();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and its single registered LauncherApps callback
        // across configuration changes, instead of going through onDestroy and onCreate again.
        setRetainInstance(true);
        mPm = getContext().getPackageManager();
        mLm = (LauncherApps) getContext().getSystemService("launcherapps");
        // Registered here and unregistered in onDestroy, so package events arrive for the whole
        // life of the fragment, even while it is paused.
        mLm.registerCallback(mLauncherAppsCallback);
        mPreferenceScreen = getPreferenceScreen();
        setHasOptionsMenu(true);
        ActionBar ab = getActivity().getActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // With no screen set yet, one is created so that refreshPreferences2 has somewhere to add
        // its switches.
        if (mPreferenceScreen == null) {
            mPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(mPreferenceScreen);
        }
        // Must be set before refreshPreferences2, which reads the label array and icons through
        // res.
        res = getContext().getResources();
        refreshPreferences2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up installs or clones made while the screen was hidden.
        refreshPreferences2();
    }

    @Override
    public void onDestroy() {
        mLm.unregisterCallback(mLauncherAppsCallback);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 0 is the value that onOptionsItemSelected checks to open the instruction dialog.
        final MenuItem help = menu.add(0, 0, 0, R.string.dualapps_introduction)
                .setIcon(R.drawable.ic_menu_help);
        help.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == 0) {
            // This branch falls through to the superclass call and returns its result.
            InstructionDialogFragment.newInstance().show(
                    getFragmentManager(), "InstructionDialogFragment");
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation pops the fragment back stack and consumes the event.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class RemoveDialogFragment extends DialogFragment {
        /**
         * The package name is kept in the arguments Bundle under "key", which the framework
         * restores when it recreates the dialog.
         */
        public static RemoveDialogFragment newInstance(String packagename) {
            RemoveDialogFragment fragment = new RemoveDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key", packagename);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String key = "";
            if (getArguments() != null) {
                key = getArguments().getString("key");
            }
            // The switch is found in the shared static screen by package name, which
            // refreshPreferences2 uses as each switch's key.
            final SwitchPreference preference = (SwitchPreference) mPreferenceScreen
                    .findPreference(key);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Unchecks the switch at once; the deletion below runs only if
                        // PackageCloneManager reports the package as cloned.
                        preference.setChecked(false);
                        if (PackageCloneManager.getInstance().isClonedPackage(preference.getKey())) {
                            Log.d("PackageCloneManager", "Remove cloned Package : "
                                    + preference.getKey());
                            // Deletes the package only for the clone user id, passing
                            // DELETE_SYSTEM_APP as the delete flag, so the owner user's copy is
                            // not targeted.
                            mPm.deletePackageAsUser(preference.getKey(), null, PackageManager.DELETE_SYSTEM_APP,
                                    PackageCloneManager.getInstance().getCloneUserId());
                            Toast.makeText(getContext(),
                                    res.getString(R.string.clone_app_uninstalled),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(preference.getIcon())
                    .setMessage(res.getString(R.string.clone_app_remove))
                    .setTitle(preference.getTitle())
                    .setPositiveButton(
                            res.getString(R.string.uninstall_clone_button_message),
                            clickListener).setNegativeButton(android.R.string.no, null);
            return builder.create();
        }
    }

    public static class InstructionDialogFragment extends DialogFragment {
        private static InstructionDialogFragment instance;

        /**
         * Returns one shared instance, kept in a static field for the life of the process, or a new
         * one while the shared one is added to a fragment manager.
         */
        public static InstructionDialogFragment newInstance() {
            if (instance == null || instance.getFragmentManager() != null) {
                instance = new InstructionDialogFragment();
            }
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(res.getString(R.string.dual_apps_settings_title))
                    .setMessage(res.getString(R.string.clone_app_instruction))
                    .setPositiveButton(
                            res.getString(R.string.clone_instruction_button_message), null)
                    .create();
        }
    }

    private static Resources res;

    /**
     * Lists each non-system launcher app of the owner user as an unchecked switch, then checks the
     * switches whose package also has a launcher activity in the clone user.
     */
    private void refreshPreferences() {

        /* Remove all existing installed application */
        mPreferenceScreen.removeAll();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> originalAppsInLauncher = mPm
                .queryIntentActivitiesAsUser(launcherIntent, 0, UserHandle.USER_OWNER);
        List<ResolveInfo> clonedAppsInLauncher = mPm
                .queryIntentActivitiesAsUser(launcherIntent, 0, PackageCloneManager.getInstance()
                        .getCloneUserId());

        for (ResolveInfo app : originalAppsInLauncher) {
            /* skip all system application */
            if (app.activityInfo.applicationInfo.isSystemApp()) {
                continue;
            }

            SwitchPreference preference = new SwitchPreference(getContext());

            // The package name is the key, so the later loop over clone-user activities can find
            // the switch with findPreference.
            preference.setKey(app.activityInfo.packageName);
            preference.setTitle(mPm.getApplicationLabel(app.activityInfo.applicationInfo)
                    .toString());
            preference.setIcon(app.loadIcon(mPm));
            preference.setChecked(false);
            preference.setOnPreferenceChangeListener(this);
            mPreferenceScreen.addPreference(preference);
        }

        for (ResolveInfo clonapp : clonedAppsInLauncher) {
            SwitchPreference preference = (SwitchPreference) mPreferenceScreen
                    .findPreference(clonapp.activityInfo.packageName);
            if (preference != null) {
                preference.setChecked(true);
                preference.setOrder(-1); // always put cloned app first.
            }
        }
    }
    private boolean isMultiSimUiSupported() {
        // The system property is read first and defaults to false; only when it is false does the
        // telephony multi-SIM check decide.
        boolean ismultisim = SystemProperties.getBoolean("dualsim.ui.support", false);
        if (!ismultisim) {
            ismultisim = TelephonyManager.from(getContext()).isMultiSimEnabled();
        }
    return ismultisim;
    }
    /* for dual apps */
    private void refreshPreferences2() {
        /* Remove all existing installed application */
        mPreferenceScreen.removeAll();

        // Labels and, below, ICON_ARRAY are indexed by the same i as CLONABLE_PACKAGE, so the
        // arrays must keep the same order and be at least as long as CLONABLE_PACKAGE.
        String[] mLabelArray = res.getStringArray(R.array.clonable_app_labels);
        // Entries are 1-based positions in CLONABLE_PACKAGE; with this value only the first five
        // packages, i from 0 to 4, get a switch.
        String cloneableAppState = "1,2,3,4,5";
        String[] cloneableAppArray = cloneableAppState.split(",");

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Launcher activities in the owner user show whether an app is installed; those in the
        // clone user show whether it is cloned.
        List<ResolveInfo> originalAppsInLauncher = mPm
                .queryIntentActivitiesAsUser(launcherIntent, 0, UserHandle.USER_OWNER);
        List<ResolveInfo> clonedAppsInLauncher = mPm
                .queryIntentActivitiesAsUser(launcherIntent, 0, PackageCloneManager.getInstance()
                        .getCloneUserId());

        for (int i = 0; i < CLONABLE_PACKAGE.length; i++) {
            /* to check customization feature */
            boolean isCustomized = false;
            for (int j = 0; j < cloneableAppArray.length; j++) {
                // Compares i+1 as a string with each entry: i=2 builds "3", which matches the
                // third entry, while i=5 builds "6" and matches none.
                if ((i + 1 + "").equals(cloneableAppArray[j])) {
                    isCustomized = true;
                    break;
                }
            }
            if (isCustomized) {
                // The first package in the list is shown only when multi-SIM UI is supported;
                // otherwise it is skipped before any switch is made.
                if ("com.whatsapp".equals(CLONABLE_PACKAGE[i])) {
                    if (!isMultiSimUiSupported()) {
                        continue;
                    }
                }
                String packageName = CLONABLE_PACKAGE[i];
                SwitchPreference dualPreference = (SwitchPreference) mPreferenceScreen
                        .findPreference(packageName);

                /* create Preference if no predefined one exist */
                if (dualPreference == null) {
                    dualPreference = new SwitchPreference(getContext());
                    dualPreference.setKey(packageName);
                }

                /* get App info if installed in default user */
                boolean installedInDefaultUser = false;
                ResolveInfo resolveInfo = null;
                // The first matching owner-user activity is kept, and its label and icon are used
                // for the switch.
                for (ResolveInfo app : originalAppsInLauncher) {
                    if (app.activityInfo.packageName.equals(packageName)) {
                        installedInDefaultUser = true;
                        resolveInfo = app;
                        break;
                    }
                }

                if (installedInDefaultUser) {
                    boolean installedInCloneUser = false;
                    for (ResolveInfo app : clonedAppsInLauncher) {
                        if (app.activityInfo.packageName.equals(packageName)) {
                            installedInCloneUser = true;
                            break;
                        }
                    }
                    /* Update display info */
                    String pkgName = resolveInfo.activityInfo.packageName;
                    String label = mPm
                            .getApplicationLabel(resolveInfo.activityInfo.applicationInfo)
                            .toString();
                    Drawable icon = resolveInfo.loadIcon(mPm);
                    dualPreference.setTitle(label);

                    dualPreference.setIcon(icon);
                    // Not persistent, so the checked state is not saved to shared preferences; it
                    // is recomputed from the clone user's launcher activities on each rebuild.
                    dualPreference.setPersistent(false);
                    dualPreference.setShouldDisableView(true);
                    dualPreference.setEnabled(true);

                    if (installedInCloneUser) {
                        dualPreference.setChecked(true);
                        // Rows fall into three order bands: cloned rows get i, installed but not
                        // cloned i+520, and not installed i+1040. With eleven packages the bands
                        // never overlap. For example, i=3 gives 3, 523 or 1043, so cloned apps
                        // list first and uninstalled ones last.
                        dualPreference.setOrder(i + 0);
                    } else {
                        dualPreference.setChecked(false);
                        dualPreference.setOrder(i + 520); // put
                                                                                // all
                                                                                // non-cloned
                                                                                // and
                                                                                // installed
                                                                                // apps
                                                                                // after
                                                                                // above
                                                                                // cloned
                                                                                // apps
                    }
                } else {
                    // An app missing from the owner user cannot be cloned, so its row is disabled
                    // and takes its title from the label resource array instead of the package
                    // manager.
                    dualPreference.setEnabled(false);
                    dualPreference.setTitle(mLabelArray[i]);
                    dualPreference.setOrder(i + 1040);
                    /* using gray icon to tell user this app is not installed */
                    dualPreference.setIcon(toGray(res.getDrawable(ICON_ARRAY[i])));
                }
                // Every row gets the same listener, whether installed or not; disabled rows cannot
                // be toggled by the user.
                dualPreference.setOnPreferenceChangeListener(this);
                mPreferenceScreen.addPreference(dualPreference);
                //set not enabled for secondary users
                if (UserHandle.myUserId() != UserHandle.USER_OWNER) {
                    dualPreference.setChecked(false);
                    dualPreference.setEnabled(false);
                }
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsDialogShowing = false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // isChecked still holds the state from before the change: a checked switch being turned
        // off opens the removal dialog, and returning false keeps it checked until the dialog's
        // positive button unchecks it.
        if (((SwitchPreference) preference).isChecked()) {
            RemoveDialogFragment dialog = RemoveDialogFragment.newInstance(preference.getKey());
            dialog.show(getFragmentManager(), "RemoveDialogFragment");
            return false;
        }
        boolean allow = true;
        UserManager um = (UserManager) getContext().getSystemService(Context.USER_SERVICE);
        // Collects the current user's profile ids, leaving out the clone user's.
        int[] userIds = um.getProfileIds(UserHandle.myUserId(), true);
        List<UserHandle> usersExcludeClone = new ArrayList<UserHandle>(userIds.length);
        for (int userId : userIds) {
            if (userId != PackageCloneManager.getInstance().getCloneUserId()) {
                usersExcludeClone.add(UserHandle.of(userId));
            }
        }
        // Cloning is refused when more than one profile remains after removing the clone user, or
        // when the first remaining user has the DISALLOW_ADD_USER restriction.
        if (usersExcludeClone.size() > 1
                || um.hasUserRestriction(UserManager.DISALLOW_ADD_USER, usersExcludeClone.get(0))) {
            allow = false;
        }
        if (allow) {
            // The clone feature is enabled only on first use; once it is enabled, later switches
            // go straight to clonePackage.
            if (!PackageCloneManager.getInstance().isCloneEnabled()) {
                StorageManager storageManager = getContext().getSystemService(
                        StorageManager.class);
                // Enabling needs free space: if usable bytes on the data directory are below
                // StorageManager's low-storage threshold, the switch stays off and a toast is
                // shown.
                if (Environment.getDataDirectory().getUsableSpace() < storageManager
                        .getStorageLowBytes(Environment.getDataDirectory())) {
                    allow = false;
                    Toast.makeText(getContext(), R.string.dualapps_low_memory_toast,
                            Toast.LENGTH_LONG).show();
                } else {
                    // If enabling fails the switch stays off; on success the package is cloned
                    // straight away.
                    boolean enabled = PackageCloneManager.getInstance().enableCloneFeature();
                    if (enabled) {
                        clonePackage(preference.getKey());
                    } else {
                        allow = false;
                        Toast.makeText(getContext(), "Failed in enabling dual app",
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                clonePackage(preference.getKey());
            }
        } else {
            allow = false;
            Toast.makeText(getContext(), R.string.dualapps_muti_user_tips,
                    Toast.LENGTH_LONG).show();
        }

        // Returning true lets the switch show as checked; false leaves it as it was.
        return allow;
    }

    private void clonePackage(String packageName) {
        try {
            Log.d("PackageCloneManager", "Clone Package : " + packageName);
            // Installs the package already present in the owner user for the clone user id;
            // NameNotFoundException is swallowed, so onPreferenceChange has already returned true
            // and the switch reads checked until the next rebuild.
            mPm.installExistingPackageAsUser(packageName, PackageCloneManager.getInstance()
                    .getCloneUserId());
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private Drawable toGray(Drawable drawableOriginal) {
        // Works only for BitmapDrawable inputs; the cast throws ClassCastException for other
        // drawable types.
        Bitmap bmpOriginal = ((BitmapDrawable) drawableOriginal).getBitmap();
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        // Draws into a new ARGB_8888 bitmap of the same size, so the source bitmap is not
        // modified.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 reduces each pixel to a grey level while keeping its alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        // Passing res lets the new drawable take the density from the resources' display metrics.
        return new BitmapDrawable(res, bmpGrayscale);
    }

    /**
     * Icons for apps not installed; position i belongs to CLONABLE_PACKAGE[i].
     */
    private static final int[] ICON_ARRAY = { R.drawable.ic_whatsapp, R.drawable.ic_facebook,
            R.drawable.ic_messenger, R.drawable.ic_snapchat, R.drawable.ic_instagram,
            R.drawable.ic_tinkoff, R.drawable.ic_viber, R.drawable.ic_vk, R.drawable.ic_telegram,
            R.drawable.ic_ok, R.drawable.ic_serbank
    };

    /**
     * Fixed list of clonable packages; refreshPreferences2 matches position i+1 against the state
     * string and uses i for labels, icons and order.
     */
    private static final String[] CLONABLE_PACKAGE = { "com.whatsapp", "com.facebook.katana",
            "com.facebook.orca", "com.snapchat.android", "com.instagram.android",
            "com.idamob.tinkoff.android", "com.viber.voip", "com.vkontakte.android",
            "org.telegram.messenger", "ru.ok.android", "ru.sberbankmobile"
    };

    private static final int ORDER_CLONED = 0;
    private static final int ORDER_NOT_CLONED = 1;
    private static final int ORDER_UNINSTALLED = 2;
}
