package unnamed;

import com.zendania.naadanchords.model.PostDetail;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the HTML page of one song from its PostDetail, and shifts the chords of such a page.
 * Chords stand in the content and lead tabs as <span class="chord">Am</span>. The YouTube player
 * and the author's picture are only put in when the device is connected.
 */
public class PostPageBuilder {

    private static final String[] SHARPS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] FLATS = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    private static final String NATURALS = "C D EF G A B";
    private static final Pattern CHORD = Pattern.compile("(<span class=\"chord\">)(.*?)(</span>)", Pattern.DOTALL);
    /** A note name at the start of a chord or after the slash of a bass note. */
    private static final Pattern NOTE = Pattern.compile("(^|/)([A-G])([#b]?)");

    private static final String STYLE = "body{font-family:sans-serif;margin:12px;line-height:1.5}"
            + "h1{font-size:1.4em;margin:0 0 8px}"
            + "table.info td{padding:1px 8px 1px 0;vertical-align:top}"
            + "table.info td:first-child{color:#777}"
            + ".content{margin:16px 0;white-space:normal}"
            + ".chord{font-weight:bold;color:#d81b60}"
            + ".lead-tabs{font-family:monospace}"
            + ".youtube iframe{width:100%;aspect-ratio:16/9;border:0}"
            + ".author img{width:32px;height:32px;border-radius:50%;vertical-align:middle;margin-right:8px}"
            + ".stats{color:#777;font-size:.9em}";

    private final PostDetail post;
    private final boolean connected;

    public PostPageBuilder(PostDetail post, boolean connected) {
        this.post = post;
        this.connected = connected;
    }

    public String build() {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>").append(STYLE).append("</style></head><body>");
        html.append("<h1 class=\"title\">").append(text(post.getTitle())).append("</h1>");

        html.append("<table class=\"info\">");
        row(html, "Song", post.getSong());
        row(html, "Music", post.getMusic());
        row(html, "Singers", post.getSingers());
        row(html, "Album", post.getAlbum());
        row(html, "Lyrics", post.getLyrics());
        row(html, "Scale", post.getScale());
        row(html, "Tempo", post.getTempo());
        row(html, "Time signature", post.getTimeSignature());
        row(html, "Capo", post.getCapo());
        html.append("</table>");

        if (connected && !empty(post.getYoutubeId())) {
            html.append("<div class=\"youtube\"><iframe src=\"https://www.youtube.com/embed/")
                    .append(post.getYoutubeId())
                    .append("\" allow=\"autoplay; encrypted-media\" allowfullscreen></iframe></div>");
        }

        html.append("<div class=\"content\">").append(text(post.getContent())).append("</div>");

        if (!empty(post.getLeadTabs())) {
            html.append("<div class=\"lead-tabs\"><h3>Lead tabs</h3>").append(post.getLeadTabs()).append("</div>");
        }

        html.append("<p class=\"author\">");
        if (connected && !empty(post.getAuthorPicture())) {
            html.append("<img src=\"").append(post.getAuthorPicture()).append("\" alt=\"\">");
        }
        html.append("Posted by ").append(text(post.getAuthorName())).append("</p>");

        html.append("<p class=\"stats\">")
                .append(String.format(Locale.US, "Rating %.1f (%d ratings) &middot; %d comments",
                        post.getRating(), post.getRatingCount(), post.getCommentsCount()))
                .append("</p>");
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * Shifts every chord of the page by the given semitones, both its root and a slash bass, and
     * keeps the rest of the chord (m, 7, maj7, sus4...). A chord written with a flat stays in
     * flats; any other chord is written with sharps. E.g. +2 turns D/F# into E/G#, and +1 turns
     * Bb into B and B into C.
     */
    public static String transpose(String html, int semitones) {
        if (html == null || semitones % 12 == 0) {
            return html;
        }
        Matcher chords = CHORD.matcher(html);
        StringBuffer out = new StringBuffer();
        while (chords.find()) {
            Matcher notes = NOTE.matcher(chords.group(2));
            StringBuffer chord = new StringBuffer();
            while (notes.find()) {
                int index = NATURALS.indexOf(notes.group(2));
                boolean flat = notes.group(3).equals("b");
                if (notes.group(3).equals("#")) {
                    index++;
                } else if (flat) {
                    index--;
                }
                int shifted = Math.floorMod(index + semitones, 12);
                notes.appendReplacement(chord,
                        Matcher.quoteReplacement(notes.group(1) + (flat ? FLATS : SHARPS)[shifted]));
            }
            notes.appendTail(chord);
            chords.appendReplacement(out, Matcher.quoteReplacement(chords.group(1) + chord + chords.group(3)));
        }
        chords.appendTail(out);
        return out.toString();
    }

    private static void row(StringBuilder html, String label, String value) {
        if (!empty(value)) {
            html.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>");
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
