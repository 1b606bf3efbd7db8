package unnamed;

/**
 * The answer to a like or unlike; the list was already redrawn, so nothing is left to do.
 */
public class LikeResultCallback implements ServiceCallback<Boolean> {

    public LikeResultCallback(int code) {
    }

    @Override
    public void onResult(Boolean result) {
    }
}
