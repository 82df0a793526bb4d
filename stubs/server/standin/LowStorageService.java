/*
 * Stand-in for the vendor's "tct_lowstorage" system service, which lives outside this code. It
 * measures the usable bytes of the data partition (StatFs, which Robolectric's ShadowStatFs
 * serves) against the thresholds it is given: the level is the number of thresholds the usable
 * bytes fall below, so a higher level means less free storage. check() measures again and, when
 * the level changed, tells every registered ILowStorageEventListener.
 */
package standin;

import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

import tct.lowstorage.ILowStorageEventListener;
import tct.lowstorage.ILowStorageManager;

public class LowStorageService extends ILowStorageManager.Stub {
    private final List<ILowStorageEventListener> mListeners = new ArrayList<>();
    private long[] mThresholds = new long[0];
    private int mLevel;

    /** The thresholds in bytes, one per level; the level is taken from them at once, silently. */
    public synchronized void setThresholds(long... bytes) {
        mThresholds = bytes.clone();
        mLevel = levelOf(usableBytes());
    }

    synchronized void clear() {
        mListeners.clear();
        mThresholds = new long[0];
        mLevel = 0;
    }

    private static long usableBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    private int levelOf(long usable) {
        int level = 0;
        for (long threshold : mThresholds) {
            if (usable < threshold) {
                level++;
            }
        }
        return level;
    }

    @Override
    public synchronized void registerListener(ILowStorageEventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(ILowStorageEventListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void check() throws RemoteException {
        List<ILowStorageEventListener> listeners;
        int oldLevel;
        int newLevel;
        long usable = usableBytes();
        synchronized (this) {
            oldLevel = mLevel;
            newLevel = levelOf(usable);
            mLevel = newLevel;
            listeners = new ArrayList<>(mListeners);
        }
        if (oldLevel != newLevel) {
            for (ILowStorageEventListener listener : listeners) {
                listener.onLowStorageStateChanged(oldLevel, newLevel, usable);
            }
        }
    }

    @Override
    public synchronized int getStorageLevel() {
        return mLevel;
    }
}
