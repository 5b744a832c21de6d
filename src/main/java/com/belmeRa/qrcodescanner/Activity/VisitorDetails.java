/*
 * Fetches the visitor records for the stored user and association on a chosen date from a server
 * endpoint and shows them in a searchable list. onCreate reads the user and association ids from
 * shared preferences and sets up the toolbar, search box, date picker and two pull-to-refresh
 * layouts. It then calls visitordetails for today's date. visitordetails posts a JSON request and,
 * on reply, rebuilds hostVisitorList and a new AdapterForHostName. Picking a date or pulling to
 * refresh goes back through visitordetails, while typing or closing the search works on the
 * current adapter, which filters its list in place against an unfiltered copy by visitor or host
 * name.
 */
package com.belmeRa.qrcodescanner.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belmeRa.qrcodescanner.Model.Visitor;
import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.Utility.AppRequestQueue;
import com.belmeRa.qrcodescanner.Utility.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the query listener itself, so text typed in the search box reaches the adapter's
 * filter through this activity.
 */
public class VisitorDetails extends AppCompatActivity implements SearchView.OnQueryTextListener {
    TextView toolbar_title,nodetails;
    /**
     * SwipeRefreshLayout wraps the list and SwipeRefreshLayout2 wraps the empty-state text; each
     * record the response handler processes makes one of them visible and the other gone.
     */
    SwipeRefreshLayout SwipeRefreshLayout,SwipeRefreshLayout2;
    ListView classlistnew;
    private ProgressDialog pDialog;
    private AlertDialog alt_Dialog;
    AdapterForHostName adpter;
    /**
     * Replaced by a new list on each parsed response. The adapter built from it keeps this same
     * list object and filters it in place, so after a search it can hold only the matching
     * entries.
     */
    List<Visitor> hostVisitorList;
    /**
     * Filled from shared preferences in onCreate and sent in every request body; they are null if
     * those keys were never stored.
     */
    String userId="",associationId="";
    Filter filter;

    SharedPreferences sharedPreferences;
    ImageView toolbar_Logo,img_menu,back_btn,pickdate;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Date sent to the server and shown in each row, formatted by dateFormatter as a four-digit
     * year, two-digit month and two-digit day separated by slashes; it starts as today.
     */
    String dateFrom;
    SimpleDateFormat dateFormatter;
    SearchView studentSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitordetails);
        // Runs full screen, keeps the display awake, and keeps the soft keyboard hidden when the
        // activity opens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One non-cancelable progress dialog is reused by every fetch; visitordetails shows it and
        // both the success and error paths dismiss it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        alt_Dialog = new AlertDialog.Builder(this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                System.exit(0);
            }
        });
        sharedPreferences=getSharedPreferences("MyPrefsFile",MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar_Logo = toolbar.findViewById(R.id.toolBar_logo);
        img_menu = toolbar.findViewById(R.id.img_menu);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        sharedPreferences=getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
        img_menu = toolbar.findViewById(R.id.img_menu);
        img_menu.setVisibility(View.GONE);
        back_btn = toolbar.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(VisitorDetails.this,DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        }); sharedPreferences=getSharedPreferences("MyPrefsFile",MODE_PRIVATE);

        associationId=sharedPreferences.getString("AssociationID",null);
        userId=sharedPreferences.getString("UserId",null);

        Log.e("Asso id",sharedPreferences.getString("AssociationID",null)+"");
        Log.e("UserId id",sharedPreferences.getString("UserId",null)+"");
        // Logo loading and title setup are wrapped so that any exception here is only printed, and
        // onCreate still goes on to wire up the list, search and date picker.
        try {
            String url = sharedPreferences.getString("Logo",null);
            Log.e("Logo","url "+url);
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .into(new BitmapImageViewTarget(toolbar_Logo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The loaded logo is drawn with rounded corners of radius 40 pixels;
                            // setCircular(false) keeps it a rounded rectangle rather than a
                            // circle.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(VisitorDetails.this.getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(false);
                            circularBitmapDrawable.setCornerRadius(40);
                            toolbar_Logo.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // The association name is written into the title even though the title view is hidden.
            toolbar_title.setVisibility(View.GONE);
            toolbar_title.setText( sharedPreferences.getString("AssociationName",null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        nodetails=findViewById(R.id.nodetails);
        SwipeRefreshLayout=findViewById(R.id.SwipeRefreshLayout);
        SwipeRefreshLayout2=findViewById(R.id.SwipeRefreshLayout2);
        classlistnew=findViewById(R.id.listsenddigital);
        LinearLayout searchview_lay =findViewById(R.id.searchview_lay);

        studentSearch=findViewById(R.id.studentSearch);
        // Tapping anywhere on the collapsed search view expands it and requests focus, not only a
        // tap on its icon.
        studentSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentSearch.setIconifiedByDefault(true);
                studentSearch.setFocusable(true);
                studentSearch.setIconified(false);
                studentSearch.requestFocusFromTouch();
            }
        });
        pickdate=findViewById(R.id.calendaricon);
        // Must follow the findViewById for studentSearch, because it registers listeners on that
        // view.
        setupSearchView();
        Calendar newcalendar = Calendar.getInstance();
        // The formatter and dateFrom are set before the first fetch, because getBody reads
        // dateFrom when the request is sent and onDateSet reuses the same formatter.
        dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        dateFrom = dateFormatter.format(newcalendar.getTime());
        // The click handler only touches fromDatePickerDialog when tapped, so creating the dialog
        // a few lines below still works.
        pickdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date and keeps the user's last selection between openings.
        fromDatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based, as Calendar.set expects, so monthOfYear passes
                // through unchanged; picking day 5 of the third month formats as year/03/05.
                newDate.set(year, monthOfYear, dayOfMonth);
                dateFrom = dateFormatter.format(newDate.getTime());
                // Each picked date triggers a fresh fetch, which replaces both the list and the
                // adapter.
                visitordetails();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Initial fetch for today, run only after dateFrom, the dialogs and the list views exist.
        visitordetails();
        SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                visitordetails();
                // The spinner is cleared as soon as the request is queued, not when the reply
                // arrives; the progress dialog covers the wait.
                SwipeRefreshLayout.setRefreshing(false);
            }
        });
        // The second refresh layout wraps the empty-state message, so a pull can still retry the
        // fetch while no records are shown.
        SwipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                visitordetails();
                SwipeRefreshLayout2.setRefreshing(false);
            }
        });
    }
    /**
     * Wires the search box's text listener, hint and close handling.
     */
    private void setupSearchView()
    {
        studentSearch.setOnQueryTextListener(this);
        studentSearch.setQueryHint("Search Here");
        studentSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // On close, builds a new adapter over hostVisitorList as it currently stands and
                // applies an empty filter, which shows every entry that list holds.
                adpter = new AdapterForHostName(getApplicationContext(),hostVisitorList);
                classlistnew.setAdapter(adpter);
                adpter.filter("");
                // Returning false lets the search view run its default close behaviour.
                return false;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already runs on every keystroke, so submit only drops focus; returning false
        // leaves the view's default submit handling in place.
        studentSearch.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches pass the lowercased text to the same filter, and an empty query restores
        // the adapter's full copy. Before the first reply the adapter is null, so typing changes
        // nothing.
        if (TextUtils.isEmpty(newText)) {
            if(adpter != null){
                adpter.filter(newText.toLowerCase());
            }
        } else {
            if(adpter != null){
                adpter.filter(newText.toLowerCase());
            }
        }
        return true;
    }
    /**
     * Posts the Get_VisitorRecord command with the stored user and association ids and dateFrom,
     * then builds hostVisitorList and a fresh adapter from the reply's Table array. Each call
     * queues a separate request, and the list is set by whichever reply is handled last.
     */
    private void visitordetails(){
        pDialog.setMessage("Please Wait..");
        pDialog.show();
        pDialog.setCancelable(false);
        // Each fetch goes through the app's one request queue.
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringReq = new StringRequest(Request.Method.POST,Constant.URL_EntryPass,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            Log.e("Response ","re "+response);
                            // Starts a new list for this reply, so entries from an earlier fetch
                            // are never carried over.
                            hostVisitorList = new ArrayList<>();
                        JSONObject   object = new JSONObject(response);
                            JSONArray jArray = object.getJSONArray("Table");
                            // Each element of Table is handled on its own. A record whose FLG
                            // equals True, ignoring case, becomes a Visitor and shows the list;
                            // any other FLG shows its ACK text instead. Visibility follows the
                            // last element processed: two visitor rows followed by one non-True
                            // row end with the ACK message showing and two visitors stored.
                            for (int i = 0; i < jArray.length(); i++) {
                                // A record missing any key read below throws inside this inner try
                                // and is skipped without notice, and the loop moves on to the next
                                // element.
                                try {
                                    JSONObject object1 = jArray.getJSONObject(i);
                                    if(object1.getString("FLG").equalsIgnoreCase("True")){
                                        classlistnew.setVisibility(View.VISIBLE);
                                        nodetails.setVisibility(View.GONE);
                                        SwipeRefreshLayout.setVisibility(View.VISIBLE);
                                        SwipeRefreshLayout2.setVisibility(View.GONE);
                                        String VisitorName = object1.getString("VisitorName");
                                        String MobileNumber = object1.getString("MobileNumber");
                                        String Photo = object1.getString("Photo");
                                        String FromTime = object1.getString("FromTime");
                                        String ToTime = object1.getString("ToTime");
                                        String Reason = object1.getString("Reason");
                                        String HostName = object1.getString("HostName");
                                        String ConfirmationStatus = object1.getString("ConfirmationStatus");
                                        String Source = object1.getString("Source");
                                        String VisitorPassNo = object1.getString("VisitorPassNo");
                                        hostVisitorList.add(new Visitor(VisitorName, MobileNumber, Photo, FromTime, ToTime,
                                                Reason, HostName, ConfirmationStatus, Source,VisitorPassNo));
                                    }else {
                                        String ack = object1.getString("ACK");
                                        classlistnew.setVisibility(View.GONE);
                                        nodetails.setVisibility(View.VISIBLE);
                                        SwipeRefreshLayout.setVisibility(View.GONE);
                                        SwipeRefreshLayout2.setVisibility(View.VISIBLE);
                                        nodetails.setText(ack);

                                    }
                                } catch (Exception e) {

                                }

                            }
                            // Also runs when Table is empty, giving an empty list; the views'
                            // visibility is then left as it was before this reply.
                            adpter = new AdapterForHostName(getApplicationContext(),hostVisitorList);
                            classlistnew.setAdapter(adpter);
                        } catch (Exception e) {
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LoginActivity", "Error: " + error.getMessage());
                pDialog.dismiss();
                AlertDialog dialog = new AlertDialog.Builder(VisitorDetails.this).create();
                dialog.setTitle("Error Message");
                dialog.setCanceledOnTouchOutside(false);

                dialog.setMessage("We are having difficulty reaching the Server,"
                        + " Please try again..!!");
                dialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        }){
            // Sends the four parameters as one JSON object rather than as form fields, which is
            // why getBodyContentType is overridden to declare JSON.
            @Override
            public byte[] getBody() throws AuthFailureError {
                //Add the request data values to request params
                HashMap<String, String> params = new HashMap();
                params.put("UserID",userId);
                params.put("AssociationID",associationId);
                params.put("Date",dateFrom);
                params.put("Command","Get_VisitorRecord");

                Log.e("Request ", "Re " + params);
                return new JSONObject(params).toString().getBytes();
            }
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        queue.add(stringReq);
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(VisitorDetails.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Lists Visitor entries and filters them by visitor or host name. origStudList is the list
     * passed in, and filter edits it in place; hostEmployeeList1 is copied at construction and is
     * the source that every filter rebuilds from.
     */
    public class AdapterForHostName extends BaseAdapter {
        Context context;
        LayoutInflater minflator;
        List<Visitor> origStudList, hostEmployeeList1;
        ArrayList<String> DivisionName;
        ArrayList<String> cityNameList;
        ArrayList<String> cityIdList;


        public AdapterForHostName(Context applicationContext, List<Visitor> hostVisitorList) {
            this.context = applicationContext;
            this.origStudList = hostVisitorList;
            Log.e("SIze ","Size  "+hostVisitorList.size());
            // keep an unfiltered copy for searching
            this.hostEmployeeList1 = new ArrayList<Visitor>();
            this.hostEmployeeList1.addAll(hostVisitorList);
        }

        @Override
        public int getCount() {
            return origStudList.size();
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
         * Each position gets its own view type, so a recycled row is only handed back for the same
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Must be at least one: it returns the list size when the list has entries and 1 when it
         * is empty, matching the per-position types above.
         */
        @Override
        public int getViewTypeCount() {
            int r=0;
            if((origStudList.size() >= 1) && (origStudList.size() >=0)){
                r=origStudList.size();
            }
            else{
                r=1;
            }
            return r;
        }
        /**
         * Rebuilds origStudList from the copy. An empty string restores every entry; otherwise it
         * keeps those whose visitor or host name contains the text, ignoring case. For example,
         * OFF becomes off and keeps a row whose host name is Back Office. notifyDataSetChanged
         * then redraws the list.
         */
        public void filter(String s) {
            s = s.toLowerCase(Locale.getDefault());
            origStudList.clear();
            if(s.length() == 0) {
                origStudList.addAll(hostEmployeeList1);
            }
            else
            {
                for(Visitor vp : hostEmployeeList1)
                {
                    if(vp.getVisitorName().toLowerCase().contains(s) || vp.getHostName().toLowerCase().contains(s))
                    {
                        origStudList.add(vp);
                    }
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View row, ViewGroup parent) {
            final ViewHolder holder;
            if (row == null)
            {   holder = new ViewHolder();
                minflator = LayoutInflater.from(context);
                row=minflator.inflate(R.layout.visitordetailsrow, parent, false);
                holder.name=row.findViewById(R.id.text_name_value);
                holder.address=row.findViewById(R.id.text_addr_value);
                holder.mobileNo=row.findViewById(R.id.text_mbl_value);
                holder.text_meeting=row.findViewById(R.id.text_meeting);
                holder.text_code_value=row.findViewById(R.id.text_code_value);
                holder.imageView=row.findViewById(R.id.photo);
                holder.dateLay=row.findViewById(R.id.dateLay);
                holder.codeLay=row.findViewById(R.id.codeLay);
                holder.text_date=row.findViewById(R.id.text_date);
                holder.text_from_time=row.findViewById(R.id.text_from_time);
                holder.text_to_time=row.findViewById(R.id.text_to_time);
                holder.text_validity=row.findViewById(R.id.text_validity);
                holder.text_ConfirmationStatusvalue=row.findViewById(R.id.text_ConfirmationStatusvalue);
                holder.text_Sourcevalue=row.findViewById(R.id.text_Sourcevalue);
                holder.passnotext=row.findViewById(R.id.passnotext);
                holder.passno=row.findViewById(R.id.passno);
                row.setTag(holder);

            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }
            holder.name.setText(origStudList.get(position).getVisitorName());

            holder.mobileNo.setText(origStudList.get(position).getMobileNumber());

            holder.address.setText(origStudList.get(position).getHostName());

            holder.text_meeting.setText(origStudList.get(position).getReason());
            holder.text_from_time.setText(origStudList.get(position).getFromTime());
            holder.text_to_time.setText(origStudList.get(position).getToTime());
            holder.text_ConfirmationStatusvalue.setText(origStudList.get(position).getConfirmationStatus());
            // Colours the status by its text, ignoring case: Rejected is red, Pending dark yellow
            // and Approved green. Any other status leaves the text colour the view already had.
            if(origStudList.get(position).getConfirmationStatus().equalsIgnoreCase("Rejected")){
                holder.text_ConfirmationStatusvalue.setTextColor(Color.RED);
            }else if(origStudList.get(position).getConfirmationStatus().equalsIgnoreCase("Pending")){
                holder.text_ConfirmationStatusvalue.setTextColor(Color.parseColor("#CCCC00"));
            } else if(origStudList.get(position).getConfirmationStatus().equalsIgnoreCase("Approved")){
                holder.text_ConfirmationStatusvalue.setTextColor(Color.parseColor("#78AB46"));
            }
            holder.text_Sourcevalue.setText(origStudList.get(position).getSource());
            // Every row shows the queried date, not a date read from the record.
            holder.text_date.setText(dateFrom);
            // The photo loads through Glide, falls back to the default user image on failure, and
            // is drawn with the same 40-pixel rounded corners as the toolbar logo.
            Glide.with(VisitorDetails.this)
                    .load(origStudList.get(position).getPhoto())
                    .asBitmap()
                    .error(R.drawable.user_zoomprofile)
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(VisitorDetails.this.getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(false);
                            circularBitmapDrawable.setCornerRadius(40);
                            holder.imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            holder.passno.setText(origStudList.get(position).getVisitorPassNo());

            return row;
        }
        /**
         * Caches a row's child views so a reused row needn't search its layout again.
         */
        class ViewHolder {
            TextView text_ConfirmationStatusvalue, text_Sourcevalue,text_meeting,text_code_value,name,address,mobileNo,passno,passnotext,text_from_time,text_to_time,text_validity,text_date;
            ImageView imageView;
            LinearLayout dateLay,codeLay;
        }
    }
}
