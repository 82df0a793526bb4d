/*
 * Carries a single upload(Bundle) call across Binder. A caller wraps a service IBinder with
 * Stub.asInterface and calls upload. The Proxy packs the Bundle into a Parcel after the interface
 * token and sends it synchronously. The service side's Stub.onTransact unpacks it and runs its own
 * upload, so both sides must agree on DESCRIPTOR and TRANSACTION_upload for a call to arrive.
 */
package tct.datahub;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataHubManager extends IInterface {
    void upload(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IDataHubManager {
        private static final String DESCRIPTOR = "tct.datahub.IDataHubManager";

        static final int TRANSACTION_upload = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so no parceling
         * happens, and a Proxy otherwise; a null binder gives null.
         */
        public static IDataHubManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDataHubManager) {
                return (IDataHubManager) iin;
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
                case TRANSACTION_upload: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the Bundle back through the typed-object marker the Proxy wrote, so a
                    // null Bundle sent by the caller arrives as null.
                    Bundle bundle = data.readTypedObject(Bundle.CREATOR);
                    this.upload(bundle);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDataHubManager {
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
            public void upload(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(bundle, 0);
                    // Flags 0 makes the call wait for the reply; readException then rethrows any
                    // exception the service wrote in place of writeNoException.
                    mRemote.transact(TRANSACTION_upload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
