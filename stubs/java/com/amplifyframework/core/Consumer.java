/* Stand-in for the Amplify sign-in library (not served here): users are kept in memory. */
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
