/*
 * Exercises the shared pieces the screens build on: UserSession's user id and token storage,
 * RequestParams2's Base64 JSON envelope, DataAdapter's de-duplication and paging, PhoneUtils'
 * number check, FileUtils' directories and content URIs, and HttpClient's single client and host
 * whitelist. The first session assertion shows that a run begins with no user id.
 */
package com.telrovik.android.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.http.HttpClient;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.FileUtils;
import com.telrovik.android.utils.PhoneUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kit the jobs rest on: session, request envelope, list adapter, phone, files, http. */
public class KitTest extends AppTestCase {

    /**
     * Orders made here differ only by id, so two calls with the same id give items the adapter
     * treats as equal.
     */
    private static OrderBean order(int id) {
        OrderBean order = new OrderBean();
        order.id = id;
        return order;
    }

    /**
     * With only the row id set, the user id is that id, and it is written to preferences too. The
     * session reads the bean it was given, so setting user_id afterwards makes that value win.
     * Saving an empty token keeps the previous one.
     */
    @Test
    public void sessionFallsBackToTheRowIdAndKeepsATokenAgainstEmptyOnes() {
        assertEquals("", UserSession.getUserId());
        SidaoBean driver = new SidaoBean();
        driver.id = 7;
        UserSession.setCurrentUser(driver);
        assertEquals("7", UserSession.getUserId());
        assertEquals("7", SPUtils.getInstance().getString("user_id"));
        driver.user_id = 1007;
        assertEquals("1007", UserSession.getUserId());

        UserSession.saveToken("t-1");
        UserSession.saveToken("");
        assertEquals("t-1", UserSession.getToken());
    }

    @Test
    public void requestEnvelopeIsBase64JsonWithTheSessionTokenAndThePage() {
        UserSession.saveToken("t-2");
        // The method name, the saved token and the page number all end up in the decoded JSON,
        // with the page written into params as a string.
        RequestParams2 params = new RequestParams2("order.list");
        params.params = new HashMap();
        params.page = 3;
        String text = params.toString();
        assertFalse(text.contains(" "));
        JSONObject json = JSON.parseObject(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("order.list", json.getString("method"));
        assertEquals("t-2", json.getString("token"));
        assertEquals("3", json.getJSONObject("params").getString("page"));
    }

    @Test
    public void adapterDropsEqualItemsAndResetsItsPaging() {
        // Adding orders 1, 2, 1, then order 2 again, then a null list leaves two items in the
        // order first seen, and the null list is ignored.
        DataAdapter adapter = new DataAdapter(RuntimeEnvironment.getApplication());
        adapter.addItems(Arrays.asList(order(1), order(2), order(1)));
        adapter.addItem(order(2));
        adapter.addItems(null);
        assertEquals(2, adapter.getCount());
        // getItem returns the position it is given, not the stored order: position 1 gives 1.
        assertEquals(1, adapter.getItem(1));
        // Removing an equal order drops the stored one, which leaves order 2 at the front.
        adapter.removeItem(order(1));
        assertEquals(2, ((OrderBean) adapter.items.get(0)).id);

        // resetKeepPage empties the items but keeps page 4. reset empties them and sets the page
        // back to 0.
        adapter.pageIndex = 4;
        adapter.resetKeepPage();
        assertEquals(4, adapter.pageIndex);
        assertEquals(0, adapter.getCount());
        adapter.appendItem(order(3));
        adapter.reset();
        assertEquals(0, adapter.pageIndex);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void phoneNumbersAreElevenDigitsOnThreeNetworks() {
        // Prefixes 138, 159 and 186 pass. Prefix 170 fails, as do a ten-digit number and null.
        assertTrue(PhoneUtils.isValidPhone("13800000001"));
        assertTrue(PhoneUtils.isValidPhone("15912345678"));
        assertTrue(PhoneUtils.isValidPhone("18612345678"));
        assertFalse(PhoneUtils.isValidPhone("17012345678"));
        assertFalse(PhoneUtils.isValidPhone("1381234567"));
        assertFalse(PhoneUtils.isValidPhone(null));
    }

    @Test
    public void filesGoThroughTheFileProvider() {
        // External storage is marked mounted first, because the files directory is made under
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.initDirectories();
        File dir = new File(FileUtils.getFilesPath());
        assertTrue(dir.isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "demouser/files"), dir);
        File pdf = new File(dir, "statement.pdf");
        // The URI comes from the FileProvider with the content scheme rather than a file path.
        Uri uri = FileUtils.getFileUri(RuntimeEnvironment.getApplication(), pdf);
        assertEquals("content", uri.getScheme());
        assertEquals("com.demouser.providerdemo.fileprovider", uri.getAuthority());

        // Opening the file starts a view intent from the application context. That intent needs
        // the new-task flag, and it grants the viewer read access to the URI.
        FileUtils.openFile(RuntimeEnvironment.getApplication(), pdf, "application/pdf");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(uri, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void httpClientIsMadeOnceWithItsTimeoutsAndTheWhitelistMatchesParts() {
        // A second getClient call hands back the same instance, built with a 10 s connect timeout
        // and 30 s read and write timeouts.
        OkHttpClient client = HttpClient.getClient();
        assertSame(client, HttpClient.getClient());
        assertEquals(10000, client.connectTimeoutMillis());
        assertEquals(30000, client.readTimeoutMillis());
        assertEquals(30000, client.writeTimeoutMillis());
        HttpClient.clearCookies();

        // A whitelisted host passes verify. An unlisted host and the empty string are refused.
        HttpClient.WhitelistHostnameVerifier verifier = new HttpClient.WhitelistHostnameVerifier();
        assertTrue(verifier.verify("api.termwiki.com", null));
        assertTrue(verifier.verify("maps.google.cn", null));
        assertFalse(verifier.verify("example.com", null));
        assertFalse(verifier.verify("", null));
    }
}
