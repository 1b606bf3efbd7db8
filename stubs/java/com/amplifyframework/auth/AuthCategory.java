/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.auth;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers at once, on the calling thread. An account is a user name, a password and its
 * attributes; signUp adds one, signIn makes it the current user, signOut clears that.
 */
public class AuthCategory {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<AuthUserAttribute>> attributes = new HashMap<>();
    private String currentUser;

    /**
     * Here signUp takes the attribute list and passes back the user name, where the library takes
     * sign-up options and passes back an AuthSignUpResult.
     */
    public synchronized void signUp(String username, String password, List<AuthUserAttribute> userAttributes,
                                    Consumer<String> onSuccess, Consumer<AuthException> onError) {
        if (passwords.containsKey(username)) {
            onError.accept(new AuthException("User already exists"));
            return;
        }
        passwords.put(username, password);
        attributes.put(username, new ArrayList<>(userAttributes));
        onSuccess.accept(username);
    }

    public synchronized void signIn(String username, String password,
                                    Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        if (password == null || !password.equals(passwords.get(username))) {
            onError.accept(new AuthException("Incorrect username or password"));
            return;
        }
        currentUser = username;
        onSuccess.accept(new AuthSignInResult(true));
    }

    public synchronized void signOut(Consumer<Boolean> onComplete) {
        currentUser = null;
        onComplete.accept(true);
    }

    public synchronized void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        onSuccess.accept(new AuthSession(currentUser != null));
    }

    public synchronized void fetchUserAttributes(Consumer<List<AuthUserAttribute>> onSuccess, Consumer<AuthException> onError) {
        if (currentUser == null) {
            onError.accept(new AuthException("Not signed in"));
            return;
        }
        onSuccess.accept(new ArrayList<>(attributes.get(currentUser)));
    }

    public synchronized AuthUser getCurrentUser() {
        return currentUser == null ? null : new AuthUser(currentUser);
    }
}
