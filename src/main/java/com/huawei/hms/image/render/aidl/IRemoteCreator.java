/*
 * Defines a one-call Binder interface: the caller hands over an IObjectWrapper and receives an
 * IRemoteLocalApi, or null. On the calling side Stub.asInterface yields either the same-process
 * object directly or a Proxy that writes the interface token and the wrapper's binder into a
 * parcel and sends transaction 1. On the serving side Stub.onTransact checks the token, rebuilds
 * the wrapper, calls the subclass's getRemoteImageRenderApi and writes the result back. Both sides
 * must agree on the descriptor string and the transaction number. A process-wide default
 * implementation, settable once, takes the call when the remote side does not handle the
 * transaction.
 */
package com.huawei.hms.image.render.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

public interface IRemoteCreator extends IInterface {
    IRemoteLocalApi getRemoteImageRenderApi(IObjectWrapper wrapper) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCreator {
        public static final String DESCRIPTOR = "com.huawei.hms.image.render.aidl.IRemoteCreator";

        /**
         * Transaction number of the only method; Proxy sends it and onTransact matches it, so both
         * must stay equal.
         */
        public static final int TRANSACTION_getRemoteImageRenderApi = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers get it back directly instead of a Proxy.
            attachInterface(this, "com.huawei.hms.image.render.aidl.IRemoteCreator");
        }

        /**
         * Returns null for a null binder, the local object when one is registered, and otherwise a
         * new Proxy around the binder on every call.
         */
        public static IRemoteCreator asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.huawei.hms.image.render.aidl.IRemoteCreator");
            return (iInterface != null && iInterface instanceof IRemoteCreator) ? (IRemoteCreator)iInterface : new Proxy(binder);
        }

        public static IRemoteCreator getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls, and any call with null,
         * return false and change nothing.
         */
        public static boolean setDefaultImpl(IRemoteCreator impl) {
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
            if (code != TRANSACTION_getRemoteImageRenderApi) {
                // The reply to IBinder.INTERFACE_TRANSACTION is just the descriptor string.
                if (code != IBinder.INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("com.huawei.hms.image.render.aidl.IRemoteCreator");
                return true;
            }
            // Reads mirror the proxy's writes, token first and then the wrapper's binder; the
            // no-exception header goes out before the result because the proxy's readException
            // consumes it first.
            data.enforceInterface("com.huawei.hms.image.render.aidl.IRemoteCreator");
            IRemoteLocalApi iRemoteLocalApi = getRemoteImageRenderApi(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // A null result is sent as a null binder rather than failing the transaction.
            reply.writeStrongBinder(iRemoteLocalApi != null ? iRemoteLocalApi.asBinder() : null);
            return true;
        }

        private static class Proxy implements IRemoteCreator {
            public static IRemoteCreator sDefaultImpl;

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hms.image.render.aidl.IRemoteCreator";
            }

            public IRemoteLocalApi getRemoteImageRenderApi(IObjectWrapper wrapper) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.huawei.hms.image.render.aidl.IRemoteCreator");
                    IBinder iBinder = null;
                    if (wrapper != null)
                        iBinder = wrapper.asBinder();
                    parcel1.writeStrongBinder(iBinder);
                    // With flags 0 the call waits for the reply; if the remote does not handle the
                    // transaction and a default implementation was set, the call is delegated to
                    // it with the same wrapper.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getRemoteImageRenderApi, parcel1, parcel2, 0) && IRemoteCreator.Stub.getDefaultImpl() != null)
                        return IRemoteCreator.Stub.getDefaultImpl().getRemoteImageRenderApi(wrapper);
                    parcel2.readException();
                    return IRemoteLocalApi.Stub.asInterface(parcel2.readStrongBinder());
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws, so neither may be used afterwards.
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }

    /**
     * Returns null for every call, so it can serve as a no-op default passed to setDefaultImpl.
     */
    class Default implements IRemoteCreator {
        public IBinder asBinder() {
            return null;
        }

        public IRemoteLocalApi getRemoteImageRenderApi(IObjectWrapper wrapper) {
            return null;
        }
    }
}
