package com.telrovik.android.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * TabAdapter
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    public List<Fragment> fragments;
    public List<String> titles;

    public TabFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }

    /**
     * The lists are kept by reference, and titles must be at least as long as fragments.
     */
    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends in parallel. Both lists must grow by the same count or getPageTitle can go out of
     * range.
     */
    public void addFragments(List<Fragment> fragments, List<String> titles){
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    public void setFragments(List<Fragment> fragments, List<String> titles){
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
