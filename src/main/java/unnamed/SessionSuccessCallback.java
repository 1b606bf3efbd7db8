package unnamed;

import android.util.Log;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.core.Amplify;
import com.zendania.naadanchords.MainActivity;

/**
 * The drawer follows the session: a signed-in user's attributes go to applyUserAttributes, else
 * the login item shows. The menu is changed on the UI thread.
 */
public class SessionSuccessCallback implements com.amplifyframework.core.Consumer<AuthSession> {

    private final MainActivity activity;

    public SessionSuccessCallback(MainActivity activity, int code) {
        this.activity = activity;
    }

    @Override
    public void accept(AuthSession session) {
        activity.authSession = session;
        if (!session.isSignedIn()) {
            activity.runOnUiThread(() -> activity.updateNavigationMenu(false));
            return;
        }
        String username = Amplify.Auth.getCurrentUser().getUsername();
        Amplify.Auth.fetchUserAttributes(
                attributes -> activity.runOnUiThread(() -> activity.applyUserAttributes(username, attributes)),
                error -> Log.e("MainActivity", "Could not fetch user attributes", error));
    }
}
