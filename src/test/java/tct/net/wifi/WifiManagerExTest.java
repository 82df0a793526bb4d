/*
 * Pins the outputs of the wifi extension from TctFrameWorksExtFactroy for fixed inputs: signal
 * levels, SIM-family EAP identities built from IMSI and operator, a DHCP release packet checked
 * byte by byte, TMO ranking, priority and thresholds, and the hotspot, tethering and Settings
 * hooks. Each test first sets state on the shadowed TelephonyManager, SubscriptionManager,
 * Settings or SystemProperties. It then calls the extension and reads back either the return value
 * or what the call wrote into a WifiConfiguration or Settings. An instance keeps the property
 * flags it saw when it was made, so tests that change a property make a new instance.
 */
package tct.net.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.content.Context;
import android.net.DhcpResults;
import android.net.InetAddresses;
import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.StandIns;
import standin.SubscriberIds;
import tct.TctFrameWorksExtFactroy;

/**
 * Runs under Robolectric with SubscriberIds added as an extra shadow on top of the default ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SubscriberIds.class)
public class WifiManagerExTest {
    private Context context;
    /**
     * The application's TelephonyManager; tests set its state through the Robolectric shadow
     * before calling the methods that take a context or this manager.
     */
    private TelephonyManager tm;

    @Before
    public void setUp() {
        // registerAll runs before the context or any system service is fetched.
        StandIns.registerAll();
        context = RuntimeEnvironment.getApplication();
        tm = context.getSystemService(TelephonyManager.class);
    }

    /**
     * Sets one key-management bit; a negative eap leaves the enterprise EAP method untouched,
     * which the PSK cases rely on by passing -1.
     */
    private static WifiConfiguration config(int keyMgmt, int eap) {
        WifiConfiguration c = new WifiConfiguration();
        c.allowedKeyManagement.set(keyMgmt);
        if (eap >= 0) {
            c.enterpriseConfig.setEapMethod(eap);
        }
        return c;
    }

    @Test
    public void wifiHooksComputeFromTheirInput() {
        TctWifiManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        // Two sample RSSI values for five and nine levels; the boundaries around them are pinned
        // in signalLevelsForFiveNineAndOtherCounts.
        assertEquals(2, ext.calculateSignalLevel(-85, 5));
        assertEquals(4, ext.calculateSignalLevel(-77, 9));

        // IMSI, operator and a ready SIM state are all set before getSimIdentity, which takes its
        // inputs from tm.
        shadowOf(tm).setSubscriberId("310260123456789");
        shadowOf(tm).setSimOperator("310260");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The identity is a method digit ('1' for EAP-SIM here), the full IMSI, then a realm whose
        // MNC 260 and MCC 310 are split out of operator 310260.
        assertEquals("1310260123456789@wlan.mnc260.mcc310.3gppnetwork.org",
                ext.getSimIdentity(tm, config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.SIM)));

        // The default soft AP has a fixed SSID, a fixed eight-character key and WPA2-PSK key
        // management.
        WifiConfiguration ap = ext.getTctDefaultApConfiguration(context);
        assertEquals("AndroidAP", ap.SSID);
        assertEquals("12345678", ap.preSharedKey);
        assertEquals(true, ap.allowedKeyManagement.get(KeyMgmt.WPA2_PSK));

        DhcpResults lease = new DhcpResults();
        lease.ipAddress = new LinkAddress("192.168.1.23/24");
        lease.serverAddress = (Inet4Address) InetAddresses.parseNumericAddress("192.168.1.1");
        byte[] mac = {2, 0, 0, 0x11, 0x22, 0x33};
        ByteBuffer pkt = ext.buildReleasePacket(0x12345678, lease, mac);
        // BOOTP header: op 1 at offset 0, hardware address length 6 at offset 2, and the
        // transaction id 0x12345678 as a big-endian int at offset 4.
        assertEquals(1, pkt.get(0));
        assertEquals(6, pkt.get(2));
        assertEquals(0x12345678, pkt.getInt(4));
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 23, 0, 0, 0, 0},
                Arrays.copyOfRange(pkt.array(), 12, 20));
        // The six MAC bytes sit at offset 28, the start of the client hardware address field.
        assertArrayEquals(mac, Arrays.copyOfRange(pkt.array(), 28, 34));
        // Offset 236 holds the fixed four-byte value that DHCP puts before the options, so options
        // begin at 240.
        assertEquals(0x63825363, pkt.getInt(236));
        assertArrayEquals(new byte[] {53, 1, 7, 54, 4, (byte) 192, (byte) 168, 1, 1, 61, 7, 1, 2, 0, 0, 0x11, 0x22,
                0x33, (byte) 255}, Arrays.copyOfRange(pkt.array(), 240, pkt.limit()));
        // The description has a fixed format: "ciaddr= " with the lease address, then " to = "
        // with the server address.
        assertEquals("DHCPRELEASE ciaddr= 192.168.1.23 to = 192.168.1.1", ext.getDescription(lease));

        // An instance made with no TMO properties returns -83 for true.
        assertEquals(-83, ext.getWifiConnectThreshold(context, true));
        // EAP-PEAP against WPA2-PSK gives -1, and open against WEP gives 1, so the sign orders the
        // first argument against the second.
        assertEquals(-1, ext.compareSecurityForTmo(config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.PEAP),
                config(KeyMgmt.WPA2_PSK, -1)));
        assertEquals(false, ext.getDisableUsbTetherAutoEnable(context));
        // The duration is in minutes and is stored and read back times 60000: 5 gives 300000 ms.
        assertEquals(true, ext.setSoftApTimeoutDuration(context, 5));
        assertEquals(300000, ext.getTctConfigSoftApTimeoutDelay(context));
    }

    @Test
    public void signalLevelsForFiveNineAndOtherCounts() {
        TctWifiManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        // Rows are {rssi, levels, expected}; pairs one dBm apart pin a boundary: five levels go 3
        // to 4 between -70 and -69, nine levels go 7 to 8 between -56 and -55, and four levels go
        // 0 to 1 between -90 and -89.
        int[][] cases = {{-100, 5, 0}, {-70, 5, 3}, {-69, 5, 4}, {-100, 9, 0}, {-56, 9, 7}, {-55, 9, 8},
            {-90, 4, 0}, {-89, 4, 1}, {-60, 4, 3}};
        for (int[] c : cases) {
            // The message, such as "-70/5", names the failing row.
            assertEquals(c[0] + "/" + c[1], c[2], ext.calculateSignalLevel(c[0], c[1]));
        }
    }

    @Test
    public void simIdentityRulesAndSimCardChecks() {
        // AKA takes digit 0, and operator 46000 gives MCC 460 and a two-digit MNC 00, padded to
        // 000.
        assertEquals("0460001234567890@wlan.mnc000.mcc460.3gppnetwork.org",
                TctWifiUtil.buildIdentity(WifiEnterpriseConfig.Eap.AKA, "460001234567890", "46000"));
        // With an empty operator, MCC 234 and MNC 150 come from the IMSI's first six digits; AKA'
        // takes digit 6.
        assertEquals("6234150999999999@wlan.mnc150.mcc234.3gppnetwork.org",
                TctWifiUtil.buildIdentity(WifiEnterpriseConfig.Eap.AKA_PRIME, "234150999999999", ""));
        // A null IMSI and a method outside the SIM family (PEAP) both give null instead of an
        // identity.
        assertEquals(null, TctWifiUtil.buildIdentity(WifiEnterpriseConfig.Eap.SIM, null, "46000"));
        assertEquals(null, TctWifiUtil.buildIdentity(WifiEnterpriseConfig.Eap.PEAP, "460001234567890", "46000"));

        TctWifiManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        // A null TelephonyManager yields null rather than throwing.
        assertEquals(null, ext.getSimIdentity(null, new WifiConfiguration()));
        shadowOf(tm).setPhoneCount(1);
        shadowOf(tm).setSubscriberId("310260123456789");
        WifiConfiguration sim = config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.SIM);
        // With the only SIM absent the update writes an empty identity.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        ext.checkSimcardAndUpdateConfig(context, sim);
        assertEquals("", sim.enterpriseConfig.getIdentity());
        // Once the slot reports ready, the same call rebuilds the identity from tm's IMSI and
        // operator.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        ext.checkSimcardAndUpdateConfig(context, sim);
        assertEquals("1310260123456789@wlan.mnc260.mcc310.3gppnetwork.org", sim.enterpriseConfig.getIdentity());

        // dual SIM: the card moved from slot 0 to slot 1 (subscription 2)
        shadowOf(tm).setPhoneCount(2);
        // Subscription 2 is the only active one, on slot 1, and gets its own TelephonyManager;
        // that mapping is how the update reaches the IMSI and operator of the moved card.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        TelephonyManager sub2 = new TelephonyManager(context, 2);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, sub2);
        shadowOf(sub2).setSubscriberId("208011111111111");
        shadowOf(sub2).setSimOperator("20801");
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        // A non-empty anonymous identity is set so the test can see that the update clears it.
        sim.enterpriseConfig.setAnonymousIdentity("anonymous");
        ext.checkSimcardAndUpdateConfig(context, sim);
        assertEquals(1, ext.getSimSlot(sim));
        // Operator 20801 has a two-digit MNC 01, which is padded to 001 in the realm.
        assertEquals("1208011111111111@wlan.mnc001.mcc208.3gppnetwork.org", sim.enterpriseConfig.getIdentity());
        assertEquals("", sim.enterpriseConfig.getAnonymousIdentity());

        // three SIMs: slot 0, whose subscriber id is unknown; the identity stays
        shadowOf(tm).setPhoneCount(3);
        WifiConfiguration kept = config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.SIM);
        // The identity is set before the update so the test can see it left unchanged.
        kept.enterpriseConfig.setIdentity("1310260123456789@wlan.mnc260.mcc310.3gppnetwork.org");
        ext.checkSimcardAndUpdateConfig(context, kept);
        assertEquals("1310260123456789@wlan.mnc260.mcc310.3gppnetwork.org", kept.enterpriseConfig.getIdentity());

        // A PSK network has no SIM slot: after the update getSimSlot reports -1.
        WifiConfiguration psk = config(KeyMgmt.WPA2_PSK, -1);
        ext.checkSimcardAndUpdateConfig(context, psk);
        assertEquals(-1, ext.getSimSlot(psk));
    }

    @Test
    public void tmoRankingPriorityAndThresholds() {
        // Made before any property is set, so it keeps both TMO flags off for the rest of the
        // test.
        TctWifiManagerEx plain = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        assertEquals(false, plain.isTmoRequirement());
        assertEquals(false, plain.isPrioritySupport());
        SystemProperties.set("wifi.connect.for.dt", "1");
        SystemProperties.set("wifi.network.validation.enable", "1");
        // Made after the two properties are set, so this instance sees them.
        TctWifiManagerEx tmo = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        assertEquals(true, tmo.isTmoRequirement());
        assertEquals(true, tmo.isPrioritySupport());
        assertEquals(true, tmo.isValidationEnabled());

        WifiConfiguration open = new WifiConfiguration();
        WifiConfiguration wep = new WifiConfiguration();
        // A WEP key, quoted as a string key, is enough to make the configuration count as WEP
        // rather than open.
        wep.wepKeys[0] = "\"abcde\"";
        assertEquals(1, tmo.compareSecurityForTmo(open, wep));
        // Two open networks compare equal, and a null argument gives 0 instead of throwing.
        assertEquals(0, tmo.compareSecurityForTmo(open, new WifiConfiguration()));
        assertEquals(0, tmo.compareSecurityForTmo(null, wep));

        // A Passpoint-style EAP-TTLS network with FQDN, friendly name, unique id and realm filled
        // in.
        WifiConfiguration passpoint = config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.TTLS);
        passpoint.FQDN = "hotspot.example.com";
        passpoint.providerFriendlyName = "Example";
        passpoint.setPasspointUniqueId("example");
        passpoint.enterpriseConfig.setRealm("example.com");
        WifiConfiguration saved = config(KeyMgmt.WPA2_PSK, -1);
        // With no saved network the candidate is returned as-is.
        assertEquals(passpoint, tmo.getPriorityNetwork(null, passpoint));
        // Without SSID priority support the saved network wins over the Passpoint one.
        assertEquals(saved, tmo.getPriorityNetwork(saved, passpoint));
        SystemProperties.set("wifi.ssid.priority.support", "1");
        TctWifiManagerEx priority = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        // With priority support, read only by a new instance, the Passpoint network wins whichever
        // order the two are given in.
        assertEquals(passpoint, priority.getPriorityNetwork(saved, passpoint));
        assertEquals(passpoint, priority.getPriorityNetwork(passpoint, saved));

        WifiConfiguration aka = config(KeyMgmt.WPA_EAP, WifiEnterpriseConfig.Eap.AKA);
        // An AKA network starts with threshold 5.
        assertEquals(5, tmo.getTmoNetworkThreshold(aka));
        tmo.setIsPresetAP(aka, true);
        assertEquals(true, tmo.getIsPresetAP(aka));
        // One count of disable reason 3 drops the threshold to 3 and leaves the EAP method as AKA.
        aka.getNetworkSelectionStatus().incrementDisableReasonCounter(3);
        assertEquals(3, tmo.getTmoNetworkThreshold(aka));
        assertEquals(WifiEnterpriseConfig.Eap.AKA, aka.enterpriseConfig.getEapMethod());
        aka.getNetworkSelectionStatus().incrementDisableReasonCounter(3);
        assertEquals(3, tmo.getTmoNetworkThreshold(aka));
        // A second count keeps the threshold at 3 but also rewrites the configuration's EAP method
        // from AKA to SIM, so the call changes its argument.
        assertEquals(WifiEnterpriseConfig.Eap.SIM, aka.enterpriseConfig.getEapMethod());
        // The instance made before the properties returns 5 even for this twice-counted
        // configuration, now set to SIM.
        assertEquals(5, plain.getTmoNetworkThreshold(aka));

        // With the TMO flags on, false gives -100.
        assertEquals(-100, tmo.getWifiConnectThreshold(context, false));
    }

    @Test
    public void tetheringHotspotAndReleaseSettings() {
        TctWifiManagerEx ext = TctFrameWorksExtFactroy.getInstance().makeTctWifiManagerEx();
        // With nothing stored the delay defaults to 600000 ms.
        assertEquals(600000, ext.getTctConfigSoftApTimeoutDelay(context));
        // A negative duration is stored as 0 and turns the soft AP timeout off.
        ext.setSoftApTimeoutDuration(context, -3);
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), "wifi_hotspot_ap_timeout_value", -1));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.SOFT_AP_TIMEOUT_ENABLED, -1));
        // A positive duration turns the timeout back on, and the delay becomes 90 * 60000 =
        // 5400000 ms.
        ext.setSoftApTimeoutDuration(context, 90);
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.SOFT_AP_TIMEOUT_ENABLED, -1));
        assertEquals(90 * 60000, ext.getTctConfigSoftApTimeoutDelay(context));
        assertEquals(false, ext.getIsVfTimeoutEntries(context, 90));

        // Even with this flag stored as 1, the auto-enable check stays false.
        Settings.Global.putInt(context.getContentResolver(), "is_first_usb_connected_tethering_on", 1);
        assertEquals(false, ext.getDisableUsbTetherAutoEnable(context));
        // A null second argument makes USB tethering report false.
        assertEquals(false, ext.getEnableUsbTethering(context, null));
        assertEquals(false, ext.needSendRelease(context, false));
        assertEquals(false, ext.getIsHotspotSimRefresh(context));
        assertEquals("US", ext.getDefaultCountryCode(context));

        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wifi starts on so that the observer's effect is visible.
        wifi.setWifiEnabled(true);
        ext.registerFirstRunWifiEnable(context);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        // The explicit notifyChange plus idling the main looper make the observer registered above
        // run before the assert; after setup completes, wifi ends up off.
        context.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, wifi.isWifiEnabled());

        NotificationChannel channel = ext.getNetworkAvailableChannel(context);
        assertEquals("NETWORK_AVAILABLE", channel.getId());
        // The channel name is the framework string with this id, looked up through the same
        // context.
        assertEquals(context.getString(17040370), channel.getName());

        String[] tethered = {"ap0"};
        // A null subscriber id gives null even with a tethered interface.
        assertEquals(null, ext.changingHotspotWithSubscriptions(context, null, tethered));
        shadowOf(tm).setSubscriberId("310260123456789");
        // Both the matching id and a different one return the IMSI that tm reports now, not the
        // one passed in.
        assertEquals("310260123456789", ext.changingHotspotWithSubscriptions(context, "310260123456789", tethered));
        assertEquals("310260123456789", ext.changingHotspotWithSubscriptions(context, "208011111111111", tethered));
    }
}
