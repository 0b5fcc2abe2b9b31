/*
 * Binds one chat record to a recycled list row. bind sets the avatar, title, message preview,
 * status label, unread badge or elapsed-time icon, queue position or countdown, time stamp and
 * click handler. The bound ChatBlock is kept in a field that the avatar download callback and the
 * timer callbacks read later, so they act on whatever chat the row holds when they run. Previews
 * come from bindMessageText, which parses the last message as JSON and renders plain text, a typed
 * text message or an attachment label with an icon. When a countdown started by bind stops, a
 * ChatTask runs for the conversation; when it times out, the chat's modified time is updated and
 * the chat manager refreshes.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.tasks.ChatTask;
import com.zoho.livechat.android.ui.ChatCountDownTimer;
import com.zoho.livechat.android.ui.fragments.listeners.ChatClickListener;
import com.zoho.livechat.android.ui.listeners.CompletionListener;
import com.zoho.livechat.android.ui.listeners.TimeoutListener;
import com.zoho.livechat.android.ui.listeners.TimerListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.DepartmentHelper;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;
import com.zoho.livechat.android.utils.FormStorage;
import com.zoho.livechat.android.utils.SpannableUtils;
import com.zoho.livechat.android.utils.TimeFormatter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The holder is its own timer listener, so the countdown it starts reports back into
 * onTimerStopped and onTimeout of this same row.
 */
public class ChatListViewHolder extends RecyclerView.ViewHolder implements TimeoutListener, TimerListener {

    private ImageView avatarView;
    private TextView titleText;
    private TextView messageText;
    private TextView timeText;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView countBadge;
    private RelativeLayout container;
    private TextView statusLabel;

    private ChatCountDownTimer countdownTimer;
    /**
     * The chat last passed to bind, null until the first bind. The avatar callback reads it to
     * detect that the row was rebound, and the timer callbacks use it for the conversation id and
     * modified time.
     */
    private ChatBlock message;

    /**
     * Receives the bound ChatBlock when the row is tapped. It is set once here and used by every
     * later bind.
     */
    private ChatClickListener clickListener;

    public ChatListViewHolder(View view, ChatClickListener listener) {
        super(view);
        this.clickListener = listener;
        container = view.findViewById(R.id.chat_item_container);
        try {
            // The background drawable is only applied on API 21 and above. Any exception from the
            // lookup is logged, and the container keeps whatever background it already had.
            if (Build.VERSION.SDK_INT >= 21) {
                container.setBackground(container.getResources().getDrawable(R.drawable.chat_item_background));
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }

        avatarView = view.findViewById(R.id.chat_item_avatar);
        titleText = view.findViewById(R.id.chat_item_title);
        titleText.setTypeface(UiUtils.getTypeface());

        messageText = view.findViewById(R.id.chat_item_message);
        messageText.setTypeface(UiUtils.getTypeface());

        timeText = view.findViewById(R.id.chat_item_time);
        timeText.setTypeface(UiUtils.getTypeface());

        progressBar = view.findViewById(R.id.chat_item_progress);
        iconView = view.findViewById(R.id.chat_item_status_icon);
        countBadge = view.findViewById(R.id.chat_item_unread_count);
        countBadge.setTypeface(UiUtils.getTypeface());
        // The unread badge gets its oval background filled with the unread-count colour once here,
        // not on each bind.
        countBadge.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(countBadge.getContext(), R.color.unread_count_background)));
        statusLabel = view.findViewById(R.id.chat_item_status_label);
        statusLabel.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Wraps the spannable in a new builder, applies the highlight and link colours through
     * SpannableUtils, then runs formatBlanks with a three-underscore marker. It is used for mtype
     * 12 previews whose sender does not start with "$".
     */
    private SpannableStringBuilder buildPlaceholderText(Context context, Spannable spannable) {
        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
        builder = SpannableUtils.applyFormatting(context, builder, ColorUtils.getColor(context, R.color.message_highlight_text), 0, ColorUtils.getColor(context, R.color.message_link_text), true);
        builder = SpannableUtils.formatBlanks(builder, "___");
        return builder;
    }

    /**
     * Builds a title from the department and attender label resources and bolds only the inserted
     * name in each. The bold range runs from the current length minus the name length to the end,
     * so it assumes the label ends with the name. Example: department "Sales" (5 chars) in a label
     * rendering as "Department: Sales" (17 chars) bolds indices 12 to 17. A null department name
     * counts as length 0 and is skipped.
     */
    private void bindNameText(TextView textView, ChatBlock message) {
        String name = message.getDepartmentName();
        int nameLength = name != null ? name.length() : 0;
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
        if (nameLength > 0) {
            nameBuilder.append(textView.getContext().getString(R.string.chat_department_label, name));
            nameBuilder.setSpan(new StyleSpan(Typeface.BOLD), nameBuilder.length() - nameLength, nameBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // TextUtils.isEmpty covers both null and empty attender names. When both parts are
        // skipped, the view is set to empty text.
        if (!TextUtils.isEmpty(message.getAttenderName())) {
            nameBuilder.append(textView.getContext().getString(R.string.chat_attender_label, message.getAttenderName()));
            nameBuilder.setSpan(new StyleSpan(Typeface.BOLD), nameBuilder.length() - message.getAttenderName().length(), nameBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(nameBuilder);
    }

    /**
     * Renders a one-line preview into the given view. It falls back to the decoded question when
     * there is no last message or the status is 1 or 5. Otherwise the last message is parsed as
     * JSON: a string shows its cached spannable as plain text, mtype 12 shows the decoded msg, and
     * mtype 20 shows an attachment label. Any other mtype leaves the builder empty, so empty text
     * is set. Exceptions are logged, and the view keeps its earlier text.
     */
    private void bindMessageText(TextView textView, ChatBlock message) {
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
        try {
            if(message.getLastMessage() == null || message.getStatus() == 1 || message.getStatus() == 5){
                Spannable span = CacheManager.getInstance().getSpannable(ChatUtils.decodeText(message.getQuestion()));
                textView.setText(span);
                return;
            }

            // A JSON string value is plain text. Anything else is cast to a Hashtable that holds
            // mtype, sender and msg keys. A failed cast is caught below and logged.
            if (JsonConverter.parse(message.getLastMessage()) instanceof String) {
                Spannable span = CacheManager.getInstance().getSpannable(message.getLastMessage());
                nameBuilder.append(ChatUtils.toStringValue(span));

            } else {

                Hashtable data = (Hashtable)JsonConverter.parse(message.getLastMessage());

                int mtype = ChatUtils.getInteger(data.get("mtype"));
                String sender = ChatUtils.toStringValue(data.get("sender"));

                if (mtype == 12) {
                    String msg = ChatUtils.decodeText(ChatUtils.toStringValue(data.get("msg")));
                    Spannable span = CacheManager.getInstance().getSpannable(msg);
                    // A sender starting with "$" gets the localized "you" prefix followed by the
                    // unformatted spannable. Other senders get the formatted text from
                    // buildPlaceholderText with no prefix.
                    if(sender.startsWith("$")){
                        nameBuilder.append(textView.getContext().getString(R.string.chat_sender_you)+": ");
                        nameBuilder.append(span);
                    }else{
                        nameBuilder.append(buildPlaceholderText(itemView.getContext(),span));
                    }
                } else if (mtype == 20) {
                    // For mtype 20, msg is itself a table. It is wrapped in MessageMeta to read
                    // dimensions and content type.
                    Hashtable msgHashtable = (Hashtable)data.get("msg");
                    MessageMeta sessionInfo2 = new MessageMeta(msgHashtable);
                    Drawable drawable;
                    String msg;
                    if(sender.startsWith("$")){
                        nameBuilder.append(textView.getContext().getString(R.string.chat_sender_you)+": ");
                    }

                    // The attachment kind is chosen in order: any dimensions mean an image, then
                    // content containing "audio", then "video", else a generic file. Example:
                    // content "video/mp4" with no dimensions gives the video icon and label.
                    if (sessionInfo2.getDimensions() != null) {
                        drawable = AppCompatResources.getDrawable(textView.getContext(),R.drawable.ic_image_message);
                        msg = textView.getContext().getString(R.string.attachment_image);
                    }else if (sessionInfo2.getContent() != null && sessionInfo2.getContent().contains("audio")) {
                        drawable = AppCompatResources.getDrawable(textView.getContext(),R.drawable.ic_audio_message);
                        msg = textView.getContext().getString(R.string.attachment_audio);
                    }else if (sessionInfo2.getContent() != null && sessionInfo2.getContent().contains("video")) {
                        drawable = AppCompatResources.getDrawable(textView.getContext(),R.drawable.ic_video_message);
                        msg = textView.getContext().getString(R.string.attachment_video);
                    }else{
                        drawable = AppCompatResources.getDrawable(textView.getContext(),R.drawable.ic_file_message);
                        msg = textView.getContext().getString(R.string.attachment_file);
                    }
                    // The icon must have bounds before an ImageSpan can draw it. Here it is 18dp
                    // square.
                    drawable.setBounds(0,0,UiUtils.dpToPx(18),UiUtils.dpToPx(18));
                    // The label starts with two spaces. The ImageSpan covers only index 0, so the
                    // first space is drawn as the icon and the second stays as a gap before the
                    // text.
                    SpannableStringBuilder attachmentBuilder = new SpannableStringBuilder("  "+msg);
                    attachmentBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameBuilder.append(attachmentBuilder);
                }
            }
            textView.setText(nameBuilder);
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }

    private void startCountdown(long seconds, long lastSyncTime){
        // Remaining seconds are derived from the queue start and wait time. A timer is started
        // only when time is left; bind has already stopped the timer of the chat bound before.
        int queuedSecond = ChatUtils.getRemainingSeconds(seconds, ChatUtils.getInteger(lastSyncTime));
        if (queuedSecond > 0) {
            // Any running timer is cancelled before it is replaced, so one row never drives two
            // timers.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // Runs for the remaining seconds converted to milliseconds, ticking once a second.
            // Example: 90 seconds left gives 90000 ms with 1000 ms ticks.
            countdownTimer = new ChatCountDownTimer(queuedSecond * 1000, 1000);
            countdownTimer.setListener(this);
            countdownTimer.start();
        }
    }

    /**
     * Shows a placeholder chosen by attender type and theme, then loads the attender image through
     * Universal Image Loader, cropped to a circle by CircleBitmapDisplayer.
     */
    private void loadAvatar(ChatBlock message){
        Drawable defaultDrawable;
        // Bot attenders get the bot drawable whatever the theme. Otherwise a theme name equal to
        // DARK, ignoring case, picks the dark placeholder, and any other name picks the light one.
        if(message.isBotAttender()) {
            defaultDrawable = AppCompatResources.getDrawable(avatarView.getContext(), R.drawable.ic_bot_avatar);
        }else if("DARK".equalsIgnoreCase(ColorUtils.getThemeName(avatarView.getContext()))) {
            defaultDrawable = AppCompatResources.getDrawable(avatarView.getContext(), R.drawable.ic_avatar_dark);
        }else {
            defaultDrawable = AppCompatResources.getDrawable(avatarView.getContext(), R.drawable.ic_avatar_light);
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        ViewCompat.setBackground(avatarView, shape);

        // Avatars are cached in memory but not on disk, follow EXIF orientation, and are decoded
        // as RGB_565 at two bytes per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer());
        final DisplayImageOptions options = builder.build();

        // The default avatar is shown first. A stored image replaces it, and a missing one is
        // downloaded and shown when the download ends.
        avatarView.setImageDrawable(defaultDrawable);
        if(message.getAttenderImage() != null){
            final String imgUrl = message.getAttenderImage();
            final File avatarImg = FileStorage.INSTANCE.getFile(imgUrl);
            // A download starts when either the key is not recorded as downloaded or the local
            // file is missing. Otherwise the stored file is shown at once.
            if (!FormStorage.isDownloaded(imgUrl) || !avatarImg.exists()) {
                // The download URL is built by ApiConfig from the stored image key, and the same
                // key is passed as the download's second argument.
                DownloadManager.getInstance().download(ApiConfig.getAvatarUrl(imgUrl), imgUrl, 0, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        // Shows the downloaded avatar if the row still holds the same chat.
                        avatarView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Compares against the field rather than the captured block, so a
                                // row rebound to another chat during the download keeps its new
                                // avatar.
                                if (imgUrl.equals(ChatListViewHolder.this.message.getAttenderImage())) {
                                    ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(avatarImg), avatarView, options);
                                }
                            }
                        });
                    }
                });
            }else{
                ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(avatarImg), avatarView, options);
            }
        }
    }

    /**
     * Fills every part of the row for the given chat. Statuses other than 3 and 4 get the active
     * label plus a per-status title and preview, badge or elapsed time, and queue line. Statuses 3
     * and 4 get a question-based title and a closed or attender line.
     */
    public void bind(final ChatBlock block) {
        // Stored before the avatar loads and before any timer starts, because both read this field
        // from later callbacks.
        message = block;
        loadAvatar(block);

        // Rows are recycled, so the message text and spinner are reset, and the queue timer of the
        // chat bound before is stopped, before state-specific content is set.
        messageText.setText(null);
        progressBar.setVisibility(View.GONE);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (isVisibleStatus(block.getStatus())) {
            statusLabel.setVisibility(View.VISIBLE);
            // The label gets a rounded rectangle background with a 10dp corner value and zero for
            // the last two arguments, the same argument order that gives option chips their 1.5dp
            // border.
            statusLabel.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(statusLabel.getContext(), R.color.status_label_background), UiUtils.dpToPx(10), 0, 0));
            statusLabel.setText(R.string.chat_status_active);
            // Status 2 titles the row with the attender name and puts the preview below. Statuses
            // 1 and 5 put the preview, which bindMessageText turns into the question for them, in
            // the title and a connecting or waiting line below.
            if (block.getStatus() == 2) {
                titleText.setText(ChatUtils.decodeText(block.getAttenderName()));
                bindMessageText(messageText, block);
            }else if (block.getStatus() == 1 || block.getStatus() == 5) {
                bindMessageText(titleText, block);
                String proactiveChatId = UiUtils.getPreferences().getString("proactive_chid", null);
                // The spinner and connecting text show for the two temporary chat ids, or for the
                // stored proactive chat id while a proactive chat is active. The ids are compared
                // ignoring case, so TEMP_CHID also matches. A null chat id gets the waiting text.
                if (block.getChatId() != null && (block.getChatId().equalsIgnoreCase("temp_chid") || block.getChatId().equalsIgnoreCase("trigger_temp_chid") || (proactiveChatId != null && block.getChatId().equalsIgnoreCase(proactiveChatId) && ChatUtils.isProactiveChatActive()))) {
                    progressBar.setVisibility(View.VISIBLE);
                    messageText.setText(messageText.getContext().getString(R.string.chat_connecting));
                } else {
                    messageText.setText(messageText.getContext().getString(R.string.chat_waiting));
                }
            } else {
                // Other shown statuses title the row with the attender name when there is one.
                // Otherwise the department title from bindNameText is used, which then holds only
                // the department part, and failing that the preview itself.
                bindMessageText(messageText, block);
                if (block.getAttenderName() != null && block.getAttenderName().length() > 0) {
                    titleText.setText(ChatUtils.decodeText(block.getAttenderName()));
                } else if (block.getDepartmentName() != null && block.getDepartmentName().length() > 0) {
                    bindNameText(titleText, block);
                } else {
                    bindMessageText(titleText, block);
                }
            }

            // The elapsed-time icon takes precedence over the unread badge. For status 2 with a
            // positive elapsed time, the preview is replaced by the formatted duration, its colour
            // changes, and the badge is hidden.
            if (block.getStatus() == 2 && ChatUtils.getElapsedTime(block.getChatId()) > 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setColorFilter(ColorUtils.getColor(iconView.getContext(), R.color.status_icon_tint));
                messageText.setText(messageText.getContext().getString(R.string.chat_timer_format, TimeFormatter.formatDuration(ChatUtils.getElapsedTime(block.getChatId()))));
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.status_message_text));
                countBadge.setVisibility(View.GONE);

            } else if (block.getUnreadCount() > 0) {
                iconView.setVisibility(View.GONE);
                countBadge.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(block.getUnreadCount()));
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
            } else {
                iconView.setVisibility(View.GONE);
                countBadge.setVisibility(View.GONE);
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
            }

            // For statuses 1 and 5, a queue line overwrites the waiting or connecting text when
            // the position is enabled and positive. Otherwise a countdown starts if a queue wait
            // time is set.
            if (block.getStatus() == 1 || block.getStatus() == 5) {
                if (block.isQueuePositionEnabled() && block.getQueuePosition() > 0) {
                    // Positions are zero-padded to two digits, so 7 gives "07", while 123 prints
                    // in full.
                    NumberFormat f = new DecimalFormat("00");
                    // The boolean argument selects the list DepartmentHelper returns; it is true
                    // for status 5.
                    ArrayList<Agent> agentsList = DepartmentHelper.getDepartments(block.getStatus() == 5, null);
                    // True when more than one department is listed and the chat names its
                    // department. Only then is the department name prefixed to the queue position.
                    boolean prefixDepartment = (agentsList != null && agentsList.size() > 1 && !TextUtils.isEmpty(block.getDepartmentName()));
                    if (prefixDepartment) {
                        String timeInfo = block.getDepartmentName() + " | " + messageText.getContext().getResources().getString(R.string.queue_position_format, f.format(block.getQueuePosition()));
                        SpannableStringBuilder builder = new SpannableStringBuilder(timeInfo);
                        // Bold starts after the department name and the three-character " | "
                        // separator, so only the position text is bold. Example: department
                        // "Sales" (5 chars) bolds from index 8 to the end.
                        builder.setSpan(new StyleSpan(Typeface.BOLD), block.getDepartmentName().length() + 3, timeInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageText.setText(builder);
                        messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
                    } else {
                        messageText.setText(messageText.getContext().getResources().getString(R.string.queue_position_format, f.format(block.getQueuePosition())));
                        // Without the department prefix, the line uses the queue-position colour
                        // instead of the secondary colour.
                        messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.queue_position_text));
                    }
                } else if(ChatUtils.getQueueWaitTime() > 0){
                    // The chat's queue start time and the global queue wait time are the two
                    // inputs from which startCountdown derives the remaining seconds.
                    startCountdown(block.getQueueStartTime(), ChatUtils.getQueueWaitTime());
                }
            }

        } else {
            statusLabel.setVisibility(View.GONE);
            // Statuses 3 and 4 title the row with the decoded question, prefixed by "#<display id>
            // | " when a display id exists. Example: display id 42 and question "Hi" give "#42 |
            // Hi". Concatenating into a String drops the spannable's styling.
            Spannable messageSpan = CacheManager.getInstance().getSpannable(ChatUtils.decodeText(block.getQuestion()));
            String titleTxt = "";
            if(block.getDisplayId() != null && block.getDisplayId().length() > 0){
                titleTxt += "#"+block.getDisplayId()+" | ";
            }
            titleTxt += messageSpan;
            titleText.setText(titleTxt);
            // Status 3 always shows the closed text. Status 4 shows the attender name when one is
            // present and the closed text otherwise.
            if (block.getStatus() == 3) {
                messageText.setText(messageText.getContext().getString(R.string.chat_closed));
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
            } else if (block.getAttenderName() != null && block.getAttenderName().length() > 0) {
                Spannable titleSpan = CacheManager.getInstance().getSpannable(ChatUtils.decodeText(block.getAttenderName()));
                messageText.setText(ChatUtils.toStringValue(titleSpan));
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
            } else {
                messageText.setText(messageText.getContext().getString(R.string.chat_closed));
                messageText.setTextColor(ColorUtils.getColor(messageText.getContext(), R.color.message_secondary_text));
            }
            // Status 3 and 4 rows never show the unread badge or the elapsed-time icon.
            countBadge.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
        // Time text is only shown when positive. A row with no time shows none, so a recycled row
        // does not keep the previous row's value.
        if (block.getLastMessageTime() > 0) {
            timeText.setText(TimeFormatter.formatTime(block.getLastMessageTime()));
        } else {
            timeText.setText(null);
        }

        // A new listener capturing this block is set on each bind, so a tap reports the chat the
        // row currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChatClicked(block);
            }
        });

    }

    @Override
    public void onTimerStopped() {
        // Runs a ChatTask for the bound chat's conversation id with the flag set to true, using
        // whichever chat the row holds when the timer stops.
        new ChatTask(message.getConversationId(), true).perform();
    }

    @Override
    public void onTimeout() {
        // The bound chat's modified time is set to the time since last sync before the chat
        // manager refreshes.
        message.setLastModifiedTime(SessionManager.getTimeSinceLastSync());
        ChatManager.refresh();
    }

    @Override
    public void onTimeChanged(long l) {

    }

    // Status 3 and 4 are shown without the status label
    private boolean isVisibleStatus(int status) {
        return status != 4 && status != 3;
    }

    @Override
    public void onDurationChanged(long l) {
    }
}
