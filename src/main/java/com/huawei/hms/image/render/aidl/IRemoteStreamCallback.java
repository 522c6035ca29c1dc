/*
 * Defines a Binder callback with three notifications: onProgress with an int, onRecordFailure with
 * an int and a string, and onRecordSuccess with a string and two byte arrays, using transaction
 * numbers 3, 2 and 1. The Proxy writes the token and the arguments into a parcel and sends a
 * blocking two-way call. Stub.onTransact checks the token, reads the arguments back, calls the
 * matching subclass method and then writes a shared no-exception reply. Argument order and types
 * in each proxy method must stay in step with the reads in onTransact, or the fields come out
 * shifted. A process-wide default implementation, settable once, takes calls the remote side does
 * not handle.
 */
package com.huawei.hms.image.render.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteStreamCallback extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onRecordFailure(int errorCode, String message) throws RemoteException;

    void onRecordSuccess(String result, byte[] data, byte[] extraData) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteStreamCallback {
        public static final String DESCRIPTOR = "com.huawei.hms.image.render.aidl.IRemoteStreamCallback";

        /**
         * onTransact matches all three numbers; changing one on only one side sends that call to
         * another method or to Binder's default handling.
         */
        public static final int TRANSACTION_onProgress = 3;

        public static final int TRANSACTION_onRecordFailure = 2;

        public static final int TRANSACTION_onRecordSuccess = 1;

        public Stub() {
            attachInterface(this, "com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
        }

        /**
         * Null yields null, a same-process object is returned as itself, and any other binder gets
         * a new Proxy.
         */
        public static IRemoteStreamCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
            return (iInterface != null && iInterface instanceof IRemoteStreamCallback) ? (IRemoteStreamCallback)iInterface : new Proxy(binder);
        }

        public static IRemoteStreamCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is stored; later or null attempts return false.
         */
        public static boolean setDefaultImpl(IRemoteStreamCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The nested tests check success, then failure, then progress, then the interface query;
         * for example code 2 fails the first test, passes the second, and reads an int error code
         * followed by the message.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onRecordSuccess) {
                if (code != TRANSACTION_onRecordFailure) {
                    if (code != TRANSACTION_onProgress) {
                        // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
                        if (code != IBinder.INTERFACE_TRANSACTION)
                            return super.onTransact(code, data, reply, flags);
                        reply.writeString("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                        return true;
                    }
                    data.enforceInterface("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                    onProgress(data.readInt());
                } else {
                    data.enforceInterface("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                    onRecordFailure(data.readInt(), data.readString());
                }
            } else {
                data.enforceInterface("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                // createByteArray is called twice to read the two arrays in the order the proxy
                // wrote them; an array written as null comes back as null.
                onRecordSuccess(data.readString(), data.createByteArray(), data.createByteArray());
            }
            // Reached after any of the three calls, so each one replies with just the no-exception
            // header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRemoteStreamCallback {
            public static IRemoteStreamCallback sDefaultImpl;

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hms.image.render.aidl.IRemoteStreamCallback";
            }

            public void onProgress(int progress) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                    parcel1.writeInt(progress);
                    // Flags 0 make this a blocking two-way call; if the remote does not handle it
                    // and a default implementation is set, the progress value goes to that default
                    // instead.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onProgress, parcel1, parcel2, 0) && IRemoteStreamCallback.Stub.getDefaultImpl() != null) {
                        IRemoteStreamCallback.Stub.getDefaultImpl().onProgress(progress);
                        return;
                    }
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void onRecordFailure(int errorCode, String message) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                    parcel1.writeInt(errorCode);
                    parcel1.writeString(message);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRecordFailure, parcel1, parcel2, 0) && IRemoteStreamCallback.Stub.getDefaultImpl() != null) {
                        IRemoteStreamCallback.Stub.getDefaultImpl().onRecordFailure(errorCode, message);
                        return;
                    }
                    // readException rethrows an exception the remote side wrote into the reply;
                    // otherwise the call simply returns.
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void onRecordSuccess(String result, byte[] data, byte[] extraData) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.huawei.hms.image.render.aidl.IRemoteStreamCallback");
                    // Written as string, array, array to match the reads in onTransact;
                    // writeByteArray accepts null and records it, so the receiver gets null back.
                    parcel1.writeString(result);
                    parcel1.writeByteArray(data);
                    parcel1.writeByteArray(extraData);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRecordSuccess, parcel1, parcel2, 0) && IRemoteStreamCallback.Stub.getDefaultImpl() != null) {
                        IRemoteStreamCallback.Stub.getDefaultImpl().onRecordSuccess(result, data, extraData);
                        return;
                    }
                    parcel2.readException();
                    return;
                } finally {
                    // Parcels are recycled in the finally block on every path, including when
                    // transact throws.
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }

    /**
     * Ignores every notification and returns a null binder, so it can serve as a no-op default for
     * setDefaultImpl.
     */
    class Default implements IRemoteStreamCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onProgress(int progress) {}

        public void onRecordFailure(int errorCode, String message) {}

        public void onRecordSuccess(String result, byte[] data, byte[] extraData) {}
    }
}
