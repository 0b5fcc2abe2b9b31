/*
 * Renders a bot message card with a formatted title, an optional image and a row of choice chips,
 * and turns the user's taps into form replies sent through ChatScreenCallback.onFormReceived. bind
 * resets the selection state, fills in the title and image and, only for the last message with an
 * input card, builds one chip per option with createOptionView. A chip's click handler either
 * replies at once or toggles its option in one of two selection lists and enables or dims the
 * submit button; onClick then sends the gathered list as a "multiple-select" reply. Hashtable
 * options are tracked with their id in selectedItems and plain strings in selectedOptions, and
 * hasHashtableOptions decides which list the submit sends.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The holder is also the submit button's click listener, and it is registered on submitContainer
 * only while something is selected.
 */
public class OptionsViewHolder extends BaseMessageHolder implements View.OnClickListener {

    private TextView titleView;
    private ImageView iconView;
    private LinearLayout cardContainer;
    private FlowLayout optionsLayout;
    private LinearLayout submitContainer;
    private TextView submitText;
    private ChatScreenCallback chatListener;
    /**
     * Set by the caller: 9 replies on the first tap, 13 also shows the submit button, and any
     * other value still collects selections but leaves the submit button hidden.
     */
    private int optionType;
    /**
     * Texts of selected plain-string options, in tap order, used when the options carry no id.
     */
    private ArrayList<String> selectedOptions = new ArrayList<>();
    /**
     * Selected hashtable options, each stored as a new table with "id" and "text" keys, sent as
     * JSON by onClick.
     */
    private ArrayList<Hashtable<String, String>> selectedItems = new ArrayList<>();
    /**
     * Set during bind when any option is a hashtable; it tells onClick to send selectedItems
     * instead of selectedOptions.
     */
    private boolean hasHashtableOptions = false;
    private ChatEventListener attachmentListener;

    /**
     * Looks up the card's child views once and applies the shared typeface. The chat listener is
     * kept both in the base holder and locally for form replies, and attachmentListener receives
     * taps on the image.
     */
    public OptionsViewHolder(View itemView, boolean isFollower, ChatScreenCallback listener, int optionType, ChatEventListener attachmentListener) {
        super(itemView, isFollower);
        super.setListener(listener);
        this.chatListener = listener;
        this.optionType = optionType;
        this.attachmentListener = attachmentListener;
        cardContainer = itemView.findViewById(R.id.options_card_container);
        cardContainer.setOnClickListener(null);
        iconView = itemView.findViewById(R.id.options_card_image);
        titleView = itemView.findViewById(R.id.options_card_title);
        titleView.setTypeface(UiUtils.getTypeface());
        optionsLayout = itemView.findViewById(R.id.options_card_options);
        submitContainer = itemView.findViewById(R.id.options_submit_container);
        // Tints the submit background drawable with the submit colour using SRC_ATOP, which keeps
        // the drawable's own shape.
        submitContainer.getBackground().setColorFilter(ColorUtils.getColor(submitContainer.getContext(), R.color.submit_button_background), PorterDuff.Mode.SRC_ATOP);
        submitText = itemView.findViewById(R.id.options_submit_text);
        submitText.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Colours the title's inline markup with the message primary, secondary and outgoing text
     * colours through SpannableUtils before the blanks are formatted.
     */
    private SpannableStringBuilder formatTitle(Context mContext, String title) {
        int primaryColor = ColorUtils.getColor(mContext, R.color.message_primary_color);
        int secondaryColor = ColorUtils.getColor(mContext, R.color.message_secondary_color);
        int outgoingTextColor = ColorUtils.getColor(mContext, R.color.message_outgoing_text_color);
        SpannableStringBuilder titlebuilder = SpannableUtils.applyFormatting(mContext, new SpannableStringBuilder(title), primaryColor, secondaryColor, outgoingTextColor, false);
        titlebuilder = SpannableUtils.formatBlanks(titlebuilder, "__________");
        return titlebuilder;
    }

    /**
     * Builds one chip: an outer RelativeLayout wrapping a CardView with 16dp corners, no elevation
     * and a transparent fill, around a LinearLayout at least 42dp wide that holds the label.
     * Colours start in the unselected state, so a rebuilt chip never shows an earlier selection; a
     * maxItems of 0 means no limit.
     */
    private View createOptionView(final String title, final String id, final int maxItems) {

        RelativeLayout optionLayout = new RelativeLayout(optionsLayout.getContext());
        optionLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CardView optionCard = new CardView(optionsLayout.getContext());
        optionCard.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        optionCard.setRadius(UiUtils.dpToPx(16));
        optionCard.setCardElevation(0);
        optionCard.setCardBackgroundColor(Color.TRANSPARENT);

        final LinearLayout mkrOption = new LinearLayout(optionsLayout.getContext());
        mkrOption.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ChatUtils.applyClickEffect(mkrOption);
        mkrOption.setMinimumWidth(UiUtils.dpToPx(42));
        mkrOption.setGravity(Gravity.CENTER_HORIZONTAL);
        // type 9 sends a single choice at once, the other types collect a selection for the submit button
        if (optionType == 9) {
            mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.card_list_option_background));
        } else {
            mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.option_background));
        }
        mkrOption.setClickable(true);
        final TextView optionTextView = new TextView(optionsLayout.getContext());
        optionTextView.setTypeface(UiUtils.getTypeface());
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(UiUtils.dpToPx(12), UiUtils.dpToPx(8), UiUtils.dpToPx(12), UiUtils.dpToPx(8));
        optionTextView.setLayoutParams(lParams);
        optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (optionType == 9) {
            optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.card_list_option_text));
        } else {
            optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.option_text));
        }
        optionTextView.setText(title);
        optionTextView.setTypeface(UiUtils.getTypeface());

        mkrOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Single-choice reply: the chip text is both the visible message and "value", and
                // "id" is added only for hashtable options, so plain-string options send just type
                // and value.
                if (optionType == 9) {
                    if (chatListener != null) {
                        Hashtable<String, String> input = new Hashtable<>();
                        input.put("type", "select");
                        input.put("value", title);

                        if (id != null) {
                            input.put("id", id);
                        }
                        chatListener.onFormReceived(title, input);
                    }
                } else {

                    // With an id the option came from a hashtable and is tracked in selectedItems;
                    // without one it is tracked by its text in selectedOptions.
                    boolean isAdd = true;
                    if (id != null) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            Hashtable<String, String> item = selectedItems.get(i);

                            // Matching is by text, ignoring case, not by id, so options titled
                            // "Yes" and "yes" toggle the same entry.
                            if (item != null && title.equalsIgnoreCase(ChatUtils.toStringValue(item.get("text")))) {
                                selectedItems.remove(i);
                                mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.option_background));
                                optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.option_text));
                                isAdd = false;
                                break;
                            }
                        }

                        // A new pick is refused with a toast once the limit is reached: with
                        // maxItems 2 and two items chosen, a third chip stays unselected, while
                        // maxItems 0 never blocks.
                        if (isAdd) {
                            if (maxItems != 0 && selectedItems.size() == maxItems) {
                                Toast.makeText(optionCard.getContext(), R.string.selection_limit_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                Hashtable<String, String> item = new Hashtable<>();
                                item.put("id", id);
                                item.put("text", title);
                                selectedItems.add(item);
                                mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.option_selected_background));
                                optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.option_selected_text));
                            }
                        }
                        // Submit state follows the list: 38% alpha and no listener when empty,
                        // full alpha with onClick attached once anything is chosen.
                        if (selectedItems.isEmpty()) {
                            submitText.setAlpha(0.38f);
                            submitContainer.setOnClickListener(null);
                        } else {
                            submitText.setAlpha(1f);
                            submitContainer.setOnClickListener(OptionsViewHolder.this);
                        }

                    } else {
                        // contains and remove compare exact strings, so unlike the hashtable
                        // branch, case matters here.
                        if (selectedOptions.contains(title)) {
                            selectedOptions.remove(title);
                            mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.option_background));
                            optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.option_text));
                        } else {
                            if (maxItems != 0 && selectedOptions.size() == maxItems) {
                                Toast.makeText(optionCard.getContext(), R.string.selection_limit_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                selectedOptions.add(title);
                                mkrOption.setBackgroundColor(ColorUtils.getColor(mkrOption.getContext(), R.color.option_selected_background));
                                optionTextView.setTextColor(ColorUtils.getColor(optionTextView.getContext(), R.color.option_selected_text));
                            }
                        }
                        if (selectedOptions.isEmpty()) {
                            submitText.setAlpha(0.38f);
                            submitContainer.setOnClickListener(null);
                        } else {
                            submitText.setAlpha(1f);
                            submitContainer.setOnClickListener(OptionsViewHolder.this);
                        }
                    }
                }
            }
        });
        mkrOption.addView(optionTextView);
        optionCard.addView(mkrOption);
        optionLayout.addView(optionCard);
        return optionLayout;
    }

    /**
     * Runs on every bind, so both lists are cleared first; a recycled holder would otherwise carry
     * choices from another message into the new chips and the submit reply.
     */
    @Override
    public void bind(ChatBlock chatBlock, final ChatMessage message, boolean isLast) {

        super.bind(chatBlock, message, isLast);

        selectedOptions.clear();
        selectedItems.clear();
        hasHashtableOptions = false;

        // Title text
        String msgText = ChatUtils.decodeText(message.getText());
        SpannableStringBuilder spannableString = formatTitle(itemView.getContext(), msgText);
        titleView.setText(spannableString);
        // Keeps the title 28dp narrower than the holder's maximum width.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));

        // Stays true only when neither an image nor options are shown; the card then wraps its
        // content instead of taking the maximum width.
        boolean isIconhide = true;
        BotMessage botMessage = message.getMsgMeta();

        // The image is shown only when the message meta has a display card with an image, and
        // ImageLoader fills iconView from that address.
        if (botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), iconView);
            isIconhide = false;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Set again on every bind so the closure reports the message currently bound.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentListener.onInfoIconClick(message);
            }
        });

        //Options layout
        optionsLayout.setVisibility(View.GONE);
        submitContainer.setVisibility(View.GONE);
        // Chips appear only for the last message and only when it has an input card; earlier
        // messages show just their title, and removeAllViews drops chips from a previous binding.
        if (botMessage != null && isLast && botMessage.getInputCard() != null) {
            optionsLayout.removeAllViews();
            ArrayList optionList = botMessage.getInputCard().getOptions();
            if (optionList != null && optionList.size() > 0) {
                // shown options take the full width, as an icon does
                isIconhide = false;
                optionsLayout.setVisibility(View.VISIBLE);
                // type 13 collects several choices and sends them with the submit button
                if (optionType == 13) {
                    submitContainer.setVisibility(View.VISIBLE);
                    // selectedOptions was cleared at the start of bind, so a new binding starts
                    // with the submit button dimmed and without a listener.
                    if (selectedOptions.isEmpty()) {
                        submitText.setAlpha(0.38f);
                        submitContainer.setOnClickListener(null);
                    } else {
                        submitText.setAlpha(1f);
                        submitContainer.setOnClickListener(OptionsViewHolder.this);
                    }
                }
                // Each entry is either a Hashtable with "text" and "id" keys or a String, and the
                // cast assumes the hashtable values are strings. Every chip gets the input card's
                // max selection as its limit.
                for (int i = 0; i < optionList.size(); i++) {
                    View optionView = null;
                    if (optionList.get(i) instanceof Hashtable) {
                        hasHashtableOptions = true;
                        Hashtable<String, String> item = (Hashtable<String, String>) optionList.get(i);
                        optionView = createOptionView(item.get("text"), item.get("id"), botMessage.getInputCard().getMaxSelection());
                    } else {
                        optionView = createOptionView((String) optionList.get(i), null, botMessage.getInputCard().getMaxSelection());
                    }
                    optionsLayout.addView(optionView);
                }
            }
        }
        // Example: a text-only message with no image and no options wraps to its text, while
        // adding an image or options widens the card to getMaxWidth().
        if (isIconhide) {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardContainer.setLayoutParams(lParams);
        } else {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            cardContainer.setLayoutParams(lParams);
        }
    }

    /**
     * Only the submit container sends a reply: type "multiple-select", the selection serialised by
     * JsonConverter as "value", and the texts joined with ", " as the visible message, so picking
     * "Red" then "Blue" shows "Red, Blue". Nothing is sent when the list is empty or there is no
     * chatListener.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == submitContainer.getId()) {
            if (hasHashtableOptions) {
                if (!selectedItems.isEmpty() && chatListener != null) {
                    Hashtable<String, String> input = new Hashtable<>();
                    input.put("type", "multiple-select");
                    // For hashtable options the JSON carries the id and text tables, while the
                    // visible message is built from their "text" values alone.
                    input.put("value", JsonConverter.toJsonString(selectedItems));

                    ArrayList<String> selectedTexts = new ArrayList<>();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        selectedTexts.add(selectedItems.get(i).get("text"));
                    }
                    String selectedTexts1 = TextUtils.join(", ", selectedTexts);

                    chatListener.onFormReceived(selectedTexts1, input);
                }
            } else {
                if (!selectedOptions.isEmpty() && chatListener != null) {
                    Hashtable<String, String> input = new Hashtable<>();
                    input.put("type", "multiple-select");
                    input.put("value", JsonConverter.toJsonString(selectedOptions));
                    String title = TextUtils.join(", ", selectedOptions);
                    chatListener.onFormReceived(title, input);
                }
            }
        }
    }
}
