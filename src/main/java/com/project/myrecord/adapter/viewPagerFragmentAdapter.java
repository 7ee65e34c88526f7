/*
 * Serves a ViewPager with one page per fragment, taken in the order of the list it was given.
 */
package com.project.myrecord.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的fragment适配器; pages are the given fragments in list order.
 */
public class viewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Kept as passed in, not copied; getCount and getItem read it on every call.
     */
    private ArrayList<Fragment> fragments;

    public viewPagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
