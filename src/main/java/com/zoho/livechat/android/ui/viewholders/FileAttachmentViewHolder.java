/*
 * Shows one chat message that carries a file attachment inside a RecyclerView row, and reacts to
 * taps by opening, downloading, cancelling or retrying the file. The constructor looks up the
 * views once and colors them by the incoming flag. bind then picks a state from the message
 * status. Delivered or sent messages compare the local file with the attachment size and ask
 * DownloadManager whether a download is running. Sending or failed messages consult
 * AttachmentTransferManager and offer cancel or retry. Most click handlers change shared manager
 * or message state and then call bind again, so the row redraws from that new state.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatUiCallback;
import com.zoho.livechat.android.ui.listeners.CompletionListener;
import com.zoho.livechat.android.utils.AttachmentTransferManager;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.io.File;
import java.net.URLEncoder;

/**
 * Class to represent file attachment
 */
public class FileAttachmentViewHolder extends BaseMessageHolder {

    private RelativeLayout bubbleLayout;
    private LinearLayout containerLayout;
    private TextView fileNameText;
    private TextView fileTypeText;
    private ImageView fileIcon;
    private TextView fileSizeText;
    private RelativeLayout downloadLayout;
    private RelativeLayout openLayout;
    private ImageView actionIcon;
    private CircularProgressView progressView;
    private View divider;
    private TextView captionText;
    /**
     * May be null; the open-file click checks it before calling it, so a holder without a listener
     * shows the open state but ignores taps.
     */
    private ChatEventListener chatListener;

    /**
     * Colors and drawables are set only here, so the incoming flag passed at creation decides the
     * palette for every message later bound to this holder.
     */
    public FileAttachmentViewHolder(View itemView, boolean incoming, ChatEventListener chatListener) {
        super(itemView, incoming);
        this.chatListener = chatListener;
        containerLayout = itemView.findViewById(R.id.file_container);
        // The container width is fixed from getMaxWidth() when the holder is created, so every
        // bound message in this holder shares that width.
        containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        fileIcon = itemView.findViewById(R.id.file_icon);
        fileNameText = itemView.findViewById(R.id.file_name);
        fileNameText.setTypeface(UiUtils.getMediumFont());
        fileSizeText = itemView.findViewById(R.id.file_size);
        fileSizeText.setTypeface(UiUtils.getTypeface());
        downloadLayout = itemView.findViewById(R.id.download_layout);
        openLayout = itemView.findViewById(R.id.open_layout);
        actionIcon = itemView.findViewById(R.id.action_icon);
        progressView = itemView.findViewById(R.id.progress_view);
        bubbleLayout = itemView.findViewById(R.id.bubble_layout);
        fileTypeText = itemView.findViewById(R.id.file_type);
        fileTypeText.setTypeface(UiUtils.getTypeface());
        divider = itemView.findViewById(R.id.divider);
        captionText = itemView.findViewById(R.id.caption);
        captionText.setTypeface(UiUtils.getTypeface());
        captionText.setTextColor(ColorUtils.getColor(captionText.getContext(), android.R.attr.textColorPrimary));
        // Incoming rows use the self_ color resources and self_bubble_color for the bubble; other
        // rows use the other_ set and the theme's default background from ColorUtils for the
        // bubble.
        if (incoming) {
            fileNameText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.self_file_name_color));
            fileSizeText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.self_file_size_color));
            fileTypeText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.self_file_type_color));
            divider.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(fileNameText.getContext(), R.color.self_divider_color)));
            downloadLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(downloadLayout.getContext(), R.color.self_action_background)));
            actionIcon.setColorFilter(ColorUtils.getColor(actionIcon.getContext(), R.color.self_icon_color));
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.self_icon_color));
            fileIcon.setImageDrawable(ChatUtils.getTintedDrawable(fileIcon.getContext(), R.drawable.livechat_ic_file, ColorUtils.getColor(fileIcon.getContext(), R.color.self_icon_color)));
            openLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(openLayout.getContext(), R.color.self_action_background)));
            bubbleLayout.setBackgroundColor(ColorUtils.getColor(bubbleLayout.getContext(), R.color.self_bubble_color));
            containerLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(containerLayout.getContext(), R.color.self_bubble_color)));
            captionText.setBackgroundColor(ColorUtils.getColor(captionText.getContext(), R.color.caption_background));
        } else {
            fileNameText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.other_file_name_color));
            fileSizeText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.other_file_size_color));
            fileTypeText.setTextColor(ColorUtils.getColor(fileNameText.getContext(), R.color.other_file_type_color));
            divider.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(fileNameText.getContext(), R.color.other_divider_color)));
            downloadLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(downloadLayout.getContext(), R.color.other_action_background)));
            actionIcon.setColorFilter(ColorUtils.getColor(actionIcon.getContext(), R.color.other_icon_color));
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.other_icon_color));
            fileIcon.setImageDrawable(ChatUtils.getTintedDrawable(fileIcon.getContext(), R.drawable.livechat_ic_file, ColorUtils.getColor(fileIcon.getContext(), R.color.other_icon_color)));
            openLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(openLayout.getContext(), R.color.other_action_background)));
            bubbleLayout.setBackgroundColor(ColorUtils.getDefaultBackground(bubbleLayout.getContext()));
            containerLayout.setBackground(ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL, ColorUtils.getColor(containerLayout.getContext(), R.color.other_container_color)));
            captionText.setBackgroundColor(ColorUtils.getColor(captionText.getContext(), R.color.caption_background));
        }
    }

    /**
     * Used only for the caption: SpannableUtils formatting is applied with the link underline,
     * link text and accent colors, then formatBlanks runs on the result with a run of ten
     * underscores, and the final builder is returned.
     */
    private SpannableStringBuilder styleText(Context context, String originalText) {
        int linkUnderlinePurple = ColorUtils.getColor(context, R.color.link_underline_color);
        int linkText = ColorUtils.getColor(context, R.color.link_text_color);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                originalText);
        stringBuilder = SpannableUtils.applyFormatting(context, stringBuilder, linkUnderlinePurple,
                linkText, ColorUtils.getColor(context, R.color.span_accent_color), false);
        stringBuilder = SpannableUtils.formatBlanks(stringBuilder, "__________");
        return stringBuilder;
    }

    /**
     * Get the file extension
     * @param name                  The file name
     * @return                      File extension
     */
    private String getFileExtension(Context context,String name) {

        // type stays null unless a dot appears after the first character. For "report.pdf"
        // lastIndexOf gives 6 and the result is "pdf"; "a.tar.gz" gives "gz"; ".profile" has its
        // dot at index 0 and "notes." yields an empty substring, so both fall back to the default
        // string resource. A null name throws inside the try, is logged, and also gets the
        // default.
        String type = null;

        try {
            if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
                type = name.substring(name.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        if (TextUtils.isEmpty(type)) {
            type = context.getString(R.string.default_file_extension);
        }
        return type;
    }

    /**
     * Get the Download URL from the file attachment model
     * @param block         The chat block the file belongs to
     * @param info          The file attachment details
     * @return              The Download URL
     */
    private String buildDownloadUrl(ChatBlock block, MessageMeta info) {
        // With screen name "s1" and conversation id "42" the path becomes ApiConfig's base URL
        // plus "/visitor/v2/s1/conversations/42/download". DownloadManager uses the whole URL as
        // its key for isDownloading, addListener, cancel and download, so bind must build it
        // identically on every call.
        String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", ChatUtils.getScreenName(), block.getConversationId());
        // The url and file_name values are encoded, so a url with its own query or a file name
        // containing '&', spaces or non-ASCII characters is still carried as a single query value.
        url += "?url=" + Uri.encode(info.getUrl()) + "&file_size=" + info.getSize();
        // If encoding the file name throws, the exception is logged and the URL is returned
        // without the file_name parameter.
        try {
            url += "&file_name=" + URLEncoder.encode(info.getFileName(), "UTF-8");
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        return url;
    }

    /**
     * Bind the data to the file attachment UI based on the message
     * @param block             The chat block to show data
     * @param message           The message to show data
     * @param isOneToOne        The flag to denote its one-to-one chat or not
     */
    @Override
    public void bind(final ChatBlock block, final ChatMessage message, boolean isOneToOne) {
        // The base class binds first; everything below only touches this holder's attachment
        // views.
        super.bind(block, message, isOneToOne);

        // Holders are reused, so the caption is hidden on every bind and shown again only for a
        // delivered or sent message whose meta has a comment.
        captionText.setVisibility(View.GONE);

        // bind requires message meta; its file name, size, URL and comment drive every branch
        // below.
        final MessageMeta info = message.getMeta();
        fileNameText.setText(info.getFileName());
        // The size is turned into a string because formatFileSize takes one.
        fileSizeText.setText(ChatUtils.formatFileSize(info.getSize() + ""));
        fileTypeText.setText(getFileExtension(fileTypeText.getContext(),info.getFileName()));
        // Statuses other than DELIVERED, SENT, SENDING and FAILURE get only the common setup
        // above; visibility and click handlers keep whatever the previous bind left.
        if (message.getStatus() == (MessageContract.MessageStatus.DELIVERED.getValue()) || message.getStatus() == (MessageContract.MessageStatus.SENT.getValue())) {

            if (info.getComment() != null) {
                captionText.setVisibility(View.VISIBLE);
                captionText.setText(styleText(captionText.getContext(),ChatUtils.decodeText(info.getComment())));
            }

            // The same buildFileName key is passed to DownloadManager.download below, which is how
            // a finished download is found here on the next bind.
            final File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()));
            // File.length() returns 0 for a missing file, so any attachment larger than zero bytes
            // with no local copy goes to the download branch. A partial file also does: 1024 bytes
            // on disk against a size of 2048 still shows download.
            if (file.length() >= info.getSize()) {
                downloadLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);
                actionIcon.setImageDrawable(actionIcon.getContext().getResources().getDrawable(R.drawable.livechat_ic_open));
                // Only the bubble gets a click handler in this state; tapping it passes the local
                // file to the chat listener.
                bubbleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatListener != null) {
                            chatListener.onFileDownloaded(file);
                        }
                    }
                });
            } else {
                final String downloadUrl = buildDownloadUrl(block, info);
                downloadLayout.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
                // A download already running shows the cancel icon and an indeterminate spinner.
                // The progress view is switched to indeterminate only when it is not already, so a
                // rebind does not reset it.
                if (DownloadManager.getInstance().isDownloading(downloadUrl)) {
                    actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                    progressView.setVisibility(View.VISIBLE);
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }
                    // When the download finishes, the adapter is asked to rebind this position so
                    // the size check above can switch the row to the open state.
                    DownloadManager.getInstance().addListener(downloadUrl, new CompletionListener() {
                        @Override
                        public void onComplete() {
                            // A holder that has been detached reports NO_POSITION, and in that
                            // case no item is notified.
                            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                                getBindingAdapter().notifyItemChanged(getBindingAdapterPosition());
                            }
                        }
                    });
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling is followed by bind so the row is redrawn from
                            // DownloadManager's updated state at once.
                            DownloadManager.getInstance().cancel(downloadUrl);
                            bind(block, message, isOneToOne);
                        }
                    });
                    // The bubble handler from an earlier bind is cleared so a tap on the bubble
                    // cannot start the same download twice.
                    bubbleLayout.setOnClickListener(null);
                } else {
                    actionIcon.setImageResource(R.drawable.livechat_ic_download);
                    progressView.setVisibility(View.GONE);
                    // The download button and the bubble start the same download with the same
                    // URL, local name and size; each then rebinds so the row shows the running
                    // state.
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance().download(downloadUrl,FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()), info.getSize(), null);
                            actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                            bind(block, message, isOneToOne);
                        }
                    });
                    bubbleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance().download(downloadUrl,FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()), info.getSize(), null);
                            actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                            bind(block, message, isOneToOne);
                        }
                    });
                }
            }
        } else if (message.getStatus() == (MessageContract.MessageStatus.SENDING.getValue()) || message.getStatus() ==
                (MessageContract.MessageStatus.FAILURE.getValue())) {
            // While an upload is pending or failed, bubble taps are ignored and only the action
            // button responds.
            bubbleLayout.setOnClickListener(null);
            downloadLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            // A FAILURE status always shows retry, even if the transfer manager still reports an
            // upload for this URL. A SENDING message shows the cancel control, and its upload is
            // started below unless it runs already, as after a retry.
            if (message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() || (message.getStatus() != (MessageContract.MessageStatus.FAILURE.getValue()) && AttachmentTransferManager.getInstance().isUploading(info.getUrl()))) {
                actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                progressView.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
                if (!progressView.isIndeterminate()) {
                    progressView.setIndeterminate(true);
                }
                // The progress listener is registered with both the message and its attachment
                // URL; AttachmentTransferManager keys uploads by that URL, as isUploading and
                // cancel also show.
                AttachmentTransferManager.getInstance().addProgressListener(message, info.getUrl(), new ChatUiCallback() {
                });
                // In the upload states the handlers are attached to downloadLayout, as in the
                // download states, so each bind replaces the earlier message's handler.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentTransferManager.getInstance().cancel(info.getUrl());
                        // Binding again after cancelling the upload lets the row pick the retry
                        // state, because the cancel marks the message FAILURE.
                        bind(block, message, isOneToOne);
                    }
                });
            } else {
                // Retry state: a static retry icon, no spinner.
                actionIcon.setImageResource(R.drawable.livechat_ic_retry);
                progressView.setVisibility(View.GONE);
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry acts only when a chat block exists and its status is not 4;
                        // otherwise the tap does nothing.
                        if (block != null && block.getStatus() != 4) {
                            // The message is set back to SENDING and saved through the content
                            // resolver before the broadcast, so whatever reloads the chat reads
                            // the new status.
                            message.setStatus(MessageContract.MessageStatus.SENDING.getValue());
                            ChatProvider.INSTANCE.updateMessage(v.getContext().getContentResolver(), message);
                            // A local broadcast with action "receivelivechat", message
                            // "refreshchat" and the chat id asks receivers in the app process to
                            // refresh that chat.
                            Intent intent = new Intent("receivelivechat");
                            intent.putExtra("message", "refreshchat");
                            intent.putExtra("chid", message.getChatId());
                            LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(intent);
                        }
                    }
                });
            }
        }
    }
}
