/*
 * Builds the system-settings screen as two tabs, account management and security settings. They
 * are backed by ChangeInfoFragment and ChangePasswordFragment through a TabFragmentAdapter bound
 * to the ViewPager and the sliding tab strip. Activity results are not handled here; they are
 * rebroadcast on the default EventBus as IntentResultEvent objects.
 */
package com.telrovik.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.NamedValue;
import com.telrovik.android.base.TabFragmentAdapter;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.event.IntentResultEvent;
import com.telrovik.android.fragment.ChangeInfoFragment;
import com.telrovik.android.fragment.ChangePasswordFragment;
import com.telrovik.android.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置
 */
@ContentView(R.layout.sample_tab_layout)
public class SettingActivity extends BaseActivity {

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

        setTitleText("系统设置");

        // Resources.getColor reads the green colour resource used for the selected-tab indicator.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_green));
        tabLayout.setCustomTabIds(R.layout.layout_custom_tab_item, R.id.tv_title);

        tabItems = new ArrayList<>();

        tabItems.add(new NamedValue("账号管理"));
        tabItems.add(new NamedValue("安全设置"));

        // Titles and fragments are paired by index. Position 0 is account management with
        // ChangeInfoFragment, and position 1 is security settings with ChangePasswordFragment.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("账号管理");
        titles.add("安全设置");

        fragments.add(new ChangeInfoFragment());
        fragments.add(new ChangePasswordFragment());

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // The pager is linked to the tab strip last, after its adapter is set.
        tabLayout.setViewPager(viewPager);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Forwards the request code, result code and intent data as one IntentResultEvent, so any
     * EventBus subscriber for that type can react. super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.getDefault().post(new IntentResultEvent(requestCode, resultCode, data));
    }
}
