/*
 * Renders one chat message row in a RecyclerView, in either a received or a sent layout fixed at
 * construction. The constructor looks up every child view once, and bind resets the optional
 * sections (options list, flow chips, action card, preview) before filling the row from a
 * ChatMessage. Received rows load an avatar through loadImage and, on the last row only, may show
 * an action button, a department list, choice chips or suggestion chips. Sent rows show delivery
 * status instead. Chips appear either in a wrapping FlowLayout or in a horizontal list driven by
 * the three inner adapters, and every click goes to the ChatScreenCallback passed to setListener.
 * bottomMargin, the listener and the avatar view's visibility are read during bind, so their
 * setters need to run before bind.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.ui.listeners.CompletionListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.DepartmentHelper;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;
import com.zoho.livechat.android.utils.FormStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Holder state is split between views found once in the constructor and per-row settings
 * (listener, bottom margin, selection) that the adapter sets from outside; bind rewrites layout
 * params each time because recycled holders keep whatever the previous message left.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    /**
     * Chooses the branch bind takes and the side the margins sit on; it never changes after
     * construction.
     */
    boolean incoming;
    private RelativeLayout container;
    private ImageView attachmentImage;
    private RelativeLayout imageLayout;
    private LinearLayout timeContainer;
    private TextView timeText;
    private LinearLayout messageContainer;
    private TextView messageText;
    /**
     * May be null; every click handler checks it first, so taps made before setListener are
     * ignored.
     */
    private ChatScreenCallback listener;
    private RecyclerView optionsRecycler;
    /**
     * Created once and handed to optionsRecycler on each bind that shows the horizontal list.
     */
    private LinearLayoutManager optionsLayoutManager;
    /**
     * Used instead of optionsRecycler when the suggestion layout setting is "VERTICAL"; bind
     * clears its children before adding new ones.
     */
    private FlowLayout flowLayout;
    private CardView cardView;
    private LinearLayout actionLayout;
    private RelativeLayout actionButton;
    private TextView actionText;
    private RelativeLayout previewLayout;
    private ImageView previewImage;
    private LinearLayout statusLayout;
    private TextView statusText;
    private ImageView errorIcon;
    /**
     * Defaults to 0 and is applied to the outer container at the start of bind.
     */
    private int bottomMargin;

    /**
     * Only stored and returned here; nothing in this class reads it while binding.
     */
    private boolean selected;

    BaseMessageHolder(View v, boolean incoming) {
        super(v);
        this.incoming = incoming;

        // Views and typefaces are resolved once per holder rather than on every bind, since
        // holders are reused across many messages.
        container = v.findViewById(R.id.inflatedBlocks_message_container);
        attachmentImage = v.findViewById(R.id.chat_message_attachmentImage);
        imageLayout = v.findViewById(R.id.message_container_imageLayout);
        timeContainer = v.findViewById(R.id.chat_message_timeContainer);
        timeText = v.findViewById(R.id.chat_message_date);
        timeText.setTypeface(UiUtils.getTypeface());
        messageContainer = v.findViewById(R.id.chat_message_container);
        messageText = v.findViewById(R.id.chat_message);
        messageText.setTypeface(UiUtils.getTypeface());
        optionsRecycler = v.findViewById(R.id.chat_message_options);
        optionsLayoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
        flowLayout = v.findViewById(R.id.chat_message_flowLayout);
        // Replaces the flow layout's XML params with match-parent width and a 15dp bottom gap
        // below the chips.
        LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flowParams.setMargins(0, 0, 0, UiUtils.dpToPx(15));
        flowLayout.setLayoutParams(flowParams);
        cardView = v.findViewById(R.id.chat_message_cardview);
        actionLayout = v.findViewById(R.id.chat_message_actionLayout);
        actionButton = v.findViewById(R.id.chat_message_action);
        actionText = v.findViewById(R.id.chat_message_actionText);
        actionText.setTypeface(UiUtils.getTypeface());
        previewLayout = v.findViewById(R.id.chat_message_previewLayout);
        previewImage = v.findViewById(R.id.chat_message_previewImage);
        statusLayout = v.findViewById(R.id.chat_message_statusLayout);
        statusText = v.findViewById(R.id.chat_message_statusText);
        statusText.setTypeface(UiUtils.getTypeface());
        errorIcon = v.findViewById(R.id.chat_message_error);
    }

    /**
     * Width cap in pixels; chip text in the flow layout is limited to this minus 10dp, so 260dp.
     */
    public int getMaxWidth() {
        return UiUtils.dpToPx(270);
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public ImageView getErrorIcon(){
        return errorIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isIncoming(){
        return incoming;
    }

    /**
     * Only incoming rows have an avatar.
     */
    public boolean showsAvatar() {
        return incoming;
    }

    public void bind(ChatBlock block, ChatMessage frFinder3Message, boolean last) {
        // Recycled holders may still show the previous message's options, card or preview, so
        // every optional section is hidden before the branches below turn back on only what this
        // message needs.
        optionsRecycler.setVisibility(View.GONE);
        flowLayout.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Only the bottom margin from setBottomMargin is kept. On API 17 and above the start and
        // end margins are zeroed too, because relative margins, when set, take precedence over
        // left and right.
        containerParams.setMargins(0, 0, 0, bottomMargin);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            containerParams.setMarginStart(0);
            containerParams.setMarginEnd(0);
        }
        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) timeContainer.getLayoutParams();
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
        if (incoming) {
            // Runs only for received rows, and does nothing unless the avatar view is already
            // visible.
            loadImage(frFinder3Message);
            messageText.setVisibility(View.VISIBLE);
            // Text is the localized display name turned into a Spannable through CacheManager.
            Spannable messageSpannable = CacheManager.getInstance().getSpannable(ChatUtils.getLocalized(frFinder3Message.getDname()));
            messageText.setText(messageSpannable);
            // Same test loadImage uses to show the agent icon: there is an attachment URL and the
            // sender id begins with "$"; such rows get red text.
            if (frFinder3Message.getMsgMeta() != null && frFinder3Message.getMsgMeta().getAttachmentUrl() != null && frFinder3Message.getSender() != null && frFinder3Message.getSender().startsWith("$")) {
                messageText.setTextColor(Color.RED);
            } else {
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_received_text));
            }
            // The left indent is 10dp. When avatars are enabled it becomes 50dp (10 +
            // 40), and the message row and time row share it so they stay aligned.
            int margin = UiUtils.dpToPx(10);
            if(ChatUtils.isAvatarEnabled()) {
                margin += UiUtils.dpToPx(40);
            }
            // The message row gets 4dp below it and the time row 4dp above it, so the two sit 8dp
            // apart under the shared indent.
            messageParams.setMargins(margin, 0, 0, UiUtils.dpToPx(4));
            timeParams.setMargins(margin, UiUtils.dpToPx(4), 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                messageParams.setMarginStart(margin);
                messageParams.setMarginEnd(0);
                timeParams.setMarginStart(margin);
                timeParams.setMarginEnd(0);
            }

            // Worked example: a display name of 30 chars is capped at 18, and a time such as
            // "09:15 AM" from "hh:mm a" is 8 chars, so availableLength is 18 + 8 - 5 = 21. A
            // 12-char sender name then fits, and the time row's margins become 0, 0, 0, 70 in raw
            // pixels. This replaces the left indent and top gap set above.
            if (frFinder3Message.getMeta() != null && frFinder3Message.getMeta().getSenderType() != 0){
                int lengthOfDname = frFinder3Message.getDname().length()<=18?frFinder3Message.getDname().length():18;
                String time =  new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(frFinder3Message.getSentTime());
                // Falls back to ChatUtils.getDefaultName for the sender type when the meta name is
                // null or empty.
                String name = frFinder3Message.getMeta().getSenderName()!=null && frFinder3Message.getMeta().getSenderName().length()>0 ? frFinder3Message.getMeta().getSenderName(): ChatUtils.getDefaultName(timeText.getContext(), frFinder3Message.getMeta().getSenderType());
                int timeLength = time.length();
                int subval = 5;
                int availableLength = (lengthOfDname + timeLength) - subval;
                // Pull the time row up when the sender name is short enough
                if(name.length() <= availableLength){
                    timeParams.setMargins(0, 0, 0, 70);
                }
            }

            // Interactive content is shown only on the last row, when a block exists with status
            // other than 4, the message has msgMeta and its type is not 23; every other row shows
            // just text and time.
            if (block != null && block.getStatus() != 4 && last && frFinder3Message.getMsgMeta() != null && frFinder3Message.getType() != 23) {
                // Agent-option messages take exactly one of three routes, checked in order: an
                // action card when actions are enabled and there are no choices, then a department
                // list when suggestions exist, then choice chips.
                if (frFinder3Message.getMsgMeta().isAgentOptions()) {
                    if (frFinder3Message.getMsgMeta().isActionEnabled() && frFinder3Message.getMsgMeta().getChoices() == null) {
                        cardView.setVisibility(View.VISIBLE);
                        // Pill-shaped background with a 20dp corner radius and a 1.5dp border, the
                        // same shape the chips below use.
                        actionLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(actionLayout.getContext(), R.color.action_button_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(cardView.getContext(), R.color.action_border)));
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    // The action card here only asks the screen to refresh; it
                                    // sends no payload.
                                    listener.onRefresh();
                                }
                            }
                        });
                    } else if (frFinder3Message.getMsgMeta().getSuggestions() != null) {
                        // The suggestion entries themselves are not read on this route; their
                        // presence makes the row list departments from DepartmentHelper, and an
                        // empty department list shows nothing.
                        final ArrayList<Agent> agents = DepartmentHelper.getDepartments(false, null);
                        if (agents.size() > 0) {
                            // A "VERTICAL" setting (case-insensitive) builds wrapping chips by
                            // hand; any other value uses the horizontal RecyclerView.
                            if("VERTICAL".equalsIgnoreCase(ColorUtils.getSuggestionLayout(container.getContext()))) {
                                flowLayout.setVisibility(View.VISIBLE);
                                // Clearing first keeps a reused holder from piling chips from
                                // earlier binds on top of the new ones.
                                flowLayout.removeAllViews();
                                for (int i = 0; i < agents.size(); i++) {
                                    final Agent agent = agents.get(i);
                                    // Inflated with no parent, so the root's XML layout params are
                                    // not applied; params2 supplies wrap-content size with a 6dp
                                    // gap to the right and below each chip.
                                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.chat_item_option, null);
                                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    params2.setMargins(UiUtils.dpToPx(0), UiUtils.dpToPx(0), UiUtils.dpToPx(6), UiUtils.dpToPx(6));
                                    LinearLayout optionLayout = view.findViewById(R.id.chat_message_option_container);
                                    optionLayout.setLayoutParams(params2);
                                    optionLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(optionLayout.getContext(), R.color.chat_header_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(optionLayout.getContext(), R.color.divider)));
                                    // Local name shadows the container field; the tap target is
                                    // the inner option layout, not the whole inflated view.
                                    LinearLayout container = view.findViewById(R.id.chat_message_option_layout);
                                    View indicator = view.findViewById(R.id.chat_message_option_indicator);
                                    GradientDrawable shape = new GradientDrawable();
                                    shape.setShape(GradientDrawable.OVAL);
                                    // Free agents get a yellow dot and the rest a green one,
                                    // matching OptionAdapter.
                                    if (agent.isFree()) {
                                        shape.setColor(ColorUtils.getColor(indicator.getContext(), R.color.indicator_yellow));
                                    } else {
                                        shape.setColor(ColorUtils.getColor(indicator.getContext(), R.color.indicator_green));
                                    }
                                    ViewCompat.setBackground(indicator, shape);
                                    final TextView name = view.findViewById(R.id.chat_message_option_name);
                                    // getLocalized may return null, in which case the raw name is
                                    // shown.
                                    String nm = ChatUtils.getLocalized(agent.getName());
                                    if (nm != null) {
                                        name.setText(nm);
                                    } else {
                                        name.setText(agent.getName());
                                    }
                                    flowLayout.addView(view);
                                    // agent is a final per-iteration local, so each chip reports
                                    // its own department when tapped.
                                    container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener != null) {
                                                listener.onAgentSelected(agent);
                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                // The 44dp left padding indents the first chip, and turning off
                                // clipToPadding lets chips scroll through that padded area instead
                                // of being cut at it.
                                optionsRecycler.setVisibility(View.VISIBLE);
                                optionsRecycler.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                                optionsRecycler.setClipToPadding(false);
                                optionsRecycler.setLayoutManager(optionsLayoutManager);
                                // A new adapter is built on every bind, so the list always
                                // reflects the current department snapshot.
                                optionsRecycler.setAdapter(new OptionAdapter(agents));
                            }
                        }
                    } else if (frFinder3Message.getMsgMeta().getChoices() != null) {
                        // Choices go to ChipAdapter, which casts each entry to String.
                        final ArrayList choices = frFinder3Message.getMsgMeta().getChoices();
                        if (choices != null) {
                            optionsRecycler.setVisibility(View.VISIBLE);
                            optionsRecycler.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                            optionsRecycler.setClipToPadding(false);
                            optionsRecycler.setLayoutManager(optionsLayoutManager);
                            optionsRecycler.setAdapter(new ChipAdapter(choices));
                        }
                    }
                } else {
                    // For other messages, suggestions and the skip action are checked
                    // independently, so both can appear on the same row.
                    if (frFinder3Message.getMsgMeta().getSuggestions() != null) {
                        final ArrayList options = frFinder3Message.getMsgMeta().getSuggestions();
                        // An empty suggestion list shows no chips.
                        if (options.size() > 0) {

                            if("VERTICAL".equalsIgnoreCase(ColorUtils.getSuggestionLayout(container.getContext()))) {
                                flowLayout.setVisibility(View.VISIBLE);
                                flowLayout.removeAllViews();
                                for (int i = 0; i < options.size(); i++) {
                                    String title = "";
                                    String id = "";
                                    // A suggestion is either a Hashtable with "text" and "id" keys
                                    // or a plain value converted to text; for plain values id
                                    // stays empty.
                                    if(options.get(i) instanceof Hashtable){
                                        Hashtable hashtable = (Hashtable) options.get(i);
                                        title = ChatUtils.toStringValue(hashtable.get("text"));
                                        id = ChatUtils.toStringValue(hashtable.get("id"));
                                    } else {
                                        title = ChatUtils.toStringValue(options.get(i));
                                    }

                                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.chat_item_chip, null);
                                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    LinearLayout chipLayout = view.findViewById(R.id.chat_message_chip_container);
                                    chipLayout.setLayoutParams(params2);
                                    chipLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(chipLayout.getContext(), R.color.chip_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(chipLayout.getContext(), R.color.chip_border)));
                                    RelativeLayout container = view.findViewById(R.id.chat_message_chipLayout);
                                    final TextView chip = view.findViewById(R.id.chat_message_chip_text);
                                    chip.setTypeface(UiUtils.getTypeface());
                                    // Caps chip text at getMaxWidth minus 10dp.
                                    chip.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(10));
                                    chip.setText(title);
                                    flowLayout.addView(view);
                                    // Final copies let the click listener capture this iteration's
                                    // title and id.
                                    final String finalTitle = title;
                                    final String finalId = id;
                                    container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener != null) {
                                                // Example: an entry {text: "Yes", id: "y1"} sends
                                                // {type: suggestions, value: Yes, id: y1}, while a
                                                // plain "No" sends only type and value, because an
                                                // empty id is left out.
                                                Hashtable hashtable = new Hashtable();
                                                hashtable.put("type", "suggestions");
                                                hashtable.put("value", finalTitle);
                                                if(finalId !=null && finalId.length() > 0){
                                                    hashtable.put("id", finalId);
                                                }
                                                listener.onPayloadReceived(finalTitle, hashtable);
                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                // The horizontal form uses SuggestionAdapter, which sends only the
                                // text with a null payload table, unlike the flow chips above.
                                optionsRecycler.setVisibility(View.VISIBLE);
                                optionsRecycler.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                                optionsRecycler.setClipToPadding(false);
                                optionsRecycler.setLayoutManager(optionsLayoutManager);
                                optionsRecycler.setAdapter(new SuggestionAdapter(options));
                            }
                        }
                    }
                    // The skip card needs both a skip text and actions enabled. Tapping it submits
                    // a form answer of "-" tagged with type "skip".
                    if (frFinder3Message.getMsgMeta().getSkipText() != null && frFinder3Message.getMsgMeta().isActionEnabled()) {
                        cardView.setVisibility(View.VISIBLE);
                        actionLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(cardView.getContext(), R.color.action_button_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(cardView.getContext(), R.color.action_border)));
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    Hashtable hashtable = new Hashtable();
                                    hashtable.put("type", "skip");
                                    hashtable.put("value", "-");
                                    listener.onFormReceived("-", hashtable);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Sent rows: the error icon is hidden here and shown again only for a failed status
            // further down.
            messageText.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
            // Spannable text is shown only when translation is enabled and the name is not plain
            // text; otherwise the row shows the fixed "you sent an attachment" string.
            if(ChatUtils.isTranslationEnabled() && !ChatUtils.isPlainText(frFinder3Message.getDname())) {
                Spannable messageSpannable = CacheManager.getInstance().getSpannable(ChatUtils.getLocalized(frFinder3Message.getDname()));
                messageText.setText(messageSpannable);
            } else {
                messageText.setText(messageText.getContext().getResources().getString(R.string.livechat_you_sent_attachment));
            }
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
            // Sent rows align to the right. On API 17 and above the 5dp end margins set below are
            // used; older versions keep the 10dp right margin.
            timeParams.setMargins(0, UiUtils.dpToPx(4), UiUtils.dpToPx(10), 0);
            messageParams.setMargins(0, 0, UiUtils.dpToPx(10), UiUtils.dpToPx(4));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                timeParams.setMarginStart(0);
                timeParams.setMarginEnd(UiUtils.dpToPx(5));
                messageParams.setMarginStart(0);
                messageParams.setMarginEnd(UiUtils.dpToPx(5));
                statusParams.setMarginStart(0);
                statusParams.setMarginEnd(UiUtils.dpToPx(5));
            }
            // DELIVERED and SENT both read as delivered; ONPROGRESS, SENDING and NOTSENT read as
            // sending with "..." appended; FAILURE hides the text and shows the error icon. Any
            // other status changes neither view.
            if (frFinder3Message.getStatus() == MessageContract.MessageStatus.DELIVERED.getValue() || frFinder3Message.getStatus() == MessageContract.MessageStatus.SENT.getValue()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(statusText.getContext().getResources().getString(R.string.livechat_delivered_text));
            } else if (frFinder3Message.getStatus() == MessageContract.MessageStatus.ONPROGRESS.getValue() || frFinder3Message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() || frFinder3Message.getStatus() == MessageContract.MessageStatus.NOTSENT.getValue()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(statusText.getContext().getResources().getString(R.string.livechat_sending_text) + "...");
            } else if (frFinder3Message.getStatus() == MessageContract.MessageStatus.FAILURE.getValue()) {
                statusText.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
            }
        }

        // If formatDate returns the localized "today" string, only the time is shown; otherwise
        // the label is date and time joined by ", ", so a date D and time T become "D, T".
        String date = ChatUtils.formatDate(timeText.getContext(), frFinder3Message.getSentTime());
        String time = ChatUtils.formatTime(frFinder3Message.getSentTime());
        String datetime;
        if (date.equals(timeText.getContext().getResources().getString(R.string.livechat_today))) {
            timeText.setText(time);
        } else {
            datetime = date + ", " + time;
            timeText.setText(datetime);
        }
    }

    /**
     * Sets a placeholder first, then either a fixed agent icon, a cached avatar file, or starts a
     * download. The download's completion handler is empty, so a fresh download does not update
     * this bind; the file is used on a later bind once FormStorage reports it downloaded and it
     * exists on disk.
     */
    private void loadImage(ChatMessage frFinder3Message) {
        if(attachmentImage.getVisibility() == View.VISIBLE) {
            // Tints the avatar's background drawable with the header color, drawn over its own
            // pixels.
            attachmentImage.getBackground().setColorFilter(ColorUtils.getColor(attachmentImage.getContext(), R.color.chat_header_background), PorterDuff.Mode.SRC_ATOP);
            Drawable placeholdDrawable = null;
            // Bots get the bot icon; other senders get a profile icon chosen by whether the theme
            // is "DARK".
            if(frFinder3Message.isBot()) {
                placeholdDrawable = AppCompatResources.getDrawable(imageLayout.getContext(), R.drawable.livechat_ic_profile_bot);
            } else {
                if("DARK".equalsIgnoreCase(ColorUtils.getThemeName(imageLayout.getContext()))) {
                    placeholdDrawable = AppCompatResources.getDrawable(imageLayout.getContext(), R.drawable.livechat_ic_profile);
                } else {
                    placeholdDrawable = AppCompatResources.getDrawable(imageLayout.getContext(), R.drawable.livechat_ic_profile_img);
                }
            }
            // Avatars are cached in memory only, since the source is already a local file. EXIF
            // orientation is applied, RGB_565 skips the alpha channel to use half the memory of
            // ARGB_8888, and the bitmap is cropped to a circle.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();
            // Setting the placeholder before any load keeps a recycled holder from showing the
            // previous sender's avatar.
            attachmentImage.setImageDrawable(placeholdDrawable);
            if (frFinder3Message.getMsgMeta() != null && frFinder3Message.getMsgMeta().getAttachmentUrl() != null && frFinder3Message.getSender() != null && frFinder3Message.getSender().startsWith("$")) {
                Drawable drawable;
                if (ColorUtils.getThemeName(attachmentImage.getContext()).equalsIgnoreCase("DARK")) {
                    drawable = AppCompatResources.getDrawable(imageLayout.getContext(), R.drawable.livechat_ic_agent);
                } else {
                    drawable = AppCompatResources.getDrawable(imageLayout.getContext(), R.drawable.livechat_ic_agent_img);
                }
                attachmentImage.setImageDrawable(drawable);
            } else if (frFinder3Message.getSender() != null) {
                // The avatar file is keyed by sender id, and the download below stores under the
                // same id, so later binds find it.
                File file = FileStorage.INSTANCE.getFile(frFinder3Message.getSender());
                if (FormStorage.isDownloaded(frFinder3Message.getSender()) && file.exists()) {
                    ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(file), attachmentImage, options);
                } else {
                    DownloadManager.getInstance().download(ApiConfig.getAvatarUrl(frFinder3Message.getSender()), frFinder3Message.getSender(), 0L, new CompletionListener() {
                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Besides showing or hiding the avatar, this decides whether loadImage does anything on the
     * next bind.
     */
    public void setImageVisibility(int visibility){
        attachmentImage.setVisibility(visibility);
    }

    /**
     * bind hides previewLayout, so this has to be called after bind for the preview to stay
     * visible.
     */
    void setPreviewDrawable(Drawable d){
        previewLayout.setVisibility(View.VISIBLE);
        previewImage.setImageDrawable(d);
        ViewCompat.setBackground(previewLayout, createBubbleBackground(previewLayout.getContext()));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * Radii run top-left, top-right, bottom-right, bottom-left as x/y pairs, so every corner is
     * 20dp except the 3dp bottom-right; the border is 0.67dp.
     */
    private GradientDrawable createBubbleBackground(Context context){
        GradientDrawable drawable = new GradientDrawable();
        float dpx = UiUtils.dpToPx( 20);
        float dpx1 = UiUtils.dpToPx( 3);
        drawable.setCornerRadii(new float[]{dpx, dpx, dpx, dpx, dpx1, dpx1, dpx, dpx});
        drawable.setColor(ColorUtils.getColor(context, R.color.message_received_background));
        drawable.setStroke(UiUtils.dpToPx((float) 0.67),ColorUtils.getColor(context, R.color.message_stroke));
        return drawable;
    }

    public void setMessageVisibility(int visibility){
        messageContainer.setVisibility(visibility);
    }

    public void setStatusVisibility(int visibility){
        statusLayout.setVisibility(visibility);
    }

    public void setTimeVisibility(int visibility){
        timeContainer.setVisibility(visibility);
    }

    /**
     * Shared by all three inner adapters and the flow chips, which read it when tapped rather than
     * when created.
     */
    public void setListener(ChatScreenCallback listener) {
        this.listener = listener;
    }

    /**
     * Shows choice strings as chips. A tap reports the choice text and whether it is the first
     * entry, e.g. position 0 sends true and position 2 sends false.
     */
    class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipViewHolder> {

        private ArrayList items;

        ChipAdapter(ArrayList items){
            this.items = items;
        }

        @Override
        public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_chip, parent, false));
        }

        @Override
        public void onBindViewHolder(final ChipViewHolder holder, final int position) {
            // Each choice must be a String; the cast does not convert other types.
            final String text = (String) items.get(position);
            holder.label.setText(text);
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // position is the value captured when this item was bound.
                        listener.onEnabledChanged(text, position == 0);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty instead of failing.
            if(items == null){
                return 0;
            }
            return items.size();
        }

        public class ChipViewHolder extends RecyclerView.ViewHolder {
            LinearLayout root;
            TextView label;
            RelativeLayout clickArea;

            public ChipViewHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.chat_message_chip_container);
                // The chip background is set once per view holder, since it does not change
                // between items.
                root.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(root.getContext(), R.color.chip_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(root.getContext(), R.color.chip_border)));
                clickArea = itemView.findViewById(R.id.chat_message_chipLayout);
                label = itemView.findViewById(R.id.chat_message_chip_text);
                label.setTypeface(UiUtils.getTypeface());
            }
        }
    }

    /**
     * Shows plain suggestion strings as chips in the horizontal list; a tap sends the text with no
     * payload table.
     */
    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
        ArrayList items;

        SuggestionAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_chip, parent, false));
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            // Unlike the flow-layout path, entries are cast straight to String, so each must
            // already be a String.
            final String text = (String) items.get(position);
            holder.label.setText(text);
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onPayloadReceived(text, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout root;
            TextView label;
            RelativeLayout clickArea;

            public SuggestionViewHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.chat_message_chip_container);
                root.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(root.getContext(), R.color.chip_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(root.getContext(), R.color.chip_border)));
                clickArea = itemView.findViewById(R.id.chat_message_chipLayout);
                label = itemView.findViewById(R.id.chat_message_chip_text);
                label.setTypeface(UiUtils.getTypeface());
            }
        }
    }

    /**
     * Lists departments in the horizontal list, with the same label fallback and free/busy dot
     * colors as the flow-layout department chips.
     */
    class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder>{

        ArrayList<Agent> items;

        OptionAdapter(ArrayList<Agent> items){
            this.items = items;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_option, parent, false));
        }

        @Override
        public void onBindViewHolder(final OptionViewHolder holder, int position) {
            // Agent is final so the click listener reports the department bound at this position.
            final Agent agent = items.get(position);
            String nm = ChatUtils.getLocalized(agent.getName());
            if (nm != null) {
                holder.label.setText(nm);
            } else {
                holder.label.setText(agent.getName());
            }
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            if(agent.isFree()){
                shape.setColor(ColorUtils.getColor(holder.indicator.getContext(), R.color.indicator_yellow));
            } else {
                shape.setColor(ColorUtils.getColor(holder.indicator.getContext(), R.color.indicator_green));
            }
            ViewCompat.setBackground(holder.indicator, shape);
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onAgentSelected(agent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if(items == null){
                return 0;
            }
            return items.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            LinearLayout clickArea;
            TextView label;
            View indicator;

            public OptionViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.chat_message_option_container);
                // Same 20dp pill shape with a 1.5dp divider-colored border as the flow-layout
                // department chips.
                container.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(container.getContext(),R.color.chat_header_background), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ColorUtils.getColor(container.getContext(), R.color.divider)));
                clickArea = itemView.findViewById(R.id.chat_message_option_layout);
                label = itemView.findViewById(R.id.chat_message_option_name);
                label.setTypeface(UiUtils.getTypeface());
                indicator = itemView.findViewById(R.id.chat_message_option_indicator);
            }
        }
    }
}
