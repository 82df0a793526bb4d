/*
 * Settings screen for one-handed mode: loads its preferences from XML, locks the activity to
 * portrait, and connects the "switch" SwitchPreference and the "gif_view" GifViewPreference to
 * OneHandModeManager. Clicking the switch flips the manager's state and updates both the switch
 * and the radio buttons to match. onResume reloads the radio buttons from the manager so changes
 * made elsewhere show up.
 */
package com.ralsalia.onehandmode;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ralsalia.internal.R;

import tct.onehandmode.OneHandModeManager;

public class OneHandedModeSettings extends PreferenceFragment implements Preference.OnPreferenceChangeListener{


    private static final String KEY_SWITCH = "switch";
    private static final String KEY_GIF_VIEW = "gif_view";
    private SwitchPreference mSwitchBar;
    private OneHandModeManager mOneHandModeManager;
    private GifViewPreference mGifViewPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.one_handed_mode);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOneHandModeManager = OneHandModeManager.getInstance();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        mGifViewPreference = (GifViewPreference)preferenceScreen.findPreference(KEY_GIF_VIEW);
        mSwitchBar = (SwitchPreference) preferenceScreen.findPreference(KEY_SWITCH);
        // The switch starts from the manager's state, not from any value stored for the
        // preference.
        mSwitchBar.setChecked(mOneHandModeManager.isOneHandedEnabled());
        mSwitchBar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            public boolean onPreferenceClick(Preference preference) {
                // The new state is the opposite of what the manager reports, and setChecked forces
                // the switch to show it, so the switch follows the manager rather than its own
                // toggle.
                boolean newState = !mOneHandModeManager.isOneHandedEnabled();
                mGifViewPreference.enableOrDisableRadioGroup(newState);         //control the view of radiogroup
                mSwitchBar.setChecked(newState);                                //check the switch
                if (newState) {
                    mOneHandModeManager.enableOneHandedMode();                  //enable one hand mode
                } else {
                    mOneHandModeManager.disableOneHandedMode();                 //disable one hand mode
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup yields null when the XML has no "gif_view" key, so the refresh is skipped
        // then.
        if (mGifViewPreference != null) mGifViewPreference.updateView();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        return true;
    }
}
