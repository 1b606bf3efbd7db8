package unnamed;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.zendania.naadanchords.GetPremium;
import com.zendania.naadanchords.R;
import com.zendania.naadanchords.SavedPostDetail;
import com.zendania.naadanchords.model.Comment;

/**
 * Clicks on SavedPostDetail's controls; the code tells the control: 0 transpose down, 1 submit
 * comment, 2 retry comments, 3 to 7 the stars, 8 transpose up, 9 clear rating, 10 and 11 scroll
 * faster and slower, 12 get auto-scroll, 13 composer click, 14 cancel composer.
 */
public class DetailClickListener implements View.OnClickListener {

    private final SavedPostDetail activity;
    private final int code;

    public DetailClickListener(SavedPostDetail activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                transpose(-1);
                break;
            case 8:
                transpose(1);
                break;
            case 1:
                submitComment();
                break;
            case 2:
                activity.loadComments();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                activity.ratePost(code - 2);
                break;
            case 9:
                activity.ratePost(0);
                break;
            case 10:
                activity.adjustScrollSpeed(true);
                break;
            case 11:
                activity.adjustScrollSpeed(false);
                break;
            case 12:
                Intent intent = new Intent(activity, GetPremium.class);
                intent.putExtra("title", activity.getString(R.string.detail_autoscroll_premium));
                intent.putExtra("source", "SavedPostDetail");
                activity.startActivity(intent);
                break;
            case 13:
                if (activity.composerActions != null) {
                    activity.composerActions.setVisibility(View.VISIBLE);
                }
                break;
            case 14:
                // The text is cleared before the focus goes, so the focus listener hides the buttons.
                activity.commentInput.setText("");
                activity.commentInput.clearFocus();
                if (activity.composerActions != null) {
                    activity.composerActions.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shifts the level by one semitone (back to 0 after twelve steps either way), shows it in the
     * label and loads the page again with every chord shifted from the page as first built.
     */
    private void transpose(int step) {
        activity.transposeLevel = (activity.transposeLevel + step) % 12;
        String label = activity.getString(R.string.detail_transpose);
        if (activity.transposeLevel != 0) {
            label += "<sup><font color='" + activity.getAccentColorHex() + "'> "
                    + (activity.transposeLevel > 0 ? "+" : "") + activity.transposeLevel + "</font></sup>";
        }
        activity.transposeLabel.setText(Html.fromHtml(label));
        if (activity.pageHtml != null) {
            activity.webView.loadDataWithBaseURL("https://www.songsite.example/",
                    PostPageBuilder.transpose(activity.pageHtml, activity.transposeLevel), "text/html", "utf-8", null);
        }
    }

    /** A signed-out user is sent to sign in; blank text only raises a toast. */
    private void submitComment() {
        if (!activity.isLoggedIn) {
            activity.onLoginRequired();
            return;
        }
        String text = activity.commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(activity, R.string.comment_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.commentService.postComment(activity.postId, text, null, new ServiceCallback<Comment>() {
            @Override
            public void onResult(Comment result) {
                if (result == null) {
                    Toast.makeText(activity, R.string.detail_comment_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.comments.add(result);
                activity.commentInput.setText("");
                activity.commentInput.clearFocus();
                activity.updateCommentCount();
            }
        });
    }
}
