/*
 * Robolectric tests for the screen that looks up a typed pass code. Each test signs in, taps the
 * dashboard's manual-code option and drives CustomScannCode against the server provided by
 * ServerTestSupport, from which signIn, follow, waitFor, disconnect and volleyThreads also come.
 * lookUp returns the details dialog a known code opens. The tests check its fields, tap approve or
 * reject, and read back the decisions the server recorded. Answers arrive on other threads, so
 * every check made after a request goes through waitFor.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomScannCodeTest extends ServerTestSupport {
    private CustomScannCode screen;

    @Before
    public void openScreen() throws Exception {
        // Reaching the screen through the dashboard's option tests the real navigation; follow
        // returns the CustomScannCode activity that the click started.
        DashboardActivity dashboard = signIn();
        dashboard.findViewById(R.id.lay_customScan).performClick();
        screen = follow(dashboard, CustomScannCode.class);
    }

    /**
     * Only fills the field and taps submit; callers wait for any server answer themselves.
     */
    private void submit(String code) {
        ((TextView) screen.findViewById(R.id.edit_customscan)).setText(code);
        screen.findViewById(R.id.btn_customsumbit).performClick();
    }

    /** Looks the code up and returns the details dialog that the answer opens. */
    private Dialog lookUp(String code) throws Exception {
        // The dialog showing before the submit is remembered so the wait can tell a new one from
        // an old one. Requiring btn_accept keeps any other dialog that appears first from counting
        // as the details dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        submit(code);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyCodeIsRefusedAndAnUnknownOneShowsTheServersReason() throws Exception {
        submit("");
        // An empty code is refused on the device, so its toast is already there with no wait.
        assertEquals("Please enter code first..", ShadowToast.getTextOfLatestToast());
        submit("NOSUCHCODE");
        // For an unknown code, the dialog text is the message the server sent back.
        waitFor(() -> "Invalid code".equals(latestDialogMessage()));
    }

    @Test
    public void parentApprovalNeedsAChosenChildAndSendsIt() throws Exception {
        Dialog details = lookUp("PRT1001");
        assertEquals("Asha Rao", text(details, R.id.text_name_value));
        assertEquals("9876543210", text(details, R.id.text_mbl_value));
        assertEquals("Code: 7001", text(details, R.id.text_code_value));
        assertEquals("Validity: 1 Year", text(details, R.id.text_validity));
        RecyclerView children = details.findViewById(R.id.scan_student_list);
        // This parent pass lists two children.
        assertEquals(2, children.getAdapter().getItemCount());

        details.findViewById(R.id.btn_accept).performClick();
        // Approving with no child selected only shows a toast; the single decision counted below
        // proves nothing was sent.
        assertEquals("Please select at least one Child..!!", ShadowToast.getTextOfLatestToast());

        // RecyclerView lays out its rows later, so the test waits until row 0 has a view holder.
        waitFor(() -> children.findViewHolderForAdapterPosition(0) != null);
        View row = children.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ravi Rao", ((TextView) row.findViewById(R.id.namevaluestud)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_checkbox).getVisibility());
        row.findViewById(R.id.img_checkbox).performClick();
        // Ticking a child first asks for confirmation, and only the positive button marks it as
        // selected.
        AlertDialog receive = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Receive this child ? ", shadowOf(receive).getMessage().toString());
        receive.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !receive.isShowing());
        assertEquals(R.drawable.checked, checkbox(row));
        // A row view that scrolling hands to another child shows that child's own state.
        RecyclerView.ViewHolder holder = children.findViewHolderForAdapterPosition(0);
        // Binding the same holder to position 1 and then back to 0 shows that the icon comes from
        // each position's own state. An icon left over from an earlier binding would fail one of
        // these checks.
        children.getAdapter().bindViewHolder(holder, 1);
        assertEquals(R.drawable.icon_unchecked, checkbox(row));
        children.getAdapter().bindViewHolder(holder, 0);
        assertEquals(R.drawable.checked, checkbox(row));

        details.findViewById(R.id.btn_accept).performClick();
        waitFor(() -> "Asha Rao approved with Ravi Rao".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isShowing());
        List<JSONObject> decisions = server.decisions();
        assertEquals(1, decisions.size());
        assertEquals("Approve", decisions.get(0).getString("Command"));
        // Only the selected child's id, 301, is sent.
        assertEquals("301", decisions.get(0).getString("StudentIDs"));
    }

    private static int checkbox(View row) {
        // getCreatedFromResId tells which drawable resource the checkbox image currently shows.
        return shadowOf(((ImageView) row.findViewById(R.id.img_checkbox)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rejectSendsTheRejectionWithThePassesOwnMapping() throws Exception {
        // A rejection sends the code and the TmpMappingID from that pass's own details: 7002 here.
        Dialog details = lookUp("TPRT2001");
        assertEquals("Vikram Das", text(details, R.id.text_name_value));
        details.findViewById(R.id.btn_reject).performClick();
        waitFor(() -> "Vikram Das rejected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Reject", server.decisions().get(0).getString("Command"));
        assertEquals("TPRT2001", server.decisions().get(0).getString("Code"));
        assertEquals("7002", server.decisions().get(0).getString("TmpMappingID"));

        // A second look-up on the same screen must send its own mapping, 7001, and not the one
        // from the previous pass.
        lookUp("PRT1001").findViewById(R.id.btn_reject).performClick();
        waitFor(() -> "Asha Rao rejected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7001", server.decisions().get(1).getString("TmpMappingID"));
    }

    @Test
    public void staffAndEmployeePassesShowTheirDetailsAndApproveWithoutChildren() throws Exception {
        String[][] passes = {{"STF3001", "Meena Iyer", "9123456780"}, {"EMP4001", "Suresh Kumar", "9234567801"},
                {"TSTF5001", "Leela Menon", "9345678012"}, {"TEMP6001", "Anil Joshi", "9456780123"}};
        // One look-up runs before the thread count is taken, so request threads started by the
        // first request are already in the baseline.
        lookUp(passes[0][0]).dismiss();
        int threads = volleyThreads();
        for (String[] pass : passes) {
            Dialog details = lookUp(pass[0]);
            assertEquals(pass[1], text(details, R.id.text_name_value));
            assertEquals(pass[2], text(details, R.id.text_mbl_value));
            details.findViewById(R.id.btn_accept).performClick();
            waitFor(() -> (pass[1] + " approved").equals(ShadowToast.getTextOfLatestToast()));
        }
        // Four approvals; the dismissed warm-up look-up sent no decision.
        assertEquals(4, server.decisions().size());
        // Later look-ups and decisions start no more request threads.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void noConnectionShowsTheConnectionDialog() throws Exception {
        // With the connection gone the dialog appears at once, without a wait, and nothing reaches
        // the server.
        disconnect();
        submit("PRT1001");
        assertEquals("Internet Connection Not Available.", latestDialogMessage());
        assertTrue(server.decisions().isEmpty());
    }
}
