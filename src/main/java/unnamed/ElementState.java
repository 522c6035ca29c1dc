/*
 * Holds one element's saved display state: title, scale, visibility, color, label, order and tag.
 * It copies that state into an Android Parcel and reads it back out, and CREATOR rebuilds
 * instances from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ElementState implements Parcelable {
    public static final Creator<ElementState> CREATOR = new ParcelCreator();

    public String title;
    public float scale;
    public boolean visible;
    public int color;
    public String label;
    public int order;
    public String tag;

    public ElementState() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later read.
     */
    public ElementState(Parcel in) {
        this.title = in.readString();
        this.scale = in.readFloat();
        this.visible = in.readByte() != 0;
        this.color = in.readInt();
        this.label = in.readString();
        this.order = in.readInt();
        this.tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeFloat(this.scale);
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeInt(this.color);
        dest.writeString(this.label);
        dest.writeInt(this.order);
        dest.writeString(this.tag);
    }
}
