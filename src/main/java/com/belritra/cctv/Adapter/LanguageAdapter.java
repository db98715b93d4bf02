/*
 * Shows the available languages as a single-choice list; each row has a name, a regional name and
 * a radio button. selectedPosition records which row's radio was last tapped. onBindViewHolder
 * checks only that row's radio, so redrawing the list clears all the others. Tapping a row or its
 * radio saves that row's locale through Prefrence.setLang. Only a radio tap also moves the
 * selection and redraws the list.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.model.LanguageData;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    ArrayList<LanguageData> dataList;
    private Context context;
    String callFrom;
    /**
     * -1 matches no position, so every radio starts unchecked until one is tapped.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context, ArrayList<LanguageData> dataList, String callFrom) {
        this.context = context;
        this.dataList = dataList;
        this.callFrom = callFrom;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mLanguageName.setText(dataList.get(position).getName());
        holder.mRegionalLanguageName.setText(dataList.get(position).getRegionalName());
        // The checked state is set on every bind because holders are reused. Without this, a
        // recycled row could keep another row's check mark.
        holder.mLanguageNameRb.setChecked(selectedPosition == position);

        initItemClickedListener(holder.rootView, position);
        initItemRadioClickedListener(holder.mLanguageNameRb, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mLanguageName, mRegionalLanguageName;
        RadioButton mLanguageNameRb;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            mLanguageName = itemView.findViewById(R.id.mLanguageName);
            mRegionalLanguageName = itemView.findViewById(R.id.mRegionalLanguageName);
            mLanguageNameRb = itemView.findViewById(R.id.mLanguageNameRb);

        }
    }


    /**
     * A row tap stores the locale but leaves selectedPosition and the radios unchanged.
     */
    private void initItemClickedListener(View view, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefrence.setLang(context, dataList.get(position).getLocale());


            }

        });
    }

    private void initItemRadioClickedListener(View radio, int position) {
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                Prefrence.setLang(context, dataList.get(position).getLocale());
                // Redraws all rows so the previously checked radio is cleared and this one is
                // checked.
                notifyDataSetChanged();
            }

        });
    }


    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for that same position.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }
}
