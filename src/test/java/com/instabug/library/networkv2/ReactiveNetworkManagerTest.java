/*
 * Checks that ReactiveNetworkManager sends an HTTP call to a local ReportingServer only once the
 * returned Observable is subscribed, and how it turns the server's answers into values or errors.
 * setUp points SettingsManager at the server's base URL and token before each test, and tearDown
 * stops the server. The single test covers three cases in order: a stored user attribute comes
 * back with 200 and its body, an unknown email surfaces as FileNotFoundException, and a stopped
 * server surfaces as ConnectException.
 */
package com.instabug.library.networkv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.net.ConnectException;

import stubs.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class ReactiveNetworkManagerTest {

    private ReportingServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportingServer("token-1");
        SettingsManager.getInstance().setBaseUrl(server.baseUrl());
        SettingsManager.getInstance().setAppToken("token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsOnSubscribeAndFailsOnErrorStatusOrServerDown() {
        server.putUserAttributes("a@b.c", "{\"plan\":\"pro\"}");
        Request request = new Request.Builder().endpoint("/users/attributes")
                .addParameter(new RequestParameter<>("email", "a@b.c")).build();
        io.reactivex.Observable<RequestResponse> call = new ReactiveNetworkManager().doRequest(1, request);
        // The server has recorded nothing yet, so doRequest only builds the Observable and the
        // call runs on subscription.
        assertTrue(server.requests.isEmpty());
        // blockingFirst subscribes and blocks the test thread until the first response arrives.
        RequestResponse response = call.blockingFirst();
        assertEquals(200, response.getResponseCode());
        assertEquals("{\"plan\":\"pro\"}", response.getResponseBody());

        Request missing = new Request.Builder().endpoint("/users/attributes")
                .addParameter(new RequestParameter<>("email", "x@y.z")).build();
        // test() subscribes with a TestObserver, and the call is expected to end in an error of
        // this type.
        new ReactiveNetworkManager().doRequest(1, missing).test().assertError(FileNotFoundException.class);

        // Stopping the server here makes the same request fail to connect, and tearDown then calls
        // stop a second time.
        server.stop();
        new ReactiveNetworkManager().doRequest(1, request).test().assertError(ConnectException.class);
    }
}
