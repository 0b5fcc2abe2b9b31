/*
 * Renders a chat message that carries an image or video attachment. It picks its look and tap
 * behaviour from the message status and from whether the whole file is already in local storage.
 * The constructor sizes and colors the card once, and each bind first hides the status widgets
 * before choosing a path. Delivered or sent messages either show the stored file and open it on
 * tap, or show a blurred preview with download or cancel controls tied to DownloadManager.
 * Outgoing messages that are sending or failed show upload cancel or retry tied to
 * AttachmentTransferManager. Tap handlers call bind again, so the row redraws from the managers'
 * current state.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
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
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * BaseMessageHolder.bind runs at the start of every bind here, and its getMaxWidth sets both the
 * card width and the thumbnail height.
 */
public class FileMessageHolder extends BaseMessageHolder {

    /**
     * Display options passed to each ImageLoader.displayImage call for the thumbnail.
     */
    private final DisplayImageOptions imageLoader;
    private final ImageView thumbnailView;
    /**
     * Visible only while the file is not fully stored locally.
     */
    private final View placeholderView;
    /**
     * Holds the action icon and progress ring; shown for playable videos, pending downloads and
     * outgoing transfers.
     */
    private final RelativeLayout statusOverlay;
    private final CircularProgressView progressView;
    private final ImageView actionIcon;
    private final TextView captionView;
    private final ImageView typeIcon;
    private final TextView sizeView;
    private final RelativeLayout contentContainer;
    /**
     * May be null; every click handler that uses it checks it first.
     */
    private final ChatEventListener listener7;
    /**
     * Takes the action-icon taps (play, download, cancel, retry); its listener is replaced by each
     * status path that uses it.
     */
    public RelativeLayout clickOverlay;

    /**
     * Sets up everything that does not depend on the message: container width, the tint of the
     * file info strip, and the card, icon and progress colors, which isIncoming switches between
     * the incoming and outgoing resources.
     */
    public FileMessageHolder(View itemView, boolean isIncoming, DisplayImageOptions imageLoader, ChatEventListener listener) {
        super(itemView, isIncoming);

        this.imageLoader = imageLoader;
        this.listener7 = listener;

        // Set container width
        LinearLayout layout = itemView.findViewById(R.id.fileMessageContainer);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(containerParams);

        CardView cardView = itemView.findViewById(R.id.fileCard);
        contentContainer = itemView.findViewById(R.id.fileContentLayout);
        thumbnailView = itemView.findViewById(R.id.fileThumbnail);
        placeholderView = itemView.findViewById(R.id.filePlaceholder);
        statusOverlay = itemView.findViewById(R.id.fileStatusOverlay);
        clickOverlay = itemView.findViewById(R.id.fileActionLayout);
        progressView = itemView.findViewById(R.id.fileProgress);
        progressView.setMaxProgress(20f);
        actionIcon = itemView.findViewById(R.id.fileActionIcon);

        if (isIncoming) {
            cardView.setCardBackgroundColor(ColorUtils.getColor(cardView.getContext(), R.color.cardBackgroundIncoming));
            actionIcon.setColorFilter(ColorUtils.getColor(actionIcon.getContext(), R.color.accentIncoming));
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.accentIncoming));
        } else {
            cardView.setCardBackgroundColor(ColorUtils.getColor(cardView.getContext(), R.color.cardBackgroundOutgoing));
            actionIcon.setColorFilter(ColorUtils.getColor(actionIcon.getContext(), R.color.accentOutgoing));
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.accentOutgoing));
        }

        captionView = itemView.findViewById(R.id.fileCaption);
        captionView.setTypeface(UiUtils.getTypeface());
        captionView.setTextColor(ColorUtils.getColor(captionView.getContext(), android.R.attr.textColorPrimary));

        // File info section
        RelativeLayout fileInfoContainer = itemView.findViewById(R.id.fileInfoLayout);
        Drawable background = fileInfoContainer.getBackground();
        // SRC_ATOP keeps the background drawable's shape and paints the color only where the
        // drawable is already drawn.
        background.setColorFilter(ColorUtils.getColor(fileInfoContainer.getContext(), R.color.fileInfoBackground), PorterDuff.Mode.SRC_ATOP);
        typeIcon = itemView.findViewById(R.id.fileTypeIcon);
        typeIcon.setColorFilter(Color.WHITE);
        sizeView = itemView.findViewById(R.id.fileSizeText);
        sizeView.setTextColor(ColorUtils.getColor(sizeView.getContext(), R.color.fileInfoTextColor));
        sizeView.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Build the styled caption text
     */
    private SpannableStringBuilder buildPlaceholderText(Context context, String originalText) {
        int clickHereColor = ColorUtils.getColor(context, R.color.spanHighlightColor);
        int backgroundColor = ColorUtils.getColor(context, R.color.spanBackgroundColor);
        int foregroundColor = ColorUtils.getColor(context, R.color.spanForegroundColor);

        SpannableStringBuilder sb = new SpannableStringBuilder(originalText);
        sb = SpannableUtils.applyFormatting(context, sb, clickHereColor, backgroundColor, foregroundColor, false);
        // Runs on the builder returned by applyFormatting, so the blank formatting sees the spans
        // already applied.
        sb = SpannableUtils.formatBlanks(sb, "__________");
        return sb;
    }

    /**
     * Build file download URL with the encoded file url and name
     */
    private String buildDownloadUrl(ChatBlock block, MessageMeta info) {
        String urlPattern = "/visitor/v2/%1$s/conversations/%2$s/download";
        String baseDownloadUrl = ApiConfig.getBaseUrl()
                + String.format(urlPattern, ChatUtils.getScreenName(), block.getConversationId());
        String fullUrl = baseDownloadUrl
                + "?url=" + Uri.encode(info.getUrl())
                + "&file_size=" + info.getSize();

        // If encoding throws (for example on a null file name), the exception is logged and the
        // URL is returned without file_name.
        try {
            String encodedFileName = URLEncoder.encode(info.getFileName(), "UTF-8");
            fullUrl += "&file_name=" + encodedFileName;
        } catch (Exception e) {
            ChatUtils.logException(e);
        }

        return fullUrl;
    }

    @Override
    public void bind(final ChatBlock block, final ChatMessage message, boolean isLastBlock) {
        super.bind(block, message, isLastBlock);

        // The holder is reused for other messages, so every status widget starts hidden and each
        // branch below shows only what it needs.
        captionView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        statusOverlay.setVisibility(View.GONE);

        // The thumbnail area is 70% of the maximum width, truncated by integer division; a width
        // of 601 px gives 42070 / 100 = 420 px.
        int thumbnailHeight = (getMaxWidth() * 70) / 100;
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
        contentContainer.setLayoutParams(thumbnailParams);

        final MessageMeta info = message.getMeta();

        // Set file type icon
        if (message.getType() == 38) {
            // Only types 38 and 3 change this icon; any other type keeps the drawable from the
            // layout or from an earlier bind.
            typeIcon.setImageDrawable(typeIcon.getContext().getResources().getDrawable(R.drawable.livechat_ic_video));
        } else if (message.getType() == 3) {
            typeIcon.setImageDrawable(typeIcon.getContext().getResources().getDrawable(R.drawable.livechat_ic_image));
        }

        // Set file size text
        sizeView.setText(ChatUtils.formatFileSize("" + info.getSize()));

        // Delivered or sent attachments exist remotely: show the local copy if it is complete,
        // otherwise offer a download.
        if (message.getStatus() == MessageContract.MessageStatus.DELIVERED.getValue() || message.getStatus() == MessageContract.MessageStatus.SENT.getValue()) {
            // Show caption text if available
            if (info.getComment() != null) {
                captionView.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = buildPlaceholderText(captionView.getContext(), ChatUtils.decodeText(info.getComment()));
                captionView.setText(sb);
            }

            // Received or sent files are looked up under a name built from the sent time; the
            // outgoing branch below builds it from the created time.
            File cachedFile = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()));

            // File.length() is 0 for a missing file, so an absent or partial file falls to the
            // download branch; for example, 1,000 bytes on disk against a meta size of 4,096 shows
            // the download control.
            if (cachedFile.length() >= info.getSize()) {
                if (message.getType() == 38) {
                    // Type 38 gets the play overlay and a first-frame thumbnail; for other types
                    // the overlay stays hidden from the reset above.
                    statusOverlay.setVisibility(View.VISIBLE);
                    actionIcon.setImageResource(R.drawable.livechat_ic_play);
                    actionIcon.setPadding(0, 0, 0, 0);

                    // This runs on the binding thread for every bind of a downloaded video. The
                    // retriever is released once the frame is read.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(thumbnailView.getContext(), Uri.fromFile(cachedFile));
                    // Reads the frame closest to time 0, which is given in microseconds.
                    Bitmap videoFrame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                    thumbnailView.setImageBitmap(videoFrame);

                    try {
                        retriever.release();
                        // The size text is replaced by the duration; if release or the duration
                        // lookup throws, the exception is logged and the formatted size remains.
                        sizeView.setText(ChatUtils.getVideoDuration(cachedFile) + "");
                    } catch (Exception e) {
                        ChatUtils.logException(e);
                    }
                }

                // Load file thumbnail
                ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(cachedFile), thumbnailView, imageLoader);

                // A thumbnail tap sends type 38 to onFileDownloaded with the local file and sends
                // every other type to onImageClick with the message.
                contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener7 != null) {
                            Rect bounds = new Rect();
                            contentContainer.getGlobalVisibleRect(bounds);
                            if (message != null && message.getType() == 38) {
                                // The file is looked up again at tap time using the same naming
                                // rule as the bind.
                                File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()));
                                listener7.onFileDownloaded(file);
                            } else {
                                listener7.onImageClick(message);
                            }
                        }
                    }
                });

                // On this path the overlay is visible only for type 38, and only that type acts on
                // a tap.
                clickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener7 != null) {
                            if (message != null) {
                                if (message.getType() == 38) {
                                    File file = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()));
                                    listener7.onFileDownloaded(file);
                                }
                            }
                        }
                    }
                });

            } else {
                // Not fully stored: show the placeholder and the action overlay, plus the blurred
                // preview if the meta has one.
                placeholderView.setVisibility(View.VISIBLE);
                statusOverlay.setVisibility(View.VISIBLE);
                // Built once per bind and captured by the handlers below, so cancel and download
                // use the same key that isDownloading checked.
                final String downloadUrl = buildDownloadUrl(block, info);

                if (info.getBlurImage() != null) {
                    // The blur preview is Base64 decoded with default flags; decodeByteArray
                    // returns null for bytes that are not an image, which clears the thumbnail.
                    byte[] decodedBytes = Base64.decode(info.getBlurImage(), 0);
                    WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length));
                    thumbnailView.setImageBitmap(weakBitmap.get());
                }

                // While the download runs, show cancel over an indeterminate ring and disable the
                // thumbnail tap.
                if (DownloadManager.getInstance().isDownloading(downloadUrl)) {
                    actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                    int padding = UiUtils.dpToPx(4);
                    actionIcon.setPadding(padding, padding, padding, padding);
                    progressView.setVisibility(View.VISIBLE);
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }

                    // A listener is added on every bind during a download; on completion the row
                    // is drawn again.
                    DownloadManager.getInstance().addListener(downloadUrl, new CompletionListener() {
                        @Override
                        public void onComplete() {
                            // NO_POSITION means the holder is no longer bound to an adapter item
                            // when the download ends, so nothing is redrawn.
                            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                                // notifyItemChanged makes the adapter bind this position again,
                                // which re-checks the local file.
                                getBindingAdapter().notifyItemChanged(getBindingAdapterPosition());
                            }
                        }
                    });

                    clickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel first, then rebind, so the row is redrawn from
                            // DownloadManager's state after the cancel.
                            DownloadManager.getInstance().cancel(downloadUrl);
                            bind(block, message, isLastBlock);
                        }
                    });

                    // Clears a thumbnail listener left by an earlier bind, so a tap cannot start a
                    // second download.
                    contentContainer.setOnClickListener(null);

                } else {
                    actionIcon.setImageResource(R.drawable.livechat_ic_download);
                    actionIcon.setPadding(0, 0, 0, 0);

                    clickOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both tap targets start the same download: the file name is built
                            // from the sent time, the meta size is passed, and no listener is
                            // given. The icon switches to cancel at once, then bind runs again and
                            // shows the downloading layout if DownloadManager reports the URL.
                            DownloadManager.getInstance().download(downloadUrl, FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()), info.getSize(), null);
                            actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                            int padding = UiUtils.dpToPx(4);
                            actionIcon.setPadding(padding, padding, padding, padding);
                            bind(block, message, isLastBlock);
                        }
                    });

                    contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance().download(downloadUrl, FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getSentTime()), info.getSize(), null);
                            actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                            int padding = UiUtils.dpToPx(4);
                            actionIcon.setPadding(padding, padding, padding, padding);
                            bind(block, message, isLastBlock);
                        }
                    });

                }
            }

        } else if (message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() || message.getStatus() == MessageContract.MessageStatus.ONPROGRESS.getValue() || message.getStatus() == MessageContract.MessageStatus.FAILURE.getValue()) {
            // Outgoing files that are sending, in progress or failed are shown from the local copy
            // named with the created time.
            File localFile = FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.buildFileName(info.getFileName(), message.getCreatedTime()));
            ImageLoader.getInstance().displayImage(ChatUtils.getFileUri(localFile), thumbnailView, imageLoader);

            placeholderView.setVisibility(View.GONE);
            statusOverlay.setVisibility(View.VISIBLE);

            // No thumbnail tap while an upload is pending or after it failed.
            contentContainer.setOnClickListener(null);

            // In this branch the status is one of the three tested above, so SENDING and
            // ONPROGRESS take the cancel layout and FAILURE takes retry; the isUploading term adds
            // no further case.
            if (message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() ||
                    message.getStatus() == MessageContract.MessageStatus.ONPROGRESS.getValue() ||
                    (message.getStatus() != MessageContract.MessageStatus.FAILURE.getValue() &&
                            AttachmentTransferManager.getInstance().isUploading(info.getUrl()))) {

                actionIcon.setImageResource(R.drawable.livechat_ic_cancel);
                int padding = UiUtils.dpToPx(4);
                actionIcon.setPadding(padding, padding, padding, padding);
                progressView.setVisibility(View.VISIBLE);
                if (!progressView.isIndeterminate()) {
                    progressView.setIndeterminate(true);
                }

                AttachmentTransferManager.getInstance().addProgressListener(message, info.getUrl(), new ChatUiCallback() {
                });

                clickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the upload keyed by the meta url and rebinds; this handler does
                        // not change the message status, so the redraw uses the status the message
                        // still holds.
                        AttachmentTransferManager.getInstance().cancel(info.getUrl());
                        bind(block, message, isLastBlock);
                    }
                });

            } else {
                // FAILURE shows retry, on the overlay like the other actions.
                actionIcon.setImageResource(R.drawable.livechat_ic_retry);
                int padding = UiUtils.dpToPx(4);
                actionIcon.setPadding(padding, padding, padding, padding);
                progressView.setVisibility(View.GONE);

                clickOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry works only with a non-null block whose status is not 4; otherwise
                        // the tap does nothing.
                        if (block != null && block.getStatus() != 4) {
                            // The status is saved through ChatProvider before the broadcast, so
                            // receivers that reload the chat read SENDING.
                            message.setStatus(MessageContract.MessageStatus.SENDING.getValue());
                            ChatProvider.INSTANCE.updateMessage(v.getContext().getContentResolver(), message);

                            // Local broadcast with action receivelivechat, extra
                            // message=refreshchat and chid set to the chat id; nothing in this
                            // handler rebinds the row itself.
                            Intent refreshIntent = new Intent("receivelivechat");
                            refreshIntent.putExtra("message", "refreshchat");
                            refreshIntent.putExtra("chid", message.getChatId());
                            // The context comes from ChatManager.ensureInitialized(), not from the
                            // tapped view.
                            LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(refreshIntent);
                        }
                    }
                });
            }
        }
    }
}
