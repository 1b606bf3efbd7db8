/*
 * Rebuilds a ConnectionInfo from a parcel of tagged fields read with SafeParcelReader. Fields are
 * matched by id until the object's recorded end, so they may arrive in any order and unknown ids
 * are skipped.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every field keeps its zero or false default when the parcel omits it; a parcel holding
        // only field 5 yields id 0, both flags false and type 0.
        int id = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        int type = 0;
        boolean isTestMode = false;
        boolean isInTestHarness = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    id = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    isTestMode = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    isInTestHarness = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    type = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }

        }
        // Checks that reading stopped exactly at the end given by the object header, which catches
        // a field that ran past the boundary.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionInfo(id, isTestMode, isInTestHarness, type, version);
    }

    @Override
    public final Object[] newArray(int n) {
        return (new ConnectionInfo[n]);
    }
}
