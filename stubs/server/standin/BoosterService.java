/*
 * Stand-in for the vendor's "tct_booster" system service, which lives outside this code. It keeps
 * the restricted packages and learns what the apps do from the events its owner sends it: process
 * start and kill and activity start (BoosterManagerInternal, as the activity manager calls it),
 * wake locks and audio recording (as the power and audio services would report them). Each list
 * is the restricted packages the matching events name.
 */
package standin;

import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import tct.booster.BoosterManagerInternal;
import tct.booster.IBoosterManager;

public class BoosterService extends IBoosterManager.Stub implements BoosterManagerInternal {
    private final Set<String> mRestricted = new TreeSet<>();
    private final TreeMap<String, Set<String>> mProcesses = new TreeMap<>();
    private final Set<String> mLaunched = new TreeSet<>();
    private final Set<String> mWakeLocks = new TreeSet<>();
    private final Set<String> mRecording = new TreeSet<>();
    private boolean mDebug;

    void clear() {
        mRestricted.clear();
        mProcesses.clear();
        mLaunched.clear();
        mWakeLocks.clear();
        mRecording.clear();
        mDebug = false;
    }

    /** The power service's report of a wake lock taken (true) or released (false). */
    public void noteWakeLock(String packageName, boolean held) {
        if (held) mWakeLocks.add(packageName); else mWakeLocks.remove(packageName);
    }

    /** The audio service's report of a recording started (true) or stopped (false). */
    public void noteRecording(String packageName, boolean recording) {
        if (recording) mRecording.add(packageName); else mRecording.remove(packageName);
    }

    /** A restricted package may start a process only for an activity. */
    @Override
    public boolean onStartProcess(String packageName, String processName, int uid,
            String hostingType, String hostingName) {
        if (mRestricted.contains(packageName) && !"activity".equals(hostingType)) {
            return false;
        }
        mProcesses.computeIfAbsent(packageName, k -> new TreeSet<>()).add(processName);
        return true;
    }

    @Override
    public void onKillProcess(String packageName, String processName, int uid) {
        Set<String> processes = mProcesses.get(packageName);
        if (processes != null && processes.remove(processName) && processes.isEmpty()) {
            mProcesses.remove(packageName);
        }
    }

    @Override
    public boolean onStartActivity(ActivityInfo aInfo, String resolvedType, int userId) {
        mLaunched.add(aInfo.packageName);
        return true;
    }

    @Override
    public boolean setPackageRestricted(String packageName, boolean restrict) {
        return restrict ? mRestricted.add(packageName) : mRestricted.remove(packageName);
    }

    @Override
    public boolean isPackageRestricted(String packageName) {
        return mRestricted.contains(packageName);
    }

    @Override
    public List<String> getPackagesRestricted() {
        return new ArrayList<>(mRestricted);
    }

    private List<String> restrictedIn(Collection<String> packages) {
        List<String> result = new ArrayList<>(mRestricted);
        result.retainAll(packages);
        return result;
    }

    @Override
    public List<String> getPackagesUsedInLauncher() {
        return restrictedIn(mLaunched);
    }

    @Override
    public List<String> getPackagesHeldWakeLock() {
        return restrictedIn(mWakeLocks);
    }

    @Override
    public List<String> getPackagesWithAdj() {
        return restrictedIn(mProcesses.keySet());
    }

    @Override
    public List<String> getPackagesBeingRecording() {
        return restrictedIn(mRecording);
    }

    @Override
    public void debug(boolean enabled) {
        mDebug = enabled;
    }

    @Override
    public String dump() {
        return "debug=" + mDebug + " restricted=" + mRestricted + " processes=" + mProcesses
                + " launched=" + mLaunched + " wakelocks=" + mWakeLocks + " recording=" + mRecording;
    }
}
