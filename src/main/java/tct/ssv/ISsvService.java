/*
 * Binder interface of seventeen calls for reading and setting MccMnc strings, a state int, switch
 * and lock flags and per-app change tracking held by another process. Stub.onTransact checks the
 * interface token, reads the arguments in the order Proxy wrote them, calls the implementation,
 * then writes the exception header and any result. Proxy mirrors each step and blocks on every
 * transact. Nothing here stores state; all values come from whatever extends Stub.
 */
package tct.ssv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Methods appear in the same order as their transaction codes, from getTransition at
 * FIRST_CALL_TRANSACTION to getMappedMccMnc at FIRST_CALL_TRANSACTION + 16.
 */
public interface ISsvService extends IInterface {
    int getTransition() throws RemoteException;
    String getSimMccMnc() throws RemoteException;
    boolean isMccChanged() throws RemoteException;
    boolean isOperatorSimCardChanged() throws RemoteException;
    String getPrevMccMnc() throws RemoteException;
    void setPrevMccMnc(String mccmnc) throws RemoteException;
    String getLangMccMnc() throws RemoteException;
    void setLangMccMnc(String mccmnc) throws RemoteException;
    int getCurrentState() throws RemoteException;
    void setCurrentState(int state) throws RemoteException;
    void setSwitchEnable(boolean enable) throws RemoteException;
    boolean isAppNeedChange(String app) throws RemoteException;
    void appChangeComplete(String app) throws RemoteException;
    boolean isSimLock() throws RemoteException;
    void unlock(String mccmnc) throws RemoteException;
    void setConfigFileLocked(boolean filelocked) throws RemoteException;
    /**
     * The five strings are passed in this order, and both Proxy and onTransact depend on it.
     */
    String getMappedMccMnc(String realMccMnc, String spn, String iccid, String imsi, String gid1)
            throws RemoteException;

    abstract class Stub extends Binder implements ISsvService {
        /**
         * Proxy sends this as the interface token and every case in onTransact checks it. A peer
         * using another string fails every call except the descriptor query.
         */
        private static final String DESCRIPTOR = "tct.ssv.ISsvService";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for getTransition to 17 for
         * getMappedMccMnc.
         */
        static final int TRANSACTION_getTransition = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSimMccMnc = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isMccChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isOperatorSimCardChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPrevMccMnc = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPrevMccMnc = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLangMccMnc = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setLangMccMnc = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCurrentState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setCurrentState = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setSwitchEnable = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isAppNeedChange = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_appChangeComplete = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isSimLock = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unlock = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setConfigFileLocked = IBinder.FIRST_CALL_TRANSACTION + 15;
        /**
         * A new method takes the next free code, FIRST_CALL_TRANSACTION + 17, because renumbering
         * existing codes would make a peer with the old numbering call the wrong method.
         */
        static final int TRANSACTION_getMappedMccMnc = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISsvService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit returns the implementation itself, so in-process callers bypass parcels
            // and run the method on their own thread.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISsvService) {
                return (ISsvService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so handing it to another process exposes this object's
            // onTransact to that process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // A descriptor query is answered without enforceInterface, because the caller
                    // is asking which interface this is.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTransition: {
                    // enforceInterface throws SecurityException when the token Proxy wrote is
                    // missing or different, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getTransition();
                    // writeNoException comes before the result, because Proxy's readException
                    // consumes that header before reading the value.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSimMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getSimMccMnc();
                    reply.writeNoException();
                    // A null result string is carried as null, so Proxy's readString can return
                    // null to the caller.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isMccChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isMccChanged();
                    reply.writeNoException();
                    // writeBoolean stores the flag as an int, 1 or 0, and readBoolean on the other
                    // side treats any nonzero int as true.
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_isOperatorSimCardChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isOperatorSimCardChanged();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_getPrevMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getPrevMccMnc();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setPrevMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    // mccmnc is the only argument, read straight after the token, and may be null.
                    String mccmnc = data.readString();
                    this.setPrevMccMnc(mccmnc);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLangMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same shape as getPrevMccMnc with its own code, so the two values can differ
                    // and neither call reads the other.
                    String result = this.getLangMccMnc();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setLangMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    String mccmnc = data.readString();
                    this.setLangMccMnc(mccmnc);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getCurrentState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCurrentState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any int, negatives included, reaches the implementation unchecked; this code
                    // gives the values no range.
                    int state = data.readInt();
                    this.setCurrentState(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSwitchEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readBoolean to match the writeBoolean in Proxy.setSwitchEnable.
                    // Reading it as another type would misalign nothing here, but only because it
                    // is the last value.
                    boolean enable = data.readBoolean();
                    this.setSwitchEnable(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAppNeedChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // The app string is read before the call, and the boolean result is written
                    // after the exception header.
                    String app = data.readString();
                    boolean result = this.isAppNeedChange(app);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_appChangeComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void call: the reply carries only the exception header, which Proxy still
                    // reads, so failures reach the caller.
                    String app = data.readString();
                    this.appChangeComplete(app);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSimLock: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the single boolean result is written after the exception
                    // header.
                    boolean result = this.isSimLock();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_unlock: {
                    data.enforceInterface(DESCRIPTOR);
                    // Its single string argument is read the same way as setPrevMccMnc, but it is
                    // sent under the unlock code.
                    String mccmnc = data.readString();
                    this.unlock(mccmnc);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setConfigFileLocked: {
                    data.enforceInterface(DESCRIPTOR);
                    // Passed as a boolean written by Proxy.setConfigFileLocked, and no state is
                    // kept here before the implementation runs.
                    boolean filelocked = data.readBoolean();
                    this.setConfigFileLocked(filelocked);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMappedMccMnc: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the exact order Proxy writes them: realMccMnc, spn, iccid, imsi,
                    // gid1. All five are strings, so reading them out of order would swap values
                    // with no type error to reveal it.
                    String realMccMnc = data.readString();
                    String spn = data.readString();
                    String iccid = data.readString();
                    String imsi = data.readString();
                    String gid1 = data.readString();
                    String result = this.getMappedMccMnc(realMccMnc, spn, iccid, imsi, gid1);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default: {
                    // Codes 18 and above, and any unknown code, fall to Binder, which returns
                    // false for codes it does not serve.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISsvService {
            /**
             * Binder of the remote ISsvService; every Proxy method sends its transaction through
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this Proxy, so passing it on
                // shares the same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Answered from the constant without a transaction, so it says nothing about what
                // the remote side implements.
                return DESCRIPTOR;
            }

            @Override
            public int getTransition() throws RemoteException {
                // Parcels come from a pool and must be recycled, which the finally block does on
                // every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: this thread blocks until the remote
                    // getTransition returns or the transaction fails with RemoteException.
                    mRemote.transact(TRANSACTION_getTransition, data, reply, 0);
                    // Rethrows an exception the remote side reported, so the result read below is
                    // reached only on success.
                    reply.readException();
                    // Reads the int that onTransact wrote after writeNoException.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSimMccMnc() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSimMccMnc, data, reply, 0);
                    reply.readException();
                    // Returns null when the implementation returned null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isMccChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isMccChanged, data, reply, 0);
                    reply.readException();
                    // Any nonzero int written by the other side reads as true.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOperatorSimCardChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isOperatorSimCardChanged, data, reply, 0);
                    reply.readException();
                    // Same reply layout as isMccChanged: the exception header, then one boolean.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPrevMccMnc() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPrevMccMnc, data, reply, 0);
                    reply.readException();
                    // This call and getLangMccMnc use different codes, so each is answered by its
                    // own implementation method.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPrevMccMnc(String mccmnc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the single readString in the setPrevMccMnc
                    // case; null is allowed.
                    data.writeString(mccmnc);
                    mRemote.transact(TRANSACTION_setPrevMccMnc, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLangMccMnc() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLangMccMnc, data, reply, 0);
                    reply.readException();
                    // The string result follows the exception header, just as onTransact wrote it.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLangMccMnc(String mccmnc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Even though setLangMccMnc returns nothing, the call waits for the reply and
                    // reads it for exceptions.
                    data.writeString(mccmnc);
                    mRemote.transact(TRANSACTION_setLangMccMnc, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentState, data, reply, 0);
                    reply.readException();
                    // Returns whatever int the implementation holds; no range is imposed on either
                    // side of the call.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCurrentState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The state travels as a plain int, so any value the caller picks reaches the
                    // implementation.
                    data.writeInt(state);
                    mRemote.transact(TRANSACTION_setCurrentState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSwitchEnable(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as an int, 1 or 0, by writeBoolean, and read back with readBoolean in
                    // onTransact.
                    data.writeBoolean(enable);
                    mRemote.transact(TRANSACTION_setSwitchEnable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAppNeedChange(String app) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The app string is the only argument and is written right after the token.
                    data.writeString(app);
                    mRemote.transact(TRANSACTION_isAppNeedChange, data, reply, 0);
                    reply.readException();
                    // Reached only after readException passes, and reads the single boolean
                    // onTransact wrote.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void appChangeComplete(String app) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null app string is sent as null; this code does not check it.
                    data.writeString(app);
                    mRemote.transact(TRANSACTION_appChangeComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSimLock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isSimLock, data, reply, 0);
                    reply.readException();
                    // No arguments are sent; the reply holds only the exception header and the
                    // boolean.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unlock(String mccmnc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mccmnc string is the only argument, matching the single readString in
                    // the unlock case.
                    data.writeString(mccmnc);
                    mRemote.transact(TRANSACTION_unlock, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setConfigFileLocked(boolean filelocked) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0, and read back by readBoolean in the setConfigFileLocked
                    // case.
                    data.writeBoolean(filelocked);
                    mRemote.transact(TRANSACTION_setConfigFileLocked, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getMappedMccMnc(String realMccMnc, String spn, String iccid,
                    String imsi, String gid1) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must stay realMccMnc, spn, iccid, imsi, gid1, because
                    // onTransact reads the strings back by position only.
                    data.writeString(realMccMnc);
                    data.writeString(spn);
                    data.writeString(iccid);
                    data.writeString(imsi);
                    data.writeString(gid1);
                    mRemote.transact(TRANSACTION_getMappedMccMnc, data, reply, 0);
                    reply.readException();
                    // The mapped string comes after the exception header and may be null if the
                    // implementation returned null.
                    return reply.readString();
                } finally {
                    // Reply is recycled before data, but both are released in finally, so a failed
                    // transact leaks neither parcel.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
