/*
 * Binder interface with one call, onScrollCallback, which carries an Intent between processes.
 * Stub is the receiving side: it unpacks an incoming transaction and calls the implementation.
 * Proxy is the sending side: it packs the Intent into a Parcel and blocks on transact until the
 * reply arrives. asInterface picks the side, so in-process callers skip parceling.
 */
package tct.screenshot2;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILongScreenScrollCallback extends IInterface {
    void onScrollCallback(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements ILongScreenScrollCallback {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "tct.screenshot2.ILongScreenScrollCallback";

        static final int TRANSACTION_onScrollCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILongScreenScrollCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub when obj lives in this process, so calls reach it
            // directly. Otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILongScreenScrollCallback) {
                return (ILongScreenScrollCallback) iin;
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
                case TRANSACTION_onScrollCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null Intent is allowed: writeTypedObject marks it absent and
                    // readTypedObject returns null, so implementations must handle null.
                    Intent intent = data.readTypedObject(Intent.CREATOR);
                    this.onScrollCallback(intent);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ILongScreenScrollCallback {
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
            public void onScrollCallback(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(intent, 0);
                    // Flags 0 makes the call synchronous, so transact waits until the other side
                    // has run onScrollCallback.
                    mRemote.transact(TRANSACTION_onScrollCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
