package com.belmeRa.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.belmeRa.qrcodescanner.Activity.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AppStart;
import standin.StandInServer;

/**
 * Base of the tests that run a job through the real classes against the stand-in server, which
 * each test starts fresh and points the app at, as the README's run command does.
 */
public abstract class ServerTestSupport {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(new File("stubs"));
        AppStart.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, so Volley's answers are delivered. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Launches the launcher activity, types the user name and password and taps Sign In. */
    public static Activity submitSignIn(String userName, String password) throws Exception {
        Activity login = Robolectric.buildActivity(AppStart.launcherActivity()).setup().get();
        ((TextView) login.findViewById(R.id.edtUserNameLogInActivity)).setText(userName);
        ((TextView) login.findViewById(R.id.edtPasswordLogInActivity)).setText(password);
        login.findViewById(R.id.btnSignUp).performClick();
        return login;
    }

    /** Signs in as the stand-in's guard and opens the dashboard that the sign-in starts. */
    protected DashboardActivity signIn() throws Exception {
        Activity login = submitSignIn("guard1", "gate@123");
        waitFor(login::isFinishing);
        return follow(login, DashboardActivity.class);
    }

    /** Asserts that the activity started the given screen, and creates and shows that screen. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static void disconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The live network threads of Volley's request queues. */
    public static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /** The message of the latest dialog, for the framework's and the support library's alert dialogs. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View message = dialog.findViewById(android.R.id.message);
        return message == null ? null : ((TextView) message).getText().toString();
    }
}
