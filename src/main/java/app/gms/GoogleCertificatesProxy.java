/*
 * Client-side binder proxy that turns each GoogleCertificatesApi call into a request parcel, sends
 * it with a fixed transaction code and reads the result from the reply. Every method follows the
 * same order: obtain the request parcel, write the arguments, transact, read the result, then
 * recycle the reply parcel.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.gms.binder.BinderProxy;
import app.gms.binder.ParcelHelper;
import app.gms.common.CertificateRequest;
import app.gms.common.CertificateResponse;
import app.gms.common.PackageInfoRequest;
import app.gms.dynamic.ResultCallback;

public final class GoogleCertificatesProxy extends BinderProxy implements GoogleCertificatesApi{
    GoogleCertificatesProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean verifyCertificate(CertificateRequest request, ResultCallback callback) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeCallback(parcel, callback);
        // Transaction code 5 selects verification on the remote side; codes 5 to 8 must match the
        // receiver's numbering exactly, or a different remote method runs.
        Parcel rep = transactAndRead(5, parcel);
        boolean val = ParcelHelper.readBoolean(rep);
        // The reply is recycled only after the result has been read from it, because recycling
        // hands the parcel back to the pool.
        rep.recycle();
        return val;
    }

    @Override
    public final CertificateResponse getCertificateInfo(PackageInfoRequest request) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        Parcel rep = transactAndRead(8, parcel);
        CertificateResponse val = (CertificateResponse) ParcelHelper.readParcelable(rep, CertificateResponse.CREATOR);
        rep.recycle();
        return val;
    }

    @Override
    public final CertificateResponse getCertificateInfoForPackage(PackageInfoRequest request) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        Parcel rep = transactAndRead(6, parcel);
        CertificateResponse val = (CertificateResponse) ParcelHelper.readParcelable(rep, CertificateResponse.CREATOR);
        rep.recycle();
        return val;
    }

    @Override
    public final boolean isGoogleSigned() throws RemoteException {
        // This call takes no arguments, so the newly obtained request parcel goes straight into
        // the transaction.
        Parcel rep = transactAndRead(7, obtainRequestParcel());
        boolean val = ParcelHelper.readBoolean(rep);
        rep.recycle();
        return val;
    }
}
