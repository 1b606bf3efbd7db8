/*
 * Binder-facing contract that exposes a ResultCallback and an integer version, and either call may
 * fail with RemoteException.
 */
package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import app.gms.dynamic.ResultCallback;

public interface AccountInterface extends IInterface {
    ResultCallback getCallbacks() throws RemoteException;
    int getVersion() throws RemoteException;

}
