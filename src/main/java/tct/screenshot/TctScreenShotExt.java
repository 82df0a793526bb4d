/*
 * Long screenshot hooks that ignore their arguments and always return 0 for scroll and activity
 * info requests.
 */
package tct.screenshot;

import android.app.Activity;

/** Long screenshot hooks of a device without them. */
public class TctScreenShotExt {

    public int TCTScrollForSShot(int times, Activity act) {
        return 0;
    }

    public int TCTActivityInfoForSShot(int type, Activity act) {
        return 0;
    }
}
