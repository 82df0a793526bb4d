/*
 * Defines a Binder callback with three one-way notifications about a recording: timer start,
 * finish and cancel. A receiver subclasses Stub, whose onTransact checks the interface token and
 * maps each transaction code to the matching abstract method. A sender calls asInterface on the
 * IBinder it was given. In the same process it gets the Stub object itself. Otherwise it gets a
 * Proxy that writes the token into a Parcel and sends the code with FLAG_ONEWAY, so no reply is
 * read and the call does not wait for the receiver.
 */
package com.ralsalia.android.tctgamerecorder.service;

public interface IRecordServiceCallback extends android.os.IInterface {
    public abstract void startRecordTimer() throws android.os.RemoteException;

    public abstract void finishRecording() throws android.os.RemoteException;

    public abstract void cancelRecording() throws android.os.RemoteException;

    public abstract static class Stub extends android.os.Binder implements
            IRecordServiceCallback {
        /**
         * Interface token: Proxy writes it at the start of each call and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.ralsalia.android.tctgamerecorder.service.IRecordServiceCallback";

        /**
         * These three codes must match between Proxy and onTransact; they start at 1 because user
         * codes must be at or above FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_startRecordTimer = 1;

        static final int TRANSACTION_finishRecording = 2;

        static final int TRANSACTION_cancelRecording = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a new Proxy otherwise.
         */
        public static IRecordServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRecordServiceCallback))) {
                return ((IRecordServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query by writing the token string into
                    // reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startRecordTimer: {
                    // Throws SecurityException if the Parcel does not start with this interface's
                    // token, so a mismatched caller never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    this.startRecordTimer();
                    return true;
                }
                case TRANSACTION_finishRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finishRecording();
                    return true;
                }
                case TRANSACTION_cancelRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelRecording();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRecordServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startRecordTimer()
                    throws android.os.RemoteException {
                // The Parcel comes from a shared pool and is recycled in finally, even when
                // transact throws RemoteException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply Parcel means transact returns without waiting
                    // for the receiver, so nothing the receiver throws comes back to this caller.
                    mRemote.transact(Stub.TRANSACTION_startRecordTimer, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void finishRecording()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finishRecording, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelRecording()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelRecording, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
