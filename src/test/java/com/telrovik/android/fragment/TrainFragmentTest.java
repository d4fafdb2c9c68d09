/*
 * Drives the training tab of MainActivity under Robolectric against the test server from
 * AppTestCase. Setup signs in, opens the tab and waits for three rank rows, and the tests read
 * those rows and click their buttons. Changes to server data reach the screen only through
 * refresh(), which pulls the list and waits for fresh row views. Changes to the signed-in user in
 * UserSession take effect on the next click without a refresh. Each screen that a click opens is
 * checked through the next intent recorded on main.
 */
package com.telrovik.android.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.train.AcceptJobNotifActivity;
import com.telrovik.android.activity.train.AppealActivity;
import com.telrovik.android.activity.train.LevActivity;
import com.telrovik.android.activity.train.TrainVideoListActivity;
import com.telrovik.android.base.WebViewActivity;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The training tab. */
public class TrainFragmentTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openTrainingTab() throws Exception {
        // The session must exist before MainActivity starts; the exam URL checked later carries
        // user_id 1001 and the session token.
        signIn();
        main = start(MainActivity.class);
        // btn_2 switches to the training tab, whose rank list fills asynchronously, so setup waits
        // until ll_lev_list exists and holds exactly three rows, the indexes 0 to 2 that every
        // test uses.
        main.findViewById(R.id.btn_2).performClick();
        waitFor("the ranks", () -> ranks() != null && ranks().getChildCount() == 3);
    }

    private ViewGroup ranks() {
        return main.findViewById(R.id.ll_lev_list);
    }

    /** Pulls to refresh and waits until the rank rows are drawn again. */
    private void refresh() {
        // Row 1 is kept by reference because the wait below passes only once that slot holds a
        // different View object; rows left over from before the pull already number three and
        // could not satisfy it.
        View old = ranks().getChildAt(1);
        pullToRefresh(trainRefreshLayout());
        waitFor("the ranks drawn again", () -> ranks().getChildCount() == 3 && ranks().getChildAt(1) != old);
    }

    private View trainRefreshLayout() {
        View layout = ranks();
        // Climbs the parents from the rank list to the nearest TwinklingRefreshLayout, which is
        // the view pullToRefresh acts on.
        while (!(layout instanceof TwinklingRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        return layout;
    }

    private static int icon(View rank) {
        // Reads, through the Robolectric shadow, the drawable resource id that the row's iv_lev
        // image was created from, so icons are compared by resource rather than by pixels.
        return shadowOf(((ImageView) rank.findViewById(R.id.iv_lev)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsMyLevelAndTheRankTimelineWithItsLinks() {
        View root = main.getWindow().getDecorView();
        assertEquals("我的认证等级: 一星司导", text(root, R.id.tv_my_lev));
        assertEquals(R.drawable.icon_full, icon(ranks().getChildAt(0)));
        assertEquals(R.drawable.icon_half, icon(ranks().getChildAt(1)));
        assertEquals(R.drawable.icon_none, icon(ranks().getChildAt(2)));
        assertEquals("二星司导", text(ranks().getChildAt(1), R.id.tv_lev_title));

        // The video button of rank 0 passes its rank on as a serializable "lev" extra, and id 1
        // ties the intent to that first row.
        ranks().getChildAt(0).findViewById(R.id.btn_video).performClick();
        Intent videos = nextStarted(main);
        assertEquals(TrainVideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(1, ((DriverLevBean) videos.getSerializableExtra("lev")).id);
        click(root, R.id.btn_appeal);
        assertEquals(AppealActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(root, R.id.ll_lev);
        assertEquals(LevActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(root, R.id.ll_accept_info);
        assertEquals(AcceptJobNotifActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void examOpensOnlyWithDepositTrainingAndOrders() {
        // Each step below meets one more exam condition and checks that the toast names the one
        // still unmet: training, then the order count, then the deposit.
        ranks().getChildAt(1).findViewById(R.id.btn_kaoshi).performClick();
        assertEquals("对不起，您还没有完成培训课程", ShadowToast.getTextOfLatestToast());

        // Recording the viewed videos for this driver clears the training condition; for this
        // driver an order_num of 10 then fails the order check and 2 passes it.
        server.driver("13800000001").fluentPut("viewed", new JSONArray().fluentAdd(2).fluentAdd(3));
        server.db.getJSONArray("ranks").getJSONObject(1).put("order_num", 10);
        refresh();
        ranks().getChildAt(1).findViewById(R.id.btn_kaoshi).performClick();
        assertEquals("对不起，您完成的订单量未达标", ShadowToast.getTextOfLatestToast());

        server.db.getJSONArray("ranks").getJSONObject(1).put("order_num", 2);
        refresh();
        // isdeposit is changed on the in-memory user without a refresh, so the deposit check reads
        // the session at click time.
        UserSession.getCurrentUser().isdeposit = 0;
        ranks().getChildAt(1).findViewById(R.id.btn_kaoshi).performClick();
        assertEquals("对不起，您还没有缴纳押金", ShadowToast.getTextOfLatestToast());

        UserSession.getCurrentUser().isdeposit = 1;
        ranks().getChildAt(1).findViewById(R.id.btn_kaoshi).performClick();
        Intent exam = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("认证考试", exam.getStringExtra("title"));
        // The exam URL joins the server base, the user id, the session token and the rank id,
        // which is 2 for row 1.
        assertEquals(server.url() + "/exam/exam.html?user_id=1001&token=" + UserSession.getToken() + "&rank_id=2",
                exam.getStringExtra("url"));
        // performClick returns false when no click listener is set, so the exam button of rank 2
        // has none.
        assertFalse(ranks().getChildAt(2).findViewById(R.id.btn_kaoshi).performClick());
    }
}
