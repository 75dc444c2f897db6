package com.alnetra.visionplus;

import static com.alnetra.visionplus.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelio.litchifordji.R;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account screen and what the main screen does after a sign-in, against the Parse server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        CloudTestSupport.setUp();
    }

    private static AccountSettingsActivity signIn(String name, String password) {
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        ((EditText) account.findViewById(R.id.account_username_et)).setText(name);
        ((EditText) account.findViewById(R.id.account_password_et)).setText(password);
        account.findViewById(R.id.account_sign_in_btn).performClick();
        return account;
    }

    private static String status(AccountSettingsActivity account) {
        return ((TextView) account.findViewById(R.id.account_status_tv)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void signingInRunsTheUserDataSetUpWhoseLicenceCheckIsRefused() throws Exception {
        String[] user = CloudTestSupport.newUser();
        ActivityController<VisionPlusActivity> main = Robolectric.buildActivity(VisionPlusActivity.class).setup();
        main.pause().stop();
        AccountSettingsActivity account = signIn(user[0], user[1]);
        String signedIn = account.getString(R.string.account_signed_in_as, user[0]);
        waitFor("sign-in", () -> status(account).equals(signedIn));
        account.finish();
        main.restart().resume();
        String refusal = main.get().getString(R.string.license_error_msg);
        waitFor("licence refusal", () -> refusal.equals(dialogMessage()));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        String[] user = CloudTestSupport.newUser();
        AccountSettingsActivity account = signIn(user[0], "wrong");
        waitFor("error", () -> status(account).contains("Invalid username/password"));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signingOut() throws Exception {
        CloudTestSupport.signIn();
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        String signedOut = account.getString(R.string.account_signed_out);
        waitFor("signed-in view", () -> account.findViewById(R.id.account_sign_out_btn).isShown());
        account.findViewById(R.id.account_sign_out_btn).performClick();
        waitFor("sign-out", () -> status(account).equals(signedOut));
        assertNull(ParseUser.getCurrentUser());
        assertEquals(true, account.findViewById(R.id.account_sign_in_btn).isShown());
    }
}
