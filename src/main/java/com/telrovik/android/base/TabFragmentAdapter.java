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
    /**
     * Added to the position in getItemId; setFragments moves it past the pages already made, so
     * the new fragments get new ids instead of the cached fragments of the old ones.
     */
    private long idOffset;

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

    @Override
    public long getItemId(int position) {
        return idOffset + position;
    }

    /**
     * A fragment no longer in the list is dropped from the pager, so setFragments shows its own.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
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
        idOffset += this.fragments.size();
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
