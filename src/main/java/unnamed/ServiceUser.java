package unnamed;

import com.amplifyframework.auth.AuthUser;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;

/**
 * The signed-in user as the comment and rating services send it: the user name (the preferred
 * user name when there is one, as the detail screens take it), the display name and the picture.
 */
class ServiceUser {

    String userName;
    String displayName;
    String picture;

    /** Gives null when nobody is signed in. */
    static void fetch(ServiceCallback<ServiceUser> callback) {
        AuthUser user = Amplify.Auth.getCurrentUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        Amplify.Auth.fetchUserAttributes(
                attrs -> {
                    ServiceUser result = new ServiceUser();
                    result.userName = user.getUsername();
                    for (AuthUserAttribute attr : attrs) {
                        if (attr.getKey().equals(AuthUserAttributeKey.preferredUsername())) {
                            result.userName = attr.getValue();
                        } else if (attr.getKey().equals(AuthUserAttributeKey.name())) {
                            result.displayName = attr.getValue();
                        } else if (attr.getKey().equals(AuthUserAttributeKey.picture())) {
                            result.picture = attr.getValue();
                        }
                    }
                    if (result.displayName == null) {
                        result.displayName = result.userName;
                    }
                    callback.onResult(result);
                },
                error -> callback.onResult(null));
    }
}
