/*
 * Renders a bot chat message that asks for an email address. It shows the decoded, styled message
 * text and an optional display-card image. Only on the latest message that carries an input card,
 * it also shows an input field and a submit button. The TextWatcher callbacks copy typed text into
 * the adapter's metadata table under "value", and the submit handler validates that stored draft
 * rather than the field itself, so typing only reaches a submission while the watcher is attached
 * through addWatcher. A valid address goes to the screen callback trimmed, and the draft is then
 * cleared.
 */
package com.zoho.livechat.android.ui.viewholders;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.adapters.ChatCursorAdapter;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class EmailFieldHolder extends BaseMessageHolder implements TextWatcher {

    private ImageView icon;
    private TextView titleView;
    private LinearLayout container10;
    private LinearLayout inputLayout;
    private EditText inputField;
    private RelativeLayout submitButton;
    private TextView errorView;
    /**
     * Receives the accepted address through onFormReceived, together with a table tagged with type
     * "email".
     */
    private ChatScreenCallback actionListener;
    /**
     * Notified with the bound message whenever the display-card image is tapped.
     */
    private ChatEventListener clickListener;
    /**
     * Adapter whose metadata table holds the draft input under the key "value". It is read in bind
     * and on submit, and it is replaced on every text change.
     */
    private ChatCursorAdapter formStore;

    public EmailFieldHolder(View view, boolean fromCursor, ChatScreenCallback actionListener, ChatCursorAdapter formStore, ChatEventListener listener) {
        super(view, fromCursor);
        this.actionListener = actionListener;
        this.formStore = formStore;
        this.clickListener = listener;
        this.container10 = view.findViewById(R.id.email_card_layout);
        // Starts at the maximum bubble width; bind sets the width again for each message it shows.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), WRAP_CONTENT);
        container10.setLayoutParams(layoutParams);
        icon = view.findViewById(R.id.message_image);
        titleView = view.findViewById(R.id.message_text);
        titleView.setTypeface(UiUtils.getTypeface());
        inputField = view.findViewById(R.id.email_input);
        inputField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(inputField.getContext(),  R.color.input_border_color), UiUtils.dpToPx(4), 0, 0));
        inputField.setTypeface(UiUtils.getTypeface());
        inputLayout = view.findViewById(R.id.email_input_layout);
        submitButton = view.findViewById(R.id.submit_button);
        errorView = view.findViewById(R.id.input_error_text);
        errorView.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Applies SpannableUtils formatting with the option text, border and background colours, then
     * passes the result to formatBlanks with a run of ten underscores.
     */
    private SpannableStringBuilder styleText(Context context, String input) {
        int optionBgColor = ColorUtils.getColor(context,  R.color.option_background_color);
        int optionColor = ColorUtils.getColor(context,  R.color.option_text_color);
        int optionTborderColor =  ColorUtils.getColor(context, R.color.option_border_color);
        return SpannableUtils.formatBlanks(SpannableUtils.applyFormatting(context, new SpannableStringBuilder(input), optionColor, optionTborderColor, optionBgColor, false), "__________");
    }

    @Override
    public void bind(ChatBlock chatBlock, final ChatMessage chatMessage, boolean isLastMessage) {
        super.bind(chatBlock, chatMessage, isLastMessage);
        CharSequence text = styleText(itemView.getContext(), ChatUtils.decodeText(chatMessage.getText()));
        titleView.setText(text);
        // Keeps the text 28 dp narrower than the bubble. For example, a 300 px maximum on a 2x
        // density screen leaves 300 - 56 = 244 px for the text.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // Set to false once an image or the input form is shown; it picks the container width at
        // the end of bind.
        boolean hideContainer = true;
        final BotMessage msgMeta = chatMessage.getMsgMeta();
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            String iconPath = msgMeta.getDisplayCard().getImage();
            icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(iconPath, icon);
            hideContainer = false;
        } else {
            icon.setVisibility(View.GONE);
        }
        // Set on every bind, even when the icon is hidden, so a recycled holder reports the
        // message it currently shows.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFieldHolder.this.clickListener.onInfoIconClick(chatMessage);
            }
        });

        // The input form is shown only on the chat's latest message (isLastMessage) when it carries
        // an input card. Otherwise the form is hidden and no submit handler is attached.
        if (isLastMessage && msgMeta != null && msgMeta.getInputCard() != null) {
            inputLayout.setVisibility(View.VISIBLE);
            inputField.setHint(msgMeta.getInputCard().getPlaceholder());
            // A non-empty stored draft takes priority over the card's default value, so text typed
            // earlier comes back when the row is bound again.
            Hashtable<String, String> hashtable = formStore.getMetadata();
            String value = hashtable != null ? hashtable.get("value") : null;
            if (value != null && value.length() > 0) {
                inputField.setText(value);
                inputField.setSelection(inputField.getText().toString().length());
            } else if (msgMeta.getInputCard().getValue() != null) {
                // The default is also written into the draft because the submit handler reads only
                // the draft. Without this step, submitting an untouched prefilled field would be
                // rejected.
                hashtable = new Hashtable<>();
                hashtable.put("value", msgMeta.getInputCard().getValue());
                formStore.setMetadata(hashtable);
                inputField.setText(msgMeta.getInputCard().getValue());
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // Clears any text a recycled view still holds from an earlier message.
                inputField.setText(null);
            }

            // Posted to the view's message queue, so focus and the keyboard are requested after
            // bind has returned.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });
            String inputText = inputField.getText().toString().trim();
            // Only non-empty text that fails the pattern shows an error; an empty field shows
            // none. This runs after setText, so an attached watcher's afterTextChanged, which
            // hides the error, cannot undo the result.
            showError(inputText.length() > 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(inputText).matches(), msgMeta);

            GradientDrawable shape = new GradientDrawable();
            float cornerRadius = UiUtils.dpToPx(3);
            // Radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Only the two right corners get the 3 dp rounding, and the left side stays
            // square.
            float[] cornerRadiusArray = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
            shape.setCornerRadii(cornerRadiusArray);

            int color = ColorUtils.getColor(submitButton.getContext(),  R.color.action_color);
            shape.setColor(color);
            ViewCompat.setBackground(submitButton, shape);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hashtable<String, String> hashtable = formStore.getMetadata();
                    // The stored draft, not the field content, is what gets validated and sent.
                    String name = hashtable != null ? hashtable.get("value") : null;
                    if (name != null && name.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(name.trim()).matches()) {
                        Hashtable<String, String> hash = new Hashtable<>();
                        hash.put("type", "email");
                        hash.put("value", name.trim());
                        actionListener.onFormReceived(name.trim(), hash);
                        // Clears the draft so a later form does not start with this address.
                        formStore.setMetadata(null);
                    } else {
                        // msgMeta is captured from the bind that set this listener, so the error
                        // text comes from that message's input card.
                        showError(true, msgMeta);
                    }
                }
            });
            hideContainer = false;
        } else {
            inputLayout.setVisibility(View.GONE);
        }

        // Full width when an image or the input form is shown
        if (hideContainer) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            container10.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), WRAP_CONTENT);
            container10.setLayoutParams(layoutParams);
        }
    }

    /**
     * When shown, the error displays the card's first error string if it has any, otherwise the
     * built-in email error text. botMessage and its input card must be non-null when show is true;
     * both calls in bind meet that.
     */
    private void showError(boolean show, BotMessage botMessage) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            ArrayList<String> strings = botMessage.getInputCard().getErrors();
            if (strings != null && strings.size() > 0) {
                errorView.setText(String.valueOf(strings.get(0)));
            } else {
                errorView.setText(R.string.email_error);
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the draft with a new table holding the whole current text on every change. For
        // example, typing "b" after "a" stores "ab".
        Hashtable<String, String> hashtable = new Hashtable<>();
        hashtable.put("value", s.toString());
        formStore.setMetadata(hashtable);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a visible validation error until the next submit or bind.
        errorView.setVisibility(View.GONE);
    }


    /**
     * While detached, edits and setText calls on the field no longer update the draft or hide the
     * error.
     */
    public void removeWatcher() {
        inputField.removeTextChangedListener(this);
    }

    /**
     * Needed for typed text to reach the draft that the submit handler validates.
     */
    public void addWatcher() {
        inputField.addTextChangedListener(this);
    }
}
