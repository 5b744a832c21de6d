/*
 * Shows the signed-in session's details read from the "MyPrefsFile" preferences that LoginActivity
 * fills: association name and id, user name, gate name and logo, plus the installed app version.
 * The logo is drawn twice, in the toolbar and in the body, both times with rounded corners. The
 * toolbar back arrow and the system back key do the same thing. Each starts a new
 * DashboardActivity and finishes this screen, so the way back to the dashboard is a new dashboard
 * rather than the back stack.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belmeRa.qrcodescanner.R;

public class AboutScannActivity extends AppCompatActivity {

    ImageView back_btn;
    TextView textAppVersion, asso_name, asoo_id, gateName, userName;
    String currentVersion;
    ImageView school_logo;
    SharedPreferences sharedPreferences;
    ImageView toolbar_Logo, img_menu;
    TextView toolbar_title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_scan);
        // Fullscreen hides the status bar, keep-screen-on stops the display dimming while this
        // screen is in front, and the hidden soft-input state keeps the keyboard from opening on
        // entry.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // "MyPrefsFile" is the same private file that LoginActivity writes on sign-in and
        // DashboardActivity clears on logout; this screen only reads it.
        sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        img_menu = toolbar.findViewById(R.id.img_menu);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        img_menu = toolbar.findViewById(R.id.img_menu);
        // The menu icon is hidden here, so only the dashboard's toolbar offers the popup menu.
        img_menu.setVisibility(View.GONE);
        back_btn = toolbar.findViewById(R.id.back_btn);
        // The dashboard calls finish() after opening this screen, so going back means starting a
        // fresh DashboardActivity and finishing this one.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent(AboutScannActivity.this, DashboardActivity.class);
                startActivity(resultIntent);
                finish();
            }
        });

        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Log.e("Asso id", "" + sharedPreferences.getString("AssociationID", null));
        Log.e("UserId id", "" + sharedPreferences.getString("UserId", null));
        try {
            String imgeUrl = sharedPreferences.getString("Logo", null);
            Log.e("Logo", "url " + imgeUrl);
            // Glide loads the URL saved under "Logo" as a bitmap. Overriding setResource swaps in
            // a drawable with 40px rounded corners instead of the plain bitmap; setCircular(false)
            // keeps it rectangular rather than cropping it to a circle.
            Glide.with(this).load(imgeUrl).asBitmap().into(new BitmapImageViewTarget(toolbar_Logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(AboutScannActivity.this.getApplicationContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    circularBitmapDrawable.setCornerRadius(40f);
                    toolbar_Logo.setImageDrawable(circularBitmapDrawable);
                }
            });
            // The title view is hidden, so the association name set next is not visible in the
            // toolbar; the name appears in the body field below instead.
            toolbar_title.setVisibility(View.GONE);
            String associationName = sharedPreferences.getString("AssociationName", null);
            toolbar_title.setText(associationName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        asso_name = findViewById(R.id.text_association_value);
        asoo_id = findViewById(R.id.text_id_value);
        gateName = findViewById(R.id.text_gate_value);
        userName = findViewById(R.id.text_username_value);
        textAppVersion = findViewById(R.id.text_versionValue);
        school_logo = findViewById(R.id.school_logo);
        // versionName comes from the installed package's info. If that lookup throws, the version
        // field is set to an empty string rather than keeping whatever text the layout gave it.
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e("Current_version", currentVersion);
            textAppVersion.setText(currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
            textAppVersion.setText("");
        }
        try {
            Log.e("Asso id", "" + sharedPreferences.getString("AssociationID", null));
            Log.e("UserId id", "" + sharedPreferences.getString("UserId", null));
            // Each value is what LoginActivity stored from row 0 of the sign-in response under the
            // same key.
            String assoID = sharedPreferences.getString("AssociationID", null);
            String assoNAme = sharedPreferences.getString("AssociationName", null);
            String username = sharedPreferences.getString("UserName", null);
            String gateNAme = sharedPreferences.getString("GateName", null);
            String imageUrl = sharedPreferences.getString("Logo", null);
            asso_name.setText(assoNAme);
            asoo_id.setText(assoID);
            userName.setText(username);
            gateName.setText(gateNAme);
            // Same rounded-corner rendering as the toolbar logo, applied to the larger image in
            // the body.
            Glide.with(this).load(imageUrl).asBitmap().into(new BitmapImageViewTarget(school_logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(AboutScannActivity.this.getApplicationContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    circularBitmapDrawable.setCornerRadius(40f);
                    school_logo.setImageDrawable(circularBitmapDrawable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the toolbar back arrow: a new dashboard is started and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent(AboutScannActivity.this, DashboardActivity.class);
        startActivity(resultIntent);
        finish();
    }
}
