/*
 * Stand-in for the vendor's "ssv" system service (single software variant), which lives outside
 * this code. It keeps the variant state and the transition into it, the previous and language
 * MCC/MNC, the apps that finished adapting to the last transition, the SIM lock and the operator
 * mapping table; the SIM's MCC/MNC is the one telephony publishes in gsm.ril.uicc.mccmnc.
 */
package standin;

import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tct.ssv.ISsvService;
import tct.ssv.SsvManager;

public class SsvService extends ISsvService.Stub {
    private int mState;
    private int mTransition;
    private String mPrevMccMnc;
    private String mLangMccMnc;
    private boolean mSwitchEnable;
    private boolean mConfigLocked;
    private boolean mSimLocked;
    private final Set<String> mSimAllowed = new HashSet<>();
    private final Set<String> mChanged = new HashSet<>();
    private final List<String[]> mMappings = new ArrayList<>();

    SsvService() {
        clear();
    }

    void clear() {
        mState = SsvManager.STATE_ORIG;
        mTransition = SsvManager.TRANSITION_NONE;
        mPrevMccMnc = "";
        mLangMccMnc = "";
        mSwitchEnable = true;
        mConfigLocked = false;
        mSimLocked = false;
        mSimAllowed.clear();
        mChanged.clear();
        mMappings.clear();
    }

    /** The device is locked to this operator's SIM cards. */
    public void simLock(String operatorMccMnc) {
        mSimLocked = true;
        mSimAllowed.add(operatorMccMnc);
    }

    /** A SIM with this real MCC/MNC and, where given (non-null), SPN and GID1 maps to mapped. */
    public void addMapping(String realMccMnc, String spn, String gid1, String mapped) {
        mMappings.add(new String[] {realMccMnc, spn, gid1, mapped});
    }

    private static String mcc(String mccmnc) {
        return mccmnc.length() >= 3 ? mccmnc.substring(0, 3) : mccmnc;
    }

    @Override
    public int getTransition() {
        return mTransition;
    }

    @Override
    public String getSimMccMnc() {
        return SystemProperties.get(SsvManager.GSM_SIM_RIL_MCC_MNC, "");
    }

    @Override
    public boolean isMccChanged() {
        return !mcc(getSimMccMnc()).equals(mcc(mPrevMccMnc));
    }

    @Override
    public boolean isOperatorSimCardChanged() {
        return !getSimMccMnc().equals(mPrevMccMnc);
    }

    @Override
    public String getPrevMccMnc() {
        return mPrevMccMnc;
    }

    @Override
    public void setPrevMccMnc(String mccmnc) {
        mPrevMccMnc = mccmnc;
    }

    @Override
    public String getLangMccMnc() {
        return mLangMccMnc;
    }

    @Override
    public void setLangMccMnc(String mccmnc) {
        mLangMccMnc = mccmnc;
    }

    @Override
    public int getCurrentState() {
        return mState;
    }

    /** A locked config file keeps the state; a new transition makes every app adapt again. */
    @Override
    public void setCurrentState(int state) {
        if (mConfigLocked) {
            return;
        }
        int from = mState;
        if (from == SsvManager.STATE_ORIG) {
            mTransition = state == SsvManager.STATE_DEF ? SsvManager.TRANSITION_ORIG_TO_DEF
                    : SsvManager.TRANSITION_ORIG_TO_OP;
        } else if (from == SsvManager.STATE_DEF) {
            mTransition = state == SsvManager.STATE_OP ? SsvManager.TRANSITION_DEF_TO_OP
                    : SsvManager.TRANSITION_NONE;
        } else {
            mTransition = state == SsvManager.STATE_OP ? SsvManager.TRANSITION_OP_TO_OP
                    : SsvManager.TRANSITION_OP_TO_DEF;
        }
        mState = state;
        if (mTransition != SsvManager.TRANSITION_NONE) {
            mChanged.clear();
        }
    }

    @Override
    public void setSwitchEnable(boolean enable) {
        mSwitchEnable = enable;
    }

    @Override
    public boolean isAppNeedChange(String app) {
        return mSwitchEnable && mTransition != SsvManager.TRANSITION_NONE && !mChanged.contains(app);
    }

    @Override
    public void appChangeComplete(String app) {
        mChanged.add(app);
    }

    @Override
    public boolean isSimLock() {
        return mSimLocked && !mSimAllowed.contains(getSimMccMnc());
    }

    @Override
    public void unlock(String mccmnc) {
        mSimAllowed.add(mccmnc);
    }

    @Override
    public void setConfigFileLocked(boolean filelocked) {
        mConfigLocked = filelocked;
    }

    @Override
    public String getMappedMccMnc(String realMccMnc, String spn, String iccid, String imsi,
            String gid1) {
        for (String[] m : mMappings) {
            if (m[0].equals(realMccMnc) && (m[1] == null || m[1].equals(spn))
                    && (m[2] == null || m[2].equals(gid1))) {
                return m[3];
            }
        }
        return realMccMnc;
    }
}
