// Stand-in for the maker's dynamic-module object wrapper (not served by any registry):
// wraps an object in a local binder; unwrap gives it back.
package com.huawei.hms.feature.dynamic;

public final class ObjectWrapper<T> extends IObjectWrapper.Stub {
    private final T wrapped;

    public ObjectWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    /** The wrapped object, or null for null or a wrapper that is not a local ObjectWrapper. */
    public static Object unwrap(IObjectWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        Object local = wrapper.asBinder();
        return local instanceof ObjectWrapper ? ((ObjectWrapper<?>) local).wrapped : null;
    }
}
