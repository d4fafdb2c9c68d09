/*
 * Hosts the four tab screens in one container and refreshes the driver record each time it
 * resumes. initViews makes the four fragments once, and onTabSelected reuses the matching one.
 * showFragment then hides the current fragment instead of removing it, so each tab keeps its views
 * and state. currentFragment is the only record of what is on screen, and every switching method
 * overwrites it.
 */
package com.telrovik.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.event.IntegerPairEvent;
import com.telrovik.android.event.SidaoEvent;
import com.telrovik.android.fragment.MainFragment;
import com.telrovik.android.fragment.MyFragment;
import com.telrovik.android.fragment.OrderTabFragment;
import com.telrovik.android.fragment.TrainFragment;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * App首页
 *
 */

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Null until the first tab is shown. showFragment, showTab and switchFragment all read and
     * replace it.
     */
    private Fragment currentFragment;
    private MainFragment homeFragment;
    private TrainFragment trainFragment;
    private OrderTabFragment orderTabFragment;
    private MyFragment myFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        LogUtils.logMessage("time-" + System.currentTimeMillis());
        fragmentManager = getSupportFragmentManager();
        // The tabs in index order, for showTab; onTabSelected finds them already made.
        fragments = Arrays.asList(homeFragment = new MainFragment(), trainFragment = new TrainFragment(),
                orderTabFragment = new OrderTabFragment(), myFragment = new MyFragment());
        // Opens the home tab at start-up by sending the same event type the tabs use, with 0 as
        // the index.
        onTabSelected(new IntegerPairEvent(0, 0));
    }

    public void showFragment(final Fragment fragment) {
        // The transaction runs inside the posted Runnable, so currentFragment changes only when it
        // runs, not when this method returns.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added fragments are shown and new ones are added, with the previous fragment
                // hidden first if there is one. Example: at launch, home is added with nothing to
                // hide. Tab 1 then hides home and adds TrainFragment. Going back to tab 0 hides
                // TrainFragment and shows the existing home.
                if (fragment.isAdded()) {
                    if (currentFragment == null) {
                        transaction.show(fragment).commit();
                    } else {
                        transaction.hide(currentFragment).show(fragment).commit();
                    }

                } else {
                    if (currentFragment == null) {
                        transaction.add(R.id.rl_fragment_container, fragment).commit();
                    } else {
                        transaction.hide(currentFragment).add(R.id.rl_fragment_container, fragment).commit();
                    }
                }

                currentFragment = fragment;
                // Called directly each time a fragment becomes current, even when it was already
                // added.
                currentFragment.onResume();
            }
        });

        // Read before the posted transaction has run, so the count reflects the container as it
        // was.
        System.out.println("当前含有" + ((ViewGroup) findViewById(R.id.rl_fragment_container)).getChildCount());
    }

    public void showTab(final int index) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // index must fall within fragments. commitAllowingStateLoss lets the commit go
                // through after the state has been saved.
                Fragment fragment = fragments.get(index);
                if (currentFragment != fragment) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.rl_fragment_container, fragment).show(fragment);
                    transaction.commitAllowingStateLoss();
                    currentFragment = fragment;
                }
            }
        });


    }


    /**
     * Runs immediately, unlike showFragment. It does nothing when to is null or already current.
     * from is hidden as given, so callers pass the fragment that is currently shown.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (to != null) {
            if (currentFragment != to) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (!to.isAdded()) {
                    transaction.hide(from).add(R.id.rl_fragment_container, to).commitAllowingStateLoss();
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss();
                }

                currentFragment = to;
            }
        }
    }


    @Override
    protected void initEvents() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTabSelected(IntegerPairEvent event) {
        // The tab index is event.second, as BaseBottomTabView posts it: 0 is MainFragment, 1
        // TrainFragment, 2 OrderTabFragment, 3 MyFragment. Any other value leaves the screen unchanged.
        switch (event.second) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new MainFragment();
                }
                showFragment(homeFragment);
                break;
            case 1:
                if (trainFragment == null) {
                    trainFragment = new TrainFragment();
                }
                showFragment(trainFragment);
                break;
            case 2:
                if (orderTabFragment == null) {
                    orderTabFragment = new OrderTabFragment();
                }
                showFragment(orderTabFragment);
                break;
            case 3:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                showFragment(myFragment);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after initViews.
        requestDriverInfo();
    }

    private void requestDriverInfo() {
        HttpRequest.create()
                .setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setShowLoading(false)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // An unsuccessful status, like onFailure, leaves the previously stored
                        // user in place.
                        if (response.status) {
                            SidaoBean bean = (SidaoBean) response.data;
                            UserSession.setCurrentUser(bean);
                            EventBus.getDefault().post(new SidaoEvent(bean));
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                })
                .execute();
    }
}
