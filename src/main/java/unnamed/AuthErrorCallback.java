package unnamed;

import android.util.Log;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.core.Consumer;

/**
 * A failed sign-in check leaves the screen signed out; the cause is only logged.
 */
public class AuthErrorCallback implements Consumer<AuthException> {

    public AuthErrorCallback(int code) {
    }

    @Override
    public void accept(AuthException error) {
        Log.w("SavedPostDetail", "auth check failed", error);
    }
}
