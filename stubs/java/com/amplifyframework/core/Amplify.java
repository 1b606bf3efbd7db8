/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.core;

import com.amplifyframework.auth.AuthCategory;

public final class Amplify {

    public static final AuthCategory Auth = new AuthCategory();

    private Amplify() {
    }
}
