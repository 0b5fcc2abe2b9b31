/*
 * Checks the JSON converter and the request failure path. Parsing turns objects into Hashtable and
 * arrays into ArrayList, keeping integers, strings and booleans. Writing a tree back and parsing
 * it again gives an equal tree. A plain word, or an object after a leading space, comes back
 * unchanged, while a broken object or null gives null. Two tests give a method request a listener
 * and expect onFailed: once after timeout sweeps, once when it is sent with no connection.
 */
package com.zoho.livechat.android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.livechat.android.network.messaging.protocol.request.MethodRequest;
import com.zoho.livechat.android.network.messaging.protocol.request.Request2;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestCallback;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestManager;
import com.zoho.livechat.android.network.messaging.protocol.request.TimeoutCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

    @Test
    public void parsesTreesAndWritesThemBack() {
        String text = "{\"a\":1,\"b\":[\"x\",{\"c\":true}],\"s\":\"t\"}";
        Hashtable tree = (Hashtable) JsonConverter.parse(text);
        assertEquals(1, tree.get("a"));
        ArrayList list = (ArrayList) tree.get("b");
        assertEquals("x", list.get(0));
        assertEquals(true, ((Hashtable) list.get(1)).get("c"));
        // Round trip: toJsonString followed by parse must rebuild a tree equal to the first, both
        // for the whole object and for the nested array alone.
        assertEquals(tree, JsonConverter.parse(JsonConverter.toJsonString(tree)));
        assertEquals(list, JsonConverter.parse(JsonConverter.toJsonString(list)));
    }

    @Test
    public void plainTextAndBadJson() {
        assertEquals("hello", JsonConverter.parse("hello"));
        // With a leading space the text is returned as given rather than parsed into an empty
        // table, while the unbroken "{bad" gives null.
        assertEquals(" {}", JsonConverter.parse(" {}"));
        assertNull(JsonConverter.parse("{bad"));
        assertNull(JsonConverter.parse(null));
        assertNull(JsonConverter.toJsonString(null));
    }

    @Test
    public void timeoutCleanerFailsExpiredRequests() throws Exception {
        final ArrayList<Request2> failed = new ArrayList<>();
        MethodRequest request = new MethodRequest(ActionCode.typeCr, "/x", "p");
        request.setListener(new RequestCallback() {
            public void onSent(Request2 r) { }
            public void onFailed(Request2 r) { failed.add(r); }
        });
        TimeoutCleaner cleaner = new TimeoutCleaner(RequestManager.create());
        cleaner.add(request);
        // By the sweeps the request must count as expired. Two sweeps run, but the listener is
        // called only once, and isExpired is still true afterwards.
        Thread.sleep(5);
        ((PeriodicCleaner) cleaner).sweep();
        ((PeriodicCleaner) cleaner).sweep();
        assertEquals(1, failed.size());
        assertSame(request, failed.get(0));
        assertTrue(cleaner.isExpired(request));
    }

    @Test
    public void requestWithoutConnectionFails() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        MethodRequest request = new MethodRequest(ActionCode.typeCr, "/x", "p");
        request.setListener(new RequestCallback() {
            public void onSent(Request2 r) { }
            public void onFailed(Request2 r) { failed.countDown(); }
        });
        // No connection is opened in this test, so send must end in onFailed; the latch waits up
        // to five seconds for it.
        RequestManager.create().send(request);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }
}
