/*
 * Downloads an asset's URL into the asset's own file and reports the asset back through callbacks.
 * downloadFile builds a GET request with buildDownloadRequest, runs it on the io scheduler,
 * delivers results on the Android main thread, and returns the subscribed observer so the caller
 * can dispose of it to stop further callbacks. getInstance hands out one shared service that
 * reuses a single ReactiveNetworkManager.
 */
package com.instabug.library.networkv2.services;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class FilesService {

    private static final String TAG = "FilesService";
    private static FilesService instance;

    private ReactiveNetworkManager networkManager;

    private FilesService() {
        networkManager = new ReactiveNetworkManager();
    }

    public static FilesService getInstance() {
        if (instance == null) {
            instance = new FilesService();
        }

        return instance;
    }

    /**
     * Uses the asset's absolute URL instead of an endpoint, names the asset's file as the download
     * target, and turns off the uuid and default parameters.
     */
    Request buildDownloadRequest(AssetEntity assetEntity) {
        String url = assetEntity.getUrl();
        File fileToDownload = assetEntity.getFile();
        return new Request.Builder()
                .url(url)
                .method("GET")
                .fileToDownload(fileToDownload)
                .hasUuid(false)
                .disableDefaultParameters(true)
                .build();
    }

    public DisposableObserver<RequestResponse> downloadFile(final AssetEntity assetEntity, final Request.Callbacks<AssetEntity, Throwable> callbacks) {
        InstabugSDKLogger.d(TAG, "Downloading file request");
        Request request = buildDownloadRequest(assetEntity);
        // subscribeWith returns the same observer it subscribes, which is what the caller
        // receives.
        return networkManager.doRequest(3, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RequestResponse>() {
                    @Override
                    public void onNext(RequestResponse requestResponse) {
                        InstabugSDKLogger.d(TAG, "downloadFile request onNext, Response code: " + requestResponse.getResponseCode());
                        InstabugSDKLogger.addVerboseLog(TAG, "Response body: " + requestResponse.getResponseBody());
                        // Succeeds with the same assetEntity passed in, not the response, once for
                        // each emitted response.
                        callbacks.onSucceeded(assetEntity);
                    }

                    @Override
                    public void onComplete() {
                        InstabugSDKLogger.addVerboseLog(TAG, "downloadFile request completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        InstabugSDKLogger.e(TAG, "downloadFile request got error: " + e.getMessage());
                        // The error is passed on unchanged after logging.
                        callbacks.onFailed(e);
                    }
                });
    }

}
