/*
 * Sends a GetServiceRequest together with a GmsCallbacks binder to a remote IGmsServiceBroker in
 * one binder transaction, and throws remote failures on without declaring them.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceBrokerProxy implements ServiceBroker {
    private final IBinder binder;

    ServiceBrokerProxy(IBinder binder) {
        super();
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final void requestService(GmsCallbacks callbacks, GetServiceRequest request) {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            IBinder binder;
            if (callbacks != null) {
                binder = callbacks.asBinder();
            } else {
                binder = null;
            }
            parcel.writeStrongBinder(binder);
            // A leading 1 or 0 tells the receiver whether a request object follows, so a null
            // request is sent as the single int 0.
            if (request != null) {
                parcel.writeInt(1);
                GetServiceRequestCreator.writeToParcel(request, parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            this.binder.transact(46, parcel, parcel2, 0);
            // Rethrows any exception the remote side wrote into the reply.
            parcel2.readException();
        } catch (RemoteException e) {
            // the method declares no checked exceptions, so the remote failure is passed on unchanged
            throw sneakyThrow(e);
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }

    /**
     * The cast to T is unchecked because of generic erasure, so a checked exception leaves the
     * method without being declared; the RuntimeException return type only lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
