/*
 * Shows a song-request form with name, email and message fields, checks them one at a time on
 * submit, and posts them as JSON to the API's /request endpoint. onCreate looks up the views,
 * stores the inputs and their layouts in fields, and wires the submit, close and retry buttons to
 * RequestClickListener with different indices. submitForm reads those fields, so it relies on
 * onCreate having run first. While the request is pending only the progress bar is visible, and
 * RequestSuccessListener and RequestErrorListener are handed the progress bar and the container
 * each one may show.
 */
package com.zendania.naadanchords;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendania.naadanchords.analytics.Analytics;
import com.zendania.naadanchords.model.RequestForm;
import com.zendania.naadanchords.volley.NetworkRequestQueue;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;

import unnamed.RequestClickListener;
import unnamed.RequestErrorListener;
import unnamed.RequestSuccessListener;

public class RequestActivity extends AppCompatActivity {

  public static final int DEFAULT_FLAG = 0;
  public EditText nameInput;
  public EditText emailInput;
  public EditText messageInput;
  public TextInputLayout nameLayout;
  public TextInputLayout emailLayout;
  public TextInputLayout messageLayout;

  /**
   * The keyboard mode changes only when the view actually took focus, so a refused focus request
   * leaves the window's soft input mode as it was.
   */
  public final void focusView(View view) {
    if (view.requestFocus()) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  public final void submitForm() {
    final ProgressBar progressBar = findViewById(R.id.progressBar);
    final LinearLayout requestForm = findViewById(R.id.requestForm);
    final LinearLayout errorContainer = findViewById(R.id.errorContainer);
    final LinearLayout successContainer = findViewById(R.id.successContainer);

    // Hides the keyboard before validation; any exception here is only printed, so validation
    // still runs.
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      View currentFocus = this.getWindow().getCurrentFocus();
      if (currentFocus != null) {
        IBinder windowToken = currentFocus.getWindowToken();
        if (windowToken != null && inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

    // Fields are checked in the order name, email, message, and only the first failing one gets an
    // error and focus; with an empty name, for example, the email and message layouts keep
    // whatever error state they had from an earlier attempt.
    if (this.nameInput.getText().toString().trim().isEmpty()) {
      this.nameLayout.setError(this.getString(R.string.err_msg_name));
      this.focusView(this.nameInput);
    } else {
      this.nameLayout.setErrorEnabled(false);
      String email = this.emailInput.getText().toString().trim();
      // The trimmed email must match Patterns.EMAIL_ADDRESS; an empty or all-space email fails
      // here and takes the error branch.
      if (!email.isEmpty() && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        this.emailLayout.setErrorEnabled(false);
        if (this.messageInput.getText().toString().trim().isEmpty()) {
          this.messageLayout.setError(this.getString(R.string.err_msg_message));
          this.focusView(this.messageInput);
        } else {
          this.messageLayout.setErrorEnabled(false);

          try {
            // The form, error and success containers are all hidden first, so only the progress
            // bar remains visible while the request is pending.
            requestForm.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            successContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The form is built from the raw field text, not from the trimmed values that were
            // validated.
            RequestForm form = new RequestForm(this.nameInput.getText().toString(), this.emailInput.getText().toString(), this.messageInput.getText().toString());
            NetworkRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, this.getResources().getString(R.string.api_url) + "/request", form.getJsonObject(), new RequestSuccessListener(this, progressBar, successContainer, (byte) 0), new RequestErrorListener(progressBar, 1, errorContainer)));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      } else {
        this.emailLayout.setError(this.getString(R.string.err_msg_email));
        this.focusView(this.emailInput);
      }
    }

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_request);
    Toolbar toolbar = this.findViewById(R.id.toolbar);
    this.setSupportActionBar(toolbar);
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // These fields must be set here, because submitForm reads them directly and they are null
    // until onCreate runs.
    this.nameLayout = this.findViewById(R.id.input_layout_name);
    this.emailLayout = this.findViewById(R.id.input_layout_email);
    this.messageLayout = this.findViewById(R.id.input_layout_message);
    this.nameInput = this.findViewById(R.id.input_name);
    this.emailInput = this.findViewById(R.id.input_email);
    this.messageInput = this.findViewById(R.id.input_message);
    Button submitButton = this.findViewById(R.id.submit_button);
    Button closeButton = this.findViewById(R.id.close);
    Button retryButton = this.findViewById(R.id.netErrorRetry);
    // The index selects which action the shared click listener performs
    submitButton.setOnClickListener(new RequestClickListener(this, 0));
    closeButton.setOnClickListener(new RequestClickListener(this, 1));
    retryButton.setOnClickListener(new RequestClickListener(this, 2));
    // The window flags are changed before setStatusBarColor, so the color is applied to the window
    // with those flags already in effect.
    Window window = this.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
    (new Analytics()).logScreen("Request Song");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case android.R.id.home:
        this.finish();
        return true;

    }
    return super.onOptionsItemSelected(item);
  }
}
