/*
 * Checks how FeaturesService caches the features response from a local ReportingServer. The etag
 * and ttl are saved, a repeated call is answered with null, and a stopped server yields
 * ConnectException. The request helper fires several calls at once, collects whatever callbacks
 * arrive, and then advances the Robolectric clock so the next batch runs at a later simulated
 * time. Steps depend on each other through the shared SettingsManager cache and the
 * FeaturesService singleton.
 */
package com.instabug.library.networkv2.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.instabug.library.networkv2.request.Request;
import com.instabug.library.settings.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class FeaturesServiceTest {

    private ReportingServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the results of all callbacks in arrival order. The latch opens on the first
     * callback or after 10 seconds, so a callback that arrives later may be missing from the
     * returned list, and a timeout returns an empty one.
     */
    private List<Object> request(int calls) throws InterruptedException {
        final List<Object> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < calls; i++) {
            FeaturesService.getInstance().requestFeatures(new Request.Callbacks<String, Throwable>() {
                @Override
                public void onSucceeded(String response) {
                    results.add(response);
                    done.countDown();
                }

                @Override
                public void onFailed(Throwable error) {
                    results.add(error);
                    done.countDown();
                }
            });
        }
        done.await(10, TimeUnit.SECONDS);
        // Advances Robolectric's clock by three seconds before returning, so each later batch
        // starts at a later simulated time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        return results;
    }

    @Test
    public void cachesEtagAndTtlAndGetsNullWhenNotModified() throws Exception {
        server = new ReportingServer("token-1");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
        server.putFeatures("{\"ttl\":60,\"surveys\":true}", "etag-1");

        // Two calls yield a single body and the server logs one request, so the second call
        // produced no callback before the helper returned.
        assertArrayEquals(new Object[]{"{\"ttl\":60,\"surveys\":true}"}, request(2).toArray());
        assertEquals(1, server.requests.size());
        assertEquals("etag-1", SettingsManager.getInstance().getFeaturesCache().getEtag());
        assertEquals(60, SettingsManager.getInstance().getFeaturesCache().getTtl());

        // With the etag cached, the next call succeeds with a null response, which the callback
        // adds as a null element.
        assertArrayEquals(new Object[]{null}, request(1).toArray());

        server.stop();
        // After the server stops, the only result is the ConnectException passed to onFailed.
        assertEquals(java.net.ConnectException.class, request(1).get(0).getClass());
    }
}
