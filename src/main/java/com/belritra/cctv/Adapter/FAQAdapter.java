/*
 * Lists FAQ questions in a RecyclerView, numbering each row from 1 and opening WebViewActivity
 * with the tapped question's index and text. Rows are built through FAQItemViewHolder.newInstance
 * and filled with its setNumber and setItemText.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.WebViewActivity;
import com.belritra.cctv.R;

import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private Intent intent;
    private int lastPosition;
    private final int TYPE_HEADER = 2;
    private final int TYPE_ITEM = 1;
    private List<String> list;

    public FAQAdapter(Context context, List<String> list) {
        this.context=context;
        this.list = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // This adapter does not override getItemViewType, so RecyclerView passes 0, which matches
        // neither constant and reaches the fallback item layout at the end.
        if (viewType == TYPE_ITEM) {  // FAQItems Inflated from faq_item_list layout file

            return FAQItemViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.faq_item_list,parent,false));
        } else if (viewType == TYPE_HEADER) {    // FAQItems Header Inflated from faq_header layout file

            View v = LayoutInflater.from(context).inflate(R.layout.faq_header, parent, false);
            return new FAQHeaderViewHolder(v);
        }
        return FAQItemViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.faq_item_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast assumes every holder is an FAQItemViewHolder; a header holder reaching this
        // point would throw ClassCastException.
        FAQItemViewHolder faqItemViewHolder = (FAQItemViewHolder) holder;
        CharSequence item = list.get(position);
        faqItemViewHolder.setNumber(position + 1);
        faqItemViewHolder.setItemText(item);

        faqItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, WebViewActivity.class);
                // The extras carry the zero-based list index and the question text, while the row
                // shows that index plus 1.
                intent.putExtra("position",position);
                intent.putExtra("title", list.get(position));
                context.startActivity(intent);
            }
        });
    }


    /**
     * Returns 0 when the list is null, otherwise its size.
     */
    public int getBasicItemCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

}
