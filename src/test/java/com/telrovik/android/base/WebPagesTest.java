/*
 * Opens the web page screen and the fragment host through their intents and checks that each loads
 * the expected address into its WebView. The web page screen uses the address and title passed as
 * extras. The host builds the fragment named in its cls extra.
 */
package com.telrovik.android.base;

import android.content.Intent;
import android.webkit.WebView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.dg.R;
import com.telrovik.android.fragment.AboutUsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web pages and a fragment hosted by class name. */
public class WebPagesTest extends AppTestCase {

    @Test
    public void webPageLoadsTheUrlUnderItsTitle() {
        String url = server.url() + "/exam/exam.html?rank_id=2";
        WebViewActivity page = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "认证考试"));
        assertEquals("认证考试", text(page.getWindow().getDecorView(), R.id.tv_title_bar));
        // The WebView sits inside a progress wrapper, so it is reached through getWebView.
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.web_view_progress)).getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutUsFragmentLoadsTheAboutPageInItsHost() {
        AutoFragmentActivity host = start(AutoFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AutoFragmentActivity.class).putExtra("cls", AboutUsFragment.class.getName()));
        WebView web = host.findViewById(R.id.webView);
        // The about page address is the server base followed by its fixed path.
        assertEquals(server.url() + "/aboutus/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
