/*
 * Defines a Binder interface for low-storage monitoring: callers register or unregister
 * ILowStorageEventListener objects, ask for a check and read an int storage level. Each Proxy
 * method sends DESCRIPTOR as the interface token followed by its arguments, with listeners
 * travelling as binder objects, and waits for the reply. Stub.onTransact verifies the token,
 * rebuilds the arguments and calls the service implementation, then writes the no-exception header
 * and any result. Both sides must number the four calls identically.
 */
package tct.lowstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILowStorageManager extends IInterface {
    void registerListener(ILowStorageEventListener listener) throws RemoteException;
    void unregisterListener(ILowStorageEventListener listener) throws RemoteException;
    void check() throws RemoteException;
    int getStorageLevel() throws RemoteException;

    abstract class Stub extends Binder implements ILowStorageManager {
        private static final String DESCRIPTOR = "tct.lowstorage.ILowStorageManager";

        /**
         * With FIRST_CALL_TRANSACTION at 1 the codes run 1 to 4: registerListener 1,
         * unregisterListener 2, check 3, getStorageLevel 4.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_check = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getStorageLevel = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the implementation itself back; remote callers get a Proxy that
         * parcels each call.
         */
        public static ILowStorageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILowStorageManager) {
                return (ILowStorageManager) iin;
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
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener crosses as a strong binder reference and is turned back into an
                    // ILowStorageEventListener here, so the service can call it later through that
                    // binder.
                    ILowStorageEventListener listener =
                            ILowStorageEventListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unregistering rebuilds the listener from the binder the caller sent, exactly
                    // as registration does.
                    ILowStorageEventListener listener =
                            ILowStorageEventListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_check: {
                    // check has no arguments: only the interface token is verified before the
                    // call.
                    data.enforceInterface(DESCRIPTOR);
                    this.check();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStorageLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // The level is written after writeNoException, in the order the Proxy reads
                    // them.
                    int result = this.getStorageLevel();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILowStorageManager {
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
            public void registerListener(ILowStorageEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface sends the listener's binder rather than copying it,
                    // which keeps the caller's object reachable from the service process.
                    data.writeStrongInterface(listener);
                    mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(ILowStorageEventListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(listener);
                    mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when the transaction
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void check() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes check a blocking call: the caller waits until the service's
                    // check returns.
                    mRemote.transact(TRANSACTION_check, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStorageLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStorageLevel, data, reply, 0);
                    // readException rethrows a failure from the service before any int is read, so
                    // a failed call never returns a level.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
