/*
 * Declares only abstract methods and holds no state, so every parcel behaviour comes from a
 * subclass; fork returns another bridge of this same abstract type.
 */
package unnamed;

/**
 * Tagged field access on a parcel: a field is opened with writeTag, closed with closeTag and found
 * again with seekTag.
 */
public abstract class ParcelableBridge {
    public abstract void writeTag(int key);

    public abstract void closeTag();

    public abstract ParcelableBridge fork();

    public abstract String readStringValue();

    public abstract boolean seekTag(int key);
}
