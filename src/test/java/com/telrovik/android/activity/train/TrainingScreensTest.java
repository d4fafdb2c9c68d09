/*
 * Tests the training screens after signing in: the video list for a rank and its video or document
 * page, the level overview, the take-order notice and the appeal form. Screens that need input get
 * it through intent extras: a DriverLevBean under "lev" and a TrainVideoBean under "video". The
 * list passes the tapped item to the video page in the same way. Results are checked in the views
 * and in the test server's data.
 */
package com.telrovik.android.activity.train;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.bean.TrainVideoBean;
import com.telrovik.android.dg.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training videos, level overview, take-order notice, appeal. */
public class TrainingScreensTest extends AppTestCase {

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    @Test
    public void videoListOpensAVideoWithItsDocumentAndReportsTheView() {
        // Only id and name are set; the title bar adds 培训视频 to the name, and the list request
        // sends the id as rank_id.
        DriverLevBean rank = new DriverLevBean();
        rank.id = 2;
        rank.name = "二星司导";
        TrainVideoListActivity list = start(TrainVideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainVideoListActivity.class).putExtra("lev", rank));
        assertEquals("二星司导培训视频", text(list.getWindow().getDecorView(), R.id.tv_title_bar));
        ListView listView = list.findViewById(R.id.listView);
        // Rank 2 has two videos on the server.
        waitFor("the videos", () -> listView.getChildCount() == 2);
        assertEquals("2", server.last("/index/train/trainlist").getString("rank_id"));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent open = nextStarted(list);
        // The first row carries video id 2 into the intent that opens the video page.
        assertEquals(2, ((TrainVideoBean) open.getSerializableExtra("video")).id);
        TrainVideoActivity video = start(TrainVideoActivity.class, open);
        View root = video.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.videoplayer).getVisibility());
        assertEquals("山区安全驾驶", text(root, R.id.tv_video_title));
        // The page shows the 5 views it was given; opening it reports a view, which raises the
        // stored count to 6 and adds id 2 to the driver's viewed list.
        assertEquals("5次观看", text(root, R.id.tv_video_views));
        WebView document = root.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, document.getVisibility());
        assertTrue(shadowOf(document).getLastLoadDataWithBaseURL().data.contains("山区行车注意事项"));
        waitFor("the view report", () -> server.db.getJSONArray("trainings").getJSONObject(1).getIntValue("view_num") == 6);
        assertEquals(2, server.driver("13800000001").getJSONArray("viewed").getIntValue(0));
    }

    @Test
    public void aRankWithoutVideosShowsTheEmptyView() {
        DriverLevBean rank = new DriverLevBean();
        // Rank 3 has no videos, so the no-data view shows.
        rank.id = 3;
        TrainVideoListActivity list = start(TrainVideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainVideoListActivity.class).putExtra("lev", rank));
        waitFor("the empty view", () -> list.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDocumentOnlyItemHidesThePlayer() {
        // A hand-built item with only id, title and content set hides the player, shows the
        // document title and puts the title in the title bar.
        TrainVideoBean item = new TrainVideoBean();
        item.id = 3;
        item.title = "线路讲解";
        item.content = "<p>热门线路讲解要点。</p>";
        TrainVideoActivity video = start(TrainVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainVideoActivity.class).putExtra("video", item));
        assertEquals(View.GONE, video.findViewById(R.id.videoplayer).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_doc_title).getVisibility());
        assertEquals("线路讲解", text(video.getWindow().getDecorView(), R.id.tv_title_bar));
    }

    @Test
    public void levelOverviewMarksRanksReachedCurrentOrNot() {
        LevActivity lev = start(LevActivity.class);
        ViewGroup rows = lev.findViewById(R.id.ll_contant);
        // Four ranks, and the driver is on the third: icons full, full, half, none.
        waitFor("the ranks", () -> rows.getChildCount() == 4);
        assertEquals("新手", text(rows.getChildAt(0), R.id.tv_lev_name));
        int[] icons = {R.drawable.icon_full, R.drawable.icon_full, R.drawable.icon_half, R.drawable.icon_none};
        for (int i = 0; i < 4; i++) {
            ImageView icon = rows.getChildAt(i).findViewById(R.id.iv_lev);
            assertEquals("row " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The first row hides its top connector and the last row its bottom one.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.v_top).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.v_bottom).getVisibility());
    }

    @Test
    public void takeOrderNoticeShowsNumberedSteps() {
        AcceptJobNotifActivity notice = start(AcceptJobNotifActivity.class);
        ViewGroup steps = notice.findViewById(R.id.tv_sec_content);
        // The notice lists three numbered steps; the third row's number and text are checked.
        waitFor("the steps", () -> steps.getChildCount() == 3);
        assertEquals("接单前请仔细阅读", text(notice.getWindow().getDecorView(), R.id.tv_take_title));
        assertEquals("3", text(steps.getChildAt(2), R.id.tv_step));
        assertEquals("按时出发并在完成后点击订单完成", text(steps.getChildAt(2), R.id.tv_text));
    }

    @Test
    public void appealRefusesAnEmptyReasonAndSendsOne() {
        AppealActivity appeal = start(AppealActivity.class);
        click(appeal.findViewById(R.id.btn_submit));
        // An empty reason only shows the toast; the null check proves nothing was sent.
        assertEquals("申诉理由不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/appeal/index"));

        ((EditText) appeal.findViewById(R.id.et_content)).setText("考试时网络中断");
        click(appeal.findViewById(R.id.btn_submit));
        waitFor("the appeal", () -> server.db.getJSONArray("appeals").size() == 1);
        assertEquals("考试时网络中断", server.db.getJSONArray("appeals").getJSONObject(0).getString("reason"));
        // After a successful appeal the box is cleared.
        assertEquals("", ((EditText) appeal.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aFailedAppealPutsTheReasonBack() {
        AppealActivity appeal = start(AppealActivity.class);
        EditText box = appeal.findViewById(R.id.et_content);
        box.setText("考试时网络中断");
        // When the request fails, the error toast shows and the reason stays in the box.
        whileServerDown(() -> click(appeal.findViewById(R.id.btn_submit)));
        waitForToast("系统错误");
        assertEquals("考试时网络中断", box.getText().toString());
    }
}
