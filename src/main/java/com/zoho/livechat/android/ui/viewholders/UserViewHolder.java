/*
 * Shows a bot card about a person, with an avatar, a text line filled from the operator's or
 * visitor's "name", a capitalized bot name and a message line, and answers the bot when the card
 * is tapped. bind reads the bot message meta, prefers operator details over visitor details, and
 * hands their "id" to loadAvatar. loadAvatar always shows a placeholder that matches the theme
 * first. It then shows the avatar from local storage if the file was downloaded and exists, and
 * otherwise starts a download keyed by the id. A tap on a card that carries an action sends that
 * action back through the ChatScreenCallback given to the constructor.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.ui.listeners.CompletionListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;
import com.zoho.livechat.android.utils.FormStorage;

import java.io.File;
import java.util.Hashtable;

public class UserViewHolder extends BaseMessageHolder implements View.OnClickListener {
    private LinearLayout root;

    private LinearLayout avatarContainer;

    private ImageView avatarView;

    private TextView initialsView;

    private TextView nameView;

    private TextView emailView;

    private ChatEventListener actionListener;

    private ChatScreenCallback screenCallback;

    public UserViewHolder(View pView, boolean pIncoming, ChatScreenCallback pListener, ChatEventListener pActionListener) {
        super(pView, pIncoming);
        // The same callback goes to the base holder through setListener and is also kept here for
        // the tap response.
        super.setListener(pListener);
        screenCallback = pListener;
        actionListener = pActionListener;
        root = pView.findViewById(R.id.USER_ROOT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        avatarContainer = pView.findViewById(R.id.USER_AVATAR_CONTAINER);
        // The avatar container gets a rectangle background in the card color, with corners of 12
        // dp converted to pixels.
        avatarContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(avatarContainer.getContext(), R.color.card_background), UiUtils.dpToPx(12.0F), 0, -1));
        nameView = pView.findViewById(R.id.USER_NAME);
        nameView.setTextColor(ColorUtils.getColor(nameView.getContext(), R.color.TITLE_TEXT_COLOR));
        nameView.setTypeface(UiUtils.getMediumFont());
        emailView = pView.findViewById(R.id.USER_EMAIL);
        emailView.setTextColor(ColorUtils.getColor(emailView.getContext(), android.R.attr.textColorPrimary));
        emailView.setTypeface(UiUtils.getMediumFont());
        avatarView = pView.findViewById(R.id.USER_AVATAR);
        initialsView = pView.findViewById(R.id.USER_INITIALS);
        initialsView.setTextColor(ColorUtils.getColor(initialsView.getContext(), android.R.attr.textColorSecondary));
        initialsView.setTypeface(UiUtils.getTypeface());
    }

    /**
     * pFileId may be null; then only the placeholder is shown and nothing is loaded or downloaded.
     */
    private void loadAvatar(String pFileId) {
        avatarView.getBackground().setColorFilter(ColorUtils.getColor(avatarView.getContext(), R.color.card_background), PorterDuff.Mode.SRC_ATOP);
        Drawable placeHolder;
        // The placeholder follows the theme name: "DARK", in any letter case, picks the dark
        // drawable, and any other name picks the light one.
        if ("DARK".equalsIgnoreCase(ColorUtils.getThemeName(avatarView.getContext()))) {
            placeHolder = AppCompatResources.getDrawable(avatarView.getContext(), R.drawable.card_avatar_dark);
        } else {
            placeHolder = AppCompatResources.getDrawable(avatarView.getContext(), R.drawable.card_avatar_light);
        }
        // Loaded avatars are cropped to a circle, decoded as RGB_565 and cached in memory only;
        // the copy on disk is the file from FileStorage.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();
        // The placeholder is set before any load so that a recycled view does not show the
        // previous row's avatar while the new one loads or downloads.
        avatarView.setImageDrawable(placeHolder);
        if (pFileId != null) {
            File file = FileStorage.INSTANCE.getFile(pFileId);
            // Both checks must pass: FormStorage must record the id as downloaded, and the file
            // must exist on disk. If either fails, the avatar is fetched again from the avatar URL
            // for that id.
            if (FormStorage.isDownloaded(pFileId) && file.exists()) {
                ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(file), avatarView, options);
            } else {
                // The download is keyed by the file id, and its completion callback does nothing.
                DownloadManager.getInstance().download(ApiConfig.getAvatarUrl(pFileId), pFileId, 0L, new CompletionListener() {
                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(ChatBlock pChatBlock, final ChatMessage pChatMessage, boolean pIsScrollingUp) {
        super.bind(pChatBlock, pChatMessage, pIsScrollingUp);
        final BotMessage botMessage = pChatMessage.getMsgMeta();
        // When the meta or its name is null, the text and avatar views are left as they are.
        if (botMessage != null && botMessage.getName() != null) {
            if (botMessage.getOperatorDetails() != null) {
                Hashtable opDetails = botMessage.getOperatorDetails();
                initialsView.setText(ChatUtils.toStringValue(opDetails.get("name")));
                loadAvatar(ChatUtils.toStringValue(opDetails.get("id")));
            } else if (botMessage.getVisitorDetails() != null) {
                Hashtable visitorDetails = botMessage.getVisitorDetails();
                initialsView.setText(ChatUtils.toStringValue(visitorDetails.get("name")));
                loadAvatar(ChatUtils.toStringValue(visitorDetails.get("id")));
            }
            // The first letter is upper-cased and the rest lower-cased, so "hELP desk" becomes
            // "Help desk"; the name must be non-empty for substring(0, 1) to work.
            String botName = botMessage.getName().substring(0, 1).toUpperCase() + botMessage.getName().substring(1).toLowerCase();
            nameView.setText(botName);
            emailView.setText(botMessage.getMessage());
        }
        // The listener is replaced on each bind and reads the botMessage captured from this bind.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (botMessage != null && botMessage.getAction() != null) {
                    // When an action is present, the click answers the bot with it through the
                    // screen callback, as the other card taps do.
                    Hashtable response = new Hashtable();
                    // The reply table carries "type" set to "action" and "value" set to the
                    // action, and the action is also passed as the first argument of
                    // onFormReceived.
                    response.put("type", "action");
                    response.put("value", botMessage.getAction());
                    screenCallback.onFormReceived(botMessage.getAction(), response);
                }
            }
        });
    }

    @Override
    public void onClick(View pView) {

    }
}
