/*
 * Renders a bot message that asks for the user's name. It shows styled text, an optional
 * display-card image and, only when bound as the latest message with an input card, an input row
 * with a submit button. TextWatcher callbacks copy each edit into the adapter's metadata table
 * under "value". bind reads that table back to restore the field, and the submit handler checks
 * and sends the stored value, not the field content. Any non-blank name is trimmed and passed to
 * the screen callback with type "name", after which the draft is cleared.
 */
package com.zoho.livechat.android.ui.viewholders;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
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

public class NameFieldHolder extends BaseMessageHolder implements TextWatcher {

    private ImageView icon;
    private TextView titleView;
    private LinearLayout container;
    private LinearLayout inputLayout;
    private EditText inputField;
    private RelativeLayout submitButton;
    private ImageView statusIcon;
    private TextView errorView;
    /**
     * Receives the submitted name through onFormReceived.
     */
    private ChatScreenCallback actionListener;
    /**
     * Notified with the bound message when the display-card image is tapped.
     */
    private ChatEventListener clickListener;
    /**
     * Adapter whose metadata table carries the draft name under "value", shared between bind, the
     * text callbacks and the submit handler.
     */
    private ChatCursorAdapter formStore;

    public NameFieldHolder(View view, boolean fromCursor, ChatScreenCallback actionListener, ChatCursorAdapter formStore, ChatEventListener listener) {
        super(view, fromCursor);
        this.actionListener = actionListener;
        this.formStore = formStore;
        this.clickListener = listener;
        this.container = view.findViewById(R.id.name_card_layout);
        // Initial width only; bind replaces these layout params for every message.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        icon = view.findViewById(R.id.message_image);
        titleView = view.findViewById(R.id.message_text);
        titleView.setTypeface(UiUtils.getTypeface());
        inputField = view.findViewById(R.id.name_input);
        inputField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(inputField.getContext(),  R.color.input_border_color), UiUtils.dpToPx(4), 0, 0));
        inputField.setTypeface(UiUtils.getTypeface());
        inputLayout = view.findViewById(R.id.name_input_layout);
        submitButton = view.findViewById(R.id.submit_button);
        statusIcon = view.findViewById(R.id.submit_icon);
        // The submit icon is tinted once, here, rather than on each bind.
        statusIcon.setColorFilter(ColorUtils.getColor(statusIcon.getContext(),  R.color.submit_icon_color));
        errorView = view.findViewById(R.id.input_error_text);
        errorView.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Formats the decoded text with the option text, border and background colours, then hands it
     * to formatBlanks with a ten-underscore run.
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
        // The text stays 28 dp narrower than the bubble. For example, a 300 px maximum at 2x
        // density gives 244 px.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // Cleared when an image or the form is shown; the final width choice depends on it.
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
        // Rebound each time so the callback always receives the message currently shown by this
        // recycled holder.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameFieldHolder.this.clickListener.onInfoIconClick(chatMessage);
            }
        });

        if (isLastMessage && msgMeta != null && msgMeta.getInputCard() != null) {
            inputLayout.setVisibility(View.VISIBLE);
            inputField.setHint(msgMeta.getInputCard().getPlaceholder());
            // Hides an error a recycled view may still show before the draft is restored.
            errorView.setVisibility(View.GONE);

            Hashtable<String, String> hashtable = formStore.getMetadata();
            String value = hashtable != null ? hashtable.get("value") : null;
            // A non-empty draft is restored ahead of the card's default, keeping text typed before
            // a rebind.
            if (value != null && value.length() > 0) {
                inputField.setText(value);
                // Moves the cursor to the end, for example index 3 for "Ann".
                inputField.setSelection(inputField.getText().toString().length());
            } else if (msgMeta.getInputCard().getValue() != null) {
                hashtable = new Hashtable<>();
                hashtable.put("value", msgMeta.getInputCard().getValue());
                // The default is copied into the draft because submit reads only the draft;
                // otherwise an untouched prefilled name would fail validation.
                formStore.setMetadata(hashtable);
                inputField.setText(msgMeta.getInputCard().getValue());
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // Empties a recycled field when there is neither a draft nor a default.
                inputField.setText(null);
            }

            // Runs after bind returns, via the field's message queue, to request focus and open
            // the keyboard.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });

            GradientDrawable shape = new GradientDrawable();
            float cornerRadius = UiUtils.dpToPx(3);
            // Values are x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the right-hand corners are rounded.
            float[] cornerRadiusArray = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
            shape.setCornerRadii(cornerRadiusArray);

            int color = ColorUtils.getColor(submitButton.getContext(),  R.color.action_color);
            shape.setColor(color);
            ViewCompat.setBackground(submitButton, shape);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hashtable<String, String> hashtable = formStore.getMetadata();
                    String name = hashtable != null ? hashtable.get("value") : null;
                    // The trimmed value must be non-empty. "  Ann " is sent as "Ann", while "   "
                    // or a missing draft shows the error.
                    if (name != null && name.trim().length() > 0) {
                        Hashtable<String, String> hash = new Hashtable<>();
                        hash.put("type", "name");
                        hash.put("value", name.trim());
                        actionListener.onFormReceived(name.trim(), hash);
                        // Clears the draft once the name has been handed on, so the next form
                        // starts fresh.
                        formStore.setMetadata(null);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        // Uses the card's first error string when it has any, and otherwise the
                        // built-in name error text.
                        ArrayList<String> strings = msgMeta.getInputCard().getErrors();
                        if (strings != null && strings.size() > 0) {
                            errorView.setText(String.valueOf(strings.get(0)));
                        } else {
                            errorView.setText(R.string.name_error);
                        }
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
            container.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), WRAP_CONTENT);
            container.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each change stores a fresh table holding the full current text. For example, after
        // typing "A", "n", "n" the draft is "Ann".
        Hashtable<String, String> hashtable = new Hashtable<>();
        hashtable.put("value", charSequence.toString());
        formStore.setMetadata(hashtable);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Editing hides a visible error until the next failed submit.
        errorView.setVisibility(View.GONE);
    }


    /**
     * While detached, field changes, including setText calls, leave the draft and error view
     * untouched.
     */
    public void removeWatcher() {
        inputField.removeTextChangedListener(this);
    }

    /**
     * Must be attached for typed names to reach the draft that submit reads.
     */
    public void addWatcher() {
        inputField.addTextChangedListener(this);
    }


}
