package com.zendania.naadanchords;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amplifyframework.core.Amplify;

/**
 * Sign-in with user name and password. The detail screens read the session again when they come
 * back, so a successful sign-in just closes this screen.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText usernameInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);

        usernameInput = findViewById(R.id.etLoginUsername);
        passwordInput = findViewById(R.id.etLoginPassword);
        findViewById(R.id.btnSignIn).setOnClickListener(v -> signIn());
    }

    /** An empty field gets its error and nothing is sent. */
    public void signIn() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (username.isEmpty()) {
            usernameInput.setError(getString(R.string.login_error_username));
            return;
        }
        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.login_error_password));
            return;
        }
        Amplify.Auth.signIn(username, password,
                result -> runOnUiThread(() -> {
                    if (result.isSignedIn()) {
                        finish();
                    }
                }),
                error -> runOnUiThread(() ->
                        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show()));
    }
}
