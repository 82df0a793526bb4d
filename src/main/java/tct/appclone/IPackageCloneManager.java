/*
 * Binder interface for three calls on a remote object, laid out in the standard Android Stub and
 * Proxy pattern. A server subclasses Stub and implements the methods. A client passes an IBinder
 * to Stub.asInterface and gets either the server object itself, when it lives in the same process,
 * or a Proxy. The Proxy writes arguments into a Parcel, sends a transaction and reads the reply.
 * Proxy and onTransact must agree on the transaction codes, the interface token and the order of
 * values in each parcel.
 */
package tct.appclone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageCloneManager extends IInterface {
    boolean isClonedPackage(String pkgName) throws RemoteException;
    boolean enableCloneFeature() throws RemoteException;
    void disableCloneFeature() throws RemoteException;

    abstract class Stub extends Binder implements IPackageCloneManager {
        /**
         * Both sides write and check this token, so a parcel built for a different descriptor
         * fails enforceInterface.
         */
        private static final String DESCRIPTOR = "tct.appclone.IPackageCloneManager";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Renumbering only one
         * side would route calls to the wrong method.
         */
        static final int TRANSACTION_isClonedPackage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_enableCloneFeature = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disableCloneFeature = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageCloneManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the caller shares the process, so calls skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPackageCloneManager) {
                return (IPackageCloneManager) iin;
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
                    // This transaction asks which interface the binder serves. It carries no
                    // token, so enforceInterface is not called here.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isClonedPackage: {
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // if the token does not match.
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    boolean result = this.isClonedPackage(pkgName);
                    // The no-exception marker is written before the result because the Proxy calls
                    // readException before it reads the boolean.
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_enableCloneFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.enableCloneFeature();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_disableCloneFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disableCloneFeature();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder, which handles its built-in transactions and
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPackageCloneManager {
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
            public boolean isClonedPackage(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Flag 0 makes this a blocking two-way call that waits for the reply.
                    mRemote.transact(TRANSACTION_isClonedPackage, data, reply, 0);
                    // Rethrows an exception that the server wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    // The parcels come from a shared pool, so both are returned in finally even
                    // when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean enableCloneFeature() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_enableCloneFeature, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disableCloneFeature() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disableCloneFeature, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
