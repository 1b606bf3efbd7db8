package unnamed;

/**
 * Receives the answer of a comment or rating call to the server.
 */
public interface ServiceCallback<T> {
    void onResult(T result);
}
