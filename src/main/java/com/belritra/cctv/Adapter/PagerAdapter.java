/*
 * Supplies the two tabs of a ViewPager, the in-progress list at position 0 and the done list at 1,
 * with titles from string resources. Both fragments are created up front and held in fields, and
 * instantiateItem swaps those fields for whatever fragment the manager really attaches, so getItem
 * and outside callers reach the live instance.
 */
package com.belritra.cctv.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belritra.cctv.Fragment.DoneFragment;
import com.belritra.cctv.Fragment.InProgressFragment;
import com.belritra.cctv.R;

public class PagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private Fragment inProgressFragment;
    private Fragment doneFragment;

    public PagerAdapter(FragmentManager fm, Context context) {
        // Only the visible page is resumed; the other attached page goes no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        inProgressFragment = new InProgressFragment();
        doneFragment = new DoneFragment();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the done fragment, and getCount keeps positions to 0 and
        // 1.
        if (position == 0) {
            return inProgressFragment;
        }
        return doneFragment;
    }

    // Keeps the fragment the manager actually shows (a restored one after a recreate), so
    // getItem(1) reaches the attached DoneFragment.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            inProgressFragment = fragment;
        } else {
            doneFragment = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.tab_saved);
        }
        return context.getString(R.string.tab_sent);
    }
}
