/*
 * Keeps two values per configuration, a SIM slot and a preset-AP mark, in weak maps guarded by the
 * class lock. It also offers stateless helpers: a subscription lookup by slot, a security rank for
 * comparing configurations, random strings, and the SIM-based EAP identity. getSimMethodForConfig
 * and buildIdentity fit together: the first picks out a SIM, AKA or AKA' method, and the second
 * turns that method and an IMSI into an identity.
 */
package tct.net.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.telephony.SubscriptionManager;

import java.security.SecureRandom;
import java.util.WeakHashMap;

/**
 * Helpers for TctWifiManagerExImpl. WifiConfiguration in SDK 35 has no field for the SIM slot or
 * the preset-AP mark, so both are kept per configuration object, held weakly so they go with it.
 */
public class TctWifiUtil {

    /** TMO security ranks: a higher value is more secure. */
    public static final int SECURITY_OPEN = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_SAE = 3;
    public static final int SECURITY_EAP = 4;

    /**
     * WeakHashMap is not synchronized itself, so every access goes through a static synchronized
     * method. An entry goes away once its configuration is no longer strongly reachable.
     */
    private static final WeakHashMap<WifiConfiguration, Integer> sSimSlots = new WeakHashMap<>();
    private static final WeakHashMap<WifiConfiguration, Boolean> sPresetAps = new WeakHashMap<>();
    /**
     * One shared instance, created at class load, serves every generateRandomString call.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /** The SIM slot stored for config, or -1 when none was set. */
    public static synchronized int getSimSlot(WifiConfiguration config) {
        Integer slot = sSimSlots.get(config);
        return slot == null ? -1 : slot;
    }

    public static synchronized void setSimSlot(WifiConfiguration config, int simSlot) {
        sSimSlots.put(config, simSlot);
    }

    public static synchronized boolean getIsPresetAP(WifiConfiguration config) {
        // An absent entry gives null, which Boolean.TRUE.equals turns into false.
        return Boolean.TRUE.equals(sPresetAps.get(config));
    }

    public static synchronized void setIsPresetAP(WifiConfiguration config, boolean isPresetAP) {
        sPresetAps.put(config, isPresetAP);
    }

    /** The first subscription in slot, or -1 (INVALID_SUBSCRIPTION_ID) when it has none. */
    public static int getSubId(int slot) {
        int[] subIds = SubscriptionManager.getSubId(slot);
        // A null array and an empty one both mean the slot has no subscription.
        if (subIds == null || subIds.length == 0) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return subIds[0];
    }

    /** Ranks config's security from its key management: open < WEP < PSK < SAE < EAP. */
    public static int getTmoSecurity(WifiConfiguration config) {
        // Checks run from the highest rank down, so a configuration that allows several schemes
        // takes the highest one. WPA_PSK plus SAE ranks SAE (3), and any EAP bit ranks EAP (4)
        // whatever PSK bits are set.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)
                || config.allowedKeyManagement.get(KeyMgmt.WPA_EAP_SHA256)
                || config.allowedKeyManagement.get(KeyMgmt.SUITE_B_192)) {
            return SECURITY_EAP;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.SAE)) {
            return SECURITY_SAE;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)
                || config.allowedKeyManagement.get(KeyMgmt.WPA2_PSK)
                || config.allowedKeyManagement.get(KeyMgmt.WPA_PSK_SHA256)) {
            return SECURITY_PSK;
        }
        // Reached only when no EAP, SAE or PSK bit is set. A single non-null WEP key ranks WEP,
        // and no key leaves the configuration open.
        for (String wepKey : config.wepKeys) {
            if (wepKey != null) {
                return SECURITY_WEP;
            }
        }
        return SECURITY_OPEN;
    }

    /** length characters drawn at random from chars. */
    public static String generateRandomString(String chars, int length) {
        // A length of 0 gives an empty string. An empty chars makes nextInt(0) throw
        // IllegalArgumentException, and a negative length makes the StringBuilder constructor
        // throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(sRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The EAP method of config when it is SIM, AKA or AKA', otherwise -1. */
    public static int getSimMethodForConfig(WifiConfiguration config) {
        if (config.enterpriseConfig == null) {
            return -1;
        }
        int method = config.enterpriseConfig.getEapMethod();
        if (method == WifiEnterpriseConfig.Eap.SIM || method == WifiEnterpriseConfig.Eap.AKA
                || method == WifiEnterpriseConfig.Eap.AKA_PRIME) {
            return method;
        }
        return -1;
    }

    /**
     * The permanent identity of 3GPP TS 23.003: method prefix ("1" SIM, "0" AKA, "6" AKA'), the
     * IMSI and the realm "@wlan.mnc<MNC>.mcc<MCC>.3gppnetwork.org" with a 3-digit MNC. MCC and MNC
     * come from mccMnc when it holds 5 or 6 digits, otherwise from the IMSI (3-digit MNC). Gives
     * null without an IMSI or for any other method.
     */
    public static String buildIdentity(int eapMethod, String imsi, String mccMnc) {
        if (imsi == null || imsi.isEmpty()) {
            return null;
        }
        String prefix;
        if (eapMethod == WifiEnterpriseConfig.Eap.SIM) {
            prefix = "1";
        } else if (eapMethod == WifiEnterpriseConfig.Eap.AKA) {
            prefix = "0";
        } else if (eapMethod == WifiEnterpriseConfig.Eap.AKA_PRIME) {
            prefix = "6";
        } else {
            return null;
        }
        String mcc;
        String mnc;
        if (mccMnc != null && (mccMnc.length() == 5 || mccMnc.length() == 6)) {
            mcc = mccMnc.substring(0, 3);
            mnc = mccMnc.substring(3);
            if (mnc.length() == 2) {
                mnc = "0" + mnc;
            }
        } else {
            // Reads digits 4 to 6 of the IMSI as the MNC. An IMSI shorter than 6 characters makes
            // substring throw StringIndexOutOfBoundsException.
            mcc = imsi.substring(0, 3);
            mnc = imsi.substring(3, 6);
        }
        return prefix + imsi + "@wlan.mnc" + mnc + ".mcc" + mcc + ".3gppnetwork.org";
    }
}
