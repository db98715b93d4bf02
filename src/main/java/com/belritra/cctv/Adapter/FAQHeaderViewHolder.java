/*
 * Wraps a header row view for the FAQ list; it binds no data.
 */
package com.belritra.cctv.Adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FAQHeaderViewHolder extends RecyclerView.ViewHolder {

    public FAQHeaderViewHolder(View itemView) {
        super(itemView);


    }
}
