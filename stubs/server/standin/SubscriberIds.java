/*
 * Robolectric shadow of android.telephony.TelephonyManager: Robolectric keeps the subscriber id
 * and SIM operator on each subscription's TelephonyManager (createForSubscriptionId) but leaves
 * getSubscriberId(int) and getSimOperator(int) to the phone's services, which it does not have.
 * These two read them from that subscription's TelephonyManager.
 */
package standin;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class SubscriberIds extends ShadowTelephonyManager {
    @Implementation
    protected String getSubscriberId(int subId) {
        return createForSubscriptionId(subId).getSubscriberId();
    }

    @Implementation
    protected String getSimOperator(int subId) {
        return createForSubscriptionId(subId).getSimOperator();
    }
}
