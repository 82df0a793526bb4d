/*
 * Client wrapper around the "ssv" system service binder: it looks the binder up once, when the
 * manager is built, then forwards each query or update as a remote call. Every method fails the
 * same quiet way. If the binder was missing or a RemoteException occurs, the error is logged and a
 * fallback is returned (empty string, false, TRANSITION_NONE or STATE_ORIG) or the update is
 * dropped, so callers never see an exception. The previous and language MCC/MNC setters and both
 * current-state calls serialize on the manager instance.
 */
package tct.ssv;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * a manager used to manage all information relatived with ssv.
 * framework&other apk should get a instance by code below:
 * SsvManager manager = SsvManager.getInstance();
 */
public class SsvManager {
    /**
     * State codes exchanged with the service; getCurrentState falls back to STATE_ORIG, while
     * setCurrentState accepts only STATE_DEF and STATE_OP.
     */
    public static final int STATE_ORIG = 0;
    public static final int STATE_DEF = 1;
    public static final int STATE_OP = 2;

    /**
     * Transition codes as reported by the service through getTransition; TRANSITION_NONE is also
     * the result when the service is absent or the call fails.
     */
    public static final int TRANSITION_NONE = 0;
    public static final int TRANSITION_ORIG_TO_DEF = 1;
    public static final int TRANSITION_ORIG_TO_OP = 2;
    public static final int TRANSITION_DEF_TO_OP = 3;
    public static final int TRANSITION_OP_TO_OP = 4;
    public static final int TRANSITION_OP_TO_DEF = 5;

    public static final int UI_CHANGE = 0;
    public static final int CONFIG_CHANGE = 1;

    /**
     * Key names for SIM-related values, published as constants for callers.
     */
    public static final String GSM_SIM_RIL_MCC_MNC = "gsm.ril.uicc.mccmnc";
    public static final String RIL_ICCID_SIM = "ril.iccid.sim1";
    public static final String GSM_SIM_RIL_SPN = "gsm.sim.ril.spn";
    public static final String GSM_SIM_RIL_GID1 = "gsm.sim.ril.gid1";
    public static final String GSM_SIM_RIL_IMSI = "gsm.sim.ril.imsi";

    private static final String TAG = "SsvManager";

    /**
     * The JVM initializes this holder, and so creates the shared manager, only on the first
     * getInstance call, which makes that creation lazy and thread-safe without explicit locking.
     */
    private static class SsvManagerHolder {
        public static final SsvManager sInstance = new SsvManager();
    }

    public static SsvManager getInstance() {
        return SsvManagerHolder.sInstance;
    }

    /**
     * Remote proxy, or null when no "ssv" binder was registered at construction; it is never
     * reassigned afterwards, so a null here makes every method return its fallback for the life of
     * this object.
     */
    private ISsvService mService;

    public SsvManager() {
        mService = null;
        // The lookup runs only here; ServiceManager returns null if the service is not registered
        // yet.
        IBinder binder = ServiceManager.getService("ssv");
        if (binder != null) {
            mService = ISsvService.Stub.asInterface(binder);
        }
    }

    public int getTransition() {
        int transition = TRANSITION_NONE;
        if (mService != null) {
            try {
                transition = mService.getTransition();
            } catch (RemoteException e) {
                Log.e(TAG, "getTransition() failed");
                e.printStackTrace();
            }
        }
        return transition;
    }

    public String getSimMccMnc() {
        // Returns "" when the service is absent or the call fails.
        String mccmnc = "";
        if (mService != null) {
            try {
                mccmnc = mService.getSimMccMnc();
            } catch (RemoteException e) {
                Log.e(TAG, "getSimMccMnc() failed");
                e.printStackTrace();
            }
        }
        return mccmnc;
    }

    public boolean isMccChanged() {
        boolean change = false;
        if (mService != null) {
            try {
                change = mService.isMccChanged();
                Log.d(TAG, "change = " + change);
            } catch (RemoteException e) {
                Log.e(TAG, "getSimSpn() failed");
                e.printStackTrace();
            }
        }
        return change;
    }

    public boolean isOperatorSimCardChanged() {
        boolean change = false;
        Log.d(TAG, "mService == " + mService);
        if (mService != null) {
            try {
                change = mService.isOperatorSimCardChanged();
                Log.d(TAG, "change = " + change);
            } catch (RemoteException e) {
                Log.e(TAG, "getSimSpn() failed");
                e.printStackTrace();
            }
        }
        return change;
    }

    public String getPrevMccMnc() {
        String mccmnc = "";
        if (mService != null) {
            try {
                mccmnc = mService.getPrevMccMnc();
            } catch (RemoteException e) {
                Log.e(TAG, "getPrevMccMnc() failed");
                e.printStackTrace();
            }
        }
        return mccmnc;
    }

    public void setPrevMccMnc(String mccmnc) {
        // A null value is ignored before any remote call, so it never reaches the service.
        if (mccmnc == null) {
            return;
        }
        if (mService != null) {
            // Locks on the manager so the setters and getCurrentState, called through this
            // instance, run one at a time; getPrevMccMnc itself does not lock.
            synchronized(this) {
                try {
                    mService.setPrevMccMnc(mccmnc);
                } catch (RemoteException e) {
                    Log.e(TAG, "setPrevMccMnc() failed");
                    e.printStackTrace();
                }
            }
        }
    }

    public String getLangMccMnc() {
        String mccmnc = "";
        if (mService != null) {
            try {
                mccmnc = mService.getLangMccMnc();
            } catch (RemoteException e) {
                Log.e(TAG, "getLangMccMnc() failed");
                e.printStackTrace();
            }
        }
        return mccmnc;
    }

    public void setLangMccMnc(String mccmnc) {
        if (mccmnc == null) {
            return;
        }
        if (mService != null) {
            synchronized(this) {
                try {
                    mService.setLangMccMnc(mccmnc);
                } catch (RemoteException e) {
                    Log.e(TAG, "setLangMccMnc() failed");
                    e.printStackTrace();
                }
            }
        }
    }

    public int getCurrentState() {
        // STATE_ORIG is returned when no service is bound or the call fails.
        int currentState = STATE_ORIG;
        if (mService != null) {
            synchronized(this) {
                try {
                    currentState = mService.getCurrentState();
                } catch (RemoteException e) {
                    Log.e(TAG, "getCurrentState() failed");
                    e.printStackTrace();
                }
            }
        }
        return currentState;
    }

    public void setCurrentState(int state) {
        // only the default and operator states can be set
        if (state != STATE_DEF && state != STATE_OP) {
            return;
        }
        if (mService != null) {
            synchronized(this) {
                try {
                    mService.setCurrentState(state);
                } catch (RemoteException e) {
                    Log.e(TAG, "setCurrentState() failed");
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Process-wide flag read by isAppNeedChange; setSwitchEnable forwards its value to the service
     * and does not change this field.
     */
    public static boolean mSwitchEnable = true;
    public void setSwitchEnable(boolean enable){
        if (mService != null) {
            try {
                mService.setSwitchEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "isAppNeedChange() failed");
                e.printStackTrace();
            }
        }
    }
    public boolean isAppNeedChange(String app) {
        boolean ret = false;
        if (mService != null) {
            try {
                // When the static flag is false the service is not asked and the method reports
                // false, whatever the service would say.
                if (mSwitchEnable) {
                    ret = mService.isAppNeedChange(app);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "isAppNeedChange() failed");
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void appChangeComplete(String app) {
        if (mService != null) {
            try {
                mService.appChangeComplete(app);
            } catch (RemoteException e) {
                Log.e(TAG, "appChangeComplete() failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports false when there is no service or the call fails.
     */
    public boolean isSimLock() {
        boolean ret = false;
        if (mService != null) {
            try {
                ret = mService.isSimLock();
            } catch (RemoteException e) {
                Log.e(TAG, "isSimLock() failed");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The MCC/MNC is passed on unchecked; unlike the setters above, null is not filtered here.
     */
    public void unlock(String mccmnc) {
        if (mService != null) {
            try {
                mService.unlock(mccmnc);
            } catch (RemoteException e) {
                Log.e(TAG, "unlock() failed");
                e.printStackTrace();
            }
        }
    }

    public void setConfigFileLocked(boolean filelocked) {
        if (mService != null) {
            try {
                mService.setConfigFileLocked(filelocked);
            } catch (RemoteException e) {
                Log.e(TAG, "setConfigFileLock() failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * All five SIM values go to the service, which computes the mapping; "" comes back when the
     * service is absent or the call fails.
     */
    public String getMappedMccMnc(String realMccMnc, String spn, String iccid, String imsi, String gid1) {
        String mappedMccmnc = "";
        if (mService != null) {
            try {
                mappedMccmnc = mService.getMappedMccMnc(realMccMnc, spn, iccid, imsi, gid1);
            } catch (RemoteException e) {
                Log.e(TAG, "getMappedMccMnc() failed");
                e.printStackTrace();
            }
        }
        return mappedMccmnc;
    }
}
