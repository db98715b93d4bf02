/*
 * Supplies the fixed navigation drawer rows of a ListView: profile, air quality, real-time quality
 * and logout, each a title string resource paired by index with an icon.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.cctv.R;

public class DrawerItemAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Titles and icons are parallel arrays matched by position; getCount uses the title length, so
     * both must keep the same length and order.
     */
    int[] mNavigationDrawerItemTitles = {R.string.user_profile, R.string.air_quality, R.string.real_time_quality, R.string.logout};

    int[] mNavigationDrawerItemIcon = {R.drawable.male, R.drawable.stats, R.drawable.stats, R.drawable.logout};

    private LayoutInflater inflater = null;
    public DrawerItemAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // The holder is built anew on each call and never stored as a tag, so both views are
        // looked up every time, even on a recycled convertView.
        Holder holder = new Holder();
        if (vi == null)
            vi = inflater.inflate(R.layout.list_view_item_row, null);

        holder.titleTxt = vi.findViewById(R.id.textViewName);
        holder.titleImg = vi.findViewById(R.id.imageViewIcon);
        holder.titleTxt.setText(mNavigationDrawerItemTitles[position]);
        holder.titleImg.setImageResource(mNavigationDrawerItemIcon[position]);


        return vi;
    }
    private class Holder {
        TextView titleTxt;
        ImageView titleImg;
    }
    @Override
    public int getCount() {
        return mNavigationDrawerItemTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
