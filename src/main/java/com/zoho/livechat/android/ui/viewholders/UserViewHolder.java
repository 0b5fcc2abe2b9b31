package com.zoho.livechat.android.ui.viewholders;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableRes;
import com.zoho.livechat.android.IdRes;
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

public class UserViewHolder extends MessageViewHolder3 implements View.OnClickListener {
    private LinearLayout root;

    private LinearLayout avatarContainer;

    private ImageView avatarView;

    private TextView initialsView;

    private TextView nameView;

    private TextView emailView;

    private ChatEventListener actionListener;

    private ChatScreenCallback screenCallback;

    /**
     * The screen callback is passed to the base class and also kept locally.
     */
    public UserViewHolder(View pView, boolean pIsLoadingAllRequired, ChatScreenCallback pListener, ChatEventListener pActionListener) {
        super(pView, pIsLoadingAllRequired);
        super.setListener(pListener);
        screenCallback = pListener;
        actionListener = pActionListener;
        root = pView.findViewById(IdRes.USER_ROOT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        avatarContainer = pView.findViewById(IdRes.USER_AVATAR_CONTAINER);
        // The avatar card is a rounded rectangle with a 12dp radius, filled with the card
        // background colour.
        avatarContainer.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getColor(avatarContainer.getContext(), ColorRes.CARD_BACKGROUND), UiUtils.dpToPx(12.0F), 0, -1));
        nameView = pView.findViewById(IdRes.USER_NAME);
        nameView.setTextColor(ColorUtils.getColor(nameView.getContext(), ColorRes.TITLE_TEXT_COLOR));
        nameView.setTypeface(UiUtils.getMediumFont());
        emailView = pView.findViewById(IdRes.USER_EMAIL);
        emailView.setTextColor(ColorUtils.getColor(emailView.getContext(), android.R.attr.textColorPrimary));
        emailView.setTypeface(UiUtils.getMediumFont());
        avatarView = pView.findViewById(IdRes.USER_AVATAR);
        initialsView = pView.findViewById(IdRes.USER_INITIALS);
        initialsView.setTextColor(ColorUtils.getColor(initialsView.getContext(), android.R.attr.textColorSecondary));
        initialsView.setTypeface(UiUtils.getRegularFont());
    }

    /**
     * Shows a theme-matched placeholder first, then replaces it with the cached file when one
     * exists. A null id leaves the placeholder.
     */
    private void loadAvatar(String pFileId) {
        avatarView.getBackground().setColorFilter(ColorUtils.getColor(avatarView.getContext(), ColorRes.CARD_BACKGROUND), PorterDuff.Mode.SRC_ATOP);
        Drawable placeHolder;
        // The theme name is compared ignoring case; any theme other than DARK gets the light
        // placeholder.
        if ("DARK".equalsIgnoreCase(ColorUtils.getThemeName(avatarView.getContext()))) {
            placeHolder = b.a.k.a.a_2.d(avatarView.getContext(), DrawableRes.DEFAULT_AVATAR_DARK);
        } else {
            placeHolder = b.a.k.a.a_2.d(avatarView.getContext(), DrawableRes.DEFAULT_AVATAR_LIGHT);
        }
        c.e.a.a.b_2 options = new c.e.a.a.b_2.b_3().v(true).w(false).x(true).t(Bitmap.Config.RGB_565).y(new c.e.a.a.f.b_2()).u();
        avatarView.setImageDrawable(placeHolder);
        if (pFileId != null) {
            File file = FileStorage.INSTANCE.getFile(pFileId);
            // The file must be both marked cached and present on disk. If either check fails, it
            // is downloaded instead, and the completion callback does nothing, so the new image
            // only appears on a later bind.
            if (FormStorage.isCached(pFileId) && file.exists()) {
                c.e.a.a.c_2.f().c(ChatUtils.toUri(file), avatarView, options);
            } else {
                DownloadManager.getInstance().download(ApiConfig.getDownloadUrl(pFileId), pFileId, 0L, new CompletionListener() {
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
        final BotMessage botMessage = pChatMessage.getBotMessage();
        // The details and name are filled only when the bot message has a name. Operator details
        // take precedence over visitor details.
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
            // Capitalises the first letter and lower-cases the rest, so "aLICE" becomes "Alice".
            // An empty name throws StringIndexOutOfBoundsException at substring(0, 1).
            String botName = botMessage.getName().substring(0, 1).toUpperCase() + botMessage.getName().substring(1).toLowerCase();
            nameView.setText(botName);
            emailView.setText(botMessage.getMessage());
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (botMessage != null && botMessage.getAction() != null) {
                    // When an action is present, the click calls the chat manager and then throws
                    // a NullPointerException on the next line.
                    ChatManager.handleAction();
                    throw null;
                }
            }
        });
    }

    @Override
    public void onClick(View pView) {

    }
}
