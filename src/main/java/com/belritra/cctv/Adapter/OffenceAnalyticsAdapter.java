/*
 * Shows analytics rows and opens ManagerComplaintListActivity when a row is tapped. Each row is a
 * map of strings holding a name, a total count and five status counts. onBindViewHolder copies the
 * count strings straight into the text views, and the click listener builds the intent from the
 * same map. The context must be an OffenceAnalyticsActivity, because the click handler casts it to
 * read the current to and from values.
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

import com.belritra.cctv.Activity.OffenceAnalyticsActivity;
import com.belritra.cctv.OfficersActivities.ManagerComplaintListActivity;
import com.belritra.cctv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OffenceAnalyticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list, so the rows reflect that list's current contents.
     */
    public ArrayList<HashMap<String, String>> responseList;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private int visibleThreshold = 2;
    private Context context;
    String fromVal, toVal;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * The to and from strings are stored, but only to is read, by the log line below. The click
     * handler reads them from the activity instead.
     */
    public OffenceAnalyticsAdapter(Context context, ArrayList<HashMap<String, String>> res, RecyclerView recyclerView, String to, String from) {
        this.responseList = res;
        this.context = context;
        toVal = to;
        fromVal = from;
        Log.e("OffenceAnalyticsA: ", toVal);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offence_analytics_item, parent, false);

        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {

            // details is final so the click listener below can capture the same map.
            final HashMap<String, String> details = responseList.get(position);
            if (details != null) {
                ((TextViewHolder) holder).titleTxt.setText(details.get("name"));
                ((TextViewHolder) holder).countTxt.setText(details.get("count"));

                ((TextViewHolder) holder).pendingCount.setText(details.get("pending_count"));
                ((TextViewHolder) holder).rejectedCount.setText(details.get("rejected_count"));
                ((TextViewHolder) holder).resolvedCount.setText(details.get("resolved_count"));
                ((TextViewHolder) holder).unrelatedCount.setText(details.get("unrelated_count"));
                ((TextViewHolder) holder).deletedCount.setText(details.get("deleted_count"));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent is built before the null check, but it is only started when the
                    // row's map is present.
                    Intent in = new Intent(context, ManagerComplaintListActivity.class);

                    if (details != null) {
                        String deptId = "", offenceId = "";
                        // department_id is checked first. A map with both keys therefore sends
                        // only deptId, and a map with neither key sends no id extra at all.
                        if (details.containsKey("department_id")) {
                            deptId = details.get("department_id");
                            in.putExtra("deptId", deptId);
                        } else if (details.containsKey("offence_id")) {
                            offenceId = details.get("offence_id");
                            in.putExtra("id", offenceId);
                        }
                        // The From extra carries the fixed text ANALYTICS.
                        in.putExtra("From", "ANALYTICS");
                        // This cast throws ClassCastException if the adapter was built with any
                        // other kind of context.
                        in.putExtra("TO", ((OffenceAnalyticsActivity) context).getTo());
                        in.putExtra("FROMVAL", ((OffenceAnalyticsActivity) context).getFrom());
                        Log.d(OffenceAnalyticsAdapter.class.getName(), "onClick: " + deptId + " " + offenceId);

                        context.startActivity(in);
                    }
                }
            });
        }
    }

    /**
     * Only resets the loading flag to false.
     */
    public void setLoaded() {
        loading = false;
    }


    @Override
    public int getItemCount() {
        return responseList.size();
    }

    /**
     * Stores the listener for later use.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    /**
     * Holds the seven text views of a row, each looked up once by id.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt, countTxt, pendingCount, rejectedCount, resolvedCount, deletedCount, unrelatedCount;

        public TextViewHolder(View v) {
            super(v);
            this.titleTxt = itemView.findViewById(R.id.name_txt);
            this.countTxt = itemView.findViewById(R.id.count_txt);
            this.pendingCount = itemView.findViewById(R.id.pending_count);
            this.rejectedCount = itemView.findViewById(R.id.rejected_count);
            this.resolvedCount = itemView.findViewById(R.id.resolved_count);
            this.deletedCount = itemView.findViewById(R.id.deleted_count);
            this.unrelatedCount = itemView.findViewById(R.id.unrelated_count);


        }

    }


}
