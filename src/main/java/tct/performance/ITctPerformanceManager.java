/*
 * Exposes one call, getServiceStatus, over Binder with the same Stub and Proxy split. The service
 * subclasses Stub and returns a status string. A client gets either that object or a Proxy from
 * Stub.asInterface and receives the string through one blocking transaction.
 */
package tct.performance;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITctPerformanceManager extends IInterface {
    String getServiceStatus() throws RemoteException;

    abstract class Stub extends Binder implements ITctPerformanceManager {
        /**
         * Must be the same string in both processes; the Proxy writes it as the token and
         * enforceInterface checks it.
         */
        private static final String DESCRIPTOR = "tct.performance.ITctPerformanceManager";

        /**
         * This is the only code, 1; a second method would take FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_getServiceStatus = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITctPerformanceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Found locally only when the Stub was built in this process, and then no Parcel is
            // used.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITctPerformanceManager) {
                return (ITctPerformanceManager) iin;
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
                case TRANSACTION_getServiceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceStatus();
                    reply.writeNoException();
                    // The string goes after the no-exception header. writeString also carries
                    // null, which readString gives back as null.
                    reply.writeString(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITctPerformanceManager {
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
            public String getServiceStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceStatus, data, reply, 0);
                    reply.readException();
                    // Read after readException, in the order onTransact wrote them.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
