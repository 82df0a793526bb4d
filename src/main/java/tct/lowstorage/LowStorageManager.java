/*
 * Client-side access to the "tct_lowstorage" service: it registers listener objects, triggers a
 * check and reads the current storage level. Each listener is wrapped in a delegate binder that is
 * sent to the service. Callbacks arriving on a binder thread are packed into SomeArgs and posted
 * to a Handler on this manager's "LowStorageThread" looper, so listener code runs on that thread.
 * mDelegates keeps the delegates so unregistering can hand back the same binder, and every public
 * method synchronises on it. Remote failures are rethrown through rethrowFromSystemServer.
 */
package tct.lowstorage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.os.SomeArgs;

import java.util.ArrayList;
import java.util.Iterator;

public class LowStorageManager {
    private static final String TAG = "LowStorageManager";

    /**
     * Binder proxy obtained once in the constructor; every public method calls through it.
     */
    private final ILowStorageManager mLowStorageManager;

    private final ArrayList<LowStorageEventListenerDelegate> mDelegates = new ArrayList<>();

    private final Looper mLooper;

    private static class LowStorageManagerHolder{
        public static final LowStorageManager sInstance = new LowStorageManager();
    }
    public static LowStorageManager getInstance () {
        return LowStorageManagerHolder.sInstance;
    }

    /**
     * Runs on a binder thread when the service calls in, and forwards work to mHandler so
     * mCallback never runs on that binder thread.
     */
    private static class LowStorageEventListenerDelegate extends ILowStorageEventListener.Stub
            implements Handler.Callback {
        private final static int MSG_LOW_STORAGE_STATE_CHANGED = 1;

        final LowStorageEventListener mCallback;
        final Handler mHandler;

        public LowStorageEventListenerDelegate(LowStorageEventListener listener, Looper looper) {
            mCallback = listener;
            mHandler = new Handler(looper, this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Fields of SomeArgs are Objects holding boxed Integer and Long values, so the casts
            // below unbox them. The args are recycled on both paths so the pooled object is
            // returned.
            SomeArgs args = (SomeArgs) msg.obj;
            switch (msg.what) {
                case MSG_LOW_STORAGE_STATE_CHANGED:
                    mCallback.onLowStorageStateChanged((int) args.arg1, (int) args.arg2,
                            (long) args.arg3);
                    args.recycle();
                    return true;
            }
            args.recycle();
            return false;
        }

        @Override
        public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastUsableBytes) {
            // Takes a pooled SomeArgs and posts it; handleMessage recycles it after delivering it.
            SomeArgs args = SomeArgs.obtain();
            args.arg1 = oldLevel;
            args.arg2 = newLevel;
            args.arg3 = lastUsableBytes;
            mHandler.obtainMessage(MSG_LOW_STORAGE_STATE_CHANGED, args).sendToTarget();
        }
    }

    /**
     * Each instance starts its own HandlerThread; getInstance shares one instance, so callers
     * using it share one delivery thread.
     */
    public LowStorageManager() {
        mLowStorageManager = ILowStorageManager.Stub
                .asInterface(ServiceManager.getService("tct_lowstorage"));

        HandlerThread thread = new HandlerThread("LowStorageThread");
        thread.start();
        mLooper = thread.getLooper();
    }

    public void registerListener(LowStorageEventListener listener) {
        synchronized (mDelegates) {
            // A new delegate is made on every call, so registering the same listener twice gives
            // two remote registrations and two callbacks per change.
            final LowStorageEventListenerDelegate delegate = new LowStorageEventListenerDelegate(
                    listener, mLooper);
            try {
                // Registers remotely before adding locally, so if the remote call throws,
                // mDelegates is left unchanged.
                mLowStorageManager.registerListener(delegate);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
            mDelegates.add(delegate);
        }
    }

    public void unregisterListener(LowStorageEventListener listener) {
        synchronized (mDelegates) {
            final Iterator<LowStorageEventListenerDelegate> i = mDelegates.iterator();
            while (i.hasNext()) {
                final LowStorageEventListenerDelegate delegate = i.next();
                // Matches by identity and keeps scanning, so every delegate made for this listener
                // is unregistered and removed.
                if (delegate.mCallback == listener) {
                    try {
                        mLowStorageManager.unregisterListener(delegate);
                    } catch (RemoteException e) {
                        throw e.rethrowFromSystemServer();
                    }
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // looping over mDelegates.
                    i.remove();
                }
            }
        }
    }

    public void check() {
        synchronized (mDelegates) {
            try {
                // Holds the mDelegates lock across the remote call, so it waits for any register
                // or unregister in progress.
                mLowStorageManager.check();
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    public int getStorageLevel() {
        synchronized (mDelegates) {
            int level = 0;
            try {
                level = mLowStorageManager.getStorageLevel();
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
            return level;
        }
    }
}
