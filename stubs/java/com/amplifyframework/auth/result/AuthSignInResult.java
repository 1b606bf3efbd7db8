/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.auth.result;

public class AuthSignInResult {

    private final boolean signedIn;

    public AuthSignInResult(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
