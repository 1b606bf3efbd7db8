/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.auth;

public class AuthUser {

    private final String username;

    public AuthUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
