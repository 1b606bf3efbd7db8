/*
 * Reads a ServiceConnectionInfo back from a parcel of tagged fields. Ids are matched in whatever
 * order they appear and unknown ids are skipped, and the object is built once its recorded end is
 * reached.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceConnectionInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end position bounds the loop, so fields of a following object in the same
        // parcel are not consumed.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean enabled = false;
        boolean active = false;
        int version = 0;
        IBinder binder = null;
        // The binder and result stay null, and the int and flags stay zero or false, when their
        // fields are absent, as happens when the writer left out a null binder.
        ConnectionResult connectionResult = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    active = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }

        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceConnectionInfo(version, binder, connectionResult, enabled, active);
    }

    @Override
    public final Object[] newArray(int n) {
        return (new ServiceConnectionInfo[n]);
    }
}
