package com.instabug.anr.network;

import com.instabug.anr.model.AnrReport;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnrsService {
    private ReactiveNetworkManager networkManager;
    private static AnrsService instance = null;

    private static final String TAG = "AnrsService";

    public AnrsService() {
        this.networkManager = new ReactiveNetworkManager();
    }

    /**
     * This is a lazily created singleton, synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized AnrsService getInstance() {
        if (instance == null) {
            instance = new AnrsService();
        }
        return instance;
    }

    /**
     * Builds Network request for sending an ANR crash report
     *
     * @return {@link Request} network request for ANR Crash
     */
    public Request buildAnrRequest(AnrReport anrReport) throws JSONException {
        String appToken = SettingsManager.getInstance().getAppToken();
        Request.Builder builder = new Request.Builder()
                .endpoint("/crashes/anr")
                .method("POST")
                .addHeader(new RequestParameter<>("IBG-APP-TOKEN", appToken == null ? "" : appToken));

        if (anrReport.getState() != null) {
            ArrayList<State.StateItem> stateItems = anrReport.getState().getStateItems();
            if (stateItems != null && stateItems.size() > 0) {
                for (int index = 0; index < stateItems.size(); index++) {
                    InstabugSDKLogger.d(TAG, "Anr State Key: " + stateItems.get(index).getKey() + ", Anr State value: " + stateItems.get(index).getValue());
                    // State items with a null key or a null value are left out of the request, but
                    // they are still logged above.
                    if (stateItems.get(index).getKey() != null && stateItems.get(index).getValue() != null) {
                        builder.addParameter(new RequestParameter<>(stateItems.get(index).getKey(), stateItems.get(index).getValue()));
                    }
                }
            }
        }

        builder.addParameter(new RequestParameter<>("title", anrReport.getTitle()))
                .addParameter(new RequestParameter<>("threads_details", anrReport.getThreadsDetails()))
                .addParameter(new RequestParameter<>("ANR_message", anrReport.getAnrMessage()));

        if (anrReport.getAttachments() != null && anrReport.getAttachments().size() > 0) {
            // The count is sent only when there is at least one attachment. It tells the server
            // how many uploads to expect for this crash.
            builder.addParameter(new RequestParameter<>("attachments_count", anrReport.getAttachments().size()));
        }

        return builder.build();
    }

    public DisposableObserver<RequestResponse> createReportingCallback(final Request.Callbacks<String, Throwable> callbacks, final AnrReport report) {
        return new DisposableObserver<RequestResponse>() {

            @Override
            public void onStart() {
                InstabugSDKLogger.d(AnrsService.this, "Reporting ANR: " + report.getTitle() + " started.");
            }

            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog(TAG, "ReportingAnrRequest onNext, Response code: " + requestResponse.getResponseCode() + "Response body: " + requestResponse.getResponseBody());
                try {
                    if (requestResponse.getResponseBody() != null) {
                        // On success the body is expected to be a JSON object with an "id" field,
                        // and that value is passed on as the report's identifier. If parsing fails
                        // or "id" is missing, the error is logged and reported as a failure.
                        JSONObject response = new JSONObject((String) requestResponse.getResponseBody());
                        callbacks.onSucceeded(response.getString("id"));
                    } else {
                        // A null body counts as a failure, so the caller never receives a null id.
                        callbacks.onFailed(new JSONException("requestResponse.getResponseBody() returned null"));
                    }
                } catch (JSONException e) {
                    InstabugSDKLogger.e(AnrsService.this, "Couldn't parse Anr request response.", e);
                    callbacks.onFailed(e);
                }

            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.e(TAG, "ReportingAnrRequest got error: ", e);
                // The attachments are re-encrypted on failure, so they return to their stored
                // encrypted form for a later retry.
                AttachmentsUtility.encryptAttachmentsAndUpdateDb(report.getAttachments());
                callbacks.onFailed(e);
            }

            @Override
            public void onComplete() {
                // do nothing
            }
        };
    }

    /**
     * Reports an ANR crash to Instabug dashboard
     *
     * @param callbacks that are called when network request for reporting ANR succeeded or failed
     * @throws JSONException in case json parsing for request failed
     */
    public void reportAnr(AnrReport anrReport, Request.Callbacks<String, Throwable> callbacks) throws JSONException {
        Request request = buildAnrRequest(anrReport);
        InstabugSDKLogger.d(TAG, request.getRequestBody());
        DisposableObserver<RequestResponse> reportingObsObserver = createReportingCallback(callbacks, anrReport);

        // The state logs request uses the same request type as this one, while attachment uploads
        // use type 2.
        networkManager.doRequest(1, request)
                .subscribe(reportingObsObserver);
    }


    /**
     * -------------------------------------------- Anr State --------------------------------------
     * Builds Network request for sending an ANR state logs to Instabug dashboard
     *
     * @return {@link Request} network request for ANR state
     */
    public Request buildStateLogsRequest(AnrReport anrReport) throws JSONException {
        Request.Builder stateLogsRequest = new Request.Builder()
                .endpoint("/crashes/:crash_token/state_logs".replaceAll(":crash_token", anrReport.getCrashToken()))
                .method("POST");

        if (anrReport.getState() != null) {
            ArrayList<State.StateItem> stateItems = anrReport.getState().getLogsItems();
            if (stateItems != null && stateItems.size() > 0) {
                for (State.StateItem stateItem : stateItems) {
                    if (stateItem.getKey() != null) {
                        // Unlike the ANR request, a log item with a null value is still sent, with
                        // an empty string in its place. Only a null key causes an item to be
                        // skipped.
                        stateLogsRequest.addParameter(new RequestParameter<>(stateItem.getKey(), stateItem.getValue() != null ? stateItem.getValue() : ""));
                    }
                }
            }
        }

        return stateLogsRequest.build();
    }

    /**
     * -------------------------------------------- Attachments --------------------------------------
     * <p>
     * Builds Network request for sending an attachment to Instabug's dashboard
     *
     * @param attachment that will be sent within that request
     * @return {@link Request} network request for crash attachment
     */
    public Request buildAttachmentRequest(AnrReport report, Attachment attachment) throws JSONException {
        Request.Builder request = new Request.Builder()
                .endpoint("/crashes/:crash_token/attachments".replaceAll(":crash_token", report.getCrashToken()))
                .method("POST")
                .type(2);

        if (attachment.getType() != null) {
            request.addParameter(new RequestParameter<>("metadata[file_type]", attachment.getType()));
        }

        // if attachment is audio and have duration add duration to metaData tag
        if (attachment.getType() == Attachment.Type.AUDIO && attachment.getDuration() != null) {
            request.addParameter(new RequestParameter<>("metadata[duration]", attachment.getDuration()));
        }

        // Without both a name and a local path, the request is built with no file part.
        if (attachment.getName() != null && attachment.getLocalPath() != null) {
            request.fileToUpload(new FileToUpload(
                    "file",
                    attachment.getName(),
                    attachment.getLocalPath(),
                    attachment.getFileType()));
        }

        return request.build();
    }

    /**
     * Builds the attachment upload requests and subscribes the uploading attachment callback to them,
     * one request at a time.
     *
     * @param thisAnrReport the anr report we want to upload the attachment for
     */
    public void uploadAttachments(AnrReport thisAnrReport, Request.Callbacks<Boolean, AnrReport> callbacks) throws JSONException {
        InstabugSDKLogger.d(TAG, "Uploading Anr attachments");
        ArrayList<Observable<RequestResponse>> uploadingNetworkObsObservables = buildAttachmentRequests(thisAnrReport);

        DisposableObserver<RequestResponse> uploadingAnrAttachmentRequestObserver = createAttachmentUploadCallback(thisAnrReport, callbacks);

        // The concurrency argument of 1 subscribes to the uploads one at a time and in list order,
        // which the removal in the upload callback depends on. An empty list completes at once,
        // so success is reported at once.
        Observable.merge(uploadingNetworkObsObservables, 1).subscribe(uploadingAnrAttachmentRequestObserver);
    }

    /**
     * Builds the upload requests for the report's attachments that were decrypted and exist as non-empty files.
     *
     * @param thisAnrReport the current AnrReport
     * @return the list of attachment requests.
     */
    public ArrayList<Observable<RequestResponse>> buildAttachmentRequests(AnrReport thisAnrReport) throws JSONException {
        // This needs a non-null attachment list. Only attachments that decrypt and exist as
        // non-empty files produce requests, so the result can be shorter than the list.
        ArrayList<Observable<RequestResponse>> uploadingNetworkObsObservables = new ArrayList<>(thisAnrReport.getAttachments().size());

        for (int i = 0; i < thisAnrReport.getAttachments().size(); i++) {
            Attachment attachment = thisAnrReport.getAttachments().get(i);
            // Attachments are stored encrypted, and only those that decrypt are uploaded. A failed
            // decrypt skips the attachment but leaves it in the report's list.
            if (AttachmentsUtility.decryptAttachmentAndUpdateDb(attachment)) {
                Request attachmentRequest = buildAttachmentRequest(thisAnrReport, attachment);
                // checking if the file is trying to upload is exists in file system or not
                if (attachment.getLocalPath() != null) {
                    File file = new File(attachment.getLocalPath());
                    if (file.exists() && file.length() > 0) {
                        // add it to the attachment list
                        attachment.setAttachmentState(Attachment.AttachmentState.SYNCED);
                        // Building the request here does not send it. The upload starts only when
                        // the merged stream is subscribed to in uploadAttachments.
                        Observable<RequestResponse> obs = networkManager.doRequest(2, attachmentRequest);
                        uploadingNetworkObsObservables.add(obs);
                    } else {
                        InstabugSDKLogger.w(TAG, "Skipping attachment file of type " + attachment.getType() + " because it's either not found or empty file");
                    }
                } else {
                    InstabugSDKLogger.w(TAG, "Skipping attachment file of type " + attachment.getType() + " because it's either not found or empty file");
                }
            } else {
                InstabugSDKLogger.w(TAG, "Skipping attachment file of type " + attachment.getType() + " because it was not decrypted successfully");
            }

        }
        return uploadingNetworkObsObservables;
    }

    /**
     * Create and return the uploading attachment callback
     *
     * @param anrReport the current anr-report to remove its synced attachment
     * @param callback  that is invoked once the data got uploaded successfully or not
     * @return the uploading attachment callback
     */
    private DisposableObserver<RequestResponse> createAttachmentUploadCallback(final AnrReport anrReport, final Request.Callbacks<Boolean, AnrReport> callback) {
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onStart() {
                InstabugSDKLogger.d(TAG, "uploadingAnrAttachmentRequest started");
            }

            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog(TAG, "uploadingAnrAttachmentRequest onNext, Response code: " + requestResponse.getResponseCode() + ", Response body: " + requestResponse.getResponseBody());
                // Each emitted response belongs to the first attachment still marked SYNCED, the
                // mark buildAttachmentRequests gives (in list order) only to attachments it made a
                // request for; its local file is deleted and it is removed from the list. Skipped
                // attachments stay in the list with their files.
                Attachment attachment = null;
                for (Attachment candidate : anrReport.getAttachments()) {
                    if (candidate.getAttachmentState() == Attachment.AttachmentState.SYNCED) {
                        attachment = candidate;
                        break;
                    }
                }
                if (attachment != null) {
                    boolean deleteResult = new File(attachment.getLocalPath()).delete();
                    anrReport.getAttachments().remove(attachment);

                    if (!deleteResult) {
                        InstabugSDKLogger.w(TAG, "Attachment: " + attachment + " is not removed");
                    } else {
                        InstabugSDKLogger.d(TAG, "Attachment: " + attachment + " is removed");
                    }
                    // after attachment uploaded delete its row from db by id if it is set,
                    // otherwise by name
                    if (attachment.getId() != -1) {
                        AttachmentsDbHelper.delete(attachment.getId());
                    } else if (attachment.getName() != null) {
                        AttachmentsDbHelper.delete(attachment.getName(), anrReport.getId());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d(TAG, "uploadingAnrAttachmentRequest got error: " + e.getMessage());
                callback.onFailed(anrReport);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d(TAG, "uploadingAnrAttachmentRequest completed");
                // Completion means every built upload was answered; skipped attachments are not
                // waited for.
                callback.onSucceeded(true);
            }
        };
    }

    public void uploadAnrLogs(AnrReport anrReport, Request.Callbacks<Boolean, AnrReport> callback) {
        Request request;
        try {
            // A JSON error while building the request goes to onFailed instead of being thrown,
            // unlike reportAnr.
            request = buildStateLogsRequest(anrReport);
            DisposableObserver<RequestResponse> uploadingLogsObserver = createAnrLogsUploadCallback(anrReport, callback);

            networkManager.doRequest(1, request)
                    // do uploading
                    .subscribe(uploadingLogsObserver);

        } catch (JSONException e) {
            InstabugSDKLogger.d(TAG, "uploading ANR logs got Json error: " + e.getMessage());
            callback.onFailed(anrReport);
        }
    }

    private DisposableObserver<RequestResponse> createAnrLogsUploadCallback(final AnrReport anrReport, final Request.Callbacks<Boolean, AnrReport> callback) {
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onStart() {
                InstabugSDKLogger.d(TAG, "Uploading ANR logs started");
            }

            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog(TAG, "Uploading ANR logs onNext, Response code: " + requestResponse.getResponseCode() + "Response body: " + requestResponse.getResponseBody());
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d(TAG, "Uploading ANR logs got error: " + e.getMessage());
                callback.onFailed(anrReport);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d(TAG, "Uploading ANR logs completed");
                // Success is reported only after the stream completes. Per-response status codes
                // are logged but not checked.
                callback.onSucceeded(true);
            }
        };
    }
}
