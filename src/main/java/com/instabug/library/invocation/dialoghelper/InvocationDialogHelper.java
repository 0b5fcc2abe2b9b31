/*
 * Turns the prompt options that InvocationManager makes available into a tree of dialog items,
 * then opens InstabugDialogActivity with them, a localized header and a screenshot Uri. Each
 * option becomes an item carrying its icon, text, badge and identifier, and its sub-options become
 * child items that point back to it as their parent. startDialogActivity builds the items and
 * header itself and starts the activity on the calling thread, while postStartDialogActivity takes
 * them ready-made and posts the start to the main thread. One shared instance is reached through
 * getInstance.
 */
package com.instabug.library.invocation.dialoghelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.R;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.invocation.invocationdialog.SpecialDialogItem;
import com.instabug.library.util.LocaleUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.library.util.threading.PoolProvider;

import java.util.ArrayList;

/**
 * <p>
 * A helper class that offers a function to display the invocation dialog builder regardless of the context or theme used
 */

public class InvocationDialogHelper {
    private static InvocationDialogHelper instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized InvocationDialogHelper getInstance() {
        if (instance == null) {
            instance = new InvocationDialogHelper();
        }
        return instance;
    }

    /**
     * Used to return the title for invocation dialog
     */
    private String getInvocationHeader(Context context) {
        // The title is looked up in the locale InstabugCore reports for this context, then passed
        // to PlaceHolderUtils under the INVOCATION_HEADER key, and that result becomes the header.
        String title = LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context),
                R.string.instabug_str_invocation_dialog_title,
                context);

        return PlaceHolderUtils.getPlaceHolder(
                InstabugCustomTextPlaceHolder.Key.INVOCATION_HEADER,
                title);
    }

    private ArrayList<InstabugDialogItem> toDialogItems(ArrayList<PluginPromptOption> options) {
        ArrayList<InstabugDialogItem> dialogItems = new ArrayList<>();
        // A null options list yields an empty item list; top-level items get a null parent.
        for (int i = 0; i < (options != null ? options.size() : 0); i++) {
            dialogItems.add(toDialogItem(options.get(i), null));
        }
        return dialogItems;
    }

    private ArrayList<InstabugDialogItem> toChildDialogItems(ArrayList<PluginPromptOption> options, InstabugDialogItem parentDialogItem) {
        ArrayList<InstabugDialogItem> dialogItems = new ArrayList<>();
        for (int i = 0; i < (options != null ? options.size() : 0); i++) {
            // Null sub-options are skipped, and each child gets the given parent item.
            if (options.get(i) != null) {
                dialogItems.add(toDialogItem(options.get(i), parentDialogItem));
            }
        }
        return dialogItems;
    }

    private ArrayList<InstabugDialogItem> buildAvailableDialogItems() {
        return InvocationDialogHelper.this.toDialogItems(InvocationManager.getInstance().getAvailablePromptOptions());
    }

    public InstabugDialogItem toDialogItem(PluginPromptOption postPromptOption, InstabugDialogItem parentDialogItem) {
        InstabugDialogItem item;
        // An order of -1 marks a special item, built as a SpecialDialogItem with order -1; every
        // other order is copied as is.
        if (postPromptOption.getOrder() == -1) {
            item = new SpecialDialogItem();
            item.setOrder(-1);
        } else {
            item = new InstabugDialogItem();
            item.setOrder(postPromptOption.getOrder());
        }
        item.setResDrawable(postPromptOption.getIcon());
        item.setTitle(postPromptOption.getTitle());
        item.setDescription(postPromptOption.getDescription());
        item.setBadge(postPromptOption.getNotificationCount());
        item.setInitialScreenshotRequired(postPromptOption.isInitialScreenshotRequired());
        item.setParent(parentDialogItem);
        // Children are built after the item exists so they can point to it as their parent; this
        // recursion follows sub-options as deep as they are nested.
        item.setSubItems(toChildDialogItems(postPromptOption.getSubOptions(), item));
        item.setIdentifier(postPromptOption.getPromptOptionIdentifier());
        return item;
    }

    public void startDialogActivity(final Activity activity, final Uri screenShotUri) {
        ArrayList<InstabugDialogItem> instabugDialogItems = buildAvailableDialogItems();
        // Items and header are built on the calling thread, and the activity starts at once.
        Intent startIntent = InstabugDialogActivity.getIntent(activity, getInvocationHeader(activity), screenShotUri, instabugDialogItems, false);
        activity.startActivity(startIntent);
    }


    public void postStartDialogActivity(final Activity activity, final Uri screenShotUri, final String header, final ArrayList<InstabugDialogItem> instabugDialogItems) {
        // The intent is built and started later on the main thread, using the activity, header and
        // items captured here.
        PoolProvider.postMainThreadTask(() -> {
            Intent startIntent = InstabugDialogActivity.getIntent(activity, header, screenShotUri, instabugDialogItems, false);
            activity.startActivity(startIntent);
        });
    }
}
