/*
 * Declares the certificate queries made over the IGoogleCertificatesApi binder interface:
 * verifying a certificate request with a callback, fetching certificate details for a package
 * request, and a signature check; every call may throw RemoteException.
 */
package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import app.gms.common.CertificateRequest;
import app.gms.common.CertificateResponse;
import app.gms.common.PackageInfoRequest;
import app.gms.dynamic.ResultCallback;

public interface GoogleCertificatesApi extends IInterface {
    boolean verifyCertificate(CertificateRequest request, ResultCallback callback) throws RemoteException;

    CertificateResponse getCertificateInfo(PackageInfoRequest request) throws RemoteException;

    CertificateResponse getCertificateInfoForPackage(PackageInfoRequest request) throws RemoteException;

    boolean isGoogleSigned() throws RemoteException;
}
