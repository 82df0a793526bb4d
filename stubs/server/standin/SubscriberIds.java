/*
 * Robolectric shadow of android.telephony.TelephonyManager: Robolectric keeps the subscriber id
 * and SIM operator on each subscription's TelephonyManager (createForSubscriptionId) but leaves
 * getSubscriberId(int) and getSimOperator(int) to the phone's services, which it does not have.
 * These two read them from that subscription's TelephonyManager (no subscriber id for an unknown
 * subscription).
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
        TelephonyManager subscription = createForSubscriptionId(subId);
        return subscription == null ? null : subscription.getSubscriberId();
    }

    @Implementation
    protected String getSimOperator(int subId) {
        return createForSubscriptionId(subId).getSimOperator();
    }
}
