/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {

    public AuthException(String message) {
        super(message);
    }
}
