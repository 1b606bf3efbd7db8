/*
 * Parcelable sign-in request that carries an account, an int of flags and a GoogleSignInAccount,
 * tagged with a version that the public constructor sets to 2.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    private final int flags;
    private final GoogleSignInAccount signInAccount;
    private final Account account;
    final int version;

    SignInRequest(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
        super();
        this.version = version;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        // Because nulls are not written, a null account or sign-in account is left out and reads
        // back as null.
        SafeParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, this.flags);
        SafeParcelWriter.writeParcelable(parcel, 4, signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public SignInRequest(Account account, int flags, GoogleSignInAccount signInAccount) {
        this(2, account, flags, signInAccount);
    }

}
