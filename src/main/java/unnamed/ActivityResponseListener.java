package unnamed;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import androidx.webkit.WebViewAssetLoader;

import com.android.volley.Response;
import com.zendania.naadanchords.GetPremium;
import com.zendania.naadanchords.MainActivity;
import com.zendania.naadanchords.PostDetailActivity;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.model.PostDetail;

/**
 * The post has arrived: its page goes into the WebView, and the chord controls get their work.
 * The built page is kept, so that transposing shifts the chords of the page as it came.
 */
public class ActivityResponseListener implements Response.Listener<PostDetail> {

    /** The asset loader's host, so that the page's /assets/ and /res/ paths are served locally. */
    private static final String BASE_URL = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN + "/";

    private final PostDetailActivity activity;
    private String page;
    private int transposeLevel;

    public ActivityResponseListener(int code, PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PostDetail post) {
        activity.postAuthorId = post.getUserName();
        activity.updateStars(activity.pendingRating);
        activity.findViewById(R.id.netErrorContainer).setVisibility(View.GONE);
        page = new PostPageBuilder(post, true).build();
        activity.webView.getSettings().setJavaScriptEnabled(true);
        transpose(0);

        activity.findViewById(R.id.transposeDown).setOnClickListener(v -> transpose(-1));
        activity.findViewById(R.id.transposeUp).setOnClickListener(v -> transpose(1));
        activity.findViewById(R.id.scrollUp).setOnClickListener(v -> activity.adjustScrollSpeed(false));
        activity.findViewById(R.id.scrollDown).setOnClickListener(v -> activity.adjustScrollSpeed(true));
        activity.findViewById(R.id.getAutoscroll).setOnClickListener(v -> {
            Intent intent = new Intent(activity, GetPremium.class);
            intent.putExtra("title", activity.getString(R.string.detail_autoscroll_premium));
            intent.putExtra("source", "PostDetailActivity");
            activity.startActivity(intent);
        });
        // Auto-scroll comes with the subscription; everyone else is offered it instead.
        int scrollControls = MainActivity.isAdFree ? View.VISIBLE : View.GONE;
        activity.scrollLabel.setVisibility(scrollControls);
        activity.findViewById(R.id.scrollUp).setVisibility(scrollControls);
        activity.findViewById(R.id.scrollDown).setVisibility(scrollControls);
        activity.findViewById(R.id.getAutoscroll).setVisibility(MainActivity.isAdFree ? View.GONE : View.VISIBLE);
    }

    /** Moves the transposition by step semitones (wrapping at an octave) and shows the page so. */
    private void transpose(int step) {
        transposeLevel = (transposeLevel + step) % 12;
        activity.webView.loadDataWithBaseURL(BASE_URL, PostPageBuilder.transpose(page, transposeLevel),
                "text/html", "utf-8", null);
        String label = activity.getString(R.string.detail_transpose);
        if (transposeLevel != 0) {
            label += "<sup><font color='" + activity.getAccentColorHex() + "'> " + (transposeLevel > 0 ? "+" : "")
                    + transposeLevel + "</font></sup>";
        }
        activity.transposeLabel.setText(Html.fromHtml(label));
    }
}
