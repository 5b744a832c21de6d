/*
 * Drives the sign-in screen against the local server that ServerTestSupport starts before each
 * test. The tests check the launcher's fields, a good sign-in that fills the "MyPrefsFile"
 * preferences and opens the dashboard, a refused password, the empty-field checks and the
 * no-connection dialog. Each submit builds a fresh login activity through submitSignIn and keeps
 * it in the login field, so the assertions read that exact instance.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestSupport {

    private Activity login;

    private void submit(String userName, String password) throws Exception {
        login = submitSignIn(userName, password);
    }

    @Test
    public void launcherActivityIsTheSignInScreenWithItsFields() throws Exception {
        // The launcher is resolved from the manifest's MAIN/LAUNCHER entry, so this fails if
        // another activity becomes the entry point.
        assertEquals(LoginActivity.class, AppStart.launcherActivity());
        Activity launched = Robolectric.buildActivity(AppStart.launcherActivity()).setup().get();
        assertEquals("User Name", ((EditText) launched.findViewById(R.id.edtUserNameLogInActivity)).getHint().toString());
        assertEquals("Password", ((EditText) launched.findViewById(R.id.edtPasswordLogInActivity)).getHint().toString());
        assertEquals("Sign In", ((Button) launched.findViewById(R.id.btnSignUp)).getText().toString());
    }

    @Test
    public void rightUserAndPasswordStoreTheSignInAndOpenTheDashboard() throws Exception {
        DashboardActivity dashboard = signIn();
        SharedPreferences prefs = dashboard.getSharedPreferences("MyPrefsFile", 0);
        assertEquals("101", prefs.getString("AssociationID", null));
        assertEquals("5001", prefs.getString("UserId", null));
        assertEquals("Green Valley School", prefs.getString("AssociationName", null));
        assertEquals("Main Gate", prefs.getString("GateName", null));
        assertEquals("guard1", prefs.getString("UserName", null));
        // The server rewrites picture names into absolute URLs of itself, and its port changes on
        // every run, so the expected value is built with server.url.
        assertEquals(server.url("/images/logo.png"), prefs.getString("Logo", null));
        assertEquals(true, prefs.getBoolean("isFirst", false));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        submit("guard1", "wrong");
        // The refusal comes back through Volley, so waitFor idles the main looper until the toast
        // shows the server's ACK followed by "..!!!".
        waitFor(() -> "Your username or password is incorrect..!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused sign-in must store nothing, so UserId stays absent and the null default comes
        // back.
        assertNull(login.getSharedPreferences("MyPrefsFile", 0).getString("UserId", null));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        // No waitFor here: each toast is read right after the click, so both checks must run
        // synchronously, before any request is sent.
        submit("", "gate@123");
        assertEquals("Enter valid Username", ShadowToast.getTextOfLatestToast());
        submit("guard1", "");
        assertEquals("Enter valid Password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionShowsTheConnectionDialog() throws Exception {
        // With no active network info, the screen is expected to show its dialog at once and stay
        // open.
        disconnect();
        submit("guard1", "gate@123");
        assertEquals("Internet Connection Not Available.", latestDialogMessage());
        assertFalse(login.isFinishing());
    }
}
