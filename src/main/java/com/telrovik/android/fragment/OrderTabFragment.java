/*
 * Hosts the order list as five swipeable tabs, each an OrderListFragment with its own status
 * string, and tracks the visible tab in currentFragment. Selecting a tab, resuming this fragment,
 * or a RefreshEvent on the default EventBus each call onRefreshData on that tab only. The bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telrovik.android.event.RefreshEvent;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.base.NamedValue;
import com.telrovik.android.base.TabFragmentAdapter;
import com.telrovik.android.dg.R;
import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sample_tab_layout)
public class OrderTabFragment extends BaseFragment {

  private List<NamedValue>     tabItems;

  private TabFragmentAdapter   pagerAdapter;
  @ViewInject(R.id.vp)
  private ViewPager            viewPager;
  @ViewInject(R.id.sliding_tab)
  private SlidingTabLayout     tabLayout;
  private BaseFragment         currentFragment;

  @Override
  public void onResume() {
    super.onResume();
    LogUtils.logMessage("-----order");
    // currentFragment is the first tab until the user selects another.
    if (currentFragment != null) {
      currentFragment.onRefreshData();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    hideLeftButton();
    setTitle("我的订单");
    tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_green));
    tabLayout.setCustomTabIds(R.layout.layout_custom_tab_item, R.id.tv_title);

    // Titles and fragments are paired by list position, so both lists must keep the same order and
    // length; onPageSelected also indexes fragments by the pager position.
    final List<Fragment> fragments = new ArrayList<Fragment>();
    List<String> tabItems = new ArrayList<String>();
    tabItems.add("全部");
    tabItems.add("派单中");
    tabItems.add("进行中");
    tabItems.add("已完成");
    tabItems.add("已结算");

    fragments.add(OrderListFragment.newInstance(""));
    fragments.add(OrderListFragment.newInstance("sendorders"));
    fragments.add(OrderListFragment.newInstance("proceed"));
    fragments.add(OrderListFragment.newInstance("achieve"));
    fragments.add(OrderListFragment.newInstance("accounts"));
    currentFragment = (BaseFragment) fragments.get(0);


    pagerAdapter = new TabFragmentAdapter(getActivity().getSupportFragmentManager(),
        fragments,
        tabItems);
    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        LogUtils.logMessage(position+"++++++");
        currentFragment = (BaseFragment) fragments.get(position);
        // The newly shown tab is refreshed each time it is selected.
        currentFragment.onRefreshData();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // Keeps one page on each side of the visible one alive.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setViewPager(viewPager);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registration is paired with the unregister in onDestroy, so the bus holds no reference to a
    // destroyed fragment.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  @Subscribe
  public void onRefreshEventHandle(RefreshEvent event)
  {
    LogUtils.logMessage("---reflash");
    if (currentFragment != null)
    {
      currentFragment.onRefreshData();
    }
  }
}
