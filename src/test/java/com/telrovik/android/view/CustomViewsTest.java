/*
 * Builds each custom view directly with a Robolectric AttributeSet, as if it were inflated from
 * XML, and checks what its attributes and setters put on screen. Screens that host other widgets,
 * such as login and balance, are started so those widgets are tested in place. SampleListActivity,
 * started before each test, supplies the context and the shared list layout. Adapters are driven
 * by calling getView with no recycled view and no parent. The logging fragment is checked by
 * committing it and reading the captured log.
 */
package com.telrovik.android.view;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.SampleListActivity;
import com.telrovik.android.activity.my.BalanceActivity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.adapter.DriverLevInfoAdapter;
import com.telrovik.android.adapter.OrderAdapter;
import com.telrovik.android.base.WebViewWithProgress;
import com.telrovik.android.bean.ContactBean;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.fragment.LoggingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom views, each inflated with its attributes, and the sample screens. */
public class CustomViewsTest extends AppTestCase {

    private SampleListActivity activity;

    @Before
    public void openASampleScreen() {
        activity = start(SampleListActivity.class);
    }

    private static AttributeSet attrs(Object... pairs) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void sampleScreenHasTheSharedTitleBarListAndEmptyView() {
        assertNotNull(activity.findViewById(R.id.rl_title));
        assertNotNull(activity.findViewById(R.id.refreshLayout));
        assertEquals(View.GONE, activity.findViewById(R.id.view_no_data).getVisibility());
        // The empty view starts hidden, and showEmptyText writes its text into tv_no_data.
        activity.showEmptyText("没有线路");
        assertEquals("没有线路", text(activity.getWindow().getDecorView(), R.id.tv_no_data));
    }

    @Test
    public void titledViewsTakeTitleHintImageAndInputFlags() {
        BaseListItemView item = new BaseListItemView(activity, attrs(R.attr.titleText, "意见反馈", R.attr.image, "@drawable/icon_full"));
        assertEquals("意见反馈", text(item, R.id.tv_title));
        assertEquals(R.drawable.icon_full, shadowOf(((ImageView) item.findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId());
        assertEquals("保存", text(new BaseSubmitBtn(activity, attrs(R.attr.titleText, "保存")), R.id.tv_title));

        // With both password and phone set, the input type is the phone class alone, so phone
        // overrides password; with password alone it becomes the text class plus the password
        // variation.
        BaseTitleAndLongTextView both = new BaseTitleAndLongTextView(activity,
                attrs(R.attr.titleText, "原因", R.attr.hint, "请输入", R.attr.password, "true", R.attr.phone, "true"));
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) both.findViewById(R.id.et_text)).getInputType());
        BaseTitleAndTextView password = new BaseTitleAndTextView(activity, attrs(R.attr.titleText, "密码", R.attr.password, "true"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) password.findViewById(R.id.et_text)).getInputType());
        password.setText("abc");
        // An empty string does not overwrite the text, which still reads "abc" afterwards.
        password.setText("");
        assertEquals("abc", password.getText());
        password.setCanEdit(false);
        assertFalse(password.findViewById(R.id.et_text).isEnabled());
        // OrderItemView inflates its layout even with no attributes at all.
        assertNotNull(new OrderItemView(activity, attrs()).findViewById(R.id.tv_order_title));
    }

    @Test
    public void sexViewMapsCodesAndTakesAChoice() {
        BaseTitleAndSexView sex = new BaseTitleAndSexView(activity, attrs(R.attr.titleText, "性别", R.attr.hint, "请选择"));
        // setText takes a code: "girl" shows 女, and an empty code leaves the current choice in
        // place.
        sex.setText("girl");
        assertEquals("女", sex.getText());
        sex.setText("");
        assertEquals("女", sex.getText());
        ((ViewGroup) sex).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Clicking the first child opens an AlertDialog list, and choosing item 0 sets 男.
        assertEquals("男", sex.getText());
    }

    @Test
    public void statusViewShowsApprovedReviewingAndRefused() {
        BaseUserStatusView status = new BaseUserStatusView(activity, attrs());
        SidaoBean user = new SidaoBean();
        user.isagree = 1;
        // The view re-reads the bean on every setUser, so the same object is changed and set
        // again. isagree 1 shows the deposit instruction; otherwise check_status decides between
        // reviewing, with the submit button hidden, and refused, with the button shown as
        // resubmit.
        status.setUser(user);
        assertEquals("请到示例出行公司车辆管理部，缴纳押金。", text(status, R.id.tv_label2));
        user.isagree = 0;
        user.check_status = "applying";
        status.setUser(user);
        assertEquals("资料审核中，请耐心等待", text(status, R.id.tv_label2));
        assertEquals(View.GONE, status.submitButton.getVisibility());
        user.check_status = "refuse";
        status.setUser(user);
        assertEquals("重新提交", status.submitButton.getText().toString());
        assertEquals(View.VISIBLE, status.submitButton.getVisibility());
    }

    @Test
    public void webViewShowsItsProgressStyleUntilTheEnd() {
        WebViewWithProgress horizontal = new WebViewWithProgress(activity, attrs(R.attr.progressStyle, "Horizontal"));
        // Child 1 is the progress indicator; the style attribute decides whether it is a
        // ProgressBar (Horizontal) or a ViewGroup (Circle).
        ProgressBar bar = (ProgressBar) horizontal.getChildAt(1);
        // Progress is fed through the WebChromeClient that the view installed on its WebView, read
        // back from the shadow; the bar mirrors values below 100 and hides at 100.
        shadowOf(horizontal.getWebView()).getWebChromeClient().onProgressChanged(horizontal.getWebView(), 50);
        assertEquals(50, bar.getProgress());
        shadowOf(horizontal.getWebView()).getWebChromeClient().onProgressChanged(horizontal.getWebView(), 100);
        assertEquals(View.GONE, bar.getVisibility());

        WebViewWithProgress circle = new WebViewWithProgress(activity, attrs(R.attr.progressStyle, "Circle"));
        assertTrue(circle.getChildAt(1) instanceof ViewGroup);
        shadowOf(circle.getWebView()).getWebChromeClient().onProgressChanged(circle.getWebView(), 100);
        assertEquals(View.GONE, circle.getChildAt(1).getVisibility());
    }

    @Test
    public void clearIconShowsWhileFocusedWithTextAndClearsOnATap() {
        LoginActivity login = start(LoginActivity.class);
        SampleClearEditText phone = login.findViewById(R.id.et_phone);
        // Index 2 of the compound drawables is the right one, where the clear icon sits; it
        // appears only once the field has focus and text.
        assertEquals(null, phone.getCompoundDrawables()[2]);
        phone.requestFocus();
        phone.setText("138");
        assertNotNull(phone.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right edge counts as a tap on the icon and empties the
        // field.
        phone.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, phone.getWidth() - 1, 5, 0));
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void slidingTabsFollowThePagerAndMoveIt() {
        BalanceActivity balance = start(BalanceActivity.class);
        ViewPager pager = balance.findViewById(R.id.vp);
        // The tab strip is the first child of the sliding tab view and holds one view per pager
        // page, three here.
        ViewGroup strip = (ViewGroup) ((ViewGroup) balance.findViewById(R.id.sliding_tab)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        int green = balance.getResources().getColor(R.color.default_green);
        assertEquals(green, ((TextView) strip.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
        // Clicking a tab moves the pager to that page; the selected tab's title turns
        // default_green and the previously selected tab loses that colour.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(green, ((TextView) strip.getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertFalse(green == ((TextView) strip.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals("银行卡", text(strip.getChildAt(2), R.id.tv_title));
    }

    @Test
    public void rowsOfTheLevelListAndOfUngroupedTravellers() {
        DriverLevInfoAdapter levels = new DriverLevInfoAdapter(activity);
        DriverLevBean level = new DriverLevBean();
        level.name = "一星司导";
        levels.addItem(level);
        // getView with a null convertView and a null parent inflates a fresh row.
        assertEquals("一星司导", text(levels.getView(0, null, null), R.id.tv_lev_info_title));

        OrderAdapter orders = new OrderAdapter(activity);
        OrderBean order = new OrderBean();
        // The order is set to "proceed"; each traveller then gets a row in ll_contact with
        // labelled contact and accommodation lines.
        order.dispatch_group_status = "proceed";
        ContactBean traveller = new ContactBean();
        traveller.name = "张三";
        traveller.accommodation = "单间";
        order.travelers = Collections.singletonList(traveller);
        orders.addItem(order);
        ViewGroup contacts = orders.getView(0, null, null).findViewById(R.id.ll_contact);
        assertEquals("联系人： 张三", text(contacts.getChildAt(0), R.id.tv_contact_title2));
        assertEquals("住宿备注： 单间", text(contacts.getChildAt(0), R.id.tv_contact_title4));
    }

    @Test
    public void loggingFragmentLogsItsLifecycle() {
        // commitNow runs the fragment's creation at once, so the "--------create" line is already
        // captured by ShadowLog under the LogUtils tag.
        activity.getSupportFragmentManager().beginTransaction().add(new LoggingFragment(), "log").commitNow();
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.equals("--------create")));
    }
}
