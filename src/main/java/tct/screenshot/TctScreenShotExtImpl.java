/*
 * Implements TctScreenShotExt by passing scroll requests to one LongScreenshot that is reused
 * across calls, and answers activity info queries with the multi-window state.
 */
package tct.screenshot;

import android.app.Activity;

public class TctScreenShotExtImpl extends TctScreenShotExt {

    private LongScreenshot longScreenshot = null;
    public TctScreenShotExtImpl(){
        super();
        longScreenshot = new LongScreenshot();
    }
    @Override
    public int TCTScrollForSShot(int times, Activity act) {
        return longScreenshot.TCTScrollForSShot(times, act);
    }
    @Override
    public int TCTActivityInfoForSShot(int type, Activity act) {
        if (act == null) {
            return -1;//failed
        }
        boolean isMultiWindow = act.isInMultiWindowMode();
        if (isMultiWindow) {
            return 1;//isMultiWindow
        }
        return -1;//failed
    }
}
