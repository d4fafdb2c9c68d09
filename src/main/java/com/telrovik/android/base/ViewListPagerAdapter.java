/*
 * Pages a fixed list of ready-made views: instantiateItem adds the list's view to the container
 * and destroyItem takes it back out.
 */
package com.telrovik.android.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 某些情况下需要实现一个简单的视图切换效果--- 需要使用适配器初始化
 */
public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views != null&&views.size()>0? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance is added each time, and adding a view that still has a parent
        // throws.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages from the list.
        return PagerAdapter.POSITION_NONE;
    }
}
