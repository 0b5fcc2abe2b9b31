/*
 * Checks ChatCursorAdapter against MatrixCursor rows laid out like stored chat messages. One test
 * asserts the view type number chosen for each combination of sender, message type and MSGMETA,
 * and another that view type numbers create the expected holder classes. Two binding checks cover
 * a row with a null sender and a status row, both expecting the sender line to show the DNAME
 * "Ann".
 */
package com.zoho.livechat.android.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.viewholders.ActionMessageViewHolder;
import com.zoho.livechat.android.ui.viewholders.BaseMessageHolder;
import com.zoho.livechat.android.ui.viewholders.StatusViewHolder;
import com.zoho.livechat.android.ui.viewholders.TextMessageHolder;
import com.zoho.livechat.android.ui.viewholders.TypingIndicatorHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatCursorAdapterTest {

    private static final String[] COLUMNS = {"_id", "CHATID", "CONVID", "SENDER", "DNAME", "MSGID", "STIME", "CTIME", "TYPE", "STATUS", "TEXT", "IS_BOT", "RESPONDED_VALUE", "META", "MSGMETA"};

    private static void row(MatrixCursor cursor, String sender, int type, String msgMeta) {
        // Each row derives its _id, MSGID and STIME from the current row count. For example, the
        // third row gets _id 2, MSGID "m2" and STIME 2000. Every row has STATUS 4, TEXT "Hello"
        // and DNAME "Ann".
        cursor.addRow(new Object[]{cursor.getCount(), "c1", "conv1", sender, "Ann", "m" + cursor.getCount(), 1000L * cursor.getCount(), 0, type, 4, "Hello", 0, null, null, msgMeta});
    }

    @Test
    public void viewTypesTellTheSideAndTheRowKind() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        row(cursor, "op1", 5, null);
        row(cursor, "op1", 1, null);
        row(cursor, "$v1", 2, null);
        row(cursor, "$v1", 2, "{\"operation_user\":{\"id\":\"op1\"}}");
        row(cursor, "op1", 2, null);
        row(cursor, "op1", 23, null);
        ChatCursorAdapter adapter = new ChatCursorAdapter(cursor, null, false, null);
        // The expected types are: op1 type 5 gives 3, op1 type 1 gives 201, and $v1 type 2 gives
        // 202. A $v1 type 2 row whose MSGMETA names an operation_user gives 102, the same as op1
        // type 2. Finally, op1 type 23 gives 123.
        int[] expected = {3, 201, 202, 102, 102, 123};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], adapter.getItemViewType(i));
        }
    }

    @Test
    public void anIncomingRowWithAnAttachmentUrlAndNoSenderIsBound() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // The row has a null SENDER and only an attachment_url in MSGMETA. Binding must still
        // succeed and fill the sender line from DNAME.
        row(cursor, null, 2, "{\"attachment_url\":\"https://files.example/a.png\"}");
        ChatCursorAdapter adapter = new ChatCursorAdapter(cursor, null, false, null);
        // The parent is a FrameLayout inside a set-up AppCompatActivity, so holder layouts inflate
        // with that activity's theme.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(Robolectric.buildActivity(AppCompatActivity.class).setup().get()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Ann", ((TextView) holder.itemView.findViewById(R.id.chat_message)).getText().toString());
    }

    @Test
    public void eachRowKindGetsItsHolderOnTheMessageHolderBase() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        row(cursor, "op1", 25, null);
        ChatCursorAdapter adapter = new ChatCursorAdapter(cursor, null, false, null);
        assertTrue(adapter.onCreateViewHolder(parent, 3) instanceof ActionMessageViewHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 201) instanceof TextMessageHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 123) instanceof TypingIndicatorHolder);
        // View type 125 matches the cursor's only row, which has type 25, so binding position 0
        // fills a status row.
        BaseMessageHolder status = (BaseMessageHolder) adapter.onCreateViewHolder(parent, 125);
        assertTrue(status instanceof StatusViewHolder);
        adapter.onBindViewHolder(status, 0);
        // the base class fills the sender line, the status row its prompt
        assertEquals("Ann", ((TextView) status.itemView.findViewById(R.id.chat_message)).getText().toString());
        assertEquals("How was your chat?", ((TextView) status.itemView.findViewById(R.id.status_title)).getText().toString());
        assertEquals(View.VISIBLE, status.itemView.findViewById(R.id.status_icon_container).getVisibility());
    }
}
