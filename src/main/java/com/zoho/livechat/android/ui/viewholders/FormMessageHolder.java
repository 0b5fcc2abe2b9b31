/*
 * Shows a bot message as decoded, highlighted text with an optional card image. When bind is told
 * the message is last and the meta has an input card, it also shows an option button. bind stores
 * the message and picks the container width. A tap on the option row goes to the holder's own
 * onClick, which waits 200 ms and then adds a TimeSlotFragment over the activity content, with the
 * message meta as a string argument. The fragment's form submissions are forwarded to the
 * ChatScreenCallback given at construction.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.host.TimeSlotFragment;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.ui.listeners.FormSubmitListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

/**
 * ViewHolder for messages with an optional image and an option button.
 * <p>
 * The option button opens a fragment that receives the message meta data.
 */
public class FormMessageHolder extends BaseMessageHolder implements View.OnClickListener {

    private int position;
    private LinearLayout contentLayout;
    private LinearLayout optionsLayout;
    private ImageView infoIcon;
    private TextView messageText3;
    private TextView optionText;
    /**
     * Set on each bind and read later by the delayed click runnable, so a tap uses whichever
     * message was bound most recently.
     */
    private ChatMessage message;
    /**
     * Called without a null check when the card image is tapped.
     */
    private ChatEventListener actionListener;
    /**
     * May be null, in which case form submissions are dropped.
     */
    private ChatScreenCallback listener8;

    /**
     * Initializes the FormMessageHolder view with a listener and position
     */
    public FormMessageHolder(View itemView, boolean isIncoming, final ChatScreenCallback mListener, int position, final ChatEventListener actionListener) {
        super(itemView, isIncoming);

        this.listener8 = mListener;
        super.setListener(mListener);
        this.position = position;
        this.actionListener = actionListener;

        contentLayout = itemView.findViewById(R.id.formMessageContainer);

        // Set content width
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);

        infoIcon = itemView.findViewById(R.id.formInfoIcon);

        messageText3 = itemView.findViewById(R.id.formMessageText);
        messageText3.setTypeface(UiUtils.getTypeface());

        optionsLayout = itemView.findViewById(R.id.formOptionLayout);
        Drawable background2 = optionsLayout.getBackground();
        // SRC_ATOP tints the option row background only where the drawable already paints.
        background2.setColorFilter(ColorUtils.getColor(optionsLayout.getContext(), R.color.formOptionBackground), PorterDuff.Mode.SRC_ATOP);

        optionText = itemView.findViewById(R.id.formOptionText);
        optionText.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Applies highlight styling to placeholder text
     */
    private SpannableStringBuilder buildHighlightedText(Context context, String originalText) {
        int highlightTextColor = ColorUtils.getColor(context, R.color.spanHighlightColor);
        int backgroundColor = ColorUtils.getColor(context, R.color.spanBackgroundColor);
        int foregroundColor = ColorUtils.getColor(context, R.color.spanForegroundColor);

        SpannableStringBuilder sb = new SpannableStringBuilder(originalText);
        sb = SpannableUtils.applyFormatting(context, sb, highlightTextColor, backgroundColor, foregroundColor, false);
        // Same span steps as the caption formatting: applyFormatting with the three span colors,
        // then formatBlanks on the ten-underscore run.
        sb = SpannableUtils.formatBlanks(sb, "__________");

        return sb;
    }

    /**
     * Binds the message data to the view elements
     */
    @Override
    public void bind(ChatBlock chatBlock, final ChatMessage message, boolean isLastMessage) {
        super.bind(chatBlock, message, isLastMessage);

        this.message = message;
        final String originalText = message.getText();
        messageText3.setText(buildHighlightedText(itemView.getContext(), ChatUtils.decodeText(originalText)));
        // The text may use the maximum width minus 28 dp; for example, 800 px at density 2 leaves
        // 744 px.
        messageText3.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // Ends up true only when there is no card image and no option row; the container then
        // wraps its content.
        boolean showStandardLayout = false;
        BotMessage botMessage = message.getMsgMeta();

        if (botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null) {
            infoIcon.setVisibility(View.VISIBLE);
            // Loaded with ImageLoader's default display options, unlike the attachment thumbnails.
            ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), infoIcon);
        } else {
            showStandardLayout = true;
            infoIcon.setVisibility(View.GONE);
        }

        infoIcon.setOnClickListener(new View.OnClickListener() {
            /**
             * Notifies the listener that the info icon was clicked
             */
            @Override
            public void onClick(View v) {
                // actionListener must be non-null here, because it is called unchecked.
                actionListener.onInfoIconClick(message);
            }
        });

        // Determine layout width: if options are present use max width, else wrap content when there is no icon
        if (isLastMessage && botMessage != null && botMessage.getInputCard() != null) {
            showStandardLayout = false;
            optionsLayout.setVisibility(View.VISIBLE);
            // A null label falls back to the formOptionDefault string.
            String buttonText = botMessage.getInputCard().getLabel();
            if (buttonText == null) {
                optionText.setText(R.string.formOptionDefault);
            } else {
                optionText.setText(buttonText);
            }

            // The holder handles the tap itself, and onClick checks the view id before acting.
            optionsLayout.setOnClickListener(this);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }

        // For example, a plain reply with no image and no input card wraps; an image card, or a
        // last message with an input card, spans getMaxWidth.
        if (showStandardLayout) {
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(containerParams);
        } else {
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(containerParams);
        }
    }

    /**
     * Handles click on option button
     */
    @Override
    public void onClick(View v) {
        // Only the option row is handled; any other view passed in is ignored.
        if (v.getId() == optionsLayout.getId()) {
            // The runnable runs 200 ms after the tap on a Handler for the tapping thread's looper,
            // and it reads the message field when it runs, not at tap time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The meta's toString() is the fragment's only input, under the key data; the
                    // option row is shown only for a message whose meta was non-null at the latest
                    // bind.
                    String data = message.getMsgMeta().toString();

                    // The row's context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) optionsLayout.getContext();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();

                    TimeSlotFragment fragmentForm = new TimeSlotFragment();
                    // Passes the submitted string and table on unchanged to listener8.
                    fragmentForm.setSlotListener(new FormSubmitListener() {
                        @Override
                        public void onFormSubmit(String string, Hashtable formData) {
                            if (listener8 != null) {
                                listener8.onFormReceived(string, formData);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    fragmentForm.setArguments(bundle);

                    // Adding the fragment over android.R.id.content and putting it on the back
                    // stack lets Back remove it.
                    fragmentManager.beginTransaction()
                            .add(android.R.id.content, fragmentForm)
                            .addToBackStack(null)
                            .commit();
                }
            }, 200);
        }

    }

}
