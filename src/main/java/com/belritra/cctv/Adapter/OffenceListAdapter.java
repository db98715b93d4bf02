/*
 * Shows offences as cards and lets the user select one by tapping. statusArray, shared with the
 * caller, holds one flag per row, and binding colours a card with the primary colour when its flag
 * is set. Tapping an unselected card clears all flags, sets this one, and redraws the list. It
 * then reports the position and root view through GetPositionInterface. Tapping the selected card
 * only clears its flag and colours. The context must be a SendComplaintActivity, because each tap
 * sets that activity's userInteractionStatus field.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.SendComplaintActivity;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.GetPositionInterface;
import com.belritra.cctv.Utility.MultiSpinner;
import com.belritra.cctv.Utility.Prefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OffenceListAdapter extends RecyclerView.Adapter<OffenceListAdapter.MyViewHolder> {
    EditText etComments;
    private static final String TAG = "OffenceListAdapter";
    Context context;
    public ArrayList<HashMap<String, String>> list;
    /**
     * Must have at least as many entries as the list, since binding and clicks index it by
     * position. The caller holds the same array, so it sees the selection directly.
     */
    boolean[] statusArray;
    MultiSpinner departmentSpinner;
    List<String> deptNameList = new ArrayList<>();
    List<String> deptIdList = new ArrayList<>();
    String deptName, deptId;
    Database database;
    private GetPositionInterface mGetPositionInterface;

    String token;

    public OffenceListAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean[] statusArray, MultiSpinner departmentSpinner, String token, GetPositionInterface mGetPositionInterface) {
        this.context = context;
        this.list = list;
        this.statusArray = statusArray;
        this.departmentSpinner = departmentSpinner;
        this.token = token;
        this.mGetPositionInterface = mGetPositionInterface;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: view type:" + viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offence_list_item, parent, false);
        return new OffenceListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OffenceListAdapter.MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: position " + position);
        final HashMap<String, String> map = list.get(position);
        // A null or empty map leaves the card's text, image and colours as the recycled view had
        // them.
        if (map != null && map.size() > 0) {
            // "en" shows the English names; any other language shows the Hindi names.
            if (Prefrence.getLang(context).equalsIgnoreCase("en")) {
                // The chosen name key must exist, because toString on a missing key throws.
                holder.offenceText.setText(map.get("offenceName").toString());
            } else {
                holder.offenceText.setText(map.get("offence_hindi").toString());
            }
            // Every row shows the same prohibition image.
            Drawable drawable = context.getResources().getDrawable(R.drawable.prohibition);
            holder.offenceImage.setImageDrawable(drawable);

            // The colours are set on every bind because holders are reused; otherwise a recycled
            // card could keep another row's highlight.
            if (statusArray[position]) {
                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.offenceBackgroundColor));
                holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.black));

            }

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SendComplaintActivity) context).userInteractionStatus = true;
                // Flags are cleared before this one is set, so only one card stays highlighted.
                // For example, flags [true,false,false] become [false,false,true] after tapping
                // index 2. notifyDataSetChanged then rebinds every row, which removes the old
                // highlight.
                if (statusArray[position] == false) {
                    Arrays.fill(statusArray, false);
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    statusArray[position] = true;
                    notifyDataSetChanged();
                    Log.e(TAG, "onClick: HERE");
                    // Reports the position right away. It also replaces this row's click listener
                    // with one that does nothing, until the row is bound again.
                    initItemClickedListener(holder.rootView, position);

                } else {
                    // Tapping the selected card clears it without notifying the listener or
                    // redrawing the other rows.
                    holder.backGroundView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.offenceBackgroundColor));
                    holder.offenceText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    statusArray[position] = false;
                }
            }
        });
    }

    /**
     * Called only when a row becomes newly selected.
     */
    private void initItemClickedListener(View view, int position) {
        // Share the selected item with the interested listener
        if (mGetPositionInterface != null) {

            mGetPositionInterface.clickView(position, view);

        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally does nothing
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * rootView is the same view as itemView, so a listener set on either one replaces the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView offenceText;
        ImageView offenceImage;
        CardView backGroundView;
        View rootView;


        public MyViewHolder(View view) {

            super(view);

            rootView = view;
            backGroundView = view.findViewById(R.id.cardview);
            offenceImage = view.findViewById(R.id.offence_image);
            offenceText = view.findViewById(R.id.offence_text);
        }


    }
}
