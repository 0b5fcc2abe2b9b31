/*
 * Checks that the chat model classes read their fields from cursor rows and parsed JSON. A message
 * row fills the typed getters and parses three JSON columns: a responded value map, a meta object
 * and a bot message meta. A second row with null, broken or array JSON leaves those three null.
 * Further tests cover where the builder puts its arguments, form and agent data from JSON, an
 * attachment name, and article category and help article rows.
 */
package com.zoho.livechat.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.json.JsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    /**
     * Column names for the message cursor; each row's values below follow this order.
     */
    private static final String[] COLUMNS = {"_id", "CHATID", "CONVID", "SENDER", "DNAME", "MSGID", "STIME", "CTIME",
            "TYPE", "STATUS", "TEXT", "IS_BOT", "RESPONDED_VALUE", "META", "MSGMETA"};

    @Test
    public void readsAStoreRow() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // First row: a bot message whose META holds rating 4 and size as the string "12", read
        // back as 12L. Its MSGMETA has a lower-case "select" input card plus a suggestions list.
        cursor.addRow(new Object[]{7, "c1", "v1", "bot", "Bot", "m1", 10L, 20L, 9, 2, "Pick", 1, "{\"v\":\"x\"}",
                "{\"mode\":\"RATING\",\"rating\":4,\"size\":\"12\",\"hideemailview\":\"true\"}",
                "{\"input_card\":{\"type\":\"select\"},\"suggestions\":[\"a\"],\"form_msg\":true}"});
        // Second row: IS_BOT is 2, RESPONDED_VALUE is null, META is unparsable and MSGMETA is an
        // array, so isBot is false and all three parsed fields are null.
        cursor.addRow(new Object[]{8, "c1", "v1", "me", "Me", "m2", 11L, 21L, 0, 1, "Hi", 2, null, "{bad", "[1]"});
        cursor.moveToFirst();
        ChatMessage message = new ChatMessage(cursor);
        assertEquals(7, message.getId());
        assertEquals("c1", message.getChatId());
        assertEquals("v1", message.getConvId());
        assertEquals(10L, message.getSentTime());
        assertEquals(20L, message.getCreatedTime());
        assertEquals(2, message.getStatus());
        assertEquals("x", message.getRespondedValue().get("v"));
        assertEquals("RATING", message.getMeta().getMode());
        assertEquals(4, message.getMeta().getRating());
        assertEquals(12L, message.getMeta().getSize());
        // Lower-case "select" maps to 9 here, the same as "SELECT" in the bot message tests; 0 is
        // only the fallback.
        assertEquals(9, message.getMsgMeta().getMessageType(0));
        assertTrue(message.isBot() && message.hasInputCard() && message.hasSuggestionList());

        cursor.moveToNext();
        message = new ChatMessage(cursor);
        assertEquals("Hi", message.getText());
        assertFalse(message.isBot());
        assertNull(message.getRespondedValue());
        assertNull(message.getMeta());
        assertNull(message.getMsgMeta());
    }

    @Test
    public void builderPutsValuesInTheirPlaces() {
        // The asserts fix the argument places: "c1" is the chat id and 3 the status. "f1" is the
        // message id, 50L fills both sent and created time, and 42L becomes the sender string
        // "42". The caption ends up as the text.
        ChatMessage message = new ChatMessageBuilder("c1", "image", 3, "f1", 50L, 42L, 1).setCaption("cap").build();
        assertEquals("c1", message.getChatId());
        assertEquals("42", message.getSender());
        assertEquals("f1", message.getMsgId());
        assertEquals(50L, message.getSentTime());
        assertEquals(50L, message.getCreatedTime());
        assertEquals("cap", message.getText());
        assertEquals(3, message.getStatus());
    }

    @Test
    public void modelsReadTheirData() {
        FormData form = new FormData((Hashtable) JsonConverter.parse("{\"form_type\":\"conversation\",\"title\":\"T\","
                + "\"msglist\":[{\"msg\":\"Name?\",\"meta\":{\"field_name\":\"name\",\"skippable\":true,"
                + "\"input_card\":{\"type\":\"visitor_name\",\"maxlength\":20}}}]}"));
        assertEquals("conversation", form.getFormType());
        FormMeta meta = form.getMessages().get(0).getMeta();
        assertEquals("name", meta.getFieldName());
        assertTrue(meta.isSkippable());
        assertEquals(20, meta.getInputCard().getMaxLength());

        // Status "Available" with no is_engaged field counts as free, while is_engaged true makes
        // the agent busy even with status "available".
        assertTrue(new Agent((Hashtable) JsonConverter.parse("{\"id\":1,\"name\":\"A\",\"status\":\"Available\"}")).isFree());
        assertFalse(new Agent((Hashtable) JsonConverter.parse(
                "{\"name\":\"A\",\"status\":\"available\",\"is_engaged\":true}")).isFree());

        // The cache is asked for a spannable of the decoded name first. The attachment built next
        // must report its file name with "&amp;" turned into "&".
        CacheManager.getInstance().getSpannable("a&b.pdf");
        assertEquals("a&b.pdf", new Attachment(1, "a&amp;b.pdf", 0L, 5L, "u").getFileName());

        MatrixCursor categories = new MatrixCursor(new String[]{"CATEGORY_ID", "COUNT", "CATEGORY_NAME"});
        categories.addRow(new Object[]{"k1", 3, "Billing"});
        categories.moveToFirst();
        ArticleCategory category = new ArticleCategory(categories);
        assertEquals(3, category.getCount());
        assertEquals("Billing", category.getCategoryName());
        MatrixCursor articles = new MatrixCursor(new String[]{"ARTICLE_ID", "CATEGORY_ID", "CATEGORY_NAME",
                "VISITORS_VIEWED", "LIKES", "DISLIKES", "DEPT_ID", "CTIME", "MTIME", "ARTICLE_MESSAGE", "RATED_TYPE",
                "ARTICLE_INFO"});
        articles.addRow(new Object[]{"a1", "k1", "Billing", 5, 2, 1, "d1", 1L, 2L, "Body", 1, "{}"});
        articles.moveToFirst();
        HelpArticle article = new HelpArticle(articles);
        assertEquals("a1", article.getArticleId());
        assertEquals(5, article.getVisitorsViewed());
        assertEquals(1, article.getRatedType());
    }
}
