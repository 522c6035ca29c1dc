/*
 * Parcelable creator that rebuilds ElementState objects from a Parcel and allocates typed
 * ElementState arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new ElementState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ElementState[size];
    }
}
