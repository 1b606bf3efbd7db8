/*
 * Receives incoming binder transactions on the IGmsCallbacks interface. Each supported transaction
 * code becomes a call to onServiceComplete, onBundleReceived or onServiceResponse, which
 * subclasses supply. A handled call then gets a reply with no exception written.
 */
package app.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.gms.binder.BinderStub;
import app.gms.binder.ParcelHelper;

public abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks{
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags){
        int statusCode;
        // Codes 1 to 3 each read a status int first and then their own arguments, in the exact
        // order the sender wrote them; reading them in a different order would misparse the
        // parcel.
        switch(code) {
            case 1:
                statusCode = parcel.readInt();
                IBinder binder = parcel.readStrongBinder();
                Bundle bundle = (Bundle)ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.checkEnd(parcel);
                onServiceComplete(statusCode, binder, bundle);
                break;
            case 2:
                statusCode = parcel.readInt();
                Bundle bundle2 = (Bundle)ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.checkEnd(parcel);
                onBundleReceived(statusCode, bundle2);
                break;
            case 3:
                statusCode = parcel.readInt();
                IBinder binder2 = parcel.readStrongBinder();
                ServiceResponse response = (ServiceResponse)ParcelHelper.readParcelable(parcel, ServiceResponse.CREATOR);
                ParcelHelper.checkEnd(parcel);
                onServiceResponse(statusCode, binder2, response);
                break;
            default:
                // An unrecognised code returns false, so the transaction is reported as not
                // handled and no reply is written.
                return false;
        }

        reply.writeNoException();
        return true;
    }}
