/*
 * Serves an ordered set of fragments, each with a page title, to a ViewPager through
 * FragmentStatePagerAdapter. addFragment appends to two parallel lists, so a fragment and its
 * title share an index.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class PromotionalAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    Context context;
    private ArrayList<String> titles = new ArrayList<String>();
    LayoutInflater inflater;

    public PromotionalAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Returns the live list, and changes to it reach the pager only after notifyDataSetChanged.
     */
    public List<Fragment> getAllFragment() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A fragment that is no longer in the list reports POSITION_NONE, so on notifyDataSetChanged
     * the pager removes its page instead of keeping it.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

}
