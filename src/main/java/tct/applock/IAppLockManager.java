/*
 * Binder interface with two calls that each take one package name string. shouldLockActivity
 * returns a boolean and setAuthedPackage returns nothing. Stub dispatches incoming transactions to
 * the server's implementation, and Proxy turns each call into a synchronous transaction on the
 * wrapped IBinder. IAppLockService receives objects of this type through registerAppLockManager,
 * so a manager can live in a different process from the service that holds it.
 */
package tct.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppLockManager extends IInterface {
    boolean shouldLockActivity(String packageName) throws RemoteException;
    void setAuthedPackage(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IAppLockManager {
        private static final String DESCRIPTOR = "tct.applock.IAppLockManager";

        /**
         * These codes overlap numerically with IAppLockService's codes. Only the different
         * DESCRIPTOR, checked by enforceInterface, keeps a parcel meant for one interface from
         * being accepted by the other.
         */
        static final int TRANSACTION_shouldLockActivity = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setAuthedPackage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the implementation itself,
         * and any other binder gets a Proxy.
         */
        public static IAppLockManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAppLockManager) {
                return (IAppLockManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_shouldLockActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The package name is read right after the token, in the same order the Proxy
                    // wrote it.
                    boolean result = this.shouldLockActivity(packageName);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_setAuthedPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // A void call still writes the no-exception marker, so the Proxy's
                    // readException has something to read.
                    this.setAuthedPackage(packageName);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAppLockManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean shouldLockActivity(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Blocks until the server replies. A dead remote process surfaces as a
                    // RemoteException from transact.
                    mRemote.transact(TRANSACTION_shouldLockActivity, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    // Both pooled parcels are recycled whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAuthedPackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_setAuthedPackage, data, reply, 0);
                    // The reply holds only the exception marker, and no result follows it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
