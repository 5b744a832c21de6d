/*
 * Runs a visitor-enquiry form that is filled partly from server lookups and then posted to the
 * server as one JSON request. On start it asks for a mobile number in a dialog. A valid number
 * triggers MobileCheck, which can prefill the name, number and photo. setDataToSpinners separately
 * loads the host, country and FTP data that the picker dialogs read. The pickers and the camera
 * flow write their results into static fields (hostId, countryId, docType, imgeName); the photo is
 * uploaded as Base64 and the server returns its stored name. callSumbitService checks those fields
 * in a fixed order before callService posts the enquiry.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belmeRa.qrcodescanner.Model.Country;
import com.belmeRa.qrcodescanner.Model.Host;
import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.Utility.AppRequestQueue;
import com.belmeRa.qrcodescanner.Utility.ConnectionDetector;
import com.belmeRa.qrcodescanner.Utility.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SearchView.OnQueryTextListener so that setupSearchView can send the host picker's
 * search text to the current AdapterForHostName through onQueryTextChange.
 */
public class EnquiryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    Filter filter;
    /**
     * These fields are static, so they outlive this instance and are shared with the inner
     * adapters. Submission needs imgeName and hostId to be non-empty. The OK handler after a
     * successful submit resets all three to "".
     */
    static String imgeName = "", hostId = "", docType = "";
    /**
     * Built in callSumbitService as docType + "-" + document number, but only when a document type
     * was picked; otherwise it keeps its earlier value, which starts as "".
     */
    String documentNumber = "";
    /**
     * Filled from the first row of Table2 in setDataToSpinners, and only when that row's FLG is
     * "True". FTPImage reads them to connect and to choose the target directory.
     */
    static String ftpUrl = "" ,ftpPassword="", ftpServerName="", ftpUserName="";
    EditText edt_passnovisitor,edt_from,edt_name, edt_contact_no, edt_doc_no;
    Button btn_submit, cancelimg, confirmimg;
    SearchView studentSearch;
    private ProgressDialog pDialog;
    private android.app.AlertDialog alt_Dialog;
    Dialog dialog;
    TextView toolbar_title;
    SharedPreferences sharedPreferences;
    /**
     * searchedHostName and searchedHostId are set when a host row is tapped and cleared each time
     * an AdapterForHostName is constructed.
     */
    static String searchedHostName = "";
    /**
     * Each response handler in callService, MobileCheck and setDataToSpinners replaces this with a
     * new empty list, and only setDataToSpinners fills it again. The host picker reads it every
     * time it opens.
     */
    List<Host> hostEmployeeList;
    ListView classlistnew;
    static String searchedHostId = "";
    ImageView rightrotate,leftrotate,imgv,toolbar_Logo, img_applicant, img_menu, back_btn, editpic;
    AdapterForHostName adpter;
     /**
      * Set by the country picker and sent as CountryCodeID. It stays "" if no country is chosen,
      * because the country is not a required field.
      */
     static String countryId = "";
    AutoCompleteTextView edt_noofvisitors,edit_rsn;
    LinearLayout spn_host_lay, spi_country_lay, spn_doc_lay;
    TextView text_hostName, text_city, text_docType, editpic1;
    String flag;
    String userId = "";
    String logoUrl = "";
    String associationId = "";
    /**
     * The request code given to every camera launch; onActivityResult handles only results
     * carrying this code.
     */
    final int REQUEST_CAMERA = 100;
    Dialog confirmdialog;
    /**
     * The file the camera writes into. Each capture click points it at a new timestamped file, and
     * onActivityResult may rewrite it with a smaller version.
     */
    File dest;
    ArrayList<String> empNameList, hostIdList, docTypeList;
    List<Country> countryList;
    /**
     * The cumulative rotation in degrees for the current capture. It is reset to 0 for each
     * capture; left subtracts 90 and right adds 90, always applied to the unrotated bitmap.
     * Example: right, right, left gives 90.
     */
    float angle=0;
    /**
     * Holds the number typed in the start dialog. MobileCheck sends it, and it is written back
     * into the contact field when the lookup finds no visitor.
     */
    String mobilenumber="";
    private Dialog dialog1;
    /**
     * imgString is the Base64 JPEG that confirm uploads. MobileIMEI is the device identifier
     * filled in by getDeviceIMEI and sent with each enquiry.
     */
    String imgString,MobileIMEI="";
    /**
     * Date and time parts of the photo file name, in the ddMMyyyy and hhmmss patterns; hh is the
     * 12-hour clock.
     */
    static String strDate2 = "", strtime2 = "";
    /**
     * Suggestions for the purpose field. Because the field is an AutoCompleteTextView, free text
     * outside these eight entries is still accepted.
     */
    String[] reasons = new String[]{"Meeting", "Interview","Parcel Delivery","Invoice Delivery","Vendor - Service","Off-roll","Personal","Others"};
    /**
     * Suggested visitor counts for edt_noofvisitors. It is an AutoCompleteTextView, so other
     * values can be typed.
     */
    String[] noofvisitors = new String[]{"1", "2", "3","4","5","6","7"};
    /**
     * Becomes true after any rotate click, which tells confirm to keep the rotated imgString
     * instead of re-encoding the unrotated bitmap. It is reset to false on each capture launch and
     * after confirm.
     */
    Boolean imgeflag = false;

    /**
     * Builds the form, dialogs and listeners, then starts two things at once: setDataToSpinners
     * loads the picker data while the mobile-number dialog waits for input. Every picker, camera
     * button and the submit button only records state here; the network work happens in the
     * methods these listeners call.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate( @Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry_form);
        // Runs full screen, keeps the screen awake while the form is open, and keeps the keyboard
        // hidden until a field is tapped.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One progress dialog is shared by every request in this class, and the user cannot
        // dismiss it. The show and hide helpers, and the upload methods, reuse this same instance.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        // Used only when the mobile-number dialog finds no connection. Its OK button calls
        // System.exit(0), which ends the whole process rather than just this screen.
        alt_Dialog = new android.app.AlertDialog.Builder(this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
        // The photo confirmation dialog is built once. onActivityResult attaches fresh listeners
        // to its rotate, confirm and cancel buttons after each capture, so they always act on the
        // latest bitmap.
        confirmdialog = new Dialog(this);
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmdialog.setContentView(R.layout.confirmimgdialog);
        imgv = confirmdialog.findViewById(R.id.imagev);
        editpic = findViewById(R.id.editpic);
        editpic1 = findViewById(R.id.editpic1);
        confirmimg = confirmdialog.findViewById(R.id.btnSubmit);
        cancelimg = confirmdialog.findViewById(R.id.btnCancel);
        leftrotate = confirmdialog.findViewById(R.id.rotateleft);
        rightrotate = confirmdialog.findViewById(R.id.rotateright);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        img_menu = toolbar.findViewById(R.id.img_menu);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        img_menu = toolbar.findViewById(R.id.img_menu);
        img_menu.setVisibility(View.GONE);
        back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnquiryActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // AssociationID and UserId default to null when missing. They are sent unchanged in every
        // request body, and userId also forms part of the photo file name.
        associationId = sharedPreferences.getString("AssociationID", null);
        userId = sharedPreferences.getString("UserId", null);
        Log.e("Asso id", "" + sharedPreferences.getString("AssociationID", null));
        Log.e("UserId id", "" + sharedPreferences.getString("UserId", null));
        try {
            String logo = sharedPreferences.getString("Logo", null);
            Log.e("Logo", "url " + logo);
            // Loads the logo into the toolbar with 40-pixel rounded corners. setCircular(false)
            // keeps the corners rounded instead of turning the image into a circle. The enclosing
            // try also covers getDeviceIMEI, so a failure there is only logged.
            Glide.with(this).load(logo).asBitmap().into(new BitmapImageViewTarget(toolbar_Logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    circularBitmapDrawable.setCornerRadius(40);
                    toolbar_Logo.setImageDrawable(circularBitmapDrawable);
                }
            });
            // The title view is hidden, but it still receives the association name.
            toolbar_title.setVisibility(View.GONE);
            toolbar_title.setText(sharedPreferences.getString("AssociationName", null));
            getDeviceIMEI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("UserId id", "" + sharedPreferences.getString("UserId", null));
        img_applicant = findViewById(R.id.backdrop);
        spn_host_lay = findViewById(R.id.spn_host_lay);
        spi_country_lay = findViewById(R.id.spi_city_lay);
        spn_doc_lay = findViewById(R.id.spn_doc_lay);
        text_hostName = findViewById(R.id.text_hostName);
        text_city = findViewById(R.id.text_city);
        text_docType = findViewById(R.id.text_docType);
        edt_name = findViewById(R.id.edt_name);
        edt_contact_no = findViewById(R.id.edt_contact_no);
        edt_doc_no = findViewById(R.id.edt_doc_no);
        btn_submit = findViewById(R.id.btn_submit);
        edt_from = findViewById(R.id.edt_from);
        edt_passnovisitor= findViewById(R.id.edt_passnovisitor);
        edt_noofvisitors= findViewById(R.id.edt_noofvisitors);
        // setThreshold(1) together with showDropDown on focus and on touch shows the whole reason
        // list without any typing. Returning false from onTouch lets the normal touch handling,
        // such as cursor placement, still run.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, reasons);
        edit_rsn= findViewById(R.id.edit_rsn);
        edit_rsn.setThreshold(1);
        edit_rsn.setAdapter(adapter1);
        edit_rsn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edit_rsn.showDropDown();
                }
            }
        });
        edit_rsn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_rsn.showDropDown();
                return false;
            }
        });
        // Loads hosts, countries and FTP settings. MobileCheck calls it again after every lookup,
        // because that lookup empties the same lists.
        setDataToSpinners();
        // Works like the reason field: a threshold of 1 plus showDropDown on focus and touch shows
        // the counts 1 to 7 at once.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, noofvisitors);
        edt_noofvisitors.setThreshold(1);
        edt_noofvisitors.setAdapter(adapter);
        edt_noofvisitors.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_noofvisitors.showDropDown();
                }
            }
        });
        edt_noofvisitors.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edt_noofvisitors.showDropDown();
                return false;
            }
        });

        // Shows a prompt for the visitor's mobile number as soon as the screen opens. Back and
        // outside taps do not close it, but the close icon does, which leaves the form empty for
        // manual entry.
        dialog1 = new Dialog(this);
        dialog1.setContentView(R.layout.enquirydetails);
        dialog1.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog1.show();
        dialog1.setCancelable(false);
        TextView txtOldPasswordtitle = dialog1.findViewById(R.id.txtOldPasswordtitle);
        final EditText txtRe_enter_Password = dialog1.findViewById(R.id.txtRe_enter_Password);
        txtOldPasswordtitle.setText("Mobile Number ?");
        ImageView btn_submitdg = dialog1.findViewById(R.id.btn_submit);
        ImageView btnCancel = dialog1.findViewById(R.id.closebtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        btn_submitdg.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // The number is stored before it is checked, so a rejected entry still replaces
                // mobilenumber. The replaced value is then used only if a later lookup fails.
                mobilenumber = txtRe_enter_Password.getText().toString();
                // The length check catches short input first; the regex then demands exactly 10
                // digits starting with 6 to 9. "9876543210" passes, "5876543210" fails, and
                // "98765432101" passes the length check but fails the regex.
                if (txtRe_enter_Password.getText().toString().length() < 10) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();
                } else {
                    String phnumber = txtRe_enter_Password.getText().toString();
                    if (Pattern.compile("^[6-9][0-9]{9}$").
                            matcher(phnumber).matches()) {
                        // The lookup runs only with a connection. Without one, alt_Dialog appears,
                        // and its OK button ends the process.
                        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                            MobileCheck();
                        } else {
                            alt_Dialog.setMessage("Internet Connection Not Available.");
                            alt_Dialog.show();
                        }
                    } else if (!Pattern.compile("^[6-9][0-9]{9}$").
                            matcher(phnumber).matches()) {
                        Toast.makeText(getApplicationContext(), "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();

                    }

                }
            }

        });

        // The country picker rebuilds parallel id and name lists from countryList each time it
        // opens, so a tapped position maps to the same country in both. Search is hidden for this
        // picker.
        spi_country_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(EnquiryActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.spinner_dailog);
                dialog.show();
                ListView listsendemail = dialog.findViewById(R.id.listsenddigital);
                ArrayList<String> cityIdList = new ArrayList<>(), cityNameList = new ArrayList<>();
                for (int i = 0; i < countryList.size(); i++) {
                    cityIdList.add(countryList.get(i).getCountryID());
                    cityNameList.add(countryList.get(i).getCountryName());
                }
                AdpterforgetClass adp = new AdpterforgetClass(EnquiryActivity.this, cityIdList, cityNameList);
                listsendemail.setAdapter(adp);
                final TextView titledialog = dialog.findViewById(R.id.titledialog);
                final ImageView btncancel = dialog.findViewById(R.id.btnCancelDetailsDialog);
                studentSearch = dialog.findViewById(R.id.studentSearch);
                studentSearch.setVisibility(View.GONE);
                final LinearLayout searchview_lay = dialog.findViewById(R.id.searchview_lay);
                searchview_lay.setVisibility(View.GONE);
                titledialog.setText("Select Country");
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                listsendemail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // countryId is static and keeps the last choice until it is replaced;
                        // nothing in the reset after submit clears it.
                        countryId = cityIdList.get(position);
                        Log.e("CityID  " + cityNameList.get(position), "Id " + countryId);
                        text_city.setText(cityNameList.get(position));
                        dialog.dismiss();
                    }
                });
            }
        });
        // Assigns the activity-level dialog field instead of a local one, because
        // AdapterForHostName's row click dismisses that field. The field must therefore point at
        // this dialog before any row can be tapped.
        spn_host_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new Dialog(EnquiryActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.spinner_dailog);
                dialog.show();
                classlistnew = dialog.findViewById(R.id.listsenddigital);
                hostIdList = new ArrayList<>();
                empNameList = new ArrayList<>();
                final TextView titledialog = dialog.findViewById(R.id.titledialog);
                titledialog.setText("Select Employee Name");
                final LinearLayout searchview_lay = dialog.findViewById(R.id.searchview_lay);
                studentSearch = dialog.findViewById(R.id.studentSearch);
                final ImageView btncancel = dialog.findViewById(R.id.btnCancelDetailsDialog);
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                for (int i = 0; i < hostEmployeeList.size(); i++) {
                    hostIdList.add(hostEmployeeList.get(i).getHostCredentialID());
                    empNameList.add(hostEmployeeList.get(i).getEmplyeeName());
                }
                // A new adapter is made each time the picker opens. Its constructor copies the
                // current hostEmployeeList and clears searchedHostName and searchedHostId.
                // setupSearchView then wires the search box to this adapter.
                adpter = new AdapterForHostName(getApplicationContext(), hostEmployeeList);
                classlistnew.setAdapter(adpter);
                setupSearchView();
                // Tapping the collapsed search view expands it and moves focus into its text
                // field, so typing starts filtering at once.
                studentSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        studentSearch.setIconifiedByDefault(true);
                        studentSearch.setFocusable(true);
                        studentSearch.setIconified(false);
                        studentSearch.requestFocusFromTouch();
                    }
                });

                // This handler only closes the dialog. The host is actually recorded by the click
                // listener that getView puts on each row's layout.
                classlistnew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The document picker offers four fixed types. The same list is passed as both ids and
        // names, so a tapped position gives back the type text directly.
        spn_doc_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(EnquiryActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.spinner_dailog);
                dialog.show();
                ListView listsendemail = dialog.findViewById(R.id.listsenddigital);
                String docs[] = new String[]{"Aadhaar Card", "VoterID Card", "License", "Pan Card"};
                docTypeList = new ArrayList<>(Arrays.asList(docs));
                AdpterforgetClass adp = new AdpterforgetClass(EnquiryActivity.this, docTypeList, docTypeList);
                listsendemail.setAdapter(adp);
                final TextView titledialog = dialog.findViewById(R.id.titledialog);
                final ImageView btncancel = dialog.findViewById(R.id.btnCancelDetailsDialog);
                final LinearLayout searchview_lay = dialog.findViewById(R.id.searchview_lay);
                searchview_lay.setVisibility(View.GONE);
                studentSearch = dialog.findViewById(R.id.studentSearch);
                studentSearch.setVisibility(View.GONE);
                titledialog.setText("Select Document Type");
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                listsendemail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        text_docType.setText(docTypeList.get(position));
                        // docType is static and becomes the prefix of documentNumber, for example
                        // "Pan Card-" followed by the typed number.
                        docType = docTypeList.get(position);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Starts a camera capture that saves a full-size image into a new file at the root of
        // external storage, named "Scan" + userId + ddMMyyyy + hhmmss + ".jpg". editpic1 and
        // img_applicant start the same capture.
        editpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cInt = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
                SimpleDateFormat stf = new SimpleDateFormat("hhmmss", Locale.US);
                Calendar calendar = Calendar.getInstance();
                strDate2 = sdf.format(calendar.getTime());
                strtime2 = stf.format(calendar.getTime());
                dest = Environment.getExternalStorageDirectory();
                dest = new File(dest, "Scan" + userId + strDate2 + strtime2 + ".jpg");
                // The empty file is created before launch so that FileProvider can give the camera
                // a content URI for it. The "qrcodescanner.provider" authority must match a
                // FileProvider declared for the app, or getUriForFile throws.
                if (!dest.exists()) {
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qrcodescanner.provider", dest);
                cInt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cInt, REQUEST_CAMERA);
                // A new capture starts without rotation, so the confirm step must encode the plain
                // image unless rotate is pressed again.
                imgeflag = false;
            }
        });
        // Same capture flow as editpic, started from the editpic1 view. That view is hidden once a
        // photo is confirmed or loaded, and shown again on cancel.
        editpic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cInt = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
                SimpleDateFormat stf = new SimpleDateFormat("hhmmss", Locale.US);
                Calendar calendar = Calendar.getInstance();
                strDate2 = sdf.format(calendar.getTime());
                strtime2 = stf.format(calendar.getTime());
                dest = Environment.getExternalStorageDirectory();
                dest = new File(dest, "Scan" + userId + strDate2 + strtime2 + ".jpg");
                if (!dest.exists()) {
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qrcodescanner.provider", dest);
                cInt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cInt, REQUEST_CAMERA);
                imgeflag = false;
            }
        });

        // Same capture flow, started by tapping the visitor photo itself.
        img_applicant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cInt = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
                SimpleDateFormat stf = new SimpleDateFormat("hhmmss", Locale.US);
                Calendar calendar = Calendar.getInstance();
                strDate2 = sdf.format(calendar.getTime());
                strtime2 = stf.format(calendar.getTime());
                dest = Environment.getExternalStorageDirectory();
                dest = new File(dest, "Scan" + userId + strDate2 + strtime2 + ".jpg");
                if (!dest.exists()) {
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qrcodescanner.provider", dest);
                cInt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cInt, REQUEST_CAMERA);
                imgeflag = false;
            }
        });

        // Submission goes through callSumbitService, which checks the form before any request is
        // sent.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSumbitService();
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: uploaded photo
     * name, host, name, contact number, visitor count, reason, name characters, then mobile
     * format. Only when all pass does callService post the enquiry. Country, document, company and
     * pass number are optional.
     */
    private void callSumbitService() {
        // Example: docType "Pan Card" with document number "AB12" gives "Pan Card-AB12". If no
        // type is picked, the typed number is not sent at all.
        if(docType.length()>0){
            documentNumber = docType+"-" + edt_doc_no.getText();
        }
        // imgeName is set only by a successful photo upload or by a MobileCheck photo, so this
        // check means "photo on the server", not "photo taken".
        if (!imgeName.equalsIgnoreCase("")) {
            if (!hostId.isEmpty()) {
                if (edt_name.getText().length() > 0) {
                    if (edt_contact_no.getText().length() > 0) {
                        if (edt_noofvisitors.getText().length() > 0) {
                            if (edit_rsn.getText().length() > 0) {
                                Editable editable = edt_name.getText();
                                // Accepts only ASCII letters and whitespace; an empty match is
                                // impossible here because the name length was checked first. "abc
                                // def" passes; "abc2" fails.
                                String pattern = "^[a-zA-Z\\s]*$";
                                Pattern pattern1 = Pattern.compile(pattern);
                                Matcher matcher = pattern1.matcher(editable);
                                boolean status = matcher.matches();
                                if (status == true) {
                                    // Uses the same rule as the start dialog: exactly 10 digits
                                    // with the first digit 6 to 9.
                                    if (edt_contact_no.getText().toString().length() < 10) {
                                        Toast.makeText(EnquiryActivity.this, "The Mobile Number You Entered Is Incorrect.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        String phnumber = edt_contact_no.getText().toString();
                                        if (Pattern.compile("^[6-9][0-9]{9}$").
                                                matcher(phnumber).matches()) {
                                            callService();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "The Mobile Number You Entered Is Incorrect.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(EnquiryActivity.this, "The Name You Entered Is Incorrect.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(EnquiryActivity.this, "Please enter Purpose..!!!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EnquiryActivity.this, "Please enter no of Visitor’s..!!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(EnquiryActivity.this, "Please enter the Visitor’s Mobile Number !!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EnquiryActivity.this, "Please enter the Visitor’s name !!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EnquiryActivity.this, "Please select the Employee / Host !!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EnquiryActivity.this, "Please capture the image of the Visitor !!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the SendEnquiry command built from the form and the static selections. If the first
     * row of Table has FLG "True", its ACK is shown in an alert whose OK clears the form and
     * returns to the dashboard. Otherwise ACK is toasted and the form stays for correction.
     */
    private void callService() {
        pDialog.setMessage("Please Wait..");
        pDialog.show();
        pDialog.setCancelable(false);
        RequestQueue MyRequestQueue = AppRequestQueue.get(EnquiryActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Constant.URL_EntryPass,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            Log.e("Response ", "re " + response);
                            // Empties the host and country lists; only setDataToSpinners fills
                            // them again.
                            countryList = new ArrayList<>();
                            hostEmployeeList = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jsonarr = jobj.getJSONArray("Table");
                            JSONObject jobj1 = jsonarr.getJSONObject(0);
                            String ack = "";
                            if (jobj1.getString("FLG").equalsIgnoreCase("True")) {
                                ack = jobj1.getString("ACK");
                                Log.e("ACK msg", "ACK " + ack);
                            } else {
                                Toast.makeText(getApplicationContext(), jobj1.getString("ACK"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(EnquiryActivity.this);
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the static selections as well as the fields, because
                                    // static values would otherwise carry over into the next form
                                    // opened in the same process.
                                    img_applicant.setImageDrawable(getResources().getDrawable(R.drawable.user_zoomprofile));
                                    imgString = "";
                                    imgeName = "";
                                    hostId = "";
                                    docType = "";
                                    edt_name.getText().clear();
                                    edit_rsn.getText().clear();
                                    edt_doc_no.getText().clear();
                                    edt_contact_no.getText().clear();
                                    text_hostName.setHint("Select Host Name");
                                    text_city.setHint("Select Applicant Country");
                                    text_docType.setHint("Document");
                                    dialog.dismiss();
                                    startActivity(new Intent(EnquiryActivity.this, DashboardActivity.class));
                                    finish();
                                }
                            });
                            alertDialog.setMessage(ack);
                            android.support.v7.app.AlertDialog alertDialog1 = alertDialog.create();
                            alertDialog1.show();
                        } catch (Exception e) {
                            // Covers a malformed body or a missing Table or FLG: the error is only
                            // logged and no message is shown.
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                pDialog.dismiss();
                // A network failure shows a dialog whose OK button calls System.exit(0), ending
                // the process.
                android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(EnquiryActivity.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                al_dialog.show();
            }
        }
        ) {
            // Volley calls this when it sends the request, so field values are read at send time,
            // not when callService runs. The map goes out as a JSON object; HashMap gives no fixed
            // key order. getBytes uses the platform default charset, which is UTF-8 on Android.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", userId);
                params.put("AssociationID", associationId);
                params.put("HostCredentialID", hostId);
                params.put("ApplicantFullName", edt_name.getText().toString());
                params.put("CountryCodeID", countryId);
                params.put("MobileNumber", edt_contact_no.getText().toString());
                params.put("Photo", imgeName);
                params.put("MobileIMEI", "" + MobileIMEI);
                params.put("Reason", edit_rsn.getText().toString());
                params.put("FromCompanyName", edt_from.getText().toString());
                params.put("VisitorPassNo", edt_passnovisitor.getText().toString());
                params.put("NoOfVisitors", edt_noofvisitors.getText().toString());
                params.put("DocumentNumber", documentNumber);
                params.put("Command", "SendEnquiry");
                Log.e("Request ", "Re " + params);
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Posts Get_VisitorDetails for the number from the start dialog. A "True" FLG prefills name,
     * number and, if given, the photo. Otherwise ACK is toasted and the typed number is kept. Both
     * paths close the start dialog and reload the picker data.
     */
    private void MobileCheck() {
        pDialog.setMessage("Please Wait..");
        pDialog.show();
        pDialog.setCancelable(false);
        RequestQueue MyRequestQueue = AppRequestQueue.get(EnquiryActivity.this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Constant.URL_EntryPass,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            Log.e("Response ", "re " + response);
                            countryList = new ArrayList<>();
                            hostEmployeeList = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jsonarr = jobj.getJSONArray("Table");
                            JSONObject jobj1 = jsonarr.getJSONObject(0);
                            if (jobj1.getString("FLG").equalsIgnoreCase("True")) {
                                String FullName = jobj1.getString("FullName");
                                String MobileNumber = jobj1.getString("MobileNumber");
                                String Photo = jobj1.getString("Photo");
                                String PhotoName = jobj1.getString("PhotoName");
                                edt_contact_no.setText(MobileNumber);
                                edt_name.setText(FullName);
                                // A non-empty Photo URL is loaded into the form image, and
                                // PhotoName becomes imgeName. That satisfies the photo check in
                                // callSumbitService without a new capture.
                                if (!Photo.equalsIgnoreCase("")) {
                                    Glide.with(EnquiryActivity.this).load(Photo).asBitmap().into(new BitmapImageViewTarget(img_applicant) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            img_applicant.setImageBitmap(resource);
                                            editpic1.setVisibility(View.GONE);
                                        }
                                    });
                                    // imgeName is set right away, before Glide finishes loading
                                    // the image.
                                    imgeName = PhotoName;
                                }
                                dialog1.dismiss();
                            } else {
                                String ack = jobj1.getString("ACK");
                                dialog1.dismiss();
                                edt_contact_no.setText(mobilenumber);
                                Toast.makeText(getApplicationContext(), ack, Toast.LENGTH_LONG).show();
                            }
                            // Needed because this handler emptied countryList and hostEmployeeList
                            // above.
                            setDataToSpinners();
                        } catch (Exception e) {
                            // Parse failures are only logged. The start dialog stays open, because
                            // its dismiss calls were skipped by the exception.
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in the other requests, OK on this error dialog calls System.exit(0).
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                pDialog.dismiss();
                android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(EnquiryActivity.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                al_dialog.show();
            }
        }
        ) {
            // Sends only the user, association, mobile number and command; this command returns at
            // most one visitor row, read from Table[0].
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", userId);
                params.put("MobileNumber", mobilenumber);
                params.put("AssociationID", associationId);
                params.put("Command", "Get_VisitorDetails");
                Log.e("Request ", "Re " + params);
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Handles only successful camera results for REQUEST_CAMERA. It shrinks a large capture, shows
     * it in the confirm dialog, and wires the rotate, confirm and cancel buttons to the decoded
     * bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Integer division by 1024 gives whole kilobytes, then division by 1024f gives
                // megabytes. Example: 2,621,440 bytes gives 2560, then 2.5, so the image is
                // resized. 1,048,575 bytes gives 1023, then about 0.999, so it is kept.
                float size = dest.length() / 1024 / 1024f;
                String myFilePath = Float.toString(size);
                Log.e("Size exact", "" + myFilePath);
                Bitmap my_image = BitmapFactory.decodeFile(dest.getAbsolutePath());
                if (size >= 1) {
                    // The longest side is scaled to 700 pixels and the result is written back over
                    // the same file as JPEG at quality 100. The bitmap decoded below therefore
                    // comes from the smaller file.
                    Bitmap resizedBitmap = getResizedBitmap(my_image, 700);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = null;
                    try {
                        // The file already exists, so createNewFile does nothing here;
                        // FileOutputStream then truncates the file before the write.
                        dest.createNewFile();
                        fos = new FileOutputStream(dest);
                        fos.write(bitmapdata);
                        fos.close();
                        myFilePath = Float.toString(dest.length() / 1024 / 1024f);
                        Log.e("new Size exact", "" + myFilePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("final Size exact", "" + myFilePath);
                // Decoded again from the file, so finalBitmap reflects any resize. All of the
                // button listeners below capture it.
                final Bitmap finalBitmap = BitmapFactory.decodeFile(dest.getAbsolutePath());
                imgv.setImageBitmap(finalBitmap);
                angle = 0;
                confirmdialog.show();
                leftrotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgeflag = true;
                        // Rotation is always applied to the unrotated finalBitmap using the
                        // running angle, so repeated turns do not pile up quality loss. The result
                        // is JPEG quality 20, held in imgString until confirm uploads it.
                        angle = angle - 90;
                        Bitmap b = rotateImage(finalBitmap,angle);
                        imgv.setImageBitmap(b);
                        img_applicant.setImageBitmap(b);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                        byte[] byte_arr = stream.toByteArray();
                        Log.e("LengthofImage", String.valueOf(byte_arr.length));
                        imgString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    }
                });
                rightrotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgeflag = true;
                            // Mirrors the left rotation with +90; four right clicks give 360,
                            // which is the original orientation.
                            angle = angle + 90;
                            Bitmap b = rotateImage(finalBitmap,angle);
                            imgv.setImageBitmap(b);
                            img_applicant.setImageBitmap(b);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                            byte[] byte_arr = stream.toByteArray();
                            Log.e("LengthofImage", String.valueOf(byte_arr.length));
                            imgString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    }
                });
                // Uploads imgString, and imgeName is set later by the upload response. The dialog
                // closes straight away while the shared progress dialog covers the upload.
                confirmimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                            byte[] byte_arr = stream.toByteArray();
                            Log.e("LengthofImage", String.valueOf(byte_arr.length));
                            // Without rotation the unrotated JPEG just made is used. With
                            // rotation, the imgString set by the last rotate click is kept and the
                            // flag is cleared for the next capture.
                            if (!imgeflag) {
                                imgString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                img_applicant.setImageBitmap(finalBitmap);
                            } else {
                                imgeflag = false;
                            }
                            uploadBase64Image(imgString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        editpic1.setVisibility(View.GONE);
                        confirmdialog.dismiss();
                    }
                });
                // Cancelling clears imgeName, so submission is blocked until another photo is
                // confirmed, and editpic1 is shown again.
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_applicant.setImageDrawable(getResources().getDrawable(R.drawable.user_zoomprofile));
                        imgeName = "";
                        confirmdialog.cancel();
                        editpic1.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.e("null", "null");
            }
        } else {
            Log.e("resulkt", "null");
        }
    }

    /**
     * createBitmap with the matrix gives a rotated copy; with filter true the pixels are smoothed.
     * A 90 degree turn swaps the sides, so 700x525 becomes 525x700.
     */
    private Bitmap rotateImage(Bitmap sourceimg,float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(sourceimg,0,0,sourceimg.getWidth(),sourceimg.getHeight(),matrix,true);
    }


    /**
     * Posts the Base64 image and takes the stored file name from the response. A plain "Invalide
     * School Code" body is handled first. Otherwise each Table1 row sets ACK and imgeName from its
     * ACK and MSG, so the last row wins. A parse failure or a network error clears imgeName, which
     * blocks submission.
     */
    private void uploadBase64Image(final String imgString64Format) {

        if (pDialog == null)
            pDialog = new ProgressDialog(this);
        pDialog.setMessage("Image is loading from SD card.Do not close app or press back button");
        pDialog.show();
        pDialog.setCancelable(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.URL_DigitalDiaryBase64Upload, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response-DailyQuotes", response);
                hideProgressDialog();
                try {
                    if (response.equalsIgnoreCase("Invalide School Code")) {
                        Toast.makeText(getApplicationContext(), "Invalid School Code", Toast.LENGTH_LONG).show();
                    } else {
                        Log.v("Response student", response);
                        String ACK = "";
                        JSONObject obj = new JSONObject(response);
                        JSONArray jarray = obj.getJSONArray("Table1");
                        // A row missing ACK or MSG is skipped by the inner catch, leaving earlier
                        // values in place.
                        for (int i = 0; i < jarray.length(); i++) {
                            try {
                                JSONObject jsobj = jarray.getJSONObject(i);
                                ACK = jsobj.getString("ACK");
                                imgeName = jsobj.getString("MSG");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The success toast depends on ACK, but imgeName was already set from MSG
                        // whatever ACK was.
                        if (ACK.equalsIgnoreCase("True")) {
                            Log.e("2g", "2ggggggggggggg suyceessx");
                            Toast.makeText(getApplicationContext(), "Image Successfully updated..!!", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), " Please Try Again ", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    imgeName = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error-Event", "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), " Please Try Again ", Toast.LENGTH_LONG).show();
                imgeName = "";
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("Base64String", imgString64Format);
                params.put("FileExtention", ".png");
                params.put("ActivityName", "");
                Log.v("requestpar", String.valueOf(params));
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        RequestQueue MyRequestQueue = AppRequestQueue.get(EnquiryActivity.this);
        MyRequestQueue.add(stringRequest);
    }


    /**
     * Sends the bitmap as a multipart file part named "postedFile", with imgeName + ".png" as the
     * file name. On success it toasts the raw response text and shows the bitmap. On failure it
     * clears imgeName and toasts a retry message.
     */
    private void uploadBitmap(final Activity context, final Dialog dialog, final Bitmap bitmap) {
        if (pDialog == null)
            pDialog = new ProgressDialog(context);
        pDialog.setMessage("Image is loading from SD card.Do not close app or press back button");
        pDialog.show();
        pDialog.setCancelable(false);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "http://203.0.113.9:86/Home/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.v("Enquiry", resultResponse);
                        Toast.makeText(getApplicationContext(), resultResponse, Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        img_applicant.setImageBitmap(bitmap);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        imgeName = "";
                        Toast.makeText(context, "Failed to load..Please try again..!!", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A text part "postedFile" with the value "abc" is sent alongside the file part of
                // the same name.
                params.put("postedFile", "abc");
                Log.v("requestpar", String.valueOf(params));
                return params;

            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("postedFile", new DataPart(imgeName + ".png", getFileDataFromDrawable(bitmap)));
                Log.v("requestpar", String.valueOf(params));
                return params;
            }
        };

        //adding the request to volley
        AppRequestQueue.get(this).add(volleyMultipartRequest);
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns all bytes. Example:
     * 2500 bytes arrive as 1024, 1024 and 452. The stream is not closed here, so the caller must
     * close it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so Android ignores the quality value 80 here.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Posts Get_EmployeeName and rebuilds the shared lists from three tables: Table gives hosts,
     * Table1 gives countries, and the first row of Table2 gives FTP settings. Rows whose FLG is
     * not "True" are skipped. If a table is missing, the exception stops parsing, so the lists
     * filled before that point are kept.
     */
    private void setDataToSpinners() {
        showProgressDialog();
        RequestQueue MyRequestQueue = AppRequestQueue.get(this);

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Constant.URL_EntryPass,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        try {
                            // New lists are created before parsing, so entries from an earlier
                            // call never carry over.
                            countryList = new ArrayList<>();
                            hostEmployeeList = new ArrayList<>();
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jsonarr = jobj.getJSONArray("Table");
                            Log.e("Response", " " + jobj.toString());
                            for (int i = 0; i < jsonarr.length(); i++) {
                                JSONObject jobj1 = jsonarr.getJSONObject(i);
                                if (jobj1.getString("FLG").equalsIgnoreCase("True")) {
                                    String HostCredentialID = jobj1.getString("HostCredentialID");
                                    String EmplyeeName = jobj1.getString("EmplyeeName");
                                    Log.e("HostCredentialID OID", "id  " + jobj1.getString("HostCredentialID"));
                                    hostEmployeeList.add(new Host(HostCredentialID, EmplyeeName));
                                }
                            }

                            JSONArray jsonarr1 = jobj.getJSONArray("Table1");

                            for (int i = 0; i < jsonarr1.length(); i++) {
                                JSONObject jobj1 = jsonarr1.getJSONObject(i);
                                if (jobj1.getString("FLG").equalsIgnoreCase("True")) {
                                    String id = jobj1.getString("CountryID");
                                    String name = jobj1.getString("CountryName");
                                    Log.e("Country OID", "id  " + jobj1.getString("CountryID"));
                                    countryList.add(new Country(id, name));
                                }
                            }

                            JSONArray jsonarr2 = jobj.getJSONArray("Table2");
                            // Only the first Table2 row is read. If its FLG is not "True", the FTP
                            // fields keep their previous values.
                            JSONObject jobj1 = jsonarr2.getJSONObject(0);
                            if (jobj1.getString("FLG").equalsIgnoreCase("True")) {
                                ftpServerName = jobj1.getString("ServerName");
                                ftpUserName = jobj1.getString("Username");
                                ftpPassword = jobj1.getString("password");
                                ftpUrl = jobj1.getString("FTPURL");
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
                // As in the other requests, OK on this error dialog calls System.exit(0).
                android.app.AlertDialog al_dialog = new android.app.AlertDialog.Builder(EnquiryActivity.this).create();
                al_dialog.setTitle("Error Message");
                al_dialog.setCanceledOnTouchOutside(false);
                al_dialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                al_dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                al_dialog.show();
            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", userId);
                params.put("AssociationID", associationId);
                params.put("Command", "Get_EmployeeName");
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Backs the host picker with two lists. hostEmployeeList here holds a full private copy used
     * as the filter source, and origStudList holds the rows currently shown. Every count, row text
     * and selection reads origStudList, so filtering changes what the positions refer to.
     */
    public class AdapterForHostName extends BaseAdapter {
        List<Host> hostEmployeeList;
        Context context;
        ArrayList<String> DivisionName;
        LayoutInflater minflator;
        List<Host> origStudList;
        ArrayList<String> cityIdList, cityNameList;

        /**
         * Copies the passed list twice, so filtering never changes the activity's list. Clearing
         * the searched fields means a new picker starts with no earlier search selection.
         */
        public AdapterForHostName(Context applicationContext, List<Host> hostEmployeeList) {
            this.context = applicationContext;
            searchedHostId = "";
            searchedHostName = "";
            origStudList = new ArrayList<Host>(hostEmployeeList);
            Log.e("SIze ", "Size  " + origStudList.size());
            this.hostEmployeeList = new ArrayList<Host>();
            this.hostEmployeeList.addAll(origStudList);
        }

        @Override
        public int getCount() {
            return origStudList.size();
        }

        /**
         * Returns the position itself, not a Host; rows are read from origStudList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Returns one view type per row, or 1 for an empty list so the count stays positive as
         * ListView requires. Because getItemViewType returns the position, a recycled row view can
         * only come back to the same position.
         */
        @Override
        public int getViewTypeCount() {
            int size;
            if ((origStudList.size() >= 1) && (origStudList.size() >= 0)) {
                size = origStudList.size();
            } else {
                size = 1;
            }
            return size;
        }

        /**
         * Lowercases the query with the default locale and rebuilds the shown list from the full
         * copy by substring match; an empty query restores every host. Example: "off" matches
         * "Front Office" but not "Reception".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            origStudList.clear();
            if (charText.length() == 0) {
                origStudList.addAll(hostEmployeeList);
            } else {
                for (Host wp : hostEmployeeList) {
                    if (wp.getEmplyeeName().toLowerCase().contains(charText)) {
                        origStudList.add(wp);
                    }
                }

            }
            notifyDataSetChanged();
        }


        /**
         * Uses a ViewHolder so the inflated row's views are looked up once. A new click listener
         * is set on every bind, so it always uses this bind's position in the filtered list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                minflator = LayoutInflater.from(context);
                convertView = minflator.inflate(R.layout.textview, parent, false);
                holder.txtclass = convertView.findViewById(R.id.classn);
                holder.lay = convertView.findViewById(R.id.lay);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtclass.setText(origStudList.get(position).getEmplyeeName());
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped host in the static fields and the label, then closes the
                    // activity's dialog field set by the host picker.
                    searchedHostName = origStudList.get(position).getEmplyeeName();
                    searchedHostId = origStudList.get(position).getHostCredentialID();
                    hostId = origStudList.get(position).getHostCredentialID();
                    Log.e("HostId  " + origStudList.get(position).getHostCredentialID(), "Id " + hostId);
                    text_hostName.setText(origStudList.get(position).getEmplyeeName());
                    dialog.dismiss();
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row's text view and its clickable layout from R.layout.textview.
         */
        class ViewHolder {
            TextView txtclass;
            LinearLayout lay;

        }
    }

    /**
     * Shows names from one list while positions index into a parallel id list. Callers pass lists
     * of equal size, so each position has both.
     */
    public class AdpterforgetClass extends BaseAdapter {
        Context context;
        ArrayList<String> cityIdList, cityNameList;
        ArrayList<String> DivisionName;
        LayoutInflater minflator;
        ArrayList<String> origStudList;

        /**
         * Keeps references to the caller's lists rather than copies, so changes to those lists
         * appear here.
         */
        public AdpterforgetClass(Context applicationContext, ArrayList<String> docTypeList, ArrayList<String> docTypeList1) {
            this.context = applicationContext;
            this.cityIdList = docTypeList;
            this.cityNameList = docTypeList1;
            Log.e("SIze ", "Size  " + cityNameList.size());
        }

        @Override
        public int getCount() {
            // The count comes from the id list while the text comes from the name list, so the two
            // must have the same length.
            return cityIdList.size();
        }

        /**
         * Loads the font from assets on every call; only spinner-style dropdowns use this method,
         * while the picker's ListView calls getView.
         */
        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            final TextView textView = convertView.findViewById(R.id.classn);
            final Typeface myFont = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
            textView.setTypeface(myFont);
            textView.setText(cityNameList.get(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row if there is one and sets the name for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            TextView roomname = convertView.findViewById(R.id.classn);
            roomname.setText(cityNameList.get(position));
            return convertView;
        }
    }

    /**
     * Uploads a file over FTP with the settings from setDataToSpinners. onPreExecute shows the
     * shared progress dialog on the main thread. doInBackground connects on port 21, switches to
     * binary mode, changes to the ftpUrl directory and stores the file. onPostExecute hides the
     * dialog.
     */
    public class FTPImage extends AsyncTask<Void, Void, String> {
        File destinationF;
        Dialog dialog;
        Context context;

        public FTPImage(Activity applicationContext, Dialog confirmdialog, File dest) {
            this.context = applicationContext;
            this.dialog = confirmdialog;
            this.destinationF = dest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog == null) pDialog = new ProgressDialog(context);
            pDialog.setMessage("Image is loading from SD card.Do not close app or press back button");
            pDialog.show();
            pDialog.setCancelable(false);
        }

        /**
         * Reaches its return whether or not the transfer threw an Exception, so onPostExecute
         * takes the "success" branch.
         */
        @Override
        public String doInBackground(Void... arg0) {
            try {
                SimpleFTP ftp = new SimpleFTP();
                ftp.connect(ftpServerName, 21, ftpUserName, ftpPassword);
                ftp.bin();
                ftp.cwd(ftpUrl);
                ftp.stor(destinationF);
                ftp.disconnect();
            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
            }
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("success")) {
                hideProgressDialog();
            } else if (result.equalsIgnoreCase("failed")) {
                hideProgressDialog();
                Toast.makeText(context, "Failed to load..Please try again..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both helpers check isShowing first, so repeated show or hide calls are harmless. They rely
     * on pDialog having been created in onCreate.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Clearing focus hides the keyboard. Returning false lets SearchView carry out its default
     * submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        studentSearch.clearFocus();
        return false;
    }

    /**
     * Both branches filter, so an empty query restores the full host list. The null check covers
     * calls made before a host picker has ever created an adapter. Returning true marks the change
     * as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            if (adpter != null) {
                adpter.filter(newText.toLowerCase());
            }
        } else if (adpter != null) {
            adpter.filter(newText.toLowerCase());
        }
        return true;

    }

    /**
     * Scales so the longest side equals maxSize and keeps the aspect ratio. For 4000x3000 with
     * 700, the ratio is 1.333, giving 700x525. For 3000x4000, the ratio is 0.75, giving 525x700. A
     * square takes the else branch and becomes 700x700. Smaller images are scaled up too.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio = ((float) width) / height;
        if (ratio > 1) {
            width = maxSize;
            height = (int) (width / ratio);
        } else {
            height = maxSize;
            width = (int) (height * ratio);
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
        return resizedBitmap;
    }

    /**
     * Connects the current picker's search view to this activity's query callbacks. Closing the
     * search rebuilds the adapter from the activity's full host list, so the rows no longer
     * reflect any filter. Returning false lets the view collapse as usual.
     */
    private void setupSearchView() {
        studentSearch.setOnQueryTextListener(this);
        studentSearch.setQueryHint("Search Here");
        studentSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adpter = new AdapterForHostName(getApplicationContext(), hostEmployeeList);
                classlistnew.setAdapter(adpter);
                adpter.filter("");
                return false;
            }
        });
    }

    /**
     * Back returns to the dashboard and finishes this screen instead of going to whatever was
     * below it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }


    /**
     * Fills MobileIMEI with the first identifier it can get. On API 26+: CDMA gives the MEID; GSM
     * gives the IMEI, then ANDROID_ID, then the Wi-Fi MAC; other phone types give ANDROID_ID, then
     * the MAC. Below 26: getDeviceId, otherwise ANDROID_ID, then the MAC. A missing
     * READ_PHONE_STATE permission on the checked paths returns early with "". Any exception leaves
     * whatever value was already set.
     */
    private void getDeviceIMEI() {
        try {
            MobileIMEI = "";
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // With no TelephonyManager on API 26+, no branch runs and MobileIMEI stays "".
                if (telephonyManager != null) {
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        MobileIMEI = telephonyManager.getMeid();

                    } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

                        // This GSM path has no permission check of its own; a SecurityException
                        // here goes to the outer catch and leaves "".
                        MobileIMEI = telephonyManager.getImei();
                        if (MobileIMEI == null) {
                            MobileIMEI = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (MobileIMEI == null) {
                                WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                                MobileIMEI = wifiInfo.getMacAddress();
                            }
                        }
                    } else {
                        MobileIMEI = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (MobileIMEI == null) {
                            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                            MobileIMEI = wifiInfo.getMacAddress();
                        }
                    }
                }
            } else {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (telephonyManager.getDeviceId() != null) {
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    MobileIMEI = telephonyManager.getDeviceId();
                } else {
                    MobileIMEI = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (MobileIMEI == null) {
                        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                        MobileIMEI = wifiInfo.getMacAddress();
                    }
                }
            }
            Log.e("Mobile_IMEI", "" + MobileIMEI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
