/*
 * Defines a Binder IPC contract for driving a render view: loading and fetching it, starting,
 * stopping, pausing and resuming animation, setting keyed values, binding and unbinding by name,
 * and recording with a stream callback. Stub.asInterface turns an IBinder into this interface. It
 * returns the object itself when the binder lives in the same process and otherwise wraps the
 * binder in Proxy. Proxy writes the descriptor token and the arguments into a Parcel, calls
 * transact, and reads back an exception slot followed by the result. Stub.onTransact on the
 * receiving side checks the token, reads the arguments in the same order, calls the concrete
 * implementation and writes the reply in the same layout. When transact reports false and a
 * fallback was registered through setDefaultImpl, Proxy calls that shared fallback instead;
 * Default is an implementation that does nothing and returns zero, false or null.
 */
package com.huawei.hms.image.render.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;

/**
 * 本地调用AIDL接口
 */
public interface IRemoteLocalApi extends IInterface {
    /**
     * Carried as transaction code 1. The wrapper crosses the process boundary as a strong binder
     * and is rebuilt on the far side with IObjectWrapper.Stub.asInterface. The int result comes
     * back unchanged through reply.readInt.
     */
    int saveContext(IObjectWrapper context) throws RemoteException;

    /**
     * Carried as transaction code 2. The string is sent with writeString and read with readString,
     * so a null argument reaches the implementation as null.
     */
    int doInit(String str) throws RemoteException;

    /**
     * Carried as transaction code 3. The callback is sent as a binder, which gives the receiving
     * process a live handle through which it can call back into the caller's process.
     */
    int loadRenderView(IRemoteParseCallback callback) throws RemoteException;

    /**
     * Carried as transaction code 4, with no arguments beyond the token. The returned wrapper
     * comes back as a binder, and a null result is written as a null binder on the stub side.
     */
    IObjectWrapper getRenderView() throws RemoteException;

    /**
     * The boolean methods (codes 5, 6, 7, 8, 10 and 11) carry their result as an int. The stub
     * writes 1 for true and 0 for false, and the proxy treats any nonzero value as true.
     */
    boolean playAnimation() throws RemoteException;

    boolean stopAnimation() throws RemoteException;

    boolean removeRenderView() throws RemoteException;

    /**
     * Both strings are written in the order str, then value, and onTransact reads them back in
     * that same order. Reordering either side alone would swap the two values.
     */
    boolean setKeyValueInfo(String str, String value) throws RemoteException;

    /**
     * The only method without a result. The call still blocks until the reply arrives because the
     * proxy passes flag 0 rather than a one-way flag, so an exception raised on the receiving side
     * reaches the caller through readException.
     */
    void notifyEvent(String str, int i) throws RemoteException;

    boolean resumeAnimation() throws RemoteException;

    /**
     * isDestroy crosses as the int 1 or 0, and the receiving side maps any nonzero value back to
     * true.
     */
    boolean pauseAnimation(boolean isDestroy) throws RemoteException;

    /**
     * The four typed setKey…ValueInfo methods (codes 12 to 15) return a binder-backed wrapper
     * instead of a boolean. A null wrapper is written as a null binder and arrives as whatever
     * asInterface yields for it.
     */
    IObjectWrapper setKeyIntValueInfo(String str, int i) throws RemoteException;

    /**
     * The float is sent with writeFloat and read with readFloat, so the exact 32-bit value is
     * kept, including NaN and infinities.
     */
    IObjectWrapper setKeyFloatValueInfo(String str, float f) throws RemoteException;

    /**
     * The boolean is sent as 1 or 0. For example, true is written as 1, and readInt() != 0 turns
     * it back into true on the receiving side.
     */
    IObjectWrapper setKeyBooleanValueInfo(String str, boolean z) throws RemoteException;

    /**
     * The list is sent with writeStringList and rebuilt with createStringArrayList, so element
     * order and duplicates survive. A null list arrives as null, and an empty list arrives as an
     * empty ArrayList.
     */
    IObjectWrapper setKeyListValueInfo(String str, List<String> list) throws RemoteException;

    /**
     * Carried as code 16 with a string followed by a callback binder; unBind, code 17, sends only
     * the string.
     */
    int bind(String str, IRemoteParseCallback callback) throws RemoteException;

    int unBind(String str) throws RemoteException;

    /**
     * The methods ending in 2 (codes 18 to 22) mirror play, stop, remove, resume and pause but
     * return an int instead of a boolean. That int passes through unchanged, so any meaning of its
     * values is set by the implementation.
     */
    int playAnimation2() throws RemoteException;

    int stopAnimation2() throws RemoteException;

    int removeRenderView2() throws RemoteException;

    int resumeAnimation2() throws RemoteException;

    int pauseAnimation2(boolean isDestroy) throws RemoteException;

    /**
     * view and callback are written as two consecutive binders in that order, and onTransact reads
     * them back in the same order. Changing the order on only one side would hand the view to the
     * callback slot and the callback to the view slot.
     */
    int startRecord(IObjectWrapper view, IRemoteStreamCallback callback) throws RemoteException;

    int stopRecord() throws RemoteException;

    /**
     * Carried as the highest transaction code, 25. Its int result is passed through without
     * interpretation.
     */
    int getImageRenderVersion() throws RemoteException;

    /**
     * Receiving side of the contract. A concrete subclass supplies the methods, and the Binder
     * runtime routes each incoming transaction through onTransact, which unpacks it and calls the
     * matching method on this object.
     */
    abstract class Stub extends Binder implements IRemoteLocalApi {
        /**
         * Written as the interface token at the start of every proxy call and checked by
         * enforceInterface in every stub case; it is also the answer to INTERFACE_TRANSACTION.
         * Both sides must hold the identical string, or every call fails the token check.
         */
        public static final String DESCRIPTOR = "com.huawei.hms.image.render.aidl.IRemoteLocalApi";

        /**
         * Codes 1 to 25 identify the methods on the wire, and the constants are listed
         * alphabetically, not by value. Proxy and Stub use the same constants; a peer built with
         * different numbers would dispatch a call to the wrong method or to none at all.
         */
        public static final int TRANSACTION_bind = 16;
        public static final int TRANSACTION_doInit = 2;
        public static final int TRANSACTION_getImageRenderVersion = 25;
        public static final int TRANSACTION_getRenderView = 4;
        public static final int TRANSACTION_loadRenderView = 3;
        public static final int TRANSACTION_notifyEvent = 9;
        public static final int TRANSACTION_pauseAnimation = 11;
        public static final int TRANSACTION_pauseAnimation2 = 22;
        public static final int TRANSACTION_playAnimation = 5;
        public static final int TRANSACTION_playAnimation2 = 18;
        public static final int TRANSACTION_removeRenderView = 7;
        public static final int TRANSACTION_removeRenderView2 = 20;
        public static final int TRANSACTION_resumeAnimation = 10;
        public static final int TRANSACTION_resumeAnimation2 = 21;
        public static final int TRANSACTION_saveContext = 1;
        public static final int TRANSACTION_setKeyBooleanValueInfo = 14;
        public static final int TRANSACTION_setKeyFloatValueInfo = 13;
        public static final int TRANSACTION_setKeyIntValueInfo = 12;
        public static final int TRANSACTION_setKeyListValueInfo = 15;
        public static final int TRANSACTION_setKeyValueInfo = 8;
        public static final int TRANSACTION_startRecord = 23;
        public static final int TRANSACTION_stopAnimation = 6;
        public static final int TRANSACTION_stopAnimation2 = 19;
        public static final int TRANSACTION_stopRecord = 24;
        public static final int TRANSACTION_unBind = 17;

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it
            // returns the object itself. Without this registration, asInterface would wrap even a
            // same-process stub in a Proxy and marshal every call through Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a binder received from a service connection or from another call into a usable
         * interface, choosing between a direct reference and a marshalling Proxy.
         */
        public static IRemoteLocalApi asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (binder == null) {
                return null;
            }

            // For a binder owned by this process, queryLocalInterface returns the object attached
            // in the constructor. The instanceof check then lets calls go straight to it as plain
            // Java calls, with no Parcel involved.
            IInterface localInfo = binder.queryLocalInterface(DESCRIPTOR);
            if (localInfo != null && (localInfo instanceof IRemoteLocalApi)) {
                return (IRemoteLocalApi) localInfo;
            }

            // Any other binder, typically one from another process, is wrapped in a new Proxy on
            // each call; the Proxy is not cached.
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is itself the Binder, so handing it to another process hands over this
            // object.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system code that asks a binder for its descriptor. It
            // bypasses the switch and is answered after it.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_saveContext:
                        // enforceInterface reads the token that the proxy wrote first and throws
                        // SecurityException when it does not match DESCRIPTOR. The check has to
                        // consume the token before any argument is read, because the arguments
                        // follow it in the parcel.
                        parcel.enforceInterface(DESCRIPTOR);
                        // The context binder is turned back into an IObjectWrapper before the
                        // call; the implementation receives whatever asInterface yields for that
                        // binder.
                        int saveResult = saveContext(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                        // The no-exception marker must come before the result, because the proxy
                        // calls readException before readInt. If the implementation throws
                        // instead, this line is skipped and the Binder runtime handles the
                        // exception.
                        reply.writeNoException();
                        reply.writeInt(saveResult);
                        return true;
                    case TRANSACTION_doInit:
                        parcel.enforceInterface(DESCRIPTOR);
                        int initResult = doInit(parcel.readString());
                        reply.writeNoException();
                        reply.writeInt(initResult);
                        return true;
                    case TRANSACTION_loadRenderView:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The callback binder sent by the proxy becomes an IRemoteParseCallback
                        // here, so the implementation can later call back across processes through
                        // it.
                        int loadResult = loadRenderView(IRemoteParseCallback.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(loadResult);
                        return true;
                    case TRANSACTION_getRenderView:
                        parcel.enforceInterface(DESCRIPTOR);
                        IObjectWrapper renderView = getRenderView();
                        reply.writeNoException();
                        // A null wrapper is written as a null binder instead of calling asBinder
                        // on it, which keeps a null result from failing on this side.
                        reply.writeStrongBinder(renderView != null ? renderView.asBinder() : null);
                        return true;
                    case TRANSACTION_playAnimation:
                        parcel.enforceInterface(DESCRIPTOR);
                        boolean result = playAnimation();
                        reply.writeNoException();
                        // Booleans travel as ints: true is written as 1 and false as 0, matching
                        // the proxy's reply.readInt() != 0 test.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_stopAnimation:
                        parcel.enforceInterface(DESCRIPTOR);
                        boolean stopped = stopAnimation();
                        reply.writeNoException();
                        reply.writeInt(stopped ? 1 : 0);
                        return true;
                    case TRANSACTION_removeRenderView:
                        parcel.enforceInterface(DESCRIPTOR);
                        boolean removed = removeRenderView();
                        reply.writeNoException();
                        reply.writeInt(removed ? 1 : 0);
                        return true;
                    case TRANSACTION_setKeyValueInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Reads the two strings in the order the proxy wrote them, str then value.
                        boolean valueSet = setKeyValueInfo(parcel.readString(), parcel.readString());
                        reply.writeNoException();
                        reply.writeInt(valueSet ? 1 : 0);
                        return true;
                    case TRANSACTION_notifyEvent:
                        parcel.enforceInterface(DESCRIPTOR);
                        // notifyEvent returns nothing, so the reply carries only the no-exception
                        // marker; the proxy still reads it to surface a remote failure.
                        notifyEvent(parcel.readString(), parcel.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_resumeAnimation:
                        parcel.enforceInterface(DESCRIPTOR);
                        boolean resumed = resumeAnimation();
                        reply.writeNoException();
                        reply.writeInt(resumed ? 1 : 0);
                        return true;
                    case TRANSACTION_pauseAnimation:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The isDestroy flag is decoded as nonzero equals true. For example, 1
                        // becomes true and 0 becomes false.
                        boolean paused = pauseAnimation(parcel.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(paused ? 1 : 0);
                        return true;
                    case TRANSACTION_setKeyIntValueInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        IObjectWrapper intWrapper = setKeyIntValueInfo(parcel.readString(), parcel.readInt());
                        reply.writeNoException();
                        reply.writeStrongBinder(intWrapper != null ? intWrapper.asBinder() : null);
                        return true;
                    case TRANSACTION_setKeyFloatValueInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Reads the key string and then the float, mirroring the proxy's
                        // writeString then writeFloat.
                        IObjectWrapper floatWrapper = setKeyFloatValueInfo(parcel.readString(), parcel.readFloat());
                        reply.writeNoException();
                        reply.writeStrongBinder(floatWrapper != null ? floatWrapper.asBinder() : null);
                        return true;
                    case TRANSACTION_setKeyBooleanValueInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        IObjectWrapper booleanWrapper = setKeyBooleanValueInfo(parcel.readString(), parcel.readInt() != 0);
                        reply.writeNoException();
                        reply.writeStrongBinder(booleanWrapper != null ? booleanWrapper.asBinder() : null);
                        return true;
                    case TRANSACTION_setKeyListValueInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        // createStringArrayList rebuilds the list written by writeStringList,
                        // returning null when the sender passed a null list.
                        IObjectWrapper listWrapper = setKeyListValueInfo(parcel.readString(), parcel.createStringArrayList());
                        reply.writeNoException();
                        reply.writeStrongBinder(listWrapper != null ? listWrapper.asBinder() : null);
                        return true;
                    case TRANSACTION_bind:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Reads the string first and then the callback binder, matching the
                        // proxy's write order for bind.
                        int bindResult = bind(parcel.readString(), IRemoteParseCallback.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(bindResult);
                        return true;
                    case TRANSACTION_unBind:
                        parcel.enforceInterface(DESCRIPTOR);
                        int unbindResult = unBind(parcel.readString());
                        reply.writeNoException();
                        reply.writeInt(unbindResult);
                        return true;
                    case TRANSACTION_playAnimation2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int playResult = playAnimation2();
                        reply.writeNoException();
                        reply.writeInt(playResult);
                        return true;
                    case TRANSACTION_stopAnimation2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int stopResult = stopAnimation2();
                        reply.writeNoException();
                        reply.writeInt(stopResult);
                        return true;
                    case TRANSACTION_removeRenderView2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int removeResult = removeRenderView2();
                        reply.writeNoException();
                        reply.writeInt(removeResult);
                        return true;
                    case TRANSACTION_resumeAnimation2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int resumeResult = resumeAnimation2();
                        reply.writeNoException();
                        reply.writeInt(resumeResult);
                        return true;
                    case TRANSACTION_pauseAnimation2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int pauseResult = pauseAnimation2(parcel.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(pauseResult);
                        return true;
                    case TRANSACTION_startRecord:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The two binders are read in the order view, then callback, matching the
                        // two writeStrongBinder calls in the proxy.
                        int recordResult = startRecord(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), IRemoteStreamCallback.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(recordResult);
                        return true;
                    case TRANSACTION_stopRecord:
                        parcel.enforceInterface(DESCRIPTOR);
                        int stopRecordResult = stopRecord();
                        reply.writeNoException();
                        reply.writeInt(stopRecordResult);
                        return true;
                    case TRANSACTION_getImageRenderVersion:
                        parcel.enforceInterface(DESCRIPTOR);
                        int version = getImageRenderVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    default:
                        // Codes outside the table go to Binder.onTransact. A false result there
                        // lets the caller's transact report that the call was not handled, which
                        // is the case the proxy's fallback checks for.
                        return super.onTransact(code, parcel, reply, flags);
                }
            }

            // Answers the descriptor query with the same string used as the interface token.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Caller side of the contract. Each method packs its arguments into a Parcel in a fixed
         * order, sends them under its transaction code, and unpacks the reply in the layout that
         * onTransact writes.
         */
        private static class Proxy implements IRemoteLocalApi {

            /**
             * Static and therefore shared by every Proxy in the process. It is null until
             * setDefaultImpl stores a value, and it is only used when transact returns false.
             */
            public static IRemoteLocalApi sDefaultImpl;

            /**
             * The remote binder every call is sent through; it is set once in the constructor.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object. Passing the proxy
                // into another call therefore forwards the original remote binder, not a new one.
                return this.mRemote;
            }

            /**
             * Not declared by the interface; it gives code that holds a Proxy access to the same
             * DESCRIPTOR the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int saveContext(IObjectWrapper objectWrapper) throws RemoteException {
                // Both parcels come from the Parcel pool and are returned to it in the finally
                // block on every path. That includes the fallback return and any exception thrown
                // by transact or readException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because enforceInterface on the receiving
                    // side reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(objectWrapper != null ? objectWrapper.asBinder() : null);
                    // Flag 0 makes the call synchronous, so the reply is filled before transact
                    // returns. Only when transact returns false and a fallback exists is the call
                    // redirected to that fallback with the original arguments; otherwise the reply
                    // is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_saveContext, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().saveContext(objectWrapper);
                    }
                    // readException throws again, on this side, an exception that the receiving
                    // side recorded in the reply. It must come before readInt, because the
                    // exception slot sits ahead of the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling after the return value has been read is safe, because readInt has
                    // already copied the value out of the parcel.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int doInit(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    if (!this.mRemote.transact(Stub.TRANSACTION_doInit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().doInit(str);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int loadRenderView(IRemoteParseCallback remoteParseCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is converted to its binder only when present, so a null
                    // callback is sent as a null binder instead of failing here.
                    IBinder callbackBinder = null;
                    if (remoteParseCallback != null) {
                        callbackBinder = remoteParseCallback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    if (!this.mRemote.transact(Stub.TRANSACTION_loadRenderView, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadRenderView(remoteParseCallback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public IObjectWrapper getRenderView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getRenderView, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRenderView();
                    }
                    reply.readException();
                    // The returned binder is turned back into an IObjectWrapper; for a wrapper
                    // that lives in another process this yields a proxy for it.
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean playAnimation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts as false and becomes true only when the reply's int is nonzero.
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This is the inverted form of the test used by the int methods and behaves
                    // the same way: the reply is read when transact succeeded or when no fallback
                    // is registered, and otherwise the fallback is called.
                    if (this.mRemote.transact(Stub.TRANSACTION_playAnimation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Any nonzero int counts as true, which matches the 1 or 0 written by
                        // onTransact.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().playAnimation();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean stopAnimation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_stopAnimation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().stopAnimation();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean removeRenderView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeRenderView, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().removeRenderView();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean setKeyValueInfo(String str, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    data.writeString(value);
                    // Sends str and then value, and the reply is decoded like the other boolean
                    // methods.
                    if (this.mRemote.transact(Stub.TRANSACTION_setKeyValueInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setKeyValueInfo(str, value);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public void notifyEvent(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    // There is no result to read, but readException still runs, so a remote
                    // exception reaches the caller; the fallback path is taken only when transact
                    // returned false and a default is set.
                    if (this.mRemote.transact(Stub.TRANSACTION_notifyEvent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().notifyEvent(str, i);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean resumeAnimation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_resumeAnimation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().resumeAnimation();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public boolean pauseAnimation(boolean isDestroy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes isDestroy as 1 or 0 for the stub's readInt() != 0 check.
                    data.writeInt(isDestroy ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_pauseAnimation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().pauseAnimation(isDestroy);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public IObjectWrapper setKeyIntValueInfo(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setKeyIntValueInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setKeyIntValueInfo(str, i);
                    }
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public IObjectWrapper setKeyFloatValueInfo(String str, float f) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    data.writeFloat(f);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setKeyFloatValueInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setKeyFloatValueInfo(str, f);
                    }
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public IObjectWrapper setKeyBooleanValueInfo(String str, boolean z) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    // true is written as 1 and false as 0, matching the stub's nonzero check.
                    data.writeInt(z ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setKeyBooleanValueInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setKeyBooleanValueInfo(str, z);
                    }
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public IObjectWrapper setKeyListValueInfo(String str, List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    // writeStringList writes a length prefix and then each string, or a negative
                    // length for a null list. The stub's createStringArrayList relies on that
                    // layout.
                    data.writeStringList(list);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setKeyListValueInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setKeyListValueInfo(str, list);
                    }
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int bind(String str, IRemoteParseCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    // Writes the callback binder after the string; a null callback is sent as a
                    // null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_bind, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bind(str, callback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int unBind(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    if (!this.mRemote.transact(Stub.TRANSACTION_unBind, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unBind(str);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int playAnimation2() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_playAnimation2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().playAnimation2();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int stopAnimation2() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_stopAnimation2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().stopAnimation2();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int removeRenderView2() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_removeRenderView2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().removeRenderView2();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int resumeAnimation2() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_resumeAnimation2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().resumeAnimation2();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int pauseAnimation2(boolean isDestroy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding as pauseAnimation, under code 22 instead of 11, with an
                    // int result instead of a boolean.
                    data.writeInt(isDestroy ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pauseAnimation2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().pauseAnimation2(isDestroy);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int startRecord(IObjectWrapper view, IRemoteStreamCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // view is written before callback, and the stub reads them in that order; each
                    // null argument is sent as a null binder.
                    data.writeStrongBinder(view != null ? view.asBinder() : null);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_startRecord, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startRecord(view, callback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int stopRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_stopRecord, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().stopRecord();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
            public int getImageRenderVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With no arguments, only the token is sent, and the int read back is returned
                    // without interpretation.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getImageRenderVersion, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getImageRenderVersion();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers a process-wide fallback for calls whose transact returns false. Only the first
         * non-null registration is kept. For example, setDefaultImpl(a) returns true, then
         * setDefaultImpl(b) returns false and a stays in place. Passing null also returns false
         * and changes nothing.
         */
        public static boolean setDefaultImpl(IRemoteLocalApi impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IRemoteLocalApi getDefaultImpl() {
            // Returns null until setDefaultImpl succeeds, which makes every Proxy skip its
            // fallback branch.
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation that does nothing: every method returns 0, false or null, and notifyEvent has
     * an empty body. It can serve as the value handed to setDefaultImpl, so that unhandled calls
     * return neutral values.
     */
    class Default implements IRemoteLocalApi {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns no binder, so this object has no Binder identity and cannot be sent to
            // another process as a live interface.
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int saveContext(IObjectWrapper context) {
            // The int methods of Default all return 0, the boolean methods false and the wrapper
            // methods null. A caller receiving these values cannot tell them apart from a remote
            // implementation that returned the same values.
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int doInit(String str) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int loadRenderView(IRemoteParseCallback callback) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public IObjectWrapper getRenderView() {
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean playAnimation() {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean stopAnimation() {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean removeRenderView() {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean setKeyValueInfo(String str, String value) {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public void notifyEvent(String str, int i) {
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean resumeAnimation() {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public boolean pauseAnimation(boolean isDestroy) {
            return false;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public IObjectWrapper setKeyIntValueInfo(String str, int i) {
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public IObjectWrapper setKeyFloatValueInfo(String str, float f) {
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public IObjectWrapper setKeyBooleanValueInfo(String str, boolean z) {
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public IObjectWrapper setKeyListValueInfo(String str, List<String> list) {
            return null;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int bind(String str, IRemoteParseCallback callback) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int unBind(String str) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int playAnimation2() {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int stopAnimation2() {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int removeRenderView2() {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int resumeAnimation2() {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int pauseAnimation2(boolean isDestroy) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int startRecord(IObjectWrapper view, IRemoteStreamCallback callback) {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int stopRecord() {
            return 0;
        }

        @Override // com.huawei.hms.image.render.aidl.IRemoteLocalApi
        public int getImageRenderVersion() {
            return 0;
        }
    }
}
