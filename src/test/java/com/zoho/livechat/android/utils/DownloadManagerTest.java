/*
 * Checks that DownloadManager calls its listener once for every download that ends, whether it
 * succeeds, gets a 404 or has a size mismatch, and never for a cancelled one. Each case runs
 * against a local ChatServer and checks the files left in FileStorage. The test first polls
 * isDownloading or the folder's ".part" files, then drains the main looper so that callbacks
 * posted there are counted in completions.
 */
package com.zoho.livechat.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own server and a
     * zeroed counter; stop() shuts the server down afterwards.
     */
    private final ChatServer server = startServer();
    private final DownloadManager manager = DownloadManager.getInstance();
    private final AtomicInteger completions = new AtomicInteger();

    private static ChatServer startServer() {
        try {
            return ChatServer.start();
        } catch (Exception e) {
            // Rethrown unchecked so that the field initializer can call it.
            throw new AssertionError(e);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private String url(String file) {
        return server.getUrl() + "/visitor/v2/shop/conversations/c1/download?url=" + file;
    }

    /** Waits until no job of the manager writes into the folder, then runs the posted callbacks. */
    static void awaitDownloads() throws InterruptedException {
        // "x" only locates the storage folder, so that file need not exist.
        File folder = FileStorage.INSTANCE.getFile("x").getParentFile();
        // Gives up after 500 × 10 ms ≈ 5 s instead of failing; a null list (no folder) counts as
        // finished.
        for (int i = 0; i < 500; i++) {
            String[] parts = folder.list((dir, name) -> name.endsWith(".part"));
            if (parts == null || parts.length == 0) {
                break;
            }
            Thread.sleep(10);
        }
        // Lets a job that has just removed its ".part" file post its callback before idle() runs
        // the queued main-looper tasks.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void download(String url, String name, long size) throws InterruptedException {
        manager.download(url, name, size, completions::incrementAndGet);
        // Requires the url to be marked as in progress before download returns.
        assertTrue(manager.isDownloading(url));
        // Waits at most 1000 × 10 ms ≈ 10 s for the job to end.
        for (int i = 0; i < 1000 && manager.isDownloading(url); i++) {
            Thread.sleep(10);
        }
        assertFalse(manager.isDownloading(url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneAndFailedDownloadsEndWithTheListener() throws Exception {
        byte[] content = {1, 2, 3, 0, (byte) 200};
        server.putFile("f1", content);
        download(url("f1"), "done.bin", content.length);
        assertArrayEquals(content, Files.readAllBytes(FileStorage.INSTANCE.getFile("done.bin").toPath()));

        // Only "f1" was put, so this url gets a 404.
        download(url("missing"), "missing.bin", 0);
        // The server sends 5 bytes while 6 are expected, so this download must fail and leave no
        // short.bin.
        download(url("f1"), "short.bin", content.length + 1);
        assertFalse(FileStorage.INSTANCE.getFile("missing.bin").exists());
        assertFalse(FileStorage.INSTANCE.getFile("short.bin").exists());
        // One call each for the done, 404 and short downloads.
        assertEquals(3, completions.get());
    }

    @Test
    public void cancelledDownloadLeavesNoFileAndNoCallback() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Replaces the default download handler, so the request stays blocked until release and is
        // still open when cancel runs.
        server.handle("/visitor/v2/*/conversations/*/download", (method, query, body) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ChatServer.Answer(200, "late");
        });
        manager.download(url("slow"), "slow.txt", 0, completions::incrementAndGet);
        manager.cancel(url("slow"));
        assertFalse(manager.isDownloading(url("slow")));
        // The response is freed only after cancelling, so a job that went on would write "late"
        // into slow.txt.
        release.countDown();
        awaitDownloads();
        assertFalse(FileStorage.INSTANCE.getFile("slow.txt").exists());
        assertEquals(0, completions.get());
    }
}
