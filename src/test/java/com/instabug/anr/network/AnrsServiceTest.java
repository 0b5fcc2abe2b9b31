/*
 * Robolectric tests of AnrsService against the ReportingServer stub, using a report with one empty
 * and one non-empty attachment. The success test calls reportAnr, uploadAnrLogs and
 * uploadAttachments in that order, because the crash token from the first call keys what the
 * server records for the other two. Every callback writes into the shared results list, so the
 * final check sees each outcome in call order.
 */
package com.instabug.anr.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.instabug.anr.model.AnrReport;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.settings.SettingsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class AnrsServiceTest {

    private ReportingServer server;
    /**
     * Filled by callbacks() in arrival order; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<>();

    private <T, K> Request.Callbacks<T, K> callbacks() {
        return new Request.Callbacks<T, K>() {
            @Override
            public void onSucceeded(T response) {
                results.add(response);
            }

            @Override
            public void onFailed(K error) {
                results.add(error);
            }
        };
    }

    /**
     * Report "r1" has a zero-byte empty.txt and a voice.mp3 holding "hello" with duration "7"; the
     * battery and user_steps items carry null to show how null values are sent.
     */
    private AnrReport report(File dir) throws IOException {
        File empty = new File(dir, "empty.txt");
        File audio = new File(dir, "voice.mp3");
        empty.createNewFile();
        Files.write(audio.toPath(), "hello".getBytes());
        ArrayList<State.StateItem> items = new ArrayList<>(Arrays.asList(new State.StateItem("device", "pixel"), new State.StateItem("battery", null)));
        ArrayList<State.StateItem> logs = new ArrayList<>(Arrays.asList(new State.StateItem("console_log", "boot"), new State.StateItem("user_steps", null)));
        return new AnrReport("r1", "Main thread blocked", "main: waiting", "ANR in 5s", new State(items, logs), new ArrayList<>(Arrays.asList(
                new Attachment(1, "empty.txt", empty.getPath(), Attachment.Type.AUDIO, "text/plain", null, false),
                new Attachment(2, "voice.mp3", audio.getPath(), Attachment.Type.AUDIO, "audio/mpeg", "7", false))));
    }

    @Before
    public void setUp() throws Exception {
        server = new ReportingServer("token-1");
        Instabug.build(RuntimeEnvironment.getApplication(), "token-1");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
        // Database rows for both attachments, so the test can check that only the uploaded
        // attachment's row is removed.
        InstabugCore.getInstabugDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO attachments (id, name, report_id, encrypted) VALUES (1, 'empty.txt', 'r1', 0), (2, 'voice.mp3', 'r1', 0)");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportsThenUploadsLogsAndOnlyTheAttachmentsSent() throws Exception {
        File dir = Files.createTempDirectory("anr").toFile();
        AnrReport report = report(dir);
        // subList(1, 2) holds only voice.mp3, so only that file is encrypted before sending.
        AttachmentsUtility.encryptAttachmentsAndUpdateDb(report.getAttachments().subList(1, 2));
        assertFalse("hello".equals(new String(Files.readAllBytes(new File(dir, "voice.mp3").toPath()))));

        AnrsService.getInstance().reportAnr(report, this.<String, Throwable>callbacks());
        // The first result is the token from onSucceeded; it is set on the report because the
        // later calls and the server maps are keyed by it.
        report.setCrashToken((String) results.get(0));
        JSONObject sent = new JSONObject(server.crashes.get(report.getCrashToken()));
        // The count is 2 because the empty attachment is counted even though it is never uploaded.
        assertEquals("pixel Main thread blocked ANR in 5s 2", sent.getString("device") + " " + sent.getString("title")
                + " " + sent.getString("ANR_message") + " " + sent.getInt("attachments_count"));
        // A state item with a null value is left out of the report.
        assertFalse(sent.has("battery"));

        AnrsService.getInstance().uploadAnrLogs(report, this.<Boolean, AnrReport>callbacks());
        JSONObject logs = new JSONObject(server.stateLogs.get(report.getCrashToken()));
        // "boot|" shows that the null user_steps log is sent as an empty string.
        assertEquals("boot|", logs.getString("console_log") + "|" + logs.getString("user_steps"));

        AnrsService.getInstance().uploadAttachments(report, this.<Boolean, AnrReport>callbacks());
        Map<String, String> upload = server.attachments.get(report.getCrashToken()).get(0);
        // The server gets the decrypted content "hello", not the encrypted bytes, with the type
        // and duration sent as metadata.
        assertEquals("voice.mp3 hello AUDIO 7", upload.get("filename") + " " + upload.get("file") + " "
                + upload.get("metadata[file_type]") + " " + upload.get("metadata[duration]"));
        // Only one upload: the zero-byte file is skipped.
        assertEquals(1, server.attachments.get(report.getCrashToken()).size());
        // The token from reportAnr, then true from each upload, with no failure in between.
        assertArrayEquals(new Object[]{report.getCrashToken(), true, true}, results.toArray());
        // The sent attachment is dropped from the report, its file is deleted and its row removed,
        // while empty.txt stays in all three places.
        assertEquals("empty.txt", report.getAttachments().get(0).getName());
        assertEquals(1, report.getAttachments().size());
        assertTrue(new File(dir, "empty.txt").exists());
        assertFalse(new File(dir, "voice.mp3").exists());
        SQLiteDatabase db = InstabugCore.getInstabugDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor rows = db.rawQuery("SELECT name FROM attachments", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("empty.txt", rows.getString(0));
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void aRejectedReportFailsAndReEncryptsItsAttachments() throws Exception {
        // This no longer matches the server's "token-1", so the server turns the report down.
        SettingsManager.getInstance().setAppToken("other-token");
        AnrReport report = report(Files.createTempDirectory("anr").toFile());

        AnrsService.getInstance().reportAnr(report, this.<String, Throwable>callbacks());
        assertTrue(results.get(0) instanceof IOException);
        // After the failure both attachments are encrypted, including empty.txt, which was never
        // encrypted before.
        assertTrue(report.getAttachments().get(0).isEncrypted() && report.getAttachments().get(1).isEncrypted());
        assertTrue(server.crashes.isEmpty());
    }
}
