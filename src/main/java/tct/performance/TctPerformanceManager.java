/*
 * Client-side access to the binder service registered as "tct_performance". getInstance creates
 * one manager under a static lock, and getService resolves the remote interface through a
 * Singleton on first use and keeps it. getServiceStatus forwards to the remote call and logs the
 * result under DEBUG_PERF.
 */
package tct.performance;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Singleton;
import android.util.Slog;

public class TctPerformanceManager extends TctPerformanceManagerInterface {
    private static final String TAG = "TctPerformanceManager";
    public static final String TCT_PERFORMANCE = "tct_performance";

    private static final Object mLock = new Object();
    private static TctPerformanceManager sDefaultTctPerformanceManager = null;

    /**
     * Holding the lock means concurrent first calls create only one instance.
     */
    public static TctPerformanceManager getInstance() {
        synchronized (mLock) {
            if (sDefaultTctPerformanceManager == null) {
                sDefaultTctPerformanceManager = new TctPerformanceManager();
            }
            return sDefaultTctPerformanceManager;
        }
    }

    public static ITctPerformanceManager getService() {
        return ITctPerformanceManagerSingleton.get();
    }

    private static final Singleton<ITctPerformanceManager> ITctPerformanceManagerSingleton =
        new Singleton<ITctPerformanceManager>() {
            @Override
            protected ITctPerformanceManager create() {
                // The service lookup and asInterface conversion run inside create, so the binder
                // is fetched lazily on the first getService call.
                final IBinder b = ServiceManager.getService(TCT_PERFORMANCE);
                final ITctPerformanceManager tctPerformanceManager = ITctPerformanceManager.Stub.asInterface(b);
                if (TctPerformanceExt.DEBUG_PERF) { Slog.w(TAG, "PERF ITctPerformanceManager b = "+b+", tctPerformanceManager = "+tctPerformanceManager); }
                return tctPerformanceManager;
            }
        };

    public String getServiceStatus(){
        try {
            String reslut = getService().getServiceStatus();
            if (TctPerformanceExt.DEBUG_PERF) { Slog.w(TAG, "PERF TctPerformanceManager getServiceStatus reslut  = "+reslut);}
            return reslut;
        } catch (RemoteException e) {
            if (TctPerformanceExt.DEBUG_PERF) { Slog.e(TAG, "PERF TctPerformanceManager getServiceStatus Exception e = "+e);}
            // rethrowFromSystemServer turns the RemoteException into an unchecked exception thrown
            // to the caller, so a failed call returns no status.
            throw e.rethrowFromSystemServer();
        }
    }
}
