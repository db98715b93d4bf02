/*
 * Lists entries, each a map of strings, in a RecyclerView and opens InProgressDetailActivity when
 * a row is tapped. onBindViewHolder reads the rcNumber, timeStamp and createdAt keys. It formats
 * the dates with Util.formatDateFromTimeStamp and builds a temporary complaint number from the
 * timestamp. The click listener passes the row's id string on to the detail screen. The adapter
 * shares the caller's list, so both binding and clicks read the entry at the current position from
 * it.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.InProgressDetailActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class InProgressAdapter extends RecyclerView.Adapter<InProgressAdapter.MyViewHolder> {
    private static final String TAG = "InProgressAdapter";
    Context context;
    public ArrayList<HashMap<String,String>> list;
    boolean status;
    public InProgressAdapter(Context context, ArrayList<HashMap<String,String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public InProgressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: view type:"+viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row, parent, false);
        return new InProgressAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InProgressAdapter.MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: position "+position);
        final HashMap<String,String> map = list.get(position);
        String date,time;
        if (map != null) {

            // The rcNumber, timeStamp and createdAt keys must all be present, because a missing
            // key returns null and the toString call on it throws.
            holder.rcNumber.setText(map.get("rcNumber").toString());
            holder.statustxt.setText(context.getString(R.string.please_upload_this_complaint));
            String timeStamp=map.get("timeStamp").toString();
            String createdAt=map.get("createdAt").toString();
            Log.e(TAG, "onBindViewHolder: createdAT: "+createdAt );
            Log.e(TAG, "onBindViewHolder: timestamp: "+timeStamp );

            // createdAt is parsed without seconds. For example, "2020-01-05 14:30" gives the date
            // "05/01/2020" and the time "2:30 PM"; the h pattern drops the leading zero.
            date=Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm","dd/MM/yyyy",createdAt);
            time=Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm","h:mm a",createdAt);

            // timeStamp is parsed with seconds and reprinted as digits only. "2020-01-05 14:30:00"
            // becomes "20200105143000", so the label reads "#TEMP_20200105143000".
            String dateTime=Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss","yyyyMMddHHmmss",timeStamp);
            Log.d(TAG, "onBindViewHolder: finalTimeStamp:"+dateTime);
            holder.complaintNumber.setText("#TEMP_"+dateTime);

            holder.date.setText(date);
            holder.time.setText(time);
        }

        // At click time the listener looks the entry up again, using the position captured when
        // the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HashMap<String,String> inProgressMap = list.get(position);
                if (inProgressMap != null) {

                    // Integer.parseInt throws NumberFormatException if the id is missing or not a
                    // number, and this happens before the activity starts. The extra itself is
                    // still sent as the original string.
                    int id = Integer.parseInt(inProgressMap.get("id"));
                    Intent intent = new Intent(context, InProgressDetailActivity.class);
                    intent.putExtra("id", inProgressMap.get("id"));
                    // tabStatus is sent as the int 0.
                    intent.putExtra("tabStatus", 0);
                    context.startActivity(intent);


                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    /**
     * Inner holder that caches the five row views, each found by id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, statustxt, complaintNumber, rcNumber;

        public MyViewHolder(View view) {

            super(view);
            date=view.findViewById(R.id.date);
            time=view.findViewById(R.id.time);
            statustxt=view.findViewById(R.id.status_txt);
            rcNumber=view.findViewById(R.id.rcNumber);
            complaintNumber=view.findViewById(R.id.complaint_number);



        }


    }
}
