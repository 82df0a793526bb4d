/*
 * Lists launchable non-system apps whose flag from the "fullscreen" service has
 * FullScreenManager.FLAG_16_9_PARSE set, and lets the user flip
 * FullScreenManager.FLAG_16_9_SETTING for each one. onCreate binds the service and registers a
 * package receiver. onResume and every package add or remove rebuild the "apps_group" category
 * through refreshPreferences. A switch change writes the toggled flag back through the service and
 * force-stops the app, and onDestroy unregisters the receiver that onCreate registered.
 */
package com.ralsalia.fullscreen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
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

public class FullscreenActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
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
        addPreferencesFromResource(R.xml.fullscreen_fragment);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI, so without this scheme
        // the filter would match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);
        mPreferenceScreen = getPreferenceScreen();
        if (mPreferenceScreen == null) {
            mPreferenceScreen = getPreferenceManager().createPreferenceScreen(this);
            setPreferenceScreen(mPreferenceScreen);
        }
    }
    
/**
 * Built as a field initializer, so it already exists when onCreate registers it; each package
 * change reruns the whole rebuild.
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
        appGroup.removeAll();
        appGroup.setOrderingAsAdded(false);
        Intent intentIcon = new Intent(Intent.ACTION_MAIN);
        intentIcon.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoIcon = mPm.queryIntentActivities(intentIcon, 0);
        for (ResolveInfo ri : resolveInfoIcon) {
            String pckName = ri.activityInfo.applicationInfo.packageName;
            boolean isBlack = false;
            boolean supportFullScreen = false;
            // If the service call fails, both flags stay false, so the app is still listed and its
            // switch is off.
            try {
                supportFullScreen = (mManager.getScreenFlagByPackage(pckName) & FullScreenManager.FLAG_16_9_PARSE) == 0;
                isBlack = (mManager.getScreenFlagByPackage(pckName) & FullScreenManager.FLAG_16_9_SETTING) == 0;
            } catch (RemoteException e) {
            }
            // A row is added only for a non-system app outside WHITE_LIST_18_9 whose
            // FLAG_16_9_PARSE bit is set.
            if (!ri.activityInfo.applicationInfo.isSystemApp() && !FullScreenManager.WHITE_LIST_18_9.contains(pckName) && !supportFullScreen) {
                // The category was emptied above, so a switch is found here only when the same
                // package has several launcher activities; reusing it gives each package one row.
                SwitchPreference pref = (SwitchPreference)appGroup.findPreference(pckName);
                if (pref == null) {
                    pref = new SwitchPreference(this);
                    pref.setKey(pckName);
                    pref.setOnPreferenceChangeListener(this);
                    appGroup.addPreference(pref);
                }
                pref.setTitle(mPm.getApplicationLabel(ri.activityInfo.applicationInfo).toString());
                pref.setIcon(ri.loadIcon(mPm));
                // The switch is on when FLAG_16_9_SETTING is clear, so an off switch means the bit
                // is set.
                pref.setChecked(isBlack);
            }
        }
        // With no matching app, one placeholder row using R.layout.no_apps is added so the
        // category is not left empty.
        if (appGroup.getPreferenceCount() == 0) {
            Preference pref = new Preference(this);
            pref.setLayoutResource(R.layout.no_apps);
            appGroup.addPreference(pref);
        }
    }

    /**
     * newValue is ignored: the method flips whatever FLAG_16_9_SETTING bit the service currently
     * holds, so a set bit is cleared, and the next refresh shows that as a checked switch. If a
     * RemoteException skips the write, the app is still force-stopped for all users and true is
     * returned, so the switch takes the new state either way.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String packageName = preference.getKey();
        int flag;
        try {
            flag = mManager.getScreenFlagByPackage(packageName);
            if ((flag & FullScreenManager.FLAG_16_9_SETTING) > 0) {
                flag &= ~FullScreenManager.FLAG_16_9_SETTING;
            } else {
                flag |= FullScreenManager.FLAG_16_9_SETTING;
            }
            mManager.setScreenFlagByPackage(packageName, flag);
        } catch (RemoteException e) {
        }
        mAm.forceStopPackageAsUser(packageName, UserHandle.USER_ALL);
        return true;
    }
}
