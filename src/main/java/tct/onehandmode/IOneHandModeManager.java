/*
 * Carries eight one-hand-mode calls across processes over Binder. A service extends Stub and
 * implements the calls, and onTransact unpacks each incoming Parcel by transaction code and writes
 * the reply. A client turns an IBinder into the interface with Stub.asInterface, which gives the
 * service object itself in the same process and a Proxy otherwise. Each Proxy method writes the
 * interface token and its argument, runs a blocking transact and reads the reply. Both sides must
 * agree on the descriptor, the code numbers and the order of values in each Parcel.
 */
package tct.onehandmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Any call can throw RemoteException when it goes through a Proxy, for example when the serving
 * process has died.
 */
public interface IOneHandModeManager extends IInterface {
    void enable() throws RemoteException;
    void disable() throws RemoteException;
    boolean isOneHandedEnabled() throws RemoteException;
    boolean isRightMode() throws RemoteException;
    void setRightMode(boolean isRight) throws RemoteException;
    float getScale() throws RemoteException;
    void setScale(float scale) throws RemoteException;
    boolean whetherInOneHandedMode() throws RemoteException;

    abstract class Stub extends Binder implements IOneHandModeManager {
        /**
         * Every Proxy call writes this as the token, and enforceInterface checks it in onTransact.
         * It also keys attachInterface and queryLocalInterface, so both processes must use the
         * same string.
         */
        private static final String DESCRIPTOR = "tct.onehandmode.IOneHandModeManager";

        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) up to 8 in declaration order. They are the
         * wire contract: inserting or reordering a method renumbers the rest and makes an older
         * peer run the wrong call.
         */
        static final int TRANSACTION_enable = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isOneHandedEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isRightMode = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setRightMode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getScale = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setScale = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_whetherInOneHandedMode = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets asInterface find it through
            // queryLocalInterface within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local match returns the service directly, so calls skip
         * parceling and run on the caller's thread. Otherwise each call crosses the process
         * boundary through a new Proxy.
         */
        public static IOneHandModeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOneHandModeManager) {
                return (IOneHandModeManager) iin;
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
                // Answers the system's descriptor query, which carries no interface token, so
                // there is no enforceInterface here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enable: {
                    // Reads and checks the token the Proxy wrote first; a mismatch throws
                    // SecurityException before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.enable();
                    // The no-exception header goes before any result, because the Proxy reads it
                    // with readException before it reads the value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disable: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disable();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isOneHandedEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isOneHandedEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_isRightMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isRightMode();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_setRightMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments come out in the order the Proxy wrote them after the token; here
                    // that is a single boolean.
                    boolean isRight = data.readBoolean();
                    this.setRightMode(isRight);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScale: {
                    data.enforceInterface(DESCRIPTOR);
                    float result = this.getScale();
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_setScale: {
                    data.enforceInterface(DESCRIPTOR);
                    // The float is passed on as read, and this layer enforces no range.
                    float scale = data.readFloat();
                    this.setScale(scale);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_whetherInOneHandedMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.whetherInOneHandedMode();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Runs on the client side, and every method follows one pattern: obtain two Parcels, write
         * the token and arguments, transact, read the exception header, then read the result.
         */
        private static class Proxy implements IOneHandModeManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so passing it on hands over the
                // service's binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void enable() throws RemoteException {
                Parcel data = Parcel.obtain();
                // Both Parcels come from a pool. The finally block returns them even when transact
                // or readException throws, and they must not be used after recycle.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the service replies.
                    mRemote.transact(TRANSACTION_enable, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; otherwise it
                    // only consumes the header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOneHandedEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isOneHandedEnabled, data, reply, 0);
                    reply.readException();
                    // The boolean is read before the finally block recycles the reply.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRightMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isRightMode, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRightMode(boolean isRight) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, matching readBoolean in onTransact.
                    data.writeBoolean(isRight);
                    mRemote.transact(TRANSACTION_setRightMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getScale() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getScale, data, reply, 0);
                    reply.readException();
                    // Reads the float that onTransact wrote with writeFloat after the header.
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setScale(float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token to match readFloat in the Stub.
                    data.writeFloat(scale);
                    mRemote.transact(TRANSACTION_setScale, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean whetherInOneHandedMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_whetherInOneHandedMode, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
