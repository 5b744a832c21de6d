/*
 * Lets a user type a scan code, posts it to Constant.URL_Scan with Command "SecurityCode", and
 * shows the matched person in a dialog where the code can be approved or rejected through the same
 * URL with Command "Approve" or "Reject". The first row of the response's "Table" array decides
 * the path. A "Flg" of "True" fills the dialog according to "UserType", reading linked entries
 * from "Table1" into a RecyclerView for the PRT and TMP_ types. A "Flg" of "False" shows the row's
 * "ACK" text. The submit response leaves userType, TmpMappingID and scanDialog in fields;
 * apiApproved and apiReject read them when their bodies are built and dismiss that dialog, so both
 * are reached only from the dialog's buttons after a successful submit. Selected student IDs
 * arrive through passStudentIds as the comma-joined splitID, which the approve request sends, and
 * every request shows one shared progress dialog that its handlers hide.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belmeRa.qrcodescanner.Adapter.QrCodeScanningStudentListAdapter;
import com.belmeRa.qrcodescanner.Model.Student;
import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.Utility.AppRequestQueue;
import com.belmeRa.qrcodescanner.Utility.ConnectionDetector;
import com.belmeRa.qrcodescanner.Utility.Constant;
import com.belmeRa.qrcodescanner.Utility.CropCircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that also receives selected student IDs through passStudentIds; association and
 * user values come from the "MyPrefsFile" preferences.
 */
public class CustomScannCode extends AppCompatActivity implements ForStudentIDArray
{
    /**
     * Shared no-connection dialog; its OK button ends the whole process with System.exit(0), not
     * just the dialog.
     */
    private AlertDialog alt_Dialog;
    EditText edit_scancode;
    Button btn_customsumbit;

    /**
     * One non-cancelable progress dialog shared by all three requests.
     */
    private ProgressDialog pDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Rebuilt on each successful submit; apiApproved and apiReject dismiss whichever instance was
     * built last.
     */
    Dialog scanDialog;
    RecyclerView recyclerView;
    /**
     * Entries read from "Table1" for the current scan; replaced with a new list on every submit
     * response so earlier scans do not carry over.
     */
    List<Student> studentList = new ArrayList<>();
    QrCodeScanningStudentListAdapter qrCodeScanningStudentListAdapter;

    /**
     * Set only when a submit response has Flg "True", then read by the accept check and by both
     * the approve and reject bodies, so it reflects the last such scan.
     */
    String userType = "";
    /**
     * Holds the last "Flg" parsed by any of the three responses; it is only ever compared
     * case-insensitively with "True" and "False".
     */
    String flag = "";
    String ackMsg = "";
    /**
     * Sent with Approve and Reject; PRT and the TMP_ branches copy it from the response row, STF
     * and EMP clear it.
     */
    String TmpMappingID = "";
    /**
     * Comma-joined student IDs; starts as "" and changes only when passStudentIds is called.
     */
    String splitID = "";

    ImageView toolbar_Logo, img_menu, back_btn;
    TextView toolbar_title;

    /**
     * Sets up a full-screen, keep-awake window, the toolbar with logo and back arrow, the shared
     * dialogs, and the submit button that sends the typed code.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested once content is
        // added; with the next flags it hides the title and status bars and keeps the screen on
        // while this screen is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.layout_custom_scancode);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        img_menu = toolbar.findViewById(R.id.img_menu);
        img_menu.setVisibility(View.GONE);
        back_btn = toolbar.findViewById(R.id.back_btn);

        // Back arrow opens DashboardActivity and finishes this activity, the same route as
        // onBackPressed, so this screen is not left on the back stack.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CustomScannCode.this, DashboardActivity.class);
                startActivity(i);
                finish();
            }
        });

        // These preferences supply AssociationID and UserId for every request body, plus the Logo
        // URL and AssociationName used below.
        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Log.e("Asso id", "" + sharedPreferences.getString("AssociationID", null));
        Log.e("UserId id", "" + sharedPreferences.getString("UserId", null));

        edit_scancode = findViewById(R.id.edit_customscan);
        btn_customsumbit = findViewById(R.id.btn_customsumbit);

        // Any exception while loading the logo or setting the title is printed and ignored, so the
        // dialog and button setup after it still runs.
        try
        {
            String imgURL = sharedPreferences.getString("Logo", null);
            Log.e("Logo", "url " + imgURL);

            // Loads the logo as a bitmap and, instead of setting it directly, wraps it in a
            // rounded-rectangle drawable: setCircular(false) with a 40-pixel corner radius.
            Glide.with(CustomScannCode.this).load(imgURL).asBitmap().into(new BitmapImageViewTarget(toolbar_Logo)
            {
                @Override
                protected void setResource(Bitmap resource)
                {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                    drawable.setCircular(false);
                    drawable.setCornerRadius(40);
                    toolbar_Logo.setImageDrawable(drawable);
                }
            });

            // The title view is hidden, yet its text is still filled with the association name.
            toolbar_title.setVisibility(View.GONE);
            toolbar_title.setText(sharedPreferences.getString("AssociationName", null));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Not cancelable by the user, so it stays up until a response or error handler calls
        // hideProgressDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        alt_Dialog = new android.app.AlertDialog.Builder(CustomScannCode.this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Connectivity is checked before the input; only a non-empty code is sent, and since
        // length is tested without trimming, a code made only of spaces is still submitted.
        btn_customsumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String userScanCode = edit_scancode.getText().toString();
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                if(cd.isConnectingToInternet())
                {
                    if(userScanCode.length()>0)
                    {
                        submitCode(userScanCode);
                    }
                    else
                    {
                        Toast.makeText(CustomScannCode.this, "Please enter code first..", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    alt_Dialog.setMessage("Internet Connection Not Available.");
                    alt_Dialog.show();
                }
            }
        });
    }

    /**
     * Posts the typed code with Command "SecurityCode" and builds the result dialog from the
     * response; the code parameter is captured by the accept and reject listeners so the same text
     * is sent again with Approve or Reject.
     */
    private void submitCode(final String code)
    {
        showProgressDialog();

        RequestQueue queue = AppRequestQueue.get(this);
        // All three commands go to Constant.URL_Scan; the server tells them apart by the Command
        // field of the JSON body.
        queue.add(new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // Hidden first, so the later hideProgressDialog call in the catch block does
                // nothing thanks to its isShowing check.
                hideProgressDialog();

                try
                {
                    studentList = new ArrayList<>();
                    // A fresh non-cancelable dialog per response, so Back and outside touches
                    // cannot close it; only the close icon or a finished approve or reject request
                    // dismisses it.
                    scanDialog = new Dialog(CustomScannCode.this);
                    scanDialog.setContentView(R.layout.layout_custom_scan_dialog);
                    scanDialog.setCancelable(false);
                    scanDialog.setCanceledOnTouchOutside(false);

                    // The dialog takes 90 percent of each screen dimension, truncated by the int
                    // cast: a 1080 by 1920 display gives 972 by 1728 pixels, and a width of 1081
                    // gives 972.9, stored as 972.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
                    scanDialog.getWindow().setLayout(width, height);

                    TextView text_name_value = scanDialog.findViewById(R.id.text_name_value);
                    Button btn_accept = scanDialog.findViewById(R.id.btn_accept);
                    Button btn_reject = scanDialog.findViewById(R.id.btn_reject);
                    TextView text_mbl_value = scanDialog.findViewById(R.id.text_mbl_value);
                    TextView text_code_value = scanDialog.findViewById(R.id.text_code_value);
                    ImageView photo = scanDialog.findViewById(R.id.photo);
                    ImageView closeDialog = scanDialog.findViewById(R.id.closeDialog);

                    ImageView img_name2 = scanDialog.findViewById(R.id.imgname2);
                    LinearLayout codleay = scanDialog.findViewById(R.id.codeLay);
                    TextView fromtime_t = scanDialog.findViewById(R.id.text_date);
                    TextView text_addr_value = scanDialog.findViewById(R.id.text_addr_value);
                    TextView fromtime = scanDialog.findViewById(R.id.text_from_time);
                    TextView  totime = scanDialog.findViewById(R.id.text_to_time);
                    TextView  validity = scanDialog.findViewById(R.id.text_validity);
                    // Address row and its icon start hidden for every user type.
                    text_addr_value.setVisibility(View.GONE);
                    img_name2.setVisibility(View.GONE);

                    // An empty or missing "Table" makes getJSONArray or getJSONObject(0) throw
                    // JSONException, which the outer catch prints, so neither a dialog nor a
                    // message appears.
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArrayResults = object.getJSONArray("Table");
                    Log.e("Response", " " + object.toString());

                    String UserCreadiantialId = "";

                    // Only the first row is used; any further rows in "Table" are ignored.
                    JSONObject obj = jsonArrayResults.getJSONObject(0);
                    flag = obj.getString("Flg");

                    // Flg "True" picks the display branch from UserType, compared
                    // case-insensitively; a UserType outside the six handled values still shows
                    // the dialog, with its default texts and an empty list.
                    if (flag.equalsIgnoreCase("True"))
                    {
                        // Parents send an empty UserCredentialID; every other handled type takes
                        // it from the response row.
                        UserCreadiantialId = "";
                        userType = obj.getString("UserType");

                        if (userType.equalsIgnoreCase("PRT"))
                        {
                            String fullName = obj.getString("FullName");
                            String contactNo = obj.getString("MobileNumber");
                            String img = obj.getString("TmpVcardPhoto");
                            // PRT keeps the mapping ID for the approve and reject bodies and shows
                            // it as "Code: " followed by that ID.
                            String tmpcode = obj.getString("TmpMappingID");
                            TmpMappingID = tmpcode;
                            // FromDate is read outside the inner try, so its absence goes to the
                            // outer catch instead; either way no dialog is shown.
                            String fromDate = obj.getString("FromDate");

                                // If FromTime, ToTime or Validity is missing, getString throws and
                                // the handler returns before the student list is read or the
                                // dialog is shown.
                                try {

                                    Log.e("DAte"," "+fromDate);
                                    String fromTime = obj.getString("FromTime");
                                    Log.e("Time"," "+fromTime);
                                    String toTime = obj.getString("ToTime");
                                    Log.e("Time"," "+toTime);
                                    String validityValue = obj.getString("Validity");
                                    Log.e("Tvalidityime"," "+validityValue);

                                    text_name_value.setText(fullName);
                                    text_mbl_value.setText(contactNo);
                                    text_code_value.setText("Code: " + tmpcode);
                                    fromtime_t.setText( "" + fromDate);
                                    fromtime.setText( "" + fromTime);
                                    totime.setText( "" + toTime);
                                    validity.setText( "Validity: " + validityValue);

                                }catch (Exception e)
                                {
                                    hideProgressDialog();
                                    e.printStackTrace();
                                    return;
                                }

                            // The photo goes through CropCircleTransformation, with the profileimg
                            // drawable as Glide's error image when loading fails.
                            Glide.with(CustomScannCode.this).load(img).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                            // Each "Table1" row becomes a Student; StudentID is parsed with
                            // Integer.parseInt, so a non-numeric ID throws NumberFormatException
                            // into the outer catch and the dialog is not shown.
                            JSONArray jsonArrayResults1 = object.getJSONArray("Table1");
                            for (int j = 0; j < jsonArrayResults1.length(); j++)
                            {
                                JSONObject obj1 = jsonArrayResults1.getJSONObject(j);

                                String code = obj1.getString("Code");
                                String name = obj1.getString("UserName");
                                String dept = obj1.getString("Department");
                                String studPhoto = obj1.getString("Photo");
                                String id = obj1.getString("StudentID");
                                int ids = Integer.parseInt(id);

                                // Constructor order is photo, code, name, department, numeric ID;
                                // PRT takes the photo from "Photo" while the TMP_ branches use
                                // "UserPhoto".
                                Student s = new Student(studPhoto, code, name, dept, ids);
                                studentList.add(s);
                            }
                        }
                        else if (userType.equalsIgnoreCase("TMP_PRT"))
                        {
                            String fullName = obj.getString("FullName");
                            String contactNo = obj.getString("MobileNumber");
                            String img = obj.getString("TmpVcardPhoto");
                            UserCreadiantialId = obj.getString("UserCredentialID");

                            String fromDate = obj .getString("FromDate");
                            String fromTime = obj .getString("FromTime");
                            String toTime =  obj .getString("ToTime");
                            String validityValue = obj .getString("Validity");

                            TmpMappingID = obj.getString("TmpMappingID");
                            // The value is discarded, but getString still throws JSONException
                            // when "SecurityCode" is absent, so a TMP_PRT row without it never
                            // reaches the dialog.
                            obj.getString("SecurityCode");

                            text_addr_value.setVisibility(View.GONE);
                            img_name2.setVisibility(View.GONE);

                            // Same Student mapping as PRT except the photo key; IDs still come
                            // from StudentID, so the accept check and the StudentIDs body work the
                            // same for both parent types.
                            JSONArray jsonArrayResults1 = object.getJSONArray("Table1");
                            for (int j = 0; j < jsonArrayResults1.length(); j++)
                            {
                                JSONObject obj1 = jsonArrayResults1.getJSONObject(j);

                                String code = obj1.getString("Code");
                                String name = obj1.getString("UserName");
                                String dept = obj1.getString("Department");
                                String studPhoto = obj1.getString("UserPhoto");
                                String id = obj1.getString("StudentID");
                                int ids = Integer.parseInt(id);

                                Student s = new Student(studPhoto, code, name, dept, ids);
                                studentList.add(s);
                            }

                            text_name_value.setText(fullName);
                            text_addr_value.setText("");
                            text_mbl_value.setText(contactNo);
                            // Temporary parents get an empty code line, unlike PRT.
                            text_code_value.setText("");
                            Glide.with(CustomScannCode.this).load(img).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                            fromtime_t.setText("" + fromDate);
                            fromtime.setText("" + fromTime);
                            totime.setText("" + toTime);
                            validity.setText("Validity: " + validityValue);

                        }
                        else if (userType.equalsIgnoreCase("STF"))
                        {
                            // Staff rows use "Mobile", "UserPhoto", "Address" and "Code" instead
                            // of the temporary keys, and read no "Table1", so the student list
                            // stays empty.
                            String fullName = obj.getString("FullName");
                            String mobile = obj.getString("Mobile");
                            String userphoto = obj.getString("UserPhoto");
                            String address = obj.getString("Address");
                            String code = obj.getString("Code");
                            UserCreadiantialId = obj.getString("UserCredentialID");
                            // Cleared so the approve or reject body for this staff member does not
                            // carry a mapping ID left from an earlier parent or temporary scan.
                            TmpMappingID = "";

                            text_name_value.setText(fullName);
                            text_addr_value.setText(address);
                            text_mbl_value.setText(mobile);
                            text_code_value.setText(code);
                            Glide.with(CustomScannCode.this).load(userphoto).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                        }
                        else if (userType.equalsIgnoreCase("TMP_STF"))
                        {
                            String fullName = obj.getString("FullName");
                            String contactNo = obj.getString("MobileNumber");
                            String img = obj.getString("TmpVcardPhoto");
                            UserCreadiantialId = obj.getString("UserCredentialID");

                            String fromDate = obj .getString("FromDate");
                            String fromTime = obj .getString("FromTime");
                            String toTime =  obj .getString("ToTime");
                            String validityValue = obj .getString("Validity");

                            TmpMappingID = obj.getString("TmpMappingID");
                            // As for TMP_PRT, this discarded read still requires the
                            // "SecurityCode" key.
                            obj.getString("SecurityCode");

                            text_addr_value.setVisibility(View.GONE);
                            img_name2.setVisibility(View.GONE);

                            JSONArray jsonArrayResults1 = object.getJSONArray("Table1");
                            for (int j = 0; j < jsonArrayResults1.length(); j++)
                            {
                                JSONObject obj1 = jsonArrayResults1.getJSONObject(j);

                                String code = obj1.getString("Code");
                                String name = obj1.getString("UserName");
                                String dept = obj1.getString("Department");
                                String studPhoto = obj1.getString("UserPhoto");
                                // Temporary staff entries carry no StudentID; 0 is stored for each
                                // one.
                                int ids = 0;

                                Student s = new Student(studPhoto, code, name, dept, ids);
                                studentList.add(s);
                            }

                            text_name_value.setText(fullName);
                            text_addr_value.setText("");
                            text_mbl_value.setText(contactNo);
                            text_code_value.setText("");
                            Glide.with(CustomScannCode.this).load(img).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                            fromtime_t.setText("" + fromDate);
                            fromtime.setText("" + fromTime);
                            totime.setText("" + toTime);
                            validity.setText("Validity: " + validityValue);

                        }
                        else if (userType.equalsIgnoreCase("EMP"))
                        {
                            // EMP is read exactly like STF: same keys, no student list, mapping ID
                            // cleared.
                            String fullName = obj.getString("FullName");
                            String mobile = obj.getString("Mobile");
                            String userphoto = obj.getString("UserPhoto");
                            String address = obj.getString("Address");
                            String code = obj.getString("Code");
                            UserCreadiantialId = obj.getString("UserCredentialID");
                            TmpMappingID = "";

                            text_name_value.setText(fullName);
                            text_addr_value.setText(address);
                            text_mbl_value.setText(mobile);
                            text_code_value.setText(code);
                            Glide.with(CustomScannCode.this).load(userphoto).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                        }

                        else if (userType.equalsIgnoreCase("TMP_EMP"))
                        {

                        // Like TMP_STF, except "SecurityCode" is not read, so its absence does not
                        // stop this branch.
                        String fullName = obj.getString("FullName");
                        String contactNo = obj.getString("MobileNumber");
                        String img = obj.getString("TmpVcardPhoto");
                        UserCreadiantialId = obj.getString("UserCredentialID");

                        String fromDate = obj .getString("FromDate");
                        String fromTime = obj .getString("FromTime");
                        String toTime =  obj .getString("ToTime");
                        String validityValue = obj .getString("Validity");

                        TmpMappingID = obj.getString("TmpMappingID");

                        text_addr_value.setVisibility(View.GONE);
                        img_name2.setVisibility(View.GONE);

                        JSONArray jsonArrayResults1 = object.getJSONArray("Table1");
                        for (int j = 0; j < jsonArrayResults1.length(); j++)
                        {
                            JSONObject obj1 = jsonArrayResults1.getJSONObject(j);

                            String code = obj1.getString("Code");
                            String name = obj1.getString("UserName");
                            String dept = obj1.getString("Department");
                            String studPhoto = obj1.getString("UserPhoto");
                            int ids = 0;

                            Student s = new Student(studPhoto, code, name, dept, ids);
                            studentList.add(s);
                        }

                        text_name_value.setText(fullName);
                        text_addr_value.setText("");
                        text_mbl_value.setText(contactNo);
                        text_code_value.setText("");
                        Glide.with(CustomScannCode.this).load(img).bitmapTransform(new CropCircleTransformation(CustomScannCode.this)).error(R.drawable.profileimg).into(photo);

                        fromtime_t.setText("" + fromDate);
                        fromtime.setText("" + fromTime);
                        totime.setText("" + toTime);
                        validity.setText("Validity: " + validityValue);

                    }

                        // Everything from here runs for any Flg "True" response whatever the user
                        // type, including STF and EMP with an empty list.
                        Log.e("List size", " " + studentList.size());

                        recyclerView = scanDialog.findViewById(R.id.scan_student_list);
                        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // Adds 10 pixels below each row; the RecyclerView belongs to a new dialog
                        // on every response, so decorations do not pile up across scans.
                        recyclerView.addItemDecoration(new CustomScannCode.VerticalSpaceItemDecoration(10));

                        // The adapter receives the list, the user type and this activity as its
                        // last argument; passStudentIds on this activity is what turns a selection
                        // into splitID.
                        qrCodeScanningStudentListAdapter = new QrCodeScanningStudentListAdapter(CustomScannCode.this, studentList, userType, CustomScannCode.this);
                        recyclerView.setAdapter(qrCodeScanningStudentListAdapter);
                        qrCodeScanningStudentListAdapter.notifyDataSetChanged();

                        // Closing without a decision clears the input and drops the dialog; no
                        // request is sent.
                        closeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                edit_scancode.setText("");
                                scanDialog.dismiss();
                            }
                        });

                        scanDialog.show();

                        // Copied into a local because UserCreadiantialId is reassigned above, and
                        // anonymous listeners can only capture effectively final locals.
                        String finalUserCreadiantialId = UserCreadiantialId;

                        // Connectivity is re-checked at click time; code here is submitCode's
                        // parameter, the typed text, because the Code locals in the branches are
                        // scoped to their own blocks.
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                if(cd.isConnectingToInternet())
                                {
                                     // Parents must pick at least one child before approving
                                     if(userType.equalsIgnoreCase("PRT") || userType.equalsIgnoreCase("TMP_PRT"))
                                     {
                                         // splitID is "" until passStudentIds supplies a
                                         // selection, and joining an empty set gives "" again, so
                                         // deselecting every child brings this toast back.
                                         if(splitID.isEmpty() || splitID==null)
                                         {
                                             Toast.makeText(CustomScannCode.this, "Please select at least one Child..!!", Toast.LENGTH_SHORT).show();
                                         }
                                         else
                                         {
                                             apiApproved(code, finalUserCreadiantialId);
                                         }
                                    }
                                    else
                                    {
                                        apiApproved(code, finalUserCreadiantialId);
                                    }
                                }
                                else
                                {
                                    alt_Dialog.setMessage("Internet connection not available.");
                                    alt_Dialog.show();
                                }
                            }
                        });

                        // Reject needs no selection; it sends the same code and credential ID with
                        // Command "Reject".
                        btn_reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                if(cd.isConnectingToInternet())
                                {
                                    apiReject(code, finalUserCreadiantialId);
                                }
                                else
                                {
                                    alt_Dialog.setMessage("Internet connection not available.");
                                    alt_Dialog.show();
                                }
                            }
                        });

                    }
                    else if(flag.equalsIgnoreCase("False"))
                    {
                        // Reads the same first row again; the "ACK" text, with an upper-case key
                        // here, is kept in ackMsg and shown in a dismissible error dialog.
                        JSONArray jsonArray = object.getJSONArray("Table");
                        JSONObject obj2 = jsonArray.getJSONObject(0);

                        ackMsg = obj2.getString("ACK");
                        Log.e("ACK msg", "ACK " + ackMsg);

                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(CustomScannCode.this);
                        builder.setTitle("Error");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage(ackMsg);
                        android.support.v7.app.AlertDialog alert1 = builder.create();
                        alert1.show();

                    }
                }
                catch (Exception e)
                {
                    // Any JSON or number-format failure above ends here: progress is already
                    // hidden, the trace is printed and the user sees nothing more.
                    hideProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: after hiding progress, an alert says the server could
                // not be reached, and its OK button ends the process with System.exit(0).
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();
                android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(CustomScannCode.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        System.exit(0);
                    }
                });
                al_dialog.show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                // Volley calls getBody when it sends the request, so the preference values are
                // read at that moment rather than when the request was queued.
                params.put("AssociationID", sharedPreferences.getString("AssociationID", null));
                params.put("ScanCode", code);
                params.put("UserID", sharedPreferences.getString("UserId", null));
                params.put("Command", "SecurityCode");

                // getBytes() uses the platform default charset, UTF-8 on Android, which matches
                // the content type declared below.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Overrides Volley's form-encoded default so the body is sent as JSON.
                return "application/json; charset=utf-8";
            }
        });
    }

    /**
     * Sends the approval for the scanned code; result is the typed code and UserCreadiantialId the
     * value captured when the dialog was built, while userType, TmpMappingID and splitID are read
     * from the fields at send time.
     */
    private void apiApproved(final String result, final String UserCreadiantialId)
    {
        showProgressDialog();
        RequestQueue queue = AppRequestQueue.get(this);
        Log.e("UserCree", "Id  " + UserCreadiantialId);
        queue.add(new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                hideProgressDialog();
                // The input is cleared as soon as any approve response arrives, before it is
                // parsed.
                edit_scancode.setText("");
                try
                {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArrayResults = object.getJSONArray("Table");
                    Log.e("Response", " " + object.toString());

                    JSONObject obj = jsonArrayResults.getJSONObject(0);
                    flag = obj.getString("Flg");

                    // Both Flg outcomes dismiss the scan dialog and toast the server's text; only
                    // the log line differs.
                    if (flag.equalsIgnoreCase("True"))
                    {
                        // The key is lower-case "ack" in approve and reject responses, unlike
                        // "ACK" in the submit failure row.
                        String ack = obj.getString("ack");
                        Log.e("ACK msg", "ACK " + ack);
                        scanDialog.dismiss();
                        Toast.makeText(CustomScannCode.this, ""+ack, Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        String ack = obj.getString("ack");
                        scanDialog.dismiss();
                        Toast.makeText(CustomScannCode.this, ""+ack, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // Fallback when the first parse fails, for example a row without "Flg": the
                    // response is parsed again, and if "ack" reads "Invalid User" ignoring case,
                    // the dialog is dismissed with a fixed toast; any other failure is only
                    // printed.
                    hideProgressDialog();
                    e.printStackTrace();
                    try
                    {
                        JSONObject obj2 = new JSONObject(response);
                        Log.e("Response", " " + obj2.toString());

                        JSONArray jsonArrayResults = obj2.getJSONArray("Table");
                        JSONObject obj = jsonArrayResults.getJSONObject(0);
                        String ack = obj.getString("ack");
                        Log.e("ACK msg", "ACK " + ack);

                        if(ack.equalsIgnoreCase("Invalid User"))
                        {
                            scanDialog.dismiss();
                            Toast.makeText(CustomScannCode.this, "Invalid User", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();

                // Its OK listener dismisses this same dialog; unlike the submit error, it leaves
                // the app running and the scan dialog open for another try.
                final android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(CustomScannCode.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        al_dialog.dismiss();
                    }
                });
                al_dialog.show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // For a TMP_PRT scan with students 12 and 7 selected, this body has UserType
                // "TMP_PRT", the response's TmpMappingID and UserCredentialID, and StudentIDs
                // "12,7".
                Map<String, String> params = new HashMap();
                params.put("AssociationID", sharedPreferences.getString("AssociationID", null));
                params.put("ScanCode", result);
                params.put("UserType", userType);
                params.put("TmpMappingID", TmpMappingID);
                params.put("UserCredentialID", UserCreadiantialId);
                params.put("UserID", sharedPreferences.getString("UserId", null));
                params.put("StudentIDs", splitID);
                params.put("Command", "Approve");

                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        });
    }

    /**
     * Same request shape as apiApproved but with Command "Reject" and no StudentIDs, so no child
     * selection is needed.
     */
    private void apiReject(final String result, final String UserCreadiantialId)
    {
        showProgressDialog();
        RequestQueue queue = AppRequestQueue.get(this);
        Log.e("UserCree", "Id  " + UserCreadiantialId);
        queue.add(new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                hideProgressDialog();

                try
                {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArrayResults = object.getJSONArray("Table");
                    Log.e("Response", " " + object.toString());

                    JSONObject obj = jsonArrayResults.getJSONObject(0);
                    flag = obj.getString("Flg");
                    // Unlike approve, the input is cleared only after "Table" and "Flg" parse, so
                    // a malformed response leaves the typed code in place.
                    edit_scancode.setText("");
                    String ack = obj.getString("ack");
                    Log.e("ACK msg", "ACK " + ack);

                    if (flag.equalsIgnoreCase("True"))
                    {
                        scanDialog.dismiss();
                        Toast.makeText(CustomScannCode.this, ""+ack, Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        scanDialog.dismiss();
                        Toast.makeText(CustomScannCode.this, ""+ack, Toast.LENGTH_SHORT).show();

                    }
                }
                catch (Exception e)
                {
                    // Same fallback as apiApproved, but an "Invalid User" ack is shown as "Invalid
                    // Scan Code..!!".
                    hideProgressDialog();
                    e.printStackTrace();
                    try
                    {
                        JSONObject obj2 = new JSONObject(response);
                        Log.e("Response", " " + obj2.toString());

                        JSONArray jsonArrayResults = obj2.getJSONArray("Table");
                        JSONObject obj = jsonArrayResults.getJSONObject(0);
                        String ack = obj.getString("ack");
                        Log.e("ACK msg", "ACK " + ack);

                        if(ack.equalsIgnoreCase("Invalid User"))
                        {
                            scanDialog.dismiss();
                            Toast.makeText(CustomScannCode.this, "Invalid Scan Code..!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();

                // Dismiss-only error dialog, leaving the scan dialog up so the user can try again.
                final android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(CustomScannCode.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        al_dialog.dismiss();
                    }
                });
                al_dialog.show();
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // No StudentIDs key here; the other fields come from the same shared state as the
                // approve body.
                Map<String, String> params = new HashMap();
                params.put("AssociationID", sharedPreferences.getString("AssociationID", null));
                params.put("ScanCode", result);
                params.put("UserType", userType);
                params.put("TmpMappingID", TmpMappingID);
                params.put("UserCredentialID", UserCreadiantialId);
                params.put("UserID", sharedPreferences.getString("UserId", null));
                params.put("Command", "Reject");

                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        });
    }

    /**
     * The isShowing check makes repeated calls harmless.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Also guarded, which lets the catch blocks call it again after the response handler has
     * already hidden the dialog.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Spacing for the scan dialog's list: space goes only under each item, none above the first.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offset in pixels from the constructor; left, top and right stay 0.
            outRect.bottom = verticalSpaceHeight;
        }
    }

    /**
     * Turns the selected IDs into the comma-separated splitID; LinkedHashSet keeps insertion order
     * and holds no duplicates, so {12, 7} becomes "12,7" and an empty set becomes "".
     */
    @Override
    public void passStudentIds(LinkedHashSet<Integer> studentIDList)
    {
        splitID = TextUtils.join(",", studentIDList);
        Log.e("set values ", " Values " + splitID);
    }
    /**
     * Replaces the default back behaviour: it opens DashboardActivity and finishes this activity,
     * matching the toolbar back arrow.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
}
