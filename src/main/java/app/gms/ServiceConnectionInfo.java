/*
 * Parcelable value holding a connection's version, service binder, ConnectionResult and two flags.
 * writeToParcel and ServiceConnectionInfoCreator must use the same field ids, 1 to 5, for a round
 * trip to restore it.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ServiceConnectionInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ServiceConnectionInfo> CREATOR = new ServiceConnectionInfoCreator();
    final int version;
    final IBinder binder;
    private final ConnectionResult connectionResult;
    private final boolean enabled;
    private final boolean active;

    ServiceConnectionInfo(int version, IBinder binder, ConnectionResult connectionResult, boolean enabled, boolean active) {
        super();
        this.version = version;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.enabled = enabled;
        this.active = active;
    }


    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }


    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof ServiceConnectionInfo)) return false;
        final ServiceConnectionInfo obj = (ServiceConnectionInfo) o;
        // Equality uses only the ConnectionResult and the service interface obtained from the
        // binder; version, enabled and active are ignored, so two instances that differ only in
        // those compare equal.
        return this.connectionResult.equals(obj.connectionResult) && ObjectUtils.equal(getService(), obj.getService());
    }

    public final AccountAccessor getService() {
        // Without a binder there is no service, so null is returned instead of calling
        // asInterface.
        return binder == null ? null : AccountAccessor.Stub.asInterface(binder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // The false argument, here and for field 3, tells the writer not to write nulls, so a null
        // binder or result is left out of the parcel and reads back as null.
        SafeParcelWriter.writeIBinder(parcel, 2, this.binder, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.connectionResult, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, this.enabled);
        SafeParcelWriter.writeBoolean(parcel, 5, this.active);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
