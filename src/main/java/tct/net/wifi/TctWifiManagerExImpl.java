/*
 * Supplies device-specific Wi-Fi, hotspot and tethering behaviour for TctWifiManagerEx, mostly by
 * reading switches from system properties, resources and Settings, and by handing configuration
 * tagging to TctWifiUtil. Three system properties are read once in the constructor and gate the
 * TMO, priority and validation paths for the life of the object. The work covers mapping RSSI to
 * signal bars, refreshing SIM-based EAP identities, building a default soft AP configuration,
 * stopping tethering when the IMSI changes, and building DHCP release packets. The soft AP timeout
 * is written to Settings.Global by setSoftApTimeoutDuration and read back as milliseconds by
 * getTctConfigSoftApTimeoutDelay.
 */
package tct.net.wifi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.DhcpResults;
import android.net.InetAddresses;
import android.net.INetworkPolicyManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralsalia.internal.R;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

public class TctWifiManagerExImpl extends TctWifiManagerEx {

	private static final String TAG = "TctWifiManagerExImpl";

	/**
	 * Lower RSSI bound in dBm; calculateSignalLevel uses it as the base for its step thresholds
	 * and as the floor of its linear range.
	 */
	private static final int MIN_RSSI = -100;
	/**
	 * Upper RSSI bound in dBm, used only by the 9-level linear mapping; readings at or above it
	 * get the top level.
	 */
	private static final int MAX_RSSI = -55;
	private static final boolean DO_UNICAST = false;

	/**
	 * All-zero IPv4 address, passed to the release packet constructor next to the client and
	 * server addresses.
	 */
	public static final Inet4Address INADDR_ANY =
		(Inet4Address) InetAddresses.parseNumericAddress("0.0.0.0");
	public static final int ENCAP_BOOTP = 2;

	/**
	 * Well-known DHCP ports: 68 for the client and 67 for the server.
	 */
	static final short DHCP_CLIENT = 68;
	static final short DHCP_SERVER = 67;

	private boolean mIsPrioritySupport = false;
	private boolean mIsTmoRequire = false;
	private boolean mIsValidationEnabled = false;



	/**
	 * A property turns its feature on only when it equals exactly "1"; a missing property defaults
	 * to "0", so it stays off. Changes made after construction are not seen.
	 */
	public TctWifiManagerExImpl() {
		mIsTmoRequire = SystemProperties.get("wifi.connect.for.dt", "0").equals("1");
		mIsPrioritySupport = SystemProperties.get("wifi.ssid.priority.support", "0").equals("1");
		mIsValidationEnabled = SystemProperties.get("wifi.network.validation.enable", "0").equals("1");
	}

	@Override
	public int calculateSignalLevel(int rssi, int numLevels) {
		int step = 10;
		int i = 0;
		// For 5 levels the thresholds are -100, -90, -80 and -70, and the first one that rssi does
		// not exceed gives the level. For example, -85 fails -100 and -90 and passes -80, so it
		// returns 2; -60 passes none and returns 4.
		if(numLevels == 5) {
			for (i=0; i<numLevels-1 ;i++) {
				if (rssi <= MIN_RSSI + step *i) {
					return i;
				}
			}
			return i;
		}else if(numLevels == 9) {
			if (rssi <= MIN_RSSI) {
				return 0;
			} else if (rssi >= MAX_RSSI) {
				return numLevels - 1;
			} else {
				// This is a linear scale over 45 dB in 8 steps, truncated toward zero. For
				// example, -70 gives 30 * 8 / 45 = 5.33, so it returns 5.
				float inputRange = (MAX_RSSI - MIN_RSSI);
				float outputRange = (numLevels - 1);
				return (int) ((float) (rssi - MIN_RSSI) * outputRange
						/ inputRange);
			}	
		}else {
			// For other counts each threshold is one step higher, -90, -80 and so on. For 4
			// levels, -85 returns 1 and -60 returns 3. A count of 1 or less skips the loop and
			// returns 0.
			for (i = 0; i < numLevels - 1; i++) {
				if (rssi <= MIN_RSSI + step
						* (i + 1)) {
					return i;
				}
			}
			return i;
		}
	}
	
	@Override
	public void checkSimcardAndUpdateConfig(Context context, WifiConfiguration config){
		//only update for eap config
		if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)){
			int value = config.enterpriseConfig.getEapMethod();
			if(value == WifiEnterpriseConfig.Eap.SIM ||
					value == WifiEnterpriseConfig.Eap.AKA ||
					value == WifiEnterpriseConfig.Eap.AKA_PRIME){
				Log.d(TAG, "checkSimcardAndUpdateConfig config =" + config);
				// we need check sim slot for the corresponding config;
				TelephonyManager telephonyEx = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyEx == null) return;
				int simCount = telephonyEx.getSimCount();
				int simSlot = 0;
				// With one SIM, nothing changes unless slot 0 is ready. With a SIM count other
				// than 1 or 2, both checks are skipped and slot 0 is used.
				if(simCount ==1){ //no need to do same thing for single card project;
					if(telephonyEx.getSimState(0) != TelephonyManager.SIM_STATE_READY)
						return;
				}else if(simCount ==2){// for dual card;
					simSlot = TctWifiUtil.getSimSlot(config);
					// A slot of -1 means the config has no slot stored yet, so it is pinned to
					// slot 0 and written back.
					if(simSlot == -1){
						simSlot = 0;
						TctWifiUtil.setSimSlot(config, simSlot);//force to old config which not add slot id;
					}
					int otherSimSlot = (simSlot == 0 ? 1 : 0 );

					// If the stored slot is not ready but the other slot is, the config moves to
					// the other slot and gets a fresh identity with the anonymous identity
					// cleared. If neither slot is ready, the method returns without changes.
					if (telephonyEx.getSimState(simSlot) == TelephonyManager.SIM_STATE_READY){
						//go ahead;
					}else if (telephonyEx.getSimState(otherSimSlot) == TelephonyManager.SIM_STATE_READY) {
						//swap card reconfigure;
						simSlot = otherSimSlot;
						Log.d(TAG, "you have changed the sim slot, reload to the other slot");
						TctWifiUtil.setSimSlot(config,simSlot);
						config.enterpriseConfig.setIdentity(getSimIdentity(telephonyEx, config));
						config.enterpriseConfig.setAnonymousIdentity("");
					} else{
						return;
					}
				}
				// This check still runs after a slot swap. An empty identity is rebuilt from the
				// SIM. Otherwise the identity is rebuilt only when the slot's IMSI is known and
				// does not appear in it.
				String currentIdentity = config.enterpriseConfig.getIdentity();
				if(currentIdentity == null || currentIdentity.trim().equals("")){
					Log.d(TAG, "identity is null, update identity");
					config.enterpriseConfig.setIdentity(getSimIdentity(telephonyEx, config));
				}
				else{
					int subId = TctWifiUtil.getSubId(simSlot);
					String imsi = telephonyEx.getSubscriberId(subId);
					Log.d(TAG, "telephonyEx.getSubscriberId() " + imsi );
					if(imsi != null && !currentIdentity.contains(imsi)){
						Log.d(TAG, "SIM,user change sim card, change corresponding configuration");
						config.enterpriseConfig.setIdentity(getSimIdentity(telephonyEx, config));
						config.enterpriseConfig.setAnonymousIdentity("");
					}

				}
			}
		}
	}

	@Override
	public boolean isTmoRequirement() {
		return mIsTmoRequire;
	}

	/**
	 * Works like a comparator: the candidate with the higher getTmoSecurity rank sorts first (-1).
	 * A null candidate makes the two compare as equal.
	 */
	@Override
	public int compareSecurityForTmo(
			WifiConfiguration candidate1,
			WifiConfiguration candidate2) {

		if (candidate1 == null || candidate2 == null) {
			return 0;
		}

		int candidate1Security = TctWifiUtil.getTmoSecurity(candidate1);
		int candidate2Security = TctWifiUtil.getTmoSecurity(candidate2);
		Log.d(TAG, "compareSecurityForTmo");
		Log.d(TAG, "candidate1Security = " + candidate1Security + " ;candidate2Security = " + candidate2Security);
		if (candidate1Security > candidate2Security) {
			return -1;
		} else if(candidate1Security < candidate2Security) {
			return 1;
		}
		return 0;
	}

	@Override
	public WifiConfiguration getTctDefaultApConfiguration(Context mContext) {
		final String RANDOM_LETTER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		final int RANDOM_LENGTH = mContext.getResources().getInteger(R.integer.def_framework_softap_auto_ssid_length);
		final String RANDOM_NUM = "0123456789";
		final String WPA_SECURITY = "WPA PSK";
		final String NONE_SECURITY = "Open";

		WifiConfiguration config = new WifiConfiguration();
		boolean onlyPasswordRandom = mContext.getResources().getBoolean(R.bool.Def_framework_only_password_random);
		boolean autoGeneration = mContext.getResources().getBoolean(R.bool.Def_framework_softap_auto_generation_enable);
		int passwordLength = mContext.getResources().getInteger(R.integer.def_framework_softap_auto_password_length);

		// Auto-generation appends RANDOM_LENGTH random digits to the resource SSID prefix and
		// always uses WPA2-PSK with a password drawn from the 62-character alphabet.
		if (autoGeneration) {
			config.SSID = mContext.getString(R.string.Def_framework_softap_ssid) + TctWifiUtil.generateRandomString(RANDOM_NUM, RANDOM_LENGTH);
			config.allowedKeyManagement.set(KeyMgmt.WPA2_PSK);
			config.preSharedKey = TctWifiUtil.generateRandomString(RANDOM_LETTER, passwordLength);
		} else {
			String plfSecurity = mContext.getString(R.string.Def_framework_wifi_ap_security);
			String plfssid = mContext.getString(R.string.Def_framework_wifi_ap_ssid);
			String plfPassword = "";
			if (onlyPasswordRandom) {
				plfPassword = TctWifiUtil.generateRandomString(RANDOM_LETTER, passwordLength);
			} else {
				plfPassword = mContext.getString(R.string.Def_framework_wifi_ap_passward);
			}
			config.SSID = plfssid;/*replace the original ssid */
			// The security resource is matched without regard to case. "Open" sets no pre-shared
			// key, "WPA PSK" selects WPA-PSK, and any other value falls back to WPA2-PSK.
			if (plfSecurity.equalsIgnoreCase(NONE_SECURITY)) {
				config.allowedKeyManagement.set(KeyMgmt.NONE);
			} else if (plfSecurity.equalsIgnoreCase(WPA_SECURITY)) {
				config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
				config.preSharedKey = plfPassword;/*replace the original password */
			} else {
				config.allowedKeyManagement.set(KeyMgmt.WPA2_PSK);
				config.preSharedKey = plfPassword;
			}

		}
		Log.d(TAG, "getDefaultApConfiguration, " + config.toString());
		return config;
	}
	
	/**
	 * Returns null without a TelephonyManager. Otherwise it builds the identity from the config's
	 * EAP method, the IMSI and the operator code; the operator code stays empty when the SIM is
	 * not ready.
	 */
	@Override
	public  String getSimIdentity(TelephonyManager telephonyManager,
			WifiConfiguration config) {

		if (telephonyManager == null) {
			Log.e(TAG, "No valid TelephonyManager");
			return null;
		}
		int slot = TctWifiUtil.getSimSlot(config);
		int subId = TctWifiUtil.getSubId(slot);
		String mcc_mnc = "";
		String imsi = "";
		// The phone count comes from TelephonyManager.getDefault(), not from the argument. The
		// per-subscription calls are used only when there are at least two phones and the slot
		// maps to a valid subscription; otherwise the default subscription is used.
		if (TelephonyManager.getDefault().getPhoneCount() >= 2 && subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
			/* more than 1 SIMs for dual card support */
			imsi = telephonyManager.getSubscriberId(subId);
			if( telephonyManager.getSimState(slot) == TelephonyManager.SIM_STATE_READY ){
				mcc_mnc = telephonyManager.getSimOperator(subId);
			}
		}else {
			imsi = telephonyManager.getSubscriberId();
			if( telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ){
				mcc_mnc = telephonyManager.getSimOperator();
			}
		}
		return TctWifiUtil.buildIdentity(TctWifiUtil.getSimMethodForConfig(config), imsi,
					mcc_mnc);
	}

	@Override
	public void setSimSlot(WifiConfiguration config, int simSlot) {
		//setSimSlot for mnc setting; 
		TctWifiUtil.setSimSlot(config,simSlot);
	}

	@Override
	public int getSimSlot(WifiConfiguration config) {
		//getSimSlot for mnc setting; 
		return TctWifiUtil.getSimSlot(config);
	}

	@Override
	public void setIsPresetAP(WifiConfiguration config, boolean isPresetAP) {
		TctWifiUtil.setIsPresetAP(config, isPresetAP);
	}

	@Override
	public boolean getIsPresetAP(WifiConfiguration config) {
		return TctWifiUtil.getIsPresetAP(config);
	}

	@Override
	public void registerFirstRunWifiEnable(final Context context) {
		// new Handler() binds to the Looper of the calling thread, so this method must be called
		// on a thread that has one.
		ContentObserver mSetupObserver = new ContentObserver(new Handler()) {
		    @Override
		    public void onChange(boolean selfChange, Uri uri) {
		        // Fires on any change to the setup-complete setting, not just when it becomes
		        // complete. Wi-Fi is switched on if the resource flag is set or a network is
		        // connected, and switched off otherwise.
		        if (uri != null && uri.equals(Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE))) {
		            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		            if (wifiMgr != null) {
		                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		                boolean isWifiConnected = wifiInfo != null && wifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID;
		                boolean enableWifi = context.getResources().getBoolean(R.bool.def_frameworks_auto_wifi_enable);
		                wifiMgr.setWifiEnabled(enableWifi || isWifiConnected);
		            }
		        }
		    }
		};
		context.getContentResolver().registerContentObserver(
		Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE),
		true, mSetupObserver);
	}

	@Override
        public int getWifiConnectThreshold(Context context, boolean limited) {
            final int MIN_RSSI_TO_CONNECT_AP = -83;
            int threshold = -100;
            String disconnectThreshold = context.getResources().getString(R.string.def_framework_wifi_disconnect_threshold);
            // A resource value that is not a number leaves the threshold at -100.
            try {
                threshold = Integer.parseInt(disconnectThreshold);
            }catch (java.lang.NumberFormatException e){
                e.printStackTrace();
            }
            /*
             * When limited, the threshold is raised to at least
             * MIN_RSSI_TO_CONNECT_AP.
             */
            if(limited && threshold < MIN_RSSI_TO_CONNECT_AP){
                threshold = MIN_RSSI_TO_CONNECT_AP;
            }
            return threshold;
        }

	@Override
	public boolean getIsHotspotSimRefresh(Context context) {
		return context.getResources()
				.getBoolean(R.bool.def_frameworks_telefonica_hotspot_sim_refresh);
	}

	/**
	 * Returns the IMSI the caller should keep as the old value. If either IMSI is null it returns
	 * the old value and tears nothing down.
	 */
	@Override
	public String changingHotspotWithSubscriptions(Context context, String mOldImsi , String[] tethered) {
		String oldImsi = mOldImsi;
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmpImsi = tm.getSubscriberId();
		Log.d(TAG,"tmpImsi " + tmpImsi + " oldImsi " + oldImsi );
		if ( tmpImsi == null || oldImsi == null )
			return oldImsi;
		if ( !oldImsi.equals(tmpImsi) ) {
			/////Reaching here means imsi changed
			oldImsi = tmpImsi;
			// Soft AP interfaces, named "ap0" or "softap0", are stopped through WifiManager, and
			// any other interface is untethered. Failures are only logged, and the new IMSI is
			// returned either way.
			for ( String face : tethered ) {
				if (face.equals("ap0") || face.equals("softap0")) {
					WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					boolean stopApState = mgr.stopSoftAp();
					if (!stopApState) {
						Log.d(TAG, "stopSoftAp failed ! ");
					}
				} else {
					Log.d(TAG,"untether interface:" + face );
					final ConnectivityManager tmpCM = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE));
					if ( tmpCM.untether(face) != ConnectivityManager.TETHER_ERROR_NO_ERROR ) {
						Log.d(TAG,"untether Interface " + face + " failed !" );   
					}
				}
			}
		}
		return oldImsi;
	}

	@Override
	public boolean needSendRelease(Context context, boolean enable) {
		boolean bSendRelease = context.getResources().getBoolean(R.bool.def_framework_wifi_off_send_release);
		// True only when Wi-Fi is being turned off and the resource flag is set.
		return  (!enable) && (bSendRelease);
	}

	@Override
	public ByteBuffer buildReleasePacket(int transactionId, DhcpResults mDhcpResults, byte[] bclientMac) {
		// The cast assumes the leased address is IPv4. The release is addressed from that client
		// address to the server recorded in the same DHCP results.
		Inet4Address ciaddr = (Inet4Address) mDhcpResults.ipAddress.getAddress();
		TctDhcpReleasePacket pkt = new TctDhcpReleasePacket(transactionId, (short) 0, ciaddr,
		INADDR_ANY, mDhcpResults.serverAddress, bclientMac, false);

		// The packet is built with BOOTP encapsulation between the DHCP server and client ports.
		return pkt.buildPacket(ENCAP_BOOTP, DHCP_SERVER, DHCP_CLIENT);
	}

	@Override
	public String getDescription(DhcpResults mDhcpResults) {
		Inet4Address ciaddr = (Inet4Address) mDhcpResults.ipAddress.getAddress();
		Inet4Address to = mDhcpResults.serverAddress;
		return "DHCPRELEASE ciaddr= " + ciaddr.getHostAddress() + " to = " + to.getHostAddress();
	}

	@Override
	public boolean isValidationEnabled() {
		return mIsValidationEnabled;
	}

	@Override
	public String getDefaultCountryCode(Context context) {
			return context.getResources().getString(
			R.string.def_framework_wifi_channel_config);
	}
 	@Override
	public boolean isPrioritySupport(){
		// True when either the TMO property or the priority property is set.
		return mIsTmoRequire || mIsPrioritySupport;
	}

	@Override
	public WifiConfiguration getPriorityNetwork(WifiConfiguration savedSelectedNetwork,WifiConfiguration otherSelectedNetwork) {
		// A null saved network yields the other network as it is, even if that is null.
		if (savedSelectedNetwork == null) {
			return otherSelectedNetwork;
		} else {
			// The other network wins only when the priority property is set, it is Passpoint, and
			// its security rank is at least the saved one's, so ties go to it. The TMO property
			// alone does not enable this.
			if (mIsPrioritySupport && otherSelectedNetwork.isPasspoint()) {
				if (TctWifiUtil.getTmoSecurity(otherSelectedNetwork) >= TctWifiUtil.getTmoSecurity(savedSelectedNetwork) ) {
					return otherSelectedNetwork;
				} else {
					return savedSelectedNetwork;
				}
			} else {
				return savedSelectedNetwork;
			}
		}

	}

	@Override
	public int getTmoNetworkThreshold(WifiConfiguration config){
		int DISABLED_AUTHENTICATION_FAILURE = 3;
		int CONNECT_THRESHOLD_FOR_TMO = 3;
		int CONNECT_THRESHOLD_BY_DEFAULT = 5;

		// Applies only to preset APs when the TMO property is set. Those networks get a threshold
		// of 3, and all others get 5.
		if(mIsTmoRequire && TctWifiUtil.getIsPresetAP(config)){
			WifiConfiguration.NetworkSelectionStatus networkStatus =
				config.getNetworkSelectionStatus();
			int supplicantDisableCount = networkStatus.getDisableReasonCounter(DISABLED_AUTHENTICATION_FAILURE);

			// When the counter for disable reason index 3 is exactly 2, an AKA config is switched
			// to SIM in place. This changes the caller's configuration as a side effect.
			if (supplicantDisableCount == 2){
				if ((config.enterpriseConfig != null) &&
					(config.enterpriseConfig.getEapMethod()
						== WifiEnterpriseConfig.Eap.AKA)) {
					config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.SIM);
				}
			}
			return CONNECT_THRESHOLD_FOR_TMO;
		}else {
			return CONNECT_THRESHOLD_BY_DEFAULT;
		}
	}

	@Override
	public boolean getDisableUsbTetherAutoEnable(Context context) {

		// True only when the global setting is exactly 1 and the resource flag is set.
		boolean isFirstUsbConnected = Settings.Global.getInt(context.getContentResolver(), "is_first_usb_connected_tethering_on", 0) == 1 ;
		boolean usbTetherAutoEnable = context.getResources().getBoolean(R.bool.def_framework_usb_tethering_enable);

		if(isFirstUsbConnected == true && usbTetherAutoEnable == true){
			usbTetherAutoEnable = true;
		}else{
			usbTetherAutoEnable = false;
		}

		return usbTetherAutoEnable;
	}

	@Override
	public boolean getEnableUsbTethering(Context context,INetworkPolicyManager mPolicyManager) {

		boolean isFirstUsbConnected = Settings.Global.getInt(context.getContentResolver(), "is_first_usb_connected_tethering_on", 0) == 1 ;
		boolean usbTetherAutoEnable = context.getResources().getBoolean(R.bool.def_framework_usb_tethering_enable);
		// When the resource flag is off, the result is false without querying the policy manager.
		// Otherwise data saver must be off and the setting must be 1; a RemoteException counts as
		// data saver off.
		if(usbTetherAutoEnable == true){
			boolean mDataSaverEnabled = false;
			try {
				mDataSaverEnabled = mPolicyManager.getRestrictBackground();
			} catch (RemoteException e) {
				mDataSaverEnabled = false;
			}

			if ((mDataSaverEnabled == false) && (isFirstUsbConnected == true))  {
				usbTetherAutoEnable = true;
			}else{
				usbTetherAutoEnable = false;
			}

		}

		return usbTetherAutoEnable;
	}

    /**
     * Whether the hotspot timeout value is counted in seconds (90) instead of minutes.
     */
    public boolean getIsVfTimeoutEntries(Context context, int value) {
        final boolean vfTimeoutEntries = context.getResources()
                .getBoolean(R.bool.def_hotspot_timeout_entries_vf);
        // Only the exact value 90 is treated as seconds, and only when the resource flag is set.
        if (vfTimeoutEntries && value == 90) {
            return true;
        } else {
            return false;
        }
    }

	public NotificationChannel getNetworkAvailableChannel(Context context) {
		final String NETWORK_AVAILABLE = "NETWORK_AVAILABLE";
		// channel name is a framework string resource
		return new NotificationChannel(
				NETWORK_AVAILABLE, context.getString(17040370),
				NotificationManager.IMPORTANCE_DEFAULT);
	}
	
	@Override
	public boolean setSoftApTimeoutDuration(Context context, int mSoftApTimerout ){
		// Negative values are clamped to 0. A value of 0 is stored and also turns the timeout flag
		// off, and any positive value turns it on. For example, -5 stores 0 with the flag off. The
		// method always returns true.
		if (mSoftApTimerout <= 0) {
			mSoftApTimerout = 0;
		}
		Settings.Global.putInt(context.getContentResolver(), "wifi_hotspot_ap_timeout_value", mSoftApTimerout);
		if (mSoftApTimerout == 0) {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.SOFT_AP_TIMEOUT_ENABLED, 0);
		}else {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.SOFT_AP_TIMEOUT_ENABLED, 1);
		}
		return true;
	}
	
	@Override
	public int getTctConfigSoftApTimeoutDelay(Context context){
		// 10 is the fallback when the setting has never been written.
		int mSoftApTimerout = 10;
		try {
			mSoftApTimerout = Settings.Global.getInt(context.getContentResolver(), "wifi_hotspot_ap_timeout_value");
		} catch (Settings.SettingNotFoundException e) {
			mSoftApTimerout = 10;
			Log.d(TAG, "mSoftApTimerout - cannot read the time value,set default value");
		}
        // For example, 90 with the flag set gives 90000 ms; the default 10 gives 10 * 60 * 1000 =
        // 600000 ms; a stored 0 gives 0.
        if(getIsVfTimeoutEntries(context, mSoftApTimerout)) {
            return mSoftApTimerout * 1000;
        } else {
            return mSoftApTimerout * 60 * 1000;
        }
	}

}
