/*
 * Decodes a SignInRequest from a parcel of tagged fields, reading fields 1 to 4 by id, so their
 * order in the parcel does not matter, and skipping unknown ids.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int flags = 0;
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        // Absent fields keep these defaults; a parcel with no field 1 produces version 0, not the
        // 2 set by the public SignInRequest constructor.
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // Nested parcelables are built by their own CREATOR from the bytes within this
                    // field's length.
                    account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                case 3:
                    flags = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }

        }
        // Throws if reading did not stop exactly at the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInRequest(version, account, flags, signInAccount);
    }

    @Override
    public final Object[] newArray(int n) {
        return (new SignInRequest[n]);
    }
}
