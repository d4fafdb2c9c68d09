/*
 * Pages the intro pager to check that the next button shows only on the last slide, then taps it
 * and expects "1.0.1" stored under "ver", the login screen started and the intro screen finishing.
 */
package com.telrovik.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.dg.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Three slides; the button on the last one saves the version and opens login. */
public class IntrosActivityTest extends AppTestCase {

    @Test
    public void lastSlideButtonSavesVersionAndOpensLogin() {
        IntrosActivity intros = start(IntrosActivity.class);
        ViewPager pager = intros.findViewById(R.id.viewPager);
        View next = intros.findViewById(R.id.btn_next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());

        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Going back hides the button again, so its visibility follows each page change and does
        // not stay on once shown.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);

        click(intros.getWindow().getDecorView(), R.id.btn_next);
        // This is the value LaunchTest stores under "ver" to skip the slides.
        assertEquals("1.0.1", SPUtils.getInstance().getString("ver"));
        assertEquals(LoginActivity.class.getName(), nextStarted(intros).getComponent().getClassName());
        assertTrue(intros.isFinishing());
    }
}
