package com.zoho.livechat.android.ui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.ChatActivityTest;
import com.zoho.livechat.android.utils.AttachmentTransferManager;
import com.zoho.livechat.android.utils.AudioPlayer;
import com.zoho.livechat.android.utils.AudioProgress;
import com.zoho.livechat.android.utils.DownloadManager;
import com.zoho.livechat.android.utils.FileStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.ChatServer;

/**
 * File, image and audio messages in the chat window, from messages in the chat store.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentMessagesTest {

    private static final int SENT = MessageContract.MessageStatus.SENT.getValue();
    private static final int SENDING = MessageContract.MessageStatus.SENDING.getValue();
    private static final int FAILURE = MessageContract.MessageStatus.FAILURE.getValue();
    private static final String DOWNLOAD = "/visitor/v2/*/conversations/*/download";
    private static final String UPLOAD = "/visitor/v2/*/conversations/*/upload";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final CountDownLatch release = new CountDownLatch(1);
    private ChatServer server;
    private ActivityController<ChatActivity> chat;
    private ChatActivity activity;

    @Before
    public void start() throws Exception {
        server = ChatActivityTest.startChat();
    }

    @After
    public void stop() throws InterruptedException {
        release.countDown();
        if (chat != null) {
            ChatActivityTest.close(chat);
        }
        server.stop();
    }

    private void message(String msgId, String sender, int type, int status, long time, String name, long size, String url) throws Exception {
        ChatActivityTest.message(msgId, sender, "Ann", type, time, "CONVID", "conv1", "CTIME", time, "STATUS", status, "META", new JSONObject().put("fName", name).put("size", size).put("url", url).toString());
    }

    private ChatMessage stored(String msgId) {
        try (Cursor cursor = resolver.query(MessageContract.MESSAGES, null, "MSGID=?", new String[]{msgId}, null)) {
            cursor.moveToFirst();
            return new ChatMessage(cursor);
        }
    }

    private void open() {
        chat = ChatActivityTest.openChat();
        activity = chat.get();
    }

    /** The first row's view of this id, after a layout pass. */
    private View view(int id) {
        ChatActivityTest.layout(activity);
        RecyclerView list = activity.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private File localFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{7, 7, 7});
        return file;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            view(View.NO_ID);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A server answer given only once the test releases it. */
    private ChatServer.Handler heldAnswer(int status) {
        return (method, query, body) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ChatServer.Answer(status, "");
        };
    }

    @Test
    public void videoDownloadsOnTapThenShowsAPreviewAndOpens() throws Exception {
        server.putFile("vid1", new byte[]{1, 2, 3, 4});
        message("m1", "op1", 38, SENT, 1000, "clip.mp4", 4, "vid1");
        open();
        assertEquals(View.VISIBLE, view(R.id.filePlaceholder).getVisibility());
        assertNull(((ImageView) view(R.id.fileThumbnail)).getDrawable());
        assertEquals("4 B", text(R.id.fileSizeText));
        view(R.id.fileActionLayout).performClick();
        await(() -> view(R.id.filePlaceholder).getVisibility() == View.GONE);
        await(() -> ((ImageView) view(R.id.fileThumbnail)).getDrawable() != null);
        view(R.id.fileContentLayout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.zoho.livechat.android.files/livechat/1000_clip.mp4", opened.getDataString());
    }

    @Test
    public void fileShowsNameSizeTypeAndItsDownloadCanBeCancelled() throws Exception {
        server.handle(DOWNLOAD, heldAnswer(404));
        message("m1", "op1", 4, SENT, 1000, "report.pdf", 2048, "doc1");
        open();
        assertEquals("report.pdf", text(R.id.file_name));
        assertEquals("2.0 KB", text(R.id.file_size));
        assertEquals("pdf", text(R.id.file_type));
        view(R.id.download_layout).performClick();
        assertEquals(View.VISIBLE, view(R.id.progress_view).getVisibility());
        view(R.id.download_layout).performClick();
        assertEquals(View.GONE, view(R.id.progress_view).getVisibility());
        assertFalse(DownloadManager.getInstance().isDownloading(server.getUrl() + "/visitor/v2/acme/conversations/conv1/download?url=doc1&file_size=2048&file_name=report.pdf"));
    }

    @Test
    public void audioDownloadsThenPlaysPausesAndSeeks() throws Exception {
        byte[] audio = new byte[]{9, 9, 9};
        server.putFile("aud1", audio);
        message("m1", "op1", 7, SENT, 1000, "note.m4a", audio.length, "aud1");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(FileStorage.INSTANCE.getFile("1000_note.m4a")));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(75000, 0));
        open();
        assertEquals("3 B", text(R.id.durationText));
        view(R.id.playLayout).performClick();
        await(() -> text(R.id.durationText).equals("1:15"));

        String key = server.getUrl() + "/visitor/v2/acme/conversations/conv1/download?url=aud1&file_size=3&file_name=note.m4a";
        view(R.id.playLayout).performClick();
        assertTrue(AudioPlayer.isPlaying(key));
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        view(R.id.playLayout).performClick();
        assertFalse(AudioPlayer.isPlaying(key));
        assertTrue(AudioProgress.getProgress(key) >= 2000);

        SeekBar seekBar = (SeekBar) view(R.id.seekBar);
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(R.id.durationText));
        view(R.id.playLayout).performClick();
        assertTrue(AudioPlayer.isPlaying(key));
    }

    @Test
    public void retryOfAFailedFileOrImageStoresSendingAndUploadsAgain() throws Exception {
        server.handle(UPLOAD, (method, query, body) -> new ChatServer.Answer(200, "{\"url\":\"up-" + query.get("file_name") + "\"}"));
        message("m1", "$v1", 4, FAILURE, 1000, "a.pdf", 3, localFile("a.pdf").getPath());
        message("m2", "$v1", 3, FAILURE, 2000, "b.png", 3, localFile("b.png").getPath());
        open();
        view(R.id.download_layout).performClick();
        await(() -> stored("m1").getStatus() == SENT);
        assertEquals("up-a.pdf", stored("m1").getMeta().getUrl());
        view(R.id.fileActionLayout).performClick();
        await(() -> stored("m2").getStatus() == SENT);
        assertEquals("up-b.png", stored("m2").getMeta().getUrl());
        assertEquals("\u0007\u0007\u0007", server.received("/visitor/v2/acme/conversations/conv1/upload").get(0));
    }

    @Test
    public void uploadsShowProgressAndEndFailedWhenCancelledOrRefused() throws Exception {
        String file = localFile("c.pdf").getPath();
        String image = localFile("d.png").getPath();
        server.handle(UPLOAD, heldAnswer(500));
        message("m1", "$v1", 4, SENDING, 1000, "c.pdf", 3, file);
        message("m2", "$v1", 3, SENDING, 2000, "d.png", 3, image);
        AttachmentTransferManager.getInstance().addProgressListener(stored("m1"), file, null);
        open();
        assertEquals(View.VISIBLE, view(R.id.progress_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fileProgress).getVisibility());
        view(R.id.download_layout).performClick();
        assertFalse(AttachmentTransferManager.getInstance().isUploading(file));
        assertEquals(FAILURE, stored("m1").getStatus());
        assertEquals(View.GONE, view(R.id.progress_view).getVisibility());

        assertTrue(AttachmentTransferManager.getInstance().isUploading(image));
        release.countDown();
        await(() -> stored("m2").getStatus() == FAILURE);
        assertFalse(AttachmentTransferManager.getInstance().isUploading(image));
    }

    @Test
    public void aTapOnADownloadedImageShowsTheChatImagesFullScreenAtIt() throws Exception {
        message("m1", "op1", 3, SENT, 1000, "a.png", 3, "img1");
        message("m2", "op1", 3, SENT, 2000, "b.png", 3, "img2");
        FileStorage.INSTANCE.getFile("1000_a.png").getParentFile().mkdirs();
        Files.write(FileStorage.INSTANCE.getFile("1000_a.png").toPath(), new byte[]{7, 7, 7});
        Files.write(FileStorage.INSTANCE.getFile("2000_b.png").toPath(), new byte[]{7, 7, 7});
        open();
        view(View.NO_ID);
        ((RecyclerView) activity.findViewById(R.id.chat_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fileContentLayout).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) content.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        await(() -> {
            ChatActivityTest.layout(content.getRootView());
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX()) {
                    return ((ImageView) page.findViewById(R.id.image_page_view)).getDrawable() != null;
                }
            }
            return false;
        });
    }
}
