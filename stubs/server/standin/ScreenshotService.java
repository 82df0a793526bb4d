/*
 * Stand-in for the vendor's "tct_screenshot" system service, which lives outside this code. It
 * keeps the apps' long-screenshot threads by pid and by package; the foreground thread is the one
 * of the top app's process, which the activity manager reports through onTopAppChanged.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import tct.screenshot2.ITctApplicationThread;
import tct.screenshot2.ITctApplicationThreadService;

public class ScreenshotService extends ITctApplicationThreadService.Stub {
    private final Map<Integer, ITctApplicationThread> mByPid = new HashMap<>();
    private final Map<String, ITctApplicationThread> mByPackage = new HashMap<>();
    private int mTopPid;
    private String mTopPackage;

    void clear() {
        mByPid.clear();
        mByPackage.clear();
        mTopPid = 0;
        mTopPackage = null;
    }

    /** The activity manager's report of the process and package of the resumed activity. */
    public void onTopAppChanged(int pid, String packageName) {
        mTopPid = pid;
        mTopPackage = packageName;
    }

    @Override
    public void addTctApplicationThread(ITctApplicationThread thread, int pid) {
        mByPid.put(pid, thread);
    }

    @Override
    public void addTctApplicationThread2(ITctApplicationThread thread, String pkgName) {
        mByPackage.put(pkgName, thread);
    }

    @Override
    public void removeTctApplicationThread(int pid) {
        mByPid.remove(pid);
    }

    @Override
    public ITctApplicationThread getForegroundApplicationThread() {
        ITctApplicationThread thread = mByPid.get(mTopPid);
        return thread != null ? thread : mByPackage.get(mTopPackage);
    }
}
