/*
 * Binder interface for a one-way callback reporting a storage level change with the usable byte
 * count. Stub unpacks incoming transactions and calls the implementing object, and Proxy packs
 * calls made through a remote binder. asInterface returns the object itself when it lives in the
 * same process and wraps a foreign binder in a Proxy otherwise. The Stub reader and Proxy writer
 * must keep the same argument order: int, int, long.
 */
package tct.lowstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILowStorageEventListener extends IInterface {
    void onLowStorageStateChanged(int oldLevel, int newLevel, long lastUsableBytes)
            throws RemoteException;

    abstract class Stub extends Binder implements ILowStorageEventListener {
        private static final String DESCRIPTOR = "tct.lowstorage.ILowStorageEventListener";

        /**
         * The only custom transaction code, so any other code except INTERFACE_TRANSACTION falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_onLowStorageStateChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it and skips the Proxy for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILowStorageEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILowStorageEventListener) {
                return (ILowStorageEventListener) iin;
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
                case TRANSACTION_onLowStorageStateChanged:
                    // Checks the token that Proxy writes with writeInterfaceToken before any
                    // arguments, so a parcel for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the same order Proxy writes; swapping a read would pass the values
                    // to the wrong parameters or misread the long.
                    int oldLevel = data.readInt();
                    int newLevel = data.readInt();
                    long lastUsableBytes = data.readLong();
                    this.onLowStorageStateChanged(oldLevel, newLevel, lastUsableBytes);
                    return true;
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILowStorageEventListener {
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
            public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastUsableBytes)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(oldLevel);
                    data.writeInt(newLevel);
                    data.writeLong(lastUsableBytes);
                    // FLAG_ONEWAY with a null reply means the caller does not wait for the
                    // listener to run and gets no result back from it.
                    mRemote.transact(TRANSACTION_onLowStorageStateChanged, data, null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
