/*
 * Binder endpoint in an app process that forwards commands and callback registration to one lazily
 * created ScreenshotEx, so the callbacks registered here are the ones its steps report to.
 */
package tct.screenshot2;

public class TctApplicationThread extends ITctApplicationThread.Stub {
    private LongScreenShotUtils.ScreenshotEx mScreenshotEx;

    @Override
    public boolean longScreenShot(int cmd) {
        if (mScreenshotEx == null) {
            mScreenshotEx = new LongScreenShotUtils.ScreenshotEx();
        }
        return mScreenshotEx.longScreenShot(cmd);
    }

    @Override
    public void registerCallback(ILongScreenScrollCallback callback) {
        if (mScreenshotEx == null) {
            mScreenshotEx = new LongScreenShotUtils.ScreenshotEx();
        }
        mScreenshotEx.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(ILongScreenScrollCallback callback) {
        if (mScreenshotEx == null) {
            mScreenshotEx = new LongScreenShotUtils.ScreenshotEx();
        }
        mScreenshotEx.unregisterCallback(callback);
    }
}
