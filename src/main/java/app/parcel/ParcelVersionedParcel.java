package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import app.collection.LookupMap;
import app.text.TextHelper;

/**
 * Writes and reads fields as records of a size int, an id int and the field's data, so a reader
 * can skip fields it does not know.
 */
public class ParcelVersionedParcel extends ParcelBase {
    public final int endOffset;
    public final Parcel parcel;
    public final String prefix;
    public final SparseIntArray positionIndex = new SparseIntArray();
    public int pendingStart = -1;
    public final int startOffset;
    public int readOffset = 0;
    public int currentKey = -1;


    /**
     * Covers the parcel from its current position to its end, with an empty prefix and fresh
     * method caches.
     */
    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new LookupMap<String, Method>(), new LookupMap<String, Method>(), new LookupMap<String, Class>());
    }
    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix, LookupMap<String, Method> methods, LookupMap<String, Method> writeMethods, LookupMap<String, Class> readers) {
        super(methods, writeMethods, readers);
        this.parcel = parcel;
        this.startOffset = start;
        this.endOffset = end;
        this.readOffset = this.startOffset;
        this.prefix = prefix;
    }

    // Writes the size of the field that is still open in front of its data
    @Override
    public void finishField() {
        // A negative pending start means no field has been opened yet, so nothing is patched.
        int i = this.pendingStart;
        if (i >= 0) {
            int value = this.positionIndex.get(i);
            int size = this.parcel.dataPosition();
            // Goes back to the size slot that startField reserved, writes the record length, then
            // returns to the end so later writes append. A field opened at 100 and closed at 120
            // gets size 20, which counts the size and id ints as well.
            this.parcel.setDataPosition(value);
            this.parcel.writeInt(size - value);
            this.parcel.setDataPosition(size);
        }
    }

    @Override
    public ParcelBase createNested() {
        Parcel parcel = this.parcel;
        // The nested view starts at the current write position and ends at the current read
        // offset, or at this parcel's end when nothing has been read. Its prefix is this one plus
        // two spaces.
        return new ParcelVersionedParcel(parcel, parcel.dataPosition(),  this.readOffset == this.startOffset ? this.endOffset : this.readOffset, TextHelper.appendAll(new StringBuilder(), this.prefix, "  "), this.readMethods, this.writeMethods, this.readers);
    }

    @Override
    public boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        // A length of -1 marks a null array, matching writeByteArray.
        int b = this.parcel.readInt();
        if (b < 0) {
            return null;
        }
        byte[] a = new byte[b];
        this.parcel.readByteArray(a);
        return a;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    // Skips forward field by field until the given field id is reached
    @Override
    public boolean seekField(int i) {
        while (true) {
            int i2 = this.readOffset;
            // At the end of the range, the answer depends only on whether the last record read was
            // the requested one.
            if (i2 >= this.endOffset) {
                return this.currentKey == i;
            }
            int i3 = this.currentKey;
            if (i3 == i) {
                return true;
            }
            // Ids are compared as decimal strings, so 10 sorts before 9. The scan stops once it
            // has passed the requested id in that order.
            if (String.valueOf(i3).compareTo(String.valueOf(i)) > 0) {
                return false;
            }
            // Each record starts with its total length and then its id, so adding the length jumps
            // to the next record.
            this.parcel.setDataPosition(this.readOffset);
            int readInt = this.parcel.readInt();
            this.currentKey = this.parcel.readInt();
            this.readOffset += readInt;
        }
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return this.parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void startField(int i) {
        // Closes any field still open before reserving a new record.
        finishField();
        this.pendingStart = i;
        this.positionIndex.put(this.pendingStart, this.parcel.dataPosition());
        // Placeholder for the size, which finishField overwrites.
        this.parcel.writeInt(0);
        this.parcel.writeInt(i);
    }

    @Override
    public void writeBoolean(boolean z) {
        // Booleans are stored as a full int, and readBoolean treats any nonzero value as true.
        this.parcel.writeInt(z ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bArr) {
        if (bArr != null) {
            this.parcel.writeInt(bArr.length);
            this.parcel.writeByteArray(bArr);
            return;
        }
        // -1 stands for null so readByteArray can return null.
        this.parcel.writeInt(-1);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public void writeInt(int i) {
        this.parcel.writeInt(i);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(String str) {
        this.parcel.writeString(str);
    }
}
