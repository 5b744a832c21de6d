/*
 * Binds a list of Student records into scanner list rows, labelling the secondary field as Class
 * or Department by user type and making the tick-box area visible for the PRT and TMP_PRT types.
 * Tapping the tick opens a Yes/No dialog. On Yes, the student's ID goes into a set the adapter
 * keeps across binds, the whole set is handed to the ForStudentIDArray callback, and the row's
 * icon switches to checked. Because the set outlives row recycling, onBindViewHolder reads it to
 * restore each row's icon.
 */
package com.belmeRa.qrcodescanner.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmeRa.qrcodescanner.Activity.ForStudentIDArray;
import com.belmeRa.qrcodescanner.Model.Student;
import com.belmeRa.qrcodescanner.R;

import java.util.LinkedHashSet;
import java.util.List;

public class QrCodeScanningStudentListAdapter extends RecyclerView.Adapter<QrCodeScanningStudentListAdapter.MyViewHolder> {

    Context context;
    List<Student> qrStudentListList;
    /**
     * Student IDs confirmed through the dialog; being a set it ignores a repeated ID, and it keeps
     * the order in which students were confirmed.
     */
    LinkedHashSet<Integer> linkedHashSet = new LinkedHashSet<>();
    /**
     * User-type code compared case-insensitively on every bind, so it must not be null.
     */
    String userType;
    /**
     * Receives the full ID set after each confirmation.
     */
    ForStudentIDArray forStudentIDArray;


    /**
     * Looks up each row's views once per inflated row so later binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView studentName, className, studentCode, nametextstudclass;
        ImageView roundedImageView, img_checkbox;
        LinearLayout lay_checkbox;

        public MyViewHolder(View view) {
            super(view);
            studentName  =  view.findViewById(R.id.namevaluestud);
            className    =  view.findViewById(R.id.namevaluestudclass);
            studentCode  =  view.findViewById(R.id.namevaluestudcode);
            nametextstudclass = view.findViewById(R.id.nametextstudclass);
            roundedImageView = view.findViewById(R.id.studentphoto);
            img_checkbox =  view.findViewById(R.id.img_checkbox);
            lay_checkbox =  view.findViewById(R.id.lay_checkbox);



        }
    }

    public QrCodeScanningStudentListAdapter(Context context, List<Student> qrStudentListList, String userType,ForStudentIDArray forStudentIDArray) {
        this.context = context;
        // Held by reference, not copied, so the row count and contents follow whatever the caller
        // later does to this list.
        this.qrStudentListList = qrStudentListList;
        this.userType = userType;
        this.forStudentIDArray = forStudentIDArray;

    }

    @Override
    public QrCodeScanningStudentListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_scann_list_row, parent, false);

        return new QrCodeScanningStudentListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QrCodeScanningStudentListAdapter.MyViewHolder holder, final int position) {
        // PRT and STUD get the Class label and the other four codes get Department; an unmatched
        // code leaves the label text unchanged.
        if (userType.equalsIgnoreCase("PRT")){
            holder.nametextstudclass.setText("Class");
            holder.lay_checkbox.setVisibility(View.VISIBLE);
        }
        else if (userType.equalsIgnoreCase("STF")){
            holder.nametextstudclass.setText("Department");
        }
        else if (userType.equalsIgnoreCase("EMP")){
            holder.nametextstudclass.setText("Department");
        }
        else if (userType.equalsIgnoreCase("TMP_STF")){
            holder.nametextstudclass.setText("Department");
        }
        else if (userType.equalsIgnoreCase("TMP_PRT")){
            holder.nametextstudclass.setText("Department");
            holder.lay_checkbox.setVisibility(View.VISIBLE);
        }
        else if (userType.equalsIgnoreCase("STUD")){
            holder.nametextstudclass.setText("Class");
        }

        holder.studentName.setText(qrStudentListList.get(position).getName());
        // The value under either label always comes from getDepartment.
        holder.className.setText(qrStudentListList.get(position).getDepartment());
        holder.studentCode.setText(qrStudentListList.get(position).getStudentCode());
        // Glide loads the photo asynchronously and ties the request to this context.
        Glide.with(context).load(qrStudentListList.get(position).getPhoto()).into(holder.roundedImageView);
        // A recycled row shows this student's own state, checked only once confirmed.
        int checkbox = linkedHashSet.contains(qrStudentListList.get(position).getStudentID()) ? R.drawable.checked : R.drawable.icon_unchecked;
        holder.img_checkbox.setImageDrawable(context.getResources().getDrawable(checkbox));

        // setOnClickListener replaces the listener from any earlier bind, so the dialog acts on
        // the position given to this bind.
        holder.img_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to Receive this child ? ");
                builder.setTitle("Message");
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Confirming student 42 twice leaves 42 in the set once, yet the log,
                        // callback and icon update still run the second time.
                        linkedHashSet.add(qrStudentListList.get(position).getStudentID());
                        Log.e("Stident ", "Id "+qrStudentListList.get(position).getStudentID());
                        forStudentIDArray.passStudentIds(linkedHashSet);
                        holder.img_checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Reads the size at call time, since the list is shared with the caller.
        return qrStudentListList.size();
    }


}
