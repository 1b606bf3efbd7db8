/*
 * Passes GmsClientBase connection callbacks on unchanged to a ConnectionCallbacksHolder, so the
 * holder can be used wherever a GmsClientBase.ConnectionCallbacks is required.
 */
package app.gms;

import android.os.Bundle;

import app.gms.api.ConnectionCallbacksHolder;

final class ConnectionCallbacksAdapter implements GmsClientBase.ConnectionCallbacks {
    final ConnectionCallbacksHolder callbacks;
    ConnectionCallbacksAdapter(ConnectionCallbacksHolder connectionCallbacksHolder) {
        super();
        this.callbacks = connectionCallbacksHolder;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.callbacks.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int n) {
        this.callbacks.onConnectionSuspended(n);
    }
}
