/*
 * Pins how a bot message maps its cards to message type numbers, and how a display card's validate
 * format judges input. The type checks show precedence: an input card decides the type even when a
 * display card is present. An unrecognised input card type gives the fallback rather than falling
 * through to the display card. Validation covers plain formats and number or text length rules.
 */
package com.zoho.livechat.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.livechat.android.json.JsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class BotMessageTest {

    private static BotMessage bot(String json) {
        return new BotMessage((Hashtable) JsonConverter.parse(json));
    }

    private static int type(String json) {
        // -1 is passed as the fallback, so an expected -1 means no rule matched.
        return bot(json).getMessageType(-1);
    }

    @Test
    public void mapsCardsToViewTypes() {
        assertEquals(9, type("{\"input_card\":{\"type\":\"SELECT\"}}"));
        assertEquals(29, type("{\"input_card\":{\"type\":\"tel\"}}"));
        assertEquals(36, type("{\"input_card\":{\"type\":\"password\"},\"display_card\":{\"type\":\"video\"}}"));
        // The unknown input card type yields the fallback, although the display card alone gives
        // 39 on the next line.
        assertEquals(-1, type("{\"input_card\":{\"type\":\"other\"},\"display_card\":{\"type\":\"video\"}}"));
        assertEquals(39, type("{\"display_card\":{\"type\":\"video\"}}"));
        assertEquals(8, type("{\"display_card\":{\"image\":\"i.png\"}}"));
        assertEquals(24, type("{\"card_data\":{\"type\":\"location\",\"value\":{}}}"));
        assertEquals(37, type("{\"resource_type\":\"article\"}"));
        assertEquals(-1, type("{\"suggestions\":[\"a\"]}"));
    }

    private static boolean valid(String format, String text) {
        return bot("{\"display_card\":{\"validate\":{\"format\":\"" + format + "\"}}}")
                .getDisplayCard().getValidate().isValid(text);
    }

    @Test
    public void validatesFormats() {
        // A name format accepts empty text, and the unknown format further down accepts anything.
        assertTrue(valid("name", ""));
        // Spaces around the address do not make an email fail.
        assertTrue(valid("email", " a@b.co "));
        assertFalse(valid("email", "a@"));
        assertTrue(valid("phoneno", "+1 555-123-4567"));
        assertFalse(valid("phoneno", "12ab"));
        assertTrue(valid("number", "12.5"));
        assertFalse(valid("number", "1a"));
        assertTrue(valid("website", "https://example.com/x"));
        assertFalse(valid("website", "not a site"));
        assertTrue(valid("unknown", "anything"));
    }

    @Test
    public void validatesLengthRules() {
        // A length rule is "number_length" or "text_length", then a colon and either min-max or a
        // single bound. Spaces around the dash are allowed, a single bound rejects longer input,
        // and number_length also rejects non-digits.
        assertTrue(valid("number_length:3-5", "1234"));
        assertFalse(valid("number_length:3-5", "12"));
        assertFalse(valid("number_length:3-5", "12a4"));
        assertTrue(valid("number_length:5", "12345"));
        assertFalse(valid("number_length:5", "123456"));
        assertTrue(valid("text_length:2 - 4", "abcd"));
        assertFalse(valid("text_length:2-4", "a"));
        assertFalse(valid("text_length:4", "abcde"));
    }
}
