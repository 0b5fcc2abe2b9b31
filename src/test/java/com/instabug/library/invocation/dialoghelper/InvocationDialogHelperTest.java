/*
 * Robolectric test of InvocationDialogHelper. Registered prompt options become the serialized
 * "dialog_items" of the started InstabugDialogActivity, and the activity shows them. A custom
 * header reaches the intent both when the dialog is started directly and when the start is posted
 * to the main looper.
 */
package com.instabug.library.invocation.dialoghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.R;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.invocation.invocationdialog.SpecialDialogItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InvocationDialogHelperTest {

    @Test
    @SuppressWarnings("unchecked")
    public void startsTheDialogWithTheOptionsAsItems() {
        ArrayList<PluginPromptOption> subOptions = new ArrayList<>();
        subOptions.add(new PluginPromptOption(1, 0, "Crash", null, 0, true, 11, null));
        // A null sub option, which the conversion leaves out (one sub item is asserted below).
        subOptions.add(null);
        // Order -1 with sub options; it becomes the first item and a SpecialDialogItem.
        InvocationManager.getInstance().addPromptOption(new PluginPromptOption(-1, 0, "Report", null, 2, false, 1, subOptions));
        // An empty sub list gives a plain item.
        InvocationManager.getInstance().addPromptOption(new PluginPromptOption(2, 0, "Ask", null, 0, false, 2, new ArrayList<>()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        InvocationDialogHelper.getInstance().startDialogActivity(activity, Uri.parse("file:///shot.png"));
        // Read from the shadow, since Robolectric records started activities instead of launching
        // them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstabugDialogActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<InstabugDialogItem> items = (ArrayList<InstabugDialogItem>) intent.getSerializableExtra("dialog_items");
        assertTrue(items.get(0) instanceof SpecialDialogItem);
        assertEquals(-1, items.get(0).getOrder());
        assertEquals(1, items.get(0).getSubItems().size());
        // Sub items point back to their parent, while top-level items have no parent.
        assertSame(items.get(0), items.get(0).getSubItems().get(0).getParent());
        assertNull(items.get(0).getParent());
        assertFalse(items.get(1) instanceof SpecialDialogItem);
        assertEquals(2, items.get(1).getOrder());

        // Built from the same intent, so the dialog reads the items it was given.
        InstabugDialogActivity dialog = Robolectric.buildActivity(InstabugDialogActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.instabug_str_invocation_dialog_title), dialog.getTitle().toString());
        // Two rows: only the top-level items are listed, not the sub item.
        assertEquals(2, ((ListView) shadowOf(dialog).getContentView()).getAdapter().getCount());

        // A custom invocation header is passed on as the "dialog_header" extra.
        InstabugCustomTextPlaceHolder.set(InstabugCustomTextPlaceHolder.Key.INVOCATION_HEADER, "Need help?");
        InvocationDialogHelper.getInstance().startDialogActivity(activity, null);
        assertEquals("Need help?", shadowOf(activity).getNextStartedActivity().getStringExtra("dialog_header"));

        // Posted rather than started at once, so nothing starts until the main looper is idled.
        InvocationDialogHelper.getInstance().postStartDialogActivity(activity, null, "Posted", items);
        ShadowLooper.idleMainLooper();
        assertEquals("Posted", shadowOf(activity).getNextStartedActivity().getStringExtra("dialog_header"));
    }
}
