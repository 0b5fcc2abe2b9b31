/*
 * Builds the launch intent, which carries a header, a screenshot uri, the item list and a
 * sub-dialog flag. On creation, the activity shows the header as the window title and the items'
 * titles as a plain one-line-per-row list.
 */
package com.instabug.library.invocation.invocationdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The invocation dialog: the header as title over the titles of its items.
 */
public class InstabugDialogActivity extends Activity {
    static final String HEADER = "dialog_header", SCREENSHOT_URI = "screenshot_uri", ITEMS = "dialog_items",
            SUB_DIALOG = "sub_dialog";

    public static Intent getIntent(Context context, String header, Uri screenshotUri, ArrayList<InstabugDialogItem> items, boolean isSubDialog) {
        return new Intent(context, InstabugDialogActivity.class)
                .putExtra(HEADER, header)
                .putExtra(SCREENSHOT_URI, screenshotUri)
                .putExtra(ITEMS, items)
                .putExtra(SUB_DIALOG, isSubDialog);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(HEADER));
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<InstabugDialogItem> items = (ArrayList<InstabugDialogItem>) getIntent().getSerializableExtra(ITEMS);
        // If the items extra is missing, the list is simply empty and nothing crashes.
        for (int i = 0; items != null && i < items.size(); i++) {
            titles.add(items.get(i).getTitle());
        }
        ListView list = new ListView(this);
        // The titles appear in the same order as the items in the extra.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(list);
    }
}
