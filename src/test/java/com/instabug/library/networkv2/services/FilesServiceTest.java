/*
 * Checks that FilesService downloads an asset URL served by a local ReportingServer into the
 * AssetEntity's file, and reports a path that is not served as FileNotFoundException. The download
 * helper waits for the callback by polling while it drains the main looper, in case the callback
 * is posted there.
 */
package com.instabug.library.networkv2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.networkv2.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class FilesServiceTest {

    private Object download(AssetEntity asset) throws InterruptedException {
        final List<Object> result = new ArrayList<>();
        FilesService.getInstance().downloadFile(asset, new Request.Callbacks<AssetEntity, Throwable>() {
            @Override
            public void onSucceeded(AssetEntity response) {
                result.add(response);
            }

            @Override
            public void onFailed(Throwable error) {
                result.add(error);
            }
        });
        // Polls up to 100 times at 50 ms each, about five seconds in all, and idles the main
        // looper on each round. If nothing arrives, get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }

    @Test
    public void downloadsTheAssetIntoItsFile() throws Exception {
        ReportingServer server = new ReportingServer("token-1");
        server.putFile("/assets/logo.png", new byte[]{1, 2, 3});
        File file = new File(Files.createTempDirectory("assets").toFile(), "logo.png");
        AssetEntity asset = new AssetEntity(server.baseUrl() + "/assets/logo.png", file);

        // On success the callback passes back the same AssetEntity, and the file holds the three
        // served bytes.
        assertEquals(asset, download(asset));
        assertEquals(3, file.length());

        // The missing asset uses the same temporary directory, but its path is not served.
        AssetEntity missing = new AssetEntity(server.baseUrl() + "/assets/none.png", new File(file.getParent(), "none.png"));
        assertTrue(download(missing) instanceof FileNotFoundException);
        server.stop();
    }
}
