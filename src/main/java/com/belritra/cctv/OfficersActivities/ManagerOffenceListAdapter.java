/*
 * Shows offence maps as cards, reading the offenceName and imagePath keys, and repaints each
 * card's colours from statusArray when it binds. Tapping keeps a single row selected: a tap on an
 * unselected row clears all flags, selects that row and rebinds every row, while a tap on the
 * selected row deselects it. The last row stands for the other category. Selecting it opens a
 * dialog whose text is stored with Prefrence.setOtherComment. Each tap also sets
 * userInteractionStatus on the context cast to ManagerSendComplaintActivity, so the adapter must
 * be hosted there.
 */
package com.belritra.cctv.OfficersActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ManagerOffenceListAdapter extends RecyclerView.Adapter<ManagerOffenceListAdapter.MyViewHolder> {
    private static final String TAG = "OffenceListAdapter";
    public ArrayList<HashMap<String, String>> list;
    /**
     * Holds one selection flag per row, indexed by adapter position. It is the caller's own array,
     * so selections made here are visible to the caller, and it must be at least as long as list.
     */
    boolean[] statusArray;
    Context context;
    /**
     * Refers to the text field of the most recently opened other-category dialog, which is read
     * when its Add button is pressed.
     */
    EditText etComments;
    Database database;

    public ManagerOffenceListAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean [] statusArray) {
        this.context = context;
        this.list = list;
        this.statusArray = statusArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: view type:"+viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offence_list_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: position "+position);
        HashMap<String, String> map = list.get(position);
        // Null or empty maps skip all the binding below.
        if (map != null&&map.size()>0) {
            holder.offenceText.setText(map.get("offenceName").toString());
            // A row without imagePath gets no setImageURI call.
            if (map.get("imagePath") != null) {
                holder.offenceImage.setImageURI(Uri.parse(map.get("imagePath").toString()));
            }
            if(statusArray[position]){
                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                holder.offenceText.setTextColor(ContextCompat.getColor(context,R.color.white));
            }else{
                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.offenceBackgroundColor));
                holder.offenceText.setTextColor(ContextCompat.getColor(context,R.color.black));
            }
        }
        // The listener captures the position at bind time. notifyDataSetChanged rebinds every row,
        // so each listener is replaced after a selection.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ((ManagerSendComplaintActivity)context).userInteractionStatus = true;

                if (!statusArray[position]) { // if not selected then go on ahead
                    // Single selection works by clearing all flags, then setting this one and
                    // rebinding, so a card selected earlier repaints as unselected. For example,
                    // with [true,false,false], a tap on row 2 gives [false,false,true].
                    Arrays.fill(statusArray, false);
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    statusArray[position] = true;
                    notifyDataSetChanged();
                    // With five rows, a tap on position 4 opens the dialog. The row is already
                    // marked selected before the dialog shows.
                    if (position == list.size()-1){ // check if it is other category
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_other_category, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Specify other category");
                        // The dialog is not cancelable, so it closes only through Add or Cancel.
                        alertDialog.setCancelable(false);
                        alertDialog.setView(dialogView);
                        etComments = dialogView.findViewById(R.id.et_comments);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only text longer than 4 characters is stored, so "abcd" is
                                // dropped while "abcde" is saved. The dialog still closes after
                                // the error is set, so the error is also shown as a toast and the
                                // "other" row is unselected.
                                if (etComments.getText() != null && etComments.getText().length() > 4) {
                                    Prefrence.setOtherComment(context, String.valueOf(etComments.getText()));
                                } else {
                                    etComments.setError("Please enter valid category.");
                                    Toast.makeText(context, "Please enter valid category.", Toast.LENGTH_SHORT).show();
                                    statusArray[position] = false;
                                    notifyDataSetChanged();

                                }
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves the row selected and stores no comment.
                                alertDialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }

                } else {
                    // Deselecting repaints only this card and skips notifyDataSetChanged, which
                    // leaves every flag false.
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.offenceBackgroundColor));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    statusArray[position] = false;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card, image and label once per inflated row, so binding only sets their
     * contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView offenceImage;
        TextView offenceText;
        CardView backGroundView;

        public MyViewHolder(View itemView) {
            super(itemView);
            backGroundView = itemView.findViewById(R.id.cardview);
            offenceImage = itemView.findViewById(R.id.offence_image);
            offenceText = itemView.findViewById(R.id.offence_text);

        }
    }
}
