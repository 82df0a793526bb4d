/*
 * Answers every Wi-Fi hook with a fixed neutral value and changes nothing it is given: false for
 * each check, 0 for levels, slots and thresholds, and null for objects and strings, while void
 * methods do nothing. Two methods instead hand back one of their arguments unchanged, so callers
 * keep their own value. Callers must accept null from the methods that return objects.
 */
package tct.net.wifi;

import android.app.NotificationChannel;
import android.content.Context;
import android.net.DhcpResults;
import android.net.INetworkPolicyManager;
import android.net.wifi.WifiConfiguration;
import android.telephony.TelephonyManager;

import java.nio.ByteBuffer;

/** Wi-Fi hooks of a device without them. */
public class TctWifiManagerEx {

    public int calculateSignalLevel(int rssi, int numLevels) {
        // Gives level 0 for any rssi and numLevels, so the signal always reads as the lowest
        // level.
        return 0;
    }

    public void checkSimcardAndUpdateConfig(Context context, WifiConfiguration config) {
    }

    public boolean isTmoRequirement() {
        return false;
    }

    public int compareSecurityForTmo(WifiConfiguration candidate1, WifiConfiguration candidate2) {
        // A result of 0 ranks the two candidates as equal, whatever their key management.
        return 0;
    }

    public WifiConfiguration getTctDefaultApConfiguration(Context mContext) {
        return null;
    }

    public String getSimIdentity(TelephonyManager telephonyManager, WifiConfiguration config) {
        return null;
    }

    public void setSimSlot(WifiConfiguration config, int simSlot) {
    }

    public int getSimSlot(WifiConfiguration config) {
        // Gives 0 for every configuration, including one never passed to setSimSlot, since
        // setSimSlot stores nothing.
        return 0;
    }

    public void setIsPresetAP(WifiConfiguration config, boolean isPresetAP) {
    }

    public boolean getIsPresetAP(WifiConfiguration config) {
        return false;
    }

    public void registerFirstRunWifiEnable(Context context) {
    }

    public int getWifiConnectThreshold(Context context, boolean limited) {
        return 0;
    }

    public boolean getIsHotspotSimRefresh(Context context) {
        return false;
    }

    /**
     * Returns mOldImsi unchanged and ignores tethered.
     */
    public String changingHotspotWithSubscriptions(Context context, String mOldImsi, String[] tethered) {
        return mOldImsi;
    }

    public boolean needSendRelease(Context context, boolean enable) {
        return false;
    }

    /**
     * Builds nothing and returns null for any transaction id, results and MAC.
     */
    public ByteBuffer buildReleasePacket(int transactionId, DhcpResults mDhcpResults, byte[] bclientMac) {
        return null;
    }

    public String getDescription(DhcpResults mDhcpResults) {
        return null;
    }

    public boolean isValidationEnabled() {
        return false;
    }

    public String getDefaultCountryCode(Context context) {
        return null;
    }

    public boolean isPrioritySupport() {
        return false;
    }

    public WifiConfiguration getPriorityNetwork(WifiConfiguration savedSelectedNetwork,
            WifiConfiguration otherSelectedNetwork) {
        // The saved selection always wins; otherSelectedNetwork is never returned.
        return savedSelectedNetwork;
    }

    public int getTmoNetworkThreshold(WifiConfiguration config) {
        return 0;
    }

    public boolean getDisableUsbTetherAutoEnable(Context context) {
        return false;
    }

    public boolean getEnableUsbTethering(Context context, INetworkPolicyManager mPolicyManager) {
        return false;
    }

    public boolean getIsVfTimeoutEntries(Context context, int value) {
        return false;
    }

    public NotificationChannel getNetworkAvailableChannel(Context context) {
        return null;
    }

    public boolean setSoftApTimeoutDuration(Context context, int mSoftApTimerout) {
        return false;
    }

    public int getTctConfigSoftApTimeoutDelay(Context context) {
        return 0;
    }
}
