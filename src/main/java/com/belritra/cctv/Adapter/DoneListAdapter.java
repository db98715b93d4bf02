/*
 * Feeds a RecyclerView with completed complaint records, each a map of string fields, and asks for
 * more records when the user scrolls near the end. The constructor attaches a scroll listener that
 * calls OnLoadMoreListener.onLoadMore and then sets loading, which stays true until the caller
 * calls setLoaded after adding rows to the shared responseList. onBindViewHolder fills a row with
 * address, reporter, status, serial number, complaint number and creation date and time, colors it
 * by status, and opens DoneDetailActivity on tap. The holder hides the row's action buttons, so
 * rows in this list offer no actions.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.ComplaintListActivity;
import com.belritra.cctv.Activity.DoneDetailActivity;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class DoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Blocks repeat load requests while true; the scroll listener sets it and only setLoaded
     * clears it.
     */
    private boolean loading;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private ConnectionDetector detector;
    private Database database;
    private String offenceList;
    /**
     * Backing rows, held by reference, so the caller adds to this same list and then notifies the
     * adapter for new rows to appear.
     */
    public ArrayList<HashMap<String, String>> responseList;
    private String[] offenceArray;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    String TAG = DoneListAdapter.class.getSimpleName();
    /**
     * How many rows from the end trigger a request: with 2, a load fires when the last visible
     * position plus 2 reaches the item count.
     */
    private int visibleThreshold = 2;

    public DoneListAdapter(Context context, ArrayList<HashMap<String, String>> responseList, RecyclerView recyclerView) {
        this.responseList = responseList;
        this.context = context;
        this.database = new Database(context);
        this.detector = new ConnectionDetector(context);

        // Paging works only with a LinearLayoutManager or a subclass; with any other layout
        // manager no listener is added and onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls (dy > 0) can request rows; upward or zero-distance
                    // callbacks hide the list screen's progress bar instead.
                    if (dy > 0) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example: with 10 items and last visible position 8, 10 <= 8 + 2 holds
                        // and a load is requested; at position 7 it waits.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set after the callback returns, so a setLoaded call made
                            // synchronously inside onLoadMore is overwritten; it must come once
                            // the new rows have arrived.
                            loading = true;
                        }
                    } else {
                        // Reads a static view of ComplaintListActivity, so that activity must have
                        // created its progress bar before this list is scrolled.
                        ComplaintListActivity.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Every view type gets the same offence_list row layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offence_list, parent, false);
        return new TextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextViewHolder) {
            final HashMap<String, String> hashMap = responseList.get(position);
            if (hashMap != null) {
                // The literal text "null", in any letter case, counts as missing and shows the nil
                // string resource; reported_by below follows the same rule.
                if (hashMap.get("address").toString() != null && !hashMap.get("address").toString().equalsIgnoreCase("null")) {
                    ((TextViewHolder) holder).address.setText(hashMap.get("address").toString());
                } else {
                    ((TextViewHolder) holder).address.setText(R.string.nil);

                }
                if (hashMap.get("reported_by").toString() != null && !hashMap.get("reported_by").toString().equalsIgnoreCase("null")) {
                    ((TextViewHolder) holder).reportedBy.setText(hashMap.get("reported_by").toString());
                } else {
                    ((TextViewHolder) holder).reportedBy.setText(R.string.nil);

                }

                ((TextViewHolder) holder).statustxt.setText(hashMap.get("action").toString());
                // Status text, card background and side bar share one color picked by a
                // case-insensitive match on action: Resolved green, Rejected brown, Unrelated
                // colorBrown, Deleted gray, and any other value the reject color.
                if (hashMap.get("action").toString().equalsIgnoreCase("Resolved")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                    ((TextViewHolder) holder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                    ((TextViewHolder) holder).bar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                } else if (hashMap.get("action").toString().equalsIgnoreCase("Rejected")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.brown));
                    ((TextViewHolder) holder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                    ((TextViewHolder) holder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                } else if (hashMap.get("action").equalsIgnoreCase("Unrelated")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.colorBrown));
                    ((TextViewHolder) holder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBrown));
                    ((TextViewHolder) holder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBrown));
                } else if (hashMap.get("action").equalsIgnoreCase("Deleted")) {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    ((TextViewHolder) holder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    ((TextViewHolder) holder).bar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));

                } else {
                    ((TextViewHolder) holder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.reject));
                    ((TextViewHolder) holder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.reject));
                    ((TextViewHolder) holder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.reject));

                }
                ((TextViewHolder) holder).sn.setText(String.valueOf(position + 1));
                ((TextViewHolder) holder).complaintNumber.setText(context.getResources().getString(R.string.complaint_number) + hashMap.get("report_number").toString());
                // createdAt is parsed as yyyy-MM-dd HH:mm:ss and split into a day/month/year date
                // and a 12-hour time with AM/PM marker, so hour 14 shows as 02 with the PM marker.
                String timestamp = hashMap.get("createdAt").toString();
                String date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", timestamp);
                String time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", timestamp);

                ((TextViewHolder) holder).date.setText(date);
                ((TextViewHolder) holder).time.setText(time);
                // The listener keeps the position from this bind and reads that row from
                // responseList again when tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final HashMap<String, String> mapData = responseList.get(position);
                        if (mapData != null) {
                            // id and report_number must be decimal integer strings, since
                            // Integer.parseInt throws NumberFormatException otherwise and nothing
                            // here catches it.
                            int id = Integer.parseInt(mapData.get("id"));
                            int reportNumber = Integer.parseInt(mapData.get("report_number"));
                            Intent intent = new Intent(context, DoneDetailActivity.class);
                            intent.putExtra("latitude", responseList.get(position).get("latitude"));
                            intent.putExtra("longitude", responseList.get(position).get("longitude"));
                            intent.putExtra("id", id);
                            intent.putExtra("rn", reportNumber);
                            // tabStatus 1 goes to DoneDetailActivity unchanged, and latitude and
                            // longitude go as the raw strings from the map.
                            intent.putExtra("tabStatus", 1);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Call after a requested page has been added, so the next near-end scroll can request another.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return responseList.size();
    }


    /**
     * Only one listener is kept; with null, near-end scrolls still set loading but request
     * nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, statustxt, rcNumber, sn, complaintNumber, address, reportedBy;
        View bar;
        CardView contentBar;
        LinearLayout btnContainer;
        Button resolveBtn, rejectBtn, delete, unrelated;

        public TextViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            statustxt = itemView.findViewById(R.id.status_txt);
            rcNumber = itemView.findViewById(R.id.rcNumber);
            sn = itemView.findViewById(R.id.sn);
            complaintNumber = itemView.findViewById(R.id.complaint_number);
            address = itemView.findViewById(R.id.address);
            bar = itemView.findViewById(R.id.bar);
            contentBar = itemView.findViewById(R.id.content_bar);
            reportedBy = itemView.findViewById(R.id.reported_by_text);
            btnContainer = itemView.findViewById(R.id.btn_container);
            // The action button row is hidden when the holder is created and nothing in this
            // adapter shows it again.
            btnContainer.setVisibility(View.GONE);
            resolveBtn = itemView.findViewById(R.id.resolve_btn);
            rejectBtn = itemView.findViewById(R.id.reject_btn);
            delete = itemView.findViewById(R.id.delete_btn);
            unrelated = itemView.findViewById(R.id.unrelated);
        }
    }

    /**
     * Implemented by the hosting screen to fetch the next page; it is called at most once until
     * setLoaded resets the flag.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
