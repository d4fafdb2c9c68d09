/*
 * Builds the settlement screen as three swipeable tabs (settlement details, deposit and bank
 * cards). It pairs a fragment list with a title list in a TabFragmentAdapter and hands the
 * ViewPager to the SlidingTabLayout. All setup happens once in initViews.
 */
package com.telrovik.android.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.NamedValue;
import com.telrovik.android.base.TabFragmentAdapter;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.fragment.BalanceFragment;
import com.telrovik.android.fragment.BankCardFragment;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的结算
 */
@ContentView(R.layout.sample_tab_layout)
public class BalanceActivity extends BaseActivity {

    private List<NamedValue> tabItems;
    private TabFragmentAdapter pagerAdapter;
    @ViewInject(R.id.vp)
    private ViewPager viewPager;
    @ViewInject(R.id.sliding_tab)
    private SlidingTabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("我的结算");

        // The tab strip is styled first and linked to the pager last, after the adapter exists.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_green));
        tabLayout.setCustomTabIds(R.layout.layout_custom_tab_item, R.id.tv_title);

        // Titles and fragments are matched by index, so a new tab needs an entry at the same
        // position in both lists. Here 0 is BalanceFragment, 1 is DepositFragment and 2 is
        // BankCardFragment.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("结算明细");
        titles.add("押金");
        titles.add("银行卡");

        fragments.add(new BalanceFragment());
        fragments.add(new DepositFragment());
        fragments.add(new BankCardFragment());

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // Linked after setAdapter, so the pager already has its three pages when the tab strip is
        // bound to it.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
