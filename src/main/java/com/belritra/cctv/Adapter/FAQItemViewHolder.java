/*
 * Holds one FAQ row's number and question text views, which newInstance finds in the inflated row
 * before calling the constructor.
 */
package com.belritra.cctv.Adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.R;

public class FAQItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberText;
    private final TextView questionText;


    public FAQItemViewHolder(View itemView, TextView numberText, TextView questionText) {
        super(itemView);
        this.numberText = numberText;
        this.questionText = questionText;
    }



    /**
     * Looks up number and question_tv in the given row view, so the row layout must contain both
     * ids.
     */
    public static FAQItemViewHolder newInstance(View parent) {
        TextView numberText = parent.findViewById(R.id.number);
        TextView questionText = parent.findViewById(R.id.question_tv);
        return new FAQItemViewHolder(parent, numberText, questionText);
    }


    public void setNumber(int number) {
        numberText.setText(String.valueOf(number));



    }

    public void setItemText(CharSequence text) {
        questionText.setText(text);
    }

    /**
     * Recolors the number badge by changing its background fill; the background must be a
     * GradientDrawable, as an XML shape gives, or the cast throws.
     */
    public void setcolor(int color) {


        GradientDrawable gradientDrawable = (GradientDrawable) numberText.getBackground();
        gradientDrawable.setColor(color);
    }
}
