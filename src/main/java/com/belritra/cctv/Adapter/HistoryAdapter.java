/*
 * Shows offense history entries in a RecyclerView, one row per OffenseHistory object from the list
 * passed in. onCreateViewHolder inflates each row, and TextViewHolder caches its eight text views.
 * onBindViewHolder then fills those views from the entry at that position. Each of six text fields
 * is shown as a grey label followed by a bold value, and the not-available string replaces any
 * missing value. The adapter keeps the caller's list itself, so getItemCount and binding always
 * see what that list holds at the moment the RecyclerView asks.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Async.OffenseHistory;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so changes to it appear only after the adapter is
     * notified. A null entry is skipped during binding, so that row's views keep whatever text the
     * reused holder had before.
     */
    public ArrayList<OffenseHistory> responseList;
    /**
     * Used to look up the label and fallback strings while binding.
     */
    Context context;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }



    public HistoryAdapter(Context context, ArrayList<OffenseHistory> res, RecyclerView recyclerView) {
        this.responseList = res;
        this.context = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offence_history_list, parent, false);

        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from onCreateViewHolder as a TextViewHolder, so this check passes for
        // each row this adapter binds.
        if (holder instanceof TextViewHolder) {
            OffenseHistory details = responseList.get(position);
            if (details!=null) {

                // A value counts as present only when it is non-null and is not the text "null" in
                // any letter case. Both null and "NULL" therefore show the not-available string.
                // The same test is repeated for each field below.
                if (details.getAction()!=null &&!details.getAction().equalsIgnoreCase("null")) {
                    // The label is wrapped in a grey font tag and the value in bold. Html.fromHtml
                    // turns this markup into styled text for the TextView.
                    String text = "<font color='#696969'>" + context.getString(R.string.action) + "</font> <b>" + details.getAction() + "</b>";
                    ((TextViewHolder) holder).action.setText(Html.fromHtml(text));
                } else {
                    String text = "<font color='#696969'>" + context.getString(R.string.action) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).action.setText(Html.fromHtml(text));
                }
                if (details.getActionBy()!=null && !details.getActionBy().equalsIgnoreCase("null")) {
                    String text = "<font color='#696969'>" + context.getString(R.string.action_by) + "</font> <b>" + details.getActionBy() + "</b>";
                    ((TextViewHolder) holder).actionBy.setText(Html.fromHtml(text));
                } else {
                    String text = "<font color='#696969'>" + context.getString(R.string.action_by) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).actionBy.setText(Html.fromHtml(text));
                }
                if (details.getAssignedTo()!=null && !details.getAssignedTo().equalsIgnoreCase("null")) {
                    String text = "<font color='#696969'>" + context.getString(R.string.assigned_to) + "</font> <b>" + details.getAssignedTo() + "</b>";
                    ((TextViewHolder) holder).assignedTo.setText(Html.fromHtml(text));
                } else {
                    String text = "<font color='#696969'>" + context.getString(R.string.assigned_to) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).assignedTo.setText(Html.fromHtml(text));
                }
                if (details.getDept()!=null && !details.getDept().equalsIgnoreCase("null")) {
                    String text = "<font color='#696969'>" + context.getString(R.string.department) + "</font> <b>" + details.getDept() + "</b>";
                    ((TextViewHolder) holder).dept.setText(Html.fromHtml(text));
                } else {
                    String text = "<font color='#696969'>" + context.getString(R.string.department) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).dept.setText(Html.fromHtml(text));
                }

                if (details.getStatus()!=null && !details.getStatus().equalsIgnoreCase("null")) {
                    String text = "<font color='#696969'>" + context.getString(R.string.status) + "</font> <b>" + details.getStatus() + "</b>";
                    ((TextViewHolder) holder).status.setText(Html.fromHtml(text));
                }else {
                    String text = "<font color='#696969'>" + context.getString(R.string.status) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).status.setText(Html.fromHtml(text));
                }

                // The action comment is written to the view held in the field named complaint.
                if (details.getAction_comment()!=null && !details.getAction_comment().equalsIgnoreCase("null")) {
                    String text = "<font color='#696969'>" + context.getString(R.string.comment) + "</font> <b>" + details.getAction_comment() + "</b>";
                    ((TextViewHolder) holder).complaint.setText(Html.fromHtml(text));
                }else {
                    String text = "<font color='#696969'>" + context.getString(R.string.comment) + "</font> <b>" + context.getString(R.string.not_available) + "</b>";
                    ((TextViewHolder) holder).complaint.setText(Html.fromHtml(text));
                }

                ((TextViewHolder) holder).sn.setText(String.valueOf(position + 1));
                // The serial number set just above is the position plus one, so the first row
                // reads 1. This timestamp must match the pattern given below for the reformatting
                // to produce a date.
                String timestamp=details.getActionAt();

                // The input is read as "yyyy-MM-dd HH:mm:ss" and shown on the 12-hour clock, so
                // "2020-01-05 14:30:00" shows as "05/01/2020, 02:30 PM".
                String dateTxt = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy, hh:mm a", timestamp);
                String timeTxt = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", timestamp);
                // The action-at row uses dateTxt, which already holds both the date and the
                // 12-hour time in one string.
                String text = "<font color='#696969'>" + context.getString(R.string.action_at) + "</font> <b>" + dateTxt + "</b>";
                ((TextViewHolder) holder).actionAt.setText(Html.fromHtml(text));
            }

        }


    }


    @Override
    public int getItemCount() {
        // Calls size directly, so a null list passed to the constructor throws here.
        return responseList.size();
    }


    /**
     * Static holder that finds each row view once by id, so binding does not repeat findViewById
     * for every row.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView action, assignedTo, complaint, sn, actionAt, dept, actionBy, status;

        public TextViewHolder(View v) {
            super(v);
            this.action = itemView.findViewById(R.id.action);
            this.actionBy = itemView.findViewById(R.id.action_by);
            this.assignedTo = itemView.findViewById(R.id.assigned_to);
            this.dept = itemView.findViewById(R.id.department);
            this.sn = itemView.findViewById(R.id.sn);
            this.actionAt = itemView.findViewById(R.id.action_at);
            this.status = itemView.findViewById(R.id.status);
            this.complaint = itemView.findViewById(R.id.complaint);
        }

    }

}
