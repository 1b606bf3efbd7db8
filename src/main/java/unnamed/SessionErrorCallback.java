package unnamed;

import android.util.Log;

import com.amplifyframework.auth.AuthException;

/**
 * The session could not be fetched; the drawer stays as it is.
 */
public class SessionErrorCallback implements com.amplifyframework.core.Consumer<AuthException> {

    public SessionErrorCallback(int code) {
    }

    @Override
    public void accept(AuthException error) {
        Log.e("MainActivity", "Could not fetch the auth session", error);
    }
}
