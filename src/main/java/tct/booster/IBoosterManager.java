/*
 * Binder interface with nine calls. Two send a package name and return a boolean, and five take
 * nothing and return a list of package name strings. One sends a boolean, and dump returns a
 * string. Stub.onTransact decodes each code on the server and calls the implementation, while
 * Proxy encodes each call on the client, waits for the reply and decodes it. Every request holds
 * the interface token followed by the arguments in declaration order. Every reply holds the
 * exception marker followed by the result.
 */
package tct.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBoosterManager extends IInterface {
    /**
     * Sends packageName and then restrict, and returns the boolean the implementation gives back.
     * The order of the two writes must match the two reads in onTransact.
     */
    boolean setPackageRestricted(String packageName, boolean restrict) throws RemoteException;
    boolean isPackageRestricted(String packageName) throws RemoteException;
    /**
     * The five list calls carry no arguments. Through the Proxy, the returned list is a new
     * ArrayList built from the reply, or null when the server returned null.
     */
    List<String> getPackagesRestricted() throws RemoteException;
    List<String> getPackagesUsedInLauncher() throws RemoteException;
    List<String> getPackagesHeldWakeLock() throws RemoteException;
    List<String> getPackagesWithAdj() throws RemoteException;
    List<String> getPackagesBeingRecording() throws RemoteException;
    /**
     * A one-argument call with no result, so the reply carries only the exception marker.
     */
    void debug(boolean enabled) throws RemoteException;
    /**
     * Returns whatever string the implementation builds, null included, because readString reads
     * back a null written by writeString.
     */
    String dump() throws RemoteException;

    abstract class Stub extends Binder implements IBoosterManager {
        private static final String DESCRIPTOR = "tct.booster.IBoosterManager";

        /**
         * Nine codes, from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 8, follow
         * declaration order. Inserting a method in the middle shifts every later code, so Stub and
         * Proxy must change together.
         */
        static final int TRANSACTION_setPackageRestricted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isPackageRestricted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPackagesRestricted = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPackagesUsedInLauncher = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPackagesHeldWakeLock = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPackagesWithAdj = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPackagesBeingRecording = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_debug = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_dump = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface in the same process return this object
            // without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBoosterManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match means both ends share a process, and calls then run directly on the
            // implementation's thread with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBoosterManager) {
                return (IBoosterManager) iin;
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
                    // Answers the descriptor query without a token check. Binder uses this query
                    // to confirm which interface a binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setPackageRestricted: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: packageName, then
                    // restrict. Swapping the reads would misread both values.
                    String packageName = data.readString();
                    boolean restrict = data.readBoolean();
                    boolean result = this.setPackageRestricted(packageName, restrict);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_isPackageRestricted: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    boolean result = this.isPackageRestricted(packageName);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_getPackagesRestricted: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = this.getPackagesRestricted();
                    reply.writeNoException();
                    // writeStringList records the length first, or -1 for a null list, so the
                    // Proxy's createStringArrayList can rebuild the same list or null.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPackagesUsedInLauncher: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = this.getPackagesUsedInLauncher();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPackagesHeldWakeLock: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = this.getPackagesHeldWakeLock();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPackagesWithAdj: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = this.getPackagesWithAdj();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getPackagesBeingRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = this.getPackagesBeingRecording();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_debug: {
                    data.enforceInterface(DESCRIPTOR);
                    // A single boolean argument, with no result beyond the exception marker.
                    boolean enabled = data.readBoolean();
                    this.debug(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dump: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.dump();
                    reply.writeNoException();
                    // The result string follows the marker, whether it is null or not.
                    reply.writeString(result);
                    return true;
                }
                default: {
                    // Codes outside the nine go to Binder, which returns false for codes it does
                    // not recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBoosterManager {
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
            public boolean setPackageRestricted(String packageName, boolean restrict)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeBoolean(restrict);
                    // Flag 0 means the call blocks until the server's onTransact finishes and
                    // fills the reply.
                    mRemote.transact(TRANSACTION_setPackageRestricted, data, reply, 0);
                    // A server-side exception is rethrown here before the boolean is read, so a
                    // failed call never returns a stale value.
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    // Both parcels come from a pool and are released in finally on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPackageRestricted(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isPackageRestricted, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackagesRestricted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPackagesRestricted, data, reply, 0);
                    reply.readException();
                    // The return value is built before the finally block recycles the reply, so
                    // the new list belongs to the caller and does not depend on the parcel.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackagesUsedInLauncher() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPackagesUsedInLauncher, data, reply, 0);
                    reply.readException();
                    // Same layout as getPackagesRestricted, and only the transaction code differs.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackagesHeldWakeLock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPackagesHeldWakeLock, data, reply, 0);
                    reply.readException();
                    // Same layout again, keyed by its own code, so a mismatch with the Stub would
                    // return a different list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackagesWithAdj() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPackagesWithAdj, data, reply, 0);
                    reply.readException();
                    // Same layout as the other list calls, with no arguments after the token.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackagesBeingRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPackagesBeingRecording, data, reply, 0);
                    reply.readException();
                    // The last of the five list calls, decoded exactly like the others.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void debug(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the flag follows the token.
                    data.writeBoolean(enabled);
                    mRemote.transact(TRANSACTION_debug, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String dump() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_dump, data, reply, 0);
                    reply.readException();
                    // The string is read before the finally block recycles the reply.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
