/*
 * Rebuilds a ValueData from a parcel of nine tagged fields: three ints, two longs, two strings and
 * two more ints. They are read by id until the object's end and passed to the constructor in id
 * order.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValueDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String valueType = null;
        String fName = null;
        long firstId = 0;
        long secondId = 0;
        int id = 0;
        int intValueType = 0;
        int count = 0;
        int index = 0;
        // Unlike the other fields, display defaults to -1, so a parcel without field 9 gives -1
        // rather than 0; the other ints and the longs default to 0 and the strings to null.
        int display = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    id = SafeParcelReader.readInt(parcel, header);
                    // continue has the same effect as break here, since nothing follows the switch
                    // inside the loop.
                    continue;
                case 2:
                    intValueType = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 3:
                    count = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 4:
                    firstId = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 5:
                    secondId = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 6:
                    fName = SafeParcelReader.createString(parcel, header);
                    continue;
                case 7:
                    valueType = SafeParcelReader.createString(parcel, header);
                    continue;
                case 8:
                    index = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 9:
                    display = SafeParcelReader.readInt(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    // Unknown ids are skipped using the length in their header, so a sender that
                    // adds extra fields still decodes.
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ValueData(id, intValueType, count, firstId, secondId, fName, valueType, index, display);
    }

    @Override
    public final Object[] newArray(int n) {
        return (new ValueData[n]);
    }
}
