/*
 * Tests the visitor list opened from the dashboard menu against the server's visit records.
 * openVisitorDetails signs in, picks "Visitor Details" and waits for the list's first adapter,
 * meaning the first day's answer has arrived. Both pickDate and the refresh test detect a new
 * answer by waiting for the list's adapter object to change, so they rely on each load setting a
 * new adapter. cell renders one row through the adapter to read its fields.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;
import com.belmeRa.qrcodescanner.Utility.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VisitorDetailsTest extends ServerTestSupport {
    private VisitorDetails visitors;
    private ListView list;

    @Before
    public void openVisitorDetails() throws Exception {
        DashboardActivity dashboard = signIn();
        DashboardActivityTest.chooseMenu(dashboard, "Visitor Details");
        visitors = follow(dashboard, VisitorDetails.class);
        list = visitors.findViewById(R.id.listsenddigital);
        waitFor(() -> list.getAdapter() != null);
    }

    private void pickDate(int year, int month, int day) throws Exception {
        visitors.findViewById(R.id.calendaricon).performClick();
        // Opening the calendar icon is expected to show a DatePickerDialog as the latest dialog,
        // or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 0 means January.
        picker.updateDate(year, month, day);
        // The current adapter is captured before OK is pressed, so the wait below can see it being
        // replaced.
        Object adapter = list.getAdapter();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter() != adapter);
    }

    private TextView cell(int position, int id) {
        // A null convertView makes the adapter build a fresh row on every call.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void aDayWithoutVisitsShowsTheServersAnswerAndRefreshLoadsAgain() throws Exception {
        // Formatted as the server stores visit dates, yyyy/MM/dd. The first load asks for today,
        // and the server answers "No visitors on <date>" when it has no rows for that date.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        assertEquals("No visitors on " + today, ((TextView) visitors.findViewById(R.id.nodetails)).getText().toString());
        // When there are no rows, the list's SwipeRefreshLayout is hidden.
        assertEquals(View.GONE, visitors.findViewById(R.id.SwipeRefreshLayout).getVisibility());

        // Posts SendEnquiry straight to the server without the app, which adds a Pending visit
        // dated today for host 803.
        HttpURLConnection post = (HttpURLConnection) new URL(Constant.URL_EntryPass).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"Command\":\"SendEnquiry\",\"HostCredentialID\":\"803\",\"ApplicantFullName\":\"Dev Roy\","
                    + "\"MobileNumber\":\"9811100000\",\"Reason\":\"Parcel Delivery\",\"VisitorPassNo\":\"P-31\",\"NoOfVisitors\":\"1\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The server answers 200 for any JSON it parses, even with FLG "False", so this only shows
        // the request was read.
        assertEquals(200, post.getResponseCode());

        Object adapter = list.getAdapter();
        SwipeRefreshLayout pull = visitors.findViewById(R.id.SwipeRefreshLayout2);
        // The refresh listener is taken from the support library's private mListener field by
        // reflection and called directly, without a pull gesture, so renaming that field breaks
        // this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(() -> list.getAdapter() != adapter);
        // After a load with rows, the list container is shown again.
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.SwipeRefreshLayout).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dev Roy", cell(0, R.id.text_name_value).getText().toString());
        // This cell shows the host name, which the server copied from host 803's EmplyeeName.
        assertEquals("Kavita Shah", cell(0, R.id.text_addr_value).getText().toString());
    }

    @Test
    public void anotherDateListsThatDaysVisitsWithTheirStatus() throws Exception {
        // Loads 15 January 2026, for which the server's data must hold exactly two visits.
        pickDate(2026, 0, 15);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rahul Verma", cell(0, R.id.text_name_value).getText().toString());
        assertEquals("9988776655", cell(0, R.id.text_mbl_value).getText().toString());
        assertEquals("Priya Nair", cell(0, R.id.text_addr_value).getText().toString());
        assertEquals("Meeting", cell(0, R.id.text_meeting).getText().toString());
        assertEquals("10:00", cell(0, R.id.text_from_time).getText().toString());
        assertEquals("11:00", cell(0, R.id.text_to_time).getText().toString());
        assertEquals("P-11", cell(0, R.id.passno).getText().toString());
        assertEquals("2026/01/15", cell(0, R.id.text_date).getText().toString());
        assertEquals("Gate", cell(0, R.id.text_Sourcevalue).getText().toString());
        TextView approved = cell(0, R.id.text_ConfirmationStatusvalue);
        assertEquals("Approved", approved.getText().toString());
        // An Approved status is coloured #78AB46, and the second row's status is shown in red.
        assertEquals(Color.parseColor("#78AB46"), approved.getCurrentTextColor());
        assertEquals(Color.RED, cell(1, R.id.text_ConfirmationStatusvalue).getCurrentTextColor());
    }

    @Test
    public void searchKeepsVisitorsWhoseNameOrHostMatchesIgnoringCase() throws Exception {
        pickDate(2026, 0, 15);
        SearchView search = visitors.findViewById(R.id.studentSearch);
        // Passing false for submit means filtering must follow the text change alone; "PRIYA"
        // matches host Priya Nair ignoring case.
        search.setQuery("PRIYA", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rahul Verma", cell(0, R.id.text_name_value).getText().toString());
        // "sana" matches the visitor's own name rather than the host.
        search.setQuery("sana", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sana Khan", cell(0, R.id.text_name_value).getText().toString());
        // An empty query brings back both rows.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void backOpensANewDashboard() {
        // Back finishes this screen and starts a new DashboardActivity, which follow asserts and
        // then builds.
        visitors.onBackPressed();
        assertTrue(visitors.isFinishing());
        follow(visitors, DashboardActivity.class);
    }
}
