/*
 * Signs a user in. After checking connectivity and that both fields are non-empty, it posts the
 * username and password as JSON to Constant.URL_Login through the shared request queue. On success
 * it saves the fields of row 0 of the response's "Table" array into "MyPrefsFile" and opens
 * DashboardActivity. If row 0 lacks those fields, it shows that row's "ACK" text as a toast
 * instead. A missing connection or a network error shows a dialog whose OK button ends the
 * process, and a progress dialog covers each request until its response or error.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.Utility.AppRequestQueue;
import com.belmeRa.qrcodescanner.Utility.ConnectionDetector;
import com.belmeRa.qrcodescanner.Utility.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText edit_userName, edit_password;
    Button signIn;
    TextView text_forgotPassword;
    private ProgressDialog pDialog;
    private AlertDialog alt_Dialog;
    boolean connected;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_login_activity);

        edit_userName = findViewById(R.id.edtUserNameLogInActivity);
        edit_password = findViewById(R.id.edtPasswordLogInActivity);
        signIn = findViewById(R.id.btnSignUp);

        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        // Reused for the connectivity error. Its OK button calls System.exit(0), which ends the
        // whole app process rather than only closing the dialog.
        alt_Dialog = new AlertDialog.Builder(this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: connectivity, then username, then password, and only
                // the first failure is reported. Example: with no network and an empty username,
                // the user sees the "Internet Connection Not Available." dialog, not the username
                // toast.
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                // Check for internet connection
                if (cd.isConnectingToInternet()) {
                    // length() > 0 rejects only empty input; a value of spaces alone passes and is
                    // sent.
                    if (edit_userName.getText().length() > 0) {
                        if (edit_password.getText().length() > 0) {
                            SignIn(edit_userName.getText().toString(), edit_password.getText().toString());
                        } else {
                            Toast.makeText(LoginActivity.this, "Enter valid Password.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Enter valid Username", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alt_Dialog.setMessage("Internet Connection Not Available.");
                    alt_Dialog.show();
                }
            }
        });
    }

    /**
     * Shows the progress dialog, then queues a POST whose JSON body is built in getBody. Volley
     * delivers the success and error callbacks on the main thread, so they can touch views
     * directly.
     */
    private void SignIn(final String userName, final String password) {
        showProgressDialog();
        // Every sign-in attempt goes through the app's one request queue.
        RequestQueue requestQueue = AppRequestQueue.get(LoginActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.URL_Login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "response " + response);
                hideProgressDialog();
                try {
                    // Success needs a "Table" array whose row 0 holds every key read below. Any
                    // missing key makes getString throw before commit(), so the attempt writes
                    // nothing to the preferences file and control moves to the ACK handling in the
                    // catch.
                    JSONArray tableArray = new JSONObject(response).getJSONArray("Table");
                    JSONObject tableObject = tableArray.getJSONObject(0);
                    String assoID = tableObject.getString("AssociationID");
                    Log.e("Asso Id", "" + assoID);
                    String userID = tableObject.getString("CredentialID");
                    Log.e("CredentialID Id", "" + userID);
                    editor.putString("AssociationID", tableObject.getString("AssociationID"));
                    editor.putString("AssociationName", tableObject.getString("AssociationTypeName"));
                    editor.putString("UserId", tableObject.getString("CredentialID"));
                    editor.putString("GateID", tableObject.getString("GateID"));
                    editor.putString("GateName", tableObject.getString("GateName"));
                    editor.putString("Logo", tableObject.getString("Logo"));
                    // "AssociationName" is put twice. The later put wins, so the stored value is
                    // the row's "AssociationName", not "AssociationTypeName".
                    editor.putString("AssociationName", tableObject.getString("AssociationName"));
                    editor.putString("UserName", tableObject.getString("UserName"));
                    // isFirst set to true marks a signed-in session; the dashboard's logout sets
                    // it back to false.
                    editor.putBoolean("isFirst", true);
                    // commit() writes synchronously, so DashboardActivity can read the stored
                    // values in its own onCreate.
                    editor.commit();
                    Intent resultIntent = new Intent(LoginActivity.this, DashboardActivity.class);
                    startActivity(resultIntent);
                    finish();

                } catch (Exception e) {
                    // Calling hide a second time does nothing, because hideProgressDialog checks
                    // isShowing first.
                    hideProgressDialog();
                    e.printStackTrace();
                    try {
                        // A failed login returns the same Table shape with an "ACK" message in row
                        // 0. This exact text, ignoring case, shows the app's own wording; any other
                        // ACK is shown as it is.
                        JSONArray tableArray = new JSONObject(response).getJSONArray("Table");
                        JSONObject tableObject = tableArray.getJSONObject(0);
                        // If the row has no "ACK", or the response is not JSON at all, a
                        // JSONException lands in the inner catch and no message is shown to the
                        // user.
                        String ack = tableObject.getString("ACK");
                        Log.e("ACK msg", "ACK " + ack);
                        if (ack.equalsIgnoreCase("Your username or password is incorrect")) {
                            Toast.makeText(LoginActivity.this, "Your username or password is incorrect..!!!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, ack, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Error Message");
                // Tapping outside does not close this dialog, but the dialog is still cancelable
                // with the back key.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("We are having difficulty reaching the Server, Please try again..!!");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                alertDialog.show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Example: user "gate1" with password "pw" gives the body
                // {"UserName":"gate1","Password":"pw"}; key order follows the HashMap and is not
                // fixed. getBytes() uses the platform default charset, which on Android is UTF-8.
                Map<String, String> params = new HashMap<>();
                params.put("UserName", userName);
                params.put("Password", password);
                return new JSONObject(params).toString().getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Both helpers check isShowing, so repeated calls neither show the shared dialog twice nor
     * dismiss one that is not showing.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
