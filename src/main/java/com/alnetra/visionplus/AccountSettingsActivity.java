/*
 * Fills the screen from the Parse current user. refresh looks the user up and showUser switches
 * between the sign-in form and the sign-out button. Sign-in runs in the background; its callback
 * either shows the error text or clears the password and shows the new user. Sign-out hands
 * refresh to VisionTools as the completion, so the screen re-reads the user afterwards.
 */
package com.alnetra.visionplus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibelio.litchifordji.R;
import com.parse.ParseUser;

/**
 * The account screen, opened from the settings dialog: signs in with user name and password, or
 * signs out. The main screen sets up the signed-in user's data when it comes back.
 */
public class AccountSettingsActivity extends AppCompatActivity {
    private TextView statusText;
    private EditText usernameInput, passwordInput;
    private Button signInButton, signOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings);
        setTitle(R.string.account_title);
        statusText = findViewById(R.id.account_status_tv);
        usernameInput = findViewById(R.id.account_username_et);
        passwordInput = findViewById(R.id.account_password_et);
        signInButton = findViewById(R.id.account_sign_in_btn);
        signOutButton = findViewById(R.id.account_sign_out_btn);
        signInButton.setOnClickListener(v -> signIn());
        signOutButton.setOnClickListener(v -> VisionTools.logOut(this::refresh));
        refresh();
    }

    private void refresh() {
        // The timedOut flag is not read: only the user the callback hands over decides what the
        // screen shows.
        ParseANRSafe.getCurrentUser(this, 5000, (user, timedOut) -> showUser(user));
    }

    private void showUser(ParseUser user) {
        boolean signedIn = user != null;
        // The user name fills the placeholder of the signed-in string.
        statusText.setText(signedIn ? getString(R.string.account_signed_in_as, user.getUsername())
                : getString(R.string.account_signed_out));
        // Signed in hides the name, password and sign-in controls and shows sign-out; signed out
        // is the reverse, so one action is offered at a time.
        int input = signedIn ? View.GONE : View.VISIBLE;
        usernameInput.setVisibility(input);
        passwordInput.setVisibility(input);
        signInButton.setVisibility(input);
        signOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    private void signIn() {
        // The user name is trimmed, but the password is sent as typed, so spaces around it stay
        // part of it.
        ParseUser.logInInBackground(usernameInput.getText().toString().trim(), passwordInput.getText().toString(),
                (user, e) -> {
                    if (e != null) {
                        // On failure the status line shows the exception's message and the inputs
                        // keep their text for another try.
                        statusText.setText(e.getMessage());
                    } else {
                        // Clears the password from the field once sign-in has succeeded.
                        passwordInput.setText("");
                        showUser(user);
                    }
                });
    }
}
