/*
 * Amplify passes the current session to accept, which first stores the signed-in flag on the
 * activity; only a signed-in session goes on to fetch the user's attributes. runOnUiThread then
 * hands them, with the current user name, to applyUserAttributes whatever thread Amplify answers
 * on. A failed fetch is only logged by AuthErrorCallback.
 */
package unnamed;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.zendania.naadanchords.SavedPostDetail;

import java.util.List;

/**
 * The sign-in state for SavedPostDetail; a signed-in user's attributes go to applyUserAttributes.
 */
public class AuthSessionCallback implements Consumer<AuthSession> {

    private final SavedPostDetail activity;

    public AuthSessionCallback(SavedPostDetail activity, int code) {
        this.activity = activity;
    }

    @Override
    public void accept(AuthSession session) {
        activity.isLoggedIn = session.isSignedIn();
        if (activity.isLoggedIn) {
            Amplify.Auth.fetchUserAttributes(new Consumer<List<AuthUserAttribute>>() {
                @Override
                public void accept(List<AuthUserAttribute> attributes) {
                    activity.runOnUiThread(() -> activity.applyUserAttributes(Amplify.Auth.getCurrentUser().getUsername(), attributes));
                }
            }, new AuthErrorCallback(8));
        }
    }
}
