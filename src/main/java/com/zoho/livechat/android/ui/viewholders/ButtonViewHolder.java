/*
 * Shows a button card with a fixed title; when its action area is shown, tapping it asks the chat
 * screen to scroll to the latest message. The constructor sizes the card to the base holder's
 * maximum width, sets the fonts and tints the badge. bind decides whether the action area is
 * visible from the chat block's status.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ColorUtils;

public class ButtonViewHolder extends BaseMessageHolder {
    private LinearLayout container;

    private TextView titleView;

    private LinearLayout badge;

    private TextView subtitleView;

    private LinearLayout actionArea;

    private ChatEventListener listener;

    public ButtonViewHolder(View pView, boolean pIncoming, ChatEventListener pListener) {
        super(pView, pIncoming);
        listener = pListener;
        container = pView.findViewById(R.id.CHAT_REQUEST_CONTAINER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        titleView = pView.findViewById(R.id.CHAT_REQUEST_TITLE);
        titleView.setTypeface(UiUtils.getTypeface());
        actionArea = pView.findViewById(R.id.CHAT_REQUEST_ACTION_AREA);
        badge = pView.findViewById(R.id.CHAT_REQUEST_BADGE);
        // SRC_ATOP paints the badge color over the drawable's opaque pixels, so the badge keeps
        // its shape and takes the new color.
        badge.getBackground().setColorFilter(ColorUtils.getColor(actionArea.getContext(), R.color.BADGE_COLOR), PorterDuff.Mode.SRC_ATOP);
        subtitleView = pView.findViewById(R.id.CHAT_REQUEST_SUBTITLE);
        subtitleView.setTypeface(UiUtils.getMediumFont());
    }

    @Override
    public void bind(ChatBlock pChatBlock, final ChatMessage pChatMessage, boolean pIsScrollingUp) {
        super.bind(pChatBlock, pChatMessage, pIsScrollingUp);
        titleView.setText(R.string.BUTTON_TITLE);
        // Only a non-null block with status 2 shows the action area; any other status or a null
        // block hides it with GONE so it takes no space.
        if (pChatBlock != null && pChatBlock.getStatus() == 2) {
            actionArea.setVisibility(View.VISIBLE);
            actionArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The click is ignored when no listener was given.
                        listener.onScrollToLatest();
                    }
                }
            });
        } else {
            actionArea.setVisibility(View.GONE);
        }
    }
}
