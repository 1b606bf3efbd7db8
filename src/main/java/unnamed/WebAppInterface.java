package unnamed;

import com.zendania.naadanchords.SavedPostDetail;

/**
 * The object SavedPostDetail puts in its page as "Interface"; the page PostPageBuilder builds
 * calls nothing on it.
 */
public class WebAppInterface {

    public WebAppInterface(SavedPostDetail activity) {
    }
}
