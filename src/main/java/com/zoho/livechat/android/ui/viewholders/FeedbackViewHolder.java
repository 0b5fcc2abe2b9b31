/*
 * Renders a chat message bubble with an optional card image and a thumbs-up or thumbs-down row,
 * and turns a tap on either thumb into a recorded response. The constructor looks up and styles
 * the views once. bind runs for each row: it stores the message, sets the text, image and widths,
 * and decides whether the feedback row shows. onClick then reads the stored message, saves the
 * response on it through ChatProvider and passes it to the screen callback. Without a bound
 * message the save is skipped, but the callback still fires.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FeedbackViewHolder extends BaseMessageHolder implements View.OnClickListener {
    private TextView messageText;
    private LinearLayout feedbackLayout;
    private LinearLayout thumbsUpLayout;
    private LinearLayout thumbsDownLayout;
    private ImageView thumbsUpIcon;
    private ImageView thumbsDownIcon;
    private TextView thumbsUpLabel;
    private TextView thumbsDownLabel;
    private ChatMessage message;
    private LinearLayout container;
    private ImageView attachmentImage;
    private ChatScreenCallback listener;
    private ChatEventListener actionListener;

    public FeedbackViewHolder(final View itemView, boolean isSelectionMode, ChatScreenCallback listener, ChatEventListener actionListener) {
        super(itemView, isSelectionMode);
        super.setListener(listener);
        this.listener = listener;
        this.actionListener = actionListener;
        container = itemView.findViewById(R.id.messageContainer);
        // Starts the bubble at the maximum width with wrap-content height (-2 is
        // LayoutParams.WRAP_CONTENT). bind replaces these params for every row.
        container.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), -2));
        attachmentImage = itemView.findViewById(R.id.messageImage);
        messageText = itemView.findViewById(R.id.messageText);
        messageText.setTypeface(UiUtils.getTypeface());
        feedbackLayout = itemView.findViewById(R.id.feedbackLayout);
        thumbsUpLayout = itemView.findViewById(R.id.thumbsUpLayout);
        thumbsDownLayout = itemView.findViewById(R.id.thumbsDownLayout);
        thumbsUpIcon = itemView.findViewById(R.id.thumbsUpIcon);
        thumbsDownIcon = itemView.findViewById(R.id.thumbsDownIcon);
        // Both thumb icons are tinted once here with the same feedbackIconColor, so rebinding
        // never changes their colour.
        thumbsUpIcon.setImageDrawable(ChatUtils.getTintedDrawable(thumbsUpIcon.getContext(), R.drawable.livechat_ic_thumbs_up, ColorUtils.getColor(thumbsUpIcon.getContext(), R.color.feedbackIconColor)));
        thumbsDownIcon.setImageDrawable(ChatUtils.getTintedDrawable(thumbsDownIcon.getContext(), R.drawable.livechat_ic_thumbs_down, ColorUtils.getColor(thumbsDownIcon.getContext(), R.color.feedbackIconColor)));
        thumbsUpLabel = itemView.findViewById(R.id.thumbsUpText);
        thumbsUpLabel.setTypeface(UiUtils.getTypeface());
        thumbsDownLabel = itemView.findViewById(R.id.thumbsDownText);
        thumbsDownLabel.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Builds the shown text in two passes. SpannableUtils.applyFormatting styles the raw string
     * with the body, notice and link colours, with its last flag false. formatBlanks is then
     * applied with a run of underscores, and the result of that pass is returned.
     */
    private SpannableStringBuilder formatText(Context context, String message) {
        int textColor = ColorUtils.getColor(context, R.color.messageTextColor);
        int noticeTextColor = ColorUtils.getColor(context, R.color.messageNoticeTextColor);
        int linkColor = ColorUtils.getColor(context, R.color.messageLinkColor);
        SpannableStringBuilder text = SpannableUtils.applyFormatting(context, new SpannableStringBuilder(message), textColor, noticeTextColor, linkColor, false);
        text = SpannableUtils.formatBlanks(text, "__________");
        return text;
    }

    @Override
    public void bind(ChatBlock blockData, final ChatMessage rowData, boolean isSelectionMode) {
        super.bind(blockData, rowData, isSelectionMode);
        message = rowData;
        boolean hasImage;
        boolean wrapContent = false;

        // The text goes through ChatUtils.decodeText first, so formatting works on the decoded
        // form.
        CharSequence text = formatText(itemView.getContext(), ChatUtils.decodeText(rowData.getText()));
        messageText.setText(text);
        // Leaves room inside the bubble. For example, a maximum width of 600 px with dpToPx(28)
        // returning 56 caps the text at 544 px.
        messageText.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0F));
        BotMessage msgMeta = rowData.getMsgMeta();
        // The image shows only when the meta, its display card and the card's image are all
        // non-null. Any missing link hides the image and counts as no image.
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            attachmentImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(msgMeta.getDisplayCard().getImage(), attachmentImage);
            hasImage = true;
        } else {
            attachmentImage.setVisibility(View.GONE);
            hasImage = false;
        }

        // The feedback row appears when isSelectionMode is true, and only then are the thumb
        // layouts wired to this holder's onClick.
        if (isSelectionMode) {
            thumbsUpLayout.setOnClickListener(this);
            thumbsDownLayout.setOnClickListener(this);
            feedbackLayout.setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.GONE);
            // Wrapping is chosen only when there is no feedback row and no image. For example,
            // selection off with an image keeps the full maximum width, so the image has room.
            wrapContent = !hasImage;
        }

        // Without an image or feedback row the bubble wraps its text
        if (wrapContent) {
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(-2, -2);
            container.setLayoutParams(imgParams);
        } else {
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(getMaxWidth(), -2);
            container.setLayoutParams(imgParams);
        }
        // A new listener is set on every bind, so it captures the current rowData. It sends taps
        // to actionListener.onInfoIconClick and does nothing when that listener is null.
        attachmentImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onInfoIconClick(rowData);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The whole handler is skipped when no ChatScreenCallback was given, so nothing is saved
        // either.
        if (this.listener != null) {
            String feedback = null;
            // The response map always carries type "like". Its value is "true" for thumbs up and
            // "false" for thumbs down, matched by view id. A view matching neither leaves the
            // value absent and feedback null.
            Hashtable<String, String> responded = new Hashtable<>();
            responded.put("type", "like");
            if (view.getId() == thumbsUpLayout.getId()) {
                responded.put("value", "true");
                feedback = ":thumbsup:";
            } else if (view.getId() == thumbsDownLayout.getId()) {
                responded.put("value", "false");
                feedback = ":thumbsdown:";
            }
            // Stores the response on the bound message and persists it through the content
            // resolver before the callback runs.
            if(message != null) {
                message.setRespondedValue(responded);
                ChatProvider.INSTANCE.updateMessage(itemView.getContext().getContentResolver(), message);
            }
            // Called even when message is null, with the thumb code as the text and the same map.
            this.listener.onFormReceived(feedback, responded);
        }
    }
}
