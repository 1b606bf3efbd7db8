/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework;

public class AmplifyException extends Exception {

    public AmplifyException(String message) {
        super(message);
    }
}
