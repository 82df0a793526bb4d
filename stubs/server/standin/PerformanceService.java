/*
 * Stand-in for the vendor's "tct_performance" system service, which lives outside this code. Its
 * status tells whether the service has started and which packages' jobs it tracks.
 */
package standin;

import java.util.Set;
import java.util.TreeSet;

import tct.performance.ITctPerformanceManager;

public class PerformanceService extends ITctPerformanceManager.Stub {
    private boolean mStarted;
    private final Set<String> mTracked = new TreeSet<>();

    void clear() {
        mStarted = false;
        mTracked.clear();
    }

    /** The system server's boot phase reached: the service runs. */
    public void systemReady() {
        mStarted = true;
    }

    /** A job of this package is tracked (the job scheduler's report). */
    public void trackJob(String packageName) {
        mTracked.add(packageName);
    }

    @Override
    public String getServiceStatus() {
        return (mStarted ? "running" : "stopped") + " tracking " + mTracked.size() + " " + mTracked;
    }
}
