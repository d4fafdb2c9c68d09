/*
 * Pins how ApiResponseParser reads the code, msg, data envelope. Code 0 is a failure that carries
 * msg, code 1 is a success that carries data, and any other code leaves message and data
 * untouched. Further cases cover string data, user data nested one level deeper, arrays, keyed
 * lists, pages with totals, and the keyed getters, where the parser keeps the first text it
 * parsed.
 */
package com.telrovik.android.base;

import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.bean.UserBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The {code, msg, data} envelope. */
public class ApiResponseParserTest {

    /**
     * A body with no code at all is not a success, which matches code 0 for the success flag.
     */
    @Test
    public void codeZeroFailsWithTheMessageCodeOneSucceedsAndOtherCodesChangeNothing() {
        ApiResponseParser failed = new ApiResponseParser();
        failed.parseData("{\"code\":0,\"msg\":\"没有权限\"}", RouteBean.class);
        assertFalse(failed.success);
        assertEquals("没有权限", failed.message);

        ApiResponseParser ok = new ApiResponseParser();
        ok.parseData("{\"code\":1,\"msg\":\"ok\",\"data\":{\"id\":7,\"title\":\"长城\"}}", RouteBean.class);
        assertTrue(ok.success);
        assertEquals("长城", ((RouteBean) ok.data).title);

        // With code 2 neither branch runs, so message and data keep their initial null.
        ApiResponseParser other = new ApiResponseParser();
        other.parseData("{\"code\":2,\"msg\":\"x\",\"data\":{\"id\":7}}", RouteBean.class);
        assertNull(other.message);
        assertNull(other.data);

        ApiResponseParser noCode = new ApiResponseParser();
        noCode.parseData("{\"msg\":\"x\"}", RouteBean.class);
        assertFalse(noCode.success);
    }

    /**
     * For String the data is the raw text. For UserBean, a data object that holds its own data key
     * is unwrapped, so both shapes yield the account.
     */
    @Test
    public void dataIsRawTextForStringsAndUsersMayBeNested() {
        ApiResponseParser text = new ApiResponseParser();
        text.parseData("{\"code\":1,\"data\":\"abc\"}", String.class);
        assertEquals("abc", text.data);

        ApiResponseParser nested = new ApiResponseParser();
        nested.parseData("{\"code\":1,\"data\":{\"data\":{\"account\":\"a1\"}}}", UserBean.class);
        assertEquals("a1", ((UserBean) nested.data).account);
        ApiResponseParser flat = new ApiResponseParser();
        flat.parseData("{\"code\":1,\"data\":{\"account\":\"a2\"}}", UserBean.class);
        assertEquals("a2", ((UserBean) flat.data).account);
    }

    @Test
    public void listsAndPages() {
        ApiResponseParser list = new ApiResponseParser();
        list.parseList("{\"code\":1,\"data\":[{\"id\":1},{\"id\":2}]}", RouteBean.class);
        assertEquals(2, ((RouteBean) list.list.get(1)).id);
        // A data value that is an object rather than an array gives an empty list, not null.
        ApiResponseParser notArray = new ApiResponseParser();
        notArray.parseList("{\"code\":1,\"data\":{}}", RouteBean.class);
        assertTrue(notArray.list.isEmpty());

        // getList returns null on a failed envelope but an empty list when the key holds an empty
        // array.
        assertNull(new ApiResponseParser().getList("{\"code\":0,\"msg\":\"x\"}", "rows", RouteBean.class));
        assertTrue(new ApiResponseParser().getList("{\"code\":1,\"data\":{\"rows\":[]}}", "rows", RouteBean.class).isEmpty());

        ApiResponseParser page = new ApiResponseParser();
        // totalnum and pagesize fill totalNum and pageSize, and the array under list fills list.
        page.parsePage("{\"code\":1,\"data\":{\"totalnum\":31,\"pagesize\":10,\"list\":[{\"id\":3}]}}", RouteBean.class);
        assertEquals(31, page.totalNum);
        assertEquals(10, page.pageSize);
        assertEquals(1, page.list.size());
    }

    /**
     * A second getString on the same parser returns v1 again, so the first text stays cached.
     * parseDataObject reads the text it is given and yields v3.
     */
    @Test
    public void theFirstParsedTextIsKeptExceptByParseDataObject() {
        ApiResponseParser parser = new ApiResponseParser();
        assertEquals("v1", parser.getString("{\"code\":1,\"data\":{\"k\":\"v1\"}}", "k"));
        assertEquals("v1", parser.getString("{\"code\":1,\"data\":{\"k\":\"v2\"}}", "k"));
        parser.parseDataObject("{\"code\":1,\"data\":{\"k\":\"v3\"}}", "k", String.class);
        assertEquals("v3", parser.data);
        assertEquals(7, ((RouteBean) new ApiResponseParser().getObject("{\"code\":1,\"data\":{\"r\":{\"id\":7}}}", "r", RouteBean.class)).id);

        ApiResponseParser number = new ApiResponseParser();
        // getInt also sets success from the envelope.
        assertEquals(5, number.getInt("{\"code\":1,\"data\":{\"n\":5}}", "n"));
        assertTrue(number.success);
    }
}
