/*
 * Hands each GmsClientBase connection failure, with its ConnectionResult untouched, to a
 * FailureListener, so that listener can be registered where a ConnectionFailedListener is
 * required.
 */
package app.gms;

import com.google.android.gms.common.ConnectionResult;

import app.gms.api.FailureListener;

final class ConnectionFailedAdapter implements GmsClientBase.ConnectionFailedListener {
    final FailureListener listener;

    ConnectionFailedAdapter(FailureListener failureListener) {
        super();
        this.listener = failureListener;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.listener.onConnectionFailed(connectionResult);
    }
}
