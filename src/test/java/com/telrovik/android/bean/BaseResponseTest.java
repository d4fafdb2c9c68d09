/*
 * Pins how the BaseResponse constructor parses the status, message, data, list, total envelope,
 * which leaves a null list and a total of -1 when those are absent. It also pins how bindData maps
 * chosen top-level keys to types and how getToken reads the token key.
 */
package com.telrovik.android.bean;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The {status, message, data, list, total} envelope of the API. */
public class BaseResponseTest {

    @Test
    public void readsStatusMessageDataListAndTotal() {
        BaseResponse<RouteBean> r = new BaseResponse<>("{\"status\":true,\"message\":\"ok\",\"data\":{\"id\":4},"
                + "\"list\":[{\"id\":5},{\"id\":6}],\"total\":12}", RouteBean.class);
        assertTrue(r.status);
        assertEquals("ok", r.message);
        assertEquals(4, r.data.id);
        assertEquals(6, r.list.get(1).id);
        assertEquals(12, r.total);
    }

    @Test
    public void emptyListsAndEmptyTextKeepTheDefaults() {
        // An empty list array leaves list null. A missing total, or an empty body, keeps total at
        // -1.
        BaseResponse<RouteBean> empty = new BaseResponse<>("{\"status\":false,\"message\":\"no\",\"list\":[]}", RouteBean.class);
        assertFalse(empty.status);
        assertNull(empty.list);
        assertEquals(-1, empty.total);
        BaseResponse<RouteBean> none = new BaseResponse<>("", RouteBean.class);
        assertNull(none.message);
        assertEquals(-1, none.total);
    }

    /**
     * A body without status makes the constructor throw rather than fall back to a default.
     */
    @Test(expected = NullPointerException.class)
    public void aMissingStatusIsNotCaught() {
        new BaseResponse<>("{\"message\":\"x\"}", RouteBean.class);
    }

    @Test
    public void bindDataMapsTopLevelKeysAndTheTokenIsRead() {
        // bindData reads top-level keys, not keys inside data: money as text and route as a
        // RouteBean.
        String json = "{\"status\":true,\"token\":\"t1\",\"money\":\"12\",\"route\":{\"id\":9}}";
        BaseResponse<String> r = new BaseResponse<>(json, String.class);
        HashMap<String, Class> bands = new HashMap<>();
        bands.put("money", String.class);
        bands.put("route", RouteBean.class);
        r.bindData(bands);
        assertEquals("12", r.boundData.get("money"));
        assertEquals(9, ((RouteBean) r.boundData.get("route")).id);
        assertEquals("t1", r.getToken(json));
        // getToken gives null when the body has no token key.
        assertNull(r.getToken("{}"));
    }
}
