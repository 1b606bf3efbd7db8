/*
 * Turns an IBinder into a GoogleCertificatesApi: a binder whose local interface already implements
 * the API is used directly, and any other binder is wrapped in a GoogleCertificatesProxy.
 */
package app.gms;

import android.os.IBinder;
import android.os.IInterface;

import app.gms.binder.BinderStub;

public abstract class GoogleCertificatesStub extends BinderStub implements GoogleCertificatesApi{
    public static GoogleCertificatesApi asInterface(IBinder remote) {
        if(remote == null) {
            // A null binder yields null rather than a proxy.
            return null;
        } else {
            IInterface iInterface = remote.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            return iInterface instanceof GoogleCertificatesApi ? (GoogleCertificatesApi)iInterface : new GoogleCertificatesProxy(remote);
        }
    }

    protected GoogleCertificatesStub() {
        super(null);
    }
}
