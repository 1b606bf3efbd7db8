/*
 * Checks PostPageBuilder directly, without any activity. The static transpose method rewrites only
 * the text inside chord spans. build turns a PostDetail parsed from JSON into HTML whose remote
 * media depend on the connectivity flag passed to the constructor.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zendania.naadanchords.model.PostDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PostPageBuilder;

/**
 * The song page and the chord shifting that both detail screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPageBuilderTest {

    /**
     * Produces the exact span markup that transpose looks for.
     */
    private static String chord(String name) {
        return "<span class=\"chord\">" + name + "</span>";
    }

    private static void assertShift(String from, int semitones, String to) {
        // The assertion message names the input chord and the shift, so a failing case can be told
        // apart from the others.
        assertEquals(from + " " + semitones, chord(to), PostPageBuilder.transpose(chord(from), semitones));
    }

    @Test
    public void transposingShiftsRootAndBassAndKeepsSuffixes() {
        assertShift("Am", 1, "A#m");
        // Both the root and the bass note after the slash move: D plus 2 gives E, and F# plus 2
        // gives G#.
        assertShift("D/F#", 2, "E/G#");
        assertShift("Gmaj7", 2, "Amaj7");
        assertShift("Dsus4", -2, "Csus4");
        assertShift("Eb7", 3, "Gb7");   // written in flats, stays in flats
        // Bb plus 2 lands on C, which needs no accidental in either spelling.
        assertShift("Bb", 2, "C");
        assertShift("B", 1, "C");       // wraps over the twelve names
        assertShift("C", -1, "B");
        // A shift of twelve semitones returns the same chord.
        assertShift("F#m", 12, "F#m");
        // text outside the chord spans is left alone
        assertEquals("Bb is a note " + chord("D"), PostPageBuilder.transpose("Bb is a note " + chord("C"), 2));
    }

    @Test
    public void youtubeAndAuthorPictureOnlyWhenConnected() {
        // The chord span's quotes are escaped for JSON; the trailing x checks that text right
        // after a span survives unchanged.
        PostDetail post = new Gson().fromJson("{\"title\":\"Kaatrin Mozhi\",\"song\":\"Kaatrin Mozhi\","
                + "\"capo\":\"Capo 2\",\"youtubeId\":\"ab12\",\"authorName\":\"Meera\","
                + "\"authorPicture\":\"http://host/meera.png\",\"content\":\"" + chord("G").replace("\"", "\\\"")
                + "x\",\"rating\":4.5,\"ratingCount\":2,\"commentsCount\":3}", PostDetail.class);

        // true means connected: the YouTube embed URL built from the id and the author picture URL
        // are included.
        String online = new PostPageBuilder(post, true).build();
        assertTrue(online.contains("https://www.youtube.com/embed/ab12"));
        assertTrue(online.contains("http://host/meera.png"));
        assertTrue(online.contains("Capo 2"));
        assertTrue(online.contains(chord("G") + "x"));
        // Rating, rating count and comment count are rendered on one line, separated by a middle
        // dot.
        assertTrue(online.contains("Rating 4.5 (2 ratings) &middot; 3 comments"));

        // Offline, the remote embed and picture are left out, but the author's name still appears.
        String offline = new PostPageBuilder(post, false).build();
        assertFalse(offline.contains("youtube.com"));
        assertFalse(offline.contains("meera.png"));
        assertTrue(offline.contains("Meera"));
    }
}
