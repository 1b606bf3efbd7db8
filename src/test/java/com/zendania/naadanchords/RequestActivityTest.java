/*
 * Exercises the song request form in RequestActivity against the stub server. A valid submission
 * is stored by the server and replaced by a success view. Invalid fields are flagged one at a
 * time, in the order name, email, message, and nothing is sent. A network failure shows an error
 * view whose retry brings the form back. setUp builds and resumes a new activity for each test.
 */
package com.zendania.naadanchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

    private ApiServer server;
    private ActivityController<RequestActivity> controller;
    private RequestActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // setup() runs create, start and resume, so the form views and their click listeners
        // exist.
        controller = Robolectric.buildActivity(RequestActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Sets all three fields on every call, so each step in a test states the whole form and
     * replaces the earlier input.
     */
    private void fill(String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.input_name)).setText(name);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_message)).setText(message);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void validFormReachesTheServerAndShowsSuccess() {
        fill("Asha", "asha@example.com", "Please add Kaattu Kuyile");
        activity.findViewById(R.id.submit_button).performClick();
        // The request completes outside the test thread; the success view appearing is the sign
        // that the server answered.
        TestSupport.waitFor(() -> shown(R.id.successContainer));
        assertEquals(1, server.songRequests().size());
        // The server keeps the JSON body it received, so the fields are read back by key.
        JsonObject stored = server.songRequests().get(0);
        assertEquals("Asha", stored.get("name").getAsString());
        assertEquals("Please add Kaattu Kuyile", stored.get("message").getAsString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        // A name of only spaces counts as empty, and the email field has no error yet because
        // checking stops at the first bad field.
        fill("  ", "not-an-email", "");
        activity.findViewById(R.id.submit_button).performClick();
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getError());
        assertNull(((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError());

        // With the name valid, the email is checked next and gets the invalid-email message.
        fill("Asha", "not-an-email", "");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.err_msg_email),
                ((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError().toString());

        // A message of only a space is also rejected; the form stays visible and the server has
        // received nothing.
        fill("Asha", "asha@example.com", " ");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.err_msg_message),
                ((TextInputLayout) activity.findViewById(R.id.input_layout_message)).getError().toString());
        assertTrue(shown(R.id.requestForm));
        assertEquals(0, server.songRequests().size());

        // The up button, android.R.id.home, finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedPostShowsErrorAndRetryBringsTheFormBack() {
        fill("Asha", "a@b.co", "song");
        // The server is stopped before submitting, so the post fails.
        server.stop();
        try {
            activity.findViewById(R.id.submit_button).performClick();
            TestSupport.waitFor(() -> shown(R.id.errorContainer));
        } finally {
            // Restarted in finally so later tests find a running server; the returned instance is
            // not kept because this test makes no further server calls.
            ApiServer.startDefault();
        }
        // The retry is checked right away, with no wait: the form is visible again and the error
        // view is gone.
        activity.findViewById(R.id.netErrorRetry).performClick();
        assertTrue(shown(R.id.requestForm));
        assertEquals(View.GONE, activity.findViewById(R.id.errorContainer).getVisibility());
    }
}
