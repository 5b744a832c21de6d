/*
 * The app's start here: the app is hosted code and Robolectric is its host. This starts the
 * stand-in server, points the app's server URLs (Constant's settable fields) at it, launches the
 * launcher activity that the manifest names, prints what its first screen shows and leaves.
 * Run it with the README's run command.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.Utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Points every server URL of the app at the stand-in. */
    public static void pointAppAt(StandInServer server) {
        Constant.URL_Login = server.url("/api/QRCodeScanApp/ScanAppLogin");
        Constant.URL_TabletHealth = server.url("/api/QRCodeScanApp/TabletHealth");
        Constant.URL_EntryPass = server.url("/api/QRCodeScanApp/ScanningAppCreatePass");
        Constant.URL_Scan = server.url("/api/QRCodeScanApp/ScanApp");
        Constant.URL_DigitalDiaryBase64Upload = server.url("/api/MyAccount/ImageUpload");
    }

    /** The activity that the manifest names as MAIN / LAUNCHER. */
    public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        return Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(new File("stubs"));
        try {
            pointAppAt(server);
            Activity activity = Robolectric.buildActivity(launcherActivity()).setup().get();
            System.out.println("Stand-in server at " + server.url("/"));
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
