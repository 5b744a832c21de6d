/*
 * Robolectric tests of the visitor entry form, reached through the dashboard's visitor option.
 * They cover the mobile number prompt and its look-up, the host, country and document pickers,
 * taking, rotating and uploading a photo, and the order of Submit's checks before a visit is sent.
 * Every test first waits for the host list, which the server fills with three hosts. The photo is
 * supplied in-process by writing a JPEG to the URI named in the capture intent.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EnquiryActivityTest extends ServerTestSupport {
    private EnquiryActivity enquiry;

    @Before
    public void openEnquiry() throws Exception {
        // The form keeps the photo, host and document in static fields; each test starts clean.
        EnquiryActivity.imgeName = "";
        EnquiryActivity.hostId = "";
        EnquiryActivity.docType = "";
        DashboardActivity dashboard = signIn();
        dashboard.findViewById(R.id.lay_visitorEntry).performClick();
        enquiry = follow(dashboard, EnquiryActivity.class);
        // The host picker and Submit depend on the list loaded from the server.
        waitForHosts();
    }

    private void waitForHosts() throws Exception {
        // The null check comes first because the list is only assigned when the server answers.
        waitFor(() -> enquiry.hostEmployeeList != null && enquiry.hostEmployeeList.size() == 3);
    }

    /**
     * The latest dialog need not be the one wanted, so this scans every dialog shown so far and
     * returns the first that is still showing and contains the view.
     */
    private static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows that view");
    }

    private void enterMobile(String number) {
        // The mobile prompt is found by its input field.
        Dialog mobile = shownDialogWith(R.id.txtRe_enter_Password);
        ((TextView) mobile.findViewById(R.id.txtRe_enter_Password)).setText(number);
        mobile.findViewById(R.id.btn_submit).performClick();
    }

    private String text(int id) {
        return ((TextView) enquiry.findViewById(id)).getText().toString();
    }

    private void setText(int id, String value) {
        ((TextView) enquiry.findViewById(id)).setText(value);
    }

    /** Taps Submit and returns the toast it shows. */
    private String submit() {
        enquiry.findViewById(R.id.btn_submit).performClick();
        // Reads the toast right after the tap, so it suits only checks made on the device; server
        // answers need waitFor.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mobileNumberIsCheckedAndAKnownVisitorFillsNameAndPhoto() throws Exception {
        // A number that is too short and a ten-digit number starting with 5 are both refused on
        // the device, without a wait.
        enterMobile("98765");
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
        enterMobile("5987654321");
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());

        enterMobile("9988776655");
        // A known number fills the name from the server, hides the photo prompt editpic1 and
        // stores the saved photo's file name.
        waitFor(() -> "Rahul Verma".equals(text(R.id.edt_name)));
        assertEquals("9988776655", text(R.id.edt_contact_no));
        waitFor(() -> enquiry.findViewById(R.id.editpic1).getVisibility() == View.GONE);
        assertEquals("person.png", EnquiryActivity.imgeName);
    }

    @Test
    public void unknownMobileNumberIsKeptAndTheServersAnswerShown() throws Exception {
        enterMobile("9000000001");
        // For an unknown number the server's message is shown, the typed number is kept and the
        // name stays empty.
        waitFor(() -> "New visitor: no earlier visit with this number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9000000001", text(R.id.edt_contact_no));
        assertEquals("", text(R.id.edt_name));
    }

    @Test
    public void pickersSetHostWithSearchCountryAndDocument() throws Exception {
        enquiry.findViewById(R.id.spn_host_lay).performClick();
        Dialog hosts = ShadowDialog.getLatestDialog();
        assertEquals("Select Employee Name", ((TextView) hosts.findViewById(R.id.titledialog)).getText().toString());
        ((SearchView) hosts.findViewById(R.id.studentSearch)).setQuery("ARJ", false);
        ListView list = hosts.findViewById(R.id.listsenddigital);
        assertEquals(1, list.getAdapter().getCount());
        // A host is chosen by tapping the row's lay view, not by a list item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay).performClick();
        assertEquals("Arjun Mehta", text(R.id.text_hostName));
        assertEquals("802", EnquiryActivity.hostId);
        // The search narrows only that picker: the next one lists every host again.
        enquiry.findViewById(R.id.spn_host_lay).performClick();
        // The next picker lists all three hosts again.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital)).getAdapter().getCount());

        enquiry.findViewById(R.id.spi_city_lay).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        // Countries and documents are chosen by position: position 1 is the second country and 2
        // the third document.
        countries.performItemClick(null, 1, 1);
        assertEquals("United States", text(R.id.text_city));

        enquiry.findViewById(R.id.spn_doc_lay).performClick();
        ListView documents = ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        documents.performItemClick(null, 2, 2);
        assertEquals("License", text(R.id.text_docType));
    }

    @Test
    public void takenPhotoIsConfirmedRotatedAndUploaded() throws Exception {
        enterMobile("9000000001");
        waitFor(() -> "9000000001".equals(text(R.id.edt_contact_no)));
        enquiry.findViewById(R.id.editpic).performClick();
        Intent capture = shadowOf(enquiry).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app is a device: its stand-in writes a real JPEG where the app asked and answers OK.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A landscape 120x80 image, so a quarter turn shows up as a change in width.
        BufferedImage photo = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = photo.createGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 120, 80);
        try (OutputStream out = enquiry.getContentResolver().openOutputStream(output)) {
            ImageIO.write(photo, "jpg", out);
        }
        // The result carries no data; the screen reads the photo from the URI it gave the camera.
        shadowOf(enquiry).receiveResult(capture, Activity.RESULT_OK, null);

        Dialog confirm = shownDialogWith(R.id.imagev);
        ImageView shown = confirm.findViewById(R.id.imagev);
        // The confirm dialog shows the photo 120 wide, and after rotating left it is 80 wide.
        assertEquals(120, shown.getDrawable().getIntrinsicWidth());
        confirm.findViewById(R.id.rotateleft).performClick();
        assertEquals(80, shown.getDrawable().getIntrinsicWidth());
        // Confirming uploads the photo and stores the name the server gave it, which starts with
        // "visitor". A GET on that name under /images returning 200 shows the server kept the
        // file.
        confirm.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Image Successfully updated..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(EnquiryActivity.imgeName.startsWith("visitor"));
        HttpURLConnection stored = (HttpURLConnection) new URL(server.url("/images/" + EnquiryActivity.imgeName)).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    @Test
    public void submitChecksTheFormInOrderThenSendsTheVisit() throws Exception {
        // The photo is checked before anything else.
        assertEquals("Please capture the image of the Visitor !!", submit());

        enterMobile("9988776655");
        waitFor(() -> "Rahul Verma".equals(text(R.id.edt_name)));
        waitForHosts();
        // The known visitor supplied the photo, so the next check is the host.
        assertEquals("Please select the Employee / Host !!", submit());

        enquiry.findViewById(R.id.spn_host_lay).performClick();
        ListView hosts = ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        hosts.getAdapter().getView(0, null, hosts).findViewById(R.id.lay).performClick();
        enquiry.findViewById(R.id.spi_city_lay).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital)).performItemClick(null, 1, 1);
        enquiry.findViewById(R.id.spn_doc_lay).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital)).performItemClick(null, 2, 2);
        setText(R.id.edt_doc_no, "DL42");
        // Emptying fields one at a time shows the order of checks: name, mobile, number of
        // visitors, purpose, then the name's format and the mobile's format.
        setText(R.id.edt_name, "");
        assertEquals("Please enter the Visitor’s name !!", submit());
        setText(R.id.edt_name, "Rahul Verma");
        setText(R.id.edt_contact_no, "");
        assertEquals("Please enter the Visitor’s Mobile Number !!", submit());
        setText(R.id.edt_contact_no, "9988776655");
        assertEquals("Please enter no of Visitor’s..!!!", submit());
        setText(R.id.edt_noofvisitors, "2");
        assertEquals("Please enter Purpose..!!!", submit());
        setText(R.id.edit_rsn, "Meeting");
        setText(R.id.edt_name, "Rahul V3rma");
        // A digit in the name is refused.
        assertEquals("The Name You Entered Is Incorrect.", submit());
        setText(R.id.edt_name, "Rahul Verma");
        setText(R.id.edt_contact_no, "5988776655");
        // Here the mobile check on Submit refuses the same 5-prefixed form the prompt did.
        assertEquals("The Mobile Number You Entered Is Incorrect.", submit());

        setText(R.id.edt_contact_no, "9988776655");
        setText(R.id.edt_passnovisitor, "P-21");
        // Zero visitors passes the device's checks and reaches the server, which refuses it.
        setText(R.id.edt_noofvisitors, "0");
        enquiry.findViewById(R.id.btn_submit).performClick();
        // A refused visit shows the server's reason and keeps the form for another try.
        waitFor(() -> "Enter at least one visitor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rahul Verma", text(R.id.edt_name));
        assertFalse(enquiry.isFinishing());
        setText(R.id.edt_noofvisitors, "2");
        enquiry.findViewById(R.id.btn_submit).performClick();
        // The success message comes from the server; its positive button finishes the form and
        // opens the dashboard.
        waitFor(() -> "Visit of Rahul Verma sent to Priya Nair".equals(latestDialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(enquiry::isFinishing);
        follow(enquiry, DashboardActivity.class);
        // The last recorded visit sends the country at position 1 as id "1", and the document type
        // and number joined by a hyphen.
        JSONObject sent = server.visits().get(server.visits().size() - 1);
        assertEquals("1", sent.getString("CountryCodeID"));
        assertEquals("License-DL42", sent.getString("DocumentNumber"));

        // A new VisitorDetails lists the sent visit with the status Pending.
        VisitorDetails today = Robolectric.buildActivity(VisitorDetails.class).setup().get();
        waitFor(() -> ((ListView) today.findViewById(R.id.listsenddigital)).getAdapter() != null);
        ListView visits = today.findViewById(R.id.listsenddigital);
        assertEquals(1, visits.getAdapter().getCount());
        View row = visits.getAdapter().getView(0, null, visits);
        assertEquals("Rahul Verma", ((TextView) row.findViewById(R.id.text_name_value)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.text_ConfirmationStatusvalue)).getText().toString());
    }

    @Test
    public void noConnectionShowsTheConnectionDialog() throws Exception {
        // With no connection the dialog appears as soon as the mobile number is entered.
        disconnect();
        enterMobile("9988776655");
        assertEquals("Internet Connection Not Available.", latestDialogMessage());
    }
}
