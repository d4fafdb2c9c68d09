/*
 * Shows a horizontally scrolling row of tabs kept in step with a ViewPager. setViewPager installs
 * a private page listener on the pager and fills a TabStrip with one tab per adapter page. Each
 * tab is either a default bold TextView or the layout given through setCustomTabIds. A tab click
 * sets the pager's page. The pager's scroll and selection callbacks then move the strip's
 * indicator, scroll the row, mark the selected tab, recolour custom titles and forward each event
 * to the listener from setOnPageChangeListener. Custom tab ids and content descriptions are read
 * when setViewPager builds the tabs, so set them first.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.buildconfig.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：@see ViewPager
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private int customTabTextViewId;
    /**
     * Title views of custom tabs in page order, recoloured in onPageSelected; with default tabs
     * the list stays empty, so nothing is recoloured.
     */
    private List<TextView> customTabTextViews;

    /**
     * Zero means no custom layout, and populateTabStrip falls back to createDefaultTabView.
     */
    private int customTabLayoutId;

    /**
     * 根据标签位置提供指示器颜色
     */
    public interface TabColorizer {

        /**
         * @param position tab栏的位置
         * @return 返回的这个位置的tab颜色
         */
        int getIndicatorColor(int position);
    }
    /**
     * titleOffset converts this to pixels, e.g. 24dp at density 2.0 gives 48px; scrollToTab keeps
     * the selected tab that far from the left edge.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private int titleOffset;

    private final TabStrip tabStrip;
    private boolean distributeEvenly;


    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 处理水平滚动条
        setHorizontalScrollBarEnabled(false);

        // 全部填充控件
        setFillViewport(true);

        // 标签的额外偏移
        this.titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        // The strip is the scroll view's only child; fill-viewport mode stretches it to at least
        // the view's width, which lets the weighted tabs spread across the whole bar.
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Needed because setViewPager replaces the pager's own listener with PageListener, which
     * forwards every callback here; it can be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * The view id must name a TextView inside the layout, since populateTabStrip casts it and
     * writes the page title into it.
     */
    public void  setCustomTabIds(int layoutId,int viewId){
        customTabLayoutId=layoutId;
        customTabTextViewId=viewId;
    }

    /**
     * Old tabs are removed first, and a null pager leaves the strip empty. The adapter's count and
     * titles are read once here, so later adapter changes need another call.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    /**
     * The 16dp padding becomes 48px at density 3.0; the theme's selectableItemBackground gives the
     * tab the platform's touch feedback.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Requires the pager to have an adapter. With a custom layout, the current page's tab title
     * starts green.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        if(customTabTextViews==null){
            customTabTextViews=new ArrayList<>();
        }
        // Cleared on every rebuild so list indexes keep matching page positions.
        customTabTextViews.clear();

        for (int i = 0; i < adapter.getCount(); i++) {

            View tabView = null;
            TextView tabTitleView = null;

            if (customTabLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(customTabTextViewId);
                if(i==viewPager.getCurrentItem()){
                    tabTitleView.setTextColor(getResources().getColor(R.color.default_green));
                }
                customTabTextViews.add(tabTitleView);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // With the default view, the tab itself is the title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);

            // Every tab ends up with zero width and weight 1, replacing any params set earlier, so
            // the tabs split the strip's width equally.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            // Applies a description registered for this index, if there is one; tabs without one
            // get none.
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Marks the current page's tab selected, so the initial selection shows before any
            // page change.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }



    /**
     * Stored by tab index and applied only when setViewPager builds the tabs.
     */
    public void setTabContentDescription(int i, String desc) {
        tabContentDescriptions.put(i, desc);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Once attached, scrolls the row back to the pager's current page.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // E.g. tab 3 with left edge 600px, offset 0 and titleOffset 48 scrolls to 552, placing
            // the tab 48px from the left edge unless HorizontalScrollView clamps it to its scroll
            // range.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Finds the clicked tab's index by identity and sets that page; the pager's onPageSelected
     * then updates the tabs, so the click itself changes no tab state.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        /**
         * Last state reported by onPageScrollStateChanged, which onPageSelected checks.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setIndicatorOffset(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the fraction scrolled toward the next page into pixels of the current tab,
            // e.g. 0.5 of a 200px tab gives 100px, so the row scrolls along with the pager.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when idle are the indicator and scroll set directly; while the pager is dragged
            // or settling, onPageScrolled already moves them frame by frame.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorOffset(position, 0);
                scrollToTab(position, 0);
            }

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            // Only custom tab titles are recoloured: default_green for the selected page and
            // defalut_black for the rest.
            for (int j=0;j<customTabTextViews.size();j++){
                if(position==j){
                    customTabTextViews.get(j).setTextColor(getResources().getColor(R.color.default_green));
                }else {
                    customTabTextViews.get(j).setTextColor(getResources().getColor(R.color.defalut_black));
                }
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

}
