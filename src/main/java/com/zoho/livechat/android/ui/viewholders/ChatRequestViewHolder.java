/*
 * Shows a chat request card with the message text as its title and a fixed subtitle, plus an
 * action area that, when shown, asks the listener to clear the messages. The constructor sizes the
 * card to the base holder's maximum width and sets the fonts and the badge tint. bind fills in the
 * texts and decides whether the action is offered.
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

public class ChatRequestViewHolder extends BaseMessageHolder {
    private LinearLayout container;

    private TextView titleView;

    private LinearLayout badge;

    private TextView subtitleView;

    private LinearLayout actionArea;

    private ChatEventListener listener;

    public ChatRequestViewHolder(View pView, boolean pIncoming, ChatEventListener pListener) {
        super(pView, pIncoming);
        listener = pListener;
        container = pView.findViewById(R.id.CHAT_REQUEST_CONTAINER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        titleView = pView.findViewById(R.id.CHAT_REQUEST_TITLE);
        titleView.setTypeface(UiUtils.getTypeface());
        actionArea = pView.findViewById(R.id.CHAT_REQUEST_ACTION_AREA);
        badge = pView.findViewById(R.id.CHAT_REQUEST_BADGE);
        badge.getBackground().setColorFilter(ColorUtils.getColor(actionArea.getContext(), R.color.BADGE_COLOR), PorterDuff.Mode.SRC_ATOP);
        subtitleView = pView.findViewById(R.id.CHAT_REQUEST_SUBTITLE);
        subtitleView.setTypeface(UiUtils.getMediumFont());
    }

    @Override
    public void bind(ChatBlock pChatBlock, final ChatMessage pChatMessage, boolean pIsLastMessage) {
        super.bind(pChatBlock, pChatMessage, pIsLastMessage);
        titleView.setText(pChatMessage.getText());
        subtitleView.setText(R.string.CHAT_REQUEST_SUBTITLE);
        // The action is offered only when the caller passes true for the third flag; otherwise the
        // area is GONE, so a recycled holder does not keep a click area from an earlier binding on
        // screen.
        if (pIsLastMessage) {
            actionArea.setVisibility(View.VISIBLE);
            // A fresh listener is set on each bind; it calls onMessagesCleared only if a listener
            // was given to the constructor.
            actionArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMessagesCleared();
                    }
                }
            });
        } else {
            actionArea.setVisibility(View.GONE);
        }
    }
}
