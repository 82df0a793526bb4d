/*
 * Defines six volume-related calls as a Binder interface whose DESCRIPTOR matches the platform
 * audio service's token. Stub.asInterface returns the local implementation or a Proxy. Each Proxy
 * method writes the token and its int or String arguments in parameter order and transacts with
 * flags 0, waiting for the reply. Stub.onTransact checks the token, reads the same values in the
 * same order and calls the implementation. The transaction codes only line up with a receiver that
 * numbers its methods the same way.
 */
package tct.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The vendor audio service as TctAudioManagerExImpl calls it: the SDK's android.media.IAudioService
 * lacks the vendor methods, so this interface carries them under that service's descriptor.
 */
public interface IAudioService extends IInterface {
    int publicgetActiveStreamType(int streamType) throws RemoteException;
    int getLastAudibleStreamVolume(int streamType) throws RemoteException;
    boolean getNotifyFlag() throws RemoteException;
    void setVolumeFlag(int flags) throws RemoteException;
    void toDisplaySafeVolumeWarning(int streamType, int index, int flags, int device)
            throws RemoteException;
    void setStreamVolume(int streamType, int index, int flags, String callingPackage)
            throws RemoteException;

    abstract class Stub extends Binder implements IAudioService {
        /**
         * onTransact rejects any parcel whose token differs from this string, so the Proxy and the
         * receiving stub must carry it byte for byte.
         */
        private static final String DESCRIPTOR = "android.media.IAudioService";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1: publicgetActiveStreamType is 1,
         * getLastAudibleStreamVolume 2, getNotifyFlag 3, setVolumeFlag 4,
         * toDisplaySafeVolumeWarning 5 and setStreamVolume 6. A receiver numbering its methods
         * differently would run a different method for the same code.
         */
        static final int TRANSACTION_publicgetActiveStreamType = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLastAudibleStreamVolume = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getNotifyFlag = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setVolumeFlag = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_toDisplaySafeVolumeWarning = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setStreamVolume = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder from this process yields its attached implementation
         * with no parceling.
         */
        public static IAudioService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAudioService) {
                return (IAudioService) iin;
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
                case TRANSACTION_publicgetActiveStreamType: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single stream type is read inline and passed straight to the
                    // implementation.
                    int result = this.publicgetActiveStreamType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLastAudibleStreamVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getLastAudibleStreamVolume(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNotifyFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.getNotifyFlag();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setVolumeFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setVolumeFlag(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toDisplaySafeVolumeWarning: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the four ints in the order the Proxy wrote them: stream type, index,
                    // flags, device.
                    int streamType = data.readInt();
                    int index = data.readInt();
                    // The third value is held in volumeFlags because onTransact's own parameter is
                    // already named flags, and Java forbids a local with the same name.
                    int volumeFlags = data.readInt();
                    int device = data.readInt();
                    this.toDisplaySafeVolumeWarning(streamType, index, volumeFlags, device);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setStreamVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int streamType = data.readInt();
                    int index = data.readInt();
                    int volumeFlags = data.readInt();
                    // The package name comes last, after three ints, matching the Proxy; a null
                    // String written by the caller is read back as null.
                    String callingPackage = data.readString();
                    this.setStreamVolume(streamType, index, volumeFlags, callingPackage);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall to Binder.onTransact, which handles the standard system
                    // transactions and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAudioService {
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
            public int publicgetActiveStreamType(int streamType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamType);
                    mRemote.transact(TRANSACTION_publicgetActiveStreamType, data, reply, 0);
                    // readException throws first if the service reported a failure, so the int
                    // below is read only after a successful call.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLastAudibleStreamVolume(int streamType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamType);
                    mRemote.transact(TRANSACTION_getLastAudibleStreamVolume, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getNotifyFlag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNotifyFlag, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, so a reply of 2 would also give true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolumeFlag(int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flags);
                    // Even though setVolumeFlag returns nothing, flags 0 makes it wait for the
                    // service, so the caller sees any exception it throws.
                    mRemote.transact(TRANSACTION_setVolumeFlag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void toDisplaySafeVolumeWarning(int streamType, int index, int flags,
                    int device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments go in parameter order; the stub reads four ints back in the same
                    // sequence, so swapping two writes would silently swap their values on the
                    // other side.
                    data.writeInt(streamType);
                    data.writeInt(index);
                    data.writeInt(flags);
                    data.writeInt(device);
                    mRemote.transact(TRANSACTION_toDisplaySafeVolumeWarning, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStreamVolume(int streamType, int index, int flags,
                    String callingPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamType);
                    data.writeInt(index);
                    data.writeInt(flags);
                    // The String is written last, so the stub must read it after the three ints.
                    data.writeString(callingPackage);
                    mRemote.transact(TRANSACTION_setStreamVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so a RemoteException from transact or
                    // readException still returns them to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
