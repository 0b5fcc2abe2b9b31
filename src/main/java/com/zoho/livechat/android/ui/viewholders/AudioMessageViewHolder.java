/*
 * Renders one audio attachment in the chat list and switches the row among playback, download,
 * upload and error states, based on the message status and on whether the stored file is complete.
 * bind first applies the incoming or outgoing colors, then picks a state. Sent or delivered
 * messages are wired to AudioPlayer, AudioProgress and DownloadManager. Sending or failed messages
 * read the local file and use AttachmentTransferManager or a retry broadcast. The URL from
 * buildDownloadUrl is the shared key into those helpers. Several click handlers and the download
 * callback bind again so the row redraws in its new state.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatUiCallback;
import com.zoho.livechat.android.ui.listeners.CompletionListener;
import com.zoho.livechat.android.utils.AttachmentTransferManager;
import com.zoho.livechat.android.utils.AudioPlayer;
import com.zoho.livechat.android.utils.AudioProgress;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;

import java.io.File;
import java.net.URLEncoder;

/**
 * View holder for audio bubbles; the fields are looked up once in the constructor and reused on
 * every bind of recycled rows.
 */
public class AudioMessageViewHolder extends BaseMessageHolder {
    private LinearLayout root;
    private RelativeLayout audioContainer;
    private RelativeLayout playLayout;
    private ImageView playPauseIcon;
    private SeekBar seekBar;
    private TextView durationText;
    private RelativeLayout downloadLayout;
    private ImageView actionIcon;
    private CircularProgressView progressView;
    private LinearLayout messageLayout;

    /**
     * Only looks up views and sets the direction-dependent border. Colors, text and listeners are
     * all applied in bind, so a recycled holder is fully reset there.
     */
    public AudioMessageViewHolder(View itemView, boolean incoming, ChatEventListener chatEventListener) {
        super(itemView, incoming);
        this.incoming = incoming;
        root = itemView.findViewById(R.id.chat_body);
        // The bubble width is fixed to getMaxWidth() and the height wraps, so every audio row has
        // the same width whatever the clip length.
        root.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        messageLayout = itemView.findViewById(R.id.message_layout);
        playPauseIcon = itemView.findViewById(R.id.playPauseIcon);
        audioContainer = itemView.findViewById(R.id.audioContainer);
        // The one-pixel border of the player area uses the stroke color for incoming or outgoing,
        // chosen once because a holder keeps its direction.
        if (incoming) {
            audioContainer.setBackground(ColorUtils.createBorderDrawable(1, ColorUtils.getColor(audioContainer.getContext(), R.color.livechat_incoming_audio_stroke_color)));
        }else{
            audioContainer.setBackground(ColorUtils.createBorderDrawable(1, ColorUtils.getColor(audioContainer.getContext(), R.color.livechat_outgoing_audio_stroke_color)));
        }
        downloadLayout = itemView.findViewById(R.id.downloadLayout);
        playLayout = itemView.findViewById(R.id.playLayout);
        progressView = itemView.findViewById(R.id.progress_view);
        actionIcon = itemView.findViewById(R.id.actionIcon);
        seekBar = itemView.findViewById(R.id.seekBar);
        durationText = itemView.findViewById(R.id.durationText);
        durationText.setTypeface(UiUtils.getTypeface());
    }

    /**
     * Upload/download arrow tinted like the other action icons; bind shows it in the play slot
     * while the file still has to be fetched.
     */
    private Drawable getAttachmentIcon() {
        if(incoming) {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_upload_download_24, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_incoming_threedotcolor));
        }else {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_upload_download_24, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_outgoing_threedotcolor));
        }
    }

    /**
     * The input is in milliseconds even though the parameter is called seconds: "125000" gives 125
     * whole seconds, then 2 minutes and 5 seconds, shown as "2:05". Leftover milliseconds are
     * dropped, so "59999" shows "0:59". Null returns null, and a non-numeric string makes
     * Long.valueOf throw.
     */
    private static String formatDuration(String seconds) {
        String duration = null;
        if(seconds != null) {
            long totalSeconds = Long.valueOf(seconds);
            long actualTotalSeconds  = totalSeconds / 1000;
            long minutes = actualTotalSeconds / 60;
            long remainingSeconds = actualTotalSeconds % 60;
            // Seconds under ten get a leading zero so the clock keeps two digits: 65 seconds
            // becomes "1:05", not "1:5".
            duration = minutes + ":" + (remainingSeconds < 10 ? "0" : "") + remainingSeconds;
        }
        return duration;
    }

    /**
     * Returns the duration metadata as a millisecond string, or null when the file carries none.
     * Callers catch the exception thrown for files the retriever cannot open. The retriever is
     * released either way.
     */
    public static String getAudioDuration(File file) throws Exception {
        MediaMetadataRetriever player = new MediaMetadataRetriever();
        try {
            // The file is opened through a file Uri with the SDK's application context, so any
            // readable local path works.
            player.setDataSource(ChatManager.ensureInitialized().getContext(), Uri.fromFile(file));
            return player.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            player.release();
        }
    }

    /**
     * Shown while this clip plays; tapped, it sends the pause call in the play handler.
     */
    private Drawable getPauseIcon() {
        if(incoming) {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_pause, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_incoming_threedotcolor));
        }else {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_pause, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_outgoing_threedotcolor));
        }
    }

    /**
     * Shown when the clip is idle or finished; the progress listener also puts it back on
     * completion.
     */
    private Drawable getPlayIcon() {
        if(incoming) {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_play, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_incoming_threedotcolor));
        }else {
            return ChatUtils.getTintedDrawable(actionIcon.getContext(), R.drawable.livechat_ic_play, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_outgoing_threedotcolor));
        }
    }

    /**
     * The meta URL and the file name are encoded into the query, the size goes in as it is. If
     * the name's encoding throws, the file_name parameter is left off and the rest of the URL is
     * still returned. The result also serves as the key for AudioPlayer, AudioProgress and
     * DownloadManager, so it must be built the same way on every bind.
     */
    private String buildDownloadUrl(ChatBlock block, MessageMeta meta) {
        // The path carries the screen name and the conversation id of the block, so the same
        // attachment in another conversation gets a different key.
        String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", ChatUtils.getScreenName(), block.getConversationId());
        // Uri.encode escapes the nested meta URL so its own query characters don't break this
        // query string.
        url = url + "?url=" +Uri.encode(meta.getUrl()) + "&file_size="+meta.getSize();
        try {
            url = url + "&file_name="+ URLEncoder.encode(meta.getFileName(),"UTF-8");
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
        return url;
    }

    // When true the listener lets touches reach the seek bar; otherwise it consumes them.
    private void setSeekBarTouchBlocked(boolean blocked) {
        // bind passes true only in the playable branch, so the bar can be dragged only when the
        // whole file is on disk.
        if(blocked) {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }else {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void bind(final ChatBlock chatBlock, final ChatMessage message, boolean isDateChange) {
        super.bind(chatBlock, message, isDateChange);

       if(incoming) {
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.livechat_incoming_threedotcolor));

            actionIcon.setColorFilter(ColorUtils.getColor(progressView.getContext(), R.color.livechat_incoming_threedotcolor));

            messageLayout.setBackgroundResource(R.drawable.livechat_message_left_bg_rounded);
           // mutate() gives this background its own drawable state, so tinting it does not recolor
           // other views that share the same resource.
           messageLayout.getBackground().mutate().setTint(ColorUtils.getColor(messageLayout.getContext(),R.color.livechat_incoming_bg));

           durationText.setTextAppearance(durationText.getContext(), R.style.ZohoLiveChat_Audio_Incoming_Timestamp);
           // setTextAppearance can replace the typeface with the style's own, so the custom
           // typeface is applied again right after it.
           durationText.setTypeface(UiUtils.getTypeface());

            seekBar.getProgressDrawable().setColorFilter(ColorUtils.getColor(seekBar.getContext(), R.color.livechat_incoming_playing_progrssbg), PorterDuff.Mode.SRC_IN);
            // Drawable.setTint exists from API 21, so older devices keep the thumb's default
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekBar.getThumb().setTint(ColorUtils.getColor(seekBar.getContext(), R.color.livechat_incoming_playing_thumbcolor));
            }


        }else {
            progressView.setColor(ColorUtils.getColor(progressView.getContext(), R.color.livechat_outgoing_threedotcolor));
            actionIcon.setColorFilter(ColorUtils.getColor(progressView.getContext(), R.color.livechat_outgoing_threedotcolor));
            messageLayout.setBackgroundResource(R.drawable.livechat_message_right_bg_rounded);
           messageLayout.getBackground().mutate().setTint(ColorUtils.getDefaultBackground(messageLayout.getContext()));

           durationText.setTextAppearance(durationText.getContext(), R.style.ZohoLiveChat_Audio_Outgoing_Timestamp);
           durationText.setTypeface(UiUtils.getTypeface());

            seekBar.getProgressDrawable().setColorFilter(ColorUtils.getColor(seekBar.getContext(), R.color.livechat_outgoing_playing_progrssbg), PorterDuff.Mode.SRC_IN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seekBar.getThumb().setTint(ColorUtils.getColor(seekBar.getContext(), R.color.livechat_outgoing_playing_thumbcolor));
            }
        }

        MessageMeta meta = message.getMeta();
        // Built on every bind and captured by the listeners below; playback, stored progress and
        // downloads are all looked up by this string.
        String downloadUrl = buildDownloadUrl(chatBlock, meta);
        // Sent and delivered messages point to a remote file, so the row plays from the local copy
        // or offers to download it.
        if(message.getStatus() == MessageContract.MessageStatus.DELIVERED.getValue() || message.getStatus() == MessageContract.MessageStatus.SENT.getValue()) {
            FileStorage fileStorage = FileStorage.INSTANCE;
            // The file name comes from the attachment name and the sent time, the same way the
            // download call below names it, so a finished download is found here.
            File file = fileStorage.getFile(fileStorage.buildFileName(meta.getFileName(), message.getSentTime()));
            // A copy at least as long as the declared size counts as complete. A missing file has
            // length 0 and goes to the download branch unless the declared size is 0 too.
            if(file.length() >= meta.getSize()) {
                downloadLayout.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);

                setSeekBarTouchBlocked(true);

                // The icon follows the player state for this key, so a row scrolled back into view
                // while playing still shows pause.
                if(AudioPlayer.isPlaying(downloadUrl)) {
                    playPauseIcon.setImageDrawable(getPauseIcon());
                }else {
                    playPauseIcon.setImageDrawable(getPlayIcon());
                }
                // "0" is the fallback when the file has no duration metadata or cannot be read;
                // the seek bar max is then 0 and the text shows "0:00".
                String duration = "0";
                try {
                    String audioDuration = getAudioDuration(file);
                    if(audioDuration != null) {
                        duration = audioDuration;
                    }
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
                seekBar.setMax(Integer.parseInt(duration));

                // Progress saved under this key by earlier playback or dragging. A non-zero value
                // restores the thumb and shows elapsed time, e.g. 65000 shows "1:05"; zero shows
                // the total length.
                int progress = AudioProgress.getProgress(downloadUrl);
                if(progress != 0) {
                    seekBar.setProgress(progress);
                    durationText.setText(formatDuration(""+progress));
                }else {
                    durationText.setText(formatDuration(duration));
                }

                // A final copy of duration, which is reassigned above; the anonymous listeners can
                // only capture effectively final locals.
                String defaultDuration = duration;
                // Playback reports positions through this listener. It keeps the thumb, the clock
                // text and the play/pause icon in step with the player.
                AudioProgress.register(downloadUrl, new AudioProgress.ProgressListener() {
                    @Override
                    public void onProgress(int progress, boolean complete) {
                        // The cast requires the row to live inside ChatActivity. Updates are
                        // dropped once the activity is no longer valid.
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null && ChatUtils.isActivityValid(activity)) {
                            // -1 means the holder is no longer attached to an adapter position, so
                            // a recycled view is not updated with another clip's progress.
                            if (getAdapterPosition() != -1) {
                                seekBar.setProgress(progress);
                                if (progress != 0) {
                                    durationText.setText(formatDuration("" + progress));
                                } else {
                                    durationText.setText(formatDuration("" + defaultDuration));
                                }
                                // A complete report, sent at the end or when another clip takes
                                // over, switches the icon back to play.
                                if (complete) {
                                    playPauseIcon.setImageDrawable(getPlayIcon());
                                } else {
                                    playPauseIcon.setImageDrawable(getPauseIcon());
                                }
                            }
                        }
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are handled; the listener's own setProgress calls
                        // would otherwise feed back into AudioProgress and restart the player.
                        if(fromUser) {
                            // The dragged position is stored under the key even when paused, so
                            // the next play starts from it via seekBar.getProgress().
                            AudioProgress.setProgress(downloadUrl, progress);

                            if (progress != 0) {
                                durationText.setText(formatDuration("" + progress));
                            }else {
                                durationText.setText(formatDuration("" + defaultDuration));
                            }

                            // While playing, the player is started again at the dragged position;
                            // when paused, only the stored position changes.
                            if(AudioPlayer.isPlaying(downloadUrl)) {
                                AudioPlayer.initMediaPlayer(downloadUrl, Uri.fromFile(file), progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // A recycled row may still have the cancel handler from the downloading state, so
                // it is cleared here.
                downloadLayout.setOnClickListener(null);
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If a different clip is playing, its row is told it completed and its
                        // position is written back under its own key, so that row shows play and
                        // resumes where it stopped.
                        String currentlyPlaying = AudioPlayer.getCurrentlyPlaying();
                        if(currentlyPlaying != null && !currentlyPlaying.equals(downloadUrl)) {
                            AudioProgress.ProgressListener listener = AudioProgress.getListener(currentlyPlaying);
                            if(listener != null) {
                                listener.onProgress(AudioProgress.getProgress(currentlyPlaying), true);
                                AudioProgress.setProgress(currentlyPlaying + "", AudioProgress.getProgress(currentlyPlaying));
                            }
                        }
                        // Tapping a playing clip shows play and calls the player with -1;
                        // otherwise it shows pause and starts at the current seek position.
                        if(AudioPlayer.isPlaying(downloadUrl)) {
                            playPauseIcon.setImageDrawable(getPlayIcon());
                            AudioPlayer.initMediaPlayer(downloadUrl, Uri.fromFile(file), -1);
                        }else {
                            playPauseIcon.setImageDrawable(getPauseIcon());
                            AudioPlayer.initMediaPlayer(downloadUrl, Uri.fromFile(file), seekBar.getProgress());
                        }
                    }
                });
            }else {
                // Until the file is complete the clock shows the attachment size, since no local
                // file gives a duration yet.
                durationText.setText(ChatUtils.formatFileSize(""+meta.getSize()));

                setSeekBarTouchBlocked(false);

                // A transfer already running for this key (started by this or an earlier bind)
                // shows the stop button and a spinner instead of play.
                if(DownloadManager.getInstance().isDownloading(downloadUrl)) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.GONE);

                    if (incoming) {
                        actionIcon.setImageDrawable(ChatUtils.getTintedDrawable(actionIcon.getContext(),
                                R.drawable.livechat_ic_stop_10dp, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_incoming_threedotcolor)));
                    } else {
                        actionIcon.setImageDrawable(ChatUtils.getTintedDrawable(actionIcon.getContext(),
                                R.drawable.livechat_ic_stop_10dp, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_outgoing_threedotcolor)));
                    }

                    progressView.setVisibility(View.VISIBLE);
                    // The download reports no percentage to this row, so the spinner is
                    // indeterminate.
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }

                    // On completion the row is re-bound through the adapter, so it finds the full
                    // file and takes the playable branch. It is skipped if the holder no longer
                    // has a binding position.
                    CompletionListener completionListener = new CompletionListener() {
                        @Override
                        public void onComplete() {
                            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                                getBindingAdapter().notifyItemChanged(getBindingAdapterPosition());
                            }
                        }
                    };

                    DownloadManager.getInstance().addListener(downloadUrl, completionListener);

                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling and binding again brings back the download button,
                            // because the key no longer counts as downloading.
                            DownloadManager.getInstance().cancel(downloadUrl);
                            bind(chatBlock, message, isDateChange);
                        }
                    });
                    playLayout.setOnClickListener(null);
                }else {
                    // The idle, not-downloaded state reuses playLayout with the download icon, so
                    // the first tap starts the download instead of playback.
                    downloadLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.VISIBLE);
                    playPauseIcon.setImageDrawable(getAttachmentIcon());

                    downloadLayout.setOnClickListener(null);
                    playLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The target name matches the lookup above, and the declared size is
                            // passed so the manager knows the expected length; no completion
                            // listener is given here.
                            DownloadManager.getInstance().download(downloadUrl, FileStorage.INSTANCE.buildFileName(meta.getFileName(), message.getSentTime()), meta.getSize(), null);
                            downloadLayout.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                            // Views are switched at once, then bind runs again so the downloading
                            // branch adds the stop handler and completion listener if the manager
                            // reports the key in progress.
                            bind(chatBlock, message, isDateChange);
                        }
                    });
                }
            }
        }else {
            // Statuses other than sent or delivered are outgoing messages whose file is still on
            // the device.
            String duration = "0";
            // Only sending and failed are handled here; any other status leaves the player views
            // as they were.
            if(message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() || message.getStatus() == MessageContract.MessageStatus.FAILURE.getValue()) {
                // For pending messages the meta URL holds the local file path, so the duration can
                // be read before upload.
                File file = new File(meta.getUrl());
                try {
                    String audioDuration = getAudioDuration(file);
                    if(audioDuration != null) {
                        duration = audioDuration;
                    }
                } catch (Exception e) {
                    ChatUtils.logException(e);
                }
                durationText.setText(formatDuration(duration));

                // No playback is offered before the upload finishes, so the seek bar eats all
                // touches.
                setSeekBarTouchBlocked(false);
                // A failed message always shows the error state, even if a transfer for the same
                // path is still recorded as in progress; a sending one starts its upload below
                // unless it runs already, as after a retry.
                if(message.getStatus() == MessageContract.MessageStatus.SENDING.getValue() || (message.getStatus() != MessageContract.MessageStatus.FAILURE.getValue() && AttachmentTransferManager.getInstance().isUploading(meta.getUrl()))) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    if (incoming) {
                        actionIcon.setImageDrawable(ChatUtils.getTintedDrawable(actionIcon.getContext(),
                                R.drawable.livechat_ic_stop_10dp, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_incoming_threedotcolor)));
                    } else {
                        actionIcon.setImageDrawable(ChatUtils.getTintedDrawable(actionIcon.getContext(),
                                R.drawable.livechat_ic_stop_10dp, ColorUtils.getColor(actionIcon.getContext(), R.color.livechat_outgoing_threedotcolor)));
                    }
                    if (!progressView.isIndeterminate()) {
                        progressView.setIndeterminate(true);
                    }
                    AttachmentTransferManager.getInstance().addProgressListener(message, meta.getUrl(), new ChatUiCallback() {
                    });
                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling the upload and binding again redraws the row for the
                            // message's current status.
                            AttachmentTransferManager.getInstance().cancel(meta.getUrl());
                            bind(chatBlock, message, isDateChange);
                        }
                    });
                }else {
                    // Error state: the spinner is hidden and the action button shows the error
                    // cloud, which works as a retry button.
                    downloadLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);

                    actionIcon.setImageResource(R.drawable.livechat_ic_error_cloud_24dp);

                    downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry needs a chat block whose status is not 4; otherwise the tap
                            // does nothing.
                            if (chatBlock != null  && chatBlock.getStatus() != 4 ) {
                                // The message is marked sending and saved through ChatProvider
                                // before the broadcast, so the refreshed list re-binds this row in
                                // the sending branch.
                                message.setStatus(MessageContract.MessageStatus.SENDING.getValue());
                                ChatProvider.INSTANCE.updateMessage(v.getContext().getContentResolver(), message);
                                // The local "receivelivechat" broadcast carries the "refreshchat"
                                // command and the chat id, asking the open chat screen to reload
                                // its messages.
                                Intent rcvIntent = new Intent("receivelivechat");
                                rcvIntent.putExtra("message", "refreshchat");
                                rcvIntent.putExtra("chid", message.getChatId());
                                LocalBroadcastManager.getInstance(ChatManager.ensureInitialized().getContext()).sendBroadcast(rcvIntent);
                            }
                        }
                    });
                }
            }
        }
    }
}
