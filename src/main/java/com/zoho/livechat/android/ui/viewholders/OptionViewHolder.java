/*
 * Renders a bot message bubble with formatted text, an optional card image and a row of tappable
 * option chips. bind first calls the base holder's bind, then formats the decoded text and reads
 * the message's display card. A card image shows the icon view. Each card phrase becomes a chip
 * whose tap sends a drop-down form response carrying the phrase text to the chat screen callback.
 * If neither an image nor chips are present, the bubble wraps its content. Otherwise it is tinted
 * and stretched to the holder's maximum width.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The holder's own onClick is empty. Taps are handled by the listeners set on the info icon in
 * bind and on each chip in createOptionView.
 */
public class OptionViewHolder extends BaseMessageHolder implements View.OnClickListener{
    /**
     * Receives chip taps as form responses. The same callback is also handed to the base class
     * through setListener.
     */
    private ChatScreenCallback optionClickListener;
    private ChatEventListener actionListener;

    private ImageView iconView;
    private LinearLayout contentLayout;
    private LinearLayout backgroundLayout;
    private TextView textView;
    private FlowLayout optionsLayout;

    public OptionViewHolder(View view, boolean incoming, ChatScreenCallback listener, ChatEventListener actionListener) {
        super(view, incoming);
        setListener(listener);
        this.optionClickListener = listener;
        this.actionListener = actionListener;

        iconView = view.findViewById(R.id.bot_image);
        contentLayout = view.findViewById(R.id.bot_content_layout);
        contentLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(contentLayout.getContext(), R.color.bot_message_background), UiUtils.dpToPx(12), 0, 0));
        backgroundLayout = view.findViewById(R.id.bot_background_layout);
        textView = view.findViewById(R.id.bot_message_text);
        textView.setTypeface(UiUtils.getTypeface());
        optionsLayout = view.findViewById(R.id.bot_options_layout);
    }

    /**
     * Applies the highlight text, highlight background and link colours through SpannableUtils
     * with the last flag false. The chat list row passes true and no background colour.
     */
    private SpannableStringBuilder buildTitleText(Context context, String title) {
        int bold = ColorUtils.getColor(context, R.color.message_highlight_text);
        int highlight = ColorUtils.getColor(context, R.color.message_highlight_background);
        int normal = ColorUtils.getColor(context, R.color.message_link_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder = SpannableUtils.applyFormatting(context, builder, bold, highlight, normal, false);
        // A marker string of ten underscores is passed to formatBlanks. The list row uses three, so
        // the two are not interchangeable.
        builder = SpannableUtils.formatBlanks(builder, "__________");
        return builder;
    }

    /**
     * Inflates one chip with no parent, then gives its container wrap-content params (-2), a pill
     * background with 20dp corners and a 1.5dp border, and a click handler on its action area.
     */
    private View createOptionView(String name){
        View optionView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.option_item, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);

        LinearLayout optionContainer = optionView.findViewById(R.id.option_container);
        optionContainer.setLayoutParams(params);
        optionContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(optionContainer.getContext(),R.color.option_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(optionContainer.getContext(),R.color.option_border)));

        RelativeLayout actionContainer = optionView.findViewById(R.id.option_action);
        TextView optionTxt = optionView.findViewById(R.id.option_text);
        optionTxt.setTypeface(UiUtils.getTypeface());
        optionTxt.setText(name);
        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response table holds type "drop-down" and the option text as its value. The
                // text is also passed as the first argument to onFormReceived.
                Hashtable buttonResponse = new Hashtable();
                buttonResponse.put("type", "drop-down");
                buttonResponse.put("value", name);
                optionClickListener.onFormReceived(name, buttonResponse);
            }
        });
        return optionView;
    }

    @Override
    public void bind(ChatBlock previous, ChatMessage message, boolean next) {
        super.bind(previous, message, next);

        String formattedText = ChatUtils.decodeText(message.getText());
        SpannableStringBuilder builder = buildTitleText(itemView.getContext(),formattedText);
        textView.setText(builder);
        // The text is capped 28dp narrower than the holder's maximum width.
        textView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // The info listener is reattached on every bind, even when the icon is hidden below.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onInfoIconClick(message);
            }
        });


        BotMessage botMessage = message.getMsgMeta();
        // Stays true only when the message has neither a card image nor any phrases. It then
        // decides the bubble layout at the end of bind.
        boolean bindDefault = true;
        if(botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null){
            bindDefault = false;
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), iconView);
        }else {
            iconView.setVisibility(View.GONE);
        }

        // Previous chips are cleared before adding new ones so recycled rows do not accumulate
        // options or keep them for a message without any. The layout is not hidden when there
        // are no buttons.
        optionsLayout.removeAllViews();
        if(botMessage != null && botMessage.getDisplayCard() != null) {
            ArrayList<Hashtable> buttons = botMessage.getDisplayCard().getPhrases();
            if(buttons != null && buttons.size() > 0) {
                bindDefault = false;
                optionsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < buttons.size(); i++) {
                    // Each phrase table's "text" entry becomes one chip, added in list order.
                    String name = (String) buttons.get(i).get("text");
                    View optionView = createOptionView(name);
                    optionsLayout.addView(optionView);
                }
            }
        }


        // Default bubbles wrap their content in both directions. Card bubbles get the bot message
        // colour as a tint on the background and take the full maximum width.
        if (bindDefault) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            contentLayout.setLayoutParams(params);
        } else {
            backgroundLayout.getBackground().setColorFilter(ColorUtils.getColor(backgroundLayout.getContext(), R.color.bot_message_background), PorterDuff.Mode.SRC_ATOP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), -2);
            contentLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
