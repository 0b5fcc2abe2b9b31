package com.instabug.library.networkv2;

import com.instabug.library.networkv2.request.Request;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * The network calls as RxJava streams. Nothing is sent until the stream is subscribed; it then
 * emits the one response and completes, or fails with the request's error.
 */
public class ReactiveNetworkManager {

    private final NetworkManager networkManager = new NetworkManager();

    /**
     * @param type 1 = a normal request, 2 = a multipart upload of the request's
     *             {@link com.instabug.library.networkv2.request.FileToUpload}, 3 = a download
     *             into the request's file
     */
    public Observable<RequestResponse> doRequest(final int type, final Request request) {
        // Nothing is sent until subscription, and each subscription runs the call again.
        // Subscribing twice sends the request twice.
        return Observable.fromCallable(new Callable<RequestResponse>() {
            @Override
            public RequestResponse call() throws Exception {
                return networkManager.doRequest(type, request);
            }
        });
    }
}
