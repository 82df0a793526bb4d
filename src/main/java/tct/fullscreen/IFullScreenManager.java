/*
 * Defines a two-call Binder interface that reads and writes an int screen flag keyed by package
 * name. Stub.asInterface hands callers either the local implementation or a Proxy. The Proxy
 * writes the interface token and arguments into a Parcel and transacts synchronously.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation, so both directions depend on DESCRIPTOR and the two transaction codes staying
 * identical.
 */
package tct.fullscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFullScreenManager extends IInterface {
    int getScreenFlagByPackage(String packageName) throws RemoteException;
    void setScreenFlagByPackage(String packageName, int flag) throws RemoteException;

    abstract class Stub extends Binder implements IFullScreenManager {
        private static final String DESCRIPTOR = "tct.fullscreen.IFullScreenManager";

        /**
         * Codes follow FIRST_CALL_TRANSACTION, which is 1: getScreenFlagByPackage is 1 and
         * setScreenFlagByPackage is 2; renumbering one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_getScreenFlagByPackage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setScreenFlagByPackage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a Proxy.
         */
        public static IFullScreenManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFullScreenManager) {
                return (IFullScreenManager) iin;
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
                // Answers a descriptor query without checking the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getScreenFlagByPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The result goes after the no-exception header because the Proxy calls
                    // readException before readInt.
                    int result = this.getScreenFlagByPackage(packageName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenFlagByPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    // The package name is read before the flag, mirroring the Proxy's write order;
                    // swapping either side misreads both values.
                    String packageName = data.readString();
                    int flag = data.readInt();
                    this.setScreenFlagByPackage(packageName, flag);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IFullScreenManager {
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
            public int getScreenFlagByPackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getScreenFlagByPackage, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setScreenFlagByPackage(String packageName, int flag)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flag);
                    // The setter still waits for the reply, since flags 0 is not one-way, so an
                    // exception from the service reaches the caller.
                    mRemote.transact(TRANSACTION_setScreenFlagByPackage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
