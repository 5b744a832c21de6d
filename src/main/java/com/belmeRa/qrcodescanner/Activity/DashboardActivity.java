/*
 * Main screen after sign-in. On creation it requests storage and camera permissions, puts an
 * OptionFragment into the fragments container, and draws the toolbar logo and association name
 * from the "MyPrefsFile" preferences. The toolbar menu icon opens a popup with three actions: log
 * out, which clears the saved login keys and returns to LoginActivity; open the about screen; or
 * open visitor details. Each action finishes this activity. The activity closes if any requested
 * permission comes back denied, and leaving with back takes two presses within two seconds.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belmeRa.qrcodescanner.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    LinearLayout lay_QrScan, lay_customScan;
    /**
     * Set to true for two seconds after a first back press; onBackPressed reads it to decide
     * whether to exit.
     */
    boolean doubleBackToExitPressedOnce = false;
    ImageView toolbar_Logo, img_menu, back_btn;
    TextView toolbar_title;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this activity's own request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE = 1;
    int permisioncount = 0;
    /**
     * Rebuilt on every checkPermission call, holding only the permissions not yet granted.
     */
    private List<String> Permissions;
    /**
     * Set to true by onRequestPermissionsResult once a denial is recorded; it is what triggers the
     * toast and finish().
     */
    Boolean flag = false;
    /**
     * Holds strings such as "Permission Granted:<name>" or "Permission Denied:<name>", inserted at
     * the index of the matching entry in the permissions array.
     */
    List<String> permissionslist = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; the framework throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dashboard_actvity);
        // The permission dialog's answer arrives later in onRequestPermissionsResult, so the rest
        // of onCreate builds the UI whether or not the permissions are granted yet.
        checkPermission();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        img_menu = toolbar.findViewById(R.id.img_menu);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // OptionFragment replaces whatever is in the R.id.fragments container and forms the
        // dashboard's body.
        loadFragment(new OptionFragment());
        try {
            String imgeUrl = sharedPreferences.getString("Logo", null);
            Log.e("Logo", "url " + imgeUrl);
            // Same rounded-corner toolbar logo as the about screen: Glide loads the saved "Logo"
            // URL and setResource draws it with a 40px corner radius.
            Glide.with(this).load(imgeUrl).asBitmap().into(new BitmapImageViewTarget(toolbar_Logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(DashboardActivity.this.getApplicationContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    circularBitmapDrawable.setCornerRadius(40f);
                    toolbar_Logo.setImageDrawable(circularBitmapDrawable);
                }
            });
            String associationName = sharedPreferences.getString("AssociationName", null);
            toolbar_title.setText(associationName);
            // The listener is attached inside the try block, so if an earlier step in it throws,
            // the menu icon gets no click listener.
            img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(DashboardActivity.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are matched by their displayed titles, so these literals
                            // must equal the menu resource's titles exactly. A title that matches
                            // none does nothing, yet still returns true and so counts as handled.
                            if (item.getTitle().equals("Log Out")) {
                                final Dialog dialog_logout = new Dialog(DashboardActivity.this);
                                dialog_logout.setContentView(R.layout.logout_app);
                                dialog_logout.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                dialog_logout.show();
                                // Not cancelable, so the dialog closes only through Cancel or by
                                // confirming the logout.
                                dialog_logout.setCancelable(false);
                                TextView title = dialog_logout.findViewById(R.id.txtOldPasswordtitle);
                                title.setText("Logout Application ?");
                                Button btnOK = dialog_logout.findViewById(R.id.btnOK);
                                Button btnCancel = dialog_logout.findViewById(R.id.btnCancel);
                                btnOK.setOnClickListener(new View.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onClick(View view) {
                                        // Overwrites the saved login values with empty strings and
                                        // sets isFirst to false. commit() writes them
                                        // synchronously before LoginActivity starts, so the next
                                        // screen sees the cleared values.
                                        editor.putString("AssociationID", "");
                                        editor.putString("AssociationName", "");
                                        editor.putString("UserId", "");
                                        editor.putString("GateID", "");
                                        editor.putString("GateName", "");
                                        editor.putString("Logo", "");
                                        editor.putString("AssociationName", "");
                                        editor.putBoolean("isFirst", false);
                                        editor.commit();
                                        Intent resultIntent = new Intent(DashboardActivity.this, LoginActivity.class);
                                        startActivity(resultIntent);
                                        finish();
                                    }
                                });
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog_logout.cancel();
                                    }
                                });
                            } else if (item.getTitle().equals("About Scan App")) {
                                // This activity finishes after starting the other screen, so it is
                                // not on the back stack. The about screen returns here by starting
                                // a new DashboardActivity.
                                Intent resultIntent = new Intent(DashboardActivity.this, AboutScannActivity.class);
                                startActivity(resultIntent);
                                finish();
                            } else if (item.getTitle().equals("Visitor Details")) {
                                Intent resultIntent = new Intent(DashboardActivity.this, VisitorDetails.class);
                                startActivity(resultIntent);
                                finish();
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE and CAMERA and asks only for those not yet granted. It asks
     * only on API 23 or later, where runtime permission requests exist, and only if the list is
     * non-empty. Example: camera granted and storage not gives a request for
     * WRITE_EXTERNAL_STORAGE alone.
     */
    private void checkPermission() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.CAMERA);
        Permissions = new ArrayList<>();
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED)
            Permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED)
            Permissions.add(Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, Permissions.toArray(new String[Permissions.size()]),
                    MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults[i] is the answer for permissions[i]. An empty result, as when the request
        // is interrupted, adds nothing to the list, so no denial is recorded from it.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE: {
                // Record the result of each requested permission
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permisioncount = permisioncount + 1;
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                        // add(i, ...) puts each entry at the same index as its permission. The
                        // second loop relies on that order when it compares permissionslist.get(i)
                        // with permissions[i].
                        permissionslist.add(i, "Permission Granted:" + permissions[i]);

                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        permissionslist.add(i, "Permission Denied:" + permissions[i]);

                    }
                }

                // Any denied permission closes the activity
                for (int i = 0; i < permissionslist.size(); i++) {
                    // Example: permissions [STORAGE, CAMERA] with results [GRANTED, DENIED] give
                    // the list ["Permission Granted:…STORAGE", "Permission Denied:…CAMERA"]. At
                    // i=1 the entry equals the denied string, so flag becomes true and the
                    // activity shows the toast and finishes.
                    if (!permissionslist.get(i).equals("Permission Granted:" + permissions[i])) {
                        if (permissionslist.get(i).equals("Permission Denied:" + permissions[i])) {
                            flag = true;
                        }
                    }
                }
                if (flag) {
                    Toast.makeText(this, "Permission denied Please go in App Settings and enable all permissions. ", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }


            // Request codes other than this activity's own are passed to the superclass.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }


    @Override
    public void onBackPressed() {
        // A second press inside the window runs the default back behaviour, which finishes the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();


        // The Handler is created on the main thread and clears the flag after 2000 ms. Example: a
        // press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5 s would only
        // show the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;

            }
        }, 2000);

    }

    /**
     * replace removes any fragment in the container and adds this one. commit() schedules the
     * change rather than running it at once, and with no addToBackStack the back key does not undo
     * it.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragments, fragment);
        ft.commit();
    }
}
