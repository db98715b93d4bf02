/*
 * Shows feedback entries in a RecyclerView and requests further pages as the user nears the end. A
 * scroll listener set up in the constructor calls OnLoadMoreListener.onLoadMore and sets loading,
 * which blocks new requests until the caller calls setLoaded after adding rows to the shared
 * responseList. Each row shows title, message, a Replied or Pending status and the creation date
 * and time, and tapping it passes the whole entry to FeedbackDetailActivity.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.FeedbackDetailActivity;
import com.belritra.cctv.Activity.FeedbackListActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * True from a load request until setLoaded; while set, near-end scrolls request nothing.
     */
    private boolean loading;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public ArrayList<HashMap<String, String>> responseList;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    String TAG = DoneListAdapter.class.getSimpleName();
    /**
     * Rows from the end that trigger a request: with 12 items, a load starts once the last visible
     * position reaches 10.
     */
    private int visibleThreshold = 2;

    public FeedbackListAdapter(Context context, ArrayList<HashMap<String, String>> responseList, RecyclerView recyclerView) {
        this.responseList = responseList;
        this.context = context;


        // Paging needs a LinearLayoutManager or a subclass; otherwise no listener is added and
        // onLoadMore never runs.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Downward scrolls may request a page; upward or zero scrolls hide
                    // FeedbackListActivity's static progress bar, which must already exist.
                    if (dy > 0) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set after the callback returns, so setLoaded belongs after the new
                            // rows arrive, not inside onLoadMore itself.
                            loading = true;
                        }
                    } else {
                        FeedbackListActivity.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * All rows use row_item_feedback whatever the view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_feedback, parent, false);
        return new TextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextViewHolder) {
            Log.e(TAG, "onBindViewHolder: position " + position);
            final HashMap<String, String> hashMap = responseList.get(position);
            if (hashMap != null) {
                ((TextViewHolder)holder).title.setText(hashMap.get("title").toString());
                ((TextViewHolder)holder).description.setText(hashMap.get("feedback").toString());
                // A reply counts only when present and not exactly the text "null"; this
                // comparison is case-sensitive.
                if(hashMap.get("reply")!=null&&!hashMap.get("reply").equals("null")){
                    ((TextViewHolder)holder).statustxt.setText("Replied");
                }else {
                    ((TextViewHolder)holder).statustxt.setText("Pending");
                }

                // created_at is parsed as yyyy-MM-dd HH:mm:ss and shown as a day/month/year date
                // plus a 12-hour time with AM/PM marker.
                String timestamp = hashMap.get("created_at").toString();
                Log.e(TAG, "onBindViewHolder: timestamp: "+timestamp );
                String date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", timestamp);
                String time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", timestamp);
                Log.e(TAG, "onBindViewHolder: Time: "+time );
                ((TextViewHolder) holder).date.setText(date);
                ((TextViewHolder) holder).time.setText(time);

                // The row index is stored as the view tag and read back on tap, so the click uses
                // the index from this view's latest bind.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final int listItemIndex = (Integer) v.getTag();
                        final HashMap<String, String> mapData = responseList.get(listItemIndex);
                        if (mapData != null) {
                            // id must be a decimal integer string or Integer.parseInt throws
                            // NumberFormatException.
                            int id = Integer.parseInt(mapData.get("id"));

                            Intent intent = new Intent(context, FeedbackDetailActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("title",  mapData.get("title"));
                            intent.putExtra("feedback",  mapData.get("feedback"));
                            intent.putExtra("createdAt",  mapData.get("created_at"));
                            intent.putExtra("reply",  mapData.get("reply"));
                            // updatedAt is filled from the update_at key, and reply is passed as
                            // stored, so it can be null or the text "null".
                            intent.putExtra("updatedAt",  mapData.get("update_at"));
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Call once the requested page is in responseList, so the next near-end scroll can request
     * another.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return responseList.size();
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, statustxt, title,description;

        public TextViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            statustxt = itemView.findViewById(R.id.status_txt);
            title = itemView.findViewById(R.id.feedback_title);
            description = itemView.findViewById(R.id.feedback_message);


        }
    }

    /**
     * Implemented by the hosting screen to fetch the next page of feedback.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
