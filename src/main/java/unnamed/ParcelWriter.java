/*
 * Reads and writes tagged fields in a Parcel. Each field starts with two ints, its total size and
 * its key, followed by its data. writeTag opens a field and first closes the previous one;
 * closeTag writes the size back into that header. seekTag walks headers from cursor up to
 * endPosition to put the parcel at a key's data. fork makes a nested instance at the current
 * position, with a prefix indented two more spaces.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Parcel 写入器
 */
public class ParcelWriter extends ParcelableBridge {
    public final Parcel parcel;
    public final String prefix;
    public final int endPosition;
    public final int startPosition;

    /**
     * Maps each key to the parcel position of its header.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public int currentKey = -1;
    public int cursor = 0;

    public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String prefix) {
        this.parcel = parcel;

        this.startPosition = startPosition;
        this.endPosition = endPosition;
        cursor = startPosition;

        this.prefix = prefix;
    }

    @Override
    public void writeTag(int key) {

        closeTag();

        currentKey = key;
        offsets.put(key, parcel.dataPosition());
        // Size placeholder, written over by closeTag.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    @Override
    public void closeTag() {
        if (currentKey >= 0){
            int offset = offsets.get(currentKey);
            int current = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The size includes the 8-byte header, e.g. a header at 100 with data ending at 140
            // stores 40.
            parcel.writeInt(current - offset);

            parcel.setDataPosition(current);
        }
    }

    @Override
    public ParcelableBridge fork() {
        // Before any seek the child keeps this instance's end; after a seek, cursor marks the end
        // of the found field.
        return new ParcelWriter(parcel,
                parcel.dataPosition(),
                cursor == startPosition ? endPosition : cursor,
                Util.appendTwo(new StringBuilder(), prefix, "  "));
    }

    @Override
    public String readStringValue() {
        return parcel.readString();
    }


    @Override

    public boolean seekTag(int target) {
        int index = -1;
        // 逐个读取字段头（长度、键），直到找到目标键
        for (; cursor < endPosition; ) {
            parcel.setDataPosition(cursor);
            int size = parcel.readInt();
            int key = parcel.readInt();
            cursor += size;
            if (key == target) {
                index = parcel.dataPosition();
                break;
            }
        }
        // When the key is not found, cursor has passed every remaining field, so later seeks on
        // this instance find nothing.
        if (index == -1) {
            return false;
        }
        parcel.setDataPosition(index);
        return true;
    }
}
