/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.auth;

public final class AuthUserAttributeKey {

    private final String keyString;

    private AuthUserAttributeKey(String keyString) {
        this.keyString = keyString;
    }

    /**
     * Only these three keys exist here, while the library's class offers more, such as email.
     */
    public static AuthUserAttributeKey name() {
        return new AuthUserAttributeKey("name");
    }

    public static AuthUserAttributeKey preferredUsername() {
        return new AuthUserAttributeKey("preferred_username");
    }

    public static AuthUserAttributeKey picture() {
        return new AuthUserAttributeKey("picture");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AuthUserAttributeKey && ((AuthUserAttributeKey) other).keyString.equals(keyString);
    }

    @Override
    public int hashCode() {
        return keyString.hashCode();
    }
}
