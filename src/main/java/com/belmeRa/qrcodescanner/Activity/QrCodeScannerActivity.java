/*
 * Scans QR codes with a ZXing camera view, posts each decoded text to the server with Volley, and
 * answers the reply with a sound, a toast or dialog, and a restart of the scanner. onCreate builds
 * the toolbar, a shared progress dialog, a reusable error dialog and three toggles for camera,
 * in/out mode and flash. onResume starts camera 1 with this activity as result handler, and
 * handleResult checks connectivity before calling callScannApi. apiReject and apiApproved post
 * Reject and Approve commands to the same URL, adding the current in/out mode and the student IDs
 * that passStudentIds stores. Every outcome path ends in resumeCameraPreview or
 * reInitialiseScanner so that the next code can be decoded.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.zxing.Result;
import com.belmeRa.qrcodescanner.Adapter.QrCodeScanningStudentListAdapter;
import com.belmeRa.qrcodescanner.Model.Student;
import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.Utility.AppRequestQueue;
import com.belmeRa.qrcodescanner.Utility.ConnectionDetector;
import com.belmeRa.qrcodescanner.Utility.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives decoded barcodes through ZXingScannerView.ResultHandler.handleResult and selected
 * student IDs through ForStudentIDArray.passStudentIds, keeping the request state in fields that
 * the Volley callbacks and request bodies read later.
 */
public class QrCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, ForStudentIDArray {
    private static int camId;
    private static final int REQUEST_CAMERA = 1;
    private ZXingScannerView mScannerView;
    ImageView toolbar_Logo,img_menu,back_btn;
    TextView toolbar_title;
    LinearLayout lay_chkInOut,lay_cameraswitch,lay_flashonoff;
    TextView text_frontback,text_flashOnOff;
    ImageView img_flash;
    /**
     * Holds the "Flg" value of the most recent response from any of the three requests, and each
     * new response overwrites it.
     */
    String flag;
    /**
     * One progress dialog is shared by every request, and showProgressDialog and
     * hideProgressDialog check isShowing so that repeated calls neither stack nor fail.
     */
    private ProgressDialog pDialog;
    /**
     * Built once in onCreate and reused for the offline message in handleResult, and its OK button
     * restarts the scanner so a failed scan does not leave the view idle.
     */
    private AlertDialog alt_Dialog;
    /**
     * Recreated on each callScannApi response, and the OK handlers in apiReject and apiApproved
     * dismiss it, so one of those callbacks needs a prior callScannApi response to have assigned
     * it.
     */
    Dialog scanDialog;
    /**
     * Either "IN" or "OUT", flipped by the lay_chkInOut click handler and sent as InOutStatus with
     * the Reject and Approve commands.
     */
    String inOutStatus = "";

    SharedPreferences sharedPreferences;
    QrCodeScanningStudentListAdapter qrCodeScanningStudentListAdapter;
    RecyclerView recyclerView;
    List<Student> studentList;
    /**
     * TmpMappingID goes into the Approve body, and splitID holds the comma-joined IDs from
     * passStudentIds and stays empty until that method runs.
     */
    String TmpMappingID = "", splitID="";
    boolean MeetingFlag = false;
     /**
      * Sent as the UserType field in all three request bodies.
      */
     String userType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, and keeping the screen on
        // stops the display sleeping while the camera waits for codes.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_code_scaner);
        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        // Blocks input with a non-cancelable "Loading..." dialog as the screen opens.
        pDialog.show();
        // To dismiss the dialog
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pDialog.dismiss();
            }
        }, 2000);

        alt_Dialog = new AlertDialog.Builder(QrCodeScannerActivity.this)
                .create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alt_Dialog.dismiss();
                // Restarting after OK makes the offline case recover the same way as a finished
                // scan.
                reInitialiseScanner();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        img_menu = toolbar.findViewById(R.id.img_menu);
        // The menu icon is hidden on this screen, leaving only the logo and the back button
        // active.
        img_menu.setVisibility(View.GONE);
        back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes explicitly to DashboardActivity and finishes this activity, the same
                // as onBackPressed, instead of popping the task stack.
                Intent intent = new Intent(QrCodeScannerActivity.this,DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The private "MyPrefsFile" preferences supply AssociationID, UserId, Logo and
        // AssociationName, and each request body reads AssociationID and UserId from this field
        // again.
        sharedPreferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Log.e("Asso id",""+sharedPreferences.getString("AssociationID", null));
        Log.e("UserId id",""+sharedPreferences.getString("UserId", null));

        // An exception thrown while starting the logo load or setting the title is printed, and
        // onCreate carries on with the rest of the setup.
        try {
            final String LogoUrl = sharedPreferences.getString("Logo", null);
            Log.e("Logo", "url " + LogoUrl);
            // Glide decodes the logo as a Bitmap, and setResource wraps it in a
            // RoundedBitmapDrawable with setCircular(false) and a 40 px corner radius, so the
            // result is a rectangle with rounded corners rather than a circle.
            Glide.with(this).load(LogoUrl).asBitmap().into(new BitmapImageViewTarget(toolbar_Logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    circularBitmapDrawable.setCornerRadius(40);
                    toolbar_Logo.setImageDrawable(circularBitmapDrawable);
                }
            });
            // The title view is hidden, yet its text is still filled from AssociationName.
            toolbar_title.setVisibility(View.GONE);
            toolbar_title.setText(sharedPreferences.getString("AssociationName", null));
        }catch (Exception e){
            e.printStackTrace();
        }

        text_frontback =findViewById(R.id.text_frontback);
        text_flashOnOff = findViewById(R.id.text_flashOnOff);
        img_flash = findViewById(R.id.img_flash);

        sharedPreferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Log.e("Asso id",""+sharedPreferences.getString("AssociationID", null));
        Log.e("UserId id",""+sharedPreferences.getString("UserId", null));


        lay_chkInOut = findViewById(R.id.lay_chkInOut);


        lay_cameraswitch = findViewById(R.id.lay_cameraswitch);
        lay_flashonoff = findViewById(R.id.lay_flashonoff);
        mScannerView = findViewById(R.id.scanner);
        // Registering here and again in onResume means results reach handleResult whichever
        // lifecycle path started the camera.
        mScannerView.setResultHandler(this);
        // Scanning starts in check-in mode, and the lay_chkInOut handler below flips this value.
        inOutStatus = "IN";
        // onResume, which follows every start, opens the front camera.

        lay_cameraswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera toggle keys off the label text, compared without regard to case.
                // "Front" switches the label to "Back" and opens camera id 1, "Back" switches it
                // to "Front" and opens the library's default camera, and any other label does
                // nothing.
                if(text_frontback.getText().toString().equalsIgnoreCase("Front"))
                {
                    text_frontback.setText("Back");
                    // The open camera is stopped before another is started, because the view
                    // drives only one camera at a time.
                    mScannerView.stopCamera();

                    mScannerView.startCamera(1);

                }
                else if(text_frontback.getText().toString().equalsIgnoreCase("Back"))
               {
                   text_frontback.setText("Front");
                   mScannerView.stopCamera();

                    mScannerView.startCamera();
               }

            }
        });

        lay_chkInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between "IN" and "OUT" and swaps the background drawable to
                // match, and the new value goes into the next Reject or Approve body.
                if(inOutStatus.equalsIgnoreCase("IN"))
                {
                    lay_chkInOut.setBackgroundResource(R.drawable.check_out_section);
                    inOutStatus = "OUT";
                    Log.e("Inout ","Status "+inOutStatus);
                }
                else if(inOutStatus.equalsIgnoreCase("OUT"))
                {
                    lay_chkInOut.setBackgroundResource(R.drawable.check_in_section);
                    inOutStatus = "IN";
                    Log.e("Inout ","Status "+inOutStatus);
                }
            }
        });

        lay_flashonoff.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Unlike the camera toggle, this compares the label exactly and is case-sensitive.
                // "OFF" turns the torch on and shows the on icon, and "ON" does the reverse.
                if(text_flashOnOff.getText().equals("OFF"))
                {
                    mScannerView.setFlash(true);
                    img_flash.setImageResource(R.drawable.flashon);
                    text_flashOnOff.setText("ON");
                }
                else if(text_flashOnOff.getText().equals("ON"))
                {
                    mScannerView.setFlash(false);
                    img_flash.setImageResource(R.drawable.flashoff);
                    text_flashOnOff.setText("OFF");
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Opens camera id 1 on every resume, regardless of text_frontback, which keeps whatever
        // label the switch last set.
        mScannerView.startCamera(1);
    }

    @Override
    public void onPause() {
        super.onPause();
         // Stopping here releases the camera while the activity is not in the foreground.
         mScannerView.stopCamera();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mScannerView.stopCamera();
        // The view reference is cleared after its camera is stopped, so later calls on it from
        // this activity would fail.
        mScannerView = null;
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is passed unchanged to callScannApi as the ScanCode.
        String QRCodeId = rawResult.getText();
        Log.e("QRCodeScanner", rawResult.getText()); // Prints scan results
        Log.e("QRCodeScanner", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode)

        // When offline, the request is skipped and the shared error dialog is shown instead, and
        // its OK button restarts the scanner.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            callScannApi(QRCodeId);

        } else {
            alt_Dialog.setMessage("Internet Connection Not Available.");
            alt_Dialog.show();
        }
        }

    /**
     * Posts the ShowIDCard command for scan code s. "True" and "False" replies each play a sound
     * and toast the "ack" text, and every other reply or parse error goes to the catch block, so
     * each path ends with the scanner restarted.
     */
    private void callScannApi(final String s) {
        // The progress dialog shown here is hidden again in both the success and the error
        // listener.
        showProgressDialog();
        RequestQueue requestQueue = AppRequestQueue.get(QrCodeScannerActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                try {

                    // A fresh, empty student list replaces the previous one on every response.
                    studentList = new ArrayList<Student>();
                    // A new non-cancelable dialog is sized to 95% of the screen, with the int cast
                    // truncating each side: a 1080 x 2160 px display gives 1026 x 2052 px.
                    scanDialog = new Dialog(QrCodeScannerActivity.this);
                    scanDialog.setContentView(R.layout.layout_scann_result_dialog);

                    scanDialog.setCancelable(false);
                    scanDialog.setCanceledOnTouchOutside(false);
                    //Display width
                    int x = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                    //Display Height
                    int y = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
                    // Size the dialog to 95% of the display
                    scanDialog.getWindow().setLayout(x,y);

                    TextView text_name_value = scanDialog.findViewById(R.id.text_name_value);
                    TextView text_addr_value = scanDialog.findViewById(R.id.text_addr_value);
                    TextView text_mbl_value = scanDialog.findViewById(R.id.text_mbl_value);
                    TextView text_meeting = scanDialog.findViewById(R.id.text_meeting);
                    TextView text_code_value = scanDialog.findViewById(R.id.text_code_value);
                    ImageView photo = scanDialog.findViewById(R.id.photo);
                    ImageView closeDialog = scanDialog.findViewById(R.id.closeDialog);
                    ImageView imgname2 = scanDialog.findViewById(R.id.imgname2);
                    LinearLayout dateLay = scanDialog.findViewById(R.id.dateLay);
                    LinearLayout codeLay = scanDialog.findViewById(R.id.codeLay);

                    Button btn_accept = scanDialog.findViewById(R.id.btn_accept);
                    Button btn_reject = scanDialog.findViewById(R.id.btn_reject);

                    TextView text_date = scanDialog.findViewById(R.id.text_date);
                    TextView text_from_time = scanDialog.findViewById(R.id.text_from_time);
                    TextView text_to_time = scanDialog.findViewById(R.id.text_to_time);
                    TextView text_validity = scanDialog.findViewById(R.id.text_validity);

                    // The reply must be a JSON object whose "Table" array has at least one row
                    // with a "Flg" field. An empty Table makes getJSONObject(0) throw, and the
                    // catch block's second parse then fails the same way and only restarts the
                    // scanner.
                    JSONObject jsonObjBase = new JSONObject(response);
                    JSONArray jsonArray = jsonObjBase.getJSONArray("Table");
                    Log.e("Response", " " + jsonObjBase.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The match ignores case, so "true" and "TRUE" both take the first branch.
                    flag = jsonObject.getString("Flg");
                    if(flag.equalsIgnoreCase("True"))
                    {
                        try {

                            JSONObject jsonObjBase1 = new JSONObject(response);
                            Log.e("Response", " " + jsonObjBase.toString());
                            JSONArray jsonArray1 = jsonObjBase1.getJSONArray("Table");
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                            // A row with Flg "True" but no "ack" makes this call throw, and the
                            // outer catch then reads Flg again and toasts it.
                            String strackMsg = jsonObject1.getString("ack");
                            Log.e("ACK msg", "ACK " + strackMsg);

                            try {
                                // MediaPlayer.create returns null when the player cannot be
                                // created, so the try block keeps a failed sound from stopping the
                                // toast and the restart that follow.
                                MediaPlayer mp = MediaPlayer.create(QrCodeScannerActivity.this, R.raw.thankyou_new);
                                mp.start();
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(QrCodeScannerActivity.this,""+strackMsg,Toast.LENGTH_SHORT).show();

                            // resumeCameraPreview restarts decoding on the open camera.
                            // reInitialiseScanner then restarts camera 1 and registers this activity
                            // again, whatever camera the switch last chose.
                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                            reInitialiseScanner();

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                    else if(flag.equalsIgnoreCase("False"))
                    {
                        try {

                            JSONObject jsonObjBase1 = new JSONObject(response);
                            Log.e("Response", " " + jsonObjBase.toString());
                            JSONArray jsonArray1 = jsonObjBase1.getJSONArray("Table");
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                            String strackMsg = jsonObject1.getString("ack");
                            Log.e("ACK msg", "ACK " + strackMsg);
                            try {
                                // A "False" reply plays the reject sound instead of the thank-you
                                // sound, but otherwise goes through the same toast and restart
                                // steps.
                                MediaPlayer mp = MediaPlayer.create(QrCodeScannerActivity.this, R.raw.reject_new);
                                mp.start();
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(QrCodeScannerActivity.this,""+strackMsg,Toast.LENGTH_SHORT).show();

                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                            reInitialiseScanner();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // Any other Flg, such as "Invalid User", is handled in the catch below.
                        throw new JSONException("Flg " + flag);
                    }

                }catch (Exception e){
                    // Also reached for parse errors, so the response is parsed again and "Flg" is
                    // used as the message. For example, Flg "Invalid User" skips both branches, is
                    // thrown above, and lands here to play the invalidid sound.
                    hideProgressDialog();
                    e.printStackTrace();
                    try {
                        JSONObject jsonObjBase1 = new JSONObject(response);
                        Log.e("Response", " " + jsonObjBase1.toString());
                        JSONArray jsonArray1 = jsonObjBase1.getJSONArray("Table");
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                        String strackMsg = jsonObject1.getString("Flg");
                        Log.e("ACK msg", "ACK " + strackMsg);
                        // Only this exact value, ignoring case, plays the invalid-ID sound, and
                        // any other Flg is just toasted. Both paths restart the scanner.
                        if(strackMsg.equalsIgnoreCase("Invalid User"))
                        {
                            try {
                                MediaPlayer mp = MediaPlayer.create(QrCodeScannerActivity.this, R.raw.invalidid);
                                mp.start();
                            }catch(Exception ee) {
                                ee.printStackTrace();
                            }
                            Toast.makeText(QrCodeScannerActivity.this,""+strackMsg,Toast.LENGTH_SHORT).show();
                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                            reInitialiseScanner();
                        }
                        else
                        {
                            Toast.makeText(QrCodeScannerActivity.this,""+strackMsg,Toast.LENGTH_SHORT).show();
                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                            reInitialiseScanner();
                        }

                    }catch (JSONException je)
                    {
                        // The response is not the expected JSON here, so nothing is shown and only
                        // scanning is resumed.
                        je.printStackTrace();
                        mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                        reInitialiseScanner();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // This is reached when the request itself fails, for example through no route to
                // the server or an HTTP error status.
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();
                final AlertDialog al_dialog = new AlertDialog.Builder(QrCodeScannerActivity.this)
                        .create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Here OK calls System.exit(0) and ends the whole process, whereas the
                        // same dialog in apiReject and apiApproved restarts the scanner.
                        System.exit(0);
                    }
                });
                al_dialog.show();
            }
        }
        ) {
            /**
             * Request body as JSON
             * */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the body from a string map. AssociationID and UserId come from
                // preferences at send time, so values changed in preferences before sending are
                // picked up.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("AssociationID",sharedPreferences.getString("AssociationID", null));
                params.put("ScanCode",s);
                params.put("UserID",sharedPreferences.getString("UserId", null));
                params.put("Command","ShowIDCard");
                params.put("UserType",userType);
                Log.e("requestpar",""+params);
                // getBytes() uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Overriding the content type makes Volley label the body as JSON instead of its
                // default form encoding.
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(stringRequest);

        }

    /**
     * Posts the Reject command with the scan code, credential ID, user type and current in/out
     * mode. "True" plays the reject sound and shows the "ack" text in a dialog whose OK also
     * closes scanDialog. "False" shows an "Error" dialog. A Flg value other than these two shows
     * nothing and does not restart the scanner.
     */
    private void apiReject(final String scanCode, final String userCreadiantialId) {

        showProgressDialog();
        RequestQueue requestQueue = AppRequestQueue.get(QrCodeScannerActivity.this);
        Log.e("UserCree","Id  "+userCreadiantialId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                try {
                    JSONObject jsonObjBase = new JSONObject(response);
                    JSONArray jsonArray = jsonObjBase.getJSONArray("Table");
                    Log.e("Response", " " + jsonObjBase.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Both fields are read before branching, so a first row without "ack" throws
                    // into the catch block even when Flg is "True".
                    flag = jsonObject.getString("Flg");
                    String strackMsg = jsonObject.getString("ack");
                    Log.e("ACK msg", "ACK " + strackMsg);

                    if(flag.equalsIgnoreCase("True")) {

                        try {
                            MediaPlayer mp = MediaPlayer.create(QrCodeScannerActivity.this, R.raw.reject_new);
                            mp.start();
                        }catch(Exception ee) {
                            ee.printStackTrace();
                        }

                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(QrCodeScannerActivity.this);
                        builder1.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();
                                        // Closing scanDialog here expects callScannApi to have
                                        // assigned it, and resumeCameraPreview restarts decoding
                                        // on the camera that is already open.
                                        scanDialog.dismiss();
                                        mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                    }
                                });
                        builder1.setMessage(strackMsg);
                        android.support.v7.app.AlertDialog alert11 = builder1.create();
                        alert11.show();


                    }
                    else if(flag.equalsIgnoreCase("False")) {
                        JSONObject jsonObjBase1 = new JSONObject(response);
                        Log.e("Response", " " + jsonObjBase1.toString());
                        JSONArray jsonArray1 = jsonObjBase1.getJSONArray("Table");
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                        String strackMsg1 = jsonObject1.getString("ack");
                        Log.e("ACK msg", "ACK " + strackMsg1);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(QrCodeScannerActivity.this);
                        builder.setTitle("Error");
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        scanDialog.dismiss();
                                        mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                    }
                                });
                        builder.setMessage(strackMsg1);
                        android.support.v7.app.AlertDialog alert11 = builder.create();
                        alert11.show();

                        // The scanner restarts straight away on "False", without waiting for the
                        // user to tap OK in the dialog just shown.
                        reInitialiseScanner();
                    }

                } catch (Exception e) {
                    // Unlike callScannApi, this catch tests "ack" rather than "Flg". Only "Invalid
                    // User" raises the "Invalid Scan Code..!!" dialog, and every parsed reply
                    // restarts the scanner, while a reply that fails to parse again is just
                    // printed.
                    hideProgressDialog();
                    e.printStackTrace();
                    try {
                        JSONObject jsonObjBase = new JSONObject(response);
                        Log.e("Response", " " + jsonObjBase.toString());
                        JSONArray jsonArray1 = jsonObjBase.getJSONArray("Table");
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                        String strackMsg = jsonObject1.getString("ack");
                        Log.e("ACK msg", "ACK " + strackMsg);

                        if (strackMsg.equalsIgnoreCase("Invalid User")) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(QrCodeScannerActivity.this);
                            builder.setTitle("Error");
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            scanDialog.dismiss();
                                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                        }
                                    });
                            builder.setMessage("Invalid Scan Code..!!");
                            android.support.v7.app.AlertDialog alert11 = builder.create();
                            alert11.show();
                        }

                        reInitialiseScanner();
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();
                final AlertDialog al_dialog = new AlertDialog.Builder(QrCodeScannerActivity.this)
                        .create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // Here OK closes the dialog and restarts the scanner, so the app stays
                        // open after a network failure.
                        al_dialog.dismiss();
                        reInitialiseScanner();
                    }
                });
                al_dialog.show();
            }
        }
        ) {
            /**
             * Request body as JSON
             * */

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The Reject body carries UserCredentialID and InOutStatus in addition to the scan
                // fields, and inOutStatus is read when Volley builds the body, not when apiReject
                // is called.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("AssociationID", sharedPreferences.getString("AssociationID", null));
                params.put("ScanCode", scanCode);
                params.put("UserCredentialID", userCreadiantialId);
                    params.put("UserID", sharedPreferences.getString("UserId", null));
                    params.put("Command", "Reject");
                Log.e("USerType", " "+userType);
                Log.e("InOutStatus"," "+inOutStatus);
                params.put("UserType", userType);
                params.put("InOutStatus",inOutStatus);
                Log.e("requestpar", "" + params);
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(stringRequest);

        }

    /**
     * Posts the Approve command, which adds TmpMappingID and the joined StudentIDs to the Reject
     * fields. "True" plays the thank-you sound and shows "ack" in an OK dialog. "False" shows an
     * "Error" dialog and restarts scanning at once.
     */
    private void apiApproved(final String scanCode, final String userCreadiantialId) {

        showProgressDialog();
        RequestQueue requestQueue = AppRequestQueue.get(QrCodeScannerActivity.this);
        Log.e("UserCree", "Id  " + userCreadiantialId);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.URL_Scan, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        JSONObject jsonObjBase = new JSONObject(response);
                        JSONArray jsonArray = jsonObjBase.getJSONArray("Table");
                        Log.e("Response", " " + jsonObjBase.toString());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        flag = jsonObject.getString("Flg");
                        String strackMsg = jsonObject.getString("ack");
                        Log.e("ACK msg", "ACK " + strackMsg);

                        if (flag.equalsIgnoreCase("True")) {

                            try {
                                MediaPlayer mp = MediaPlayer.create(QrCodeScannerActivity.this, R.raw.thankyou_new);
                                mp.start();
                            }catch(Exception e) {
                                e.printStackTrace();
                            }




                            android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(QrCodeScannerActivity.this);
                            builder1.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                            scanDialog.dismiss();

                                            // After approval, decoding resumes on the open camera
                                            // rather than through reInitialiseScanner, so the
                                            // camera that was in use stays selected.
                                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                        }
                                    });
                            builder1.setMessage(strackMsg);
                            android.support.v7.app.AlertDialog alert11 = builder1.create();
                            alert11.show();



                        } else if (flag.equalsIgnoreCase("False")) {
                            JSONObject jsonObjBase2 = new JSONObject(response);
                            Log.e("Response", " " + jsonObjBase2.toString());
                            JSONArray jsonArray2 = jsonObjBase2.getJSONArray("Table");
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
                            String strackMsg2 = jsonObject2.getString("ack");
                            Log.e("ACK msg", "ACK " + strackMsg2);

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(QrCodeScannerActivity.this);
                            builder.setTitle("Error");
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            scanDialog.dismiss();
                                            mScannerView.resumeCameraPreview(QrCodeScannerActivity.this);
                                        }
                                    });
                            builder.setMessage(strackMsg2);
                            android.support.v7.app.AlertDialog alert11 = builder.create();
                            alert11.show();

                            reInitialiseScanner();
                        }
                    } catch (Exception e) {
                        hideProgressDialog();
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                    hideProgressDialog();
                    final AlertDialog al_dialog = new AlertDialog.Builder(QrCodeScannerActivity.this)
                            .create();
                    al_dialog.setTitle("Error Message");
                    al_dialog.setCanceledOnTouchOutside(false);
                    al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                    al_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            al_dialog.dismiss();
                            reInitialiseScanner();
                        }
                    });
                    al_dialog.show();
                }
            }
            ) {
                /**
                 * Request body as JSON
                 * */

                @Override
                public byte[] getBody() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("AssociationID", sharedPreferences.getString("AssociationID", null));
                    params.put("ScanCode", scanCode);
                    params.put("UserCredentialID", userCreadiantialId);
                    Log.e("USerType", " " + userType);
                    Log.e("InOutStatus", " " + inOutStatus);
                    params.put("UserID", sharedPreferences.getString("UserId", null));
                    params.put("TmpMappingID", TmpMappingID);
                    params.put("UserType", userType);
                    // Carries the IDs joined by passStudentIds. A set of 12, 7 and 30 becomes
                    // "12,7,30", and an empty string is sent if no IDs have been passed.
                    params.put("StudentIDs",splitID);
                    params.put("Command", "Approve");
                    params.put("InOutStatus", inOutStatus);


                    Log.e("requestpar", "" + params);
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(stringRequest);
        }

    /**
     * Guarding with isShowing makes a second call while a request is pending do nothing.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Hiding is also guarded, so the catch blocks that call it after the listener already has are
     * harmless.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Restarts camera 1 and registers this activity again as the result handler. It is called after
     * a scan outcome has been shown so that the next code can be decoded.
     */
    public void reInitialiseScanner(){
        // Stopping first releases whichever camera the switch last opened before id 1 is reopened,
        // and the handler is set again after the restart.
        mScannerView.stopCamera();
        mScannerView.startCamera(1);
        mScannerView.setResultHandler(this);
    }

    @Override
    public void passStudentIds( LinkedHashSet<Integer> list) {

        // LinkedHashSet drops duplicates and keeps insertion order, so the joined string follows
        // the order in which IDs were added. An empty set gives an empty string.
        splitID = TextUtils.join(",",list);

        Log.e("set values "," Values "+splitID);
    }

    /**
     * Replaces whatever fragment is in the R.id.fragments container. commit() schedules the
     * transaction to run later on the main thread rather than at once.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragments, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Going back always opens DashboardActivity and closes this screen, matching the toolbar
        // back button.
        startActivity(new Intent(QrCodeScannerActivity.this,DashboardActivity.class));
        finish();
    }
    /**
     * Adds a fixed vertical gap, in pixels, under each RecyclerView item, including the last one.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set. RecyclerView resets outRect to zero before this call,
            // so the other sides stay at zero.
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
