/*
 * Robolectric tests of the dashboard: its toolbar, the three options, the runtime permission
 * request, press-back-twice-to-exit, and the menu items Log Out, About Scan App and Visitor
 * Details. Most tests start from signIn and use follow to check which activity a click started.
 * chooseMenu and text are package-private statics, usable from other test classes in this package.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends ServerTestSupport {

    /** Opens the toolbar's menu and picks the item with the given title, as a tap would. */
    static void chooseMenu(Activity dashboard, String title) {
        // Tapping the menu icon shows a popup; Robolectric's latest popup window gives the view
        // tree that holds its items.
        dashboard.findViewById(R.id.img_menu).performClick();
        // The list may be nested inside the popup's content view, so findList searches for it.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The position is also passed as the row id; the item's own row view is built by
                // the adapter.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // An unknown title fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null. A view
     * that is not a ViewGroup ends the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTheAssociationAndEachOptionOpensItsScreen() throws Exception {
        DashboardActivity dashboard = signIn();
        assertEquals("Green Valley School", ((TextView) dashboard.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView logo = dashboard.findViewById(R.id.toolBar_logo);
        // The logo loads asynchronously, so the test waits for a drawable to be set.
        waitFor(() -> logo.getDrawable() != null);

        int[] options = {R.id.lay_QrScan, R.id.lay_customScan, R.id.lay_visitorEntry};
        Class<?>[] screens = {QrCodeScannerActivity.class, CustomScannCode.class, EnquiryActivity.class};
        for (int i = 0; i < options.length; i++) {
            // Each option gets a freshly built dashboard, because the click finishes the one it
            // was made on.
            DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            next.findViewById(options[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
            // Opening an option also finishes the dashboard.
            assertTrue(next.isFinishing());
        }
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialClosesTheDashboard() throws Exception {
        DashboardActivity dashboard = signIn();
        // At start the dashboard asks for storage and camera, in that order, when they are not yet
        // granted.
        String[] asked = shadowOf(dashboard).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);

        // One denied result among the two is enough for the toast and for closing the dashboard.
        dashboard.onRequestPermissionsResult(DashboardActivity.MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied Please go in App Settings and enable all permissions. ", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());

        // Once both are granted, a new dashboard asks for nothing, so no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        DashboardActivity granted = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(null, shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void backOnceAsksForASecondBackAndTheSecondLeaves() throws Exception {
        DashboardActivity dashboard = signIn();
        // The first back press only shows a toast and keeps the dashboard open.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void logOutCancelKeepsTheSignInAndOkClearsItAndOpensSignIn() throws Exception {
        DashboardActivity dashboard = signIn();
        // Mode 0 is MODE_PRIVATE; this is the file that holds the signed-in user.
        SharedPreferences prefs = dashboard.getSharedPreferences("MyPrefsFile", 0);
        chooseMenu(dashboard, "Log Out");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Logout Application ?", ((TextView) dialog.findViewById(R.id.txtOldPasswordtitle)).getText().toString());
        // Cancel dismisses the dialog and leaves the stored user id unchanged.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("5001", prefs.getString("UserId", null));

        chooseMenu(dashboard, "Log Out");
        // OK sets the keys to empty strings rather than removing them, since getString with a null
        // default returns "". It also sets isFirst to false and starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("", prefs.getString("UserId", null));
        assertEquals("", prefs.getString("AssociationID", null));
        assertEquals("", prefs.getString("Logo", null));
        assertFalse(prefs.getBoolean("isFirst", true));
        follow(dashboard, LoginActivity.class);
    }

    @Test
    public void aboutShowsTheSignInAndTheVersionAndItsBackOpensANewDashboard() throws Exception {
        DashboardActivity dashboard = signIn();
        chooseMenu(dashboard, "About Scan App");
        // About finishes the dashboard, and the about screen's back starts a new one.
        assertTrue(dashboard.isFinishing());
        AboutScannActivity about = follow(dashboard, AboutScannActivity.class);
        assertEquals("Green Valley School", text(about, R.id.text_association_value));
        assertEquals("101", text(about, R.id.text_id_value));
        assertEquals("Main Gate", text(about, R.id.text_gate_value));
        assertEquals("guard1", text(about, R.id.text_username_value));
        assertEquals("1.0", text(about, R.id.text_versionValue));
        about.onBackPressed();
        assertTrue(about.isFinishing());
        follow(about, DashboardActivity.class);
    }

    @Test
    public void visitorDetailsMenuOpensTheVisitorList() throws Exception {
        DashboardActivity dashboard = signIn();
        chooseMenu(dashboard, "Visitor Details");
        // Visitor Details likewise finishes the dashboard.
        assertTrue(dashboard.isFinishing());
        follow(dashboard, VisitorDetails.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
