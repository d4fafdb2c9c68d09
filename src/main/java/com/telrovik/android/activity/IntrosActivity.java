/*
 * Shows the intro slides as full-screen images in a swipeable pager. From the last slide, it saves
 * the installed version and moves on to login. initViews builds one ImageView per entry in
 * introImages, hands them to the pager adapter, and listens for page changes to show or hide the
 * next button. The value saved under "ver" is what the splash screen compares against, so the
 * slides appear again only after the version name changes.
 */
package com.telrovik.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.ViewListPagerAdapter;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * App欢迎页
 *
 */
@ContentView(R.layout.activity_intros)
public class IntrosActivity extends BaseActivity {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.btn_next)
    private TextView nextButton;

    /**
     * Drawable ids in slide order. The array length also decides which page counts as last, so
     * adding a slide moves the button to the new final page.
     */
    public int[] introImages = {R.drawable.intros_1, R.drawable.intros_2, R.drawable.intros_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        super.initViews();

        List<View> views = new ArrayList<>();
        for (int i = 0; i < introImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(introImages[i]);
            views.add(imageView);
        }

        viewPager.setAdapter(new ViewListPagerAdapter(views));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images the button appears only at position 2 and is hidden at 0 and
                // 1. The listener fires only when the page changes, so before the first swipe the
                // button keeps its layout visibility.
                if (position == introImages.length - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(R.id.btn_next)
    private void next(View view) {
        finish();
        // finish only schedules closing, so saving the version and opening login still run after
        // it.
        SPUtils.getInstance().put("ver", VersionUtils.getVersionName(this));
        openActivity(LoginActivity.class);
    }
}
