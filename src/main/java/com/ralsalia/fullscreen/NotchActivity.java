/*
 * Lists launchable non-system apps outside FullScreenManager.WHITE_LIST_NOTCH, each with a switch
 * that mirrors its FullScreenManager.FLAG_SHOW_NOTCH bit in the "fullscreen" service, and opens
 * NotchShortcutActivity from the "notch_shortcut" row. onCreate binds the service, loads
 * R.layout.notch_settings and registers a package receiver. onResume and every package add or
 * remove rebuild the "apps_group" category, and onDestroy unregisters the receiver. A switch
 * change writes the flag through the service and force-stops the app.
 */
package com.ralsalia.fullscreen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ralsalia.internal.R;

import java.util.List;

import tct.fullscreen.FullScreenManager;
import tct.fullscreen.IFullScreenManager;

public class NotchActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener  {
    private static final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    /**
     * Key of the row in R.layout.notch_settings that opens the shortcut editor; onCreate assumes
     * this row exists.
     */
    private static final String NOTCH_SHORTCUT_KEY = "notch_shortcut";
    private static final String APPS_GROUP_KEY = "apps_group";
    private PackageManager mPm;
    private ActivityManager mAm;
    private IFullScreenManager mManager;
    private PreferenceScreen mPreferenceScreen;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPm = getPackageManager();
        mAm = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        mManager = IFullScreenManager.Stub.asInterface(ServiceManager.checkService("fullscreen"));
        addPreferencesFromResource(R.layout.notch_settings);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);
        mPreferenceScreen = getPreferenceScreen();
        if (mPreferenceScreen == null) {
            mPreferenceScreen = getPreferenceManager().createPreferenceScreen(this);
            setPreferenceScreen(mPreferenceScreen);
        }
        Preference notchSh = findPreference(NOTCH_SHORTCUT_KEY);
        notchSh.setOnPreferenceClickListener(this);
    }
    
/**
 * Built as a field initializer, so the receiver exists before onCreate registers it; each package
 * add or remove rebuilds the app list.
 */
private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPreferences();
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
    private void refreshPreferences() {
        final PreferenceCategory appGroup = (PreferenceCategory)findPreference(APPS_GROUP_KEY);
        // Emptied first so each rebuild starts with no rows. The findPreference call below then
        // finds only a switch made earlier in the same pass, which happens when a package has
        // several launcher activities, so each package gets one row.
        appGroup.removeAll();
        appGroup.setOrderingAsAdded(false);
        Intent intentIcon = new Intent(Intent.ACTION_MAIN);
        intentIcon.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoIcon = mPm.queryIntentActivities(intentIcon, 0);
        for (ResolveInfo ri : resolveInfoIcon) {
            String pckName = ri.activityInfo.applicationInfo.packageName;
            // Which apps are listed depends only on being non-system and outside WHITE_LIST_NOTCH;
            // no service flag is read to decide it.
            if (!ri.activityInfo.applicationInfo.isSystemApp() && !FullScreenManager.WHITE_LIST_NOTCH.contains(pckName)) {
                SwitchPreference pref = (SwitchPreference)appGroup.findPreference(pckName);
                if (pref == null) {
                    pref = new SwitchPreference(this);
                    pref.setKey(pckName);
                    pref.setOnPreferenceChangeListener(this);
                    appGroup.addPreference(pref);
                }
                pref.setTitle(mPm.getApplicationLabel(ri.activityInfo.applicationInfo).toString());
                pref.setIcon(ri.loadIcon(mPm));
                try {
                    // Checked when FLAG_SHOW_NOTCH is set. If the call fails, the switch keeps its
                    // current state, which for a newly created switch is off.
                    boolean showNotch = (mManager.getScreenFlagByPackage(pckName) & FullScreenManager.FLAG_SHOW_NOTCH) > 0;
                    pref.setChecked(showNotch);
                } catch (RemoteException e) {
                }
            }
        }
        // With no listed app, a single placeholder row using R.layout.no_apps fills the category.
        if (appGroup.getPreferenceCount() == 0) {
            Preference pref = new Preference(this);
            pref.setLayoutResource(R.layout.no_apps);
            appGroup.addPreference(pref);
        }
    }

    /**
     * The listener runs before the switch takes newValue, so isChecked() returns the old state.
     * Turning the switch off clears bit 4 and turning it on sets bit 4, e.g. checked with flag 4
     * gives 0, and unchecked with flag 3 gives 7. The package is then force-stopped for all users;
     * if the service call fails, the switch keeps its state.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String packageName = preference.getKey();
        int flag;
        boolean isCheck = ((SwitchPreference)preference).isChecked();
        try {
            flag = mManager.getScreenFlagByPackage(packageName);
            if (isCheck) {
                flag &= ~FullScreenManager.FLAG_SHOW_NOTCH;
            } else {
                flag |= FullScreenManager.FLAG_SHOW_NOTCH;
            }
            mManager.setScreenFlagByPackage(packageName, flag);
        } catch (RemoteException e) {
            return false;
        }
        mAm.forceStopPackageAsUser(packageName, UserHandle.USER_ALL);
        return true;
    }

    /**
     * Opens NotchShortcutActivity by explicit component in the com.ralsalia package.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName activty = new ComponentName("com.ralsalia", "com.ralsalia.fullscreen.NotchShortcutActivity");
        intent.setComponent(activty);
        startActivity(intent);
        return true;
    }
}
