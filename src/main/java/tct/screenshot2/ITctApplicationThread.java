/*
 * Binder interface through which another process calls longScreenShot with an int command and
 * registers or removes an ILongScreenScrollCallback. Stub decodes transactions and calls the
 * implementation, while Proxy encodes the arguments, sends them synchronously and reads the result
 * back. Callbacks cross as binders: Proxy writes the callback's binder, and onTransact turns the
 * received binder back into an interface through ILongScreenScrollCallback.Stub.asInterface. That
 * gives a Proxy when the callback lives in another process.
 */
package tct.screenshot2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITctApplicationThread extends IInterface {
    boolean longScreenShot(int cmd) throws RemoteException;
    void registerCallback(ILongScreenScrollCallback callback) throws RemoteException;
    void unregisterCallback(ILongScreenScrollCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITctApplicationThread {
        private static final String DESCRIPTOR = "tct.screenshot2.ITctApplicationThread";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, which is 1, so longScreenShot is 1,
         * registerCallback 2 and unregisterCallback 3. Inserting or reordering entries changes
         * what a peer's codes mean.
         */
        static final int TRANSACTION_longScreenShot = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITctApplicationThread asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the local object does not implement this interface, the result falls through to
            // a new Proxy around obj.
            if (iin != null && iin instanceof ITctApplicationThread) {
                return (ITctApplicationThread) iin;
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
                // Answers a descriptor query with this interface's name, without checking a token
                // or running any interface method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_longScreenShot: {
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    // For remote callers this runs on the binder thread that received the
                    // transaction, not on the caller's thread.
                    boolean result = this.longScreenShot(cmd);
                    reply.writeNoException();
                    // The result is written after writeNoException to match Proxy, which calls
                    // readException before readBoolean.
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller, asInterface wraps the binder in a new Proxy on every
                    // call. A register and its matching unregister therefore arrive as different
                    // objects, and object identity cannot pair them.
                    ILongScreenScrollCallback callback =
                            ILongScreenScrollCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ILongScreenScrollCallback callback =
                            ILongScreenScrollCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here fall to Binder, which serves its own system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITctApplicationThread {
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
            public boolean longScreenShot(int cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // cmd follows the token directly, matching the single readInt in onTransact.
                    data.writeInt(cmd);
                    mRemote.transact(TRANSACTION_longScreenShot, data, reply, 0);
                    reply.readException();
                    // This is reached only when readException found no remote exception, and it
                    // reads the flag onTransact wrote with writeBoolean.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(ILongScreenScrollCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder and reaches the implementation
                    // as null, through asInterface's null check.
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ILongScreenScrollCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
