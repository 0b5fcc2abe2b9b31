/*
 * Renders a bot message that asks for a password. It shows styled text and an optional
 * display-card image. On the latest message with an input card, it also shows a password field
 * with a show/hide toggle and a separate submit button. TextWatcher callbacks copy typed text into
 * the adapter's metadata table under "value" so bind can restore it, but submit reads the field
 * directly. A submission passes eight asterisks as the text for the screen callback and puts the
 * real value only in the accompanying table with type "password". The draft is then cleared.
 */
package com.zoho.livechat.android.ui.viewholders;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.Hashtable;

public class PasswordFieldHolder extends BaseMessageHolder implements TextWatcher {

    private ImageView icon;
    private TextView titleView;
    private LinearLayout container;
    private LinearLayout inputLayout;
    private EditText inputField;
    private LinearLayout submitButton;
    private TextView submitText;
    private RelativeLayout visibilityToggle;
    private ImageView visibilityIcon;
    private TextView errorView;
    /**
     * Receives the submission through onFormReceived.
     */
    private ChatScreenCallback actionListener;
    /**
     * Notified with the bound message when the display-card image is tapped.
     */
    private ChatEventListener clickListener;
    /**
     * Adapter whose metadata table keeps the draft under "value"; bind uses it to refill the
     * field.
     */
    private ChatCursorAdapter formStore;

    public PasswordFieldHolder(View view, boolean fromCursor, ChatScreenCallback actionListener, ChatCursorAdapter formStore, ChatEventListener listener) {
        super(view, fromCursor);
        this.actionListener = actionListener;
        this.formStore = formStore;
        this.clickListener = listener;
        this.container = view.findViewById(R.id.password_card_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        icon = view.findViewById(R.id.message_image);
        titleView = view.findViewById(R.id.message_text);
        titleView.setTypeface(UiUtils.getTypeface());
        inputLayout = view.findViewById(R.id.password_input_layout);
        inputField = view.findViewById(R.id.password_input);
        inputField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(inputField.getContext(),  R.color.input_border_color), UiUtils.dpToPx(4), 0, 0));
        inputField.setTypeface(UiUtils.getTypeface());
        submitButton = view.findViewById(R.id.password_submit_button);
        // Tints the submit button's existing background with the input border colour using
        // SRC_ATOP, while its label takes the action colour.
        submitButton.getBackground().setColorFilter(ColorUtils.getColor(submitButton.getContext(),  R.color.input_border_color), PorterDuff.Mode.SRC_ATOP);
        submitText = view.findViewById(R.id.password_submit_text);
        submitText.setTextColor(ColorUtils.getColor(submitButton.getContext(),  R.color.action_color));
        submitText.setTypeface(UiUtils.getBoldTypeface());
        visibilityToggle = view.findViewById(R.id.password_toggle_layout);
        visibilityIcon = view.findViewById(R.id.password_toggle_icon);
        // Initial tint for the toggle icon; the toggle handler applies the same tint again after
        // swapping the drawable.
        visibilityIcon.setColorFilter(ColorUtils.getColor(visibilityIcon.getContext(),  R.color.toggle_icon_color), PorterDuff.Mode.SRC_ATOP);
        errorView = view.findViewById(R.id.input_error_text);
        errorView.setTypeface(UiUtils.getTypeface());
    }


    /**
     * Runs the decoded text through SpannableUtils formatting with the option colours, then
     * formatBlanks with a run of ten underscores.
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
        // Keeps the text 28 dp narrower than the bubble, for example 300 - 56 = 244 px at 2x
        // density.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // Turned false when an image or the form is shown, which selects the container width
        // below.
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
        // Reassigned on every bind so the callback carries the message now shown in this recycled
        // holder.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordFieldHolder.this.clickListener.onInfoIconClick(chatMessage);
            }
        });

        // The submit button is its own view here, so its visibility is switched along with the
        // input row in both branches.
        if (isLastMessage && msgMeta != null && msgMeta.getInputCard() != null) {
            inputLayout.setVisibility(View.VISIBLE);
            inputField.setHint(msgMeta.getInputCard().getPlaceholder());
            submitButton.setVisibility(View.VISIBLE);
            // Hides an error that a recycled view may still show.
            errorView.setVisibility(View.GONE);

            Hashtable<String, String> hashtable = formStore.getMetadata();
            String value = hashtable != null ? hashtable.get("value") : null;
            // Only a stored draft is restored. The card's default value is not used for this
            // field, so with no draft the field starts empty.
            if (value != null && value.length() > 0) {
                inputField.setText(value);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                inputField.setText(null);
            }

            // Reassigned each bind; the handler switches the masking of this holder's field and
            // swaps the icon to match.
            visibilityToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null transformation means the text currently shows in plain form, so a tap
                    // masks it and shows the hidden icon. Otherwise the transformation is removed,
                    // revealing the text and the shown icon.
                    if (inputField.getTransformationMethod() == null) {
                        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Puts the cursor back at the end after the switch, for example index 6
                        // for a six-character entry.
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.chat_ic_password_hidden));
                        visibilityIcon.setColorFilter(ColorUtils.getColor(visibilityIcon.getContext(),  R.color.toggle_icon_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        inputField.setTransformationMethod(null);
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.chat_ic_password_shown));
                        visibilityIcon.setColorFilter(ColorUtils.getColor(visibilityIcon.getContext(),  R.color.toggle_icon_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, not the draft. Any non-empty text, including spaces only,
                    // is accepted and sent untrimmed; an empty field shows the password error.
                    if (inputField != null && inputField.getText() != null && inputField.getText().length() > 0) {
                        Hashtable hash = new Hashtable<>();
                        hash.put("type", "password");
                        hash.put("value", inputField.getText().toString());
                        // The callback's text argument is always eight asterisks, so the real
                        // value travels only in the table under "value".
                        actionListener.onFormReceived("********", hash);
                        // Clears the draft so a later bind does not restore the submitted
                        // password.
                        formStore.setMetadata(null);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.password_error);
                    }
                }
            });
            hideContainer = false;
        } else {
            // Both the input row and the separate submit button are hidden on messages that are
            // not the latest or that lack an input card.
            inputLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the draft with the full current text on each change, for example "pa" then
        // "pas".
        Hashtable<String, String> hashtable = new Hashtable<>();
        hashtable.put("value", s.toString());
        formStore.setMetadata(hashtable);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a visible error until the next empty submit.
        errorView.setVisibility(View.GONE);
    }


    /**
     * Submit reads the field, so detaching does not block submission; it only stops the draft and
     * the error hiding from following edits.
     */
    public void removeWatcher() {
        inputField.removeTextChangedListener(this);
    }

    /**
     * Lets edits update the draft that bind restores and hide any shown error.
     */
    public void addWatcher() {
        inputField.addTextChangedListener(this);
    }


}
