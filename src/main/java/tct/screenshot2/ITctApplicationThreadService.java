/*
 * Binder interface that sends ITctApplicationThread binders to another process together with a pid
 * or a package name, removes them by pid, and asks for a foreground thread. Stub unpacks each
 * transaction in the order Proxy packed it and calls the implementation. Proxy sends synchronously
 * and rethrows remote exceptions through readException. getForegroundApplicationThread returns an
 * interface, so its binder travels back in the reply and the caller gets a usable object or null.
 */
package tct.screenshot2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITctApplicationThreadService extends IInterface {
    void addTctApplicationThread(ITctApplicationThread thread, int pid) throws RemoteException;
    void addTctApplicationThread2(ITctApplicationThread thread, String pkgName)
            throws RemoteException;
    void removeTctApplicationThread(int pid) throws RemoteException;
    ITctApplicationThread getForegroundApplicationThread() throws RemoteException;

    abstract class Stub extends Binder implements ITctApplicationThreadService {
        private static final String DESCRIPTOR = "tct.screenshot2.ITctApplicationThreadService";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the four codes are 1 to 4, in the same order as the
         * methods are declared. Both ends must use the same numbering.
         */
        static final int TRANSACTION_addTctApplicationThread = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addTctApplicationThread2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeTctApplicationThread =
                IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getForegroundApplicationThread =
                IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITctApplicationThreadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Gives the local object when the binder lives in this process, so calls skip
            // parceling entirely.
            if (iin != null && iin instanceof ITctApplicationThreadService) {
                return (ITctApplicationThreadService) iin;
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
                case TRANSACTION_addTctApplicationThread: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is read before the pid because Proxy writes it first. If only one
                    // side swapped the order, the reads would no longer line up.
                    ITctApplicationThread thread =
                            ITctApplicationThread.Stub.asInterface(data.readStrongBinder());
                    int pid = data.readInt();
                    this.addTctApplicationThread(thread, pid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addTctApplicationThread2: {
                    data.enforceInterface(DESCRIPTOR);
                    ITctApplicationThread thread =
                            ITctApplicationThread.Stub.asInterface(data.readStrongBinder());
                    // pkgName may be null: writeString and readString carry null through
                    // unchanged.
                    String pkgName = data.readString();
                    this.addTctApplicationThread2(thread, pkgName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTctApplicationThread: {
                    data.enforceInterface(DESCRIPTOR);
                    // The pid arrives exactly as the caller wrote it; nothing here checks it
                    // against the calling process.
                    int pid = data.readInt();
                    this.removeTctApplicationThread(pid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getForegroundApplicationThread: {
                    data.enforceInterface(DESCRIPTOR);
                    // The implementation may return null. writeStrongInterface then writes a null
                    // binder, which the caller's asInterface turns back into null.
                    ITctApplicationThread result = this.getForegroundApplicationThread();
                    reply.writeNoException();
                    // The binder is written after writeNoException because Proxy reads the
                    // exception header before readStrongBinder.
                    reply.writeStrongInterface(result);
                    return true;
                }
                default: {
                    // Unhandled codes fall to Binder, which returns false for codes it does not
                    // know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITctApplicationThreadService {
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
            public void addTctApplicationThread(ITctApplicationThread thread, int pid)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The thread's binder goes across as a reference, so the receiving process can
                    // call back into that thread's process.
                    data.writeStrongInterface(thread);
                    data.writeInt(pid);
                    mRemote.transact(TRANSACTION_addTctApplicationThread, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTctApplicationThread2(ITctApplicationThread thread, String pkgName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(thread);
                    data.writeString(pkgName);
                    // Flags 0 keeps the call synchronous: it returns only after
                    // addTctApplicationThread2 has run remotely or thrown.
                    mRemote.transact(TRANSACTION_addTctApplicationThread2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeTctApplicationThread(int pid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    mRemote.transact(TRANSACTION_removeTctApplicationThread, data, reply, 0);
                    // Even a void call reads the reply, so a remote exception still reaches this
                    // caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ITctApplicationThread getForegroundApplicationThread() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, and the reply carries only the exception
                    // header and a binder.
                    mRemote.transact(TRANSACTION_getForegroundApplicationThread, data, reply, 0);
                    reply.readException();
                    // A remote thread becomes a Proxy around the returned binder. A thread living
                    // in this process comes back as its local object.
                    return ITctApplicationThread.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Recycling in finally releases both pooled parcels on every path, including
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
