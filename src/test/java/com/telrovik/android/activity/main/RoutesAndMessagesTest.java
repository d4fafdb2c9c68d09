/*
 * Drives the route list and the system message list against the test server after signing in,
 * together with the detail screens they open. It checks paging, asking again for a page that
 * failed to load, and the read mark. Each test starts a list, waits for its rows, then starts the
 * detail screen by hand from the intent the list recorded, so list and detail run as one path.
 * Results are read both from the views and from what the server recorded.
 */
package com.telrovik.android.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.dg.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routes and system messages. */
public class RoutesAndMessagesTest extends AppTestCase {

    @Before
    public void signInFirst() throws Exception {
        // Every test here needs the signed-in token, so signing in runs before each one.
        signIn();
    }

    @Test
    public void routeListPagesAndOpensTheDetail() {
        RouteListActivity list = start(RouteListActivity.class);
        ListView listView = list.findViewById(R.id.listView);
        // The first page holds 10 routes; scrolling to the end asks for the next page, which adds
        // one row to make 11.
        waitFor("the first page", () -> listView.getCount() == 10);
        scrollToEnd(listView);
        waitFor("the second page", () -> listView.getCount() == 11);
        // The request for that second page carries page 1, so pages are counted from zero.
        assertEquals("1", server.last("/index/road/getlist").getString("page"));

        // The click only records the intent to open the route; nextStarted reads it back, and the
        // detail screen is then started from that same intent.
        listView.performItemClick(listView.getChildAt(0), 10, 10);
        Intent detail = nextStarted(list);
        RouteBean route = (RouteBean) detail.getSerializableExtra("route");
        assertEquals("北京—密云水库", route.title);

        RouteActivity routeActivity = start(RouteActivity.class, detail);
        View root = routeActivity.getWindow().getDecorView();
        assertEquals("北京—密云水库", text(root, R.id.tv_title_bar));
        assertEquals("自驾 · 亲子", text(root, R.id.tv_route_tags));
        assertEquals("出发日期： 2026-12-21 全程3天", text(root, R.id.tv_route_start_date));
        WebView body = root.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, body.getVisibility());
        // The route introduction is loaded as HTML through loadDataWithBaseURL, so the shadow's
        // last such call holds its text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("北京—密云水库线路介绍"));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        // Both list screens page the same way, so the same steps run for each class in turn.
        for (Class<? extends Activity> cls : List.of(RouteListActivity.class, SysMessageListActivity.class)) {
            ListView listView = start(cls).findViewById(R.id.listView);
            waitFor("the first page", () -> listView.getCount() == 10);
            // The scroll made while the server is down fails to load; the plain scroll after it
            // must ask for the same page again, giving 11 rows rather than staying at 10.
            whileServerDown(() -> scrollToEnd(listView));
            scrollToEnd(listView);
            waitFor("the second page", () -> listView.getCount() == 11);
        }
    }

    @Test
    public void messageDetailMarksTheMessageRead() {
        // launch keeps the controller, so the same list can be paused and resumed at the end of
        // the test.
        ActivityController<SysMessageListActivity> controller = launch(SysMessageListActivity.class);
        ListView listView = controller.get().findViewById(R.id.listView);
        waitFor("the messages", () -> listView.getChildCount() > 0);
        // Message 1 starts out marked unread in the first row.
        assertEquals("未读", text(listView.getChildAt(0), R.id.tv_is_read));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent detail = nextStarted(controller.get());
        assertEquals(1, ((MessageBean) detail.getSerializableExtra("message")).id);
        MessageActivity message = start(MessageActivity.class, detail);
        assertEquals("系统通知1", text(message.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("2026-12-01", text(message.getWindow().getDecorView(), R.id.tv_date));
        // Opening the detail reports the message as read; the server keeps the read ids on the
        // driver record, here just message 1.
        waitFor("the read mark", () -> server.driver("13800000001").getJSONArray("read") != null);
        assertEquals(1, server.driver("13800000001").getJSONArray("read").getIntValue(0));

        // Pausing and resuming makes the list load again, and the first row must then show the
        // read label.
        controller.pause().resume();
        waitFor("the list again", () -> listView.getChildCount() > 0 && "已读".equals(text(listView.getChildAt(0), R.id.tv_is_read)));
    }
}
