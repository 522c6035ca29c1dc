/*
 * Defines a Binder callback with a single argument-less notification, onParseEnd. A Proxy sends
 * only the interface token with transaction 1 and waits for the reply. The Stub checks the token,
 * calls the subclass's onParseEnd and replies with an empty no-exception header. A process-wide
 * default implementation, settable once, takes the call when the remote side does not handle the
 * transaction.
 */
package com.huawei.hms.image.render.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteParseCallback extends IInterface {
    void onParseEnd() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteParseCallback {
        public static final String DESCRIPTOR = "com.huawei.hms.image.render.aidl.IRemoteParseCallback";

        /**
         * Must match on both sides; onTransact passes any other number, except the interface
         * query, on to Binder as unknown.
         */
        public static final int TRANSACTION_onParseEnd = 1;

        public Stub() {
            attachInterface(this, "com.huawei.hms.image.render.aidl.IRemoteParseCallback");
        }

        /**
         * Null yields null, a same-process callback object comes back as itself, and any other
         * binder is wrapped in a new Proxy.
         */
        public static IRemoteParseCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.huawei.hms.image.render.aidl.IRemoteParseCallback");
            return (iInterface != null && iInterface instanceof IRemoteParseCallback) ? (IRemoteParseCallback)iInterface : new Proxy(binder);
        }

        public static IRemoteParseCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null implementation and returns false for every later or null
         * attempt.
         */
        public static boolean setDefaultImpl(IRemoteParseCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onParseEnd) {
                // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
                if (code != IBinder.INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("com.huawei.hms.image.render.aidl.IRemoteParseCallback");
                return true;
            }
            data.enforceInterface("com.huawei.hms.image.render.aidl.IRemoteParseCallback");
            // The reply carries no payload, only the no-exception header the proxy's readException
            // expects, and it is written only after onParseEnd returns.
            onParseEnd();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRemoteParseCallback {
            public static IRemoteParseCallback sDefaultImpl;

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hms.image.render.aidl.IRemoteParseCallback";
            }

            public void onParseEnd() throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.huawei.hms.image.render.aidl.IRemoteParseCallback");
                    // Flags 0 make this a two-way call, so the caller blocks until the callback
                    // finishes; an unhandled transaction falls back to the default implementation
                    // when one is set.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onParseEnd, parcel1, parcel2, 0) && IRemoteParseCallback.Stub.getDefaultImpl() != null) {
                        IRemoteParseCallback.Stub.getDefaultImpl().onParseEnd();
                        return;
                    }
                    parcel2.readException();
                    return;
                } finally {
                    // Both parcels are recycled on every exit path, including a thrown
                    // RemoteException.
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, usable as the default passed to
     * setDefaultImpl.
     */
    class Default implements IRemoteParseCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onParseEnd() {}
    }
}
