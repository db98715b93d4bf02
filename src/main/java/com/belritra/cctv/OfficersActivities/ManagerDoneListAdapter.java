/*
 * Binds a shared list of report maps into cards showing address, reporter, a status coloured by
 * the report's action, a serial number, the complaint number and a formatted date and time. The
 * constructor adds a scroll listener to the RecyclerView that asks the owner for more rows near
 * the end of the list, then stays quiet until the owner calls setLoaded. Permission flags read
 * from Prefrence decide which action buttons a pending row offers. Resolve opens ResolveActivity,
 * while reject, delete and unrelated each open a comment dialog that hands the comment to
 * RejectReportAsyncTask with a different endpoint; tapping a row opens ManagerDoneDetailActivity.
 */
package com.belritra.cctv.OfficersActivities;

import com.belritra.cctv.Utility.Const;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.ResolveActivity;
import com.belritra.cctv.Async.RejectReportAsyncTask;
import com.belritra.cctv.Connection.ConnectionDetector;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerDoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so rows the owner appends appear once the adapter is notified; click
     * listeners look rows up in it by the position captured at bind time.
     */
    public ArrayList<HashMap<String, String>> responseList;
    Context context;
    /**
     * How close to the end a downward scroll may come before more rows are requested; with 20
     * rows, reaching last visible index 18 gives 20 <= 18 + 2 and fires onLoadMore, while index 17
     * gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is requested and cleared only by setLoaded, so at most one request goes out
     * between setLoaded calls.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private String[] offenceArray;
    private String offenceList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    String TAG = "DoneListAdapter";
    private Database database;


    private ConnectionDetector detector;


    /**
     * The context must be an Activity, because the dialogs and the resolve button cast it to
     * Activity to inflate layouts and to finish the screen.
     */
    public ManagerDoneListAdapter(Context context, ArrayList<HashMap<String, String>> responseList, RecyclerView recyclerView) {
        this.responseList = responseList;
        this.context = context;
        database = new Database(context);
        detector=new ConnectionDetector(context);


        // Paging works only with a LinearLayoutManager; with any other layout manager no scroll
        // listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Only downward scrolls, with a positive dy, can trigger a load.
                            if (dy > 0) {
                                totalItemCount = linearLayoutManager.getItemCount();
                                lastVisibleItem = linearLayoutManager
                                        .findLastVisibleItemPosition();

                                // Compares the item count from the layout manager with the last
                                // visible index plus the threshold, and skips the check while an
                                // earlier request is still pending.
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // Set even when no listener is registered, so the owner must
                                    // call setLoaded before paging can fire again.
                                    loading = true;
                                }
                            } else {
                                // Any scroll that is not downward, including the zero-offset
                                // callback RecyclerView sends after a layout pass, hides the list
                                // screen's static progress bar, so that static field must already
                                // be assigned.
                                ManagerComplaintListActivity.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every row uses the manager_offence_list layout and a
        // TextViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manager_offence_list, parent, false);
        return new ManagerDoneListAdapter.TextViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof TextViewHolder) {
            // Keys read from each map in this method are address, reported_by, action,
            // report_number, createdAt, id, latitude and longitude.
            final HashMap<String, String> report = responseList.get(position);

            if (report != null) {

                // A value equal to the text "null" in any letter case is shown as the nil string.
                if (report.get("address").toString() != null && !report.get("address").toString().equalsIgnoreCase("null")) {
                    ((TextViewHolder) viewHolder).address.setText(report.get("address").toString());
                } else {
                    ((TextViewHolder) viewHolder).address.setText(R.string.nil);
                }
                if (report.get("reported_by").toString() != null && !report.get("reported_by").toString().equalsIgnoreCase("null")) {
                    ((TextViewHolder) viewHolder).reportedBy.setText(report.get("reported_by").toString());
                } else {
                    ((TextViewHolder) viewHolder).reportedBy.setText(R.string.nil);
                }
                ((TextViewHolder) viewHolder).statustxt.setText(report.get("action").toString());
                // Matching ignores case and gives text, card and bar one shared colour; an action
                // matching none of the four names, such as Pending, falls through to the reject
                // colour.
                if (report.get("action").toString().equalsIgnoreCase("Resolved")) {
                    ((TextViewHolder) viewHolder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                    ((TextViewHolder) viewHolder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                    ((TextViewHolder) viewHolder).bar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                } else if (report.get("action").toString().equalsIgnoreCase("Rejected")) {
                    ((TextViewHolder) viewHolder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.brown));
                    ((TextViewHolder) viewHolder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.brown));
                    ((TextViewHolder) viewHolder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.brown));

                }  else if (report.get("action").equalsIgnoreCase("Unrelated")) {
                    ((TextViewHolder) viewHolder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.colorBrown));
                    ((TextViewHolder) viewHolder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBrown));
                    ((TextViewHolder) viewHolder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBrown));

                }
                else if (report.get("action").toString().equalsIgnoreCase("Deleted")) {
                    ((TextViewHolder) viewHolder).statustxt.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    ((TextViewHolder) viewHolder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    ((TextViewHolder) viewHolder).bar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                }
                else {

                    ((TextViewHolder) viewHolder).statustxt.setTextColor(ContextCompat.getColor(context, R.color.reject));
                    ((TextViewHolder) viewHolder).contentBar.setCardBackgroundColor(ContextCompat.getColor(context, R.color.reject));
                    ((TextViewHolder) viewHolder).bar.setBackgroundColor(ContextCompat.getColor(context, R.color.reject));

                }

                ((TextViewHolder) viewHolder).sn.setText(String.valueOf(position + 1));
                ((TextViewHolder) viewHolder).complaintNumber.setText(context.getResources().getString(R.string.complaint_number) + report.get("report_number").toString());

                // Expected in the form yyyy-MM-dd HH:mm:ss; the same string is rendered twice,
                // once as day/month/year and once as a 12-hour time with an AM/PM marker.
                String date = report.get("createdAt").toString();


                String formattedDate = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date);
                String formattedTime = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", date);
                ((TextViewHolder) viewHolder).date.setText(formattedDate);
                ((TextViewHolder) viewHolder).time.setText(formattedTime);

                        /*Show action buttons on the basis of the resolve/delete permissions*/

                if (Prefrence.getDelete(context).equalsIgnoreCase("1") || Prefrence.getResolve(context).equalsIgnoreCase("1"))
                {

                    // Set on every bind because holders are recycled; without the else branch a
                    // non-pending row could keep the buttons of a pending row bound earlier into
                    // the same holder.
                    if(report.get("action").equalsIgnoreCase("Pending"))
                    {
                        ((TextViewHolder) viewHolder).btnContainer.setVisibility(View.VISIBLE);
                    }else{
                        ((TextViewHolder) viewHolder).btnContainer.setVisibility(View.GONE);
                    }

                    // Resolve rights win over delete rights: a user with both sees resolve and
                    // unrelated but not reject or delete.
                    if (Prefrence.getResolve(context).equalsIgnoreCase("1")) {
                        ((TextViewHolder) viewHolder).resolveBtn.setVisibility(View.VISIBLE);
                        ((TextViewHolder) viewHolder).unrelated.setVisibility(View.VISIBLE);
                        ((TextViewHolder) viewHolder).rejectBtn.setVisibility(View.GONE);
                        ((TextViewHolder) viewHolder).delete.setVisibility(View.GONE);
                    } else if (Prefrence.getDelete(context).equalsIgnoreCase("1")) {
                        ((TextViewHolder) viewHolder).resolveBtn.setVisibility(View.GONE);
                        ((TextViewHolder) viewHolder).unrelated.setVisibility(View.GONE);
                        ((TextViewHolder) viewHolder).delete.setVisibility(View.VISIBLE);
                        ((TextViewHolder) viewHolder).rejectBtn.setVisibility(View.VISIBLE);
                    }
                }

                ((TextViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the position captured at bind time rather than the holder's current
                        // position, so the row must not have moved in the list since it was bound.
                        HashMap<String, String> report = responseList.get(position);
                        if (report != null) {

                            int id, rn;
                            // id and report_number must be integer strings; anything else makes
                            // parseInt throw a NumberFormatException inside the click.
                            id = Integer.parseInt(report.get("id"));
                            rn = Integer.parseInt(report.get("report_number"));
                            Intent intent = new Intent(context, ManagerDoneDetailActivity.class);
                            intent.putExtra("latitude", responseList.get(position).get("latitude"));

                            intent.putExtra("longitude", responseList.get(position).get("longitude"));

                            intent.putExtra("id", id);
                            intent.putExtra("rn", rn);
                            // The detail screen receives id and rn as ints plus tabStatus 1, while
                            // latitude and longitude go as the raw strings from the map.
                            intent.putExtra("tabStatus", 1);
                            context.startActivity(intent);
                        }
                    }


                });
                ((TextViewHolder) viewHolder).resolveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ResolveActivity.class);
                        // Here the id is passed as the raw String, unlike the int the detail
                        // screen receives.
                        intent.putExtra("id", responseList.get(position).get("id"));
                        intent.putExtra("latitude", responseList.get(position).get("latitude"));
                        intent.putExtra("longitude", responseList.get(position).get("longitude"));
                        // ResolveActivity receives back_id 0, and this screen is finished as soon
                        // as the resolve screen is started.
                        intent.putExtra("back_id", 0);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                });
                ((TextViewHolder) viewHolder).rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reject, delete and unrelated pass only the row's id; the dialog collects
                        // the comment.
                        String id = responseList.get(position).get("id");
                        showRejectDialog(id);
                    }
                });
                ((TextViewHolder) viewHolder).delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = responseList.get(position).get("id");
                        showDeleteDialog(id);
                    }
                });
                ((TextViewHolder) viewHolder).unrelated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id=responseList.get(position).get("id");
                        showUnrelateDialog(id);
                    }
                });

                // Runs after the permission block, so a ministry user with the view flag set sees
                // none of the four buttons whatever their resolve or delete rights; the container
                // itself keeps the visibility chosen above.
                if (Prefrence.getUser_Type(context).equalsIgnoreCase("ministry")&&Prefrence.getIsView(context).equalsIgnoreCase("1")){
                    ((TextViewHolder) viewHolder).unrelated.setVisibility(View.GONE);
                    ((TextViewHolder) viewHolder).delete.setVisibility(View.GONE);
                    ((TextViewHolder) viewHolder).resolveBtn.setVisibility(View.GONE);
                    ((TextViewHolder) viewHolder).rejectBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Outside taps do not close the dialog; the cancel icon dismisses it, and a valid submit hands
     * both the dialog and the submit button to RejectReportAsyncTask.
     */
    private void showRejectDialog(final String id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        // Inflated through the Activity's inflater with no parent, which is why the adapter's
        // context must be an Activity.
        View customLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_reject_report, null);
        dialogBuilder.setView(customLayout);
        final AlertDialog rejectDialog = dialogBuilder.create();
        rejectDialog.setCanceledOnTouchOutside(false);
        rejectDialog.show();

        final EditText comment = customLayout.findViewById(R.id.comment_et);
        ImageView cancelIv = customLayout.findViewById(R.id.cancel_iv);
        final Button submitBtn = customLayout.findViewById(R.id.submit_btn);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and dimmed before any check to block double submits; each path that
                // does not start the task re-enables it, and on the path that does, it stays
                // disabled here and is passed to the task.
                v.setEnabled(false);
                v.setAlpha(0.4f);
                Util.hideKeyboard(context, comment);

                // Connectivity is checked before the comment, so when offline the user gets the
                // connection toast even with an empty comment.
                if (detector.isConnectingToInternet()) {
                    // A comment of only spaces counts as empty, and the trimmed text is what gets
                    // sent.
                    if (comment.getText().toString().trim().length() > 0) {
                        // Arguments are the endpoint, the row id and the trimmed comment, in that
                        // order.
                        new RejectReportAsyncTask(context, rejectDialog, submitBtn).execute(Const.SUBMIT_REJECT_REPORT, id, comment.getText().toString().trim());
                    } else {
                        v.setEnabled(true);
                        v.setAlpha(1f);
                        comment.setError(context.getString(R.string.enter_comment));
                    }
                } else {
                    v.setEnabled(true);
                    v.setAlpha(1f);
                    Toast.makeText(context, context.getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
    /**
     * Same flow as the reject dialog but with the delete layout and endpoint.
     */
    private void showDeleteDialog(final String id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View customLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_delete_report, null);
        dialogBuilder.setView(customLayout);
        final AlertDialog deleteDialog = dialogBuilder.create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();

        final EditText comment = customLayout.findViewById(R.id.comment_et);
        ImageView cancelIv = customLayout.findViewById(R.id.cancel_iv);
        final Button submitBtn = customLayout.findViewById(R.id.submit_btn);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                v.setAlpha(0.4f);
                Util.hideKeyboard(context, comment);

                if (detector.isConnectingToInternet()) {
                    if (comment.getText().toString().trim().length() > 0) {
                        // The delete request reuses RejectReportAsyncTask; only the endpoint
                        // constant and the layout differ from the reject flow.
                        new RejectReportAsyncTask(context, deleteDialog, submitBtn).execute(Const.SUBMIT_DELETE_REPORT, id, comment.getText().toString().trim());
                    } else {
                        v.setEnabled(true);
                        v.setAlpha(1f);
                        comment.setError(context.getString(R.string.enter_comment));
                    }
                } else {
                    v.setEnabled(true);
                    v.setAlpha(1f);
                    Toast.makeText(context, context.getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
    /**
     * Third copy of the comment-dialog flow: it inflates dialog_unrelate_report and, given a
     * non-blank comment and a connection, sends the row id and trimmed comment to
     * SUBMIT_UNRELATED_REPORT through RejectReportAsyncTask.
     */
    private void showUnrelateDialog(final String id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View customLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_unrelate_report, null);
        dialogBuilder.setView(customLayout);
        final AlertDialog unrelateDialog = dialogBuilder.create();
        unrelateDialog.setCanceledOnTouchOutside(false);
        unrelateDialog.show();

        final EditText comment = customLayout.findViewById(R.id.comment_et);
        ImageView cancelIv = customLayout.findViewById(R.id.cancel_iv);
        final Button submitBtn = customLayout.findViewById(R.id.submit_btn);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unrelateDialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                v.setAlpha(0.4f);
                Util.hideKeyboard(context, comment);

                if (detector.isConnectingToInternet()) {
                    if (comment.getText().toString().trim().length() > 0) {
                        new RejectReportAsyncTask(context, unrelateDialog, submitBtn).execute(Const.SUBMIT_UNRELATED_REPORT, id, comment.getText().toString().trim());
                    } else {
                        v.setEnabled(true);
                        v.setAlpha(1f);
                        comment.setError(context.getString(R.string.enter_comment));
                    }
                } else {
                    v.setEnabled(true);
                    v.setAlpha(1f);
                    Toast.makeText(context, context.getString(R.string.con_fail), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Called by the owner once a requested page has been added, which re-arms the scroll listener.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Counts every entry in responseList.
        return responseList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Implemented by the owner to fetch the next page; it is called from the scroll listener on
     * the UI thread.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    /**
     * Most fields are looked up in their initializers, which run after super(view) assigns itemView;
     * they must stay instance fields for that order to hold.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up in the constructor and hidden there, so a row shows no buttons until
         * onBindViewHolder finds the report pending and the user holds resolve or delete rights.
         */
        LinearLayout btnContainer;
        TextView date = itemView.findViewById(R.id.date);
        TextView time = itemView.findViewById(R.id.time);
        TextView statustxt = itemView.findViewById(R.id.status_txt);
        TextView rcNumber = itemView.findViewById(R.id.rcNumber);
        TextView complaintNumber = itemView.findViewById(R.id.complaint_number);
        TextView address = itemView.findViewById(R.id.address);
        View bar = itemView.findViewById(R.id.bar);
        CardView contentBar = itemView.findViewById(R.id.content_bar);
        TextView reportedBy = itemView.findViewById(R.id.reported_by_text);
        /**
         * Filled with position + 1, so serial numbers follow list order, not any value from the
         * report.
         */
        TextView sn = itemView.findViewById(R.id.sn);
        Button resolveBtn;
        Button rejectBtn;
        Button delete;
        Button unrelated;

        public TextViewHolder(View view) {
            super(view);


            btnContainer = itemView.findViewById(R.id.btn_container);
            btnContainer.setVisibility(View.GONE);

            // The four buttons have their visibility set on each bind from the permission flags
            // and the ministry check.
            resolveBtn = itemView.findViewById(R.id.resolve_btn);
            rejectBtn = itemView.findViewById(R.id.reject_btn);
            delete = itemView.findViewById(R.id.delete_btn);
            unrelated = itemView.findViewById(R.id.unrelated);


        }
    }
}
