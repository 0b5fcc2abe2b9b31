/*
 * Checks the map form of requests. A method request puts its id under "i", an operation string
 * built from method, action code and path under "o", its data under "d", and headers under "h",
 * with no "c" key. A command request has "o" and "d" but no "h". Adding an Accept header must
 * throw MessageException.
 */
package com.zoho.livechat.android.network.messaging.protocol.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zoho.livechat.android.json.ActionCode;
import com.zoho.livechat.android.network.messaging.protocol.exception.MessageException;

import org.junit.Test;

import java.util.Hashtable;

public class RequestFrameTest {

    @Test
    public void buildsFrames() throws Exception {
        MethodRequest method = new MethodRequest(ActionCode.typeCr, "/x", "p");
        method.setMethod("POST");
        method.addHeader("X-A", "1");
        Hashtable frame = method.toMap();
        assertEquals(method.getId(), frame.get("i"));
        assertEquals("req.POST@CR:/x", frame.get("o"));
        assertEquals("p", frame.get("d"));
        assertEquals("1", ((Hashtable) frame.get("h")).get("X-A"));
        assertFalse(frame.containsKey("c"));

        Hashtable payload = new Hashtable();
        payload.put("msg", "hi");
        Hashtable command = new CommandRequest(CommandType.SEND_MESSAGE, payload).toMap();
        assertEquals("teg@RS:cmsg", command.get("o"));
        assertEquals(payload, command.get("d"));
        assertFalse(command.containsKey("h"));
        // Accept is refused as a header name, while X-A above was accepted.
        try {
            method.addHeader("Accept", "x");
            fail();
        } catch (MessageException expected) {
        }
    }
}
