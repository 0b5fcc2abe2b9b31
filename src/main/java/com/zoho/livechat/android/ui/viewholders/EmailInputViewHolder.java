/*
 * Shows a bot message with styled text, an optional display-card image and, when the message is an
 * active form with an input card, a text field with a submit button that accepts a web address.
 * The typed text is kept in the adapter's shared metadata, not in the holder, so bind can restore
 * it when a recycled view is bound again. onTextChanged writes each edit into that metadata. The
 * submit listener reads it back, checks it against the platform web-URL pattern and passes it to
 * the screen callback. addWatcher and removeWatcher attach and detach the holder as the field's
 * text watcher.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.adapters.ChatCursorAdapter;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Binds a bot form message that asks for a web address (input type "url"). The typed text lives in
 * the adapter's shared metadata under "value".
 */
public class EmailInputViewHolder extends BaseMessageHolder implements TextWatcher {
    /**
     * Outer bubble container; bind sets its width to either the maximum bubble width or
     * wrap-content.
     */
    private LinearLayout inputContainer;
    private ImageView avatarImage;
    private TextView titleView;
    private EditText phoneInput;
    private LinearLayout inputLayout;
    private RelativeLayout submitButton;
    private ChatScreenCallback contactListener;
    /**
     * Adapter whose metadata table is the only store of the typed value between binds.
     */
    private ChatCursorAdapter formState;
    private ChatEventListener chatListener;
    private TextView hintText;

    public EmailInputViewHolder(View itemView, boolean showReceiverImage, ChatScreenCallback contactListener, ChatCursorAdapter formState, ChatEventListener chatListener) {
        super(itemView, showReceiverImage);
        this.contactListener = contactListener;
        this.formState = formState;
        this.chatListener = chatListener;
        inputContainer = (LinearLayout) itemView.findViewById(R.id.container_email_input);
        // Starts at the maximum bubble width; bind may later switch it to wrap-content.
        inputContainer.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        avatarImage = itemView.findViewById(R.id.avatar_img);

        titleView = (TextView) itemView.findViewById(R.id.text_msg);
        titleView.setTypeface(UiUtils.getTypeface());

        phoneInput = (EditText) itemView.findViewById(R.id.input_email);
        phoneInput.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(phoneInput.getContext(), R.color.livechat_input_field_background_color), UiUtils.dpToPx(4.0F), 0, 0));
        phoneInput.setTypeface(UiUtils.getTypeface());

        inputLayout = (LinearLayout) itemView.findViewById(R.id.email_input_field);
        submitButton = (RelativeLayout) itemView.findViewById(R.id.input_submit);
        hintText = (TextView) itemView.findViewById(R.id.form_hint);
        hintText.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Wraps the message in a span builder, applies formatting with the chat text, link and
     * selection colours, and returns the result of formatBlanks called with a run of ten
     * underscores.
     */
    private SpannableStringBuilder buildStyledText(Context context, String message) {
        int textColor = ColorUtils.getColor(context, R.color.livechat_chat_message_text_color);
        int linkColor = ColorUtils.getColor(context, R.color.livechat_chat_message_link_color);
        int selectedColor = ColorUtils.getColor(context, R.color.livechat_chat_message_background_color_2);

        SpannableStringBuilder spannableMessage = new SpannableStringBuilder(message);
        spannableMessage = SpannableUtils.applyFormatting(context, spannableMessage, textColor, linkColor, selectedColor, false);
        return SpannableUtils.formatBlanks(spannableMessage, "__________");
    }

    /**
     * Same rule as the phone form: the first option overrides the default URL-required text.
     * botMsg must have an input card.
     */
    private void updateRequiredHint(boolean showRequired, final BotMessage botMsg) {
        if (showRequired) {
            hintText.setVisibility(View.VISIBLE);
            ArrayList options = botMsg.getInputCard().getOptions();
            if (options != null && options.size() > 0) {
                hintText.setText(String.valueOf(options.get(0)));
            } else {
                hintText.setText(R.string.livechat_form_required_hint_email);
            }
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(ChatBlock block, final ChatMessage message, final boolean isForm) {
        super.bind(block, message, isForm);
        String text = ChatUtils.decodeText(message.getText());
        titleView.setText(buildStyledText(itemView.getContext(), text));
        // Keeps the title 28dp narrower than the bubble's maximum width.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0F));
        int InputContainerSize = 0, displayCardSize = 0;
        final BotMessage botMsg = message.getMsgMeta();
        // A null at any step of the message, display card or image chain hides the image, and
        // displayCardSize = 1 records that no image is shown for the width rule at the end.
        if (botMsg == null || botMsg.getDisplayCard() == null || botMsg.getDisplayCard().getImage() == null) {
            avatarImage.setVisibility(View.GONE);
            displayCardSize = 1;
        } else {
            avatarImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(botMsg.getDisplayCard().getImage(), avatarImage);
        }

        // Set again on every bind so the listener holds the message bound now, not one left over
        // from an earlier use of this recycled holder.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatListener.onInfoIconClick(message);
            }
        });
        if (isForm && botMsg != null && botMsg.getInputCard() != null) {
            this.inputLayout.setVisibility(View.VISIBLE);
            phoneInput.setHint(botMsg.getInputCard().getPlaceholder());

            // Restore order: a non-empty stored value wins. Otherwise the input card's default
            // value is copied into metadata, so a submit with no edits still finds it, and is
            // shown. Otherwise the field is cleared.
            Hashtable<String, String> metadata = formState.getMetadata();
            String phoneNumber = null;
            if (metadata != null) {
                phoneNumber = metadata.get("value");
            }

            if (phoneNumber != null && phoneNumber.length() > 0) {
                phoneInput.setText(phoneNumber);
                // Moves the cursor to the end of the restored text.
                phoneInput.setSelection(phoneInput.getText().toString().length());
            } else {
                if (botMsg.getInputCard().getValue() != null) {
                    Hashtable<String, String> newMetaData = new Hashtable<>();
                    newMetaData.put("value", botMsg.getInputCard().getValue());
                    formState.setMetadata(newMetaData);
                    phoneInput.setText(botMsg.getInputCard().getValue());
                    phoneInput.setSelection(phoneInput.getText().toString().length());
                } else {
                    phoneInput.setText(null);
                }
            }
            // Posted so that focus and the keyboard request run after this bind pass on the UI
            // thread, not during it.
            phoneInput.post(new Runnable() {
                @Override
                public void run() {
                    phoneInput.requestFocus();
                            ChatUtils.showKeyboard(phoneInput.getContext());
                }
            });
            // An empty field counts as valid, so a fresh form shows no hint. Restored text that
            // fails the URL pattern shows the hint at once.
            String email = phoneInput.getText().toString().trim();
            boolean isValid = true;
            if (email.length() > 0) {
                isValid = Patterns.WEB_URL.matcher(email).matches();
            }
            updateRequiredHint(!isValid, botMsg);
            GradientDrawable shape = new GradientDrawable();
            float rounded = UiUtils.dpToPx(3.0F);
            // Radii come in pairs: top-left, top-right, bottom-right, bottom-left. Only the right
            // corners are rounded.
            shape.setCornerRadii(new float[] { 0, 0, rounded, rounded, rounded, rounded, 0, 0 });
            shape.setColor(ColorUtils.getColor(submitButton.getContext(), R.color.livechat_rate_bot));
            ViewCompat.setBackground(submitButton, shape);
            // Reads the value from metadata rather than from the EditText, so text counts only if
            // it reached metadata through onTextChanged or the default-value path. A match sends
            // the trimmed text tagged "url" and clears metadata. Blank or non-matching text shows
            // the hint.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Hashtable<String, String> metadata = formState.getMetadata();
                    String phoneNumber = null;
                    if (metadata != null) {
                        phoneNumber = metadata.get("value");
                    }
                    boolean isValid = false;
                    if (phoneNumber != null && phoneNumber.trim().length() > 0) {
                        isValid = Patterns.WEB_URL.matcher(phoneNumber).matches();
                        if (isValid) {
                            Hashtable<String, String> emailHash = new Hashtable<>();
                            emailHash.put("type", "url");
                            emailHash.put("value", phoneNumber.trim());
                            contactListener.onFormReceived(phoneNumber.trim(), emailHash);
                            formState.setMetadata(null);
                        }
                    }
                    if (!isValid) {
                        updateRequiredHint(true, botMsg);
                    }
                }
            });
        } else {
            this.inputLayout.setVisibility(View.GONE);
            // Example: a non-form message with no image gives 1, so the container wraps its
            // content. With an image it gives 0 and keeps the maximum width. When the input is
            // shown the value stays 0.
            InputContainerSize = displayCardSize;
        }
        // Wrap the container only when there is neither an image nor an input field
        if (InputContainerSize != 0) {
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputContainer.setLayoutParams(inputParams);
        } else {
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            inputContainer.setLayoutParams(inputParams);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Replaces the whole table, so the map holds only "value", set to the field's full text
        // after each change.
        Hashtable<String, String> metadata = new Hashtable<>();
        metadata.put("value", charSequence.toString());
        formState.setMetadata(metadata);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit hides the hint until the next failed check shows it again.
        hintText.setVisibility(View.GONE);
    }

    public void removeWatcher() {
        phoneInput.removeTextChangedListener(this);
    }

    /**
     * bind calls setText, so while the watcher is attached that text is also written into the
     * shared metadata through onTextChanged.
     */
    public void addWatcher() {
        phoneInput.addTextChangedListener(this);
    }
}
