package com.belritra.cctv.Adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.R;

public class FAQItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv1;
    private final TextView tv2;


    public FAQItemViewHolder(View itemView, TextView v1, TextView v2) {
        super(itemView);
        tv1 = v1;
        tv2 = v2;
    }



    /**
     * Looks up the number and question views once, so later binds avoid findViewById.
     */
    public static FAQItemViewHolder newInstance(View parent) {
        TextView v1 = (TextView) parent.findViewById(R.id.number);
        TextView v2 = (TextView) parent.findViewById(R.id.question_tv);
        return new FAQItemViewHolder(parent, v1, v2);
    }


    /**
     * Callers pass a one-based number, so this is not the adapter position.
     */
    public void setNumber(int position) {
        tv1.setText(String.valueOf(position));



    }

    public void setItemText(CharSequence text) {
        tv2.setText(text);
    }

    /**
     * Requires the number view's background to be a GradientDrawable, or the cast throws.
     */
    public void setcolor(int color) {


        GradientDrawable gradientDrawable = (GradientDrawable) tv1.getBackground();
        gradientDrawable.setColor(color);
    }
}
